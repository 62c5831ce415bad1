/*
 * Runs a keyword search for books, shows the results page by page in a pull-to-refresh grid, and
 * overlays each book's download progress. A search from SearchLayout or a pull-up goes through
 * startSeach to loadSearchData. loadSearchData hands the request either to the module handler,
 * which has the search handler chained as its successor, or straight to the search handler. Both
 * handlers report back through onHandlerCallBack. A network error sets isNoNetWork, and onResume
 * then polls every two seconds to retry. Changes on the system downloads URI start a
 * RefreshUIAsyncTask, which copies download records into the listed books.
 */
package com.gardebex.networkdata;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.gardebex.adapter.BookAndDownAdapter;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.global.ModuleParam;
import com.gardebex.handler.JuniorModuleReqHandler;
import com.gardebex.handler.JuniorSearchBookReqHandler;
import com.gardebex.handler.JuniorSubjectReqHandler;
import com.gardebex.handler.ReqHandler;
import com.gardebex.handwritelib.SearchLayout;
import com.gardebex.network.ReqParam;
import com.gardebex.pojo.BookInfo;
import com.gardebex.utils.DA;
import com.gardebex.utils.GuideWindow;
import com.gardebex.utils.Utils;
import com.gardebex.view.GracefulToast;
import com.gardebex.view.LoadingView;
import com.nd.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nd.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements ReqHandler.HandlerCallBack, PullToRefreshBase.OnRefreshListener2<GridView> {
	private static final String TAG = "SearchActivity";
	/**
	 * keyword holds the URL-encoded form that is sent as the request parameter and compared in
	 * startSeach; keywordNoencode holds the raw text used for display, analytics and retries.
	 */
	private String keyword = null;
	private String keywordNoencode = null;

	private SearchLayout mSearchLayout;
	private PullToRefreshGridView mPullGridView;
	private GridView mGridView;
	private BookAndDownAdapter adapter;
	private DownloadChangeObserver mDownloadObserver;
	private DownloadCommond mDLCommond;
	private LoadingView mLoadingView;

	private JuniorModuleReqHandler mJuniorModuleReqHandler;
	private JuniorSubjectReqHandler mJuniorSubjectReqHandler;
	private JuniorSearchBookReqHandler mJuniorSearchBookReqHandler;

	/**
	 * Set back to 1 for each new keyword and incremented when paging; loadNoData uses it to tell
	 * an empty first page from the end of the results.
	 */
	private int nowPage = 1;
	/**
	 * True after an error callback; onResume uses it to decide whether to start polling for the
	 * network.
	 */
	private boolean isNoNetWork = false;
	
	private Handler handler = new Handler();
	/**
	 * Reposts itself every 2000 ms while offline. Once the network is back, it posts
	 * runnableRemove ahead of all queued messages, so any pending copies of this runnable are
	 * dropped, and it reruns the search with the raw keyword.
	 */
	private Runnable runnable = new Runnable(){
		@Override
		public void run() {
			//重复执行的任务  
			System.out.println("=============onRun()==================");
			if(Utils.isNetworkAvailable(SearchActivity.this)){
				handler.postAtFrontOfQueue(runnableRemove);//handler移除Runnable对象 
				startSeach(keywordNoencode);
				setNoNetWork(false);
			}else{
				handler.postDelayed(this, 2000);//每两秒执行一次runnable.
			}
		}
	};
	
	/**
	 * Removes every queued instance of runnable; it is posted at the front of the queue so it runs
	 * before any of them.
	 */
	Runnable runnableRemove = new Runnable(){
	    @Override
	    public void run() {
	        handler.removeCallbacks(runnable);
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkdata_search);
		mPullGridView = (PullToRefreshGridView) findViewById(R.id.pull);
		
		mPullGridView.setScrollingWhileRefreshingEnabled(true);
		mGridView = mPullGridView.getRefreshableView();
		mGridView.setSelector(android.R.color.transparent);
		mPullGridView.setOnRefreshListener(this);
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingView1);
		// The grid shows mLoadingView whenever the adapter has no items, so LoadingView states act
		// as the empty, error and loading screens.
		mPullGridView.setEmptyView(mLoadingView);
		mLoadingView.setLoadingType(LoadingView.LoadingType.TYPE_SEARCH);
		mLoadingView.updateState(LoadingView.LoadingState.STATE_INTI);
		
		// Must be created before initGridView, because the adapter is built with mDLCommond.
		mDLCommond = new DownloadCommond(this);
		initGridView();
		handWriteEditTextInit();
		
		// The module handler gets the search handler as its successor; both report to
		// onHandlerCallBack.
		mJuniorModuleReqHandler = new JuniorModuleReqHandler();
		mJuniorSubjectReqHandler = new JuniorSubjectReqHandler();
		mJuniorSearchBookReqHandler = new JuniorSearchBookReqHandler();
		mJuniorModuleReqHandler.setContext(this);
		mJuniorModuleReqHandler.setOnHandlerCallBack(this);
		mJuniorModuleReqHandler.setSuccessor(mJuniorSearchBookReqHandler);
		mJuniorSearchBookReqHandler.setContext(this);
		mJuniorSearchBookReqHandler.setOnHandlerCallBack(this);
	}

	GuideWindow mGuideWindow;

	@Override
	public void onAttachedToWindow() {
		// Runs each time the window attaches, but the stored flag limits the guide to the first
		// visit.
		showGuideTip();
		super.onAttachedToWindow();
	}
	private void showGuideTip() {
		SharedPreferences preferences = getSharedPreferences("config",MODE_PRIVATE);
		// 如果之前没有存储,则为true
		boolean isFirstIn = preferences.getBoolean("isFirstIn_networkdata",true);
		// 首次进入时显示引导提示
		if (isFirstIn) {
			mGuideWindow = new GuideWindow(this);
			mGuideWindow.setMargin(100, 0, 0, 500);
			mGuideWindow.setTip(325, 462, R.drawable.networkdata_guide_input);
			mGuideWindow.setTipBtnPosition(40, 200);
			mGuideWindow.show(mPullGridView);
			// 修改状态
			preferences.edit().putBoolean("isFirstIn_networkdata", false).commit();
		}
	}
	
	@Override
	protected void onStop() {
		if(mSearchLayout != null){
			// Clears any handwriting left in the search box when the activity stops.
			mSearchLayout.clearWrite();
		}
		super.onStop();
	}
	
	/**
	 * True once the module handler holds a non-empty module id; loadSearchData uses it to decide
	 * whether the module must be requested first.
	 */
	private boolean ckeckHasData(){
		String mId = mJuniorModuleReqHandler.getModuleId();
		return !TextUtils.isEmpty(mId);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the guide popup if it is showing, and only finishes the activity when
		// no guide is visible.
		if(mGuideWindow != null && mGuideWindow.isShowing()){
			mGuideWindow.dismiss();
			mGuideWindow = null;
		}else{
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the network polling so the runnable cannot run after the activity is destroyed.
		handler.removeCallbacks(runnable);//handler移除Runnable对象 
		super.onDestroy();
	}

	private void handWriteEditTextInit() {

		mSearchLayout = (SearchLayout) findViewById(R.id.search_layout);
		//初始化搜索布局
		mSearchLayout.init(this);
		//实现搜索回调接口
		mSearchLayout.setOnSearchListerner(new SearchLayout.SearchListerner() {
			@Override
			public void onSearch(String searchStr) {
				// An empty string leaves the last raw keyword in place but is still passed on, so
				// startSeach shows the "no keyword" toast.
				if(!TextUtils.isEmpty(searchStr)){
					keywordNoencode = searchStr;
				}
				startSeach(searchStr);
			}
		});
		
	}
	
	/**
	 * 开始搜索
	 * @param searchStr
	 */
	private void startSeach(String searchStr){
		hideIme();
        mLoadingView.updateState(LoadingView.LoadingState.STATE_LOADING);
        // An empty keyword only shows a toast and puts the loading view back to its initial state;
        // no request is sent.
        if (TextUtils.isEmpty(searchStr)) {
            GracefulToast.showGracefulToast(this, "没有输入关键字！");
            mLoadingView.updateState(LoadingView.LoadingState.STATE_INTI);
        }else{
        	// The next page is chosen only when the argument equals the stored encoded keyword and
        	// results are on screen. For example, after "abc" returns rows, a pull-up passes "abc"
        	// again and nowPage goes from 1 to 2. Any other keyword restarts at page 1.
        	if(searchStr.equals(keyword) && !adapter.getBooksList().isEmpty()){
        		nowPage++;
        	}else{
        		
        		//单点
        		DA.DASearch(this, "搜索资料关键字", keywordNoencode, this.getClass().getName(), "", ModuleParam.getInstance().getModuelName());
        		
        		keyword = encodeKeyWord(searchStr);
        		nowPage = 1;
        		// Called only on the new-keyword path, before the first page is requested.
        		mJuniorSearchBookReqHandler.freeMemory();
        	}
        	mLoadingView.setSearchKeyWord(keywordNoencode);
        	loadSearchData();
        }
	}
	
	/**
	 * 关闭键盘
	 */
	private void hideIme(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(mSearchLayout.getWindowToken(), 0);
	}
	
	/**
	 * 显示键盘
	 */
	private void showIme(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(mSearchLayout.getWindowToken(), 0);
	}
	
	/**
	 * Builds a getSearchData request from device details, grade type, the encoded keyword and the
	 * current page. If the version name cannot be found, that parameter is left out and the
	 * request is still sent.
	 */
	private void loadSearchData() {
		ReqParam reqParam = new ReqParam("getSearchData");
		reqParam.addParam("machineId", Utils.getMachineId());
		try {
			reqParam.addParam("versionName", Utils.getVersionName(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		reqParam.addParam("packageName", this.getPackageName());
		reqParam.addParam("devicemodel", Utils.getDeviceModel());
		reqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());
		reqParam.addParam("gradeType", ModuleParam.getInstance().getDefaultGradeType());
		
		reqParam.addParam("keyword", keyword);
		reqParam.addParam("nowPage", nowPage);
		
		// With no module id yet, the module handler receives the request. Otherwise the cached
		// module id is added and the search handler is called directly.
		if(!ckeckHasData()){//没有模块信息则先查询模块
			mJuniorModuleReqHandler.handleRequest(null, reqParam);
		}else{
			//直接查询搜索结果
			reqParam.addParam("module", mJuniorModuleReqHandler.getModuleId());
			mJuniorSearchBookReqHandler.handleRequest(null, reqParam);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Called first so the pull indicator resets even when the checks below stop the search.
		mPullGridView.onRefreshComplete();
        if (TextUtils.isEmpty(keyword)) {
            GracefulToast.showGracefulToast(this, "没有输入关键字！");
            mLoadingView.updateState(LoadingView.LoadingState.STATE_INTI);
        }else if (!Utils.isNetworkAvailable(this)) {
			GracefulToast.showGracefulToast(this, "网络不给力。");
            mLoadingView.updateState(LoadingView.LoadingState.STATE_INTI);
		}else {
	        // Passes the encoded keyword so startSeach's equality check picks the paging branch.
	        startSeach(keyword);
			
			//单点
	        DA.DACustomeEvent(this, "上拉刷新", "获取更多内容", this.getClass().getName());
		}
	}
	
	/**
	 * URL-encodes the keyword as UTF-8, for example "a b" becomes "a+b". Returns null if the
	 * encoding throws.
	 */
	private String encodeKeyWord(String keyword){
		String keywordeEncode = null;
		try {
			keywordeEncode = URLEncoder.encode(keyword,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keywordeEncode;
	}
	
	private void initGridView() {
		adapter = new BookAndDownAdapter(this, mDLCommond);
		mGridView.setAdapter(adapter);
		setOnItemClickListener();
	}

	private void setOnItemClickListener() {
		// A tap opens CommentActivity with the tapped book's fields in a Bundle.
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    BookInfo info = adapter.getBooksList().get(position);
                    Intent intent = new Intent(SearchActivity.this, CommentActivity.class);
                    Bundle budle = new Bundle();
                    budle.putInt("id", info.getId());
                    budle.putString("moduleName", info.getModuleName());
                    budle.putString("grade", info.getGrade());
                    budle.putString("subject", info.getSubject());
                    budle.putString("publisher", info.getPublisher());
                    budle.putString("fileExt", info.getFileExt());
                    budle.putString("fileSize", info.getFileSize());
                    budle.putString("title", Utils.replaceHtml(info.getTitle()));
                    budle.putString("content", info.getContent());
                    budle.putString("url", info.getFilePath());
                    budle.putString("md5", info.getMd5());
                    ImageView image = (ImageView)view.findViewById(R.id.iv_cover);
                    byte[] pic;
                    // A tag on the cover view is read as a drawable resource id; without a tag the
                    // drawable currently shown is used. Either way the image is sent as bytes
                    // under "cover".
                    if(image.getTag() != null){
                    	pic = Utils.Bitmap2Bytes(Utils.drawableToBitmap(getResources().getDrawable((Integer) image.getTag())));
                    }else{
                    	pic = Utils.Bitmap2Bytes(Utils.drawableToBitmap(image.getDrawable()));
                    }
                    budle.putByteArray("cover", pic);
                    intent.putExtras(budle);
                    startActivity(intent);
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
        });
	}
	
	@Override
	public void onHandlerCallBack(Object type, Object result) {
    	// The three error types disable pulling, show the error state and empty the list. They
    	// also attach a retry action and set the offline flag so the next onResume starts polling.
    	if(type.toString().equals("error_net_type") || type.toString().equals("error_time_out") || type.toString().equals("error_sever")){
			//网络出错
    		mPullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
			
			mLoadingView.updateState(LoadingView.LoadingState.STATE_ERROR);
			
			adapter.setBooksList(new ArrayList<BookInfo>());
			setOnRefresh();
			setNoNetWork(true);
		}else{
    		// Results of module or subject requests are ignored here and return before the
    		// refresh-complete call below.
    		if (("getModuleList").equals(type) || ("getSubjectForSifting").equals(type)) {
    			return;
			}
    		
        	// A non-empty list enables pull-up for the next page, marks loading as finished and
        	// hands the list to the adapter.
        	if(result != null && !((List)result).isEmpty()){
        		if(!result.equals("null") && !((List)result).isEmpty()){
        			mPullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        			
        			mLoadingView.updateState(LoadingView.LoadingState.STATE_FINISH);
        			
        			adapter.setBooksList((List<BookInfo>) result);
    		        adapter.notifyDataSetChanged();
        		}else{
        			loadNoData();
        		}
        	}else{
        		loadNoData();
        	}
        	
        	// Ends the pull indicator and refreshes download progress for the rows now listed.
        	mPullGridView.onRefreshComplete();
        	new RefreshUIAsyncTask().execute();
        }
	}

	private void loadNoData(){
		// On the first page, no results mean "no data": pulling is disabled and the list is
		// emptied. On a later page it only means no more results, so the shown rows stay and
		// pull-up stays enabled.
		if(nowPage == 1){//设置属性，并给出没有数据的提示
			mPullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
			
			mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
			
			adapter.setBooksList(new ArrayList<BookInfo>());
		}else{
			//没有更多数据了
			mPullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			
			mLoadingView.updateState(LoadingView.LoadingState.STATE_INTI);
		}
	}
	
	private void setOnRefresh(){
		// The retry button cancels any pending polling if the network is back, searches the raw
		// keyword again and clears the offline flag.
		mLoadingView.setOnRefreshClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isNetworkAvailable(SearchActivity.this)){
					handler.removeCallbacks(runnable);
				}
				startSeach(keywordNoencode);
				
				setNoNetWork(false);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters in onPause to pair with the registration in each onResume.
		getContentResolver().unregisterContentObserver(mDownloadObserver);//解除观察者
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(isNoNetWork()){
			// Polling starts one second after resuming, and only if the last request failed on the
			// network.
			handler.postDelayed(runnable,1000);//启动runnable-判断是否有网络
		}
		
		// Created once and reused, then registered with descendants included so changes to any
		// download under that URI are reported.
		if (mDownloadObserver == null) {
			mDownloadObserver = new DownloadChangeObserver();
		}
		getContentResolver().registerContentObserver(Uri.parse("content://downloads/all_downloads"), true,
				mDownloadObserver);
		// Refreshes progress right away, since downloads may have changed while the activity was
		// paused.
		new RefreshUIAsyncTask().execute();
	}

	/**
	 * The Handler is created on the thread that builds the observer, here the main thread from
	 * onResume, so onChange is delivered there. Each change starts a new RefreshUIAsyncTask.
	 */
	class DownloadChangeObserver extends ContentObserver {
		public DownloadChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			new RefreshUIAsyncTask().execute();
		}
	}

	/**
	 * Copies download progress into each BookInfo on the calling thread. Rows with no download
	 * record are reset to zero.
	 */
	public void updateView() {
		List<BookInfo> list = adapter.getBooksList();
		// The null check in the loop condition makes a null list act like an empty one.
		for (int i = 0; list != null && i < list.size(); i++) {
			BookInfo mBookInfo = list.get(i);
			DownloadInfo mDownloadInfo = mDLCommond.getDownloadInfoByResid(mBookInfo.getId());
			applyDownloadInfo(mBookInfo, mDownloadInfo);
		}
	}

	/**
	 * When no download record exists, state, sizes, time and speed are reset, but the save path is
	 * left unchanged.
	 */
	private void applyDownloadInfo(BookInfo mBookInfo, DownloadInfo mDownloadInfo) {
			if (mDownloadInfo != null) {
				mBookInfo.setState(mDownloadInfo.getState());
				mBookInfo.setFileSizeLong(mDownloadInfo.getFileSize());
				mBookInfo.setLoadSize(mDownloadInfo.getLoadedSize());
				mBookInfo.setSavePath(mDownloadInfo.getSavePath());
			} else {
				mBookInfo.setState(0);
				mBookInfo.setLoadSize(0L);
				mBookInfo.setFileSizeLong(0L);
				mBookInfo.setNeedtime("0");
				mBookInfo.setSpeed("0");
			}
	}

	/**
	 * Snapshots the adapter's books on the main thread, looks up download records in the
	 * background, then applies them on the main thread.
	 */
	class RefreshUIAsyncTask extends AsyncTask<Void, Void, Void> {
		private final List<BookInfo> mBooks = new ArrayList<BookInfo>();
		private final List<DownloadInfo> mInfos = new ArrayList<DownloadInfo>();

		@Override
		protected void onPreExecute() {
			List<BookInfo> list = adapter.getBooksList();
			if (list != null) {
				mBooks.addAll(list);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (BookInfo book : mBooks) {
				// Exactly one entry is added per book, nulls included, so mInfos stays
				// index-aligned with mBooks for onPostExecute.
				mInfos.add(mDLCommond.getDownloadInfoByResid(book.getId()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The worker only reads download records; the rows are updated and the adapter is
			// notified on the main thread.
			for (int i = 0; i < mInfos.size(); i++) {
				applyDownloadInfo(mBooks.get(i), mInfos.get(i));
			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	public boolean isNoNetWork() {
		return isNoNetWork;
	}

	/**
	 * Passing true means the device is offline, despite the parameter name.
	 */
	public void setNoNetWork(boolean isNetWork) {
		this.isNoNetWork = isNetWork;
	}
}
