/*
 * Shows a full-screen, focusable popup with a guide image the first time a given class name is
 * passed. The image frame and the confirm button are placed by margins given to the constructor.
 * showGuideWindow checks the stored guided list, inflates the layout, shows the popup and then
 * sets up its pieces. The button records the name as guided and dismisses the popup, and every
 * dismissal calls the listener's onClickConfirm.
 */
package com.gardebex.english.view.userguide;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gardebex.dictation.R;

public class UserGuide {

    private int btnLeft = 0;
    private int btnTop = 0;
    private int btnRight = 0;
    private int btnBottom = 0;
    private int frameLayoutLeft = 0;
    private int frameLayoutTop = 0;
    private int frameLayoutRight = 0;
    private int frameLayoutBottom = 0;

    private OnUserGuideListener mOnUserGuideListener = null;


    /**
     * Margins in pixels: the first four go to the guide frame, the last four to the confirm
     * button.
     */
    public UserGuide (int frameLayoutLeft, int frameLayoutTop, int frameLayoutRight, int frameLayoutBottom, int btnLeft, int btnTop, int btnRight, int btnBottom) {
        this.frameLayoutLeft = frameLayoutLeft;
        this.frameLayoutTop = frameLayoutTop;
        this.frameLayoutRight = frameLayoutRight;
        this.frameLayoutBottom = frameLayoutBottom;
        this.btnLeft = btnLeft;
        this.btnTop = btnTop;
        this.btnRight = btnRight;
        this.btnBottom = btnBottom;
    }

    public void setUserGuideListener(OnUserGuideListener userGuideL) {
        mOnUserGuideListener = userGuideL;
    }

    public void showGuideWindow(final Context context, final View parent,
                                final String className, int resGuide) {

        // Nothing is shown for a null context or parent, an empty name, a zero resource id, or a
        // name already recorded as guided.
        if (null != context && null != parent
                && !"".equalsIgnoreCase(className)
                && 0 != resGuide
                && !UserGuidePreferences.activityIsGuided(context, className)) {

            LinearLayout layout = (LinearLayout) LayoutInflater
                    .from(context).inflate(R.layout.view_user_guide_layout, null);

            final PopupWindow popupWindow = new PopupWindow(context);

            // The popup is shown here, before the frame, image and button below get their margins
            // and background.
            setPopupWindow(popupWindow, layout, parent);

            FrameLayout flyt_guide = (FrameLayout) layout
                    .findViewById(R.id.flyt_guide);
            setFrameLayout(flyt_guide);

            ImageView iv_bg_guide = (ImageView) layout
                    .findViewById(R.id.iv_bg_guide);
            setImageView(iv_bg_guide, resGuide);

            Button btn_confirm = (Button) layout.findViewById(R.id.btn);
            setButton(btn_confirm, context, className, popupWindow);
        }
    }

    private void setPopupWindow(PopupWindow popupWindow, LinearLayout layout, View parent) {

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Full-screen and focusable, so the guide takes input until it is dismissed.
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        // Runs on every dismissal, including the button path, so onClickConfirm is the single
        // completion signal.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (null != mOnUserGuideListener)
                    mOnUserGuideListener.onClickConfirm();
            }
        });
    }

    /**
     * The frame wraps its content and is offset by the constructor's frame margins.
     */
    public void setFrameLayout(FrameLayout flyt_guide) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(frameLayoutLeft, frameLayoutTop, frameLayoutRight, frameLayoutBottom);
        flyt_guide.setLayoutParams(lp);
    }

    private void setImageView(ImageView iv_bg_guide, int resGuide) {
        iv_bg_guide.setBackgroundResource(resGuide);
    }

    private void setButton(Button btn_confirm, final Context context,
                           final String className, final PopupWindow popupWindow) {
        // The button wraps its content and is offset by the constructor's button margins.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(btnLeft, btnTop, btnRight, btnBottom);
        btn_confirm.setLayoutParams(lp);

        btn_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hidePopwindow(context, className, popupWindow);
            }
        });
    }

    private void hidePopwindow(Context context, String className, PopupWindow popupWindow) {
        // The name is stored before dismissing, so by the time onDismiss calls the listener, the
        // guide is already recorded as shown.
        UserGuidePreferences.setGuided(context, className);

        if (null != popupWindow)
            popupWindow.dismiss();
    }

    public interface OnUserGuideListener {
        void onClickConfirm();
    }
}
