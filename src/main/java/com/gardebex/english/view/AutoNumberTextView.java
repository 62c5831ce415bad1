/*
 * TextView that counts its displayed number from zero up or down to a target, one step every 50
 * ms. Each value is formatted through StringUtils.getSplitByComma, and an optional listener is
 * notified once the target is shown.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gardebex.english.util.StringUtils;

/** 
* 自增长变化数字TextView
*/
public class AutoNumberTextView extends TextView{

	
	private Handler handler;
	private long newnum ;
	private long oldnum;
	private Runnable numberUpdater = null;
	private OnAnimationListener mOnAnimationListener = null;
	
	
	public AutoNumberTextView(Context context, Handler handler) {
		super(context);
	}
	public AutoNumberTextView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public AutoNumberTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void setOnAnimationListener( OnAnimationListener animationListener ){
		mOnAnimationListener = animationListener;
	}
	
	@Override
	public CharSequence getText() {
		return super.getText();
	}
	private long startnum = 0;
	public void setNumber(CharSequence text){
		// Cancels a count still running from an earlier call. The start is then reset to zero and
		// the text is parsed; text that is not an integer makes Integer.valueOf throw
		// NumberFormatException.
		if( handler != null && numberUpdater != null ){
			handler.removeCallbacks(numberUpdater);
		}
		/**当前的数字，赋初始值*/
		oldnum = startnum;
		/**更新的数字*/
		newnum = Integer.valueOf(text.toString()).intValue();
		/**此时的oldnum必须等于startnum的值，否则将多次变化*/
		numberUpdater = new Runnable() {
			@Override
			public void run() {
				/**每次增长目标值的1/30，递增时至少增长1*/
				oldnum = oldnum + (startnum < newnum ? Math.max(1, newnum/30) : (newnum < startnum ? Math.min(-1, newnum/30) : newnum/30));
				// Example: target 90 steps by max(1, 90/30) = 3, showing 3, 6 … 90, and the next
				// step reaches 93 and is clamped to 90. Target -60 steps by -2, and target 0 steps
				// by 0 and stops on the first tick.
				if(startnum < newnum){
					if(oldnum > newnum){
						oldnum = newnum;
						setText(StringUtils.getSplitByComma(oldnum+""));
						if( mOnAnimationListener != null ){
							mOnAnimationListener.onAnimationStop();
						}
					}else{
						setText(StringUtils.getSplitByComma(oldnum+""));
						handler.postDelayed(numberUpdater, 50);
					}
				}else{
					if(oldnum <= newnum){
						oldnum = newnum;
						setText(StringUtils.getSplitByComma(oldnum+""));
						if( mOnAnimationListener != null ){
							mOnAnimationListener.onAnimationStop();
						}
					}else{
						setText(StringUtils.getSplitByComma(oldnum+""));
						handler.postDelayed(numberUpdater, 50);
					}
				}
			}
		};
		// A new Handler is bound to the calling thread's Looper, so setNumber must run on a thread
		// that has one, normally the UI thread.
		handler = new Handler(){
			
		};

		handler.postDelayed(numberUpdater, 50);
	}
	
	public interface OnAnimationListener{
		public void onAnimationStop();
	}
}
