/*
 * Shows the words of one lesson module as a grid of checkable cards and starts dictation with the
 * checked ones. Startup runs in a fixed order: bind views, read the lesson path, range, module and
 * index from the intent, load every word with its English and Chinese audio into
 * mDictationInfoList, then build one card per entry. Card check changes write straight into that
 * shared list. The confirm button gathers the checked entries and passes them to DictationActivity
 * through the static DictationData field. The exit button, the back key and a touch on the space
 * area each leave the screen and record a click event.
 */
package com.gardebex.english.dictation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DaDataCollect;
import com.gardebex.dictation.data.DictationData;
import com.gardebex.dictation.data.DictationInfo;
import com.gardebex.dictation.data.Vocabulary;
import com.gardebex.english.multimedia.DictationAudio;
import com.gardebex.english.multimedia.Sound;
import com.gardebex.english.multimedia.SoundPlayerCallBack;
import com.gardebex.english.util.ListUtils;
import com.gardebex.english.view.FixGridLayout;
import com.gardebex.english.view.WordView;
import com.gardebex.soundbook.DataManager;

import java.util.ArrayList;

public class SelectWordsActivity extends BaseActivity implements SoundPlayerCallBack{

	/**
	 * Stays true for one second after showContent. Check changes reported during that time are
	 * stored but not played or logged.
	 */
	private boolean mStart = true;
	
	/**
	 * Built in getData from the intent's file path and positions; onDestroy releases it.
	 */
	private DataManager mDataManeger = null;
	private Vocabulary mVocabulary = null;
	
	//只关心如下参数
	private String mLessonName = null;
	private String mFilePath = null;
	private int mStartPosition = 0;
	private int mEndPosition = 0;
	private int mCurrentModule = 0;
	/**
	 * Comes from the "menu_index" extra and is passed on as "lessonIndex", so the next screen sees
	 * the same lesson.
	 */
	private int mLessonIndex = -1;//当前课程的索引
	
	private LinearLayout mSelectWordsLayout = null;
	private TextView mLessonNameTxt = null;
	private RelativeLayout mSpaceLayout = null;
	
