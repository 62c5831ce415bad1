/*
 * Static helpers that show a toast for a string resource id with the short or long standard
 * duration; each call creates and shows a new toast.
 */
package com.vallenix.comment.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 简要介绍：<br>
 * 辅助Toast工具类
 */
public class ToastHintTool {

	/**
	 * 显示短时间的小Toast提示
	 * 
	 * @param string
	 *            字符串资源id
	 */
	public static void showShortToast(Context context, int string) {

		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长时间的小Toast提示
	 * 
	 * @param string
	 *            字符串资源id
	 */
	public static void showLongToast(Context context, int string) {

		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}
}
