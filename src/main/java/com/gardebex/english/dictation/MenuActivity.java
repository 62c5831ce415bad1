/*
 * Shows the table of contents of an English dictation book (.hsr file) and lets the user switch
 * books or open a lesson. A TreeLoadTask resolves the book path on a worker thread, trying in turn
 * a network file list, the intent bundle, the saved preference, the suggested path and a media
 * scan. It then parses the book into tree nodes with EnglishDictationData and merges saved lesson
 * progress into them. Back on the UI thread it plays the book-name audio, draws the cover and
 * builds the list adapter. The shelf button, a tap on the cover or a rightward fling opens
 * BookShelfActivity with request code 2, and its result starts a new load. The preferences file
 * "单词听写" holds the last book path, its list index and the cover type. mIsStopMedia records whether
 * lesson audio has finished, which decides whether audio is stopped on pause.
 */
package com.gardebex.english.dictation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.datajar.RecordTime;
import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DaDataCollect;
import com.gardebex.dictation.data.EnglishDictationData;
import com.gardebex.dictation.data.TiaUnitInfo;
import com.gardebex.english.config.MediaScan;
import com.gardebex.english.lesson.config.ConfigUtils;
import com.gardebex.english.lesson.config.DictationLogConfigService;
import com.gardebex.english.lesson.config.LessonInfo;
import com.gardebex.english.menu.FileViewInfo;
import com.gardebex.english.menu.SynData;
import com.gardebex.english.menu.SynFile;
import com.gardebex.english.menu.SynTool;
import com.gardebex.english.menu.TreeListAdapter;
import com.gardebex.english.menu.TreeNode;
import com.gardebex.english.multimedia.DictationAudio;
import com.gardebex.english.multimedia.Sound;
import com.gardebex.english.multimedia.SoundPlayerCallBack;
import com.gardebex.utils.DebugTool;
import com.gardebex.utils.Utils;
import com.gardebex.utils.FileUtils;
import com.gardebex.english.util.ListUtils;
import com.gardebex.english.view.BookCoverView;
import com.gardebex.english.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 英语单词听写菜单界面
 * 
 * 
 */
public class MenuActivity extends BaseActivity implements TreeListAdapter.DictationMenuListener, GestureDetector.OnGestureListener, SoundPlayerCallBack {

	/**
	 * 手势滑动最小距离
	 */
	private final static int FLING_MIN_DISTANCE = 120;

	/**
	 * 手势滑动最小速度
	 */
	private final static int FLING_MIN_VELOCITY = 200;
	/**
	 * 用于展示教程
	 */
	private boolean isGuideShow = false;
	/**
	 * 最近打开的同步教材路径
	 */
	private String mSuggestBookPath = null;
	/**
	 * 判断播放音频是否停止
	 */
	private boolean mIsStopMedia = true;

	private BookCoverView mBookCoverView = null;
	/**
	 * tree目录的listview
	 */
	private DragListView mTreeList = null;
	/**
	 * tree目录的父layout
	 */
	private RelativeLayout mTreeLayout = null;
	/**
	 * tree目录的adapter
	 */
	private TreeListAdapter mTreeListAdapter = null;
	/**
	 * 当前listview被点击时，对应的同步数据数据
	 */
	private SynData mSynData = null;
	/**
	 * 主布局背景
	 */
	private RelativeLayout mBackLayout = null;
	/**
	 * 教材名称
	 */
	private TextView mBookTitleTxt = null;
	/**
	 * 切换教材按钮
	 */
	private ImageButton mChangeBookBtn = null;
	/**
	 * 用于记录页面停留时间
	 */
	private RecordTime mRecordTime = new RecordTime();
	/**
	 * 树加载线程
	 */
	private TreeLoadTask mTreeLoadTask = null;
	/**
	 * 封面类型
	 */
	private int mCoverType = 2;
	/**
	 * 获取英语同步教材的父级属性信息的元数据实体类对象
	 */
	private EnglishDictationData mEnglishDictationData = null;

	/**
	 * Set by getFilePathList during each load, or lazily by saveFilePath; getSynCompData reads it
	 * assuming getFilePathList has already run.
	 */
	private SharedPreferences mModuleSettings = null;

