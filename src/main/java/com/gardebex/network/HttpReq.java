package com.gardebex.network;

import android.os.Handler;
import android.os.Looper;

import com.gardebex.networkdata.ReadJson;

import java.util.List;

/**
 * <p>@Description:一次服务器请求</p>
 * The default runReq fetches base + param (a GET through ReadJson.getJSONFormat), turns the body
 * into a result with processResponse, falls back to requestOldResponse when that gives nothing,
 * and lets requestPress post-process the result on the worker thread. The result, or the error
 * string "error_time_out" / "error_sever", is handed to the HttpCallback on the main thread as
 * onResult(param type, result).
 */
public class HttpReq {

	private final ReqParam mReqParam;
	private HttpCallback mHttpCallback;
	private int mServiceTag;
	/** HttpService queue generation this request was queued in; see HttpService.cancelAllReq */
	int mQueueGeneration;

	public HttpReq(ReqParam param) {
		this.mReqParam = param;
	}

	public void setCallBack(HttpCallback callBack) {
		this.mHttpCallback = callBack;
	}

	public void setServiceTag(int tag) {
		this.mServiceTag = tag;
	}

	/**
	 * Runs this request on its own background thread, outside the HttpService queue, and calls
	 * back on the main thread.
	 */
	public void execute() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = perform();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(result);
					}
				});
			}
		}, "HttpReq-" + mServiceTag);
		thread.start();
	}

	/**
	 * 执行请求(工作线程). Subclasses that do no network work override this.
	 */
	public Object runReq() throws Exception {
		String url = HttpConfig.SERVER_NAME + mReqParam.toString();
		System.out.println("===runReq===" + url);
		Object result = toResult(ReadJson.getJSONFormat(url));
		if (isNothing(result)) {
			Object old = requestOldResponse();
			if (old instanceof String && ((String) old).length() > 0 && !isError(toError((String) old))) {
				System.out.println("===again runReq===" + mReqParam.getType());
				result = toResult((String) old);
			}
		}
		return requestPress(result);
	}

	/**
	 * 解析服务器返回的数据; the default hands the body on unchanged.
	 */
	protected Object processResponse(Object response) throws Exception {
		return response;
	}

	/**
	 * 老接口请求: returns the body of a fallback request, or null when there is none.
	 */
	protected Object requestOldResponse() {
		return null;
	}

	/**
	 * Post-processing of the result on the worker thread; the default returns it unchanged.
	 */
	protected Object requestPress(Object result) {
		return result;
	}

	/**
	 * Runs runReq; an exception gives "error_sever".
	 */
	Object perform() {
		try {
			return runReq();
		} catch (Exception e) {
			e.printStackTrace();
			return HttpConfig.ERROR_ERROE_SEVER;
		}
	}

	void deliver(Object result) {
		if (mHttpCallback != null) {
			mHttpCallback.onResult(mReqParam != null ? mReqParam.getType() : null, result);
		}
	}

	private Object toResult(String body) {
		if (body == null) {
			return null;
		}
		String error = toError(body);
		if (isError(error)) {
			return error;
		}
		try {
			return processResponse(body);
		} catch (Exception e) {
			e.printStackTrace();
			return HttpConfig.ERROR_ERROE_SEVER;
		}
	}

	/** ReadJson reports its own failures as "error_type", which counts as a server error. */
	private static String toError(String body) {
		return HttpConfig.ERROR_TYPE.equals(body) ? HttpConfig.ERROR_ERROE_SEVER : body;
	}

	private static boolean isError(Object result) {
		return HttpConfig.ERROR_TIME_OUT.equals(result) || HttpConfig.ERROR_ERROE_SEVER.equals(result);
	}

	private static boolean isNothing(Object result) {
		return result == null || isError(result) || (result instanceof List && ((List<?>) result).isEmpty());
	}
}
