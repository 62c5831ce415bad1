package com.gardebex.network;

/**
 * <p>@Description:服务器回调接口</p>
 */
public interface HttpCallback {

    /**
     * 请求结束后的回调
     * @param urlAction 服务器请求地址中action
     * @param returnData 处理后的数据
     * @return 是否得到响应  true:成功  false:失败
     */
    boolean onResult(String urlAction, Object returnData);

}
