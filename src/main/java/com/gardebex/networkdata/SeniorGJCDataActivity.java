/*
 * Base screen that shows a chapter list beside an expandable list of chapters and videos, with
 * delete, download-all and clear buttons whose clicks subclasses handle. Picking a chapter on the
 * left replaces the right list with that chapter's children. Clicking a chapter row on the right
 * either inserts its children below it or removes every deeper-nested row after it, and row levels
 * record the nesting. While resumed, a content observer on the downloads provider starts
 * RefreshUIAsyncTask, as does every list change; the task reads download info off the UI thread
 * and then redraws the video list. The chapter list must be set through setChapter before a
 * chapter row is clicked, since the click handler indexes it by position.
 */
package com.gardebex.networkdata;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.adapter.SeniorVideoAdapter;
import com.gardebex.adapter.SeniorWhatEverAdapter;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.handler.ReqHandler;
import com.gardebex.network.ReqParam;
import com.gardebex.pojo.video.ChapterInfo;
import com.gardebex.pojo.video.VideoBaseInfo;
import com.gardebex.utils.FileUtils;
import com.gardebex.view.DownLoadStateView;
import com.gardebex.view.LoadingView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the request callback, click and download-state interfaces with empty bodies, so
 * subclasses override only the ones they need.
 */
public class SeniorGJCDataActivity extends Activity implements ReqHandler.HandlerCallBack, View.OnClickListener,
        DownLoadStateView.OnStateChange {


    /**
     * Intent extra keys; the subclass shown reads the grade type, title and module name ones.
     */
    public static final String GRADE_TYPE = "grade_type";
    public static final String TITLE = "title";
    public static final String SUBJECT = "subject";
    public static final String PRESS = "press";
    public static final String MODUEL_NAME = "moduel_name";


    /**
     * Chapters shown in the left list, set through setChapter and indexed by click position and by
     * mCurrentIndex.
     */
    private List<ChapterInfo> mChapter;
    protected ListView mChapterList;
    protected ListView mExListView;
    protected SeniorWhatEverAdapter mWhatEverAdapter;
    protected SeniorVideoAdapter mVideoAdapter;
    /**
     * Position of the selected chapter; it starts at 0, so clicking the first chapter before any
     * other does nothing.
     */
    protected int mCurrentIndex;

    protected TextView mName;
    protected TextView mAllInfo;
    protected Button mDelBtn;
    protected Button mDownAllBtn;

    protected LoadingView mLoadingView;
    protected Button mClearBtn;

    protected DownloadChangeObserver mDownloadObserver;
    protected DownloadCommond mDownloadCommond;
    
    protected TextView mSpace;

    private ReqParam mParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networddata_download_senior_video);
        mChapterList = (ListView) findViewById(R.id.chapter);
        mExListView = (ListView) findViewById(R.id.actionSlideExpandableListView1);
        mDownloadCommond = new DownloadCommond(this);
        mName = (TextView) findViewById(R.id.name);
        mAllInfo = (TextView) findViewById(R.id.all);
        mDelBtn = (Button) findViewById(R.id.delete_btn);
        mDownAllBtn = (Button) findViewById(R.id.down_all_btn);
        mDelBtn.setOnClickListener(this);
        mDownAllBtn.setOnClickListener(this);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView1);
        // Starts in the initial state until a subclass switches it to loading.
        mLoadingView.updateState(LoadingView.LoadingState.STATE_INTI);
        mLoadingView.setLoadingType(LoadingView.LoadingType.TYPE_VIDEO);
        // The loading view doubles as the empty view, so it shows whenever the video adapter has
        // no rows, including after an error clears the list.
        mExListView.setEmptyView(mLoadingView);
        mClearBtn = (Button) findViewById(R.id.clear);
        mClearBtn.setOnClickListener(this);
        mWhatEverAdapter = new SeniorWhatEverAdapter(this);
        mChapterList.setAdapter(mWhatEverAdapter);
        mVideoAdapter = new SeniorVideoAdapter(this,mDownloadCommond);
        mExListView.setAdapter(mVideoAdapter);
        mVideoAdapter.setOnStateChangeListener(this);
        setOnChapterItemClick();
        setOnGridItemClick();
        setSpace();
        mCurrentIndex = 0;
    }
    
    
    private void setSpace(){
    	mSpace  = (TextView) findViewById(R.id.space); 
    	// Label shows the free disk space reported by FileUtils, read once at creation.
    	mSpace.setText("磁盘可用空间：".concat(FileUtils.getFreeSpace()));
    }

    private void setOnChapterItemClick() {
        mWhatEverAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on the chapter already selected is ignored, so the expanded rows aren't
                // reset.
                if (mCurrentIndex != position) {
                    mWhatEverAdapter.setSelectedItem(((ChapterInfo) getChapter().get(position)).getId());
                    // The right list is replaced by the chapter's children, then expanded, and
                    // mCurrentIndex is updated so download-all and clear act on this chapter.
                    mVideoAdapter.setList(((ChapterInfo) getChapter().get(position)).getChildList());
                    mCurrentIndex = position;
                    mVideoAdapter.expandAll((ChapterInfo) getChapter().get(position));
                    new RefreshUIAsyncTask().execute();
                }
            }
        });
    }

    private void setOnGridItemClick() {
        mExListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final VideoBaseInfo info = (VideoBaseInfo) mVideoAdapter.getList().get(position);
                // Only chapter rows with children react; video rows and childless chapters match
                // neither branch.
                if (info instanceof ChapterInfo && info.isHasChild() && !info.isExpand()) {
                    info.setExpand(true);
                    final int level = info.getLevel();
                    final int nextLevel = level + 1;
                    final List<ChapterInfo> data = ((ChapterInfo) info).getChildList();
                    for (int i = 0; i < data.size(); i++) {
                        final VideoBaseInfo baseInfo = data.get(i);
                        // Children get the parent's level plus one, e.g. a level 1 chapter puts
                        // its children at level 2, which the collapse branch later uses to find
                        // them; they are marked collapsed so the next click on one expands it.
                        baseInfo.setLevel(nextLevel);
                        baseInfo.setExpand(false);
                        // The children follow the chapter in their own order, so a child list a,
                        // b, c appears as a, b, c.
                        mVideoAdapter.getList().add(position + 1 + i, baseInfo);
                    }
                    mVideoAdapter.notifyDataSetChanged();
                    new RefreshUIAsyncTask().execute();
                } else if (info instanceof ChapterInfo && info.isHasChild() && info.isExpand()) {
                    final List<VideoBaseInfo> temp = new ArrayList<VideoBaseInfo>();
                    final List<VideoBaseInfo> data = mVideoAdapter.getList();
                    info.setExpand(false);
                    // Collect every following entry nested deeper than the collapsed chapter
                    for (int i = position + 1; i < data.size(); i++) {
                        // The scan stops at the first row at the same or a lower level, e.g.
                        // collapsing a level 1 chapter takes the following level 2 and 3 rows and
                        // stops at the next level 1 row.
                        if (info.getLevel() < data.get(i).getLevel()) {
                            temp.add(data.get(i));
                        } else {
                            break;
                        }
                    }
                    // Rows are removed after the scan, so the list isn't changed while it is being
                    // indexed.
                    mVideoAdapter.getList().removeAll(temp);

                    mVideoAdapter.notifyDataSetChanged();
                    new RefreshUIAsyncTask().execute();
                }
            }
        });
    }

    /**
     * Raw list; callers cast its items to ChapterInfo.
     */
    public List getChapter() {
        return mChapter;
    }

    public void setChapter(List mChapter) {
        this.mChapter = mChapter;
    }

    /**
     * Percent-encodes key as UTF-8 for a request parameter; the null result on the catch path
     * can't occur, since every Java platform must support UTF-8.
     */
    protected String encodeKeyWord(String key) {
        String result = null;
        try {
            result = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onHandlerCallBack(Object type, Object result) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is created once and reused, so onPause unregisters the same instance that
        // onResume registered.
        if (mDownloadObserver == null) {
            mDownloadObserver = new DownloadChangeObserver();
        }
        // With descendants included, a change to any download row under this URI triggers a
        // refresh.
        getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/all_downloads"), true,
                mDownloadObserver);
        // Refreshes on resume to pick up download changes made while the screen was paused.
        new RefreshUIAsyncTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering while paused stops refreshes of a screen that isn't visible.
        getContentResolver().unregisterContentObserver(mDownloadObserver);
    }

    @Override
    public void onClick(View v) {

    }

    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver() {
            // The Handler is created on the main thread, so onChange runs there, which
            // AsyncTask.execute requires.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            new RefreshUIAsyncTask().execute();
        }
    }


    /**
     * Runs on the worker thread of RefreshUIAsyncTask.
     */
    public void updateView() {
        if (mVideoAdapter != null) {
            mVideoAdapter.updateDownLoadInfo();
        }
    }

    /**
     * Each run calls updateView on a worker thread and then notifyDataSetChanged on the UI thread,
     * so the list is redrawn only after download info has been read.
     */
    protected class RefreshUIAsyncTask extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            updateView();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mVideoAdapter != null) {
                mVideoAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

    }

    @Override
    public void onDownSuccessful(String videoName) {

    }

    @Override
    public void onDeleteSuccessful(String videoName) {

    }

}
