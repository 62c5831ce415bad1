/*
 * Shows a chapter list beside a flattened video list that expands and collapses in place, and
 * keeps the video rows' download state current. A chapter tap replaces the video adapter's list
 * with that chapter's children. A tap on a chapter row inside the video list inserts or removes
 * its descendants according to their level. Between onResume and onPause the screen watches the
 * downloads content URI and the system download-complete broadcast. Each change runs
 * RefreshUIAsyncTask, which calls updateView on a background thread and then redraws on the UI
 * thread; setChapter must be called before the first chapter tap, because that handler reads
 * getChapter.
 */
package com.gardebex.networkdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.adapter.VideoAdapter;
import com.gardebex.adapter.WhatEverAdapter;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.handler.ReqHandler;
import com.gardebex.network.ReqParam;
import com.gardebex.pojo.video.ChapterInfo;
import com.gardebex.pojo.video.VideoBaseInfo;
import com.gardebex.utils.DA;
import com.gardebex.utils.FileUtils;
import com.gardebex.view.DownLoadStateView;
import com.gardebex.view.LoadingView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GJCDataActivity extends Activity implements ReqHandler.HandlerCallBack,
        View.OnClickListener, DownLoadStateView.OnStateChange
{
    //声明控件
    protected ListView mChapterList;
    protected ListView mExListView;
    protected TextView mName;
    protected TextView mAllInfo;
    protected TextView mSpace;
    protected Button mClear;
    protected Button mDelBtn;
    protected Button mDownAllBtn;

    /**
     * Created once in onCreate and shared with VideoAdapter; DownloadFinishReceiver builds its own
     * instance from the broadcast context instead.
     */
    protected DownloadCommond mDownloadCommond;
    protected LoadingView mLoadingView;

    protected VideoAdapter mVideoAdapter;
    protected WhatEverAdapter mWhatEverAdapter;


    // 参数
    public static final String TITLE = "title";
    /**
     * These are extra keys. NetWorkActivity writes the same literal strings ("moduel_name",
     * "title", "grade_type") rather than these constants, so the two must stay equal.
     */
    public static final String MODUEL_NAME = "moduel_name";
    public static final String GRADE_TYPE = "grade_type";
    public static final String SUBJECT = "subject";
    public static final String PRESS = "press";
    protected String mTitle;
    /**
     * Defaults to 1, the same value NetWorkActivity always puts in grade_type.
     */
    protected int mGradeType = 1;

    // 变量
    private ReqParam mParam;

    /**
     * Position of the selected chapter in mChapterList. It starts at 0, so a first tap on position
     * 0 is ignored by the chapter click handler.
     */
    protected int mCurrentIndex;

    private List<ChapterInfo> mChapter;

    /**
     * Created lazily on the first onResume and then reused; it is registered in every onResume and
     * unregistered in every onPause.
     */
    protected DownloadChangeObserver mDownloadObserver;

    /**
     * A fresh receiver is assigned on every onResume, and the same one is unregistered in the
     * following onPause.
     */
    private DownloadFinishReceiver mDownloadFinishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networddata_download_junior_video);

        mChapterList = (ListView) findViewById(R.id.chapter);
        mExListView = (ListView) findViewById(R.id.actionSlideExpandableListView1);
        mDownloadCommond = new DownloadCommond(this);
        mName = (TextView) findViewById(R.id.name);
        mAllInfo = (TextView) findViewById(R.id.all);

        mDelBtn = (Button) findViewById(R.id.delete_btn);
        mDownAllBtn = (Button) findViewById(R.id.down_all_btn);
        mClear = (Button) findViewById(R.id.clear);
        mClear.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        mDownAllBtn.setOnClickListener(this);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView1);
        // The loading view becomes the empty view of the video list, so it is shown while the
        // adapter holds no rows.
        mLoadingView.updateState(LoadingView.LoadingState.STATE_INTI);
        mLoadingView.setLoadingType(LoadingView.LoadingType.TYPE_VIDEO);
        mExListView.setEmptyView(mLoadingView);

        mWhatEverAdapter = new WhatEverAdapter(this);
        mChapterList.setAdapter(mWhatEverAdapter);

        // The adapter receives the shared download command, and this activity listens for its
        // state changes through onDownSuccessful and onDeleteSuccessful below.
        mVideoAdapter = new VideoAdapter(this, mDownloadCommond);
        mExListView.setAdapter(mVideoAdapter);
        mVideoAdapter.setOnStateChangeListener(this);

        setOnChapterItemClick();
        setOnGridItemClick();

        setSpace();

        mCurrentIndex = 0;

    }

    /**
     * Called by DownloadFinishReceiver after a finished download that is not class video data; it
     * is empty here, so a subclass decides what happens.
     */
    public void onDownloadOver()
    {

    }

    /**
     * Builds one line of text from the free-space strings for internal storage and the TF card.
     */
    private void setSpace()
    {
        mSpace = (TextView) findViewById(R.id.space);
        mSpace.setText("本地磁盘可用空间：".concat(FileUtils.getSDFreeSizeForString()).concat(
                "  TF卡可用空间：").concat(FileUtils.getTFFreeSizeForString()));
    }

    /**
     * Selecting a chapter highlights it by id, swaps in its child list, records the position,
     * expands every level and then starts a refresh.
     */
    private void setOnChapterItemClick()
    {
        mWhatEverAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping the already selected chapter does nothing, so the expanded list is not
                // rebuilt.
                if (mCurrentIndex != position)
                {
                    mWhatEverAdapter.setSelectedItem(((ChapterInfo) getChapter().get(position)).getId());
                    mVideoAdapter.setList(((ChapterInfo) getChapter().get(position)).getChildList());
                    mCurrentIndex = position;

                    mVideoAdapter.expandAll((ChapterInfo) getChapter().get(position));
                    new RefreshUIAsyncTask().execute();
                }
            }
        });
    }


    /**
     * Video-list taps act only on chapter rows that have children; any other row reaches only the
     * click call at the end of the method.
     */
    private void setOnGridItemClick()
    {
        mExListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                VideoBaseInfo baseInfo = (VideoBaseInfo) mVideoAdapter.getList()
                        .get(position);


                // First branch: a collapsed chapter with children is expanded.
                if (baseInfo instanceof ChapterInfo && baseInfo.isHasChild()
                        && !baseInfo.isExpand())
                {
                    baseInfo.setExpand(true);
                    // Children sit one level deeper than the row that was tapped, e.g. parent
                    // level 1 gives children level 2. This level is what the collapse branch
                    // compares.
                    int level = baseInfo.getLevel() + 1;
                    // 展开：把子章节插入到当前项之后
                    List<ChapterInfo> data = ((ChapterInfo) baseInfo)
                            .getChildList();
                    for (int i = 0; i < data.size(); i++)
                    {
                        VideoBaseInfo unit = data.get(i);

                        unit.setLevel(level);
                        // Each inserted child starts collapsed, so a later tap on it takes the
                        // expand branch.
                        unit.setExpand(false);

                        // The children follow the parent in their own order: children A, B, C
                        // under a parent at 4 become parent, A, B, C at 4..7.
                        mVideoAdapter.getList().add(position + 1 + i, unit);

                    }

                    mVideoAdapter.notifyDataSetChanged();

                    new RefreshUIAsyncTask().execute();
                }
                else if (baseInfo instanceof ChapterInfo && baseInfo.isHasChild())
                {
                    if (baseInfo.isExpand())
                    {
                        // 收起：移除当前项之后所有层级更深的项
                        List temp = new ArrayList();
                        List<VideoBaseInfo> lists = mVideoAdapter.getList();
                        baseInfo.setExpand(false);
                        // The scan collects consecutive rows deeper than the tapped row and stops
                        // at the first row at the same or a shallower level. Example: the parent
                        // is at level 1 at position 4, positions 5 and 6 are at levels 2 and 3,
                        // and position 7 is at level 1; then 5 and 6 are removed and 7 stays.
                        for (int i = position + 1; i < lists.size(); i++)
                        {
                            if (baseInfo.getLevel() < lists.get(i).getLevel())
                            {
                                temp.add(lists.get(i));
                            }
                            else
                            {
                                break;
                            }
                        }
                        mVideoAdapter.getList().removeAll(temp);
                        mVideoAdapter.notifyDataSetChanged();
                        new RefreshUIAsyncTask().execute();
                    }
                }
                // Runs after every tap, whichever branch ran or if none did.
                DA.DAClick(GJCDataActivity.this, "展开视频列表");

            }

        });
    }



    /**
     * 设置从适配器中得到的数据list
     *
     * @param mChapter
     *            the mChapter to set
     */
    public void setChapter(List mChapter)
    {
        // Stores the list reference as given; the chapter click handler casts its elements to
        // ChapterInfo.
        this.mChapter = mChapter;
    }

    /**
     * 要从适配器中得到的数据list
     *
     * @return the mChapter
     */
    public List getChapter()
    {
        return mChapter;
    }

    /**
     * URL-encodes the text as UTF-8, so "a b" becomes "a+b". It returns null if the encoding is
     * rejected.
     */
    protected String encodeKeyWord(String mKeyword)
    {
        String key = null;
        try
        {
            key = URLEncoder.encode(mKeyword, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return key;
    }



    @Override
    protected void onResume()
    {
        super.onResume();
        if (mDownloadObserver == null)
        {
            mDownloadObserver = new DownloadChangeObserver();
        }
        // notifyForDescendants is true, so a change to any row under all_downloads triggers
        // onChange.
        getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/all_downloads"), true,
                mDownloadObserver);

        // Refreshes once right away, so download states that changed while the screen was paused
        // show without waiting for the next change.
        new RefreshUIAsyncTask().execute();

        registerDownLoadBroadCast();

    }

    /**
     * 注册下载完成的广播接受器
     */
    private void registerDownLoadBroadCast()
    {
        mDownloadFinishReceiver = new DownloadFinishReceiver(this);
        IntentFilter intentFilter = new IntentFilter(
                DownloadFinishReceiver.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mDownloadFinishReceiver, intentFilter);
    }

    /**
     * 注销 下载完成广播接受器
     */
    private void unregistDownLoadBroadCast()
    {
        unregisterReceiver(mDownloadFinishReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Both registrations made in onResume are released here, so neither source starts a
        // refresh while the screen is paused.
        getContentResolver().unregisterContentObserver(mDownloadObserver);

        unregistDownLoadBroadCast();
    }

    /**
     * Called from RefreshUIAsyncTask.doInBackground, so it runs off the UI thread. It does nothing
     * before the adapter exists.
     */
    public void updateView()
    {

        if (mVideoAdapter != null)
        {
            mVideoAdapter.updateDownLoadInfo();
        }
    }

    /**
     * The no-argument Handler is bound to the constructing thread, which is the UI thread in
     * onResume, so onChange runs there and starts the task from there.
     */
    class DownloadChangeObserver extends ContentObserver
    {
        public DownloadChangeObserver()
        {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange)
        {
            new RefreshUIAsyncTask().execute();
        }
    }

    class DownloadFinishReceiver extends BroadcastReceiver
    {
        // 系统下载完成广播
        public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";

        private static final String TAG = "DownloadCompleteReceiver";

        /**
         * Module-name substrings that mark class video downloads. Matching downloads are neither
         * media-scanned nor reported through onDownloadOver.
         */
        public static final String CLASS_MODULE_JH = "精华课堂";

        public static final String CLASS_MODULE_HG = "黄冈课堂";

        public static final String CLASS_MODULE_XDF = "新东方课堂";

        private GJCDataActivity mGJCDataActivity;

        private DownloadCommond mDLCommond;

        public DownloadFinishReceiver(GJCDataActivity activity)
        {
            mGJCDataActivity = activity;
        }


        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            mDLCommond = new DownloadCommond(context);
            DownloadInfo mDownloadInfo;
            if (!TextUtils.isEmpty(action)
                    && action.equals(ACTION_DOWNLOAD_COMPLETE))
            {
                // If the extra is missing, -1 is looked up like any other id, and a null result
                // skips all further handling.
                long completeDownloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.d(TAG, "completeDownloadId " + completeDownloadId);

                mDownloadInfo = mDLCommond
                        .getDownloadInfoByDownloadId(completeDownloadId);

                if (mDownloadInfo != null
                        && !isVideoClassData(mDownloadInfo.getModulename()))
                {
                    updateMediaProvider(mDownloadInfo.getSavePath());

                    mGJCDataActivity.onDownloadOver();
                }

            }
        }


        private void updateMediaProvider(String filePath)
        {
            if (FileUtils.isFileExist(filePath))
            {
                mGJCDataActivity.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + filePath)));
            }
        }

        /**
         * Substring match against the three module names, e.g. a module name that contains 黄冈课堂
         * returns true. A null name returns false.
         */
        private boolean isVideoClassData(String moudleName)
        {
            boolean ret = false;
            if (moudleName != null)
            {
                if (moudleName.contains(CLASS_MODULE_HG)
                        || moudleName.contains(CLASS_MODULE_JH)
                        || moudleName.contains(CLASS_MODULE_XDF))
                {
                    ret = true;
                }
            }
            return ret;
        }
    }

    /**
     * The positive button dismisses the dialog and then runs clearDownData; the negative button
     * only dismisses it.
     */
    protected void showAlterDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("你真的要抛弃我吗？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                clearDownData();
            }

        });

        builder.create().show();
    }

    /**
     * Empty hook reached only through the dialog's positive button.
     */
    protected void clearDownData()
    {
    }

    @Override
    public void onHandlerCallBack(Object type, Object result)
    {

    }

    @Override
    public void onClick(View v)
    {

    }


    /**
     * Splits a refresh in two: the download info is updated in the background, then the adapter is
     * notified in onPostExecute on the UI thread, where list views must be told of changes.
     */
    protected class RefreshUIAsyncTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            updateView();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (mVideoAdapter != null)
            {
                mVideoAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);

        }
    }

    @Override
    public void onDownSuccessful(String path)
    {

    }

    @Override
    public void onDeleteSuccessful(String path)
    {

    }

}
