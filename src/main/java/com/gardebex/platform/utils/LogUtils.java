/*
 * Passes messages to Android's Log at debug or error level, turning a null message into the text
 * "null" through String.valueOf.
 */
package com.gardebex.platform.utils;

import android.util.Log;

/**
 * Logcat wrappers used by the platform classes.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
