/*
 * Singleton that fetches a book's chapter tree from the server and marks each leaf video with its
 * local download state. handleRequest builds a getChapterByBookId request from the BookInfo's test
 * id plus device details. The response parser stores the chapter and video lists, then prePareData
 * walks every chapter so each leaf receives its matching videos as children; each of those videos
 * is also appended to mDownedInfo. getHasDownVideo later counts how many collected videos the
 * download store reports as finished. mDownloadCommond is created inside handleRequest, so the
 * lookups in getFileVideoInfoByClassId and getHasDownVideo depend on an earlier handleRequest
 * call.
 */
package com.gardebex.handler;

import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.BookInfo;
import com.gardebex.pojo.video.ChapterInfo;
import com.gardebex.pojo.video.VideoModel;
import com.gardebex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试平台的数据获取类
 * <p/>
 * 对本地文件数据做标记
 *
 */
public class TestReqHandler extends BaseReqHandler implements Contorller {
    /**
     * Chapter tree from the last parsed response; replaced as a whole in processResponse and
     * emptied by clean().
     */
    private List<ChapterInfo> mChapter;
    /**
     * Flat video list from the last response; each entry's class id ties it to a leaf chapter
     * whose id matches.
     */
    private List<BookInfo> mBook;
    /**
     * Holds every video entry built by getFileVideoInfoByClassId(). It keeps growing across calls
     * until clean() empties it.
     */
    private List<ChapterInfo> mDownedInfo = new ArrayList<>();
    /**
     * Built anew with the handler's context on every handleRequest call, and null until the first
     * one.
     */
    private DownloadCommond mDownloadCommond;

    public List<ChapterInfo> getmDownedInfo() {
        return mDownedInfo;
    }

    public void setmDownedInfo(List<ChapterInfo> mDownedInfo) {
        this.mDownedInfo = mDownedInfo;
    }

    @Override
    public synchronized void clean() {
        if (mChapter != null) {
            mChapter.clear();
        }
        if (mBook != null)
            mBook.clear();
        if (mDownedInfo != null)
            mDownedInfo.clear();
    }

    /**
     * Counts every collected video, downloaded or not; getHasDownVideo counts only the finished
     * ones.
     */
    public int getCount() {
        return mDownedInfo.size();
    }

    /**
     * Private, so the only instance is the one the holder class creates on the first getInstance
     * call.
     */
    private TestReqHandler() {

    }

    public static TestReqHandler getInstance() {
        return VideoReqHandlerHolder.instance;
    }

