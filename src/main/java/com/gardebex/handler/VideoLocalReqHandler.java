/*
 * Singleton whose request delivers a book list to its callback without fetching remote data
 * itself. doRequest queues an HttpReq whose runReq returns null, and onResult then passes
 * TPListReqHandler's current book list to the handler callback under the key
 * getVideoLocalDownload. beyondCompareMedia marks books from VideoReqHandler whose synced file
 * exists on the device.
 */
package com.gardebex.handler;

import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.pojo.BookInfo;
import com.gardebex.utils.FileUtils;
import com.gardebex.utils.MediaScan;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课专辑内的本地数据请求类
 *
 */
public class VideoLocalReqHandler extends BaseReqHandler {
    private List<BookInfo> mResult;
    private List<DownloadInfo> mDownLoadInfo;
    private DownloadCommond mDownloadCommond;
    /**
     * Raised by beyondCompareMedia for each file found and never reset there, so repeated scans
     * add up unless setDownedCount is called.
     */
    private int downedCount = 0;

    protected VideoLocalReqHandler() {

    }

    @Override
    public void clean() {
        // Leaves downedCount as it is.
        if (mDownLoadInfo != null)
            mDownLoadInfo.clear();

        if (mResult != null)
            mResult.clear();
    }

    @Override
    public boolean handleRequest(Object obj, ReqParam reqParam) {
        if (!super.handleRequest(obj, reqParam)) {
            doRequest();
        }
        return true;
    }

    private void doRequest() {
        ReqParam param = new ReqParam("getVideoLocalDownload");
        // runReq returns null, so no server data comes back; onResult below ignores the outcome
        // object anyway.
        HttpReq httpReq = new HttpReq(param) {

            @Override
            public Object runReq() throws Exception {
                return null;
            }
        };
        httpReq.setCallBack(this);
        HttpService.getInstance().addImmediateReq(httpReq);
    }

    public int getDownedCount() {
        return downedCount;
    }

    public void setDownedCount(int count) {
        this.downedCount = count;
    }

    @Override
    public boolean onResult(String rc, Object obj) {
        // The result object is unused; the callback gets another handler's list instead.
        if (!super.onResult(rc, obj)) {
            if (mHandlerCallBack != null)
                mHandlerCallBack.onHandlerCallBack("getVideoLocalDownload", TPListReqHandler.getInstance().getBook());
        }
        return true;
    }

    /**
     * Rebuilds mResult from VideoReqHandler's book list. mResult holds the same BookInfo objects,
     * so the state change is visible through both handlers' lists; a null source leaves mResult
     * empty.
     */
    private void beyondCompareMedia() {
        List<BookInfo> downLoadInfos = VideoReqHandler.getInstance().getBook();
        mResult = new ArrayList<>();
        if (downLoadInfos != null) {
            for (BookInfo info : downLoadInfos
                    ) {
                // The stored path is mapped through MediaScan before the existence check, so a
                // book counts only if the mapped path exists.
                String path = MediaScan.getSynFilePath(getContext(), info.getFilePath());
                if (FileUtils.isFileExist(path)) {
                    // 本地已存在文件，标记为已下载
                    info.setState(8);
                    downedCount++;
                }
            }
            mResult.addAll(downLoadInfos);
        }else {
            mResult.addAll(new ArrayList<BookInfo>());
        }


    }

    private static class LocalReqHandlerHolder {
        private static final VideoLocalReqHandler instance = new VideoLocalReqHandler();
    }

    public static VideoLocalReqHandler getInstance() {
        return LocalReqHandlerHolder.instance;
    }

    public List<DownloadInfo> getDownLoadInfo() {
        return mDownLoadInfo;
    }

    public void setDownLoadInfo(List<DownloadInfo> mDownLoadInfo) {
        this.mDownLoadInfo = mDownLoadInfo;
    }

    public List<BookInfo> getResult() {
        return mResult;
    }

    public void setResult(List<BookInfo> mResult) {
        this.mResult = mResult;
    }

    public DownloadCommond getDownloadCommond() {
        return mDownloadCommond;
    }

    public void setDownloadCommond(DownloadCommond mDownloadCommond) {
        this.mDownloadCommond = mDownloadCommond;
    }


}
