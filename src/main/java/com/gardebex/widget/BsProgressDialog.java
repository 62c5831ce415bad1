package com.gardebex.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The bookshelf's busy dialog. It tells a listener when the user presses back, so the shelf can
 * stop the search the dialog is waiting for.
 */
public class BsProgressDialog extends ProgressDialog {

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private OnBackPressedListener mOnBackPressedListener;

    public BsProgressDialog(Context context) {
        super(context);
    }

    public void setmonBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.onBackPressed();
        }
        super.onBackPressed();
    }
}
