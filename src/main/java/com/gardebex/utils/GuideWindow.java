/*
 * Shows a full-screen guide popup built from one inflated layout: show() places it at the bottom
 * of the anchor view's window and animates the host Activity's window alpha from 1 to 0.5, and any
 * dismissal, including the confirm tap, animates it back to 1. Tapping the text view dismisses
 * first and then calls the registered OnDialogWindowListener.onConfirm; taps elsewhere on the
 * popup reach the empty onClick and do nothing. The margin and tip setters edit existing layout
 * parameters in place.
 */
package com.gardebex.utils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.networkdata.R;

public class GuideWindow implements View.OnClickListener{
	protected PopupWindow mWindow;
	protected View mParentView;
	protected Context mContext;
	private TextView mTextView;
	private RelativeLayout mTip;
	private OnDialogWindowListener mListener;

	
	public GuideWindow(Context context) {
		mContext = context;
		mParentView = View.inflate(context, R.layout.networkdata_guide_popu_layout, null);
		mTextView = (TextView) mParentView.findViewById(R.id.textView1);
		mTip = (RelativeLayout) mParentView.findViewById(R.id.tip);
		// MATCH_PARENT in both dimensions makes the popup cover the window it is shown on, so
		// touches land on mParentView rather than on the Activity underneath.
		mWindow = new PopupWindow(mParentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setOutsideTouchable(false);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		mParentView.setOnClickListener(this);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs for every dismissal path, so the dim set by show() is undone however the
				// window closes.
				makeBackground(0.5f, 1f);
			}
		});
		
		mTextView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onConfirm();
				}
			}
		});
	}
	
	public boolean isShowing() {
		return mWindow.isShowing();
	}
	
	public void setText(String text) {
		mTextView.setText(text);
	}
	
	public void setMargin(int rightMargin) {
		// The text view's parent must be a RelativeLayout whose own layout params are
		// RelativeLayout.LayoutParams, or these casts throw ClassCastException; the margins set
		// here move the parent container, not the text itself.
		RelativeLayout lin = (RelativeLayout) mTextView.getParent();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lin.getLayoutParams();
		layoutParams.rightMargin = rightMargin;
	}
	
	public void setMargin(int top, int left, int buttom, int right) {
		RelativeLayout lin = (RelativeLayout) mTextView.getParent();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lin.getLayoutParams();
		layoutParams.rightMargin = right;
		layoutParams.leftMargin = left;
		layoutParams.bottomMargin = buttom;
		layoutParams.topMargin = top;
	}
	
	/**
	 * 设置提示按钮的位置
	 * @param distance 距离底部的高度
	 * @param leftDistance 距离最左边的距离
	 */
	public void setTipBtnPosition(int distance, int leftDistance) {
		// Unlike setMargin, this edits the text view's own params, so it moves only the button
		// within its container.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextView.getLayoutParams();
		layoutParams.bottomMargin = distance;
		layoutParams.leftMargin = leftDistance;
	}
	
	public void setTip(int imageHeight, int imageWidth, int imageID) {
		mTip.setBackgroundResource(imageID);
		mTip.getLayoutParams().height = imageHeight;
		mTip.getLayoutParams().width = imageWidth;
	}

	@SuppressLint("NewApi") void makeBackground(float from, float to) {
        // Dimming needs an Activity window; with any other Context the popup still shows but the
        // background stays unchanged.
        if (mContext instanceof Activity) {
            final Window window = ((Activity) mContext).getWindow();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = (Float) animation.getAnimatedValue();
                    window.setAttributes(lp);
                }
            });

            valueAnimator.start();
        }
    }
	
	public void show(View view) {
		mWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		makeBackground(1f, 0.5f);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
	}
	
	public void setOnDialogWindowListener(OnDialogWindowListener listener) {
		mListener = listener;
	}
	
	public interface OnDialogWindowListener {
		void onConfirm();
	}
}
