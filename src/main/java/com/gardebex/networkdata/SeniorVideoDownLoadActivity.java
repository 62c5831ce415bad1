/*
 * Download screen for one book's videos. On creation it stores the intent's module name and grade
 * type in ModuleParam and VideoParam, chains three request handlers and sends a getBookInfo
 * request through the first of them. Results come back through onHandlerCallBack: a
 * getChapterByBookId result fills both lists from the video handler's chapters, while network,
 * timeout and server errors show the error state and mark the screen as offline. While offline, a
 * refresh click reloads the data at once, and resuming the screen polls the network until it can
 * reload. The delete button toggles edit mode, in which a clear button asks before deleting every
 * video of the selected chapter.
 */
package com.gardebex.networkdata;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.pojo.video.ChapterInfo;
import com.gardebex.utils.Utils;
import com.gardebex.view.LoadingView;

import java.util.ArrayList;

public class SeniorVideoDownLoadActivity extends SeniorGJCDataActivity {

    /**
     * Requests pass from the module handler to the book handler and then the video handler; only
     * the module handler is called directly, and chapters are read from the video handler.
     */
    private JuniorModuleReqHandler mJuniorModuleReqHandler;
    private JuniorSynBookReqHandler mJuniorSynBookReqHandler;
    private JuniorVideoReqHandler mJuniorVideoReqHandler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String moduelName = intent.getStringExtra(MODUEL_NAME);
        final String title = intent.getStringExtra(TITLE);
        // The grade type defaults to 2 when the extra is missing; loadData uses the same default.
        final int gradeType = intent.getIntExtra(GRADE_TYPE, 2);
        ModuleParam.getInstance().setModuelName(moduelName);
        ModuleParam.getInstance().setGradeType(gradeType);
        // The video params get the module name with a "-video" suffix, e.g. "math" becomes
        // "math-video".
        VideoParam.getInstance().setModuelName(moduelName + "-video");
        VideoParam.getInstance().setGradeType(gradeType);
        // The shown name is the title up to its first dot, e.g. "Math.mp4" gives "Math"; the title
        // must be non-null and contain a dot, or this line throws.
        mName.setText(title.substring(0, title.indexOf(".")));
        // Drops requests still pending from earlier screens before this screen starts its own.
        HttpService.getInstance().cancelAllReq();
        mJuniorModuleReqHandler = new JuniorModuleReqHandler();
        mJuniorSynBookReqHandler = new JuniorSynBookReqHandler();
        mJuniorVideoReqHandler = new JuniorVideoReqHandler();
        mJuniorModuleReqHandler.setContext(this);
        mJuniorModuleReqHandler.setOnHandlerCallBack(this);
        // Each handler gets this activity as its context and callback, and the successor links
        // form the chain.
        mJuniorModuleReqHandler.setSuccessor(mJuniorSynBookReqHandler);
        mJuniorSynBookReqHandler.setContext(this);
        mJuniorSynBookReqHandler.setOnHandlerCallBack(this);
        mJuniorSynBookReqHandler.setSuccessor(mJuniorVideoReqHandler);
        mJuniorVideoReqHandler.setContext(this);
        mJuniorVideoReqHandler.setOnHandlerCallBack(this);
        mLoadingView.updateState(LoadingView.LoadingState.STATE_LOADING);
        // The request carries the URL-encoded title, device and app identifiers, and the grade
        // type; loadData builds the same request for reloads.
        ReqParam req = new ReqParam("getBookInfo");
        req.addParam("title", encodeKeyWord(title));
        req.addParam("machineId", Utils.getMachineId());
        try {
            req.addParam("versionName", Utils.getVersionName(SeniorVideoDownLoadActivity.this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        req.addParam("packageName", getPackageName());
        req.addParam("devicemodel", Utils.getDeviceModel());
        req.addParam("deviceosversion", Utils.getDeviceOsVersion());
        req.addParam("gradeType", gradeType);
        mJuniorModuleReqHandler.handleRequest(null, req);
        setOnRefresh();
    }

    private void setOnRefresh() {
        mLoadingView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when the network is up; the pending poll is cancelled first so it
                // doesn't reload a second time.
                if (Utils.isNetworkAvailable(SeniorVideoDownLoadActivity.this)) {
                    handler.removeCallbacks(runnable);
                    loadData();
                    setNoNetWork(false);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // While edit mode is on, back leaves edit mode instead of closing the screen.
        if(mVideoAdapter != null){
            if(mVideoAdapter.isEditMode()){
                onBtnClick();
            }else{
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }

    }

    /**
     * Rebuilds the request from the intent on each call, so reloads ask for the same book and
     * grade as the first load.
     */
    private void loadData(){
        final String title = getIntent().getStringExtra(TITLE);
        final int gradeType = getIntent().getIntExtra(GRADE_TYPE, 2);
        ReqParam req = new ReqParam("getBookInfo");
        req.addParam("title", encodeKeyWord(title));
        req.addParam("machineId", Utils.getMachineId());
        try {
            req.addParam("versionName", Utils.getVersionName(SeniorVideoDownLoadActivity.this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        req.addParam("packageName", getPackageName());
        req.addParam("devicemodel", Utils.getDeviceModel());
        req.addParam("deviceosversion", Utils.getDeviceOsVersion());
        req.addParam("gradeType", gradeType);
        mLoadingView.updateState(LoadingView.LoadingState.STATE_LOADING);
        mJuniorModuleReqHandler.handleRequest(null, req);
    }

    @Override
    public void onClick(View v) {
        // With nothing counted and edit mode off, the edit and clear buttons only show the toast.
        // Once in edit mode, the buttons always work, so edit mode can always be left.
        if(v.getId() != R.id.down_all_btn && mVideoAdapter.getDowningCount() <= 0 && !mVideoAdapter.isEditMode()){
            Toast.makeText(this, "没有可删除的资源。", Toast.LENGTH_SHORT).show();
        }else{
            // Download-all needs the chapter list, so it does nothing before the chapters arrive.
            if (v.getId() == R.id.delete_btn) {
                onBtnClick();
            } else if (v.getId() == R.id.down_all_btn && getChapter() != null) {
                // Every video of the chapter shown; the ones already added are refused.
                mVideoAdapter.downLoadAll((ChapterInfo) getChapter().get(mCurrentIndex));
                new RefreshUIAsyncTask().execute();
            } else if (v.getId() == R.id.clear) {
                showAlterDialog();
            }
            // The base onClick is empty.
            super.onClick(v);
        }

    }

    /**
     * Only the positive button clears; the negative one just closes the dialog.
     */
    private void showAlterDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(SeniorVideoDownLoadActivity.this);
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
        builder.create().show();
    }

    private void clearDownData(){
        // Acts on the chapter at mCurrentIndex, then toggles edit mode off; the clear button is
        // only visible in edit mode, so the toggle always leaves it.
        mVideoAdapter.deleteAll((ChapterInfo)mWhatEverAdapter.getItem(mCurrentIndex));
        onBtnClick();
    }

    /**
     * Flips edit mode; the delete button shows the complete background and the clear button
     * appears only while edit mode is on.
     */
    private void onBtnClick() {
        mVideoAdapter.setEditMode(!mVideoAdapter.isEditMode());
        if (mVideoAdapter.isEditMode()) {
            mDelBtn.setBackgroundResource(R.drawable.networkdata_senior_complete_selector);
            mClearBtn.setVisibility(View.VISIBLE);
        } else {
            mDelBtn.setBackgroundResource(R.drawable.networkdata_senior_delete_selector);
            mClearBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Set true on network, timeout and server errors, and false after a successful load or a
     * reload.
     */
    private boolean isNoNetWork = false;

    public boolean isNoNetWork() {
        return isNoNetWork;
    }

    /**
     * The argument is stored as the no-network flag, so true means offline.
     */
    public void setNoNetWork(boolean isNetWork) {
        this.isNoNetWork = isNetWork;
    }

    @Override
    protected void onResume() {
        if(isNoNetWork()){
            // While offline, polling starts one second after the screen resumes.
            handler.postDelayed(runnable,1000);
        }
        super.onResume();
    }

    /**
     * Created on the main thread, so the polling runnable runs there and can update views through
     * loadData.
     */
    private Handler handler = new Handler();
    // Polls every 2 s until the network is back, then reloads the data
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(Utils.isNetworkAvailable(SeniorVideoDownLoadActivity.this)){
                // runnableRemove is posted to the front of the queue so it clears any other queued
                // polls, e.g. one posted by a second resume.
                handler.postAtFrontOfQueue(runnableRemove);
                loadData();
                setNoNetWork(false);
            }else{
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

    @Override
    protected void onDestroy() {
        // Clears both runnables so no poll or reload runs after the screen is destroyed, then
        // cancels open requests.
        handler.removeCallbacks(runnableRemove);
        handler.removeCallbacks(runnable);
        HttpService.getInstance().cancelAllReq();
        super.onDestroy();
    }

    @Override
    public void onDownSuccessful(String videoName) {
        super.onDownSuccessful(videoName);
    }

    @Override
    public void onDeleteSuccessful(String videoName) {
        super.onDeleteSuccessful(videoName);
    }


    @Override
    public void onHandlerCallBack(Object type, Object result) {
        // These three error types clear the video list and set the offline flag, so the next
        // resume starts polling.
        if (type.toString().equals("error_net_type") || type.toString().equals("error_time_out") || type.toString().equals("error_sever")) {
            mLoadingView.updateState(LoadingView.LoadingState.STATE_ERROR);
            mVideoAdapter.setList(new ArrayList<>());
            setNoNetWork(true);
        } else if (type.equals("error_no_data")) {
            mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
        } else {
            if (type.equals("getChapterByBookId")) {
                // A null result or a null or empty chapter list all show the no-data state and
                // return before the base callback.
                if(result == null){
                    mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
                    return;
                }else{
                    if (mJuniorVideoReqHandler.getChapter() == null) {
                        mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
                        return;
                    } else if (mJuniorVideoReqHandler.getChapter().isEmpty()) {
                        mLoadingView.updateState(LoadingView.LoadingState.STATE_NO_DATA);
                        return;
                    }else{
                        // The first chapter is shown and expanded and is also selected in the left
                        // list, which matches mCurrentIndex starting at 0.
                        setNoNetWork(false);
                        mLoadingView.updateState(LoadingView.LoadingState.STATE_FINISH);
                        mVideoAdapter.setContorller(mJuniorVideoReqHandler);
                        mVideoAdapter.setList(mJuniorVideoReqHandler.getChapter().get(0).getChildList());
                        mVideoAdapter.expandAll(mJuniorVideoReqHandler.getChapter().get(0));
                        // The chapters are stored so chapter clicks, download-all and clear can
                        // index them.
                        setChapter(mJuniorVideoReqHandler.getChapter());
                        mWhatEverAdapter.setmListData(mJuniorVideoReqHandler.getChapter());
                        mWhatEverAdapter.setSelectedItem(mJuniorVideoReqHandler.getChapter().get(0).getId());
                        new RefreshUIAsyncTask().execute();
                    }
                }
            }

            super.onHandlerCallBack(type, result);
        }
    }

}
