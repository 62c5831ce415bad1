/*
 * Two panels share one loading overlay, and clicks switch between them. showDictationResult opens
 * the window and picks a panel, tapping the score panel opens the ranking, and the back button
 * returns to the score. Opening the ranking calls loadUserList, which needs wifi and a user id,
 * uploads this score until one upload succeeds, and asks NetExchangeData for the list; replies
 * come back through onSetMyScoreInfo and onSetUserScoreInfo. Three flags tie these calls together
 * so that failed loads are retried from showUserList or onResume while a finished upload or list
 * is not repeated. Every way of closing passes through the dismiss listener, which stops sound and
 * tells the owner.
 */
package com.gardebex.english.dictation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardebex.dictation.R;
import com.gardebex.dictation.data.AllUserInfo;
import com.gardebex.dictation.data.DaDataCollect;
import com.gardebex.dictation.data.DictationInfo;
import com.gardebex.dictation.data.MyScoreInfo;
import com.gardebex.dictation.data.NetExchangeData;
import com.gardebex.dictation.data.UserScoreInfo;
import com.gardebex.english.bookshelf.PersonalInfo;
import com.gardebex.english.multimedia.DictationAudio;
import com.gardebex.english.multimedia.Sound;
import com.gardebex.english.util.ListUtils;
import com.gardebex.english.util.NetUtils;
import com.gardebex.english.view.AutoNumberTextView;
import com.gardebex.english.view.DictationLoadingView;
import com.gardebex.english.view.DictationResultAdapter;

import java.util.ArrayList;

/**
 * 听写结果和排行榜窗口（听写记录界面弹出）。
 * The score panel counts the score of this dictation up and plays the matching prompt; the ranking
 * panel sends the score to the ranking server and shows the user's rank and the ranking list.
 */
