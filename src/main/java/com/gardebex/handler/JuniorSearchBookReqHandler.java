/*
 * Runs a book search using the caller's ReqParam as the request itself and stores the parsed
 * BookInfo list. Page 1 or an unparsable page replaces the list; higher pages append to it. The
 * accumulated list is delivered through setCallBack, and no next handler is called.
 */
package com.gardebex.handler;

import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.BookInfo;
import com.gardebex.view.GracefulToast;

import java.util.ArrayList;
import java.util.List;

/** 处理完成从网络抓取Book的类，不可拦截 */
public class JuniorSearchBookReqHandler extends BaseReqHandler {
	private ReqParam mParams;

	public JuniorSearchBookReqHandler() {};

	private void doRequest() {
		// mParams is sent unchanged, so the caller must put the method and every query key into
		// it.
		HttpReq httpReq = new HttpReq(mParams) {
			@Override
			protected Object processResponse(Object result) throws Exception {
				List<BookInfo> bookInfo = ReadJson.getBookList(result.toString());
				return bookInfo;
			}
		};
		httpReq.setCallBack(this);
		HttpService.getInstance().addImmediateReq(httpReq);

	}

	/**
	 * Empties both the stored list and the caller's params object.
	 */
	public void freeMemory(){
		if (mBook!=null) {
			mBook.clear();
		}
		if (mParams!=null) {
			mParams.clean();
		}
	}

	// 完成从网络请求的结果,并传给下一个
	@Override
	public boolean onResult(String methodName, Object obj) {
		// Errors detected by the base class end the result handling here.
		if (super.onResult(methodName, obj))
			return true;

		if (obj == null) {
			handlePage();
			// 该处都是根据涉及的上下拉刷新进入的功能；
		}
		if (handlePage()) {
			if (obj == null) {
				GracefulToast.showGracefulToast(getContext(), "额，没有啦~");
			} else {
				if (mBook == null) {
					mBook = new ArrayList<BookInfo>();
				}
				// A page above 1 with results appends to mBook and shows a toast with the number
				// of items added.
				mBook.addAll((List<BookInfo>) obj);
				GracefulToast.showGracefulToast(getContext(), "更新了"
						+ ((List<BookInfo>) obj).size() + "条信息！");
			}
		} else {
			setBook((List<BookInfo>) obj);// 第一次请求
		}

		// Delivers the whole accumulated list rather than only this page's result.
		setCallBack(methodName, mBook);
		return true;
	}

	/**
	 * Returns true only when nowPage parses to a number above 1. For example "2" gives true; "1",
	 * null, "null" or "x" give false.
	 */
	private boolean handlePage() {
		boolean tag = true;
		String pageValue = mParams.get("nowPage");
		if (pageValue == null || pageValue.equals("null")) {
			System.out.println("====================== 页码非数字 ====");
			tag = false;
		} else {
			try {
				int page = Integer.parseInt(mParams.get("nowPage"));
				if (page <= 1) {
					tag = false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				tag = false;
			}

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
		mParams = params;

		// Returns true when the Wi-Fi check blocked the request, and false once the search has
		// been queued.
		if (super.handleRequest(changed, params)) {
			return true;
		}

		doRequest();
		return false;
	}
}
