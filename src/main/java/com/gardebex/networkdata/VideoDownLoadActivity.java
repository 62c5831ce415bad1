/*
 * Screen for downloading a module's videos. It reads the module name, title and grade from the
 * launching intent and stores them in the ModuleParam and VideoParam singletons. It then sends a
 * getBookInfo request down a chain of three request handlers (module, then synchronous book, then
 * video), and all three report back to onHandlerCallBack. A network error sets the no-network
 * flag, and the next onResume starts a poll, first after 1 second and then every 2 seconds, that
 * reloads once the network returns. A chapter list fills the video and chapter adapters, and
 * updateText shows the downloaded and total lesson counts with the free disk space.
 */
package com.gardebex.networkdata;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.gardebex.global.ModuleParam;
import com.gardebex.global.VideoParam;
import com.gardebex.handler.JuniorModuleReqHandler;
import com.gardebex.handler.JuniorSynBookReqHandler;
import com.gardebex.handler.JuniorVideoReqHandler;
import com.gardebex.handler.ReqHandler;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.pojo.video.ChapterInfo;
import com.gardebex.utils.FileUtils;
import com.gardebex.utils.Utils;
import com.gardebex.view.LoadingView;

import java.util.ArrayList;

/**
 * 视频下载界面
 */
public class VideoDownLoadActivity extends GJCDataActivity {
    /**
     * Built in startLoading and reused by loadData, which cleans these handlers instead of
     * building a new chain.
     */
    protected JuniorModuleReqHandler mJuniorModuleReqHandler;//模块请求控制器
    protected JuniorSynBookReqHandler mJuniorSynBookReqHandler;//同步课本请求控制器
    protected JuniorVideoReqHandler mJuniorVideoReqHandler;// 视频请求
    /**
     * 是否无网络
     */
    private boolean isNoNetWork = false;
    /**
     * 用于轮询网络状态
     */
    private Handler handler = new Handler();

    /**
     * 网络监听
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // When the network is back, the remove task goes to the front of the queue. Any other
            // copy of this poll still pending is dropped before it can load again; each onResume
            // with the flag set posts one such copy. Otherwise the poll retries 2 seconds later.
            if (Utils.isNetworkAvailable(VideoDownLoadActivity.this)) {
                handler.postAtFrontOfQueue(runnableRemove);
                loadData();
                setNoNetWork(false);
            } else {
                handler.postDelayed(this, 2000);
            }
        }
    };


    /**
     * 移除网络监听的线程
     */
    Runnable runnableRemove = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(runnable);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String moduelName = intent.getStringExtra("moduel_name");
        String title = intent.getStringExtra("title");
        int gradeType = intent.getIntExtra("grade_type", 1);

