/*
 * Extracts a downloaded archive into a folder beside it, named after the download's file name
 * without its extension, and reports the outcome as a status code. unZipOrRarFile drives the flow.
 * It checks the source file and builds the destination from getTargetPath and getFileNameNoEx. It
 * then calls FileExtractor.fileExtractor, records the status through BaseReserverUtils and removes
 * either the source archive or the partial output with the recursive deletefile. The
 * DownloadCommond passed to BaseReserverUtils is kept in a static field that each call replaces.
 */
package com.gardebex.dm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.gardebex.dm.bean.DownloadInfo;

import java.io.File;

public class FileExtractorUtils {
	private static final String TAG = "FileExtractorUtils";
	/**
	 * Recreated from the caller's context at the start of every unZipOrRarFile call, so it always
	 * reflects the most recent call.
	 */
	private static DownloadCommond mDLCommond;
	/**
	 * Status codes stored through BaseReserverUtils; unZipOrRarFile itself returns only SUCCESS,
	 * FAILURE or EXCEPTION.
	 */
	public static final int COMPRESS_STATUS_DEFAULE = 0;
	public static final int COMPRESS_STATUS_SUCCESS = 1;
	public static final int COMPRESS_STATUS_FAILURE = 2;
	public static final int COMPRESS_STATUS_EXCEPTION = 3;