	/**
	 * Holds every word of the module in load order, so list position equals the index given to
	 * each entry.
	 */
	private ArrayList<DictationInfo> mDictationInfoList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_words_layout);
		
		initSelectWords();
		
	}

	@Override
	public void mediaPlayCallBack(int type, int wordIndex, int sum) {
		
	}

	@Override
	protected void onDestroy() {
		// Releases the data manager, then empties and drops the word list.
		super.onDestroy();
		if (mDataManeger != null) {
			mDataManeger.finalize();
		}
		
		mDictationInfoList.clear();
		mDictationInfoList = null;
		System.gc();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any word audio still playing when the screen leaves the foreground.
		Sound.mediaStop();
	}

	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.exitBtnId:
			finish();
			// The event is logged after finish(), which only schedules closing, so the log call
			// still runs.
			DaDataCollect.onClick(SelectWordsActivity.this, "按钮退出", DaDataCollect.getClassName(), null, "选字");
			break;
		case R.id.certainBtnId:
			enterDictation();
			DaDataCollect.onClick(SelectWordsActivity.this, "听写", DaDataCollect.getClassName(), null, "选字");
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Logs the back key, then leaves it to the default handling, which closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DaDataCollect.onClick(SelectWordsActivity.this, "通知栏退出", DaDataCollect.getClassName(), null, "选字");
		}
		
		return super.onKeyDown(keyCode, event);
		
	}
	
	/**
	 * With nothing checked, a prompt sound plays and the screen stays open. Otherwise the list
	 * goes into the static field, which DictationActivity reads, and the bundle carries the lesson
	 * index, path and name.
	 */
	private void enterDictation(){
		
		ArrayList<DictationInfo> dictationInfoList = getDictationInfoList(mDictationInfoList);
		if(ListUtils.isEmpty(dictationInfoList)){
			Sound.mediaPlayer(this, DictationAudio.sound_select_word);
		} else {
			DictationData.mDictationInfoList = dictationInfoList;
			
			Bundle bundle = new Bundle();
			bundle.putInt("lessonIndex", mLessonIndex);
			bundle.putString("filePath", mFilePath);
			bundle.putString("lessonName", mLessonName);
			
			startActivity(SelectWordsActivity.this, DictationActivity.class, bundle);
			finish();
		}
		
	}
	
	/**
	 * Copies the checked entries in order and renumbers them from zero; for example, checked
	 * entries at positions 1, 3 and 4 get word indices 0, 1 and 2. The shared objects are changed
	 * in place.
	 */
	private ArrayList<DictationInfo> getDictationInfoList(ArrayList<DictationInfo> srcDictationInfoList){
		ArrayList<DictationInfo> dictationInfoList = new ArrayList<DictationInfo>();
		int index = 0;
		
		for (DictationInfo dictationInfo : srcDictationInfoList) {
			if (dictationInfo.ismChecked()) {
				dictationInfo.setmWordIndex(index);
				dictationInfoList.add(dictationInfo);
				index ++;
			}	
		}
		
		return dictationInfoList;
	}
	
	
	private void initSelectWords(){
		
		// Views must be bound before showContent fills them, and the intent data must be read
		// before getData opens the book.
		findAllView();
		
		getIntentData();
		
		getData();
		
		showContent();
		
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		
		// Missing int extras default to -1.
		mLessonIndex = intent.getIntExtra("menu_index", -1);
		
		mLessonName = intent.getStringExtra("lesson_name");
		
		mFilePath = intent.getStringExtra("file_path");
		
		mStartPosition = intent.getIntExtra("start_position", -1);
		
		mEndPosition = intent.getIntExtra("end_position", -1);
		
		mCurrentModule = intent.getIntExtra("current_module", -1);
	}
	
	private void findAllView(){
		
		mLessonNameTxt = (TextView) findViewById(R.id.menuItemTxtId);
		
		mSelectWordsLayout = (LinearLayout) findViewById(R.id.selectWordLayoutId);
		
		mSpaceLayout = (RelativeLayout) findViewById(R.id.spaceLayoutId);
		
		// Any touch on the space area closes the screen. Returning false leaves the event
		// unconsumed.
		mSpaceLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				DaDataCollect.onClick(SelectWordsActivity.this, "点击退出", DaDataCollect.getClassName(), null, "选字");
				return false;
			}
		});
		
	}
	
	private void showContent(){
		
		String lessonName = mLessonName;
		// Names longer than 27 characters are cut to their first 27 plus "...", so at most 30
		// characters are shown.
		if (mLessonName.length() > 27) {
			lessonName = mLessonName.substring(0, 27) + "...";
		}
		
		mLessonNameTxt.setText(lessonName);
		
		//WordView的宽高
		int itemWidth = 365;		
		int itemHeight = 153;
		
		FixGridLayout fixGridLayout = new FixGridLayout(this);
		fixGridLayout.setmCellParam(itemWidth, itemHeight);
		
		// The grid height covers every row of cards; see getGridLayoutHeight.
		RelativeLayout.LayoutParams layoutParamsGrid = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getGridLayoutHeight(itemHeight, 0, itemWidth, mDictationInfoList.size()));

		for (final DictationInfo dictationInfo : mDictationInfoList) {
			
			WordView wordView = new WordView(this, dictationInfo);
			
			
			wordView.setOnCheckedListener(new WordView.OnCheckedListener() {
				
				@Override
				public void onChecked(boolean isChecked, int position) {
					// The reported position is used directly as an index into mDictationInfoList,
					// so the state is kept even during the first second after display.
					mDictationInfoList.get(position).setmChecked(isChecked);
					if (!mStart) {
						if (isChecked) {
							// When a word is checked, its English audio plays and then its Chinese
							// audio, as one queued list.
							ArrayList<byte[]> bufferList = new ArrayList<byte[]>();
							bufferList.add(mDictationInfoList.get(position).getmEnAudioBuffer());
							bufferList.add(mDictationInfoList.get(position).getmChAudioBuffer());
							Sound.mediaPlayBufferList(SelectWordsActivity.this, bufferList);
						}
						
						DaDataCollect.onClick(SelectWordsActivity.this, "选字", DaDataCollect.getClassName(), null, "选字");
					}
				}
			});
			
			fixGridLayout.addView(wordView);
		}
		
		mSelectWordsLayout.addView(fixGridLayout, layoutParamsGrid);
		
		// After one second mStart clears, and later check changes begin to play audio and log.
		mSelectWordsLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mStart = false;
			}
		}, 1000);
	}
	
	/**
	 * The number of cards per row is 730 divided by the card width, using integer division, and a
	 * partial last row is rounded up. For example, a width of 365 gives 2 per row, so 5 words need
	 * 3 rows and the height is 3 × 153 = 459.
	 */
	private int getGridLayoutHeight(int itemHeight, int blankHeight, int itemWidth, int wordSize){
		
		int rowCount = 730 / itemWidth;
				
		return ((itemHeight + blankHeight) * ((wordSize % rowCount) == 0 ? (wordSize / rowCount) : (wordSize / rowCount + 1)));
	}
	
	private void getData(){
		
		mDictationInfoList = new ArrayList<DictationInfo>();
		
		if (mDataManeger == null) {
			// Both objects are created only once, so a repeated call reuses the open book.
			mDataManeger = new DataManager(mFilePath, mStartPosition, mEndPosition);
		}
		
		if (mVocabulary == null) {
			mVocabulary = new Vocabulary(mDataManeger);
		}
		
		// Loads each word of mCurrentModule; the list index doubles as the DictationInfo index.
		int curruntModuleCount = mVocabulary.getModuleWordCount(mCurrentModule);
		
		for (int index = 0; index < curruntModuleCount; index++) {
			String english = mVocabulary.getContent(mCurrentModule, true, index);			
			String chinese = mVocabulary.getContent(mCurrentModule, false, index);
			// Audio is looked up by index alone, without the module number.
			byte[] enSound = mVocabulary.getContentSound(true, index);
			byte[] chSound = mVocabulary.getContentSound(false, index);
			
			DictationInfo dictationInfo = new DictationInfo(index, english, chinese, enSound, chSound);
			mDictationInfoList.add(dictationInfo);
			
		}		
	}

}
