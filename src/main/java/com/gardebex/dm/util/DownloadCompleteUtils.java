/*
 * Handles the download-complete broadcast by loading the finished row through DownloadCommond on a
 * new thread. When the row succeeded and has a positive resource id, a save path and a file name,
 * it is passed to FileExtractorUtils.unZipOrRarFile. A result of 1 sends the folder named after
 * the archive to the media scanner, and other results are only logged.
 */
package com.gardebex.dm.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.dm.bean.DownloadInfo;

import java.io.File;

@SuppressLint("DefaultLocale")
public class DownloadCompleteUtils extends BroadcastReceiver {

	// 下载完成
	public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
	private static final String TAG = "DownloadCompleteUtils";

	public static final String ZIP_SUFFIX = ".zip";
	public static final String RAR_SUFFIX = ".rar";

	/**
	 * Registered in the manifest for ACTION_DOWNLOAD_COMPLETE, which the download service sends with the id of the
	 * download that ended.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id extra becomes -1 and is passed on unchanged.
		handleDownloadCompleteReceiver(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
	}

	/**
	 * 文件下完成后处理
	 * @param context
	 * @param completeDownloadId
	 */
	public void handleDownloadCompleteReceiver(final Context context,
			final long completeDownloadId) {

		if (context == null) {// 如果没有context，直接返回
			Log.d(TAG, "context == null");
			return;
		}
		// The lookup and extraction run on a fresh thread each time, and onReceive returns without
		// waiting for it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DownloadCommond mDLCommond = new DownloadCommond(context);
				DownloadInfo mDownloadInfo = mDLCommond.getDownloadInfoByDownloadId(completeDownloadId);
				if (mDownloadInfo== null || mDownloadInfo.getResId() <= 0 ) {
					Log.d(TAG,"=============================");
					Log.d(TAG,"=============不符合基础条件不解压================");
					Log.d(TAG,"=============================");
					return;
				}
				int state = mDownloadInfo.getState();
				if (state == DownloadManager.STATUS_SUCCESSFUL) {
					// 判断是否需要自动解压
					// 如果路径为空则不作解压
					String targetPath = mDownloadInfo.getSavePath();
					// The literal text null is rejected the same way as an empty value.
					if (TextUtils.isEmpty(targetPath)
							|| targetPath.equals("null")) {
						Log.d(TAG,"=============================");
						Log.d(TAG,"=============目标路径非法，不做解压================");
						Log.d(TAG,"=============================");
						return;
					}
					String fileName = mDownloadInfo.getFileName();
					// 如果文件名为空也不解压
					if (TextUtils.isEmpty(fileName)
							|| fileName.equals("null")) {
						Log.d(TAG,"=============================");
						Log.d(TAG,"=============文件名非法，不做解压================");
						Log.d(TAG,"=============================");
						return;
					}
					Log.d(TAG,"=============开始解压================");
					int result = FileExtractorUtils.unZipOrRarFile(context,
							mDownloadInfo);
					if (result == 1) // 如果解压成功
					{
						Log.d(TAG, "解压文件成功，更新媒体库");
						updateMedialib(context,mDownloadInfo);
					} else if (result == 2) // 如果解压失败
					{
						Log.d(TAG, "解压文件失败");
					} else if (result == 3) // 如果解压异常
					{
						Log.d(TAG, "解压文件异常");
					}
					return;
				}
			}
		}).start();
		
	}

	/**
	 * 刷新媒体扫描
	 * @param context
	 * @param downloadInfo
	 */
	private void updateMedialib(Context context, DownloadInfo downloadInfo) {
		if (downloadInfo.getSavePath().toLowerCase().endsWith(RAR_SUFFIX) || downloadInfo.getSavePath().toLowerCase().endsWith(ZIP_SUFFIX)) {
			String path = downloadInfo.getSavePath();
			// Both suffixes are four characters long, so cutting RAR_SUFFIX's length also strips
			// .zip: /x/a.zip becomes /x/a, and /x/a/ is scanned.
			path = path.substring(0, path.length() - RAR_SUFFIX.length());
			// 让媒体库扫描解压出的目录
			MediaScannerConnection.scanFile(context,
					new String[] { path + File.separator }, null, null);
		}
	}

}
