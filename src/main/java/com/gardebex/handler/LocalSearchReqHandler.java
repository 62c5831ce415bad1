/*
 * Runs an object through the request queue in the same way as LocalReqHandler. handleRequest wraps
 * the given object in an HttpReq that returns it unchanged, queues it immediately with this
 * handler as callback, and returns true. onResult reports the object to the HandlerCallBack under
 * "getLocalDownload". beyondCompareMedia marks each book with state 8 or 0, depending on whether
 * its synced file exists, but does not record a save path. It deletes the download record only for
 * books with a non-empty path.
 */
package com.gardebex.handler;

import android.text.TextUtils;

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

public class LocalSearchReqHandler extends BaseReqHandler {

	private List<DownloadInfo> mDownLoadInfo;// 本地媒体库查找
	private List<Object> mResult;

	private DownloadCommond mDownloadCommond;

	@Override
	public void clean() {
		// These lists may be the callers' own, because the setters keep the reference without
		// copying.
		if (mDownLoadInfo != null) {
			mDownLoadInfo.clear();
		}
		if (mResult != null) {
			mResult.clear();
		}
		super.clean();
	}

	@Override
	public boolean handleRequest(final Object changed, final ReqParam params) {
		doRequest(changed, params);
		return true;
	}

	private void doRequest(final Object changed, final ReqParam params) {
		HttpReq local = new HttpReq(params) {

			@Override
			public Object runReq() throws Exception {
				return changed;
			}
		};
		local.setCallBack(this);
		HttpService.getInstance().addImmediateReq(local);
	}

	@Override
	public boolean onResult(String type, Object object) {

		if (mHandlerCallBack != null) {
			mHandlerCallBack.onHandlerCallBack("getLocalDownload", object);
		}
		return true;
	}

	/**
	 * 书籍对比
	 */
	private void beyondCompareMedia(List<BookInfo> network) {
		if (network != null) {
			// A null input keeps the previous result; otherwise a new list gets every book, found
			// or not. For example, three books with one missing file give three entries, one with
			// state 0.
			mResult = new ArrayList<>();
			for (BookInfo bookinfo : network) {
				String path = MediaScan
						.getSynFilePath(getContext(), bookinfo.getFilePath());
				// 判断本地是否存在
				if (FileUtils.isFileExist(path)) {// 存在 设置状态
					bookinfo.setState(8);
					System.out.println("============媒体库中存在=== "
							+ bookinfo.getTitle());
				} else {// 不存在
					bookinfo.setState(0);
					System.out.println("============媒体库中不存在=== "
							+ bookinfo.getTitle());
					if (!TextUtils.isEmpty(path)) {// 媒体库没有本地路径清除数据库数据
						// 移除之前在书库中的缓存
						deleteInProvider(bookinfo.getId());
						System.out.println("============删除=== "
								+ bookinfo.getTitle());
					}
				}
			}
			mResult.addAll(network);
		}
	}

	private void deleteInProvider(int state) {
		// Looks up the download record by the book id from beyondCompareMedia. This needs
		// setDownloadCommond to have been called first.
		DownloadInfo mD = mDownloadCommond.getDownloadInfoByResid(state);// 以resid查询
		if (mD != null) {
			mDownloadCommond.deleteDowninfo(mD);// 存在则删除
		} else {
			System.out.println("###==不科学");
		}
	}

	/**
	 * 单例
	 */
	protected LocalSearchReqHandler() {
	}

	private static class LocalReqHandlerHolder {
		/**
		 * Built once on the first getInstance call and shared by every caller.
		 */
		private final static LocalSearchReqHandler instance = new LocalSearchReqHandler();
	}

	public static LocalSearchReqHandler getInstance() {
		return LocalReqHandlerHolder.instance;
	}

	public List<DownloadInfo> getDownLoadInfo() {
		return mDownLoadInfo;
	}

	public void setDownLoadInfo(List<DownloadInfo> mDownLoadInfo) {
		this.mDownLoadInfo = mDownLoadInfo;
	}

	public List<Object> getResult() {
		return mResult;
	}

	public void setResult(List<Object> mResult) {
		this.mResult = mResult;
	}

	public DownloadCommond getDownloadCommond() {
		return mDownloadCommond;
	}

	public void setDownloadCommond(DownloadCommond mDownloadCommond) {
		this.mDownloadCommond = mDownloadCommond;
	}

}
