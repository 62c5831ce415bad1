package com.gardebex.view;

import android.content.Context;

import com.gardebex.utils.Utils;

/**
 * A short toast that replaces the one shown before, so quick repeated messages do not queue up.
 */
public class GracefulToast {

	public static void showGracefulToast(Context context, String msg) {
		Utils.showTip(context, msg);
	}
}