	@SuppressLint("SdCardPath")
	public static int unZipOrRarFile(Context context, DownloadInfo downloadInfo) {
		mDLCommond = new DownloadCommond(context);

		// Starts as failure, so the early returns for an empty or missing source report failure
		// without recording any status.
		int unzipResult = COMPRESS_STATUS_FAILURE;
		// 源文件路径 如/sdcard/ebbkresource/resources/com.baidu.test1/123.rar
		String targetPath = downloadInfo.getSavePath();

		try {
			File file = new File(targetPath);
			// An existing zero-length file is deleted before returning, while a missing file is
			// left untouched.
			if (file.exists() && file.length() <= 0) {

				Log.e(TAG, "Ace==================");
				Log.e(TAG, "文件大小异常，不解压了，返回(解压失败状态)，删除掉0字节源文件");
				Log.e(TAG, "==================");
				deletefile(targetPath);
				return unzipResult;
			} else if (!file.exists()) {

				Log.e(TAG, "Ace=======================");
				Log.e(TAG, "文件不存在，返回(解压失败状态)");
				Log.e(TAG, "=======================");
				return unzipResult;
			}

		} catch (Exception e) {
			e.printStackTrace();

			Log.e(TAG, "Ace=======================");
			Log.e(TAG, "文件出现异常，返回(解压失败状态)");
			Log.e(TAG, "=======================");
			return unzipResult;
		}

		// 目标文件路徑 份两步，第一步去掉后缀拿到文件名，如，com.baidu.test1/123/ ，第二步拼成完整的目标路徑
		// 如/sdcard/ebbkresource/resources/com.baidu.test1/123/123.txt
		// 解压缩后得到/sdcard/ebbkresource/resources/com.baidu.test1/123/
		// 目标路径返回 如 /sdcard/ebbkresource/resources/com.baidu.test1/
		String tempTargetPath = getTargetPath(targetPath)
				+ getFileNameNoEx(downloadInfo.getFileName()) + File.separator;

		// The destination is the source's folder plus the download's file name without extension,
		// e.g. save path /sdcard/res/app/123.rar with file name 123.rar gives
		// /sdcard/res/app/123/.
		try {
			Log.d(TAG, "源文件路径 targetPath " + targetPath);
			Log.d(TAG, "目标路径 tempTargetPath " + tempTargetPath);
			Log.d(TAG, "开始解压================================ ");
			// On success the status is recorded before the archive is deleted; on a false result
			// the source is kept and only the output folder is removed.
			if (FileExtractor.fileExtractor(targetPath, tempTargetPath)) {
				unzipResult = COMPRESS_STATUS_SUCCESS;
				Log.d(TAG, "Ace==================");
				Log.d(TAG, "解压成功删除源文件 ");
				Log.d(TAG, "Ace==================");
				BaseReserverUtils.setReserverValue(downloadInfo, mDLCommond,
						COMPRESS_STATUS_SUCCESS);
				deletefile(targetPath);
			} else {
				Log.e(TAG, "解压失败，删除解压后的文件夹 ");
				Log.e(TAG, "Ace==================");
				Log.e(TAG, "解压文件失败，返回false，不删除源文件");
				Log.e(TAG, "==================");
				unzipResult = COMPRESS_STATUS_FAILURE;
				BaseReserverUtils.setReserverValue(downloadInfo, mDLCommond,
						COMPRESS_STATUS_FAILURE);
				deletefile(tempTargetPath);// 删除解压后的文件夹
			}
		} catch (Exception e) {
			// Exceptions from extraction, status recording or deletion all land here, and the
			// cleanup has its own try so the EXCEPTION status is still returned.
			e.printStackTrace();
			Log.e(TAG, "解压异常，删除解压后的文件夹 ");
			unzipResult = COMPRESS_STATUS_EXCEPTION;
			BaseReserverUtils.setReserverValue(downloadInfo, mDLCommond,
					COMPRESS_STATUS_EXCEPTION);
			Log.e(TAG, "Ace==================");
			Log.e(TAG, "解压文件出现异常，返回(解压异常状态)");
			Log.e(TAG, "==================");
			try {
				deletefile(tempTargetPath);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return unzipResult;
		}
		return unzipResult;
	}

	/**
	 * 获取路径
	 * 
	 * @param sPath
	 * @return
	 */
	public static String getTargetPath(String sPath) {
		// Keeps everything from the first slash through the last, e.g. /sdcard/res/app/123.rar
		// gives /sdcard/res/app/ (first slash 0, last 15, substring 0 to 16); null, empty,
		// slash-free or slash-terminated paths come back unchanged.
		if (sPath != null && sPath.length() > 0) {
			int sPosEndIndex = sPath.indexOf('/');
			int eposEndIndex = sPath.lastIndexOf('/');
			if ((eposEndIndex > -1) && (eposEndIndex < (sPath.length() - 1))) {
				return sPath.substring(sPosEndIndex, eposEndIndex + 1);
			}
		}
		return sPath;
	}

	/**
	 * 获取文件名不读后缀
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFileNameNoEx(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			// Cuts at the last dot, so 123.rar gives 123 and a.tar.gz gives a.tar; null, empty or
			// dotless names come back as they are.
			int dot = fileName.lastIndexOf('.');
			if ((dot > -1) && (dot < (fileName.length()))) {
				return fileName.substring(0, dot);
			}
		}
		return fileName;
	}

	/**
	 * 删除文件和文件夹
	 * 
	 * @param dlepath
	 * @throws Exception
	 */
	private static boolean deletefile(String dlepath) throws Exception {
		File file = new File(dlepath);
		Log.d(TAG, " 删除路径 " + dlepath);
		// A non-directory, including a path that does not exist, gets one delete whose result is
		// ignored; the method returns true whenever it does not throw.
		if (!file.isDirectory()) // 判断是否是文件
		{
			file.delete(); // 删除文件
			Log.d(TAG, " 单个文件，删除文件成功 ");
		} else if (file.isDirectory()) // 判断是否是文件夹
		{

			String[] filelist = file.list();

			// Children are removed first, recursing into subfolders, because File.delete only
			// removes an empty directory.
			for (int i = 0; i < filelist.length; i++) // 遍历文件夹里的文件或是文件夹
			{

				File delfile = new File(dlepath + File.separator + filelist[i]);

				if (!delfile.isDirectory())

				{

					delfile.delete();

					Log.d(TAG, "删除文件成功");

				}

				else if (delfile.isDirectory()) // 当第i个依然还是文件夹时

				{

					deletefile(dlepath + File.separator + filelist[i]);

				}

			}

			file.delete(); // 删除文件夹

			Log.d(TAG, file.getAbsolutePath() + "删除成功");

		}

		return true;

	}

}
