/*
 * Dialog showing a caller-supplied layout with a caller-supplied style. Only the layout and style
 * affect it; the width and height values, including the 700 by 450 defaults, are not applied.
 */
package com.vallenix.hint;

import android.app.Dialog;
import android.content.Context;

public class CommentDialog extends Dialog {
	private static int default_width = 700;
	private static int default_height = 450;
	
	public CommentDialog(Context context, int layout, int style) {
		this(context, default_width, default_height, layout, style);
	}
	
	public CommentDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
	}

}
