/*
 * Sends debug output either to standard output or to Android Logcat, and every method is gated by
 * the single static openLogTag flag; no code here changes that flag from true, so all calls
 * currently produce output.
 */
package com.gardebex.utils;

import android.util.Log;

public class DebugTool {
	/**
	 * Shared switch for every method below; setting it false silences both the System.out and the
	 * Log paths.
	 */
	private static boolean openLogTag = true;

	/**************************************************
	 * 调试输出，可以打印字符串和基本数据类型数据
	 * @param logcontent
	 **************************************************/
	public static void println(String tag, String logcontent) {
		if (openLogTag)
			System.out.println(tag + ": " + logcontent);
	}
	
	public static void println(String tag, int logcontent) {
		if (openLogTag)
			System.out.println(tag + ": " + logcontent);
	}
	
	public static void println(String tag, double logcontent) {
		if (openLogTag)
			System.out.println(tag + ": " + logcontent);
	}
	
	public static void println(String logcontent) {
		if (openLogTag)
			System.out.println(logcontent);
	}
	public static void println(int logcontent) {
		if (openLogTag)
			System.out.println(logcontent);
	}
	
	/**************************************************
	 * 使用Logi调试
	 * @param tag
	 * @param logcontent
	 **************************************************/
	public static void Logi(String tag, String logcontent) {
		// The char ' ' concatenated with a String yields a String, so the logged message is the
		// content prefixed by one space; a null content logs " null".
		if (openLogTag)
			Log.i(tag, ' ' + logcontent);
	}
	
	/**************************************************
	 * 使用Logd调试
	 * @param tag
	 * @param logcontent
	 **************************************************/
	public static void Logd(String tag, String logcontent) {
		if (openLogTag)
			Log.d(tag, ' ' + logcontent);
	}
	
	/**************************************************
	 * 使用Loge调试
	 * @param tag
	 * @param logcontent
	 **************************************************/
	public static void Loge(String tag, String logcontent) {
		if (openLogTag)
			Log.e(tag, ' ' + logcontent);
	}
}
