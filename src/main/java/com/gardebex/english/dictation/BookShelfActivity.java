/*
 * Shows the dictation books found on storage as a shelf and hands the chosen book back to the
 * activity that started it. On creation it looks up the views, fills the shelf from a saved config
 * database (or scans the supported folders when nothing is saved), and starts an auto-refresh
 * helper that talks to the activity through onGetBookPathList, onBookRefresh and onBookScan. Two
 * flags are shared by the click, key and result handlers: mIsSearchOver blocks opening a book
 * while a scan runs, and mIsEnterNewWindow stops a second screen from launching before the first
 * one returns. Download items are refreshed on resume and on every change in the download
 * provider, and the shelf list is written back to the database on stop.
 */
package com.gardebex.english.dictation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.bookshelf.BookShelf;
import com.gardebex.bookshelf.BookShelfOnSlideListener;
import com.gardebex.bookshelf.DownloadBookInfo;
import com.gardebex.bookshelf.OnConvertPropertyListener;
import com.gardebex.bookshelf.OnSyncBookShelfSelectListener;
import com.gardebex.bookshelfautorefreshlib.AutoRefreshBookShelf;
import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DaDataCollect;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.english.bookshelf.BookShelfFileSorter;
import com.gardebex.english.bookshelf.DictationBookInfoAchiever;
import com.gardebex.english.bookshelf.ScaleSpriteActivity;
import com.gardebex.english.config.BookInfoConfigService;
import com.gardebex.english.config.SynBookInfo;
import com.gardebex.english.util.ConstData;
import com.gardebex.utils.DebugTool;
import com.gardebex.utils.Utils;
import com.gardebex.utils.FileUtils;
import com.gardebex.networkdata.DownLoadActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 书架的活动类
 * 显示和操作书籍的入口活动类
 */

public class BookShelfActivity extends BaseActivity implements BookShelf.BookShelfSearchMonitor,AutoRefreshBookShelf.AutoRefreshListener{

	/**
	 * Set on the first window focus change, so the user guide is offered at most once per activity
	 * instance.
	 */
	private boolean isGuideShow = false;	// 引导图标活动类是否展示过
	
	/**
	 * Width and height sent with the cover position to ScaleSpriteActivity when a book is
	 * long-pressed.
	 */
	private static final int BOOK_WIDTH = 170;			//绘制的书的宽度
	private static final int BOOK_HEIGHT = 218;			//绘制的书的高度
	
	static {
		// Runs once when the class loads, so these global shelf switches are already set when
		// onCreate builds the shelf view.
		BookShelf.SetBookCoverShadowOn(true);		// 设置书籍封面阴影
		BookShelf.SetBookVisionOn(true);
		BookShelf.EnableContinueLearn(false);		// 取消继续看书的模块
		BookShelf.PrintBookNameOnCover(true);		// 书籍名称和封面一起打印
	}

	/**
	 * Cleared by refreshBookShelf and set again only after SearchOver; while it is false,
	 * selecting or long-pressing a book does nothing.
	 */
	private boolean mIsSearchOver = true;			// 搜索是否完毕
	/**
	 * Set before the download, enlarge or open screen is launched and reset in onResume or
	 * onActivityResult, so repeated taps launch only one screen.
	 */
	private boolean mIsEnterNewWindow = false;		// 判别是否打开新界面
	/**
	 * Decides what Back does once the scan bar and edit mode are closed: false exits all
	 * activities, true only finishes this one.
	 */
	private boolean mHasBook = false;				// 是否有书
	private RelativeLayout mScanLayout = null;		// 显示扫描按钮的layout
	private Button mScanBtn = null;					// 扫描按钮
	private Button mAddBtn = null;					// 下载按钮
	private Button mEditDownBtn = null;				// 编辑和完成按钮的二合一实现
	private RelativeLayout mBackLayout = null;		// 背景布局
	private BookShelf mBookShelf = null;			// 书架实现
	private BookInfoConfigService mBookInfoConfigService = null;		// 获取配置文件数据类
	private DictationBookInfoAchiever mDictationBookInfoAchiever = null;			// 数据获取类
	/**
	 * Created lazily in onResume, registered there and unregistered in onPause.
	 */
	private DownloadChangeObserver mDownloadObserver = null;
	private AutoRefreshBookShelf mAutoRefreshBookShelf = null;
	
