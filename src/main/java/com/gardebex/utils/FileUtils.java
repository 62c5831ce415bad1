/*
 * Static helpers for the device file system: copying a stream into a newly created file with
 * per-chunk progress callbacks, creating, testing and deleting files and directories, deleting
 * files by suffix across a directory tree, and measuring free space on the volumes
 * android.os.Environment exposes. Free-space figures come from StatFs block counts converted to
 * megabytes, and the string variants switch to gigabytes through the shared mDecimalFormat once
 * the amount passes 1024 MB. The private constructor leaves only static calls.
 */
package com.gardebex.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/*****************************************************************
 * 文件相关操作类
 *****************************************************************/
public class FileUtils {
	/**
	 * Groups thousands and keeps at most two fraction digits, dropping trailing zeros: 1.5 formats
	 * as "1.5", 2.0 as "2", 1234.567 as "1,234.57".
	 */
	public static DecimalFormat mDecimalFormat = new DecimalFormat("###,###,###.##");

	public interface UpdateListener {
		/**
		 * Receives the byte count of each chunk just written, not a running total, so a listener
		 * showing progress must sum the values itself.
		 */
		public void updateProgress(int count);
	}

	private FileUtils() {
	}

	/**************************************************
	 * 将一个InputStream里面的数据写入到SD卡中
	 * 
	 * @param path
	 * @param fileName
	 * @param input
	 * @param listener
	 * @return
	 **************************************************/
	public static File write2SDFromInput(String path, String fileName, InputStream input, UpdateListener listener) {
		// Every exception is swallowed. The result is null if creating or copying the file
		// failed. The input stream is left open for the caller to close.
		File file = null;
		OutputStream output = null;
		try {
			// path is used as a directory and then concatenated directly with fileName, so it
			// needs a trailing separator; a path containing "." makes creatSDDir do nothing.
			creatSDDir(path);
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[1024 * 10];
			int temp = input.read(buffer);
			while (temp != -1) {
				output.write(buffer, 0, temp);
				listener.updateProgress(temp);
				temp = input.read(buffer);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Only the returned reference is cleared; a partially written file may remain on disk.
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**************************************************
	 * 在SD卡上创建文件
	 * 
	 * @param filePathName
	 * @return
	 * @throws IOException
	 **************************************************/
	public static File creatSDFile(String filePathName) throws IOException {
		File file = null;
		if (null != filePathName) {
			file = new File(filePathName);
			if (null != file) {
				// createNewFile leaves an existing file untouched and its boolean result is
				// ignored; a missing parent directory makes it throw IOException.
				file.createNewFile();
			}
		}
		return file;
	}

	/**************************************************
	 * 判断指定路径的文件是否存在
	 * 
	 * @param filePathName
	 * @return
	 **************************************************/
	public static boolean isFileExist(String filePathName) {
		boolean isExist = false;
		if (null != filePathName) {
			File file = new File(filePathName);
			// Only regular files count; a directory or a missing path both yield false.
			if (null != file && file.isFile()) {
				isExist = file.exists();
			} else {
				isExist = false;
			}
		}
		return isExist;
	}

	/**************************************************
	 * 删除SD卡上的文件
	 * 
	 * @param filePathName
	 * @return
	 **************************************************/
	public static boolean removeFile(String filePathName) {
		if (null != filePathName) {
			File mFile = new File(filePathName);
			// true means the path existed when checked; the boolean from delete() is not
			// consulted.
			if (mFile.exists()) {
				mFile.delete();
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除指定目录下的后缀名为@suffix的文件
	 * 
	 * @param filePathName
	 *            文件所在的目录
	 * @param fileSuffiex
	 *            数组，存放需要删除文件的后缀名
	 * @return 返回是否删除成功，成功为true，否则false
	 */
	public static boolean deleteDirectory(String filePathName, String[] fileSuffiex) {
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!filePathName.endsWith(File.separator)) {
			filePathName = filePathName + File.separator;
		}
		File dirFile = new File(filePathName);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		// Recursion descends into every subdirectory, but only regular files whose absolute path
		// ends with one of the suffixes are removed and directories are kept: with {".tmp"},
		// a/x.tmp and a/b/y.tmp go while a/z.txt and the folders stay. The first false stops the
		// walk and is returned.
		boolean flag = true;
		// 删除文件夹中的所有文件包括子目录
		File[] files = dirFile.listFiles();
		if (null != files) {
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					// A null fileSuffiex throws NullPointerException once a regular file is
					// reached; an empty array deletes nothing and the result stays true.
					for (String str : fileSuffiex) {
						if (files[i].getAbsolutePath().endsWith(str)) {
							flag = removeFile(files[i].getAbsolutePath());
							break;
						}
					}
					if (!flag)
						break;
				}
				// 删除子目录
				else {
					flag = deleteDirectory(files[i].getAbsolutePath(), fileSuffiex);
					if (!flag)
						break;
				}
			}
		}
		if (!flag)
			return false;
		return true;
	}

	/**
	 * 获取全部可用空间的大小(保留两位小数)
	 */
	public static String getFreeSpace() {
		String rootSize = "M";
		// Sums the free megabytes of both volumes, each counted only while its state reports
		// MEDIA_MOUNTED.
		float all = 0;
		if (checkSdCardSystemIsOk()) {
			float sdFreeRoot = getSDFreeSize();
			all += sdFreeRoot;
		}
		if (checkTFCardSystemIsOk()) {
			float tfFreeRoot = getTFFreeSize();
			all += tfFreeRoot;
		}

		if (all > 1024) {
			rootSize = "G";
			return mDecimalFormat.format(all / 1024) + rootSize;
		} else {
			// Below the switch point the float is concatenated as is, so 500 MB reads "500.0M",
			// whereas 2048 MB goes through the formatter as "2G" and 1536 MB as "1.5G".
			return all + rootSize;
		}
	}

	/**
	 * 获取SD卡剩余空间
	 * 
	 * @return
	 */
	public static String getSDFreeSizeForString() {
		String rootSize = "M";
		float sdFreeRoot = 0.0f;
		if (checkSdCardSystemIsOk()) {
			sdFreeRoot = getSDFreeSize();
			if (sdFreeRoot > 1024) {
				rootSize = "G";
				return mDecimalFormat.format(sdFreeRoot / 1024) + rootSize;
			} else {
				return sdFreeRoot + rootSize;
			}
		} else {
			return sdFreeRoot + rootSize;
		}
	}

	/**
	 * 获取SD卡剩余空间
	 * 
	 * @return
	 */
	public static long getSDFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();

		// Multiplies before dividing so the byte count is exact before truncation to whole MB:
		// 262144 blocks of 4096 bytes give 1073741824 bytes, which is 1024 MB.
		return availCount * blockSize / 1024 / 1024;// 单位：M
	}

	/**
	 * 获取TF卡剩余空间
	 * 
	 * @return
	 */
	public static String getTFFreeSizeForString() {
		String rootSize = "M";
		if (checkTFCardSystemIsOk()) {
			float tfFreeRoot = getTFFreeSize();
			if (tfFreeRoot > 1024) {
				rootSize = "G";
				return mDecimalFormat.format(tfFreeRoot / 1024) + rootSize;
			} else {
				return tfFreeRoot + rootSize;
			}
		} else {
			// Unlike the other string getters, an unmounted volume yields a message string rather
			// than a size.
			return "无TF卡。";
		}
	}

	/**
	 * 获取TF卡剩余空间
	 * 
	 * @return
	 */
	public static long getTFFreeSize() {
		File path = Environment.getExternalFlashStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize / 1024 / 1024;// 单位：M
	}

	// 判断SD卡是否已经挂载
	public static boolean checkSdCardSystemIsOk() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	// 判断TF卡是否已经挂载
	public static boolean checkTFCardSystemIsOk() {
		return Environment.getExternalFlashStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	// sdcard: 0为flash A, 1为flash B, 2为TF卡
	public static boolean isAvaiableSpace(int sdcard, int sizeMb) {
		boolean ishasSpace = false;

		// Codes 0, 1 and 2 pick the internal-storage, external-storage and external-flash paths;
		// any other code leaves the result false.
		switch (sdcard) {
		case 0:
			ishasSpace = isSpaceEnough(getFlashAPath(), sizeMb);
			break;
		case 1:
			ishasSpace = isSpaceEnough(getFlashBPath(), sizeMb);
			break;
		case 2:
			ishasSpace = isSpaceEnough(getSDPATH(), sizeMb);
			break;
		}
		return ishasSpace;
	}

	public static File creatSDDir(String dirPathName) {
		File file = null;
		// Any "." in the path, even in a parent folder name, makes this return null without
		// creating anything.
		if (dirPathName != null && !dirPathName.contains(".")) {
			file = new File(dirPathName);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return file;
	}

	public static void newFolder(String strFolder) {
		try {
			String filePath = strFolder;
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			if (!myFilePath.exists()) {
				myFilePath.mkdirs();
			}
		} catch (Exception e) {
			System.out.println("新建目录操作出错");
			e.printStackTrace();
		}
	}

	/* 取得文件大小 */
	public static int getFileSize(String strFileName) {
		long nFileSize = 0;
		if (null != strFileName) {
			File file = new File(strFileName);
			// Integer division truncates to whole MB, so any file under 1 MB, or a missing one of
			// length 0, reports 0.
			nFileSize = file.length() / 1024 / 1024;
		}
		return (int) nFileSize;
	}

	public static void saveToDiskFile(byte[] data, String strFilePath) {

		if (data == null || TextUtils.isEmpty(strFilePath)) {
			return;
		}

		File file = new File(strFilePath);
		// Parent directories are created first so createNewFile can succeed; failures here are
		// only printed, and the FileOutputStream open below reports its own error.
		if (!file.exists()) {
			String strParent = file.getParent();
			try {
				if (strParent != null) {
					File parentFile = new File(strParent);
					parentFile.mkdirs();
				}
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fout = null;
		try {
			// Opening without append truncates existing content, so data replaces the file rather
			// than extending it.
			fout = new FileOutputStream(strFilePath);
			fout.write(data);
		} catch (FileNotFoundException e) {
			System.out.println("打开文件失败!");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static byte[] getAssetsFileBuffer(Context context, String strPath) {
		byte[] fileBuffer = null;
		if (context != null && !TextUtils.isEmpty(strPath)) {
			try {
				InputStream is = context.getAssets().open(strPath);
				int lenght = is.available();
				fileBuffer = new byte[lenght];
				is.read(fileBuffer);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				fileBuffer = null;
			}
		}
		return fileBuffer;
	}

	/**
	 * 获取TF卡路径
	 * 
	 * @return
	 */
	public static String getSDPATH() {
		return Environment.getExternalFlashStorageDirectory().toString() + "/";
	}

	/**
	 * 获取内部存储路径
	 * 
	 * @return
	 */
	public static String getFlashAPath() {
		return Environment.getInternalStorageDirectory().toString() + "/";
	}

	/**
	 * 获取外部存储路径
	 * 
	 * @return
	 */
	public static String getFlashBPath() {
		return Environment.getExternalStorageDirectory().toString() + "/";
	}

	/**
	 * 查看指定目录，是否具有容量sizeMb的空间
	 * 
	 * @param filePath
	 * @param sizeMb
	 * @return
	 */
	public static boolean isSpaceEnough(String filePath, int sizeMb) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}

		boolean isAvailable = false;
		StatFs stat = new StatFs(filePath);
		if (stat != null) {
			double sdFreeMB = 0;
			long blockSize = stat.getBlockSize();
			long blocks = stat.getAvailableBlocks();
			// Divides in double, so 1.5 MB free stays 1.5 rather than truncating; the comparison
			// is strict, so exactly sizeMb MB free returns false.
			sdFreeMB = (double) (blockSize * blocks) * 1.0 / (1024 * 1024);
			if (sdFreeMB > sizeMb) {
				isAvailable = true;
			}
		}
		return isAvailable;
	}

	/**
	 * 判断指定路径的文件是否具有读写的权限
	 * 
	 * @param filePath
	 * @return
	 */
	public final static boolean checkFilePathAccess(String filePath) {
		boolean isAccessible = false;

		try {
			if (filePath != null) {
				File file = new File(filePath);
				// A path that does not exist cannot be read, so it yields false, as does null.
				isAccessible = file.canRead() && file.canWrite();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isAccessible;
	}

}
