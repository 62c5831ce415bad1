/*
 * Handles the network gate shared by all request handlers. handleRequest blocks a request and
 * reports "error_net_type" when WifiSupport says Wi-Fi is not open. onResult turns that code, or a
 * "error_time_out"/"error_sever" string result, into a callback and returns true so subclasses
 * stop processing.
 */
package com.gardebex.handler;

import com.gardebex.network.HttpCallback;
import com.gardebex.network.ReqParam;
import com.gardebex.network.WifiSupport;

/**请求处理者，完成请求操作**/
public class BaseReqHandler extends ReqHandler implements HttpCallback {
	/**
	 * 网络不可用时直接回调错误并拦截请求
	 * */
	@Override
	public boolean handleRequest(Object changed, ReqParam params) {
		boolean ret = false;
		//网络类型判断
		if (!new WifiSupport(getContext()).isWifiOpened()) {
			ret = true;
			onResult("error_net_type" , null);
		}

		return ret;
	}



	/**
	 * 完成请求结果抓取
	 * */
	@Override
	public boolean onResult(String methodName, Object obj) {
		boolean ret = false;
		if( methodName.equals("error_net_type") ){
			//网络异常
			ret = true;
			setCallBack(methodName,obj);
		}else if(obj != null && obj instanceof String && (obj.toString().equals("error_time_out") || obj.toString().equals("error_sever") )){
			System.out.println("======网络连接超时============="+obj.toString());
			ret = true;
			// The error string is passed as both the method name and the payload of the callback.
			setCallBack((String) obj, obj);
			
		}
		return ret;
	}

}