	private EnglishDictationApplication mApplication = null;			// 获取全局资源管理

	/**
	 * 功能描述：  创建Activity实例时被回调
	 * 参数： savedInstanceState - 包含Activity之前被暂停状态信息的Bundle对象。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBookShelfActivity();
	}
	
	/**
	 * 功能描述：  当设备配置发生变更时被呼叫
	 * 参数：newConfig - Configuration的新配置参数
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the shelf setup for the new orientation before the base class handles the
		// change.
		initScreenOrientation();
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 功能描述：  当发生了松开按钮的动作时发生
	 * 参数：keyCode - 当前的按键值
	 * 参数：event - 按键事件值，在KeyEvent里描述
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A Menu release opens the scan bar, and the key is still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showScanBtn();
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * 功能描述：  Activity窗口获得或失去焦点时被调用
	 * 参数： hasFocus - 如果窗口获得了焦点则为true，否则为假
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only the first numeric argument depends on the shelf: 800 when it holds no books, 690
		// otherwise.
		if(!isGuideShow){
			if (mBookShelf != null && mBookShelf.GetAllBookCount() == 0) {
				showUserGuide(mBackLayout, getClass().getName(), R.drawable.user_guide_add_book_background, 800, 60, 130, 250);		// 显示引导图标
			} else {
				showUserGuide(mBackLayout, getClass().getName(), R.drawable.user_guide_add_book_background, 690, 60, 130, 250);		// 显示引导图标
			}
			
			isGuideShow = true;
		}
	}

	@Override
	public ArrayList<String> onGetBookPathList() {
		// Returns null, not an empty list, when the shelf or its native book list is missing;
		// otherwise it returns one path per book on the shelf.
		ArrayList<String> localBookPathList = null;
		if(mBookShelf != null){
			ArrayList<BookInfo> localBookInfoList = mBookShelf.GetAllNativeBookInfo();
			if(localBookInfoList != null){
				localBookPathList = new ArrayList<String>();
				for(BookInfo oneBookInfo : localBookInfoList){
					localBookPathList.add(oneBookInfo.bookPath);
				}
			}
		}
		return localBookPathList;
	}
	
	@Override
	public void onBookRefresh(ArrayList<String> bookPathList) {
		if(mBookShelf != null && mDictationBookInfoAchiever != null && bookPathList != null){
			final ArrayList<BookInfo> addBookInfoList = new ArrayList<BookInfo>();
			for(String oneValue : bookPathList){
				BookInfo oneBookInfo = mDictationBookInfoAchiever.GetBookInfoWithOutCover(oneValue);
				if(oneBookInfo != null){
					// The shelf name is the file name without its extension, e.g.
					// "/sdcard/dict/unit1.hsr" gives "unit1".
					oneBookInfo.bookName = oneValue.substring(oneValue.lastIndexOf("/") + 1, oneValue.lastIndexOf("."));
					oneBookInfo.bookPath = oneValue;
					addBookInfoList.add(oneBookInfo);
				}				
			}
			// The info list is built on the calling thread, but items are added to the shelf view
			// only on the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mBookShelf != null && addBookInfoList != null){
						mBookShelf.addItemList(addBookInfoList);
					}
				}
			});
		}

	}

	@Override
	public void onBookScan() {
		// Unlike the scan button, this rescans only the SD card root.
		refreshBookShelf(new String[]{ConstData.SDCARD});
	}
	
	/**
	 * BookShelf查找完毕后回调
	 */
	@Override
	public void SearchOver() {
		if(mBookShelf != null && mEditDownBtn != null){
			if(mBookShelf != null){
				DebugTool.println("bookCount == " + mBookShelf.GetAllBookCount());
				// The Edit button is hidden on an empty shelf because there is nothing to edit.
				mEditDownBtn.setVisibility(mBookShelf.GetAllBookCount() == 0 ? View.GONE : View.VISIBLE);		// 没有书本则不显示编辑按钮
				// Posting the flag reset lets runnables already queued on the shelf run first, so
				// books stay locked until then.
				mBookShelf.post(new Runnable() {
					
					@Override
					public void run() {
						mIsSearchOver = true;
					}
				});
			}else{
				mIsSearchOver = true;							// 搜索完毕
			}
			
		}
	}

