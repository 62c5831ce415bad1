/*
 * Sends a caller-supplied object through the request queue and back. handleRequest wraps the
 * object in an HttpReq whose runReq just returns it, and queues that request at once with this
 * handler as its callback. onResult then passes the object to the registered HandlerCallBack under
 * "getLocalDownload". The single shared instance also holds a download list, a result list and a
 * DownloadCommond, all set through setters. beyondCompareMedia checks each book against local
 * files and needs the DownloadCommond to be set before it runs.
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

public class LocalReqHandler extends BaseReqHandler {

	private List<DownloadInfo> mDownLoadInfo;// 本地媒体库查找
	private List<Object> mResult;

	private DownloadCommond mDownloadCommond;

	@Override
	public void clean() {
		// The setters store lists by reference, so clearing here also empties the caller's list.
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
		// Returns false even though the request has already been queued.
		return false;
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
			// Each call replaces the previous result with a new list, and a null input leaves the
			// old result in place. Every book is added at the end whatever its state. For example,
			// two books with only one found locally give a two-item result with states 8 and 0.
			mResult = new ArrayList<>();
			for (BookInfo bookinfo : network) {
				String path = MediaScan
						.getSynFilePath(getContext(), bookinfo.getFilePath());
				// 判断本地是否存在
				if (FileUtils.isFileExist(path)) {// 存在 设置状态 设置本地路径
					bookinfo.setState(8);
					bookinfo.setSavePath(path);// 设置本地路径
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
		// The argument is the book id passed in from beyondCompareMedia, matched as a resid.
		// mDownloadCommond must be set first, or this line throws NullPointerException.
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
	protected LocalReqHandler() {
	}

	private static class LocalReqHandlerHolder {
		/**
		 * Class initialization creates this object once, on the first getInstance call, so every
		 * caller shares its fields.
		 */
		private final static LocalReqHandler instance = new LocalReqHandler();
	}

	public static LocalReqHandler getInstance() {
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
