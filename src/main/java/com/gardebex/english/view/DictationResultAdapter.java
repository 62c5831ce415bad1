/*
 * Fills a leaderboard list from UserScoreInfo entries, inflating one new row per getView call and
 * showing rank, display name, avatar and score. getView builds a ViewHolder into the shared
 * mViewHolder field and then calls showContent, which reads that field, so the two must run in
 * that order. Rows at positions 0 to 2 get fixed badge backgrounds, and later rows load an avatar
 * through handleUserIcon. handleUserIcon uses a Volley ImageLoader over a request queue shared by
 * every adapter instance. The row whose user id matches the constructor's id is highlighted, and
 * its index is kept for getPosition.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.gardebex.dictation.R;
import com.gardebex.dictation.data.UserScoreInfo;
import com.gardebex.english.bookshelf.PersonalInfo;
import com.gardebex.english.util.BitmapUtils;
import com.gardebex.english.util.ListUtils;
import com.gardebex.english.util.StringUtils;

import java.util.ArrayList;

public class DictationResultAdapter extends BaseAdapter {

    private static RequestQueue sQueue = null;
    private RequestQueue mQueue = null;
    private ImageLoader mImageLoader = null;
    private Context mContext = null;
    private String mUserId = null;

    private ArrayList<UserScoreInfo> mUserInfoList = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Holder of the row being built right now. It is replaced on every getView call, so
     * asynchronous work must copy the views it needs instead of reading this field later.
     */
    private ViewHolder mViewHolder = null;

    /**
     * Index of the current user's row, written by showContent only when that row is rendered;
     * until then, or if the user is absent, getPosition returns 0.
     */
    private int mMyPosition = 0;

    public DictationResultAdapter(Context context, ArrayList<UserScoreInfo> userInfoList,
            String userId) {
        mContext = context;
        this.mUserInfoList = userInfoList;
        mUserId = userId;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // All adapter instances share one Volley request queue, used only for avatar
        // downloads.
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        mQueue = sQueue;
        mImageLoader = new ImageLoader(mQueue, new UserIconBitmapCache());
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so the list asks for no row views.
        return ListUtils.isEmpty(mUserInfoList) ? 0 : mUserInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.isEmpty(mUserInfoList) ? null : mUserInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ListUtils.isEmpty(mUserInfoList) ? 0 : position;
    }

    public int getPosition() {
        return mMyPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not used: each call creates a new row and holder, and showContent writes
        // into that holder through mViewHolder.
        mViewHolder = new ViewHolder();
        View view = mLayoutInflater.inflate(R.layout.adapter_score_list_layout, null);
        mViewHolder.mScoreLayout = (RelativeLayout) view.findViewById(R.id.scoreLayoutId);
        mViewHolder.mScoreLayout.setClickable(false);
        mViewHolder.mPositionTxt = (TextView) view.findViewById(R.id.positionTxtId);
        mViewHolder.mUserNameTxt = (TextView) view.findViewById(R.id.userNameTxtId);
        mViewHolder.mUserIconImg = (ImageView) view.findViewById(R.id.userIconImgId);
        mViewHolder.mUserScoreTxt = (TextView) view.findViewById(R.id.userScoreTxtId);

        showContent(position, mUserInfoList.get(position));
        return view;
    }

    /**
     * 显示内容
     *
     * @param index
     * @param userInfo
     */
    private void showContent(int index, UserScoreInfo userInfo) {

        // The switch uses the list position, not the stored rank. Positions 0, 1 and 2 set a fixed
        // drawable as the icon background, hide the rank text and skip the avatar download. Every
        // later position loads an avatar and shows the rank text.
        switch (index) {
            case 0:
                mViewHolder.mUserIconImg.setBackgroundResource(R.drawable.score_1);
                mViewHolder.mPositionTxt.setVisibility(View.GONE);
                break;

            case 1:
                mViewHolder.mUserIconImg.setBackgroundResource(R.drawable.score_2);
                mViewHolder.mPositionTxt.setVisibility(View.GONE);
                break;

            case 2:
                mViewHolder.mUserIconImg.setBackgroundResource(R.drawable.score_3);
                mViewHolder.mPositionTxt.setVisibility(View.GONE);
                break;

            default:
                handleUserIcon(mImageLoader, userInfo, mUserId);
                mViewHolder.mPositionTxt.setVisibility(View.VISIBLE);
                // The label wraps getScoreRank in two fixed characters, so it follows the stored
                // rank rather than the position.
                mViewHolder.mPositionTxt.setText("\u7b2c" + userInfo.getScoreRank() + "\u540d");
                break;

        }

        String userName = userInfo.getNickName();
        if (!TextUtils.isEmpty(userName)) {
            // Names over 10 characters are cut to 7 plus "...": a 12-character name shows its
            // first 7 characters then "...", 10 in all. Empty or null names get a fixed
            // placeholder instead.
            if (userName.length() > 10) {
                userName = userName.substring(0, 7) + "...";
            }
        } else {
            userName = "匿名";
        }

        // mUserId is dereferenced here, so it must be non-null. The matching row gets the selected
        // background, and both name branches end up showing the locally stored user name's text.
        if (mUserId.equals(userInfo.getUserId())) {

            String localUserName = PersonalInfo.getCurrentUserName(mContext);
            mMyPosition = index;
            mViewHolder.mScoreLayout.setBackgroundResource(R.drawable.score_list_select);
            if (!TextUtils.isEmpty(userName)) {
                if (localUserName.equals(userName)) {
                    mViewHolder.mUserNameTxt.setText(userName);
                } else
                    mViewHolder.mUserNameTxt.setText(localUserName);
            } else {
                mViewHolder.mUserNameTxt.setText(localUserName);
            }
        } else {
            mViewHolder.mScoreLayout.setBackgroundResource(R.drawable.score_list_normal);

            mViewHolder.mUserNameTxt.setText(userName);
        }

        // The score is turned into a decimal string before StringUtils.getSplitByComma formats it.
        mViewHolder.mUserScoreTxt.setText(StringUtils.getSplitByComma(""+userInfo.getScore()));
    }

    class ViewHolder {
        private RelativeLayout mScoreLayout = null;
        public TextView mPositionTxt = null;
        public TextView mUserNameTxt = null;
        public ImageView mUserIconImg = null;
        public TextView mUserScoreTxt = null;
    }



    /**
     * 处理用戶头像
     *
     * @param imageLoader ImageLoader
     * @param userInfo 用戶信息
     */
    public void handleUserIcon(ImageLoader imageLoader, final UserScoreInfo userInfo,
            final String userId) {

        // 保留当前行的头像控件，异步回调时不受后续行影响
        final ImageView userIconImg = mViewHolder.mUserIconImg;

        // Without a URL no request is made and the default icon is shown directly.
        if (!TextUtils.isEmpty(userInfo.getPictureUrl())) {

            imageLoader.get(userInfo.getPictureUrl(), new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    userIconImg.setImageResource(R.drawable.user_icon);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    Bitmap bitmap = null;
                    // For the current user the locally stored icon replaces the downloaded one.
                    // For other users, a null bitmap (Volley's immediate callback before an
                    // uncached download finishes) shows the default icon until the real response
                    // arrives.
                    if (!TextUtils.isEmpty(userId) && userId.equals(userInfo.getUserId()))
                        bitmap = PersonalInfo.getCurrentUserIcon(mContext);
                    else
                        bitmap = response.getBitmap();
                    if (bitmap != null) {

                        Matrix matrix = new Matrix();
                        // Separate x and y factors force a 50 by 50 result whatever the aspect
                        // ratio: a 200 by 100 bitmap is scaled by 0.25 and 0.5.
                        matrix.postScale(50.0f / bitmap.getWidth(),
                                50.0f / bitmap.getHeight());
                        Bitmap cutBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, true);
                        // 將正方形圖片變成圓形圖片
                        userIconImg.setImageBitmap(BitmapUtils.toRoundBitmap(cutBitmap));

                        // Only the scaled copy is recycled, after toRoundBitmap has used it. The
                        // identity check keeps the source bitmap intact when createBitmap returns
                        // it unchanged.
                        if (cutBitmap != null && cutBitmap != bitmap && !cutBitmap.isRecycled()) {
                            cutBitmap.recycle();
                        }

                    } else
                        userIconImg.setImageResource(R.drawable.user_icon);
                }
            });
        } else
            userIconImg.setImageResource(R.drawable.user_icon);
    }
}
