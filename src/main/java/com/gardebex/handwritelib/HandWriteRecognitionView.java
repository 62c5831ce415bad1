package com.gardebex.handwritelib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.gardanex.core.StrokeView;

/**
 * Handwriting panel laid over the edit box of the search bar. It hosts a StrokeView as large as itself (made at
 * the first layout after init, and made again when the size changes or mStrokeView was dropped), hands the
 * listeners, the recognition mode and the edit box on to it, and tells the ControlListener which tool touched
 * the panel (type 1 = finger, which the pen-only StrokeView does not write with) and when it was tapped.
 */
public class HandWriteRecognitionView extends FrameLayout {
    public interface ControlListener {
        void onTouchType(int type);

        void onClick();
    }

    public StrokeView mStrokeView;

    private Context mContext;
    private int mMode = SearchLayout.RECOGNITION_CHI;
    private int mStrokeWidth, mStrokeHeight;
    private StrokeView.ViewHoverListerner mViewHoverListerner;
    private StrokeView.RecognitionListerner mRecognitionListerner;
    private ExEditText mExEditText;
    private ControlListener mControlListener;

    private float mDownX, mDownY;
    private boolean mTap;

    public HandWriteRecognitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the stroke view now if the panel already has a size, else at its first layout.
     */
    public void init(Context context) {
        mContext = context;
        updateStrokeView(getWidth(), getHeight());
        requestLayout();
    }

    /**
     * @param mode SearchLayout.RECOGNITION_CHI, RECOGNITION_ENG or RECOGNITION_ALL
     */
    public void setMode(int mode) {
        mMode = mode;
        applyMode();
    }

    public void setViewHoverListerner(StrokeView.ViewHoverListerner listener) {
        mViewHoverListerner = listener;
        if (mStrokeView != null) {
            mStrokeView.setViewHoverListerner(listener);
        }
    }

    public void setRecognitionListener(StrokeView.RecognitionListerner listener) {
        mRecognitionListerner = listener;
        if (mStrokeView != null) {
            mStrokeView.setRecognitionListerner(listener);
        }
    }

    public void setEditText(ExEditText exEditText) {
        mExEditText = exEditText;
        if (mStrokeView != null) {
            mStrokeView.setEditText(exEditText);
        }
    }

    public void setControlListener(ControlListener listener) {
        mControlListener = listener;
        if (mStrokeView != null) {
            mStrokeView.setControlListener(listener);
        }
    }

    /** Wipes the ink and drops the points not yet recognised. */
    public void clear() {
        if (mStrokeView != null) {
            mStrokeView.clear();
        }
    }

    /** Frees the ink bitmap; a new stroke view is made at the next layout. */
    public void freeMemery() {
        if (mStrokeView != null) {
            mStrokeView.freeMemery();
            removeView(mStrokeView);
            mStrokeView = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        updateStrokeView(r - l, b - t);
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTap = true;
            if (mControlListener != null) {
                mControlListener.onTouchType(ev.getToolType(0));
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(ev.getX() - mDownX) > slop || Math.abs(ev.getY() - mDownY) > slop) {
                mTap = false;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mTap && mControlListener != null) {
                mControlListener.onClick();
            }
            mTap = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            mTap = false;
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Makes the stroke view for a w x h panel when there is none (or it was dropped), or sizes the existing one
     * anew when the panel's size changed. Runs inside layout, so the child is added and measured without asking
     * for another layout pass.
     */
    private void updateStrokeView(int w, int h) {
        if (mContext == null || w <= 0 || h <= 0) {
            return;
        }
        if (mStrokeView == null) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child instanceof StrokeView) {
                    removeViewInLayout(child);
                }
            }
            mStrokeView = new StrokeView(mContext, w, h);
            mStrokeView.setViewHoverListerner(mViewHoverListerner);
            mStrokeView.setRecognitionListerner(mRecognitionListerner);
            mStrokeView.setEditText(mExEditText);
            mStrokeView.setControlListener(mControlListener);
            addViewInLayout(mStrokeView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            applyMode();
        } else if (w == mStrokeWidth && h == mStrokeHeight) {
            return;
        } else {
            mStrokeView.init(w, h);
        }
        mStrokeWidth = w;
        mStrokeHeight = h;
        mStrokeView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    private void applyMode() {
        if (mStrokeView == null) {
            return;
        }
        if (mMode == SearchLayout.RECOGNITION_CHI) {
            mStrokeView.setRecogRangeCHI();
        } else if (mMode == SearchLayout.RECOGNITION_ENG) {
            mStrokeView.setRecogModeEng();
        } else if (mMode == SearchLayout.RECOGNITION_ALL) {
            mStrokeView.setRecogModeAll();
        }
    }
}
