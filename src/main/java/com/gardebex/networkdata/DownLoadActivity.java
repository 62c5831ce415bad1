/*
 * Shows a paged grid of books for one module, with a slide-down filter panel, city and school
 * selection, and live download state on each book. onCreate stores the launch extras and personal
 * info in the ModuleParam singleton, builds the views, links the request-handler singletons into a
 * chain (location, school, module, grade, subject, press, book, local), then posts startLoading,
 * which enters the chain at its head. Filter and location changes enter the chain at a later
 * handler with page 1, and pull-up paging enters at BookReqHandler with the next page. Every
 * handler reports back through onHandlerCallBack, and only the "getLocalDownload" result fills the
 * grid. A ContentObserver and RefreshUIAsyncTask re-read download records so the rows stay
 * current.
 */
package com.gardebex.networkdata;

import static com.gardebex.view.LoadingView.LoadingState.STATE_ERROR;
import static com.gardebex.view.LoadingView.LoadingState.STATE_FINISH;
import static com.gardebex.view.LoadingView.LoadingState.STATE_INTI;
import static com.gardebex.view.LoadingView.LoadingState.STATE_LOADING;
import static com.gardebex.view.LoadingView.LoadingState.STATE_NO_DATA;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.gardebex.adapter.BookAndDownAdapter;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.global.ModuleParam;
import com.gardebex.handler.BookReqHandler;
import com.gardebex.handler.GradeReqHandler;
import com.gardebex.handler.LocalReqHandler;
import com.gardebex.handler.LocationReqHandler;
import com.gardebex.handler.ModuleReqHandler;
import com.gardebex.handler.PressReqHandler;
import com.gardebex.handler.ReqHandler.HandlerCallBack;
import com.gardebex.handler.SchoolReqHandler;
import com.gardebex.handler.SubjectReqHandler;
import com.gardebex.network.ReqParam;
import com.gardebex.network.WifiSupport;
import com.gardebex.onlinedownload.personal.tools.PersonalTool;
import com.gardebex.DASpider.entity.PersonalInfo;
import com.gardebex.pojo.BookInfo;
import com.gardebex.pojo.GradeInfo;
import com.gardebex.pojo.LocationInfo;
import com.gardebex.pojo.SchoolInfo;
import com.gardebex.pojo.SiftInfo;
import com.gardebex.pojo.SiftSubjectInfo;
import com.gardebex.utils.Utils;
import com.gardebex.view.FilterView;
import com.gardebex.view.FilterView.onSizeChangeListenter;
import com.gardebex.view.GracefulToast;
import com.gardebex.view.LoadingView;
import com.gardebex.view.LoadingView.LoadingType;
import com.gardebex.view.SmartBar;
import com.gardebex.view.SmartBar.OnChangedListener;
import com.nd.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nd.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.nd.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.nd.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载主界面
 */
