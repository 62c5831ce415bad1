/*
 * A LinearLayout that inflates a loading layout into itself and switches its own visibility and
 * its spinner's by state: init and finish hide the whole view, loading shows it with the spinner,
 * and no-data and error show it without. updateState applies a state first and then records it for
 * getLastState.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gardebex.dictation.R;

public class DictationLoadingView extends LinearLayout {
	private Context mContext;
	private View mParentView;

	private ProgressBar mLoadingBar;
	/**
	 * Null until the first updateState call.
	 */
	private DictationLoadingState mLastState;
	public enum DictationLoadingState{
		STATE_NO_DATA,STATE_ERROR,STATE_LOADING,STATE_FINISH,STATE_INTI
	}
	
	public void updateState(DictationLoadingState state){
		update(state);
		setLastState(state);
	}
	
	public DictationLoadingState getLastState(){
		return mLastState;
	}
	
	private void setLastState(DictationLoadingState lastState){
		this.mLastState = lastState;
	}
	
	private void update(DictationLoadingState state){
		// A null state throws here, when the switch reads the enum.
		switch (state){
		case STATE_NO_DATA:
			stateNodata();
			break;
		case STATE_ERROR:
			stateError();
			break;
		case STATE_LOADING:
			stateLoading();
			break;
		case STATE_FINISH:
			stateFinish();
			break;
		case STATE_INTI:
			stateInit();
			break;
		default:
			break;
		}
	}
	
	private void stateInit(){
		this.setVisibility(View.GONE);
	}
	private void stateFinish(){
		this.setVisibility(View.GONE);
	}
	
	private void stateLoading() {
		this.setVisibility(View.VISIBLE);
		mLoadingBar.setVisibility(View.VISIBLE);
	}

	private void stateNodata() {
		this.setVisibility(View.VISIBLE);
		mLoadingBar.setVisibility(View.GONE);
	}

	/**
	 * Hides the spinner.
	 */
	private void stateError() {
		this.setVisibility(View.VISIBLE);
		mLoadingBar.setVisibility(View.GONE);
	}

	/**
	 * Each constructor calls this, so mLoadingBar is set before any state is applied; the inflated
	 * layout must contain a view with the loading_bar id.
	 */
	private void init(Context context) {
		mContext = context;
		mParentView = View.inflate(mContext,
				R.layout.view_dictation_loading_layout, this);
		mLoadingBar = (ProgressBar) mParentView.findViewById(R.id.loading_bar);
	}

	public DictationLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DictationLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DictationLoadingView(Context context) {
		super(context);
		init(context);
	}

}
