package com.gardebex.onlinedownload.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search box of the area and school popups. Tells its callback when Back is pressed while the soft
 * keyboard is up; a touch makes it editable again.
 */
public class SchoolCustomEditView extends EditText {
	private EditToPopComeback comeback;

	public SchoolCustomEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setComeback(EditToPopComeback comeback) {
		this.comeback = comeback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			this.setCursorVisible(true);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// One call per Back press (on the down event); the key still goes on to the IME.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& comeback != null) {
			comeback.softKeyboardAfterStop();
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public interface EditToPopComeback {
		public void softKeyboardAfterStop();
	}
}
