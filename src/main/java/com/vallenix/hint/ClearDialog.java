/*
 * Confirmation dialog on the shared comment_dlg_common layout. An optional string resource id
 * replaces the hint text, and the OK and cancel buttons forward to an IcallBackClearListener's
 * clear and cancel. The listener must be set before either button is tapped, because the click
 * handlers call it without a null check. The dialog never dismisses itself, so closing it is left
 * to the listener.
 */
package com.vallenix.hint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardebex.networkdata.R;

//清除确认对话框
public class ClearDialog extends Dialog {
	Context context;
	Button btn_confirm;
	Button btn_cancel;
	TextView tv_clear_hint_info;
	int dlg_hintInfo;
	IcallBackClearListener mIcallBackClearListener;
	
	public void setIcallBackClearListener(IcallBackClearListener mIcallBackClearListener) {
		this.mIcallBackClearListener = mIcallBackClearListener;
	}

	public interface IcallBackClearListener {
		public void clear();
		public void cancel();
	}
	
	

	public ClearDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ClearDialog(Context context, int theme, int dlg_hintInfo) {
		super(context, theme);
		this.context = context;
		this.dlg_hintInfo = dlg_hintInfo;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_dlg_common);
		btn_confirm = (Button) findViewById(R.id.dialog_button_ok);
		btn_cancel = (Button) findViewById(R.id.dialog_button_cancel);
		tv_clear_hint_info = (TextView)findViewById(R.id.dialog_info);
		// Zero means no hint id was given (the one-argument constructor leaves it 0), so the
		// layout's own text stays.
		if (dlg_hintInfo != 0) {
			tv_clear_hint_info.setText(dlg_hintInfo);
		}
		
		btn_confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIcallBackClearListener.clear();
			}
		});
		
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIcallBackClearListener.cancel();
			}
		});
	}
}
