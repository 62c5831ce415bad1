/*
 * Shows the downloadable items for one title and their download state. onCreate stores the module
 * name and grade type from the intent in the ModuleParam and VideoParam singletons, chains three
 * request handlers and sends a "getBookInfo" request into the first one. Results return through
 * onHandlerCallBack, which matches the type string to show the book title, fill the PagerAdapter,
 * or switch the LoadingView to its no-data or error state. After a network error, isNoNetWork is
 * set and onResume starts a Runnable that checks connectivity every two seconds until a reload can
 * begin. While the activity is resumed, a ContentObserver on the downloads provider triggers
 * background refreshes of the adapter's download info.
 */
package com.gardebex.networkdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardebex.adapter.PagerAdapter;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.global.ModuleParam;
import com.gardebex.global.VideoParam;
import com.gardebex.handler.JuniorModuleReqHandler;
import com.gardebex.handler.JuniorSynBookReqHandler;
import com.gardebex.handler.JuniorTPListReqHandler;
import com.gardebex.handler.ReqHandler;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.pojo.BookInfo;
import com.gardebex.utils.Utils;
import com.gardebex.view.DownLoadStateView;
import com.gardebex.view.LoadingView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PagerDownLoadActivity extends Activity implements ReqHandler.HandlerCallBack,
		DownLoadStateView.OnStateChange{
	
	/**
	 * Intent extra keys; onCreate and loadData read MODUEL_NAME, TITLE and GRADE_TYPE.
	 */
	public static final String MODUEL_NAME = "moduel_name";
	public static final String TITLE = "title";
	public static final String PRESS = "press";
	public static final String SUBJECT = "subject";
	public static final String GRADE_TYPE = "grade_type";
	private ListView mListView;
	private TextView mName;
	private Button mDelete;
	private Button mBtnClear;
	private PagerAdapter mPagerAdapter;
	
	private LoadingView mLoadingView;
	/**
	 * Set to true by onHandlerCallBack on any of its three error types, and cleared by a reload or
	 * a non-empty list; onResume starts the retry loop only while it is true.
	 */
	private boolean isNoNetWork = false;
	
	private Handler handler = new Handler();
	
	/**
	 * Retry loop: while offline it reposts itself every 2000 ms; once online it removes pending
	 * copies of itself, reloads and clears the no-network flag.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if(Utils.isNetworkAvailable(PagerDownLoadActivity.this)){
				// Runs ahead of other queued messages and removes any other pending copy of this
				// Runnable, such as one posted by a later onResume, so that only one reload
				// starts.
				handler.postAtFrontOfQueue(runnableRemove);
				loadData();
				setNoNetWork(false);
			}else{
				handler.postDelayed(this, 2 * 1000);
			}
		}
	};
	
	Runnable runnableRemove = new Runnable() {
		
		@Override
		public void run() {
			handler.removeCallbacks(runnable);
		}
	};
	
	/**
	 * Created lazily in onResume and registered there, then unregistered in onPause, so it only
	 * receives changes while the screen is resumed.
	 */
	protected DownloadChangeObserver mDownloadObserver;
	
	private JuniorModuleReqHandler mJuniorModuleReqHandler;
	private JuniorSynBookReqHandler mJuniorSynBookReqHandler;
	private JuniorTPListReqHandler mJuniorTPListReqHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networddata_download_pager);
		
		mListView = (ListView) findViewById(R.id.pager_list);
		mName = (TextView) findViewById(R.id.name);
		mDelete = (Button) findViewById(R.id.delete);
		mLoadingView = (LoadingView) findViewById(R.id.loadingView1);
		mLoadingView.setLoadingType(LoadingView.LoadingType.TYPE_PAGER);
		mBtnClear = (Button) findViewById(R.id.clear);
		
		mPagerAdapter = new PagerAdapter(this, new DownloadCommond(this));
		mListView.setAdapter(mPagerAdapter);
		
		Intent intent = getIntent();

		String moduelName = intent.getStringExtra(MODUEL_NAME);
		String title = intent.getStringExtra(TITLE);

		// Grade type defaults to 2 when the extra is absent; loadData uses the same default.
		int gradeType = intent.getIntExtra(GRADE_TYPE, 2);

		ModuleParam.getInstance().setModuelName(moduelName);
		ModuleParam.getInstance().setGradeType(gradeType);
		// VideoParam gets the module name with a "-pager" suffix, so "math" becomes "math-pager".
		VideoParam.getInstance().setModuelName(moduelName + "-pager");
		VideoParam.getInstance().setGradeType(gradeType);
		
		mJuniorModuleReqHandler = new JuniorModuleReqHandler();
		mJuniorSynBookReqHandler = new JuniorSynBookReqHandler();
		mJuniorTPListReqHandler = new JuniorTPListReqHandler();
	
		mJuniorModuleReqHandler.setContext(this);
		mJuniorModuleReqHandler.setOnHandlerCallBack(this);
		// setSuccessor links the handlers in the order module, book, then list; each one reports
		// to this activity, so onHandlerCallBack can be called by any of them.
		mJuniorModuleReqHandler.setSuccessor(mJuniorSynBookReqHandler);
		mJuniorSynBookReqHandler.setContext(this);
		mJuniorSynBookReqHandler.setOnHandlerCallBack(this);
		mJuniorSynBookReqHandler.setSuccessor(mJuniorTPListReqHandler);
		mJuniorTPListReqHandler.setContext(this);
		mJuniorTPListReqHandler.setOnHandlerCallBack(this);
		
		
		mLoadingView.updateState(LoadingView.LoadingState.STATE_LOADING);
		// The title must contain a dot, or lastIndexOf returns -1 and substring throws; the text
		// after the last dot is replaced, so "unit1.pdf" becomes "unit1.hsr".
		String hsrTitle = title.substring(0, title.lastIndexOf(".")).concat(".hsr");
		ModuleParam.getInstance().setExtendName(encodeKeyWord(Utils.preDealHsrFileName(hsrTitle)));
		
		// Cancels requests still pending in the shared HttpService before this screen sends its
		// own.
		HttpService.getInstance().cancelAllReq();
		ReqParam reqParam = new ReqParam("getBookInfo");
		reqParam.setDownPager(true);
		reqParam.addParam("title", encodeKeyWord(Utils.preDealHsrFileName(title)));
		reqParam.addParam("gradeType", gradeType);
		reqParam.addParam("machineId", Utils.getMachineId());
		// If the package lookup fails, versionName is left out and the request is still sent.
		try {
			reqParam.addParam("versionName", Utils.getVersionName(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		reqParam.addParam("packageName", getPackageName());
		reqParam.addParam("devicemodel", Utils.getDeviceModel());
        reqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());
		// A null first argument starts the chain; the responses arrive later through
		// onHandlerCallBack.
		mJuniorModuleReqHandler.handleRequest(null, reqParam);
		
		setOnRefresh();
		setOnClearListener();
	}
	
	/**
	 * 初始化清空按钮
	 */
	private void setOnClearListener() {
		mBtnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlterDialog();
			}
		});
	}
	
	/**
	 * 初始化显示清空弹出框
	 */
	private void showAlterDialog() {
		// Confirmation dialog: only the positive button clears the data, and the negative button
		// just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("你真的要抛弃我吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}); 
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clearDownData();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * 清空数据
	 */
	private void clearDownData(){
		mPagerAdapter.deleteAll();
		// The clear button is only visible in edit state, so this toggle takes the adapter out of
		// edit mode and hides the button again after everything has been deleted.
		onDeleteClick(mDelete);
	}
	
	/**
	 * 初始化数据刷新事件
	 */
	private void setOnRefresh(){
		mLoadingView.setOnRefreshClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only acts when the network is up; it removes the pending retry Runnable first so
				// that the poll cannot start a second load.
				if(Utils.isNetworkAvailable(PagerDownLoadActivity.this)){
					handler.removeCallbacks(runnable);
					loadData();
					setNoNetWork(false);
				}
			}
		});
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		// Reads the title and grade type again from the intent. Unlike onCreate, it does not
		// cancel pending requests and does not reset the ModuleParam extend name.
		String title = getIntent().getStringExtra(TITLE);

		int gradeType = getIntent().getIntExtra(GRADE_TYPE, 2);
		ReqParam reqParam = new ReqParam("getBookInfo");
		// As in onCreate: the same title, and the old-server fallback when the new one has nothing.
		reqParam.setDownPager(true);
		reqParam.addParam("title", encodeKeyWord(Utils.preDealHsrFileName(title)));
		reqParam.addParam("machineId", Utils.getMachineId());
		try {
			reqParam.addParam("versionName", Utils.getVersionName(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		reqParam.addParam("packageName", getPackageName());
		reqParam.addParam("devicemodel", Utils.getDeviceModel());
        reqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());
		reqParam.addParam("gradeType", gradeType);
		mLoadingView.updateState(LoadingView.LoadingState.STATE_LOADING);
		mJuniorModuleReqHandler.handleRequest(null, reqParam);
	}

	/**
	 * 点击删除按钮
	 * @param v
	 */
	public void onDeleteClick(View v) {
		// Shows the toast only when nothing is downloaded and edit mode is off; in edit mode a
		// click always toggles, so the user can leave edit mode even after everything has been
		// deleted.
		if (mPagerAdapter != null && mPagerAdapter.getDowningCount() <= 0 && !mPagerAdapter.isEditState()) {
            Toast.makeText(this, "没有可删除的资源。", Toast.LENGTH_SHORT).show();
        } else {
        	// Edit state shows the "complete" background and the clear button; normal state
        	// restores the delete background and hides the clear button.
        	mPagerAdapter.setEditState(!mPagerAdapter.isEditState());
            if (mPagerAdapter.isEditState()) {
                mDelete.setBackgroundResource(R.drawable.networkdata_senior_complete_selector);
                mBtnClear.setVisibility(View.VISIBLE);
            } else {
                mDelete.setBackgroundResource(R.drawable.networkdata_senior_delete_selector);
                mBtnClear.setVisibility(View.GONE);
            }
        }
	}
	/**
	 * 网络异常（连接失败、请求超时、服务器错误）时设置为true，通过此值确保第一请求连接成功时，不再启动handler
	 * @return
	 * true：无网络 false：有网络
	 */
	public boolean isNoNetWork() {
		return isNoNetWork;
	}

	public void setNoNetWork(boolean isNoNetWork) {
		this.isNoNetWork = isNoNetWork;
	}
	
	@Override
	protected void onDestroy() {
		// Stops pending requests and the retry loop before the activity is torn down.
		HttpService.getInstance().cancelAllReq();
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	@Override
	public void onHandlerCallBack(Object type, Object result) {
		// Dispatch is by the string form of type: the three network or server errors go to the
		// last branch. A "getBookInfo" result sets the title, a "getTPList" result fills the list,
		// and other type values change nothing.
		if (!(type.toString().equals("error_net_type")
				|| type.toString().equals("error_time_out")
				|| type.toString().equals("error_sever"))) {
			if(type.equals("error_no_data")){
				mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
				mDelete.setVisibility(View.INVISIBLE);
			}else{
				if (type.equals("getBookInfo")
						&& (result != null && !result.equals("null"))) {
					BookInfo b = mJuniorSynBookReqHandler.getBook();
					if (b != null) {
						mName.setText(b.getTitle());
					}
				}
				if (type.equals("getTPList")) {
					if (result != null && !result.equals("null")) {
						if (mJuniorTPListReqHandler.getBook() == null) {
							mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
							mDelete.setVisibility(View.INVISIBLE);
						} else {
							// The list is shown only when the list handler's book list exists and
							// is not empty; otherwise the no-data view appears and the delete
							// button is hidden.
							if (mJuniorTPListReqHandler.getBook().isEmpty()) {
								mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
								mDelete.setVisibility(View.INVISIBLE);
							} else {
								setNoNetWork(false);
								mDelete.setVisibility(View.VISIBLE);
								mLoadingView.updateState(LoadingView.LoadingState.STATE_FINISH);
								// The controller is set before the list, and the async task then
								// fills in the download states of the new rows.
								mPagerAdapter.setContorller(mJuniorTPListReqHandler);
								mPagerAdapter.setList(mJuniorTPListReqHandler.getBook());
								new RefreshUIAsyncTask().execute();
							}
						}
					} else {
						mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
						mDelete.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			mLoadingView.updateState(LoadingView.LoadingState.STATE_ERROR);
			// Replaces the old items with an empty list, so no rows from an earlier load remain
			// behind the error view.
			mPagerAdapter.setList(new ArrayList<BookInfo>());
			setNoNetWork(true);
			mDelete.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	protected void onResume() {
		if(isNoNetWork()){
			// The first check runs 1000 ms after resume, and the Runnable then reposts itself
			// every 2000 ms while offline.
			handler.postDelayed(runnable, 1 * 1000);
		}
		super.onResume();
		if (mDownloadObserver == null) {
			mDownloadObserver = new DownloadChangeObserver();
		}
		// With notifyForDescendants true, a change to any row under all_downloads triggers a
		// refresh.
		getContentResolver()
				.registerContentObserver(
						Uri.parse("content://downloads/all_downloads"), true,
						mDownloadObserver);
		
		// Refreshes on every resume to pick up download changes made while the observer was
		// unregistered.
		new RefreshUIAsyncTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(mDownloadObserver);
	}

	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver() {
			// The Handler binds to the thread that creates the observer, which is the main thread
			// in onResume, so onChange runs there and starts the task.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			new RefreshUIAsyncTask().execute();
		}
	}
	
	/**
	 * updateDownLoadInfo runs off the main thread, while notifyDataSetChanged runs in
	 * onPostExecute on the main thread, as the adapter requires.
	 */
	protected class RefreshUIAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			updateView();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mPagerAdapter != null) {
				mPagerAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
		
	}
	
	public void updateView(){
		if(mPagerAdapter != null){
			mPagerAdapter.updateDownLoadInfo();
		}
	}
	
	/**
	 * URL-encodes as UTF-8, so "a b.pdf" becomes "a+b.pdf"; the method returns null only if UTF-8
	 * is reported as unsupported.
	 */
	protected String encodeKeyWord(String keyWord) {
		String encodeKeyWord = null;
		try {
			encodeKeyWord = URLEncoder.encode(keyWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeKeyWord;
	}
	
	@Override
	public void onDownSuccessful(String title) {
		
	}

	@Override
	public void onDeleteSuccessful(String title) {
		// Passes null because onDeleteClick ignores its View argument; the edit state toggles
		// under the same rules as a button click.
		onDeleteClick(null);
	}
	
}
