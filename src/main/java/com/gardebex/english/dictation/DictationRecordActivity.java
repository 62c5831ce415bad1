/*
 * Shows the result of a finished dictation round and lets the user replay words, retry the wrong
 * ones or open a ranking window. onCreate reads the lesson details from the intent and the word
 * list from the shared static DictationData.mDictationInfoList, then posts the scoring and grid
 * setup to run after onCreate returns. Scoring counts the correct answers, builds a separate list
 * of wrong words and shows the totals with styled numbers. It then saves the score to the lesson
 * log file on a background thread. The ranking window is created only while Wi-Fi is on; otherwise
 * a dialog offers to turn it on, and onResume creates the window once the user comes back with
 * Wi-Fi enabled.
 */
package com.gardebex.english.dictation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DaDataCollect;
import com.gardebex.dictation.data.DictationData;
import com.gardebex.dictation.data.DictationInfo;
import com.gardebex.english.lesson.config.ConfigUtils;
import com.gardebex.english.lesson.config.DictationLogConfigService;
import com.gardebex.english.lesson.config.LessonInfo;
import com.gardebex.english.multimedia.Sound;
import com.gardebex.english.multimedia.SoundPlayerCallBack;
import com.gardebex.english.util.ListUtils;
import com.gardebex.english.util.NetUtils;
import com.gardebex.english.view.RecordWordsGridAdapter;
import com.gardebex.english.view.TipsDialog;

import java.util.ArrayList;

/**
 * Acts as listener for the result window, the Wi-Fi tips dialog and sound playback; the playback
 * callback is left empty.
 */
