package com.gardebex.dm.util;

import android.os.Environment;
import android.os.StatFs;

import com.gardebex.global.Global;

import java.io.File;

/**
 * Storage roots and checks used to pick the download folder: the TF card first, disk B otherwise.
 */
public class SDCardFileUtils {
	/** TF card root. */
	public static final String SDCARD_PATH = Global.SDCARD_PATH;
	/** Disk B root (the primary external storage). */
	public static final String DISK_B_PATH = Global.DISK_B_PATH;

	/**
	 * True when the TF card is mounted and its root can be listed.
	 */
	public static boolean isSDCardExsist() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalFlashStorageState())) {
			return false;
		}
		File sdFile = new File(SDCARD_PATH + File.separator);
		return sdFile.isDirectory() && sdFile.listFiles() != null;
	}

	/**
	 * True when the folder dir has more than minMb megabytes free. A missing folder gives false.
	 */
	public static boolean isAvaiableSpace(String dir, int minMb) {
		if (dir == null || dir.length() == 0) {
			return false;
		}
		try {
			StatFs stat = new StatFs(dir);
			double freeMb = (double) stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
			return freeMb > minMb;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True when the file or folder exists.
	 */
	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}
}
