/*
 * Listens for storage being shared, unmounted or ejected, and then calls exitAllActivity on the
 * app. registeredReceiver creates one static receiver and registers it on the application context.
 * onReceive acts only when that context is an EnglishDictationApplication.
 */
package com.gardebex.english.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gardebex.english.dictation.EnglishDictationApplication;

/**
 * 连接USB（大容量存储）模式时关闭程序：存储被电脑占用或卸载后，书本和配置文件都不能再读写。
 */
public class ConnectUSBModeReceiver extends BroadcastReceiver {

	private static ConnectUSBModeReceiver sReceiver = null;

	/**
	 * 注册监听；重复调用只注册一次
	 */
	public static void registeredReceiver(Context context) {
		if (context == null || sReceiver != null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Storage broadcasts carry a file: URI, so without this scheme the filter would match none
		// of them.
		filter.addDataScheme("file");
		sReceiver = new ConnectUSBModeReceiver();
		context.getApplicationContext().registerReceiver(sReceiver, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Context appContext = context.getApplicationContext();
		if (appContext instanceof EnglishDictationApplication) {
			((EnglishDictationApplication) appContext).exitAllActivity();
		}
	}
}