public class DictationRecordActivity extends BaseActivity implements DictationResultWindow.OnResultWindowListener,
        TipsDialog.OnDialogBtnClickListener, SoundPlayerCallBack {

    /**
     * Size for the styled numbers; AbsoluteSizeSpan built with one argument reads it as pixels,
     * and the minutes in the time line use FONT_SIZE + 4.
     */
    private static final int FONT_SIZE = 28;
    private int mLessonIndex = 0;                                //课程序号
    /**
     * Read as seconds by showCostTime, e.g. 125 is shown as 2 minutes 5 seconds.
     */
    private long mCostTimeLen = 0;                               //用时时长
    private String mLessonName = null;                           //课程名
    private String mFilePath = null;                             //课程路径
    private TextView mTotalWordTxt = null;                       //总共单词
    private TextView mRightWordTxt = null;                       //正确单词
    private TextView mWrongWordTxt = null;                       //错误单词
    private TextView mCostTimeTxt = null;                        //总共用时
    private ImageButton mErrorDictationBtn = null;               //错题重听
    private ImageButton mScoreListBtn = null;                    //排行榜
    private RelativeLayout mContentLayout = null;                //内容布局
    private GridView mLogGridView = null;                        //听写记录gridView
    private RecordWordsGridAdapter mRecordWordsGridAdapter = null;//听写记录适配器
    private DictationResultWindow mDictationResultWindow = null; //听写结果显示窗口
    private ArrayList<DictationInfo> mWordDictationList = null;   //听写记录列表
    /**
     * Filled by setDictationResult, so it stays null until the posted task from
     * initDictationRecord has run.
     */
    private ArrayList<DictationInfo> mErrorDictationList = null; //错题集列表
    private ArrayList<LessonInfo> mLessonInfoList = null;        //课程列表
    private DictationLogConfigService mDictationLogConfigService = null; //配置服务类
    private TipsDialog mTipsDialog = null;                       //提示框
    private NetUtils mNetUtils = null;                           //网络工具类
    /**
     * Whole-number percentage of correct words, computed before the log is saved.
     */
    private int mDictationScore = 0;                             //听写分数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation_record_layout);
        initDictationRecord();
    }


    @Override
    public void positiveBtnClick() {
        // The dialog is dismissed here, but the result window is not built here; onResume builds
        // it when the user returns from the Wi-Fi settings with Wi-Fi on.
        mNetUtils.openWifi();
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        dismissConnectWifiDialog();
        DaDataCollect.onClick(this, "联网对话框联网", DaDataCollect.getClassName(), null, "听写记录");
    }

    protected void onPause() {
        super.onPause();
        Sound.mediaStop(); //停止播放音频数据...
    }

    /**
     * The menu key is consumed; the back key is only logged and then handled by the default
     * behaviour.
     */
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DaDataCollect.onClick(this, "通知栏退出", DaDataCollect.getClassName(), null, "听写记录");
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void mediaPlayCallBack(int type, int state, int position) {

    }

    @Override
    public void tipsDialogDismiss() {
        DaDataCollect.onClick(this, "联网对话框取消", DaDataCollect.getClassName(), null, "听写记录");
    }

    @Override
    public void onReDictation() {
        enterWordDictation();
    }

    @Override
    public void onDismiss() {
    }

    /**
     * On the first resume after onCreate with Wi-Fi on, the window already exists, so the first
     * branch runs. If Wi-Fi was off in onCreate, the window stays null until a later resume finds
     * Wi-Fi on.
     */
    protected void onResume() {
        super.onResume();
        if (mDictationResultWindow != null) {
            if (mDictationResultWindow.isShowing()) {
                mDictationResultWindow.onResume();
            }
        } else {
            if (mNetUtils != null && mNetUtils.isWifiOpened()) {
                initDictationResult();
            }
        }
    }

    /**
     * Dismisses the result window and then frees the handwriting bitmaps of the current list.
     */
    protected void onDestroy() {
        super.onDestroy();
        destoryWindow();
    }

    private void onWordClick(DictationInfo userDictationInfo) {
        // Stops any clip still playing so two words never sound at once.
        Sound.mediaStop();
        readDictationWordData(userDictationInfo);
    }

    /**
     * 播放听写单词的英文和中文音频
     */
    private void readDictationWordData(DictationInfo userDictationInfo) {
        // Clips are queued English first, then Chinese, so that is the order they play in.
        ArrayList<byte[]> bufferList = new ArrayList<byte[]>();
        bufferList.add(userDictationInfo.getmEnAudioBuffer());
        bufferList.add(userDictationInfo.getmChAudioBuffer());
        Sound.mediaPlayBufferList(this, bufferList);  //播放单条听写
    }

    /**
     * 销毁资源
     */
    private void destoryWindow() {
        hideResultWindow();
        recycle();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.errorDictationBtnId) {
            enterWordDictation();
            DaDataCollect.onClick(this, "错题重听", DaDataCollect.getClassName(), null, "听写记录");
        } else if (id == R.id.userScoreListBtnId) {
            // The ranking button does nothing until the result window exists, which needs Wi-Fi.
            if (mDictationResultWindow != null) {
                mDictationResultWindow.showDictationResult(true);
            }
            DaDataCollect.onClick(this, "排行榜", DaDataCollect.getClassName(), null, "听写记录");
        } else if (id == R.id.goHomeBtnId) {
            DaDataCollect.onClick(this, "返回目录", DaDataCollect.getClassName(), null, "听写记录");
            finishActivity();
        }
    }

    private void initDictationResult() {
        // The ranking button becomes visible only here, so it needs findViews to have run first.
        mScoreListBtn.setVisibility(View.VISIBLE);
        mDictationResultWindow = new DictationResultWindow(this, mWordDictationList, mLessonName, mNetUtils);
        mDictationResultWindow.setOnResultListener(this);
    }

    /**
     * 进入听写
     */
    private void enterWordDictation() {
        Intent intent = new Intent(this, DictationActivity.class);
        intent.putExtra("filePath", mFilePath);
        intent.putExtra("lessonName", mLessonName);
        intent.putExtra("lessonIndex", mLessonIndex);
        // Puts the wrong-word copies into the same shared static field this screen read its list
        // from. The retry round therefore receives only the words answered wrongly.
        DictationData.mDictationInfoList = mErrorDictationList;

        startActivity(intent);
        // Finishing triggers onDestroy and recycle(); the error copies carry no bitmap, so
        // recycling does not touch them.
        finishActivity();
    }


    private void finishActivity() {
        finish();
        // Audio is stopped after finish() so nothing keeps playing once the screen closes.
        Sound.mediaStop();
    }

    private void initDictationRecord() {
        // Order matters: findViews creates mNetUtils, which showResultWindow needs. The posted
        // task runs on the main thread after onCreate returns, and it needs both the list and the
        // views.
        getIntentData();
        findViews();
        showResultWindow();
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                setDictationResult();
                showContent();
            }

        });
    }

    private void showResultWindow() {
        // When Wi-Fi is off, only the dialog is shown and mDictationResultWindow stays null.
        if (!mNetUtils.isWifiOpened()) {
            showConnectWifiDialog();
        } else {
            initDictationResult();
        }
    }

    private void hideResultWindow() {
        if (mDictationResultWindow != null) {
            mDictationResultWindow.dismiss();
        }
    }

    private void showContent() {
        if (mWordDictationList != null) {
            mRecordWordsGridAdapter = new RecordWordsGridAdapter(this, mWordDictationList);
            mLogGridView.setAdapter(mRecordWordsGridAdapter);
            mLogGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onWordClick(mWordDictationList.get(position));
                    DaDataCollect.onClick(DictationRecordActivity.this, "播放音频", DaDataCollect.getClassName(), null, "听写记录");
                }
            });
        }
    }

    private void findViews() {
        mContentLayout = (RelativeLayout) findViewById(R.id.backLayoutId);
        mErrorDictationBtn = (ImageButton) findViewById(R.id.errorDictationBtnId);
        mScoreListBtn = (ImageButton) findViewById(R.id.userScoreListBtnId);
        mTotalWordTxt = (TextView) findViewById(R.id.totcalWordTxtId);
        mRightWordTxt = (TextView) findViewById(R.id.rightWordTxtId);
        mWrongWordTxt = (TextView) findViewById(R.id.wrongWordTxtId);
        mCostTimeTxt = (TextView) findViewById(R.id.costTimeTxtId);
        mLogGridView = (GridView) findViewById(R.id.logGridId);
        mNetUtils = new NetUtils(this);
        // Sticky immersive mode lets the system bars reappear only briefly on a swipe.
        mContentLayout.setSystemUiVisibility(mContentLayout.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mLessonIndex = intent.getIntExtra("lessonIndex", 0);
        mLessonName = intent.getStringExtra("lessonName");
        mFilePath = intent.getStringExtra("filePath");
        mCostTimeLen = intent.getLongExtra("time_cost", 0);
        // This keeps a reference to the shared static list, not a copy, so later writes to that
        // field by other screens are not seen here.
        mWordDictationList = DictationData.mDictationInfoList;
    }


    private void setDictationResult() {
        int rightCnt = 0;
        mErrorDictationList = new ArrayList<DictationInfo>();
        int errorIndex = 0;

        // Assumes the list is non-null, although showContent checks for null.
        for (DictationInfo dictationInfo : mWordDictationList) {
            // 1 表示书写正确
            if (dictationInfo.getmWriteResult() == 1) {
                rightCnt++;
            } else {
                // Each copy gets a fresh index counting from 0 and keeps only the word texts and
                // audio buffers, e.g. wrong words at positions 2 and 5 become entries 0 and 1.
                DictationInfo errorDictationInfo = new DictationInfo(errorIndex, dictationInfo.getmWordsEn(),
                        dictationInfo.getmWordsCh(), dictationInfo.getmEnAudioBuffer(),
                        dictationInfo.getmChAudioBuffer());
                errorIndex++;
                mErrorDictationList.add(errorDictationInfo);
            }
        }
        showTotalWords(mWordDictationList.size());
        showRightWords(rightCnt);
        showWrongWords(mWordDictationList.size() - rightCnt);
        showCostTime(mCostTimeLen);

        // Truncates toward zero, e.g. 7 of 10 gives 70 and 2 of 3 gives 66. An empty list gives
        // 0.0 / 0 = NaN, which the int cast turns into 0.
        mDictationScore = (int) ((rightCnt * 1.0 / mWordDictationList.size()) * 100);
        if ((mWordDictationList.size() - rightCnt) == 0) {
            mErrorDictationBtn.setVisibility(View.GONE);
        } else {
            mErrorDictationBtn.setVisibility(View.VISIBLE);
        }

        // Called after mDictationScore is set, because the save thread reads it.
        saveDictationInfo();
    }


    private void showTotalWords(int totalCnt) {
        String contentStr = "共计:" + totalCnt + " 题";
        // The span runs from index 3, just past the three-character prefix, to the end of the
        // number, e.g. "共计:12 题" styles indices 3 to 5, which is "12".
        SpannableString contentSpannable = getSpannableStr(null, contentStr, 3,
                ("共计:" + totalCnt).length(), FONT_SIZE, 0xff6c6c6c);
        mTotalWordTxt.setText(contentSpannable);
    }

    private void showRightWords(int rightCnt) {
        String contentStr = "正确: " + rightCnt + " 题";
        // The prefix here has four characters including the space, so starting at 3 styles the
        // space and the number, e.g. indices 3 to 5 cover " 7".
        SpannableString contentSpannable = getSpannableStr(null, contentStr, 3,
                ("正确: " + rightCnt).length(), FONT_SIZE, 0xff6fad0b);
        mRightWordTxt.setText(contentSpannable);
    }

    private void showWrongWords(int wrongCnt) {
        String contentStr = "错误: " + wrongCnt + " 题";
        SpannableString contentSpannable = getSpannableStr(null, contentStr, 3,
                ("错误: " + wrongCnt).length(), FONT_SIZE, 0xffce8d3c);
        mWrongWordTxt.setText(contentSpannable);
    }

    private void showCostTime(long costTimeLen) {
        // Uses the field rather than the parameter; the only caller passes the field, so the
        // values match.
        String minuteStr = "用时: " + mCostTimeLen / 60;
        String secondStr = "分" + mCostTimeLen % 60;
        String contentStr = minuteStr + secondStr + "秒";
        SpannableString contentSpannable = getSpannableStr(null, contentStr, 3, minuteStr.length(),
                FONT_SIZE + 4, 0xffce8d3c);
        // Appending the digit 1 adds one character to the length, which skips the minute sign.
        // With 125 seconds, "用时: 2分5秒" gets the minutes at indices 3 to 5 and the seconds at 6 to
        // 7.
        contentSpannable = getSpannableStr(contentSpannable, contentStr, (minuteStr + 1).length(),
                (minuteStr + secondStr).length(), FONT_SIZE, 0xffce8d3c);
        mCostTimeTxt.setText(contentSpannable);
    }

    /**
     * Reuses the given spannable when present, so several ranges can be styled on one string.
     * Otherwise it wraps the content in a new SpannableString.
     */
    private SpannableString getSpannableStr(SpannableString spannableStr, String content,
                                            int startIndex, int endIndex, int fontSize, int fontColor) {
        SpannableString sp = spannableStr;
        if (spannableStr == null) {
            sp = new SpannableString(content);
        }

        // Exclusive-exclusive means text later inserted at either edge of the range is not styled.
        sp.setSpan(new AbsoluteSizeSpan(fontSize), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(fontColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }


    /**
     * 循环回收资源
     */
    private void recycle() {
        // Every word's handwriting bitmap is released, so the list's bitmaps cannot be drawn
        // afterwards.
        for (DictationInfo dictationInfo : mWordDictationList) {
            Bitmap bitmap = dictationInfo.getmWriteBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
    }

    private void showConnectWifiDialog() {
        // A new dialog is built only when none is showing, so dialogs never stack.
        if (mTipsDialog == null || !mTipsDialog.isShowing()) {
            mTipsDialog = new TipsDialog(this, "连接wifi才可以查看排行榜噢！", R.drawable.tips_connect_bg, this);
            mTipsDialog.show();
        }
    }

    private void dismissConnectWifiDialog() {
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
            // Cleared so the next showConnectWifiDialog builds a fresh dialog.
            mTipsDialog = null;
        }
    }

    private void saveDictationInfo() {
        // File reading and writing run off the main thread; this thread writes the service and
        // lesson-list fields.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String path = ConfigUtils.getConfigLogPath(mFilePath);
                // No log path for the lesson file means nothing is read or saved.
                if (!TextUtils.isEmpty(path)) {
                    mDictationLogConfigService = new DictationLogConfigService(DictationRecordActivity.this, path);
                    mLessonInfoList = getUserLog();
                    updateDictationInfo(mLessonInfoList);
                    saveUserLog(mLessonInfoList);
                }
            }

        }).start();

    }


    private void updateDictationInfo(ArrayList<LessonInfo> lessonInfoList) {
        if (!ListUtils.isEmpty(lessonInfoList)) {
            // The search starts at mLessonIndex. An entry matches when its name equals mLessonName
            // and its stored index equals its list position. Only the first match is marked and
            // scored, e.g. index 3 matches the entry at position 3 whose lesson index is 3.
            for (int index = mLessonIndex; index < lessonInfoList.size(); index++) {
                String lessonName = lessonInfoList.get(index).getLessonName();
                if (!TextUtils.isEmpty(lessonName) && lessonName.equals(mLessonName)
                        && (lessonInfoList.get(index).getLessonIndex() == index)) {
                    lessonInfoList.get(index).setDictationed(true);
                    lessonInfoList.get(index).setScore(mDictationScore);
                    return;
                }
            }
        }
    }

    /**
     * 读取配置文件
     */
    private ArrayList<LessonInfo> getUserLog() {
        return mDictationLogConfigService.getDictationLog();
    }

    private void saveUserLog(ArrayList<LessonInfo> lessonInfoList) {
        // An empty or unread log is not written back, so a failed read never overwrites the file
        // with nothing.
        if (!ListUtils.isEmpty(lessonInfoList)) {
            mDictationLogConfigService.saveDictationLog(lessonInfoList);
        }
    }

}
