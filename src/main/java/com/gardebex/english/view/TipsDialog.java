/*
 * An AlertDialog that shows itself from its constructor, with a message, a cancel button and a
 * confirm button whose background the caller supplies. Nothing is set up or shown unless the
 * message and listener are non-null and the background id is at least 0. The listener hears
 * positiveBtnClick when confirm is pressed and tipsDialogDismiss when the dialog closes any other
 * way.
 */
package com.gardebex.english.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardebex.dictation.R;

/**
 * 提示对话框，带取消按钮和可设置背景的确认按钮
 */
public class TipsDialog extends AlertDialog {

    /**
     * Cleared just before the confirm button dismisses the dialog, so the dismiss listener skips
     * tipsDialogDismiss and confirm reports only positiveBtnClick.
     */
    private boolean mCallBackDismiss = true;
    private OnDialogBtnClickListener mTipsDialogInterface = null;

    /** 集合了所有的按钮事件 */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.connect_button:
                    // The flag must be false before dismiss() so the dismiss listener sees it;
                    // positiveBtnClick then runs with the dialog already closed.
                    mCallBackDismiss = false;
                    dismiss();
                    mTipsDialogInterface.positiveBtnClick();
                    break;

                case R.id.cancle_btn:
                    dismiss();
                    break;

                default:
                    dismiss();
            }
        }
    };

    /**
     * 構造方法<br/>
     * 可以传递按钮的背景图片Id<br/>
     * 
     * @param mContext
     *            上下文
     * @param toastStr
     *            提示内容
     * @param dilogInterface
     *            对话框消失接口<br/>
     *            按钮点击，及dialog消失回调<br/>
     * @param positiveBtnBg
     *            按钮的背景图片Id<br/>
     */
    public TipsDialog(Context mContext, String toastStr, int positiveBtnBg, OnDialogBtnClickListener dilogInterface) {
        super(mContext);
        if (toastStr != null && dilogInterface != null && positiveBtnBg >= 0) {
            mCallBackDismiss = true;
            // 接受回调
            mTipsDialogInterface = dilogInterface;

            // 初始化弹出框
            initTisDialog(toastStr, positiveBtnBg);
        }
    }

    /**
     * 初始化布局
     * 
     * @param toastStr
     *            对话框显示的内容
     */
    private void initTisDialog(String toastStr, int positiveBtnBg) {
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // first shown, which would replace content set earlier. findAllView depends on this layout
        // being in place.
        show();

        // 设置对话框布局
        setContentView(R.layout.tips_dialog_layout);

        // 设置对话框的属性
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // 找到所有的View，并设值
        findAllView(toastStr, positiveBtnBg);

        // 设置对话框消失事件
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // 回调事件
                if (mTipsDialogInterface != null && mCallBackDismiss)
                    mTipsDialogInterface.tipsDialogDismiss();
            }
        });
    }

    /**
     * 找到所有的View
     */
    private void findAllView(String toastStr, int positiveBtnBg) {

        findViewById(R.id.cancle_btn).setOnClickListener(clickListener);
        Button mPositiveBtn = (Button) findViewById(R.id.connect_button);
        TextView mTitle = (TextView) findViewById(R.id.toastTextId);

        // A background id of 0 removes the button's background rather than applying a drawable.
        mPositiveBtn.setBackgroundResource(positiveBtnBg);

        mPositiveBtn.setOnClickListener(clickListener);
        mTitle.setText(toastStr);
    }

    /**
     * 弹出框消失类型接口<br/>
     * 用于类之间传递按钮确认和dialog消失事件
     */
    public interface OnDialogBtnClickListener {

        public void positiveBtnClick();

        public void tipsDialogDismiss();
    }
}
