package com.gardebex.platform.utils;

import java.io.File;

/**
 * File helpers for the crash store.
 */
public class StoreUtils {

	/**
	 * Creates the parent folder of filePath if needed.
	 * @return true if the parent folder exists afterwards
	 */
	public static boolean checkFileDirExisted(String filePath) {
		if (filePath == null) {
			return false;
		}
		File parent = new File(filePath).getAbsoluteFile().getParentFile();
		if (parent == null) {
			return false;
		}
		if (!parent.exists()) {
			parent.mkdirs();
		}
		return parent.isDirectory();
	}

	/**
	 * @return the size in bytes of a file, or of all files under a folder; 0 if it does not exist
	 */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		return getFileSize(new File(path));
	}

	private static long getFileSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * Deletes everything inside the folder at path (or the file at path). The folder itself is kept,
	 * so a file about to be written into it can still be created.
	 * @return true if nothing is left inside
	 */
	public static boolean DeleteFolder(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		if (file.isFile()) {
			return file.delete();
		}
		boolean ret = true;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				ret &= deleteAll(child);
			}
		}
		return ret;
	}

	private static boolean deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		return file.delete();
	}
}