public class DictationResultWindow extends PopupWindow implements NetExchangeData.OnNetExchangeDataListener,
        View.OnClickListener {

    /**
     * Implemented by the screen that opens the window.
     */
    public interface OnResultWindowListener {
        /** 用户选择重新听写 */
        void onReDictation();

        /** 窗口已关闭 */
        void onDismiss();
    }

    /**
     * Passed with the score upload to getMyScoreInfo; the list request itself carries only the
     * user id.
     */
    private static final int PAGE_SIZE = 10;                     //排行榜条数
    /**
     * Both thresholds are strict: a score of exactly 90 gets the middle comment, and exactly 70
     * falls to the lowest one.
     */
    private static final int SCORE_BEST = 90;                    //高于此分数为优秀
    private static final int SCORE_OK = 70;                      //高于此分数为良好

    private Activity mActivity = null;
    private ArrayList<DictationInfo> mDictationList = null;      //听写记录列表
    private String mLessonName = null;                           //课程名
    private NetUtils mNetUtils = null;                           //网络工具类
    private OnResultWindowListener mOnResultListener = null;
    private NetExchangeData mNetExchangeData = null;
    private String mUserId = null;                               //当前用户id

    private View mScoreLayout = null;                            //分数面板
    private View mUserListLayout = null;                         //排行榜面板
    private View mLoadingLayout = null;                          //加载提示
    private DictationLoadingView mLoadingView = null;
    private TextView mLoadingTxt = null;
    private AutoNumberTextView mScoreLargeTxt = null;            //分数（自增长）
    private TextView mScoreTxt = null;                           //评语
    private TextView mMyScoreTxt = null;                         //我的排名
    private ListView mUserScoreList = null;                      //排行榜列表

    /**
     * mListLoaded stops refetching once any list has arrived, even an empty one. mScoreSending
     * blocks a second upload while one is pending, and mScoreSent blocks it after a success.
     */
    private boolean mListLoaded = false;                         //排行榜是否已取到
    private boolean mScoreSent = false;                          //本次分数是否已提交
    private boolean mScoreSending = false;                       //本次分数是否正在提交

    public DictationResultWindow(Activity activity, ArrayList<DictationInfo> dictationList, String lessonName,
                                 NetUtils netUtils) {
        super(activity);
        mActivity = activity;
        mDictationList = dictationList;
        mLessonName = lessonName;
        mNetUtils = netUtils;
        mNetExchangeData = new NetExchangeData(activity, this);
        // Read once here; a missing or empty id keeps loadUserList from sending anything, and the
        // list rows are matched against it.
        mUserId = PersonalInfo.getInfoContent(activity).get(PersonalInfo.InfoColumns.ID);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.window_dictation_result_layout, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViews(contentView);

        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs for every close path, including both close buttons and re-dictation, so the
                // score prompt never keeps playing after the window is gone.
                Sound.mediaStop();
                if (mOnResultListener != null) {
                    mOnResultListener.onDismiss();
                }
            }
        });
    }

    public void setOnResultListener(OnResultWindowListener listener) {
        mOnResultListener = listener;
    }

    private void findViews(View contentView) {
        mScoreLayout = contentView.findViewById(R.id.userScoreContentLayoutId);
        mUserListLayout = contentView.findViewById(R.id.userListLayoutId);
        mLoadingLayout = contentView.findViewById(R.id.loadingLayoutId);
        mLoadingView = (DictationLoadingView) contentView.findViewById(R.id.loadingViewId);
        mLoadingTxt = (TextView) contentView.findViewById(R.id.loadingTxtId);
        mScoreLargeTxt = (AutoNumberTextView) contentView.findViewById(R.id.userScoreLargeTxtId);
        mScoreTxt = (TextView) contentView.findViewById(R.id.scoreTextId);
        mMyScoreTxt = (TextView) contentView.findViewById(R.id.myScoreTxtId);
        mUserScoreList = (ListView) contentView.findViewById(R.id.userScoreListId);

        // Sharing needs a social SDK the program does not have, so the button stays hidden.
        contentView.findViewById(R.id.shareToQQBtnId).setVisibility(View.GONE);

        mScoreLayout.setOnClickListener(this);
        contentView.findViewById(R.id.dictationResultTxtId).setOnClickListener(this);
        contentView.findViewById(R.id.scoreCloseBtnId).setOnClickListener(this);
        contentView.findViewById(R.id.scoreListCloseBtnId).setOnClickListener(this);
        contentView.findViewById(R.id.scoreListBackBtnId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.userScoreContentLayoutId) {
            showUserList();
        } else if (id == R.id.dictationResultTxtId) {
            dismiss();
            if (mOnResultListener != null) {
                mOnResultListener.onReDictation();
            }
            DaDataCollect.onClick(mActivity, "排行榜重新听写", DaDataCollect.getClassName(), null, "听写记录");
        } else if (id == R.id.scoreCloseBtnId || id == R.id.scoreListCloseBtnId) {
            dismiss();
        } else if (id == R.id.scoreListBackBtnId) {
            showScore();
        }
    }

    /**
     * 显示窗口：showList 为 true 时直接显示排行榜，否则先显示本次分数。
     */
    public void showDictationResult(boolean showList) {
        // The window is anchored to the activity's decor view, so nothing is shown over an
        // activity that is already finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Calling again while the window is up only switches panels, without a second
        // showAtLocation.
        if (!isShowing()) {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        if (showList) {
            showUserList();
        } else {
            showScore();
        }
    }

    /**
     * 界面回到前台时调用：排行榜还没取到时（例如刚打开wifi）重新获取。
     */
    public void onResume() {
        // Retries only while the list panel is visible and no list has arrived, for example after
        // a wifi-less or failed attempt.
        if (isShowing() && mUserListLayout.getVisibility() == View.VISIBLE && !mListLoaded) {
            loadUserList();
        }
    }

    /**
     * 本次听写分数：正确数 / 总数 * 100，取整；没有单词时为0。
     */
    private int getDictationScore() {
        if (ListUtils.isEmpty(mDictationList)) {
            return 0;
        }
        int rightCnt = 0;
        for (DictationInfo dictationInfo : mDictationList) {
            // 1 表示书写正确
            if (dictationInfo.getmWriteResult() == 1) {
                rightCnt++;
            }
        }
        // Truncates toward zero: 2 right out of 3 gives 0.666… × 100 = 66.67, shown as 66, not 67.
        return (int) ((rightCnt * 1.0 / mDictationList.size()) * 100);
    }

    private void showScore() {
        int score = getDictationScore();
        mUserListLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mScoreLayout.setVisibility(View.VISIBLE);
        mScoreLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.result_up_in));

        // Example: a score of 85 is above 70 but not above 90, so it gets the second comment and
        // sound_result_ok.
        int resultSound;
        if (score > SCORE_BEST) {
            mScoreTxt.setText("太棒了！");
            resultSound = DictationAudio.sound_result_best;
        } else if (score > SCORE_OK) {
            mScoreTxt.setText("不错哦！");
            resultSound = DictationAudio.sound_result_ok;
        } else {
            mScoreTxt.setText("继续加油！");
            resultSound = DictationAudio.sound_result_up;
        }
        mScoreLargeTxt.setNumber(String.valueOf(score));

        // The score prompt plays first, then the rating prompt; any sound still playing is stopped
        // before the list starts, so repeated visits to the score panel do not overlap.
        ArrayList<Integer> soundList = new ArrayList<Integer>();
        soundList.add(DictationAudio.sound_result_score);
        soundList.add(resultSound);
        Sound.mediaStop();
        Sound.mediaPlayList(mActivity, null, soundList);
    }

    private void showUserList() {
        // The score panel is animated out only when it is on screen, so opening straight to the
        // list skips that animation.
        if (mScoreLayout.getVisibility() == View.VISIBLE) {
            mScoreLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.result_up_out));
            mScoreLayout.setVisibility(View.GONE);
        }
        mUserListLayout.setVisibility(View.VISIBLE);
        mUserListLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.record_in_animation));
        // Switching back and forth between the panels does not refetch once a list has arrived.
        if (!mListLoaded) {
            loadUserList();
        }
    }

    /**
     * 提交本次分数并获取排行榜；没有连接wifi时只显示提示。
     */
    private void loadUserList() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        // Wifi is required, not just any connection. Without wifi or a user id nothing is sent and
        // mListLoaded stays false, so a later showUserList or onResume tries again.
        if (mNetUtils == null || !mNetUtils.isWifiOpened() || TextUtils.isEmpty(mUserId)) {
            mLoadingView.updateState(DictationLoadingView.DictationLoadingState.STATE_ERROR);
            mLoadingTxt.setText("连接wifi才可以查看排行榜噢！");
            return;
        }
        mLoadingView.updateState(DictationLoadingView.DictationLoadingState.STATE_LOADING);
        mLoadingTxt.setText("正在加载排行榜...");
        // Because mScoreSending is cleared in onSetMyScoreInfo even on a null reply, a failed
        // upload is sent again on the next load, while a successful one is not repeated.
        if (!mScoreSent && !mScoreSending) {
            mScoreSending = true;
            mNetExchangeData.getMyScoreInfo(mUserId, Long.valueOf(getDictationScore()), PAGE_SIZE);
        }
        // The list is requested in the same step as the upload, without waiting for it; each reply
        // updates its own views.
        mNetExchangeData.getUserScoreInfoList(mUserId);
    }

    @Override
    public void onSetMyScoreInfo(MyScoreInfo info) {
        mScoreSending = false;
        // A null reply counts as a failed upload: mScoreSent stays false, so the next load sends
        // the score again.
        if (info == null || mActivity.isFinishing()) {
            return;
        }
        mScoreSent = true;
        String rankStr = "我的总分: " + info.getTotalScore() + "  排名: 第" + info.getAfterScoreRank() + "名";
        // The player count is left out when the reply gives 0 or less.
        if (info.getTotalUser() > 0) {
            rankStr += " (共" + info.getTotalUser() + "人)";
        }
        // A smaller rank number is a better place.
        if (info.getPerviewScoreRank() > info.getAfterScoreRank()) {
            // Example: moving from 12th to 8th appends 上升4名; a drop or an unchanged place appends
            // nothing.
            rankStr += "  上升" + (info.getPerviewScoreRank() - info.getAfterScoreRank()) + "名";
        }
        mMyScoreTxt.setText(rankStr);
    }

    @Override
    public void onSetUserScoreInfo(AllUserInfo info) {
        if (mActivity.isFinishing()) {
            return;
        }
        // A null reply leaves mListLoaded false and the overlay showing the error, so showUserList
        // or onResume will request again.
        if (info == null) {
            mLoadingView.updateState(DictationLoadingView.DictationLoadingState.STATE_ERROR);
            mLoadingTxt.setText("加载失败，请稍后再试");
            return;
        }
        // Set before the empty check so that an empty ranking shows the no-data message once and
        // is not fetched again.
        mListLoaded = true;
        ArrayList<UserScoreInfo> userList = info.getUserScoreInfoList();
        if (ListUtils.isEmpty(userList)) {
            mLoadingView.updateState(DictationLoadingView.DictationLoadingState.STATE_NO_DATA);
            mLoadingTxt.setText("暂无排行数据");
            return;
        }
        mLoadingView.updateState(DictationLoadingView.DictationLoadingState.STATE_FINISH);
        mLoadingLayout.setVisibility(View.GONE);
        mUserScoreList.setAdapter(new DictationResultAdapter(mActivity, userList, mUserId));
        // Scrolls to the current user's row if it is in the page. mUserId is non-empty here
        // because loadUserList only sends requests when it has one, and a row with a null id
        // simply does not match.
        for (int index = 0; index < userList.size(); index++) {
            if (mUserId.equals(userList.get(index).getUserId())) {
                mUserScoreList.setSelection(index);
                break;
            }
        }
    }
}
