/*
 * Dialog asking whether to download again, on the shared comment_dlg_common layout. Confirm
 * deletes the backed-up DownloadInfo through the given DownloadCommond when one was passed, runs
 * the listener from setClickListener, and dismisses. Cancel only dismisses. The constructor's
 * second DownloadInfo argument is not kept.
 */
package com.vallenix.hint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.networkdata.R;

public class RepeatDownLoadDialog extends Dialog{
	private Context mContext;
	private Button btn_confirm;
	private Button btn_cancel;
	private TextView tv_clear_hint_info;
	private View.OnClickListener mClickListener;
	private DownloadInfo mDownloadInfoBak;
	private DownloadCommond mDownloadCommond;
	
	public RepeatDownLoadDialog(Context context, int theme, DownloadInfo mDownloadInfoBak, DownloadInfo mDownloadInfo, DownloadCommond mDownloadCommond) {
		super(context, theme);
		this.mContext = context;
		this.mDownloadInfoBak = mDownloadInfoBak;
		this.mDownloadCommond = mDownloadCommond;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_dlg_common);
		btn_confirm = (Button) findViewById(R.id.dialog_button_ok);
		btn_cancel = (Button) findViewById(R.id.dialog_button_cancel);
		tv_clear_hint_info = (TextView)findViewById(R.id.dialog_info);
		tv_clear_hint_info.setText(R.string.need_to_redownload);
		
		btn_confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// With a null backup nothing is deleted. mDownloadCommond must be non-null
				// whenever a backup is given.
				if (mDownloadInfoBak!=null) {
					mDownloadCommond.deleteDowninfo(mDownloadInfoBak);
				}
				// Dismissal happens only inside this branch. Without a listener, the confirm
				// button deletes the backup but leaves the dialog open.
				if (mClickListener!=null) {
					mClickListener.onClick(v);
					RepeatDownLoadDialog.this.dismiss();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RepeatDownLoadDialog.this.dismiss();
			}
		});
	}

	public View.OnClickListener getClickListener() {
		return mClickListener;
	}

	public void setClickListener(View.OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}
	
	
}
