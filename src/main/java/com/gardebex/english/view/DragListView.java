/*
 * A ListView that slides a TextView, handed in through setTextView, to the left by giving it
 * negative left padding as the finger moves; every touch still reaches normal list handling. A
 * drag lasts one gesture: ACTION_UP restores the padding and drops the TextView, so setTextView
 * must be called again first.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 拖拽动画列表
 */
public class DragListView extends ListView {
    private boolean bStopDrag;
    private int drawScale = 1;
    private TextView textView = null;
    private int mDragX = 0;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bStopDrag = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    private void moveText(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (textView != null) {
                    bStopDrag = true;
                    CharSequence mCharSequence = textView.getText();
                    int mTextWidth = (int) textView.getPaint().measureText(mCharSequence, 0,
                            mCharSequence.length());
                    // Integer ratio of drawn text width to view width, which speeds up the slide
                    // for long text. For example, 450 px of text in a 200 px view gives 2;
                    // narrower text gives 0, which the move step treats as 1.
                    drawScale = mTextWidth / textView.getWidth();
                }
                mDragX = (int) ev.getX();

                break;
            case MotionEvent.ACTION_MOVE:
                if (textView != null && bStopDrag) {

                    // The step is measured from the down point, not the previous event: down at x
                    // 300, move to 260, scale 2 gives -80, a shift of 80 px left.
                    int stepX = (int) (ev.getX() - mDragX) * (drawScale > 0 ? drawScale : 1);
                    // Padding changes only while already negative, or zero with a leftward step; a
                    // positive result is reset to zero, so text never moves right of its start.
                    if (textView.getPaddingLeft() < 0
                            || (textView.getPaddingLeft() == 0 && stepX < 0)) {
                        textView.setPadding(stepX, 0, 0, 0);
                        if (textView.getPaddingLeft() > 0)
                            textView.setPadding(0, 0, 0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (textView != null) {
                    textView.setPadding(0, 0, 0, 0);
                    textView = null;
                    bStopDrag = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 响应ListView滑动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (textView != null) {
            moveText(ev);
        }
        return super.onTouchEvent(ev);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }
}
