package com.gardebex.handwritelib;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit box of the handwriting search bar: recognised text is inserted at the cursor, the delete button removes
 * the character before the cursor, and a pen hovering in reports itself so the handwriting panel can be shown.
 */
public class ExEditText extends EditText {
    public interface HoverListener {
        void onHoverEnter();
    }

    private HoverListener mHoverListener;

    public ExEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoverListerner(HoverListener listener) {
        mHoverListener = listener;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (mHoverListener != null && event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            mHoverListener.onHoverEnter();
        }
        return super.onHoverEvent(event);
    }

    /**
     * Inserts str at the cursor; a selected range is replaced by it. The cursor ends up after the inserted text.
     */
    public void addString(String str) {
        if (str == null) {
            return;
        }
        Editable text = getText();
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        int from = Math.min(start, end);
        text.replace(from, Math.max(start, end), str);
        // Text watchers may have cut or restored the text meanwhile, so the cursor is kept inside it.
        setSelection(Math.min(from + str.length(), getText().length()));
    }

    /**
     * @return the cursor position (the start of the selection), 0 when the box has no cursor
     */
    public int getEditSelection() {
        return Math.max(getSelectionStart(), 0);
    }

    /**
     * Deletes the character before position selection, as a backspace at that cursor position does.
     */
    public void deleteEditValue(int selection) {
        Editable text = getText();
        if (selection > 0 && selection <= text.length()) {
            text.delete(selection - 1, selection);
        }
    }
}
