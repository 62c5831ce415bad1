/*
 * An EditText that turns on focus and the cursor when tapped. When Back is pressed while the
 * keyboard is up, it hands its trimmed text to a listener. The popup listener takes priority; the
 * adapter listener also receives the view's warn-id and position tags, so its owner can tell which
 * row's field stopped editing.
 */
package com.gardebex.onlinedownload.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.gardebex.networkdata.R;

public class AreaCustomEditView extends EditText {
	private  EditToPopComeback comeback;
	private EditToAdapterComeback planComeback;
	public  EditToPopComeback getComeback() {
		return comeback;
	}
	public  void setComeback( EditToPopComeback comeback) {
		this.comeback = comeback;
	}
	public  EditToAdapterComeback getPlanComeback() {
		return planComeback;
	}
	public  void setPlanComeback( EditToAdapterComeback planComeback) {
		this.planComeback = planComeback;
	}
	public AreaCustomEditView(Context context) {
		super(context);
	}
	public AreaCustomEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Focus is enabled on finger lift before the superclass handles the touch, so the same
		 // tap can focus the field and show the cursor.
		 if(event.getAction() == MotionEvent.ACTION_UP){
			
	     	this.setFocusable(true);  
	     	this.setFocusableInTouchMode(true);  
	     	this.setCursorVisible(true);
		 }
		return super.onTouchEvent(event);
	}
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
               clickSoftKey();
			}
			break;
		}
		return super.onKeyPreIme(keyCode, event);
	}
	
	/**
	 * One of the two listeners must be set before Back is pressed.
	 */
	private void clickSoftKey() {
		String editStr = this.getText().toString().trim();
		/**
		 * 由于popupwindow和适配器中的editview相同，故此处判断是哪个类的editview在调用
		 * 如果是popupview，此时planview为null
		 */
		if (comeback != null) {
			getComeback().softKeyboardAfterStop(editStr);
		} else {
			getPlanComeback().softKeyboardAfterStop(editStr,
					this.getTag(R.id.smartbar_tag_warnid),
					this.getTag(R.id.smartbar_tag_position));
		}
	}
	public interface EditToPopComeback {
		public void softKeyboardAfterStop(String editStr);
	}

	public interface EditToAdapterComeback {
		public void softKeyboardAfterStop(String editStr, Object warnIdTag,Object positionTag);
	}
}