	/**
	 * 功能描述：  处理用户界面的点击事件
	 * 参数：v - 被点击的元素
	 */
	public void onClick(View v) {
		// Does nothing before the shelf exists or after onDestroy clears it. The edit, add and
		// scan buttons each log an analytics event after their action; the no-data view only opens
		// the download screen.
		if(mBookShelf != null){
			switch (v.getId()) {
			case R.id.edit:
				// changeEditState toggles: state 2 leaves edit mode, and any other value enters
				// it.
				int editState = mBookShelf.GetBookShelfEditState();		// 编辑或者完成的状态
				changeEditState(editState);
				DaDataCollect.onClick( this, "书架编辑资料", DaDataCollect.getClassName(), null, "书架");
				break;
			case R.id.add:
				getNetData();
				DaDataCollect.onClick( this, "书架添加资料", DaDataCollect.getClassName(), null, "书架");
				break;
			case R.id.scanBtnId:
				hideScanBtn();
				// The full scan covers every supported folder, not only the SD card.
				refreshBookShelf(ConstData.SEARCH_SUPPORT_PATH);    //扫描支持的目录并刷新书架
				DaDataCollect.onClick( this, "书架全盘扫描", DaDataCollect.getClassName(), null, "书架");
				break;
			case R.id.nodata:
				getNetData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 功能描述：  当发生了按下按钮的动作时发生的事情响应
	 * 参数：keyCode - 当前的按键值
	 * 参数：event - 按键事件值，在KeyEvent里描述
	 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is never passed to super, so the default finish does not run; its three cases are
		// tried in order: close the scan bar, then leave edit mode, then leave the shelf.
		boolean onKeyDown = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			if (mScanLayout.getVisibility() == View.VISIBLE) {	// 若扫描按钮栏还被显示着
				hideScanBtn();		
			} else {
				if(mBookShelf != null && 2 == mBookShelf.GetBookShelfEditState()){		//编辑状态下,退出编辑状态
					changeEditState(2);
				} else {
					if(!mHasBook){
						mApplication.exitAllActivity();
					}else{
						finishActivity();
					}
				}
			}
			break;
		default:
			onKeyDown = super.onKeyDown(keyCode, event);
			break;
		}
		return onKeyDown;
	}

	/**
	 * 功能描述： Activity被系统销毁前被调用
	 * 输入参数： 无
	 * 输出参数： 无
	 */
	@Override
	protected void onDestroy() {
		// Releases the helper and the shelf before the base class tears the activity down.
		finishApplication();
		super.onDestroy();
	}
	
	@Override
	protected void onStop(){
		// Saving on stop keeps the database in step with books added or removed in this session.
		saveConfigFile();
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		// Undoes what onResume sets up, so no download change reaches a paused shelf.
		if(mAutoRefreshBookShelf != null){
			mAutoRefreshBookShelf.onPause();
		}
		if(mDownloadObserver != null){
			getContentResolver().unregisterContentObserver(mDownloadObserver);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Returning to this screen by any path allows a new screen to be launched.
		mIsEnterNewWindow = false;
		super.onResume();
		if(mAutoRefreshBookShelf != null){
			mAutoRefreshBookShelf.onResume();
		}
        // The observer is created once but registered on every resume, including descendant URIs,
        // to match the unregister in onPause.
        if(null == mDownloadObserver){
            mDownloadObserver = new DownloadChangeObserver();
        }
        if(mBookShelf != null){
        	mBookShelf.SummitAddDownloadOver();
        }

        getContentResolver().registerContentObserver(Uri.parse("content://downloads/all_downloads"),true, mDownloadObserver);
        // Runs one refresh at once, because download changes made while paused were not observed.
        new RefreshUIAsyncTask().execute();
	}

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 818 is the request code getNetData uses; any other code only clears the launch lock.
    	switch(requestCode) {
			case 2:
				mIsEnterNewWindow = false;
				if(mBookShelf != null){
					mBookShelf.SummitAddDownloadOver();
				}
				break;
			case 818:	// 从资料下载界面返回
				if (mBookShelf != null) {
					DebugTool.println("通知书本更新........");
					mBookShelf.SummitAddDownloadOver();
					// The lock is released 1500 ms late, so a tap made just as the download screen
					// closes does not open another one.
					mBookShelf.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mIsEnterNewWindow = false;
						}
					}, 1500);
					// Leaves edit mode and shows or hides the Edit button according to the new
					// book count.
					changeEditState(2);
				} else {
					mIsEnterNewWindow = false;
				}
				break;
			default:
				mIsEnterNewWindow = false;
				break;
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * 功能描述：  显示扫描按钮
	 * 输入参数： 无
	 * 输出参数： 无
	 */
	private void showScanBtn() {
		// Acts only on an actual visibility change, so the slide animation does not replay.
		if (mScanLayout.getVisibility() != View.VISIBLE) {
			mScanLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.book_refresh_in);
			mScanBtn.startAnimation(animation);
		}
	}
	
	/**
	 * 功能描述：  隐藏扫描按钮
	 * 输入参数： 无
	 * 输出参数： 无
	 */
	private void hideScanBtn() {
		// The out-animation runs on the button while its bar is set to GONE.
		if (mScanLayout.getVisibility() == View.VISIBLE) {
			mScanLayout.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.book_refresh_out);
			mScanBtn.startAnimation(animation);
		}
	}
	
	/**
	 * 功能描述： 初始化BookShelfActivity(设置启动BookShelf的参数)
	 * 输入参数： 无
	 * 输出参数： 无
	 */
	private void initBookShelfActivity() {
		// The layout must be set before showContent looks up views; the auto-refresh helper starts
		// last, once the shelf is ready.
		setContentView(R.layout.activity_bookshelf_layout);
		showContent();
		initAutoRefreshBookShelf();
	}
	private void initAutoRefreshBookShelf(){
		// The helper gets this activity both as context and as its listener, plus the supported
		// suffixes without a leading dot.
		mAutoRefreshBookShelf = new AutoRefreshBookShelf(this, this, ConstData.SEARCH_SUPPORT_NOPOINT_SUFFIX);
		mAutoRefreshBookShelf.getChangedFileList();
	}
	
	/**
	 * 功能描述： 对书架显示内容的设置
	 * 输入参数： 无
	 * 输出参数： 无
	 */
	private void showContent() {

		// findAllView must run first because initBookShelf and initScreenOrientation both use
		// mBookShelf and mBackLayout.
		findAllView();		//获取所有需要显示的内容
		getIntentData();
		initBookShelf();
		initScreenOrientation();
	}

	/**
	 * 功能描述： 从Intent中获取传入的数据
	 * 输入参数： 无
	 * 输出参数： 无
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if(intent != null) {
			// A missing extra counts as no book.
			mHasBook = intent.getBooleanExtra("has_book", false);	// 获取是否有书
		}
	}

	/**
	 * 功能描述： 初始化横竖屏的布局布置
	 * 输入参数： 无
	 * 输出参数： 无
	 */
	private void initScreenOrientation() {
		// Both orientations use row height 338 and the same init values and differ only in the
		// portrait flag; any other orientation value leaves the shelf unchanged.
		if(mBookShelf != null && mBackLayout != null){
			if (getResources().getConfiguration().orientation 
					== Configuration.ORIENTATION_LANDSCAPE) {			//横屏
				mBookShelf.setRowHeight(338);
				mBookShelf.InitBookShelfWith(0, 45, 0);
				setBookShelfBackground(false);
				
			} else if (getResources().getConfiguration().orientation 
					== Configuration.ORIENTATION_PORTRAIT) {	//竖屏
				mBookShelf.setRowHeight(338);				
				mBookShelf.InitBookShelfWith(0, 45, 0);
				setBookShelfBackground(true);
			}
		}
	}
	
	/**
	 * 保存配置文件的书本数据
	 */
	private void saveConfigFile(){
		// An empty shelf is never saved, so a shelf that is still loading cannot overwrite the
		// stored list. The write also needs FileUtils.isSpaceEnough to pass for the app's files
		// directory.
		if(mBookShelf != null && mBookShelf.GetAllBookCount() > 0){
			if(mBookInfoConfigService == null){
				mBookInfoConfigService = new BookInfoConfigService(this, "DictationEnBookInfo.db"); 
			}
			if(FileUtils.isSpaceEnough(getFilesDir().getAbsolutePath() + File.separator, 5)){
				if(mBookShelf != null){
					mBookInfoConfigService.saveBookInfoConfig(mBookShelf.GetAllNativeBookInfo());
				}
				
			}
		}
	}
	
	
	/**
	  * 调用BookShelf进行添加内部模块
	  */
	private void addBookToBookShelf() {
		// Books saved last time are restored from the database. A null result triggers a full
		// scan, while an empty list only ends adding with no books.
		mBookShelf.AddModuleDownloadTask("单词听写");
		mBookInfoConfigService = new BookInfoConfigService(this, "DictationEnBookInfo.db"); 
		ArrayList<SynBookInfo> localBookInfoList = mBookInfoConfigService.getBookInfoConfig(ConstData.SEARCH_SUPPORT_SUFFIX);
		if(localBookInfoList != null){
			for (SynBookInfo oneSynBookInfo : localBookInfoList) {
				mBookShelf.AddItem(oneSynBookInfo);
			}
			mBookShelf.SummitAddOver();
		}else{
			refreshBookShelf(ConstData.SEARCH_SUPPORT_PATH);
		}
		
	}

	/**
	 * 刷新书架
	 * @param path 路径
	 */
	private void refreshBookShelf(String[] path) {
		if (mBookShelf != null) {
			// SearchOver sets this back to true when the scan ends.
			mIsSearchOver = false;
			mBookShelf.RefreshBookShelf(path, ConstData.SEARCH_SUPPORT_SUFFIX);		//根据设置的目录和后缀刷新书架
			// A rescan also leaves edit mode.
			changeEditState(2);
		}
	}
	
	/**
	 * 释放书架资源
	 */
	private void finishApplication(){
		// The search is stopped before books are removed and the cache released. mBookShelf is
		// then nulled, so later callbacks and the background task see no shelf and skip their
		// work.
		mAutoRefreshBookShelf.unregisterAutoRefreshBookShelf();
        if(mBookShelf != null){
        	mBookShelf.StopSearch();
			mBookShelf.RemoveAllBook();
			mBookShelf.ManualReleaseCache();
			mBookShelf = null;
			System.gc();
        }
	}
	
	/**
	  * 设置保存的书籍类型模式
	  */
	private void saveCoverType(int coverType) {
	    // The cover type is kept in a private preferences file and commit writes it at once.
	    SharedPreferences settings = getSharedPreferences("单词听写", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("coverType", coverType);
		editor.commit();
	}
	
	/**
	  * 获得保存的书籍类型
	  */
	private int getSaveCoverType() {
	    SharedPreferences settings = getSharedPreferences("单词听写", Context.MODE_PRIVATE);
	    // With no saved value, cover type 1 is used.
	    int coverType = settings.getInt("coverType", 1);
	    return coverType;
	}
	
	/**
	 * 设置书本被选择
	 */
	private void setBookShelfSelectListener() {
		mBookShelf.SetBookSelectListener(new OnSyncBookShelfSelectListener() {
			
			@Override
			public boolean SelectBook(BookInfo bookInfo,View book_view) {
				// The result is true only when an existing ".hsr" book was opened; the add item, a
				// missing file, another suffix or a running search all return false.
				boolean isSelect = false;
				if(bookInfo.isAddItem == true){
					getNetData();
				}else{
					String bookPath = bookInfo.bookPath;		// 获取书籍路径
					if(!FileUtils.isFileExist(bookPath)){
						Utils.showTip(BookShelfActivity.this, "文件不存在，请进入“资料下载”下载相关最新数据！");
						isSelect = false;
					}else{
						// The suffix check ignores case, so ".HSR" also opens.
						if(bookPath.toLowerCase().endsWith(".hsr")){
							if(mIsSearchOver == true){
								openBook(bookInfo,book_view);
								isSelect = true;				
							}
						}
					}
					
				}
				
				return isSelect;
			}
			
			@Override
			public void DetailBook(BookInfo bookInfo) {
				if(!FileUtils.isFileExist(bookInfo.bookPath)){
					Utils.showTip(BookShelfActivity.this, "文件不存在，请进入“资料下载”下载相关最新数据！");
				}else{
					if(mIsSearchOver == true){
						
					}
				}
			}
			
			@Override
			public void DeleteBook(BookInfo bookInfo) {
				deleteBook(bookInfo);
			}
			
			@Override
			public void LongClickBook(BookInfo bookInfo,View book_view,Rect cover_bound) {
				if(!FileUtils.isFileExist(bookInfo.bookPath)){
					Utils.showTip(BookShelfActivity.this, "文件不存在，请进入“资料下载”下载相关最新数据！");
				}else{
					if(mIsSearchOver == true){
						showBookLargePicture(bookInfo,book_view,cover_bound);
					}		
				}	
			}

			@Override
			public DownloadInfo onUpdateClicked(DownloadBookInfo info) {
				return null;
			}

			@Override
			public void DeleteDownloadingBook() {
				// When the last downloading book is removed, edit mode is left so the Edit button
				// hides.
				if(mBookShelf != null && mBookShelf.GetAllBookCount() == 0){
					changeEditState(2);
				}
			}
		});
	}
	
	/**
	  * 显示大图相关资料
	  */
	private void showBookLargePicture(BookInfo bookInfo, View book_view, Rect cover_bound) {
		// The enlarge screen gets the cover's top-left corner in shelf-parent coordinates: shelf
		// offset plus cover bounds plus the book view's offset. For example, shelf left 30, cover
		// left 10 and view x 200 give 240.
		if(!mIsEnterNewWindow){
			mIsEnterNewWindow = true;
			try {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				float leftPos = mBookShelf.getLeft() + cover_bound.left + book_view.getX();
				float topPos = mBookShelf.getTop() + cover_bound.top + book_view.getY();
				intent.setClass(this, ScaleSpriteActivity.class);
				bundle.putFloat("lu_x", leftPos);
				bundle.putFloat("lu_y", topPos);
				bundle.putInt("bookWidth", BOOK_WIDTH);
				bundle.putInt("bookHeight", BOOK_HEIGHT);
				bundle.putInt("bookCoverType", mDictationBookInfoAchiever.getmCoverType());
				bundle.putString("bookPathName", bookInfo.bookPath);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开书本
	 */
	private void openBook(final BookInfo bookInfo,View book_view) {

		if(!mIsEnterNewWindow){
			mIsEnterNewWindow = true;
			// The shelf is saved before leaving, since this activity finishes right after.
			saveConfigFile();
			enterMenuActivity(bookInfo);				//进入打开书本窗口
		}
	}
	
	/**
	  * 打开书本的实现
	  */
	private void enterMenuActivity(BookInfo bookInfo) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller receives the book path and the current cover type, with result code 2.
		bundle.putString("BOOKNAME_INTENT", bookInfo.bookPath);		//向下一级传递最新的最新路径与类型
		bundle.putInt("cover_type", mDictationBookInfoAchiever.getmCoverType());
		intent.putExtras(bundle);
		setResult(2, intent);		//返回书架父级
		finishActivity();
	}
	
	 /** 结束该activity
     */
    private void finishActivity() {
        finish();
        // Called after finish so the closing animation replaces the default one.
        overridePendingTransition(R.anim.bookshelf_left_in, R.anim.bookshelf_right_out);
    }
	
	/**
	  * 删除书本
	  */
	private void deleteBook(BookInfo bookInfo) {
		String bookPath = (bookInfo.bookPath);
		if (!TextUtils.isEmpty(bookPath)) {
			File file = new File(bookPath);
			// Only the book's own file is removed; the other books in its folder stay.
			File[] files = { file };
			// Only regular files are deleted; a path that names a folder or nothing is left alone.
			if (null != files) {
				for(File oneFile : files){
					if(oneFile.isFile()){
						System.out.println("filePath == " + oneFile.getPath());
						FileUtils.removeFile(oneFile.getPath());
					}
				}
				
			}
			// Edit mode is left when the shelf reports no books left.
			if (mBookShelf.GetAllBookCount() == 0) {
				changeEditState(2);
			}

		}
	}

	/**
	 * 属性设置（有关内部模块的获取与设置）
	 */
	private void initBookShelf(){
		// The info achiever is set with the saved cover type before addBookToBookShelf adds any
		// books.
		mBookShelf.SetBookShelfSearchMonitor(this);											// 设置查询监听实现
		mBookShelf.SetBookShelfFileSorter(new BookShelfFileSorter(this));	// 设置文件排序的实现
		mBookShelf.setOnSlideListener(new BookShelfOnSlideListener() {
			
			@Override
			public void onHorizontalSlide() {
				 DebugTool.println(" onHorizontalSlide ");
				 int bookCoverType = mDictationBookInfoAchiever.getmCoverType();
				 // Each horizontal slide switches all covers to the other type.
				 bookCoverChange(bookCoverType);
			}
		});
		mBookShelf.setOnConvertPropertyListener(new OnConvertPropertyListener() {
			
			@Override
			public int subjectConvertNet2FileStyle(int netSubjectId, String sufix) {
				// Net subject and grade ids are used as file ids unchanged, whatever the suffix.
				return netSubjectId;
			}
			
			@Override
			public int gradeConvertNet2FileStyle(int netGradeId, String sufix) {
				return netGradeId;
			}
		});
		mBookShelf.SetSuffixForDepressFileRefresh(ConstData.SEARCH_SUPPORT_SUFFIX);		// 设置查询格式
        mDictationBookInfoAchiever = new DictationBookInfoAchiever();
        mDictationBookInfoAchiever.setmCoverType(getSaveCoverType());
        mBookShelf.SetBookInfoAchiver(mDictationBookInfoAchiever);
		addBookToBookShelf();
		setBookShelfBackGround();
		setBookShelfSelectListener();
	}
	
	/**
	 * 获取activity_bookshelf_layout中的所有控件
	 * 
	 */
	private void findAllView() {
		mBackLayout = (RelativeLayout) findViewById(R.id.bookshelf_layoutId);		// 获取底层书架的布局
		mBookShelf = (BookShelf) findViewById(R.id.bookShelf);			// 书架
		mEditDownBtn = (Button) findViewById(R.id.edit);				// 编辑与完成的二合一实现
		mAddBtn = (Button) findViewById(R.id.add);						// 下载
		mScanLayout = (RelativeLayout) findViewById(R.id.scanLayoutId); // 扫描布局实现
		mScanBtn = (Button) findViewById(R.id.scanBtnId);				// 扫描
		// Any touch on the scan bar's layout hides it and consumes the event.
		mScanLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				hideScanBtn();
				return true;
			}
		});
		mApplication = (EnglishDictationApplication) getApplication();	
	}
	/**
	  * 设置底层背景样式
	  */
	private void setBookShelfBackground(boolean isProtriat) {
		
	}
	
	/**
	  * 请求获取资料
	  */
	private void getNetData(){
		// Request code 818 lets onActivityResult tell this screen's return from others.
		if(!mIsEnterNewWindow){
			mIsEnterNewWindow = true;
			
			Intent intent = new Intent(this, DownLoadActivity.class);
			intent.putExtra("moduel_name", "单词听写");
			intent.putExtra("reserve", "英语听写");
			intent.putExtra("issynchronized", false);
			intent.putExtra("grade_type", 1);
			intent.putExtra("open_file_action", "gardebex.intent.action.dictation.NetData");
			startActivityForResult(intent, 818);
		}
	}
	
	/**
	 * 改变书本的封面
	 * @param bookCoverType	封面的类型
	 */
	private void bookCoverChange(int bookCoverType) {
		// Toggles between the two cover types: 1 becomes 2, and 2 or any other value becomes 1.
		// The shelf redraws its covers, then the new type is saved.
		int coverType = bookCoverType;
		if (mDictationBookInfoAchiever != null) {
			if (coverType == 1) {
				coverType = 2;
			} else {
				coverType = 1;
			}
			mDictationBookInfoAchiever.setmCoverType(coverType);
			mBookShelf.ManualChangeBookCover();
			saveCoverType(coverType);
		}
	}
	
	/**
	  * 进行书架显示背景、样式的设置
	  */
	private void setBookShelfBackGround() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// setMargins takes pixels: 30 on both sides, 22 on top, 0 at the bottom.
		layoutParams.setMargins(30, 22, 30, 0);
		mBookShelf.setLayoutParams(layoutParams);
		
	}
	
	/**
	  * 改变编辑的状态
	  */
	private void changeEditState(int editState) {
		// 2 is passed when the shelf is being edited: this switches it back to state 1, shows Add,
		// and shows Edit only if books remain. Any other value enters state 2 and hides Add as
		// INVISIBLE, so it still keeps its space.
		if (editState == 2) {
			mAddBtn.setVisibility(View.VISIBLE);
			mBookShelf.SetBookShelfEditState(1);
			mEditDownBtn.setBackgroundResource(R.drawable.bookshelf_edit_bg);
			DebugTool.println("bookCount == " + mBookShelf.GetAllBookCount());
			mEditDownBtn.setVisibility(mBookShelf.GetAllBookCount() == 0 ? View.GONE : View.VISIBLE);		// 没有书本则不显示编辑按钮
		} else {
			mAddBtn.setVisibility(View.INVISIBLE);
			mBookShelf.SetBookShelfEditState(2);
			mEditDownBtn.setBackgroundResource(R.drawable.bookshelf_done_bg);
		}
	}

    /**
     * @ClassName: DownloadChangeObserver
     */
    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver() {
            // The Handler binds to the thread that builds the observer (onResume, the UI thread),
            // so onChange runs there and can start the AsyncTask.
            super(new Handler());
        }

        @Override
        public void onChange(final boolean selfChange) {
            // Each change notice starts its own refresh task.
            new RefreshUIAsyncTask().execute();
        }
    }
    
    /**
     * @ClassName: RefreshUIAsyncTask
     */
    class RefreshUIAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... params) {
            // Reads the field once, so a shelf nulled by finishApplication during the call is not
            // read twice.
            BookShelf bookShelf = mBookShelf;
            if (null != bookShelf) {
                bookShelf.updateDownLoadItems();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            if (null != mBookShelf) {
                // onPostExecute runs on the UI thread, where the shelf's views may be updated.
                mBookShelf.updateDownLoadItemsUi();
            }
        }
    }
    
}
