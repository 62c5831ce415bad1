package com.gardebex.platform.utils;

import android.content.Context;

import com.gardebex.uploadmanager.FTPManager;

/**
 * Starts the upload service that works off the upload and ftp task queues.
 */
public class UploadUtils {

	private static final String TAG = "UploadUtils";

	/**
	 * Never throws: a service that cannot be started must not stop the caller from queueing its task.
	 */
	public static void startUploadService(Context context) {
		try {
			FTPManager.startService(context);
		} catch (Exception e) {
			LogUtils.e(TAG, "start upload service failed", e);
		}
	}
}
