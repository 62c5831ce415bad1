/*
 * Shows a dialog with a given layout resource and theme and sizes its window to the given width
 * and height in pixels, or to 700 by 450 when none are given.
 */
package com.vallenix.comment.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 简要介绍:<br>
 * 按给定布局和样式显示的对话框
 */

public class CommentDialog extends Dialog {
	/**
	 * 对话框的默认宽度
	 */
	private static int default_width = 700;
	/**
	 * 对话框的默认高度
	 */
	private static int default_height = 450;

	public CommentDialog(Context context, int layout, int style) {
		this(context, default_width, default_height, layout, style);
	}

	public CommentDialog(Context context, int width, int height, int layout,
			int style) {
		super(context, style);
		setContentView(layout);
		// The window size is applied after the content view is set and overrides the size the
		// layout would take.
		getWindow().setLayout(width, height);
	}

}