        ModuleParam.getInstance().setModuelName(moduelName);
        ModuleParam.getInstance().setGradeType(gradeType);
        // The "-video" suffix keeps this screen's VideoParam module name apart from the test
        // download screen, which appends "-test".
        VideoParam.getInstance().setModuelName(moduelName + "-video");
        VideoParam.getInstance().setGradeType(gradeType);
        // Cancels pending requests on the shared HttpService before this screen starts its own
        // chain.
        HttpService.getInstance().cancelAllReq();
        // Shows the title up to its first dot; for example, a title "Lesson 3.abc" is shown as
        // "Lesson 3".
        mName.setText(title.substring(0, title.indexOf(".")));
        mTitle = title;
        mGradeType = gradeType;
        startLoading();
    }

    /**
     * 开始Loading
     */
    private void startLoading() {
        System.out.println("==========startLoading=============");
        //重置handler
        mJuniorModuleReqHandler = new JuniorModuleReqHandler();
        mJuniorSynBookReqHandler = new JuniorSynBookReqHandler();
        mJuniorVideoReqHandler = new JuniorVideoReqHandler();

        //获取模块
        mJuniorModuleReqHandler.setContext(this);
        mJuniorModuleReqHandler.setOnHandlerCallBack(this);
        mJuniorModuleReqHandler.setSuccessor(mJuniorSynBookReqHandler);
        //获取章节
        mJuniorSynBookReqHandler.setContext(this);
        mJuniorSynBookReqHandler.setOnHandlerCallBack(this);
        mJuniorSynBookReqHandler.setSuccessor(mJuniorVideoReqHandler);

        //获取视频
        mJuniorVideoReqHandler.setContext(this);
        mJuniorVideoReqHandler.setOnHandlerCallBack(this);

        mLoadingView.updateState(LoadingView.LoadingState.STATE_LOADING);

        ReqParam req = new ReqParam("getBookInfo");
        req.addParam("title", encodeKeyWord(mTitle));
        req.addParam("machineId", Utils.getMachineId());
        // A missing package version is only logged, and the request is still sent without
        // versionName.
        try {
            req.addParam("versionName", Utils.getVersionName(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        req.addParam("packageName", getPackageName());
        req.addParam("devicemodel", Utils.getDeviceModel());
        req.addParam("deviceosversion", Utils.getDeviceOsVersion());
        req.addParam("gradeType", mGradeType);
        mJuniorModuleReqHandler.handleRequest(null, req);
        setOnRefresh();
    }

    /**
     * 刷新按钮
     */
    private void setOnRefresh() {
        mLoadingView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the refresh click does nothing. Otherwise any pending poll is
                // cancelled so it cannot start a second load.
                if (Utils.isNetworkAvailable(VideoDownLoadActivity.this)) {
                    handler.removeCallbacks(runnable);
                    loadData();
                    setNoNetWork(false);
                }
            }
        });
    }


    /**
     * 点击后，再次读取数据
     */
    private void loadData() {
        System.out.println("==========loadData=============");

        // Same request as startLoading, but the existing chain is reused: all three handlers are
        // cleaned, then the chain restarts from the module handler.
        ReqParam req = new ReqParam("getBookInfo");
        req.addParam("title", encodeKeyWord(mTitle));
        req.addParam("machineId", Utils.getMachineId());
        try {
            req.addParam("versionName", Utils.getVersionName(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        req.addParam("packageName", getPackageName());
        req.addParam("devicemodel", Utils.getDeviceModel());
        req.addParam("deviceosversion", Utils.getDeviceOsVersion());
        req.addParam("gradeType", mGradeType);
        mLoadingView.updateState(LoadingView.LoadingState.STATE_LOADING);

        //重置数据
        mJuniorModuleReqHandler.clean();
        mJuniorSynBookReqHandler.clean();
        mJuniorVideoReqHandler.clean();

        mJuniorModuleReqHandler.handleRequest(null, req);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        // A first poll 1 second after resuming while flagged; the poll itself then retries every 2
        // seconds.
        if (isNoNetWork()) {
            handler.postDelayed(runnable, 1000);
        }

        // Unlike the test screen, the counts are refreshed on every resume, even while the
        // no-network flag is set.
        updateText();//更新已完成课时
        super.onResume();
    }


    /**
     * True only after an error_net_type, error_time_out or error_sever callback. It is cleared by
     * error_no_data, by a shown chapter list, or when the poll or the refresh button finds the
     * network.
     */
    public boolean isNoNetWork() {
        return isNoNetWork;
    }

    public void setNoNetWork(boolean isNetWork) {
        this.isNoNetWork = isNetWork;
    }


    @Override
    public void onClick(View v) {//点击事件

        // With nothing downloaded and edit mode off, the edit and clear buttons only show the toast
        // and skip super.onClick. Edit mode bypasses the check so it can always be left.
        if (v.getId() != R.id.down_all_btn && mVideoAdapter.getDowningCount() <= 0 && !mVideoAdapter.isEditMode()) {
            Toast.makeText(this, "没有可删除的资源。", Toast.LENGTH_SHORT).show();
        } else {
            if (v.getId() == R.id.delete_btn) {
                onBtnDeleteClick();
            } else if (v.getId() == R.id.down_all_btn && getChapter() != null) {
                // Every video of the chapter shown; the ones already added are refused.
                mVideoAdapter.downLoadAll((ChapterInfo) getChapter().get(mCurrentIndex));
                new RefreshUIAsyncTask().execute();
            } else if (v.getId() == R.id.clear) {
                showAlterDialog();
            }
            // Runs for every click past the guard, after the branch above.
            super.onClick(v);
        }


    }

    /**
     * 清空所有的文件
     */
    @Override
    protected void clearDownData() {
        // The clear button is visible only in edit mode, so the toggle after deleteAll normally
        // leaves edit mode before the base class runs.
        mVideoAdapter.deleteAll();
        onBtnDeleteClick();
        super.clearDownData();
    }

    /**
     * 按钮编辑事件
     */
    private void onBtnDeleteClick() {
        // Toggles edit mode. Entering shows the clear button and switches the delete button to its
        // complete look, and leaving restores both.
        mVideoAdapter.setEditMode(!mVideoAdapter.isEditMode());
        if (mVideoAdapter.isEditMode()) {
            mDelBtn.setBackgroundResource(R.drawable.networkdata_junior_complete_selector);
            mClear.setVisibility(View.VISIBLE);
        } else {
            mDelBtn.setBackgroundResource(R.drawable.networkdata_junior_delete_selector);
            mClear.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // Removes both pending tasks and cancels requests, so the poll cannot reload into a
        // destroyed activity.
        handler.removeCallbacks(runnableRemove);
        handler.removeCallbacks(runnable);
        HttpService.getInstance().cancelAllReq();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; a null adapter skips straight to closing.
        if (mVideoAdapter != null && mVideoAdapter.isEditMode()) {
            onBtnDeleteClick();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 下载成功
     */
    @Override
    public void onDownSuccessful(String path) {
        super.onDownSuccessful(path);
    }

    /**
     * 删除成功
     */
    @Override
    public void onDeleteSuccessful(String path) {
        super.onDeleteSuccessful(path);
        //更新已完成课程
        updateText();
    }

    /**
     * 下载结束时
     */
    @Override
    public void onDownloadOver() {
        // new Handler() uses the calling thread's looper, so updateText runs only after this
        // method and super.onDownloadOver have returned.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                //更新已完成课程
                updateText();
            }
        });
        super.onDownloadOver();
    }

    /**
     * 更新已完成课时
     */
    private void updateText() {
        // Asks the video handler for the downloaded count and fills both labels in its callback.
        // For example, a result of 5 with getCount() 20 shows 已下载：5课  共20课.
        mJuniorVideoReqHandler.getHasDownVideoInBackGround(new ReqHandler.HandlerCallBack() {
            @Override
            public void onHandlerCallBack(Object type, Object result) {
                mAllInfo.setText("已下载：" + result + "课  共" + mJuniorVideoReqHandler.getCount() + "课");//完成课时
                mSpace.setText("本地磁盘可用空间：".concat(FileUtils.getSDFreeSizeForString()).concat("  TF卡可用空间：").concat(FileUtils.getTFFreeSizeForString()));//使用空间

            }
        });
    }


    @Override
    public void onHandlerCallBack(final Object type, final Object result) {
        // The three error types clear the video list and set the no-network flag; polling starts
        // on the next onResume.
        if (type.toString().equals("error_net_type") || type.toString().equals("error_time_out") || (type.toString().equals("error_sever"))) {
            mLoadingView.updateState(LoadingView.LoadingState.STATE_ERROR);

            mVideoAdapter.setList(new ArrayList<>());
            setNoNetWork(true);
        } else if (type.equals("error_no_data")) {
            mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
            setNoNetWork(false);
        } else if (type.equals("getChapterByBookId")) {
            // A null result, a null chapter list or an empty chapter list each show the no-data
            // state and return without calling super or changing the no-network flag.
            if (result == null) {
                mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
                return;
            } else if (mJuniorVideoReqHandler.getChapter() == null) {
                mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
                return;
            } else if (mJuniorVideoReqHandler.getChapter().isEmpty()) {
                mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
                return;
            } else {
                setNoNetWork(false);
                mLoadingView.updateState(LoadingView.LoadingState.STATE_FINISH);
                //设置视频适配器
                mVideoAdapter.setContorller(mJuniorVideoReqHandler);
                // The first chapter feeds the video adapter and is selected in the chapter list.
                // The checks above keep get(0) from failing.
                mVideoAdapter.setList(mJuniorVideoReqHandler.getChapter().get(0).getChildList());//适配器Adapter
                mVideoAdapter.expandAll(mJuniorVideoReqHandler.getChapter().get(0));//列表展开
                setChapter(mJuniorVideoReqHandler.getChapter());
                //设置章节适配器数据
                mWhatEverAdapter.setListData(mJuniorVideoReqHandler.getChapter());
                mWhatEverAdapter.setSelectedItem(mJuniorVideoReqHandler.getChapter().get(0).getId());
                updateText();
                new RefreshUIAsyncTask().execute();
            }
            // Reached only when a chapter list was shown; any other type goes to the base class
            // below.
            super.onHandlerCallBack(type, result);
        } else {
            super.onHandlerCallBack(type, result);
        }
    }

}
