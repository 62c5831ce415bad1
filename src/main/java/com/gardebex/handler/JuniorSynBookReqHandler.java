/*
 * Fetches one book's details and hands the parsed book to the next handler in the chain.
 * handleRequest stores the incoming ReqParam first, because doRequest and the requestOldResponse
 * override both read it. It then sends a "getBookInfo" request only when the base class's
 * handleRequest returns false. The reply is parsed into a BookInfo. In onResult, a result the base
 * class does not consume is handled in one of two ways. A null result is reported to
 * mHandlerCallBack as "error_no_data". Otherwise the book is stored, reported under the callback
 * type, and passed with the same params to mSuccessor.
 */
package com.gardebex.handler;

import com.gardebex.global.ModuleParam;
import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.BookInfo;

/**
 * 展开同步时，初中，高中的facebook pagerview的数据请求处理
 */
public class JuniorSynBookReqHandler extends BaseReqHandler {
	private BookInfo mBook;
	private ReqParam mParams;

	public ReqParam getReqParam() {
		return mParams;
	}

	public void setReqParam(ReqParam params) {
		this.mParams = params;
	}

	@Override
	public void clean() {

		if (mParams != null) {
			mParams.clean();
		}

	}

	/**
	 * Each request key is copied by name from mParams, so handleRequest must have set mParams
	 * before this runs.
	 */
	private void doRequest() {
		ReqParam req = new ReqParam("getBookInfo");
		req.addParam("title", mParams.get("title"));
		req.addParam("packageName", mParams.get("packageName"));
		req.addParam("machineId", mParams.get("machineId"));
		req.addParam("devicemodel", mParams.get("devicemodel"));
		req.addParam("deviceosversion", mParams.get("deviceosversion"));
		req.addParam("versionName", mParams.get("versionName"));
		req.addParam("module", mParams.get("module"));

		HttpReq httpReq = new HttpReq(req) {
			@Override
			protected Object processResponse(Object response) throws Exception {
				return ReadJson.getBookInfo(response.toString());
			}

			@Override
			protected Object requestOldResponse() {

				Object obj;
				// For down-pager params the response comes from a fixed download address built
				// from the request string; any other case uses HttpReq's own requestOldResponse.
				if (mParams.isDownPager()) {
					// 添加模块名
					req.addParam("title", ModuleParam.getInstance()
							.getExtendName());

					String url = "http://old-server.example/download/" + req.toString();
					System.out.println("===again runReq===" + url);
					obj = ReadJson.getJSONFormat(url);
				} else {
					obj = super.requestOldResponse();
				}
				return obj;
			}

		};
		httpReq.setCallBack(this);
		HttpService.getInstance().addImmediateReq(httpReq);
	}

	@Override
	public boolean onResult(String type, Object object) {
		// The result is handled here only when the base onResult returns false; the method always
		// returns true.
		if (!super.onResult(type, object)) {
			if (object == null) {
				// 回调中只需要告诉调用者有错误产生
				if (mHandlerCallBack != null) {
					mHandlerCallBack.onHandlerCallBack("error_no_data", object);
				}
			} else {
				// The book is stored before the callback and the successor run, so getBook already
				// returns it while they execute.
				setBook((BookInfo) object);
				if (mHandlerCallBack != null) {
					mHandlerCallBack.onHandlerCallBack(type, object);
				}

				// 处理完后走下一个节点
				mSuccessor.handleRequest(mBook, mParams);

			}
		}
		return true;
	}

	public void setBook(BookInfo mBook) {
		this.mBook = mBook;
	}

	public BookInfo getBook() {
		return mBook;
	}

	@Override
	public boolean handleRequest(Object changed, ReqParam params) {

		// Params are stored before the base check, so they are kept even when the base class
		// handles the request itself.
		mParams = params;

		if (super.handleRequest(changed, params)) {
			return true;
		} else {
			doRequest();
			// Returns false when a request was queued and true when the base class handled it.
			return false;
		}

	}

}
