/*
 * Runs a timed word-dictation session. Each word's stored audio plays up to three times, the
 * learner writes the answer on a handwriting-recognition view, and the answer is graded against
 * the expected English word. The session then flips to the next word until the list runs out, and
 * finally opens DictationRecordActivity. Words come in and results go out through the static
 * DictationData.mDictationInfoList. The UI thread and several java.util.Timer background threads
 * share mDictationState, mDictationWordIndex, mSkipToNext, mFinish and mClear. findViews must run
 * before getData, and the first word starts only once the begin prompt reports back through
 * mediaPlayCallBack.
 */
package com.gardebex.english.dictation;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DaDataCollect;
import com.gardebex.dictation.data.DictationData;
import com.gardebex.dictation.data.DictationInfo;
import com.gardebex.english.multimedia.DictationAudio;
import com.gardebex.english.multimedia.Sound;
import com.gardebex.english.multimedia.SoundPlayerCallBack;
import com.gardebex.utils.Utils;
import com.gardebex.utils.FileUtils;
import com.gardebex.english.util.ListUtils;
import com.gardebex.english.util.SoundEffect;
import com.gardebex.english.util.StringUtils;
import com.gardebex.english.view.RecogWordInfo;
import com.gardebex.english.view.Rotate3dAnimation;
import com.gardebex.english.view.TipsDialog;
import com.gardebex.english.view.WritingRecognView;
import com.gardebex.english.view.userguide.UserGuide;
import com.gardebex.hw.recognition.HWRecogBean;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DictationActivity extends BaseActivity implements SoundPlayerCallBack, WritingRecognView.WritingRecongnListener, TipsDialog.OnDialogBtnClickListener, UserGuide.OnUserGuideListener {

	/**
	 * Set true in either branch of onWindowFocusChanged, so the user guide is shown, or dictation
	 * is begun, at most once per activity instance.
	 */
	private boolean										isGuideShow			  = false;
	
	/**
	 * The three read-out modes; setDictationType cycles them CHINESE to ALL to ENGLISH, and
	 * getDictationBufferList maps each one to the audio buffers to play.
	 */
	private final static int							TYPE_ENGLISH		  = 0x00;
	private final static int							TYPE_CHINESE		  = 0x01;
	private final static int							TYPE_ALL  			  = 0x02;
	
	private boolean										mHasWrite			  = false;		//是否有手写
	
	private final static int					 	 	STATE_PLAY  		  = 0x00;		//播放
	private final static int					 	 	STATE_STOP  		  = 0x01;		//停止

	/**
	 * Length of the low-time countdown: setTimeOutBackground shows digit images for 0 to 4, and
	 * passing MAX_INDEX hides the warning.
	 */
	private final static int							MAX_INDEX			  = 5;
	
	/**
	 * Playing or paused; repeatPlay refuses to start audio unless this is STATE_PLAY, which stops
	 * pending timer replays once paused.
	 */
	private int											mDictationState 	  = STATE_PLAY;
	private int 										mDictationType  	  = TYPE_ALL;
	
	/**
	 * While true, the next button does nothing and mediaPlayCallBack starts the first word;
	 * dictationWord, nextWord and the exit confirmation clear it.
	 */
	private boolean										mStart				  = true;		//是否第一次进入
	
	private boolean							 	 	 	mFinish				  = false; 		//是否完成
	/**
	 * Re-entry guard for applyRotation and reDictationWors: set while a flip to the next word is
	 * in flight, so a second advance is ignored.
	 */
	private boolean										mSkipToNext			  = false;		//是否正在跳到下一个
	
	/**
	 * True for 2000 ms after clearRecogView; during that window onReconResult re-arms the writing
	 * view instead of grading.
	 */
	private boolean										mClear				  = false;		//清除手写内容

	/**
	 * Ranges from -1 (only briefly, after a replay at word 0) up to the list size; reaching size
	 * means every word has been dictated.
	 */
	private int											mDictationWordIndex   = 0;		//听写单词索引
	private int											mLessonIndex		  = 0;  		//单元
	
	/**
	 * Set when a word's writing view is armed; write times are whole seconds measured from here.
	 */
	private long										mStartTime			  = 0;
	
	private String										mFilePath			  = null;		//课程文件夹路径
	private String										mLessonName			  = null;		//单元名

	private ArrayList<DictationInfo>					mWordDictationList	  = null;		//单词听写列表

	private ImageButton									mNextWordBtn   		  = null;
	
	private WritingRecognView							mRecognView			  = null;		//写
	
	private RelativeLayout								mContentLayout     		  = null;		// content
	private ImageButton									mDictationCtrlBtn		  = null;		//播放暂停
	private ProgressBar									mDictationProgressBar  	  = null;		//进度条
	private TextView									mDictationProgressTxt  	  = null;		//听写进度
	private TextView									mLessonNameTxt		  = null;		//单元名
	private TextView									mDictationTimeTxt	  = null;		//用时
	private ImageView									mTimeOutImg			  = null;		//时间不足警告
	private ImageButton									mDictationTypeBtn	  = null;		//播报类型
	private ImageButton									mClearBtn			  = null;		//清除
	private ImageButton									mRedictationBtn	  = null;		//重听
	private RelativeLayout								mDictationLayout	  = null;		//听写单词显示
	private ImageView									mDictationResultImg   = null;		//听写结果
	
	/**
	 * Seconds counted by the tick timer chain; passed on as time_cost.
	 */
	private long									 	mDictationTimeLen 	  = 0;
	
	/**
	 * Each timer is one-shot: it is created fresh for every schedule, and its cancel method also
	 * nulls the field.
	 */
	private Timer										mDictationWordsTimer  = null;		//听写单词Timer
	private Timer										mTimeOutTimer		  = null;		//时间不足提醒Timer
	private Timer										mTickTimer			  = null;
	
	private MediaPlayer 								mMediaPlayer 		  = null;
	
	private HWRecogBean									mHwRecogBean		  = null;		//手写识别库
	
	private TipsDialog									mTipsDialog			  = null;
	
	private SoundEffect									mSoundEffect		  = null;

	/**
	 * Lets anonymous Runnables and timer tasks reach the activity.
	 */
	private DictationActivity 							mThisActivity  		  = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initChineseDictation, because findViews looks up
		// views from it.
		setContentView(R.layout.activity_dictation_layout);
		initChineseDictation();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// When the guide was already seen, dictation begins right away; otherwise the guide is
		// shown and beginDictation waits for onClickConfirm.
		if (!isGuideShow) {
			boolean userGuideIsShowed = isShowedUserGuide(this, getClass().getName());
			if (!userGuideIsShowed) {
				if (!isGuideShow) {
					showUserGuide(this, mContentLayout, getClass().getName(),
							R.drawable.user_guide_use_pen_background,
							500, 290, 180, 175);
					isGuideShow = true;
				}
			} else {
				isGuideShow = true;
				beginDictation();
			}
		}
	}

	@Override
	public void onClickConfirm() {
		beginDictation();
	}

	@Override
	public void positiveBtnClick() {
		// mStart is cleared first so a pending begin-prompt callback will not start a word after
		// exit.
		mStart = false;
		pauseDictation();
		stopDictation();
		
		dismissExitDialog();
		DaDataCollect.onClick(DictationActivity.this, "退出对话框确定", DaDataCollect.getClassName(), null, "听写");
		// Partial results go to the score screen only if at least one answer was graded; otherwise
		// the activity just closes.
		if (mHasWrite) {
			enterScoreWindow();
		} else {
			finish();
		}
	}

	@Override
	public void tipsDialogDismiss() {
		// Cancelling the exit dialog resumes and replays the current word; startDictation acts
		// only if dictation was paused.
		startDictation(true);
		DaDataCollect.onClick(DictationActivity.this, "退出对话框取消", DaDataCollect.getClassName(), null, "听写");
	}
	
	@Override
	public void onReconStart() {
		//do nothing
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	//do nothing
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The exit dialog is offered only while words remain; after the last word, back is
        	// consumed and does nothing else.
        	if (mDictationWordIndex < mWordDictationList.size()) {
        		showCertainDialog();
        	}
        	DaDataCollect.onClick(this, "通知栏退出", DaDataCollect.getClassName(), null, "听写");
        } else {
        	return super.onKeyUp(keyCode, event);
        }
        
        return true;
    }
	
	private void showCertainDialog() {
		if (mDictationState == STATE_PLAY) {
			pauseDictation();
		}
		showExitDialog();
	}

	@Override
	public void onReconResult(RecogWordInfo recogWordInfo) {
		// Synchronized on the activity, the same lock used by showDictationTime, TickTimerTask,
		// cancleTickTimer and the synchronized methods.
		synchronized (this) {
			if (mDictationState == STATE_STOP || mDictationResultImg == null) {
				return;
			}
			// A null result, or a result within the post-clear window, re-arms the view for that
			// word instead of grading it; a null result gives index -1, so nothing is re-armed.
			if (recogWordInfo == null || mClear) {
				int index = recogWordInfo == null ? -1 : recogWordInfo.getmWordIndex();
				if (!ListUtils.isEmpty(mWordDictationList) && index >= 0 && index < mWordDictationList.size()) {
					initWriteRecongView(mWordDictationList.get(index), index);
				}
				
				return;
			}
			mHasWrite = true;
			boolean isRight = true;
			
			ArrayList<String> resultWordList = recogWordInfo.getmResultWordList();

			if (!ListUtils.isEmpty(resultWordList)) {
				// isRight ends true if any candidate matches: a match breaks out with true, and a
				// miss resets it to false before the next candidate. An empty or null list counts
				// as wrong.
				for (String resultWord : resultWordList) {
					if (isEqual(recogWordInfo.getmWordEn(), resultWord)) {
						isRight = true;
						break;
					}
					
					isRight = false;
				}
			} else {
				isRight = false;
			}
			showResultImage(isRight);
			
			// The result is stored on the first entry whose English word matches: result 1 and
			// score 100 if right, 2 and 0 if wrong, and seconds since mStartTime. If no entry
			// matches, the mark is shown but nothing is stored and the session does not advance.
			for (DictationInfo dictationInfo : mWordDictationList) {
				if (!dictationInfo.getmWordsEn().equals(recogWordInfo.getmWordEn())) {
					continue;
				}
				long costTime = (System.currentTimeMillis() - mStartTime) / 1000;
				dictationInfo.setmWriteBitmap(recogWordInfo.getmBitmap());
				dictationInfo.setmWriteResult(!isRight ? 2 : 1);
				dictationInfo.setmWriteScore(isRight ? 100 : 0);
				dictationInfo.setmWriteTimeLen((int)costTime);
				nextWord();
				break;
			}
		}
	}
	
	/**
	 * 判断两个单词是否相等
	 * @param srcWord	欲匹配单词
	 * @param resultWord 匹配逻辑是去掉空格和标点符号，本身单词不超过5个字符且不含空格时，需要全部匹配，否则需要80%的符合率
	 * @return 是否相等
	 */
	private boolean isEqual(String srcWord, String resultWord) {
		// Compares position by position after stripping punctuation, so the stripped lengths must
		// be equal. For example, "apple" against "appla" is 5 characters with no space, so all 5
		// must match and 4 gives false. "ice cream" strips to 8 characters and contains a space,
		// so it needs at least 6.4 matches, that is 7. Letter case is not folded.
		boolean isEqual = false;
		
		//去掉空格，括号，斜杠点
		String srcWordTmp = getSplitWord(srcWord);
		String resultWordTmp = getSplitWord(resultWord);
		
		if (TextUtils.isEmpty(srcWordTmp) 
				|| TextUtils.isEmpty(resultWordTmp)) {
			return isEqual;
		}
		
		char[] srcWordArray = srcWordTmp.toCharArray();
		char[] resultWordArray = resultWordTmp.toCharArray();
		
		if (srcWordArray.length != resultWordArray.length) {
			return isEqual;
		}
		
		int totalCnt = srcWordArray.length;
		int rightCnt = 0;
		
		for (int i = 0; i < totalCnt; i++) {
			if (srcWordArray[i] == resultWordArray[i]) {
				++rightCnt;
			}
		}
		
		// The length test uses the stripped word, while the space test uses the raw srcWord.
		if (totalCnt <= 5 && !srcWord.contains(" ")) {
		 	if (rightCnt == totalCnt) {
				isEqual = true;
			}
		} else {
			if (rightCnt >= totalCnt * 0.8) {
				isEqual = true;
			}
		}
		
		return isEqual;
	}
	
	private String getSplitWord(String srcWord) {
		// Returns null for null or empty input, which isEqual treats as no match.
		String dstWord = null;
		
		if (!TextUtils.isEmpty(srcWord)) {
			dstWord = "";
			char[] wordArray = srcWord.toCharArray();
			
			for (char word : wordArray) {
				// Drops brackets, dot, hyphen, underscore, the character with code 39, and spaces.
				if (word == '(' || word == ')' || word == '.' || word == '-' || word == '_' || word == 39 || word == ' ') {
					continue;
				}
				
				dstWord += word;
			}
		}
		
		return dstWord;
	}
	
	private void showResultImage(final boolean isRight) {
		// Posted to the UI thread because views are touched; the mark hides itself again when its
		// animation ends.
		mThisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDictationResultImg.setVisibility(View.VISIBLE);
				mDictationResultImg.setBackgroundResource(isRight ? R.drawable.dictation_right_background : R.drawable.dictation_wrong_background);
				Animation animation = getResultAnimation(mDictationResultImg, isRight);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mDictationResultImg.clearAnimation();
						mDictationResultImg.setVisibility(View.GONE);
					}
				});
				mDictationResultImg.startAnimation(animation);
			}
		});
	}
	
	private Animation getResultAnimation(View view, boolean isRight) {
		Animation animation = AnimationUtils.loadAnimation(mThisActivity, isRight ? R.anim.dictation_right_animation : R.anim.dictation_wrong_animation);
		
		return animation;
	}

	@Override
	public void onPenTop(RecogWordInfo recogWordInfo) {
		// Clearing also opens the 2000 ms window in which recognition results are not graded.
		clearRecogView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Raising mFinish and cancelling every timer keeps no timer task or completion callback
		// running on after destroy; passing true to cancleTimeOutTimer also stops the warning
		// sound.
		mFinish = true;
		
		mContentLayout = null;
		mDictationLayout = null;
		
		cancleDictationWordsTimer();
		cancleTickTimer();
		cancleTimeOutTimer(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Opens the record screen only if the session had already finished.
		enterRecordWindow(true);
		
		mSkipToNext = false;
		
		// With the exit dialog up, dictation was already paused by showCertainDialog, so it is
		// left as is; before the guide is seen, nothing has started.
		if (!isExitDialogShowing()) {
			boolean userGuideIsShowed = isShowedUserGuide(this, getClass().getName());
			if (userGuideIsShowed) {
				pauseDictation();
				stopDictation();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resumes with a replay of the current word, but only once views exist and the guide has
		// been seen.
		if (!isExitDialogShowing()) {
			mSkipToNext = false;
			boolean userGuideIsShowed = isShowedUserGuide(this, getClass().getName());
			if (mDictationCtrlBtn != null && userGuideIsShowed) {
				startDictation(true);
			}
		}
	}
	
	/**
	 * The work runs on a new thread; the synchronized modifier only covers starting that thread.
	 * With hasIf true, it proceeds only when finished and the index is past the last word.
	 */
	private synchronized void  enterRecordWindow(final boolean hasIf) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (hasIf) {
					if (mFinish && mWordDictationList != null && mDictationWordIndex >= mWordDictationList.size()) {
						mFinish = false;
						stopDictation();
						enterScoreWindow();
					}
				} else {
					mFinish = false;
					stopDictation();
					enterScoreWindow();
				}
			}
		}).start();
	}

	private boolean isExitDialogShowing() {
		if (mTipsDialog != null && mTipsDialog.isShowing()) {
			return true;
		}
		
		return false;
	}
	
	private void showExitDialog() {
		// A new dialog is built only when none is showing, which avoids stacking dialogs.
		if (mTipsDialog == null || !mTipsDialog.isShowing()) {
			mTipsDialog = new TipsDialog(DictationActivity.this, "还没听写完就要离开吗？", R.drawable.tips_ok_bg, DictationActivity.this);
			mTipsDialog.show();
		}
	}

	private void dismissExitDialog() {
		if (mTipsDialog != null && mTipsDialog.isShowing()) {
			mTipsDialog.dismiss();
			mTipsDialog = null;
		}
	}
	
	private void clearRecogView() {
		if (mRecognView != null) {
			mRecognView.clearDrawView();
		}
		
		mClear = true;
		// Each call schedules its own reset of mClear 2000 ms later.
		mRecognView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mClear = false;
			}
		}, 2000);
	}
	
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.nextBtnId) {//下一个
			// Taps within 500 ms of the last are ignored. enterRecordWindow runs first, so tapping
			// after the last word goes to the record screen.
			if (!Utils.isFastDoubleClick(500)) {
				enterRecordWindow(true);
				
				if (!mStart) {
					if (mTickTimer == null) {
						startTickTimer();
					}
					
					// Forces recognition of the current writing, resumes without replay, then
					// advances; mSkipToNext keeps a second advance from starting during the flip.
					mRecognView.reconResult();
					startDictation(false);
					nextWord();
				}
				DaDataCollect.onClick(this, "下一个", DaDataCollect.getClassName(), null, "听写");
			}
		} else if (id == R.id.clearBtnId) {//清除
			clearRecogView();
			DaDataCollect.onClick(this, "清除", DaDataCollect.getClassName(), null, "听写");
		} else if (id == R.id.dictationCtrlBtnId) {//播放，暂停
			if (!Utils.isFastDoubleClick(500)) {
				setDictationState();
				DaDataCollect.onClick(this, "播放暂停", DaDataCollect.getClassName(), null, "听写");
			}
		} else if (id == R.id.playAgainBtnId) {//重听
			if (!Utils.isFastDoubleClick(500)) {
				// Replay: the index steps back one and applyRotation with clean false steps it
				// forward again. For example, index 3 becomes 2, and skipToNext brings it back to
				// 3, so word 3 plays again with its writing kept.
				stopDictation();
				startDictation(false);
				reDictationWors(false);
				DaDataCollect.onClick(this, "重听", DaDataCollect.getClassName(), null, "听写");
			}
		} else if (id == R.id.exitBtnId) {//退出界面
			// Same rule as the back key: the dialog only appears while words remain.
			if (mDictationWordIndex < mWordDictationList.size()) {
        		showCertainDialog();
        	}
			DaDataCollect.onClick(this, "按钮退出", DaDataCollect.getClassName(), null, "听写");
		} else if (id == R.id.dictationTypeBtnId) {//中文，英文，中英文听写
			setDictationType();
			DaDataCollect.onClick(this, "播报类型切换", DaDataCollect.getClassName(), null, "听写");
		}
	}

	@Override
	public void mediaPlayCallBack(int type, int state, int position) {
		// Type 1 with state 3 from the Sound player starts the clock and the first word on entry,
		// or opens the record screen once the done sound was requested after finishing.
		if (type == 1 && state == 3) {
			if (mStart && mDictationState == STATE_PLAY) {
				showDictationTime();
				startTickTimer();
				dictationWord(mDictationWordIndex, true, true);
			} else if (mFinish) {
				enterRecordWindow(false);
			}
		}
	}
	
	private void setDictationState() {
		if (mDictationState == STATE_PLAY) {
			pauseDictation();
		} else if (mDictationState == STATE_STOP) {
			startDictation(true);
		}
	}
	
	private void pauseDictation() {
		// The state is set to STOP before audio is stopped, so repeatPlay rejects replays that are
		// still queued; the countdown is hidden and the clock frozen.
		if (mDictationState == STATE_PLAY) {
			mDictationState = STATE_STOP;
			setTimeOutBackground(MAX_INDEX);
			mDictationCtrlBtn.setBackgroundResource(R.drawable.start_bg);
			Sound.mediaStop();
			stopDictation();
			cancleTickTimer();
		}
	}
	
	private void startDictation(boolean play) {
		// Acts only when paused; play true replays the current word from its first round.
		if (mDictationState == STATE_STOP) {
			mDictationState = STATE_PLAY;
			mDictationCtrlBtn.setBackgroundResource(R.drawable.stop_bg);
			if (play) {
				reDictationWors(false);
			}
			
			startTickTimer();
		}
	}
	
	private void reDictationWors(boolean clean) {
		if (mSkipToNext) {
			return;
		}
		// Steps back so that skipToNext's increment lands on the same word; from 0 it goes to -1
		// and back to 0.
		mDictationWordIndex = mDictationWordIndex > 0 ? mDictationWordIndex - 1 : -1;
		applyRotation(mDictationLayout, clean);
	}
	
	private void initChineseDictation() {
		findViews();

		// Finishes at once if no word list was supplied; the return keeps showContent from running
		// on empty data.
		if (!getData()) {
			finish();
			return;
		}
		
		showContent();
	}
	
	private void initHwRecongView() {
		// Opens three dictionary files under the flash path's HwRecogBean folder; the listener
		// routes onReconResult and onPenTop to this activity.
		String srcfilePath = FileUtils.getFlashAPath() + "HwRecogBean";
		mHwRecogBean = new HWRecogBean();
		mHwRecogBean.open(srcfilePath + "/imePenChsallDic.dat", srcfilePath + "/imePenEngDic.dat", srcfilePath + "/imePenEngWordDic.dat");
		mHwRecogBean.setRecogMode(1, 0);
		mRecognView.setListener(this);
        mRecognView.setHWRecogBean(mHwRecogBean);
	}

	/**
	 * 开始听写每个单词
	 * @param index			单词索引
	 * @param loop			是否循环播报
	 * @param clean 		是否初始化手写
	 */
	private void dictationWord(int index, boolean loop, boolean clean) {
		// Index equal to size is the finished case coming from skipToNext, so nothing plays.
		if (mWordDictationList == null || index >= mWordDictationList.size()) {
			return;
		}
		
		// Seeds a write time on the first play only; onReconResult overwrites it when an answer is
		// graded.
		if (mWordDictationList.get(index).getmWriteTimeLen() == 0) {
			long costTime = (System.currentTimeMillis() - mStartTime) / 1000;
			mWordDictationList.get(index).setmWriteTimeLen((int)costTime);
		}
		
		// The first word's view is armed by beginDictation, so re-arming is skipped while mStart
		// is still true.
		if (!mStart && clean) {
			initWriteRecongView(mWordDictationList.get(index), index);
		}
		mStart = false;
		setDictationIndex(mDictationWordIndex, mWordDictationList.size());
		playDictaionWords(mWordDictationList.get(index), loop);
	}
	
	private void initWriteRecongView(final DictationInfo dictationInfo, final int index) {
		// Runs on the UI thread. Clearing here also opens the 2000 ms no-grade window, and
		// restarting mStartTime makes write time count from when the word is shown.
		mThisActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				clearRecogView();
				mRecognView.setRecogWordInfo(new RecogWordInfo(index, dictationInfo.getmWordsEn(), dictationInfo.getmWordsCh()));
				mStartTime = System.currentTimeMillis();
			}
		});
	}
	
	private void playDictaionWords(DictationInfo dictationInfo, boolean loop) {
		// Stops any prompt or warning sound so it does not overlap the word audio.
		Sound.mediaStop();
		mSoundEffect.stopSoundEffect();
		mediaPlayerRepeat(dictationInfo, getDictationBufferList(dictationInfo, mDictationType), dictationInfo.getmWordsEn(), loop);
	}
	
	private ArrayList<byte[]> getDictationBufferList(DictationInfo dictationInfo, int dictationType) {
		ArrayList<byte[]> dictationBufferList = new ArrayList<byte[]>();
		
		// For TYPE_ALL the English buffer comes first, and repeatPlay plays the two buffers in
		// list order.
		switch(dictationType) {
		case TYPE_ENGLISH:
			dictationBufferList.add(dictationInfo.getmEnAudioBuffer());
			break;
		case TYPE_CHINESE:
			dictationBufferList.add(dictationInfo.getmChAudioBuffer());
			break;
		case TYPE_ALL:
			dictationBufferList.add(dictationInfo.getmEnAudioBuffer());
			dictationBufferList.add(dictationInfo.getmChAudioBuffer());
			break;
		default:
			break;
		}
		
		return dictationBufferList;
	}
	
    /** 
     * mediaplay实现播放
     */  
    public void mediaPlayerRepeat(final DictationInfo dictationInfo, final ArrayList<byte[]>  dictationBufferList, final String word, final boolean loop) {  
    	// An empty buffer list plays nothing and leaves the screen setting alone; enableScreenOn
    	// pairs with disableScreenOn in stopDictation.
    	if (dictationBufferList == null || dictationBufferList.size() == 0) {
    		return;
    	}
    	
        enableScreenOn();
        repeatPlay(dictationInfo, dictationBufferList, 0, word, loop);
    }  
  
    private void nextWord() {
    	// Stops audio and timers before flipping, so nothing from the old word plays during the
    	// animation.
    	mStart = false;
    	stopDictation();
        applyRotation(mDictationLayout, true);
    }
    
    public void stopDictation() {
    	disableScreenOn();
    	
    	cancleTimeOutTimer(true);
    	cancleDictationWordsTimer();
    	stopMediaPlayer();
    }
    
    private void stopMediaPlayer() {
    	// Exceptions from stop or release are swallowed; the field is nulled only after release
    	// succeeds.
    	try {
    		if (mMediaPlayer != null) {
    			mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
  
    private synchronized void repeatPlay(final DictationInfo dictationInfo, final ArrayList<byte[]> dictationBufferList, final int index, final String word, final boolean loop) {  
    	try {
           // index is the round number. Rounds 0, 1 and 2 play; a looping call for round 3
           // returns. After round 0 the next round is scheduled 3000 ms later, after round 1 it is
           // 6000 ms, and after round 2 the countdown starts.
           if (loop&&index == 3) {
        	   return;
           }
           //只播放当前仍在听写的单词
           if (mDictationWordIndex >= mWordDictationList.size() 
        		   || mDictationWordIndex < 0 
        		   || !(mWordDictationList.get(mDictationWordIndex).getmWordsEn()).
        		   equals(word) || mDictationState != STATE_PLAY) {
        	   return;
			}
           
           mMediaPlayer = new MediaPlayer();  
           mMediaPlayer.setDataSource(dictationBufferList.get(0), dictationBufferList.get(0).length);
           mMediaPlayer.prepare();
           mMediaPlayer.start();
           
           // With two buffers, the second starts only when the first completes, and the next round
           // is scheduled after the second finishes.
           if (dictationBufferList.size() == 2) {
        	   mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		               @Override  
		               public void onCompletion(MediaPlayer mp) {  
		                   if (mp != null) {
		                	   mp.stop();  
		                	   mp.release();
						   }
		                   try {
		                	   mMediaPlayer = new MediaPlayer();
		                	   
		                	   if (mMediaPlayer != null) {
		                		   mMediaPlayer.setDataSource(dictationBufferList.get(1), dictationBufferList.get(1).length);
		                		   mMediaPlayer.prepare();  
		                		   mMediaPlayer.start(); 
		                		   
		                		   mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		       		               @Override  
		       		               public void onCompletion(MediaPlayer mp) {  
		       		                   if (mp != null) {
		       		                	   mp.stop();  
		       		                	   mp.release();
		       						   }
		       		                   if (loop) {
		       		                	   // The buffer list is rebuilt from mDictationType at
		       		                	   // completion time, so a change of type takes effect
		       		                	   // from the next round.
		       		                	   startDictationWordsTimer(dictationInfo, getDictationBufferList(dictationInfo, mDictationType), index+1, (index + 1 == 2) ? 6000 : 3000, word);
		       		                	   if (index == 2) {
		       		                		   showTimeOut();
		       							   }
									   }
		       		               }
	       			           }); 
		                	   }
		                   }catch (Exception e) {
		                       e.printStackTrace();  
		                   }
		               }
           }); 
           } else {
        	   mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		               @Override  
		               public void onCompletion(MediaPlayer mp) {  
		                   if (mp != null) {
		                	   mp.stop();  
		                	   mp.release();
						   }
		                   if (loop) {
		                	   startDictationWordsTimer(dictationInfo, getDictationBufferList(dictationInfo, mDictationType), index+1, (index + 1 == 2) ? 6000 : 3000, word);
		                	   if (index == 2) {
		                		   showTimeOut();
							   }
						   }
		               }
	           }); 
           }
      }catch (Exception e) {
          e.printStackTrace();  
      }
    }  
    
    /**
     * Runs one countdown step, with its index, on the timer's background thread.
     */
    class TimeOutTimerTask extends TimerTask {

    	private int mIndex = 0;
    	
    	public TimeOutTimerTask(int index) {
			mIndex = index;
		}
    	
		@Override
		public void run() {
			repeatShowTime(mIndex);
		}
    	
    }
    
    /**
     * Carries the word and round number so the timer thread can call repeatPlay for the next
     * looping round.
     */
    class DictationWordsTimerTask extends TimerTask{
    	
    	ArrayList<byte[]>  mDictationBufferList = null;
    	int 			   mIndex 			    = 0;
    	String 			   mWord				= null;
    	DictationInfo 		mDictationInfo		= null;
    	
    	public DictationWordsTimerTask(DictationInfo dictationInfo, ArrayList<byte[]> dictationBufferList, int index, String word) {
    		mDictationBufferList = dictationBufferList;
    		mIndex = index;
    		mWord = word;
    		mDictationInfo = dictationInfo;
    	}
    	
    	@Override
    	public void run() {
    		repeatPlay(mDictationInfo, mDictationBufferList, mIndex, mWord, true);
    	}
    }
    
    class TickTimerTask extends TimerTask {

		@Override
		public void run() {
			// A null mTickTimer means the clock was cancelled; cancleTickTimer takes the same
			// lock, so a cancel between ticks ends the chain.
			synchronized (DictationActivity.this) {
				if (mTickTimer == null) {
					return;
				}
				// Each tick adds one second and schedules the next one-second tick, forming a
				// chain rather than a repeating timer.
				showDictationTime();
				startTickTimer();
			}
		}
    }
    
    private void startDictationWordsTimer(final DictationInfo dictationInfo, final ArrayList<byte[]>  dictationBufferList, int index, final int speed, final String word) {
    	// Cancelling first keeps at most one replay queued.
    	cancleDictationWordsTimer();
    	mDictationWordsTimer = new Timer();
    	mDictationWordsTimer.schedule(new DictationWordsTimerTask(dictationInfo, dictationBufferList, index, word), speed);
    }
    
    /** 
     * 停止定时器 
     */  
    private void cancleDictationWordsTimer() {  
        if (mDictationWordsTimer != null) {  
            mDictationWordsTimer.cancel();  
            mDictationWordsTimer = null;  
        }  
    }
    
    private void startTimeOutTimer(int index) {
    	// Passes false so the warning sound started at step 4 keeps playing. The first step, index
    	// 4, waits 30000 ms and later steps 1000 ms: steps 4, 3, 2, 1 and 0 fall at 30 to 34 s,
    	// and -1 at 35 s advances to the next word.
    	cancleTimeOutTimer(false);
    	mTimeOutTimer = new Timer();
    	mTimeOutTimer.schedule(new TimeOutTimerTask(index), MAX_INDEX-1 == index ? 30000 : 1000);
    }
    
    /** 
     * 停止定时器 
     */  
    private void cancleTimeOutTimer(boolean stopSound) {  
        if (mTimeOutTimer != null) {  
            mTimeOutTimer.cancel();  
            mTimeOutTimer = null;  
        }
        
        if (stopSound) {
        	// Only the stopping cancels also silence the sound effect.
        	mSoundEffect.stopSoundEffect();
		}
    }
    
    private void startTickTimer() {
    	cancleTickTimer();
    	mTickTimer = new Timer();
    	mTickTimer.schedule(new TickTimerTask(), 1000);
    }
    
    private synchronized void cancleTickTimer() {  
        if (mTickTimer != null) {  
            mTickTimer.cancel();  
            mTickTimer = null;  
        }  
    }
    
    private void repeatShowTime(final int index) {
    	// -1 ends the countdown: it shows the timeout image and flips to the next word with a
    	// clean writing view.
    	if (index == -1) {
    		mThisActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setTimeOutBackground(-1);
    				applyRotation(mDictationLayout, true);
				}
			});
    		
    		return;
		} else if (index == (MAX_INDEX-1)) {
			// At the first step the low-time sound starts; UI changes and the next step are posted
			// to the UI thread.
			mSoundEffect.startSoundEffect(R.raw.less_than_ten_second, false);
		}
    	
    	mThisActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setTimeOutBackground(index);
		    	startTimeOutTimer(index-1);
			}
		});
    }
    
    private void setTimeOutBackground(int index) {
		// Any index below MAX_INDEX, including -1, makes the warning visible.
		if (index < MAX_INDEX) {
			if (mTimeOutImg.getVisibility() != View.VISIBLE) {
        		mTimeOutImg.setVisibility(View.VISIBLE);
			}
		}
    	switch (index) {
		case 0:
			mTimeOutImg.setBackgroundResource(R.drawable.number_1);
			break;
		case 1:
			mTimeOutImg.setBackgroundResource(R.drawable.number_2);
			break;
		case 2:
			mTimeOutImg.setBackgroundResource(R.drawable.number_3);
			break;
		case 3:
			mTimeOutImg.setBackgroundResource(R.drawable.number_4);
			break;
		case 4:
			mTimeOutImg.setBackgroundResource(R.drawable.number_5);
			break;
		case -1:
			mTimeOutImg.setBackgroundResource(R.drawable.timeout_img);
			break;
		default:
			// Any other index, in practice MAX_INDEX, hides the warning and cancels the countdown,
			// but only if it was visible.
			if (mTimeOutImg.getVisibility() == View.VISIBLE) {
				mTimeOutImg.setVisibility(View.GONE);
				cancleTimeOutTimer(true);
			}
			break;
		}
    }

	private void applyRotation(final RelativeLayout view, final boolean clean) {
	    
	    // The centre is read before the guard; the flip rotates both the word panel and the
	    // writing view from 0 to -180 degrees.
	    final float centerX = view.getWidth() / 2.0f;
	    final float centerY = view.getHeight() / 2.0f;
	    
	    if (mSkipToNext) {
			return;
		}
	    
	    mSkipToNext = true;
	    
	    // Leaving the last word stops the clock, so time stops once the final word is done.
	    if (mDictationWordIndex == mWordDictationList.size() - 1) {
			cancleTickTimer();
		}
	    
	    // The flip runs only for a clean advance that is not from the last word; otherwise
	    // skipToNext runs at once.
	    if (clean && mDictationWordIndex < (mWordDictationList.size() - 1)) {
	    	mThisActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					final Rotate3dAnimation rotation = new Rotate3dAnimation(0,-180, centerX, centerY, 0.0f, false);
			        rotation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
							mSkipToNext = false;
							skipToNext(clean);
						}
					});
			        
			        // Halfway through the 1000 ms flip, the writing view is re-armed for the index
			        // held at that moment, or the index is reset to 0 if it is out of range;
			        // skipToNext runs when the flip ends.
			        view.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (mDictationWordIndex >= 0 && mDictationWordIndex < mWordDictationList.size()) {
								initWriteRecongView(mWordDictationList.get(mDictationWordIndex), mDictationWordIndex);
							} else {
								mDictationWordIndex = 0;
							}
						}
					}, 500);
			        rotation.setDuration(1000);
			        view.startAnimation(rotation);
			 
			        Rotate3dAnimation rotation1 = new Rotate3dAnimation(0,-180, mRecognView.getWidth() / 2.0f, mRecognView.getHeight() / 2.0f, 0.0f, false);
			        rotation1.setDuration(1000);
			        mRecognView.startAnimation(rotation1);
				}
			});
		} else {
			skipToNext(clean);
			mSkipToNext = false;
		}
	}
	
	private void skipToNext(boolean clean) {
		hideTimeOut();
		mThisActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setTimeOutBackground(MAX_INDEX);
			}
		});
		// Moving onto the last word swaps the next button to the done image; moving past it
		// finishes the session.
		mDictationWordIndex++;
		if (mDictationWordIndex == mWordDictationList.size() - 1) {
			mThisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNextWordBtn.setBackgroundResource(R.drawable.done_btn_bg);
				}
			});
		} else if (mDictationWordIndex == mWordDictationList.size()) {
			// mFinish makes finishing happen once; buttons and writing are locked, and the done
			// sound's callback in mediaPlayCallBack then opens the record screen.
			if (mFinish) {
				return;
			}
			
			mClearBtn.setClickable(false);
			mDictationCtrlBtn.setClickable(false);
			mRedictationBtn.setClickable(false);

			mFinish = true;
			mRecognView.enableWriting(false);
			setDictationIndex(mDictationWordIndex, mWordDictationList.size());
			stopDictation();
			Sound.mediaPlayer(mThisActivity, mThisActivity, DictationAudio.sound_dictation_done);
		}
		// At the finished index this returns without playing.
		dictationWord(mDictationWordIndex, true, clean);
	}
	
	private void enterScoreWindow() {
		Bundle bundle = new Bundle();
		bundle.putInt("lessonIndex", mLessonIndex);
		bundle.putString("lessonName", mLessonName);
		bundle.putString("filePath", mFilePath);
		bundle.putLong("time_cost", mDictationTimeLen);
		// Results travel in the static list, not in the bundle; finish follows so this screen does
		// not stay on the back stack.
		DictationData.mDictationInfoList = mWordDictationList;
		startActivity(this, DictationRecordActivity.class, bundle);
		finish();
	}
	
	private void findViews() {
		mContentLayout    = (RelativeLayout) findViewById(R.id.contentLayoutId);
		mRecognView  	  = (WritingRecognView) findViewById(R.id.writeInfoViewId);
		mNextWordBtn 	  = (ImageButton) findViewById(R.id.nextBtnId);
		
		mDictationCtrlBtn 	 	= (ImageButton) findViewById(R.id.dictationCtrlBtnId);
		mDictationProgressBar	= (ProgressBar) findViewById(R.id.dictationProgressId);
		mDictationProgressTxt  	= (TextView) findViewById(R.id.dictationIndexTxtId);
		mLessonNameTxt  	 	= (TextView) findViewById(R.id.lessonNameTxtId);
		mDictationTimeTxt 	 	= (TextView) findViewById(R.id.dictationTimeTxtId);
		mTimeOutImg 	 	 	= (ImageView) findViewById(R.id.timeOutImgId);
		mDictationTypeBtn 	 	= (ImageButton) findViewById(R.id.dictationTypeBtnId);
		mClearBtn 		 	 	= (ImageButton) findViewById(R.id.clearBtnId);
		mRedictationBtn 	 = (ImageButton) findViewById(R.id.playAgainBtnId);
		mDictationLayout	 = (RelativeLayout) findViewById(R.id.dictationLayoutId);
		mDictationResultImg	 = (ImageView) findViewById(R.id.dictationResultImgId);
		
		mDictationProgressTxt.setShadowLayer(4f, 2f, 2f, Color.BLACK);
		mDictationTimeTxt.setShadowLayer(4f, 2f, 2f, Color.BLACK);
		mLessonNameTxt.setShadowLayer(4f, 2f, 2f, Color.BLACK);
		// Requests sticky immersive mode on the content layout.
		mContentLayout.setSystemUiVisibility(mContentLayout.getSystemUiVisibility()|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		
		DictationAudio.setAudioIndex();
		mSoundEffect = new SoundEffect(this);
		initHwRecongView();
		// Shows the button image for the starting type, TYPE_ALL.
		setDictationBtnBackground();
	}
	
	private void setDictationIndex(int currentIndex, int totalCnt) {
		setDictationProgress(currentIndex);
		// Shows a 1-based position; for example, index 2 of 10 shows "3/10". At the finished index
		// only the bar is updated.
		if (currentIndex < totalCnt) {
			String content = new StringBuilder().append(currentIndex + 1).append("/").append(totalCnt).toString();
			mDictationProgressTxt.setText(content);
		}
	}
	
	private void showContent() {
		// Names longer than 17 characters are cut to 17 followed by "...".
		String lessonName = mLessonName.length() > 17 ? mLessonName.substring(0, 17) + "..." : mLessonName;
		mLessonNameTxt.setText(lessonName);
		
		// A list of one word shows the done image from the start.
		if (mWordDictationList != null && mWordDictationList.size() <= 1) {
			mNextWordBtn.setBackgroundResource(R.drawable.done_btn_bg);
		}
		
		mDictationProgressBar.setMax(mWordDictationList.size());
		setDictationIndex(mDictationWordIndex, mWordDictationList.size());
	}
	
	private void beginDictation() {
		// Arms the first word and plays the begin prompt; the word's own audio starts in
		// mediaPlayCallBack.
		setDictationIndex(mDictationWordIndex, mWordDictationList.size());
		initWriteRecongView(mWordDictationList.get(mDictationWordIndex), mDictationWordIndex);
		Sound.mediaPlayer(mThisActivity, mThisActivity, DictationAudio.sound_begin_dictation);
	}
	
	private void setDictationProgress(int index) {
		// The primary bar counts finished words, and the secondary bar reaches one past them to
		// mark the current word.
		mDictationProgressBar.setProgress(index);
		mDictationProgressBar.setSecondaryProgress(index + 1);
	}
	
	private boolean getData() {
		boolean initOk = false;
		
		initOk = getIntentData();
		
		return initOk;
	}
	
	private boolean getIntentData() {
		boolean initOk = false;
		Intent intent = getIntent();
		if (intent != null) {
			mLessonIndex = intent.getIntExtra("lessonIndex", 0);
			mFilePath = intent.getStringExtra("filePath");
			mLessonName = intent.getStringExtra("lessonName");
			// The word list is taken from DictationData's static field, not from the intent; a
			// null or empty list makes initialisation fail.
			mWordDictationList = DictationData.mDictationInfoList;
		}
		
		if (mWordDictationList == null || mWordDictationList.size() == 0) {
			initOk = false;
		} else {
			initOk = true;
		}
		
		return initOk;
	}
	
	private void showTimeOut() {
		mThisActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Countdown starts at index MAX_INDEX-1, which waits 30000 ms before its first
				// step.
				startTimeOutTimer(MAX_INDEX - 1);
			}
		});
	}
	
	private void hideTimeOut() {
		mThisActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setTimeOutBackground(MAX_INDEX);
			}
		});
	}
	
	private void showDictationTime() {
		synchronized (this) {
			// Called from the tick timer thread; the count is changed under the activity lock and
			// only the text update is posted to the UI thread.
			mDictationTimeLen++;
			final String timeStr = StringUtils.timeSecondToTimeMin(mDictationTimeLen);
			mThisActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mDictationTimeTxt.setText(timeStr);
				}
			});
		}
	}
	
	private void setDictationType() {
		// Cycles CHINESE to ALL to ENGLISH and back to CHINESE, updating the button image and
		// logging the choice.
		switch (mDictationType) {
		case TYPE_CHINESE://中文报读
			mDictationType = TYPE_ALL;
			mDictationTypeBtn.setBackgroundResource(R.drawable.dictation_type_all_bg);
			DaDataCollect.onClick(this, "中英文报读", DaDataCollect.getClassName(), null, "听写");
			break;
		case TYPE_ALL:
			mDictationType = TYPE_ENGLISH;
			mDictationTypeBtn.setBackgroundResource(R.drawable.dictation_type_english_bg);
			DaDataCollect.onClick(this, "英文报读", DaDataCollect.getClassName(), null, "听写");
			break;
		case TYPE_ENGLISH:
			mDictationType = TYPE_CHINESE;
			mDictationTypeBtn.setBackgroundResource(R.drawable.dictation_type_chinese_bg);
			DaDataCollect.onClick(this, "中文报读", DaDataCollect.getClassName(), null, "听写");
			break;
		default:
			break;
		}
	}
	
	private void setDictationBtnBackground() {
		// Matches the button image to the current type without changing it.
		switch (mDictationType) {
		case TYPE_CHINESE://中文报读
			mDictationTypeBtn.setBackgroundResource(R.drawable.dictation_type_chinese_bg);
			break;
		case TYPE_ALL:
			mDictationTypeBtn.setBackgroundResource(R.drawable.dictation_type_all_bg);
			break;
		case TYPE_ENGLISH:
			mDictationTypeBtn.setBackgroundResource(R.drawable.dictation_type_english_bg);
			break;
		default:
			break;
		}
	}
}