public class DownLoadActivity extends Activity implements HandlerCallBack, OnRefreshListener2<GridView>,
        onSizeChangeListenter {
    /**
     * Intent extra key; initView reads its string value and hands it to the smart bar's
     * download-manager button, so it may be null when the extra is absent.
     */
    public static final String DOWNLOAD_MANAGER_ACTION = "down_mananger_action";
    /**
     * Intent extra key for an int grade type; 0, also the default when absent, lets the
     * personal-info record choose the grade type in getIntentData.
     */
    public static final String GRADE_TYPE = "grade_type";
    public static final String SUBJECT = "subject";
    /**
     * 打开文件动作
     */
    public static final String OPEN_FILE_ACTION = "open_file_action";
    /**
     * Intent extra key whose string value getIntentData stores as the module name in ModuleParam.
     */
    public static final String MODUEL_NAME = "moduel_name";
    /**
     * Intent extra key for a boolean that defaults to false and is stored through
     * ModuleParam.setSynchronized.
     */
    public static final String IS_SYNCHRONIZED = "issynchronized";
    public static final String RESERVE = "reserve";

    // 表示文件打开的方式
    public static final String OPEN_FILE_FORM = "open_file_from";
    public static final String OPEN_FILE_FORM_NETWORK_DATA = "network_data";

    /** ================open file 属性参数 start=================== */
    public static final String OPEN_FILE_LIST = "open_file_list";
    public static final String OPEN_FILE_INDEX = "open_file_index";

    private GridView mBookList;
    private PullToRefreshGridView mPullToRefreshGridView;
    private BookAndDownAdapter mBookAdapter;
    /**
     * Page sent with the last book request: reset to 1 by every filter, city or school change,
     * pre-incremented by onPullRefresh, and stepped back by one when a later page fails, so the
     * next pull asks for the same page again.
     */
    private int mNowPage = 1;
    private LoadingView mLoadingView;
    private SmartBar mSmartBar;
    private FilterView mFilterView;
    /**
     * Created once in refreshList, registered in onResume and unregistered in onPause.
     */
    private DownloadChangeObserver mDownloadObserver;
    /**
     * Created in initView and shared by the adapter and LocalReqHandler, so both work on the same
     * download command object.
     */
    private DownloadCommond mDownloadCommond;
    /**
     * Becomes true only when a "getLocalDownload" result has been handled; it gates search and the
     * filter panel, and drops back to false on a first-page error or a manual retry.
     */
    private boolean isLoadFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networddata_activity_main);
        // Runs first because it cleans the shared handler singletons and fills ModuleParam, which
        // later steps and the first request read.
        getIntentData();

        initView();
        // Must follow initView: it passes mDownloadCommond to LocalReqHandler, and that object
        // only exists once initView has created it.
        initConfig();

        // Posting defers the first request until after onCreate returns; onDestroy removes the
        // post in case the activity dies first.
        dataHandler.post(dataRunnadble);
    }

    private Handler dataHandler = new Handler();
    private Runnable dataRunnadble = new Runnable() {

        @Override
        public void run() {
            startLoading();
        }
    };

    /**
     * Set to true when a request fails with a network, timeout or server error; while true,
     * onResume starts polling for the network again.
     */
    private boolean isNoNetWork = false;

    @Override
    protected void onResume() {
        // Starts the network poll one second after resume; the runnable then re-posts itself every
        // 2000 ms until a connection appears.
        if (isNoNetWork()) {
            handler.postDelayed(runnable, 1000);
        }
        super.onResume();
        // Registers the download observer and refreshes rows, pairing with the unregister in
        // onPause.
        refreshList(); // 刷新列表
        registerBroadCast();
    }

    /** 请求定位广播 */
    private RequestLocation mRequestLocation;

    /**
     * 注册广播
     */
    private void registerBroadCast() {
        // The receiver is created once and reused: it is registered on each resume and
        // unregistered on each pause.
        if (mRequestLocation == null) {
            mRequestLocation = new RequestLocation(this);
        }
        IntentFilter intentFilter = new IntentFilter(RequestLocation.REQUEST_LOCATION);
        registerReceiver(mRequestLocation, intentFilter);
    }

    private void unRegisterBroadCast() {
        if (mRequestLocation != null) {
            unregisterReceiver(mRequestLocation);
        }
    }

    private Handler handler = new Handler();
    /**
     * Network poll: once a connection is back it stops the polling, shows the loading state and
     * re-requests from the head of the chain.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // since the network is off,then wait for 2 seconds to refresh.
            if (Utils.isNetworkAvailable(DownLoadActivity.this)) {
                // Queued at the front so any still-pending post of runnable is removed before it
                // can run again, which ends the poll.
                handler.postAtFrontOfQueue(runnableRemove);
                loading();// to make a refresh
                startLoading();
                setNoNetWork(false);
            } else {
                handler.postDelayed(this, 2000);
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
     * 处理按钮点击事件
     * 
     * @param v
     */
    public void onSearchClick(View v) {
        // Search is refused until the first list has loaded, with a short toast instead.
        if (!isLoadFinish) {
            Toast.makeText(this, "先加载数据...", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent(this, SearchActivity.class);
            // Request code 1000; onActivityResult only forwards to super, so no result from the
            // search screen is used here.
            startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置条目点击事件
     */
    private void setOnBookItemClick() {
        mBookAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // The position indexes the adapter's current list; any exception in this
                    // handler is only printed, so a failed click opens nothing.
                    BookInfo filter = mBookAdapter.getBooksList().get(position);

                    Intent intent = new Intent(DownLoadActivity.this, CommentActivity.class);
                    Bundle budle = new Bundle();
                    budle.putInt("id", filter.getId());
                    budle.putString("moduleName", filter.getModuleName());
                    budle.putString("grade", filter.getGrade());
                    budle.putString("subject", filter.getSubject());
                    budle.putString("publisher", filter.getPublisher());
                    budle.putString("fileExt", filter.getFileExt());
                    budle.putString("fileSize", filter.getFileSize());
                    budle.putString("title", filter.getTitle());
                    budle.putString("content", filter.getContent());
                    budle.putString("url", filter.getFilePath());
                    budle.putString("md5", filter.getMd5());
                    budle.putString("pic", filter.getPic());
                    // If the cover view carries a tag it is read as a drawable resource id and
                    // that resource is sent; otherwise the drawable currently shown is converted
                    // to bytes under the same "cover" key.
                    ImageView iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
                    if (iv_cover.getTag() != null) {
                        Drawable drawableFromResId = DownLoadActivity.this.getResources().getDrawable(
                                (Integer) iv_cover.getTag());

                        byte[] bitmap2Bytes = Utils.Bitmap2Bytes(Utils.drawableToBitmap(drawableFromResId));
                        budle.putByteArray("cover", bitmap2Bytes);
                    } else {
                        budle.putByteArray("cover",
                                Utils.Bitmap2Bytes(Utils.drawableToBitmap(iv_cover.getDrawable())));
                    }
                    intent.putExtras(budle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 开始定位
     */
    public void onLocationStart() {
        // Three outcomes: no network ends location by network failure, an expired cached location
        // triggers a fresh request broadcast, and a still-valid one is reused from preferences
        // after one second.
        boolean isNetWorkConnect = Utils.isNetworkAvailable(this);
        if (isNetWorkConnect) {
            if (PersonalTool.isLocationTimeOut(this)) {
                // Broadcasts RESPONE_ACTION; a reply sent as REQUEST_LOCATION is turned into
                // onLocationFinish by the RequestLocation receiver registered in onResume.
                Intent intent = new Intent(RequestLocation.RESPONE_ACTION);
                sendBroadcast(intent);
            } else {// 定位信息未过期
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSmartBar.onLocationByPrefence();
                    }
                }, 1000);
            }
        } else {
            mSmartBar.onLocationEndByNetWork();
        }
    }

    /**
     * 收到定位结果后调用
     * 
     * @param area
     */
    public void onLocationFinish(String area) {
        // Guarded because a broadcast can arrive before or after the smart bar is usable.
        if (mSmartBar != null) {
            mSmartBar.onLocationEnd(isLocationSucc(area), area);
        }
    }

    /**
     * Null or empty text and the four listed placeholder strings count as failure; anything else
     * counts as success, so "null-null-null" gives false while any real area name gives true.
     */
    private boolean isLocationSucc(String area) {
        boolean result = true;
        if (TextUtils.isEmpty(area)) {
            return false;
        }

        if (area.equals("null-null-null")) {
            result = false;
        } else if (area.equals(" - - ")) {
            result = false;
        } else if (area.equals("--")) {
            result = false;
        } else if (area.equals("定位失败")) {
            result = false;
        }
        return result;
    }

    /**
     * 窗口透明度渐变
     * 
     * @param from
     * @param to
     */
    void makeBackground(float from, float to) {
        // Animates the window's alpha from the given start to the given end over 500 ms, writing
        // the new value into the window attributes on every frame.
        final Window window = getWindow();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams params = window.getAttributes();
                params.alpha = (Float) animation.getAnimatedValue();
                window.setAttributes(params);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // A positive list translation means the filter panel is open, so back closes it; since
        // onFilterClick acts only after a load has finished, back then does nothing until loading
        // ends.
        if (mPullToRefreshGridView.getTranslationY() > 0) {
            onFilterClick(mSmartBar);
            return;
        }
        super.onBackPressed();
    }

    /**
     * 开始加载
     */
    private void startLoading() {
        // First load: enters the chain at LocationReqHandler with no selected object and the
        // current page, and keeps the filter grid unclickable until a result arrives.
        ReqParam mReqParam = new ReqParam("getBookListByModuleNew");
        mReqParam.addParam("gradeType", ModuleParam.getInstance().getDefaultGradeType());// 年级类型
        mReqParam.addParam("machineId", Utils.getMachineId());
        mReqParam.addParam("packageName", getPackageName());

        try {
            mReqParam.addParam("versionName", Utils.getVersionName(DownLoadActivity.this));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        mReqParam.addParam("devicemodel", Utils.getDeviceModel());
        mReqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());
        mReqParam.addParam("istb", ModuleParam.getInstance().isSynchronized());
        mReqParam.addParam("nowPage", mNowPage);

        mFilterView.setGridClickable(false);
        LocationReqHandler.getInstance().handleRequest(null, mReqParam);

    }

    /**
     * 初始化请求配置信息
     */
    private void initConfig() {
        // Successor order decides which lookups a request passes through: entering at an earlier
        // handler reruns every later one down to LocalReqHandler.
        LocationReqHandler.getInstance().setSuccessor(SchoolReqHandler.getInstance());
        SchoolReqHandler.getInstance().setSuccessor(ModuleReqHandler.getInstance());
        ModuleReqHandler.getInstance().setSuccessor(GradeReqHandler.getInstance());
        GradeReqHandler.getInstance().setSuccessor(SubjectReqHandler.getInstance());
        SubjectReqHandler.getInstance().setSuccessor(PressReqHandler.getInstance());
        PressReqHandler.getInstance().setSuccessor(BookReqHandler.getInstance());
        BookReqHandler.getInstance().setSuccessor(LocalReqHandler.getInstance());

        // Each handler reports to this activity, so every intermediate and final result and every
        // error lands in handleResult.
        LocationReqHandler.getInstance().setOnHandlerCallBack(this);
        SchoolReqHandler.getInstance().setOnHandlerCallBack(this);
        ModuleReqHandler.getInstance().setOnHandlerCallBack(this);
        GradeReqHandler.getInstance().setOnHandlerCallBack(this);
        PressReqHandler.getInstance().setOnHandlerCallBack(this);
        BookReqHandler.getInstance().setOnHandlerCallBack(this);
        LocalReqHandler.getInstance().setOnHandlerCallBack(this);
        SubjectReqHandler.getInstance().setOnHandlerCallBack(this);

        LocationReqHandler.getInstance().setContext(this);
        SchoolReqHandler.getInstance().setContext(this);
        ModuleReqHandler.getInstance().setContext(this);
        GradeReqHandler.getInstance().setContext(this);
        PressReqHandler.getInstance().setContext(this);
        BookReqHandler.getInstance().setContext(this);
        LocalReqHandler.getInstance().setContext(this);
        SubjectReqHandler.getInstance().setContext(this);

        // Gives the last handler the same download command the adapter uses.
        LocalReqHandler.getInstance().setDownloadCommond(mDownloadCommond);
    }

    /**
     * 清空请求处理器并读取启动参数
     */
    private void getIntentData() {
        // The handlers are singletons that outlive this activity, so they are cleaned here before
        // this instance links and uses them.
        ModuleReqHandler.getInstance().clean();
        GradeReqHandler.getInstance().clean();
        PressReqHandler.getInstance().clean();
        BookReqHandler.getInstance().clean();
        LocalReqHandler.getInstance().clean();
        SubjectReqHandler.getInstance().clean();
        SchoolReqHandler.getInstance().clean();
        LocationReqHandler.getInstance().clean();
        Intent intent = getIntent();
        if (intent == null) {
            // A missing launch intent is treated as a programming error and crashes startup.
            throw new NullPointerException("intent 要传值。");
        }

        ModuleParam.getInstance().setModuelName(intent.getStringExtra(MODUEL_NAME));

        // 年级分类
        ModuleParam.getInstance().setGradeType(intent.getIntExtra(GRADE_TYPE, 0));
        // 是否同步 tb（1:同步 0:非同步）
        ModuleParam.getInstance().setSynchronized(intent.getBooleanExtra(IS_SYNCHRONIZED, false));
        ModuleParam.getInstance().setReserve(intent.getStringExtra(RESERVE));
        // 科目分类
        ModuleParam.getInstance().setDefaultSubjectName(intent.getStringExtra(SUBJECT));
        ModuleParam.getInstance().setOpenFileAction(intent.getStringExtra(OPEN_FILE_ACTION));

        // With a personal-info record, the intent's grade type wins when nonzero, otherwise it is
        // derived from the record's "type"; for example GRADE_TYPE 3 stays 3, while an absent
        // extra uses Utils.getGradeType(map.get("type")). The grade name always comes from the
        // record.
        HashMap<String, String> map = PersonalInfo.getInfoContent(this);
        if (map != null) {
            System.out.println("============个人中心读取数据========");
            if (intent.getIntExtra(GRADE_TYPE, 0) == 0) {
                ModuleParam.getInstance().setGradeType(Utils.getGradeType(map.get("type")));
            }
            // 年级
            ModuleParam.getInstance().setDefaultGradeName(map.get("grade"));
            // 是否同步 tb（1:同步 0:非同步）
            ModuleParam.getInstance().setSynchronized(intent.getBooleanExtra(IS_SYNCHRONIZED, false));
            System.out.println("=====setDefaultGradeName " + ModuleParam.getInstance().getDefaultGradeType());
            System.out.println("=====setGradeType " + ModuleParam.getInstance().getDefaultGradeType());
            System.out.println("=====setSynchronized " + ModuleParam.getInstance().isSynchronized());

        } else { // 默认是八年级
            // Without a personal-info record these defaults overwrite the grade type and
            // synchronized flag that were just read from the intent.
            ModuleParam.getInstance().setGradeType(2);
            ModuleParam.getInstance().setDefaultGradeName("八年级");
            // 是否同步 tb（1:同步 0:非同步）
            ModuleParam.getInstance().setSynchronized(false);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mSmartBar = (SmartBar) findViewById(R.id.smartBar1);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView1);
        mLoadingView.setLoadingType(LoadingType.TYPE_DATA);
        setOnSmartBarClick();

        mFilterView = (FilterView) findViewById(R.id.filter_view_id);
        mFilterView.setOnGradeAndPressClickListenr(mGradeClick, mPressClick, mSubjectClick);
        mFilterView.setSizeChangeListenter(this);

        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.book_list);
        mPullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
        mBookList = mPullToRefreshGridView.getRefreshableView();
        mPullToRefreshGridView.setOnRefreshListener(this);
        // The loading view doubles as the grid's empty view, so it shows its loading, error or
        // no-data state whenever the adapter has no books.
        mPullToRefreshGridView.setEmptyView(mLoadingView);
        mBookList.setSelector(android.R.color.transparent);
        // Must be created before the adapter, which takes it, and before initConfig, which passes
        // it to LocalReqHandler.
        mDownloadCommond = new DownloadCommond(this);
        mBookAdapter = new BookAndDownAdapter(this, mDownloadCommond);
        mBookList.setAdapter(mBookAdapter);
        setOnBookItemClick();

        mSmartBar.setOnDownManagerListener(getIntent().getStringExtra(DOWNLOAD_MANAGER_ACTION));

        // Location setup happens before the change listeners are attached below.
        mSmartBar.initLoacate();// 初始化定位信息，设置定位
        mSmartBar.setTheme();// 设置智能条的主题样式
        mSmartBar.setNoNeedFilter();

        setLoacationSchoolListener();// 设置定位城市和学校改变的监听器
        mLoadingView.updateState(STATE_LOADING);
        mLoadingView.setLoadingType(LoadingType.TYPE_DATA);
    }

    /**
     * 设置智能条的各种监听
     */
    private void setOnSmartBarClick() {
        mSmartBar.setOnFilterListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onFilterClick(v);
            }
        });
        mSmartBar.setOnSearchListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onSearchClick(v);
            }
        });
        // 请求广播定位
        mSmartBar.setOnCityListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("hhda", "请求广播");
                onLocationStart();
            }
        });

    }

    /**
     * 加载时的操作
     */
    private void loading() {
        // Blocks paging and filter clicks while a request is in flight; handleResult turns them
        // back on.
        mLoadingView.updateState(STATE_LOADING);
        mPullToRefreshGridView.setMode(Mode.DISABLED);
        mFilterView.setGridClickable(false);
    }

    /**
     * 设置地区和学校选择监听器
     */
    private void setLoacationSchoolListener() {

        // 地区和学校选择
        mSmartBar.setOnChangedListener(new OnChangedListener() {

            @Override
            public void onChange(Object object) {
                // Both the city and the school listener refuse the change without a network,
                // showing a toast and sending no request.
                if (Utils.isNetworkAvailable(DownLoadActivity.this)) {
                    onCityChange((LocationInfo) object);
                } else {
                    Toast.makeText(getApplicationContext(), "想找我，先连接网络吧！", Toast.LENGTH_SHORT).show();
                }
            }

        }, new OnChangedListener() {

            @Override
            public void onChange(Object object) {
                if (Utils.isNetworkAvailable(DownLoadActivity.this)) {
                    onSchoolChange((SchoolInfo) object);
                } else {
                    Toast.makeText(getApplicationContext(), "想找我，先连接网络吧！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 学校选择
     * 
     * @param object
     */
    private void onSchoolChange(SchoolInfo object) {
        // School change: resets to page 1 and enters the chain at SchoolReqHandler with the chosen
        // school, so the location step is skipped but every later step reruns; the grid is then
        // emptied.
        ReqParam mReqParam = new ReqParam("getBookListByModuleNew");

        mReqParam.addParam("machineId", Utils.getMachineId());
        try {
            mReqParam.addParam("versionName", Utils.getVersionName(DownLoadActivity.this));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        mReqParam.addParam("packageName", getPackageName());
        mReqParam.addParam("devicemodel", Utils.getDeviceModel());
        mReqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());

        mReqParam.addParam("gradeType", ModuleParam.getInstance().getDefaultGradeType());// 年级类型
        mReqParam.addParam("istb", ModuleParam.getInstance().isSynchronized());

        mReqParam.addParam("nowPage", 1);
        mNowPage = 1;
        loading();
        SchoolReqHandler.getInstance().handleRequest(object, mReqParam);
        mBookAdapter.setBooksList(new ArrayList<BookInfo>());
    }

    /**
     * 地区选择
     * 
     * @param object
     */
    private void onCityChange(LocationInfo object) {
        // City change: like the school change but entering at LocationReqHandler with the chosen
        // location, so the school lookup reruns too.
        loading();
        ReqParam mReqParam = new ReqParam("getBookListByModuleNew");

        mReqParam.addParam("machineId", Utils.getMachineId());
        try {
            mReqParam.addParam("versionName", Utils.getVersionName(DownLoadActivity.this));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        mReqParam.addParam("packageName", getPackageName());
        mReqParam.addParam("devicemodel", Utils.getDeviceModel());
        mReqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());

        mReqParam.addParam("gradeType", ModuleParam.getInstance().getDefaultGradeType());// 年级类型
        mReqParam.addParam("istb", ModuleParam.getInstance().isSynchronized());

        mReqParam.addParam("nowPage", 1);
        mNowPage = 1;
        LocationReqHandler.getInstance().handleRequest(object, mReqParam);
        mBookAdapter.setBooksList(new ArrayList<BookInfo>());
    }

    /**
     * 监听书本下载变化
     */
    private void refreshList() {
        // The observer is created only once; it watches the download provider URI including
        // descendants, and a refresh runs at once because changes made while paused were not
        // observed.
        if (mDownloadObserver == null)
            mDownloadObserver = new DownloadChangeObserver();
        getContentResolver()
                .registerContentObserver(Uri.parse("content://downloads/all_downloads"), true, mDownloadObserver);
        new RefreshUIAsyncTask().execute();// 保护性刷新
    }

    @Override
    protected void onPause() {
        // Unregistered here because onResume registers it again; mDownloadObserver is set by then
        // since onResume always calls refreshList.
        getContentResolver().unregisterContentObserver(mDownloadObserver);
        super.onPause();
        unRegisterBroadCast();
    }

    /**
     * Asks the adapter to update its download info, doing nothing before the adapter exists.
     */
    public void updateView() {
        if (mBookAdapter != null) {
            mBookAdapter.updateDownLoadInfo();
        }
    }

    @Override
    public void onHandlerCallBack(Object type, Object result) {
        System.out.println("==========typpppe======" + type);
        handleResult(type, result);
    }

    /**
     * Three type strings mean failure; every other type is a handler result, and only
     * "getLocalDownload" ends a load.
     */
    private void handleResult(Object type, Object result) {
        if (type.toString().equals("error_net_type") || type.toString().equals("error_time_out")
                || type.toString().equals("error_sever")) {
            // On failure the smart bar and filter grid become usable again, paging stops, a retry
            // click is installed and the filter panel slides shut.
            mSmartBar.setCanClickable(true);
            mFilterView.setGridClickable(true);
            mPullToRefreshGridView.setMode(Mode.DISABLED);
            mPullToRefreshGridView.onRefreshComplete();
            onRefresh();
            startCloseMenu(mFilterView, mPullToRefreshGridView, 0, 0);
            setNoNetWork(true);

            // A first-page failure shows the error view with an empty grid and flags no-network so
            // onResume polls. A later-page failure keeps the shown books: for example page 3
            // failing sets mNowPage back to 2, re-enables pull-up and clears the no-network flag.
            if (mNowPage == 1) {
                mLoadingView.updateState(STATE_ERROR);
                mBookAdapter.setBooksList(new ArrayList<BookInfo>());
                isLoadFinish = false;
            } else {
                mLoadingView.updateState(STATE_INTI);
                mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
                mNowPage--;
                setNoNetWork(false);
                GracefulToast.showGracefulToast(getApplicationContext(), "哎呀！网络不给力！");
            }
        } else {
            // Grade, subject and press lists arriving midway through the chain only refresh the
            // matching section of the filter panel.
            if (type.toString().equals("getGradeList")) {
                mFilterView.refreshGrade();
            } else if (type.toString().equals("getSubjectForSifting")) {
                mFilterView.refreshSubject();
            } else if (type.toString().equals("getPressForSifting")) {
                mFilterView.refreshPress();
            } else if (type.toString().equals("getLocalDownload")) {// 最后结果处理
                mFilterView.setGridClickable(true);

                // The final result is a List of books; null or empty clears the grid and lets
                // noData pick the state.
                if (result != null && !((List) result).isEmpty()) {
                    mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
                    mLoadingView.updateState(STATE_FINISH);
                    mBookAdapter.setBooksList((List<BookInfo>) result);
                    // Rows are filled before their download state is read, so the async refresh
                    // then applies each book's download info.
                    new RefreshUIAsyncTask().execute();// 保护性刷新
                } else {
                    mBookAdapter.setBooksList(new ArrayList<BookInfo>());
                    noData();
                }
                mPullToRefreshGridView.onRefreshComplete();
                setFilterText();
                setLocationText();

                isLoadFinish = true;
                mSmartBar.setCanClickable(true);
                mFilterView.setHeight();// 更新高度
                setNoNetWork(false);
                // If the panel is open, its height may have changed with the new filters, so the
                // list is moved to the new panel height.
                if (mPullToRefreshGridView.getTranslationY() > 0) {
                    mPullToRefreshGridView.setTranslationY(mFilterView.getParentHeight());
                }
            } else {
                // Any other result type only ends the pull indicator and re-enables the filter
                // grid.
                mPullToRefreshGridView.onRefreshComplete();
                mFilterView.setGridClickable(true);
            }

        }
    }

    /**
     * 设置智能条上筛选文字信息
     */
    private void setFilterText() {
        // Both names give "grade,press"; with one present only it is shown, and with neither the
        // filter text becomes empty.
        String gName = GradeReqHandler.getInstance().getGradeName();
        String pName = PressReqHandler.getInstance().getPressName();
        String filter = "";
        if (!TextUtils.isEmpty(pName) && !TextUtils.isEmpty(gName)) {
            filter = gName + "," + pName;
            mSmartBar.setFilterText(filter);

        } else {
            filter = TextUtils.isEmpty(gName) ? filter : gName;
            filter = TextUtils.isEmpty(pName) ? filter : pName;
            mSmartBar.setFilterText(filter);
        }
    }

    /**
     * 设置智能条上定位城市和学校名称
     */
    private void setLocationText() {
        // Missing location or school info gives empty strings; if both are empty the smart bar
        // shows its area and school selector.
        LocationInfo areaInfo = LocationReqHandler.getInstance().getLocationInfo();
        String area = "";
        if (areaInfo != null) {
            area = areaInfo.getCityName();
        }
        String school = "";
        SchoolInfo schoolInfo = SchoolReqHandler.getInstance().getSchoolInfo();
        if (schoolInfo != null) {
            school = schoolInfo.getPersonalSchool();
        }
        mSmartBar.setCityAndSchoolText(area, school);
        if (TextUtils.isEmpty(area) && TextUtils.isEmpty(school)) {
            mSmartBar.showAreaAndSchool();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Installs the retry click for the error view. It only acts when Wi-Fi is on, cancels the
     * network poll when a connection exists, and re-requests from the head of the chain with the
     * current page, which is 1 after a first-page error.
     */
    private void onRefresh() {
        mLoadingView.setOnRefreshClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (new WifiSupport(DownLoadActivity.this).isWifiOpened()) {
                    if (Utils.isNetworkAvailable(DownLoadActivity.this)) {
                        handler.removeCallbacks(runnable);
                    }
                    mLoadingView.updateState(STATE_LOADING);
                    ReqParam mReqParam = new ReqParam("getBookListByModuleNew");
                    mReqParam.addParam("machineId", Utils.getMachineId());
                    try {
                        mReqParam.addParam("versionName", Utils.getVersionName(DownLoadActivity.this));
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    mReqParam.addParam("packageName", getPackageName());
                    mReqParam.addParam("devicemodel", Utils.getDeviceModel());
                    mReqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());

                    mReqParam.addParam("gradeType", ModuleParam.getInstance().getDefaultGradeType());// 年级类型
                    mReqParam.addParam("istb", ModuleParam.getInstance().isSynchronized());

                    mReqParam.addParam("nowPage", mNowPage);
                    LocationReqHandler.getInstance().handleRequest(null, mReqParam);
                    isLoadFinish = false;
                    setNoNetWork(false);
                }
            }
        });
    }

    /**
     * Leaves an error state untouched. An empty first page shows "no data" with paging off, while
     * an empty later page returns to the idle state and keeps pull-up on.
     */
    private void noData() {
        if (mLoadingView.getLastState() != STATE_ERROR) {
            if (mNowPage == 1) {
                mPullToRefreshGridView.setMode(Mode.DISABLED);
                mLoadingView.updateState(STATE_NO_DATA);
            } else {
                mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
                mLoadingView.updateState(STATE_INTI);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending post on both handlers and clears the shared ModuleParam before the
        // activity dies.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnableRemove);
        dataHandler.removeCallbacks(dataRunnadble);
        ModuleParam.getInstance().clean();// 清空
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Size changes of the filter view are received but ignored.
     */
    @Override
    public void onSizeChanged(int h, int oldh) {
    }

    /**
     * 处理过滤菜单点击事件
     * 
     * @param v
     */
    public void onFilterClick(View v) {
        // The panel cannot be toggled until the first load has finished.
        if (isLoadFinish) {
            onBtnFilterClick(v);
        }
    }

    /**
     * 处理打开下载的GridView的事件
     * 
     * @param v
     */
    private void onBtnFilterClick(View v) {
        // A positive list translation means the panel is open, so the click closes it; otherwise
        // the list is pushed down by the panel's height.
        if (mPullToRefreshGridView.getTranslationY() > 0) {
            startCloseMenu(mFilterView, mPullToRefreshGridView, 0, 0);
        } else {
            startOpenMenu(mFilterView, mPullToRefreshGridView, 1, mFilterView.getHeight());
        }
    }

    /**
     * The panel's scale is reset to 0 first so it grows from nothing to scaleY while the list
     * slides to tranY, both with overshoot.
     */
    private void startOpenMenu(View scale, View translation, int scaleY, int tranY) {
        AnimatorSet set = new AnimatorSet();

        scale.setScaleY(0);
        ObjectAnimator scaleObj = ObjectAnimator.ofFloat(scale, View.SCALE_Y, new float[] { scale.getScaleY(), scaleY });
        ObjectAnimator tranObj = ObjectAnimator.ofFloat(translation, View.TRANSLATION_Y,
                new float[] { translation.getTranslationY(), tranY });

        set.playTogether(scaleObj, tranObj);
        set.setInterpolator(new OvershootInterpolator());
        set.start();
    }

    /**
     * Closing animates from the current scale and offset to the targets with the default
     * interpolator; callers pass 0 and 0 to fold the panel and bring the list back to the top.
     */
    private void startCloseMenu(View scale, View translation, int scaleY, int tranY) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleObj = ObjectAnimator.ofFloat(scale, View.SCALE_Y, new float[] { scale.getScaleY(), scaleY });
        ObjectAnimator tranObj;
        tranObj = ObjectAnimator.ofFloat(translation, View.TRANSLATION_Y, new float[] { translation.getTranslationY(),
                tranY });

        set.playTogether(scaleObj, tranObj);
        set.start();
    }

    /**
     * Slides a view from its current vertical offset to the given height in 150 ms.
     */
    private void startDown(View v, int height) {
        ObjectAnimator obj = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, new float[] { v.getTranslationY(), height });

        obj.setDuration(150);

        obj.start();
    }

    /**
     * Pull-down does nothing here; the shown code only sets the modes PULL_FROM_END and DISABLED.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Without a network the pull indicator is stopped and the page counter is left unchanged,
        // so the same page is asked for next time.
        if (Utils.isNetworkAvailable(this)) {
            onPullRefresh();
        } else {
            mPullToRefreshGridView.onRefreshComplete();
            mLoadingView.updateState(STATE_INTI);
            GracefulToast.showGracefulToast(getApplicationContext(), "哎呀！网络不给力！");
        }
    }

    /**
     * Installs a retry click on the loading view that loads the next page when a network is
     * available.
     */
    private void setOnPullErrorListener() {
        mLoadingView.setOnRefreshClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(DownLoadActivity.this)) {
                    onPullRefresh();
                }
            }
        });

    }

    /**
     * Next page: enters the chain at BookReqHandler with the current subject, grade, press and
     * module ids. The pre-increment means mNowPage 1 sends "nowPage" 2 and keeps 2.
     */
    private void onPullRefresh() {
        ReqParam mReqParam = new ReqParam("getBookListByModuleNew");
        mReqParam.addParam("packageName", getPackageName());

        mReqParam.addParam("subjectId", SubjectReqHandler.getInstance().getSubjectId());
        mReqParam.addParam("gradeId", GradeReqHandler.getInstance().getGradeId());
        mReqParam.addParam("pressId", PressReqHandler.getInstance().getPressId());

        mReqParam.addParam("machineId", Utils.getMachineId());
        try {
            mReqParam.addParam("versionName", Utils.getVersionName(DownLoadActivity.this));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        mReqParam.addParam("devicemodel", Utils.getDeviceModel());
        mReqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());
        mReqParam.addParam("istb", ModuleParam.getInstance().isSynchronized());

        mReqParam.addParam("module", ModuleReqHandler.getInstance().getModuleId());
        mReqParam.addParam("gradeType", ModuleParam.getInstance().getDefaultGradeType());
        mReqParam.addParam("nowPage", ++mNowPage);
        BookReqHandler.getInstance().handleRequest(null, mReqParam);
    }

    /**
     * Grade pick: derives the school type from the grade title and enters the chain at
     * GradeReqHandler with the chosen grade, so subject, press, book and local lookups rerun from
     * page 1.
     */
    private GridView.OnItemClickListener mGradeClick = new GridView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            loading();
            GradeInfo filter = GradeReqHandler.getInstance().getGrade().get(position);
            mFilterView.setGradeSelected(filter);

            ReqParam mReqParam = new ReqParam("getBookListByModuleNew");

            mReqParam.addParam("machineId", Utils.getMachineId());
            try {
                mReqParam.addParam("versionName", Utils.getVersionName(DownLoadActivity.this));
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            mReqParam.addParam("packageName", getPackageName());
            mReqParam.addParam("devicemodel", Utils.getDeviceModel());
            mReqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());
            mReqParam.addParam("istb", ModuleParam.getInstance().isSynchronized());

            mReqParam.addParam("module", ModuleReqHandler.getInstance().getModuleId());
            mReqParam.addParam("gradeType", ModuleParam.getInstance().getDefaultGradeType());
            mReqParam.addParam("nowPage", 1);
            ModuleParam.getInstance().setSchoolType(Utils.getSchoolTypeIntByGrade(DownLoadActivity.this,filter.getTitle()));
            GradeReqHandler.getInstance().handleRequest(filter, mReqParam);
            mNowPage = 1;
            mBookAdapter.setBooksList(new ArrayList<BookInfo>());
        }
    };

    /**
     * Subject pick: sends the current grade id and enters at SubjectReqHandler, so press, book and
     * local lookups rerun from page 1.
     */
    private GridView.OnItemClickListener mSubjectClick = new GridView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            loading();

            SiftSubjectInfo siftInfo = SubjectReqHandler.getInstance().getSubject().get(position);
            mFilterView.setSubjectSelected(siftInfo);
            ReqParam mReqParam = new ReqParam("getBookListByModuleNew");
            mReqParam.addParam("gradeId", GradeReqHandler.getInstance().getGradeId());
            mReqParam.addParam("machineId", Utils.getMachineId());
            try {
                mReqParam.addParam("versionName", Utils.getVersionName(DownLoadActivity.this));
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            mReqParam.addParam("packageName", getPackageName());
            mReqParam.addParam("devicemodel", Utils.getDeviceModel());
            mReqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());
            mReqParam.addParam("istb", ModuleParam.getInstance().isSynchronized());

            mReqParam.addParam("module", ModuleReqHandler.getInstance().getModuleId());
            mReqParam.addParam("gradeType", ModuleParam.getInstance().getDefaultGradeType());
            mReqParam.addParam("nowPage", 1);
            SubjectReqHandler.getInstance().handleRequest(siftInfo, mReqParam);
            mNowPage = 1;
            mBookAdapter.setBooksList(new ArrayList<BookInfo>());
        }
    };

    /**
     * Press pick: sends the current grade and subject ids and enters at PressReqHandler, so only
     * book and local lookups rerun from page 1.
     */
    private GridView.OnItemClickListener mPressClick = new GridView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            loading();

            SiftInfo filter = PressReqHandler.getInstance().getPress().get(position);
            mFilterView.setPressSelected(filter);
            ReqParam mReqParam = new ReqParam("getBookListByModuleNew");
            mReqParam.addParam("gradeId", GradeReqHandler.getInstance().getGradeId());
            mReqParam.addParam("machineId", Utils.getMachineId());

            try {
                mReqParam.addParam("versionName", Utils.getVersionName(DownLoadActivity.this));
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            mReqParam.addParam("packageName", getPackageName());
            mReqParam.addParam("devicemodel", Utils.getDeviceModel());
            mReqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());
            mReqParam.addParam("istb", ModuleParam.getInstance().isSynchronized());

            mReqParam.addParam("module", ModuleReqHandler.getInstance().getModuleId());
            mReqParam.addParam("gradeType", ModuleParam.getInstance().getDefaultGradeType());
            mReqParam.addParam("subjectId", SubjectReqHandler.getInstance().getSubjectId());
            mReqParam.addParam("nowPage", 1);
            PressReqHandler.getInstance().handleRequest(filter, mReqParam);
            mNowPage = 1;
            mBookAdapter.setBooksList(new ArrayList<BookInfo>());
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked: a press within 500 ms of the last one is consumed, and
        // while the panel is open a press outside its bounds closes it and is consumed, so it
        // never reaches the grid.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (Utils.isFastDoubleClick(500)) {
                    return true;
                }
                if (mPullToRefreshGridView.getTranslationY() > 0) {
                    float x = ev.getX();
                    float y = ev.getY();
                    int[] location = new int[2];
                    mFilterView.getLocationOnScreen(location);
                    Rect rect = new Rect(location[0], location[1], location[0] + mFilterView.getWidth(), location[1]
                            + mFilterView.getHeight());
                    if (!rect.contains((int) x, (int) y)) {
                        startCloseMenu(mFilterView, mPullToRefreshGridView, 0, 0);
                        return true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Read by onResume to decide whether to start the network poll.
     */
    public boolean isNoNetWork() {
        return isNoNetWork;
    }

    /**
     * The parameter is stored as-is: true means a request failed for lack of network.
     */
    public void setNoNetWork(boolean isNetWork) {
        this.isNoNetWork = isNetWork;
    }

    /**
     * Built on the main thread in refreshList, so its Handler delivers onChange there, which is
     * where the AsyncTask is started from.
     */
    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            new RefreshUIAsyncTask().execute();// 保护性刷新
        }

    }

    /**
     * The download records are read on a background thread; the rows are updated and
     * notifyDataSetChanged runs in onPostExecute on the main thread, where the adapter may be touched.
     */
    class RefreshUIAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Snapshot of the adapter's books taken on the main thread; mInfos fills in the same
         * order, so index i of each list refers to the same book.
         */
        private final List<BookInfo> mBooks = new ArrayList<BookInfo>();
        private final List<DownloadInfo> mInfos = new ArrayList<DownloadInfo>();

        @Override
        protected void onPreExecute() {
            if (mBookAdapter != null && mBookAdapter.getBooksList() != null) {
                mBooks.addAll(mBookAdapter.getBooksList());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (BookInfo book : mBooks) {
                // One download record is read per book in snapshot order, keeping the two lists
                // index-aligned for onPostExecute.
                mInfos.add(mBookAdapter.readDownLoadInfo(book));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Results are applied to the snapshot's books even if the adapter's list changed
            // meanwhile, then the grid is redrawn once.
            if (mBookAdapter != null) {
                for (int i = 0; i < mInfos.size(); i++) {
                    mBookAdapter.applyDownLoadInfo(mBooks.get(i), mInfos.get(i));
                }
                mBookAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Receives location results and passes them to the activity given at construction.
     */
    class RequestLocation extends BroadcastReceiver {
        public static final String REQUEST_LOCATION = "com.gardebex.networkdata.requestLocation";
        public static final String REQUEST_LOCATION_STRING = "request_string";
        public static final String RESPONE_ACTION = "com.gardebex.networkdata.responeAction";

        private DownLoadActivity mDownLoadActivity;

        public RequestLocation(DownLoadActivity downloadActivity) {
            mDownLoadActivity = downloadActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only REQUEST_LOCATION broadcasts are handled, and they are dropped while the
            // activity is finishing.
            if (!TextUtils.isEmpty(action) && REQUEST_LOCATION.equals(action)) {
                String string = intent.getStringExtra(REQUEST_LOCATION_STRING);
                System.out.println("============area=========================" + string);
                if (mDownLoadActivity != null && !mDownLoadActivity.isFinishing()) {
                    mDownLoadActivity.onLocationFinish(string);
                }
            }
        }

    }

}