	/**
	 * 自定义课时实体集合
	 */
	private ArrayList<LessonInfo> mLessonInfoList = null;
	/**
	 * 自定义课时文件操作服务
	 */
	private DictationLogConfigService mDictationLogConfigService = null;
	/**
	 * 手势识别器
	 */
	private GestureDetector mGestureDetector = null;
	/**
	 * 是否读取储存类型
	 */
	private boolean mIsGetSaveCoverType = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_layout);

		mRecordTime.recordTimeInit();// 开始记录
		DictationAudio.setAudioIndex();
		findAllView();
		// The first load uses the launch intent; later loads use the intent returned by the shelf.
		startTreeLoadTask(getIntent());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The guide is shown only on the first focus change for this instance, whether focus was
		// gained or lost.
		if (!isGuideShow) {
			showUserGuide(mBackLayout, getClass().getName(), R.drawable.user_guide_select_book_background, 45, 100, 180, 185);
			isGuideShow = true;
		}
	}

	@Override
	public void mediaPlayCallBack(int type, int postion, int mediaId) {
		// Sound calls this when playback ends, which allows the book name to be played again and
		// lets onPause stop the audio.
		mIsStopMedia = true;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.selectBookBtnId:
			selectBook(mSynData);
			DaDataCollect.onClick(this, "按钮选书", DaDataCollect.getClassName(), null, "目录");
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, but only onFling acts on it.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A rightward fling counts only when start and end x are both at most 510 px. It must also
		// travel more than 120 px faster than 200 px/s. For example, x 100→300 at 500 px/s opens
		// the shelf, but 100→200 does not (100 < 120).
		if (e1.getX() <= 510 && e2.getX() <= 510) {
			if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				flingRight();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 更新自定义课时
		mIsStopMedia = true;
		// On return from a dictation screen the progress log is read again and applied to the
		// nodes, so scores and done marks show without a reload.
		if (mSynData != null && mSynData.mSynFile != null && mTreeListAdapter != null) {
			setMenuDictationInfo(mSynData.mTreeNodeList, mSynData.mSynFile.getFilePath());
			mTreeListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 手势选书
	 */
	private void flingRight() {
		selectBook(mSynData);
		DaDataCollect.onClick(this, "手势选书", DaDataCollect.getClassName(), null, "目录");
	}

	/**
	 * 初始化菜单——即初始化哪个tree窗口
	 * 
	 * @param intent 传来的同步数据（.hsr）
	 * @return synData
	 * @throws Exception
	 */
	private SynData initMenu(Intent intent) throws Exception {
		try {
			// Any failure is rethrown as a bare Exception, which TreeLoadTask turns into the
			// "cannot open" tip and finish().
			mSynData = getIntentData(intent);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}
		// With no book resolved, the shelf opens at once; selectBook with null saves nothing.
		if (mSynData == null) {
			selectBook(mSynData);
		}
		return mSynData;
	}

	/**
	 * 选书
	 * 
	 * @param synData 每个同步教材的数据的集合
	 */
	private void selectBook(SynData synData) {
		saveFilePath(synData);
		Bundle bundle = new Bundle();
		// "has_book" tells the shelf whether a book is already loaded here.
		bundle.putBoolean("has_book", mSynData != null ? true : false);
		startActivityForResult(this, BookShelfActivity.class, bundle, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			// Leaving the shelf without a result intent keeps the current book. A returned intent
			// is parsed exactly like a launch intent.
			if (data != null) {
				startTreeLoadTask(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 树加载进程(开启同步教材的加载进程)
	 * 
	 * @param intent
	 */
	private void startTreeLoadTask(Intent intent) {
		// Any running load is cancelled first. Because its UI runnable checks isCancelled, only
		// the newest load updates the screen.
		stopTreeLoadTask();
		mTreeLoadTask = new TreeLoadTask(intent);
		mTreeLoadTask.execute();
	}

	/**
	 * 结束树加载进程
	 */
	private void stopTreeLoadTask() {
		if (mTreeLoadTask != null) {
			mTreeLoadTask.cancel(true);
			mTreeLoadTask = null;
		}
	}

	/**
	 * 存储最新打开的同步教材
	 * @param synData
	 */
	private void saveFilePath(SynData synData) {
		// The adapter is still null when the screen closes before the loaded book is shown.
		if (synData != null && mTreeListAdapter != null) {
			if (mModuleSettings == null) {
				mModuleSettings = getSharedPreferences("单词听写", MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = mModuleSettings.edit();
			// The adapter's reverse index is stored with the path; getSynCompData restores it only
			// when the same path is loaded again.
			int reverseIndex = mTreeListAdapter.getReverseIndex();
			editor.putString("en_hsr", synData.mSynFile.getFilePath());
			editor.putInt("en_hsr_index", reverseIndex);
			// commit writes synchronously, so the values are on disk before onDestroy continues.
			editor.commit();
		}
	}

	/**
	 * 显示页面结构
	 */
	private void showContent() {
		// playBookName and setBookCover each handle null data; the list and title are set only
		// when a book loaded.
		playBookName(mSynData);
		setBookCover(mSynData);
		if (mSynData != null) {
			
			setMenuAdapter();
			
			//滑倒对应位置
            mTreeLayout.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                
                public void onGlobalLayout() {
                    // The listener removes itself first, so the scroll runs after the first layout
                    // only.
                    mTreeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              
                    System.out.println("listHeight == " + mTreeList.getHeight());
                    // 如果上次选择项未显示
                    if (mSynData.mReverseIndex * 56 >= mTreeList.getHeight()) {
    
                        mTreeList.setSelection(mSynData.mReverseIndex);
                        mTreeList.setSelected(true);
    
                    }     
                }
            });
			if (mSynData.mSynFile.getmFileName() != null) {
				mBookTitleTxt.setText(mSynData.mSynFile.getmFileName());
			} else {
				mBookTitleTxt.setText("");
			}
		}
	}

	/**
	 * 播放教材名称音频
	 * @param synData
	 */
	private void playBookName(SynData synData) {
		// Playback is always stopped first. The book name is replayed only when mIsStopMedia is
		// true, which playLessonName and onPause set false.
		Sound.mediaStop();
		if (synData != null && mIsStopMedia) {
			byte[] voiceBuffer = mEnglishDictationData.getBookVoice();
			Sound.mediaPlayer(voiceBuffer);
		}
	}
	/**
	 * 设置封面
	 * @param synData
	 */
	private void setBookCover(SynData synData) {
		if (synData != null) {
			mChangeBookBtn.setVisibility(View.VISIBLE);
			// mCoverType starts at 2. getFilePath replaces it with the saved "coverType" (default
			// 1), except for books opened from the network.
			byte[] coverByte = mEnglishDictationData.getBookCover(mCoverType);
			Bitmap bigPicBitmap = SynTool.Bytes2Bimap(coverByte);
			
			//如果封面存在,则显示,不存在,则显示默认封面
			if (bigPicBitmap != null) {
				mBookCoverView.setBookCoverBg(getScaledDrawable(bigPicBitmap));
			}else{
				// Bytes that do not decode fall back to the bundled default cover, decoded afresh
				// because getScaledDrawable may recycle it.
				bigPicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.en_default_cover);
				mBookCoverView.setBookCoverBg(getScaledDrawable(bigPicBitmap));
			}
			
		}
	}
	/**
	 * 获取固定长宽的封面
	 * @param bitmap
	 * @return
	 */
	public Drawable getScaledDrawable(Bitmap bitmap) {
		// Scales to a fixed 185 × 232 without keeping the aspect ratio. A 370 × 464 cover scales
		// by 0.5 both ways; a 300 × 232 cover scales by about 0.617 × 1.0 and is squeezed.
		System.out.println("width == " + bitmap.getWidth() + " height == " + bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = 185.0F / (float) width;
		float scaleHeight = 232.0F / (float)  height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		
		if (bitmap != null && bitmap != resizeBmp) {
			// The source bitmap is recycled, so callers must not use it after this call; a cover
			// already 185 x 232 comes back from createBitmap as the same bitmap and is kept.
			bitmap.recycle();
		}
	
		return new BitmapDrawable(resizeBmp);
	}
	
	/**
	 * 得到intent传来的数据
	 * 
	 * @param intent 传来的数据源
	 * @throws Exception
	 * @return synData
	 */
	private SynData getIntentData(Intent intent) throws Exception {
		// A network file wins; only an empty result falls back to the bundle path, and
		// getFilePathList then applies the saved and scanned fallbacks.
		String filePath = null;
		try {
			filePath = isFromNetWork(intent);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}
		if (TextUtils.isEmpty(filePath)) {
			filePath = getFilePath(intent);
		}
		SynData synData = initSynFilePath(getFilePathList(filePath));
		return synData;
	}

	/**
	 * 初始化同步hsr文件路径
	 * 
	 * @param filePath 当前hsr的路径
	 * @return synData
	 */
	private SynData initSynFilePath(String filePath) {
		SynData synData = null;
		// Existence is checked on the path as given. The lower-cased path is what gets parsed and
		// stored in SynFile, so it is also what "en_hsr" later holds.
		if (!TextUtils.isEmpty(filePath)) {
			if (FileUtils.isFileExist(filePath)) {
				synData = getSynCompData(filePath.toLowerCase());
			}
		}
		return synData;
	}

	/**
	 * 得到同步的各项数据
	 * @param filePath
	 * @return
	 */
	private SynData getSynCompData(String filePath) {
		// The caller passes a path it has just checked, so the null branch is not reached from
		// initSynFilePath.
		SynData synData = new SynData();
		FileViewInfo fileViewInfo = null;
		ArrayList<TreeNode> treeNodeList = null;
		if (filePath != null) {
			fileViewInfo = new FileViewInfo(filePath);
			mEnglishDictationData = new EnglishDictationData(fileViewInfo);
			
			treeNodeList = mEnglishDictationData.getMenuTreeNode();
			    // The saved list index applies only to the same book. For another book
			    // mReverseIndex keeps its SynData default.
			    String enFilePath =mModuleSettings.getString("en_hsr", null);
			    if(!TextUtils.isEmpty(enFilePath)){
			        if(enFilePath.equals(filePath)){
			            synData.mReverseIndex = mModuleSettings.getInt("en_hsr_index", -1);
			        }
			    }
			    setMenuDictationInfo(treeNodeList, filePath);
		}

		SynFile synFile = new SynFile(filePath, getString(R.string.hsr_en_listen), 1, R.drawable.menu_en_bg);
		synData.mSynFile = synFile;
		synData.mTreeNodeList = treeNodeList;
		synData.mFileViewInfo = fileViewInfo;
		return synData;
	}

	/**
	 * 设置自定义课时进度数据
	 * @param treeNodeList
	 * @param filePath
	 */
	private void setMenuDictationInfo(ArrayList<TreeNode> treeNodeList, String filePath){
        // getUserLog also creates mDictationLogConfigService, which saveUserLog needs, so the read
        // must come before the save.
        mLessonInfoList = getUserLog(filePath);
        // A book with no log yet gets a fresh one holding only lesson names.
        if (ListUtils.isEmpty(mLessonInfoList)) {
            saveUserLog(treeNodeList);
        } else {
            // Progress is merged only when the counts match, and then only at positions whose
            // title equals the lesson name. For example, 12 nodes against 11 logged lessons merges
            // nothing.
            if (treeNodeList.size() == mLessonInfoList.size()) {
                for (int i = 0; i < treeNodeList.size(); i++) {
                    if (treeNodeList.get(i).getTitle().equals(mLessonInfoList.get(i).getLessonName())) {
                        treeNodeList.get(i).setDictationed(mLessonInfoList.get(i).isDictationed());
                        treeNodeList.get(i).setDictationScore(mLessonInfoList.get(i).getScore());
                    }
                }
            }
        }
	}

	/**
	 * 得到同步教材的路径
	 * 
	 * @param filePath 当前教材路径
	 * @return rtFilePath 同步教材的路径
	 */
	private String getFilePathList(String filePath) {
		// Order of choice: an explicit .hsr path; else the saved "en_hsr" path (or the suggested
		// path if none is saved) when that file exists; else MediaScan's lookup for it. Null if
		// all fail.
		String rtFilePath = null;
		mModuleSettings = getSharedPreferences("单词听写", MODE_PRIVATE);
		String enHsrPath = mModuleSettings.getString("en_hsr", null);
		if (TextUtils.isEmpty(enHsrPath)) {
			if (!TextUtils.isEmpty(mSuggestBookPath)) {
				enHsrPath = mSuggestBookPath;
			}
		}
		// The extension test ignores case, so "Book.HSR" is accepted.
		if (filePath != null && filePath.toLowerCase().endsWith(".hsr")) {
			rtFilePath = filePath;
		} else if (FileUtils.isFileExist(enHsrPath)) {
			rtFilePath = enHsrPath;
		} else {
			String synFilePath = MediaScan.getSynFilePath(this, enHsrPath);
			if (synFilePath != null) {
				rtFilePath = synFilePath;
			}
		}
		return rtFilePath;
	}

	/**
	 * 得到当前的教材（hsr文件的路径）
	 * 
	 * @param intent 传来的数据源
	 */
	private String getFilePath(Intent intent) {
		String bookPath = null;
		if (intent == null) {
			return null;
		}
		Bundle bundle = intent.getExtras();
		// The suggested path is refreshed on every call, even when the intent has no extras.
		mSuggestBookPath = intent.getStringExtra("exist_book_path");
		if (bundle != null) {
			bookPath = bundle.getString("BOOKNAME_INTENT");
			// Both branches do the same thing. Because isFromNetWork runs first, a network book
			// has already cleared mIsGetSaveCoverType and keeps the current cover type.
			mCoverType = mIsGetSaveCoverType ? getSaveCoverType(): mCoverType;
		} else {
		    mCoverType = mIsGetSaveCoverType ? getSaveCoverType(): mCoverType;
		}
		return bookPath;
	}
	
	/**
	 * 获取储存的封面类型
	 * @return
	 */
	private int getSaveCoverType() {
		SharedPreferences mReadSetting = getSharedPreferences("单词听写", MODE_PRIVATE);
		int coverType = mReadSetting.getInt("coverType", 1);
		return coverType;
	}
	
	/***
	 * 如果是从网络打开时返回传入的文件路径，否则返回null
	 * 
	 * @param intent
	 * @throws Exception 
	 * */
	private String isFromNetWork(Intent intent) throws Exception {
		String filePath = null;
		if (intent == null) {
			return filePath;
		}
		String openFromKey = intent.getStringExtra("open_file_from");
		// For a network open, the file comes from the "open_file_list" extra at "open_file_index"
		// (default 0).
		if (!TextUtils.isEmpty(openFromKey) && openFromKey.equals("network_data")) {
			List<String> netWorkFileList = intent.getStringArrayListExtra("open_file_list");
			int index = intent.getIntExtra("open_file_index", 0);
			filePath = netWorkFileList.get(index);
			// An empty entry closes the screen and returns null, but getIntentData still goes on
			// to the other fallbacks.
			if (TextUtils.isEmpty(filePath)) {
				finish();
				return null;
			} else {
				// A network file that is not .hsr fails the whole load, which shows the tip and
				// finishes.
				if (!filePath.toLowerCase().endsWith(".hsr")) {
					throw new Exception();
				} else {
					mIsGetSaveCoverType = false;
				}
			}
		}
		return filePath;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the stay-time measurement started in onCreate and stores it with fixed category
		// labels.
		if (mRecordTime != null) {
			mRecordTime.recordTimeEnd("单词听写", "英语", "学习", "教辅", "小学");
			mRecordTime.insertRecord(this);
		}
		// The last book is saved before the load is cancelled.
		saveFilePath(mSynData);
		stopTreeLoadTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Audio is stopped and cleared only when no lesson audio is still playing, so a lesson
		// name keeps playing into the next screen. onResume sets the flag true again.
		if (mIsStopMedia) {
			Sound.mediaStop();
			Sound.clearBuffer();
		}
		mIsStopMedia = false;
	}

	/**
	 * Hands the current text view to the drag list.
	 */
	public void setTextView(TextView mCurrView) {
		mTreeList.setTextView(mCurrView);
	}

	/**
	 * 更新页面数据
	 */
	public void updateFragment() {
		if (mTreeListAdapter != null) {
			mTreeListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载树任务(非主线程加载tree数据)
	 * 
	 * 
	 */
	class TreeLoadTask extends AsyncTask<Void, Integer, Integer> {
		private Intent mIntent = null;

		public TreeLoadTask(Intent intent) {
			mIntent = intent;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// initMenu runs on the worker thread, and the UI work is posted with runOnUiThread
			// instead of onPostExecute.
			boolean destory = false;
			try {
				initMenu(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
				destory = true;
			}
			final boolean destory2 = destory;
			runOnUiThread(new Runnable() {
				public void run() {
					// A task cancelled by onDestroy or by a newer load leaves the screen alone.
					if (isCancelled()) {
						return;
					}
					if (destory2) {
						Utils.showTip(MenuActivity.this, "无法打开该数据！");
						finish();
					} else {
						showContent();
					}
				}
			});
			return 1;
		}
	}

	/**
	 * 初始化控件
	 * 
	 * 
	 */
	private void findAllView() {
		mBookTitleTxt = (TextView) findViewById(R.id.bookNameTxtId);
		mChangeBookBtn = (ImageButton) findViewById(R.id.selectBookBtnId);
		mBookCoverView = (BookCoverView) findViewById(R.id.bookCoverViewId);
		mBackLayout = (RelativeLayout) findViewById(R.id.menubackLayoutId);
		mTreeLayout = (RelativeLayout) findViewById(R.id.rightBackLayoutId);
		mTreeList = (DragListView) findViewById(R.id.treeListId);
		// This activity is the detector's listener, so flings reach onFling.
		mGestureDetector = new GestureDetector(this);

		// 设置封面选书监听
		mBookCoverView.setBookSelectListener(new BookCoverView.OnBookCoverViewClickListener() {
			@Override
			public void onBookCoverViewClick() {
				selectBook(mSynData);
				DaDataCollect.onClick(MenuActivity.this, "封面选书", DaDataCollect.getClassName(), null, "目录");
			}
		});
	}

	/**
	 * 设置tree的adpter
	 */
	private void setMenuAdapter() {
		if (mSynData != null && mSynData.mTreeNodeList != null) {
			// Each load builds a new adapter seeded with the restored reverse index.
			mTreeListAdapter = new TreeListAdapter(this, mSynData.mTreeNodeList, this, mSynData.mReverseIndex);
			mTreeList.setAdapter(mTreeListAdapter);
			mTreeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list position is used directly as both the tree-node index and the unit
					// index.
					enterSelectWords(mSynData, position);
					mTreeListAdapter.notifyDataSetChanged(position);
				}
			});
			mTreeList.setFocusable(true);
			mTreeList.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * 跳转到选择单词页面
	 * 
	 * @param synData
	 * @param position
	 */
	private void enterSelectWords(SynData synData, int position) {
		playLessonName(synData.mTreeNodeList.get(position));
		Bundle bundle = new Bundle();
		TiaUnitInfo unitInfo = mEnglishDictationData.getUnitInfo(position);
		int curStartModuleIndex = mEnglishDictationData.getCurPageModuleInfoIndex(unitInfo);
		bundle.putString("file_path", synData.mSynFile.getFilePath());
		// The lesson's range is offset to offset + length. For example, offset 4000 and length
		// 1200 pass start 4000 and end 5200.
		bundle.putInt("start_position", unitInfo.mTiaOffset);
		bundle.putInt("end_position", unitInfo.mTiaOffset + unitInfo.mTiaLength);
		bundle.putInt("current_module", curStartModuleIndex);
		bundle.putInt("menu_index", position);
		bundle.putString("lesson_name", synData.mTreeNodeList.get(position).getTitle());
		startActivity(this, SelectWordsActivity.class, bundle);
	}

	/**
	 * 播放课时名称音频
	 * @param item
	 */
	private void playLessonName(TreeNode item) {
		byte[] lessonVoice = mEnglishDictationData.getUnitVoice(item.getMenuContent());
		// With no lesson audio, mIsStopMedia is left as it was.
		if(lessonVoice == null || lessonVoice.length == 0){
			return;
		}else{
			mIsStopMedia = false;
			Sound.mediaPlayer(this, lessonVoice);
		}
	}

	/**
	 * 得到reverse的位置
	 */
	public int getReverseIndex() {
		// Gives -1 before any adapter exists.
		return mTreeListAdapter == null ? -1 : mTreeListAdapter.getReverseIndex();
	}

	/**
	 * 得到同步的类别
	 */
	public int getFileType() {
		// Valid only after a load has set mSynData.
		return mSynData.mSynFile.getFileType();
	}

	/**
	 * 得到自定义课时信息
	 * @return
	 */
	private ArrayList<LessonInfo> getUserLog(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // The log path is derived from the book path. The service is kept in a field for
            // saveUserLog.
            String fileLogPath = ConfigUtils.getConfigLogPath(fileName);
            if (!TextUtils.isEmpty(fileLogPath)) {
                mDictationLogConfigService = new DictationLogConfigService(this, fileLogPath);
                return mDictationLogConfigService.getDictationLog();
            }
        }
        return null;
	}

	/**
	 * 保存自定义课时信息
	 * @param TreeNodeList
	 */
	private void saveUserLog(ArrayList<TreeNode> TreeNodeList) {
        // With no service, because no log path was found, nothing is saved.
        if (mDictationLogConfigService != null) {
            ArrayList<LessonInfo> lessonInfo = new ArrayList<LessonInfo>();
            for (int i = 0; i < TreeNodeList.size(); i++) {
                // Each entry gets the node's position and title only; no score or done mark is
                // written.
                LessonInfo li = new LessonInfo(i);
                li.setLessonName(TreeNodeList.get(i).getTitle());
                lessonInfo.add(li);
            }
            mDictationLogConfigService.saveDictationLog(lessonInfo);
        }
	}
}
