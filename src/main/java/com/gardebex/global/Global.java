/*
 * Holds storage root paths, resolved once at class load from Environment, and a default flag of 2,
 * the same value as Constants.DownloadCommod.MIDDLE_GRADE.
 */
package com.gardebex.global;

import android.os.Environment;

public class Global {
    public static final String SDCARD_PATH = Environment.getExternalFlashStorageDirectory().toString();
    public static final String DISK_A_PATH = Environment.getInternalStorageDirectory().toString();
    public static final String DISK_B_PATH = Environment.getExternalStorageDirectory().toString();

    /**
     * 设置的默认标签
     */
    public static final int MIDDLE_FLAG = 2;
}
