/*
 * Dialog for when the network is down: it fills a shared two-button layout with an info message.
 * Cancel just closes it, while connect opens the system Wi-Fi settings screen, asks the Wi-Fi
 * manager to turn Wi-Fi on and then closes. The widgets are public fields assigned only in
 * onCreate, so they stay null until the dialog has been created.
 */
package com.vallenix.comment.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardebex.networkdata.R;

/**
 * 简要介绍<br>
 * 用于断网的对话框
 */

public class NetworkDialog extends Dialog {
	public TextView title, info;
	public Button cancelBtn, connectBtn;
	public Context mContext;

	public NetworkDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_dlg_common);
		cancelBtn = (Button) findViewById(R.id.dialog_button_cancel);
		connectBtn = (Button) findViewById(R.id.dialog_button_ok);
		title = (TextView) findViewById(R.id.dialog_title);
		info = (TextView) findViewById(R.id.dialog_info);
		// Only the info text is set here; the title keeps whatever the layout gives it unless a
		// caller sets it after creation.
		info.setText(mContext.getString(R.string.network_dialog_info));
		connectBtn
				.setBackgroundResource(R.drawable.comment_btn_style_dlg_connect);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		connectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS));
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				// setWifiEnabled returns whether the request was accepted, and that result is not
				// checked before the dialog closes.
				wifiManager.setWifiEnabled(true);
				dismiss();
			}
		});
	}

}
