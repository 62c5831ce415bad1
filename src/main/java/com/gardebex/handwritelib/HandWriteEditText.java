/*
 * Wraps an ExEditText and a handwriting recognition panel in one layout. The panel is shown when
 * the pointer hovers over the text field or the layout. The first recognized word is written into
 * the field and the panel is hidden again. The constructor only inflates the layout; init must run
 * before hover or recognition events arrive, because it finds both child views and connects the
 * listeners.
 */
package com.gardebex.handwritelib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gardanex.core.StrokeView;

import java.util.List;

public class HandWriteEditText extends LinearLayout  implements StrokeView.RecognitionListerner, StrokeView.ViewHoverListerner
{
	private ExEditText mExEditText = null;
	private Context mContext;
	private HandWriteRecognitionView mHandWriteRecognitionView;
	public HandWriteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.handwrite_edit, this);
		setClickable(true);
	}
	@Override
	public void onHoverLeave() {
	}

	@Override
	public void onRecognitionResult(List<String> words) {
		// An empty result list is ignored, and the panel then stays visible.
		if (null != mExEditText && words.size() > 0)
		{
			mExEditText.addString(words.get(0));
			// Moves the cursor to the current selection start, collapsing any selected range after
			// the insertion.
			mExEditText.setSelection(mExEditText.getSelectionStart());
			mHandWriteRecognitionView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void init(Context context)
	{
		mContext = context;
		
		mExEditText = (ExEditText) findViewById(R.id.edittext);
		
		mHandWriteRecognitionView = (HandWriteRecognitionView)findViewById(R.id.handwriterecognition);
		mHandWriteRecognitionView.setMode(2);
		mHandWriteRecognitionView.init(mContext);
		mHandWriteRecognitionView.setViewHoverListerner(this);
		mHandWriteRecognitionView.setRecognitionListener(this);
		mHandWriteRecognitionView.setEditText(mExEditText);
		// The panel starts hidden and appears only after a hover enter.
		mHandWriteRecognitionView.setVisibility(View.INVISIBLE);
		
		mExEditText.setHoverListerner(new ExEditText.HoverListener() {
			@Override
			public void onHoverEnter() {
				mHandWriteRecognitionView.setVisibility(View.VISIBLE);
			}
		});
		mHandWriteRecognitionView.setControlListener(new HandWriteRecognitionView.ControlListener() {
			@Override
			public void onTouchType(int touchType) {
				// Touch type 1 hides the panel; other touch types leave it as it is.
				if(touchType == 1){
					mHandWriteRecognitionView.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onClick() {
				
			}
		});
	}
	
	
	@Override
	public void onHoverChanged(boolean hovered) {
		super.onHoverChanged(hovered);
	}
	
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// Shows the panel on hover enter. This uses the view found in init, so it throws if init
		// has not been called.
		if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
			mHandWriteRecognitionView.setVisibility(View.VISIBLE);
		}
		return super.onHoverEvent(event);
	}
	
	public ExEditText getEdit()
	{
		return mExEditText;
	}
	
}
