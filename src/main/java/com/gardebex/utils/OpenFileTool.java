/*
 * Opens a file by sending a broadcast that carries its path under the key OPEN_FILE; a receiver
 * for that action does the actual opening.
 */
package com.gardebex.utils;

import android.content.Context;
import android.content.Intent;

public class OpenFileTool {
    /** 交由fileexplorer直接打开文件时使用的广播action和key */
    private static final String OPEN_FILE_ACTION = "com.gardebex.fileexplore.action.openfile";
    private static final String KEY = "OPEN_FILE";

    public static void openFile(Context mContext, String savePath) {
        Intent intent = new Intent();
        intent.setAction(OPEN_FILE_ACTION);
        intent.putExtra(KEY, savePath);
        mContext.sendBroadcast(intent);
    }
}
