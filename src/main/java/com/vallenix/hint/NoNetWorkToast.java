/*
 * Shows a short custom toast at the top of the screen saying there is no network. The layout is
 * inflated, its text view gets the requested width, and the toast is placed with Gravity.TOP plus
 * the given offsets.
 */
package com.vallenix.hint;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardebex.networkdata.R;

public class NoNetWorkToast {

	/**
	 * 无网显示提示
	 * 
	 * @param activity
	 * @param width
	 *            设置toast文相对于手机宽度
	 * @param xOffset
	 *            设置toast位置的X偏移量
	 * @param yOffset
	 *            设置toast位置的Y偏移量
	 */
	public static void show(Activity activity, int width, int xOffset, int yOffset) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// If the activity has a view with id llyt_no_network_hint, inflate attaches the toast
		// layout to it and returns that view. Otherwise the root is null and the inflated layout
		// itself is returned.
		View layout = inflater.inflate(R.layout.comment_toast_no_network, (ViewGroup) activity.findViewById(R.id.llyt_no_network_hint));
		TextView text = (TextView) layout.findViewById(R.id.tv_hint);
		text.setText(R.string.no_network_connection_please_try_again_later);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(lp);

		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.TOP, xOffset, yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