    /**
     * Copies mDownedInfo under the lock, then does the slower per-item store lookups outside it.
     * Items without a download record are skipped. Example: three collected videos, records for
     * two, one of them successful, gives 1.
     */
    public int getHasDownVideo() {
        int count = 0;
        List<ChapterInfo> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(mDownedInfo);
        }
        for (ChapterInfo info : snapshot) {
            DownloadInfo mInfo = mDownloadCommond.getDownloadInfoByResid(info.getId());
            if (mInfo != null) {
                // 状态 8 表示已下载完成
                if (mInfo.getState() == DownloadManager.STATUS_SUCCESSFUL) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Runs getHasDownVideo on an AsyncTask worker and delivers the count on the main thread,
     * passing it as both callback arguments.
     */
    public void getHasDownVideoInBackGround(final ReqHandler.HandlerCallBack callBack) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return getHasDownVideo();
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                callBack.onHandlerCallBack(result, result);

            }
        }.execute();
    }

    @Override
    public boolean handleRequest(Object obj, ReqParam reqParam) {
        // Created before the base-class check, so even requests the base class handles replace the
        // download helper.
        mDownloadCommond = new DownloadCommond(mContext);
        // Only a BookInfo whose test id is neither empty nor the literal text "null" leads to a
        // network request; the other two BookInfo cases report error_no_data, and other object
        // types get no response here.
        if (!super.handleRequest(obj, reqParam)) {
            if (obj instanceof BookInfo) {

                if (TextUtils.isEmpty(((BookInfo) obj).getGjc_testId())) {
                    onResult("error_no_data", null);
                }else {
                    if (((BookInfo) obj).getGjc_testId().equals("null")) {
                        onResult("error_no_data", null);
                    } else {
                        ReqParam param = new ReqParam("getChapterByBookId");

                        param.addParam("bookId", ((BookInfo) obj).getGjc_testId());
                        param.addParam("machineId", Utils.getMachineId());
                        param.addParam("packageName", mContext.getPackageName());
                        // A failed version lookup only drops versionName; the request is still
                        // sent.
                        try {
                            param.addParam("versionName", Utils.getVersionName(mContext));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        param.addParam("devicemodel", Utils.getDeviceModel());
                        param.addParam("deviceosversion", Utils.getDeviceOsVersion());
                        doRequest(param);

                    }
                }
            }
        }
        // Returns true on every path, the error cases included.
        return true;
    }

    private void doRequest(ReqParam param) {
        HttpReq httpReq = new HttpReq(param) {

            @Override
            protected Object processResponse(Object obj) throws Exception {
                // Runs inside the HttpReq. If parsing yields null, mChapter and mBook keep the
                // previous response's lists and prePareData still walks them.
                VideoModel mVideoModel = ReadJson.getVideoModel(obj.toString());
                if (mVideoModel != null) {
                    mChapter = mVideoModel.getChapterList();
                    mBook = mVideoModel.getDataList();

                }
                // Must follow the two assignments: the tree walk reads mChapter and the video
                // matching reads mBook.
                prePareData();
                return mVideoModel;
            }
        };
        // Sends the request outcome back to onResult below.
        httpReq.setCallBack(this);
        HttpService.getInstance().addImmediateReq(httpReq);
    }

    @Override
    public boolean onResult(String rc, Object obj) {
        // When the base class does not take the result, it is forwarded through setCallBack with
        // the same code and object.
        if (!super.onResult(rc, obj)) {
            this.setCallBack(rc, obj);
            return true;
        }
        return true;
    }

    private void prePareData() {
        if (mChapter == null) {
            return;
        }
        for (ChapterInfo info : mChapter) {
            getAllChapterInfo(info);
        }
    }

    /**
     * A chapter with children is marked a real chapter and each child is visited, last index
     * first, counting from getChildNum rather than the list size, so the two must agree; childNum
     * 3 visits indices 2, 1, 0. A leaf gets its child list replaced by its matching videos and is
     * then marked a real chapter too.
     */
    public void getAllChapterInfo(ChapterInfo upChapterInfo) {
        if (upChapterInfo.isHasChild()) {
            upChapterInfo.setReallyChapter(true);
            List<ChapterInfo> childList = upChapterInfo.getChildList();


            for (int i = upChapterInfo.getChildNum(); i > 0; i--) {
                getAllChapterInfo(childList.get(i - 1));

            }
        } else {


            List<Object> list = getFileVideoInfoByClassId(String.valueOf(upChapterInfo.getId()));
            // Raw cast; the list holds only ChapterInfo entries built by
            // getFileVideoInfoByClassId.
            upChapterInfo.setChildList((List) list);
            upChapterInfo.setReallyChapter(true);
        }
    }
    /**
     * For every video whose class id matches ignoring case, builds a new ChapterInfo with its id,
     * title and path, zero children and not a real chapter. Each is also appended to mDownedInfo,
     * so matching the same class twice adds duplicates there. A null or empty mBook yields an
     * empty list.
     */
    public List<Object> getFileVideoInfoByClassId(String classId) {
        List<Object> list;
        if (mBook == null) {
            list = new ArrayList<Object>();
        } else if (mBook.isEmpty() == true) {
            list = new ArrayList<Object>();
        } else {
            list = new ArrayList<Object>();
            for (BookInfo info : mBook) {
                if (info.getClassId().equalsIgnoreCase(classId)) {
                    ChapterInfo chapter = new ChapterInfo();
                    chapter.setId(info.getId());
                    chapter.setTitle(info.getTitle());
                    chapter.setChildNum(0);
                    chapter.setFilePath(info.getFilePath());
                    chapter.setReallyChapter(false);

                    list.add(chapter);
                    // Locked because getHasDownVideo and clean() touch this list, possibly from
                    // other threads.
                    synchronized (this) {
                        mDownedInfo.add(chapter);
                    }
                    // The state is copied only when the store has a record; otherwise the chapter
                    // keeps its default state.
                    DownloadInfo mDownoadInfo = mDownloadCommond.getDownloadInfoByResid(chapter.getId());
                    if (mDownoadInfo != null) {
                        chapter.setState(mDownoadInfo.getState());
                    }
                }

            }
        }
        return list;
    }

    /**
     * Linear scan returning the first video with this id, or null when none matches.
     */
    public BookInfo getVideoBookInfoById(int id) {
        BookInfo info = null;
        for (BookInfo temp : mBook) {

            if (temp.getId() == id) {
                info = temp;
                break;

            }
        }
        return info;
    }

    /**
     * Same matching as getFileVideoInfoByClassId(), but returns the BookInfo objects themselves
     * and leaves mDownedInfo untouched.
     */
    public List<Object> getVideoInfoByClassId(String classId) {
        List<Object> list;
        if (mBook == null) {
            list = new ArrayList<Object>();
        } else if (mBook.isEmpty() == true) {
            list = new ArrayList<Object>();
        } else {
            list = new ArrayList<Object>();
            for (BookInfo info : mBook) {
                if (info.getClassId().equalsIgnoreCase(classId)) {
                    list.add(info);
                }

            }
        }
        return list;
    }

    public List<ChapterInfo> getChapter() {
        return mChapter;
    }

    public void setmChapter(List<ChapterInfo> mChapter) {
        this.mChapter = mChapter;
    }

    public List<BookInfo> getBook() {
        return mBook;
    }

    public void setmBook(List<BookInfo> mBook) {
        this.mBook = mBook;
    }


    private static class VideoReqHandlerHolder {
        private static final TestReqHandler instance = new TestReqHandler();
    }


    @Override
    public BookInfo getBookInfoById(int id) {
        return getVideoBookInfoById(id);
    }

}
