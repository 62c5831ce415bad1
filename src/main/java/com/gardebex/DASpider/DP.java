package com.gardebex.DASpider;

import android.util.Log;

/**
 * Log wrappers of the usage collector, all under one tag.
 */
public class DP {

	public static final String TAG = "DA";

	public static void D(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void E(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
