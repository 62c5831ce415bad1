/*
 * Waiting dialog on the comment_dlg_wait layout that shows the constructor's message resource and
 * starts the image view's frame animation.
 */
package com.vallenix.hint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.networkdata.R;

public class WaitDialog extends Dialog{
	private ImageView wait;
	private Context context;
	private TextView txt;
	private Animation animation;
	private String value;
	private int resourid;


	public WaitDialog(Context context,int resourid) {
		super(context, R.style.loading_dialog_pro);
		this.context=context;
		this.value=value;
		this.resourid=resourid;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.comment_dlg_wait);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		txt=(TextView)findViewById(R.id.wait_hint_txt);
		txt.setText(resourid);
		wait=(ImageView)findViewById(R.id.wait_hint_image3);
		// The cast assumes wait_hint_image3 has an AnimationDrawable background; any other
		// drawable throws ClassCastException. A missing background gives null and is skipped.
		AnimationDrawable anim = (AnimationDrawable) wait.getBackground();
		if (anim!=null) {
			anim.start();
		}

	}
	/**
	 * Only nulls the view references; it neither stops the animation nor dismisses the dialog.
	 */
	public void clear(){
		txt = null;
		wait = null;
		animation = null;
	}
	
}
