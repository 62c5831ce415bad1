/*
 * Thin wrappers that show a string resource id as a toast for Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package com.vallenix.hint;

import android.content.Context;
import android.widget.Toast;

public class ToastHintTool {
	//toast帮助
	public static void showShortToast(Context context, int string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT)
				.show();
	}

	public static void showLongToast(Context context, int string) {
		Toast.makeText(context, string, Toast.LENGTH_LONG)
				.show();
	}
}
