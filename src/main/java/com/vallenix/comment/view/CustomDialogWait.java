/*
 * Shows a wait dialog that can't be cancelled. Its text comes from a string resource id given at
 * construction, and an animated drawable on the left of that text starts when the dialog is
 * created. clear() drops the widget references the dialog holds.
 */
package com.vallenix.comment.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.networkdata.R;

/**
 * 简要介绍
 *
 * 过程等待对话框
 */
public class CustomDialogWait extends Dialog {
	private ImageView wait;
	private TextView txt;
	private Context context;
	private Animation animation;
	private String value;
	private int resourid;

	public CustomDialogWait(Context context, int resourid) {
		super(context, R.style.loading_dialog_pro);
		this.context = context;
		this.value = value;
		this.resourid = resourid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_dlg_wait);
		// Back presses and outside touches do not close it, so the code that shows it must also
		// dismiss it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		txt = (TextView) findViewById(R.id.wait_hint_txt);

		// resourid is treated as a string resource id, which setText(int) looks up in the
		// resources.
		txt.setText(resourid);

		// Index 0 of the compound drawables is the left one; the layout must put an
		// AnimationDrawable there, or this cast fails.
		AnimationDrawable animationDrawable = (AnimationDrawable) txt
				.getCompoundDrawables()[0];
		animationDrawable.start();

		wait = (ImageView) findViewById(R.id.wait_hint_image3);
	}

	public void clear() {
		txt = null;
		wait = null;
		animation = null;
	}
}
