/*
 * Fetches the book list for the filters that earlier handlers put into the shared ReqParam. Page
 * 1, or a missing page, replaces the stored list; later pages are appended to it. When "istb" is
 * "true", the HttpReq's old-response hook also builds and reads a legacy URL. The accumulated list
 * is then passed to the next handler. A single instance is reached through getInstance, and
 * handleRequest must run first because onResult reads the mParams it stores.
 */
package com.gardebex.handler;

import android.text.TextUtils;

import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.BookInfo;
import com.gardebex.view.GracefulToast;

import java.util.ArrayList;
import java.util.List;

/** 处理完成从网络抓取Book的类,可以触发上下拉 */

public class BookReqHandler extends BaseReqHandler {
	private ReqParam mParams;

	private int oldNewPage = 1;// 老接口需要的页码

	private static class ModelReqHandlerHolder {
		/**
		 * The holder class is initialised on the first getInstance call, so the singleton is
		 * created lazily and only once.
		 */
		private static final BookReqHandler instance = new BookReqHandler();
	}

	protected BookReqHandler() {
	};

	/**
	 * Copies only the listed filter keys from mParams into a new request whose method name is
	 * mParams' type, so other keys in the shared params are not sent.
	 */
	private void doRequest() {
		// 生成Req
		ReqParam reqParam = new ReqParam(mParams.getType());
		reqParam.addParam("packageName", mParams.get("packageName"));
		reqParam.addParam("machineId", mParams.get("machineId"));
		reqParam.addParam("devicemodel", mParams.get("devicemodel"));
		reqParam.addParam("deviceosversion", mParams.get("deviceosversion"));
		reqParam.addParam("versionName", mParams.get("versionName"));
		reqParam.addParam("module", mParams.get("module"));
		reqParam.addParam("gradeId", mParams.get("gradeId"));
		reqParam.addParam("subjectId", mParams.get("subjectId"));
		reqParam.addParam("pressId", mParams.get("pressId"));
		reqParam.addParam("nowPage", mParams.get("nowPage"));

		HttpReq httpReq = new HttpReq(reqParam) {

			@Override
			protected Object requestOldResponse() {
				// Returns null unless the legacy flag is set; a null result is what this hook
				// yields when there is no old-interface data.
				Object obj = null;
				// 先判断，如果包含老接口，就执行请求
				String isSys = BookReqHandler.this.mParams.get("istb");
				String page = BookReqHandler.this.mParams.get("nowPage");
				if (!TextUtils.isEmpty(isSys) && isSys.equals("true")) {
					// The default of 2 means an unparsable page becomes legacy page 1 after the
					// subtraction below.
					int newPage = 2;
					try {
						newPage = Integer.parseInt(page);
					} catch (NumberFormatException e) {

						e.printStackTrace();
					}
					ReqParam reqParam = new ReqParam(
							"getBookListByModuleOld");
					reqParam.addParam("packageName",
							BookReqHandler.this.mParams.get("packageName"));
					reqParam.addParam("machineId",
							BookReqHandler.this.mParams.get("machineId"));
					reqParam.addParam("devicemodel", BookReqHandler.this.mParams.get("devicemodel"));
					reqParam.addParam("deviceosversion",
							BookReqHandler.this.mParams.get("deviceosversion"));
					reqParam.addParam("versionName",
							BookReqHandler.this.mParams.get("versionName"));
					reqParam.addParam("module", BookReqHandler.this.mParams.get("module"));
					reqParam.addParam("gradeId", BookReqHandler.this.mParams.get("gradeId"));
					reqParam.addParam("subjectId", BookReqHandler.this.mParams.get("subjectId"));
					reqParam.addParam("pressId", BookReqHandler.this.mParams.get("pressId"));
					// The legacy interface counts pages one lower: nowPage "3" is sent as 2, and
					// nowPage "1" as 0.
					reqParam.addParam("nowPage", Integer.valueOf(newPage - 1));
					String strURL = "http://mini.service.example/download/"
							+ reqParam.toString();

					System.out.println("===old runReq===" + strURL);

					String json = ReadJson.getJSONFormat(strURL);

					// Writes the original nowPage string back into the shared params after the
					// legacy fetch.
					BookReqHandler.this.mParams.addParam("nowPage", page);
					obj = json;

				}
				return obj;
			}

			@Override
			protected Object processResponse(Object result) throws Exception {
				// Assumes a non-null result whose text is the book-list JSON that ReadJson parses.
				List<BookInfo> bookInfo = ReadJson.getBookList(result.toString());
				return bookInfo;
			}
		};
		httpReq.setCallBack(this);
		HttpService.getInstance().addImmediateReq(httpReq);

	}

	/**
	 * Every caller shares this one instance, including its mBook and mParams state.
	 */
	public static BookReqHandler getInstance() {
		return ModelReqHandlerHolder.instance;
	}

	/** 清空资源 */
	@Override
	public void clean() {
		// Clears the list in place, so any caller still holding the list returned by getBook also
		// sees it empty.
		if (mBook != null) {
			mBook.clear();
		}

		super.clean();
	}

	/**
	 * 以下代码为处理请求以及触发下一个，但同时注意，它触发请求时，可以更新，可以清空
	 */
	// 完成从网络请求的结果,并转发给下一个
	@Override
	public boolean onResult(String methodName, Object obj) {
		// Network and timeout errors are reported by the base class and end the chain here.
		if (super.onResult(methodName, obj))
			return true;

		// Pages above 1 are load-more requests and append. A null result on such a page means no
		// more data and leaves mBook unchanged.
		if (handlePage()) {// 在此判断请求为上下拉刷新
			if (obj == null) {
				GracefulToast.showGracefulToast(getContext(), "额，没有啦~");
			} else {
				if (mBook == null) {
					mBook = new ArrayList<BookInfo>();
				}
				mBook.addAll((List<BookInfo>) obj);
				GracefulToast.showGracefulToast(getContext(), "更新了"
						+ ((List<BookInfo>) obj).size() + "条信息！");
			}
		} else {
			// On the first page the list is replaced, and it may become null if the result was
			// null.
			setBook((List<BookInfo>) obj);// 第一次请求
		}

		setCallBack(methodName, obj);

		// The accumulated list, not just the new page, is passed on with the same shared params.
		return mSuccessor.handleRequest(mBook, mParams);
	}

	/**
	 * Returns true only when nowPage parses to a number above 1. For example "3" gives true, "1"
	 * gives false, and empty, "null" or "abc" give false (a failed parse leaves page at 0).
	 */
	private boolean handlePage() {
		boolean tag = true;
		String pageValue = mParams.get("nowPage");
		if (TextUtils.isEmpty(pageValue) || pageValue.equals("null")) {
			tag = false;
			return tag;
		}

		int page = 0;
		try {
			page = Integer.parseInt(mParams.get("nowPage"));
		} catch (NumberFormatException e) {
		}

		if (page <= 1) {
			tag = false;
		}
		return tag;
	}

	private List<BookInfo> mBook = new ArrayList<BookInfo>();

	public List<BookInfo> getBook() {
		return mBook;
	}

	public void setBook(List<BookInfo> mBook) {
		this.mBook = mBook;
	}

	@Override
	public boolean handleRequest(Object changed, ReqParam params) {
		// Stored before the base check so that onResult and the legacy hook read this request's
		// params.
		mParams = params;
		if (!super.handleRequest(changed, params)) {
			doRequest();
		}
		// Always reports the request as handled, whether it was sent or blocked by the Wi-Fi
		// check.
		return true;
	}
}
