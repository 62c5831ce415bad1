/*
 * Requests one book's details by title and hands the book down the chain. handleRequest stores the
 * caller's params and calls doRequest. doRequest builds a "getBookInfo" request from the title,
 * the device fields and the module id from ModuleReqHandler. onResult receives the parsed
 * BookInfo, stores it in mBook, reports it to the listener and forwards it to mSuccessor with the
 * same params.
 */
package com.gardebex.handler;

import com.gardebex.global.ModuleParam;
import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.BookInfo;

/**
 * 用于获取同步题库的数据
 */
public class SynBookReqHandler extends BaseReqHandler {
    private ReqParam mParams;
    private BookInfo mBook; //返回的是单个对象不是list


    public ReqParam getReqParam() {
        return mParams;
    }


    public void setReqParam(ReqParam mReqParams) {
        this.mParams = mReqParams;
    }


    /**
     * 释放内存
     */
    public void clean() {
        // Only the parameters are cleaned; mBook keeps the last book.
        if (mParams != null) {
            mParams.clean();
        }
    }

    /*
     * 向服务器请求数据
     * getBookInfo
     */
    private void doRequest() {
        ReqParam params = new ReqParam("getBookInfo");
        params.addParam("title", mParams.get("title"));
        params.addParam("packageName", mParams.get("packageName"));
        params.addParam("machineId", mParams.get("machineId"));
        params.addParam("devicemodel", mParams.get("devicemodel"));
        params.addParam("deviceosversion", mParams.get("deviceosversion"));
        params.addParam("versionName", mParams.get("versionName"));
        params.addParam("module", ModuleReqHandler.getInstance().getModuleId());

        HttpReq req = new HttpReq(params) {
            protected Object processResponse(Object response) throws Exception {
                return ReadJson.getBookInfo(response.toString());
            }

            /**
             * 下载页请求时，改用扩展名作为标题向备用地址重新请求
             */
            @Override
            protected Object requestOldResponse() {
                // Only when mParams marks a download page: the request's title is replaced by
                // ModuleParam's extended name. The whole parameter set, as text, is appended to a
                // fixed fallback address. Other requests use the base behaviour.
                if (SynBookReqHandler.this.mParams.isDownPager()) {
                    params.addParam("title", ModuleParam.getInstance().getExtendName());
                    String ur = "http://downloads.example/download/" + params.toString();

                    System.out.println("===again runReq===" + ur);
                    return ReadJson.getJSONFormat(ur);
                }
                return super.requestOldResponse();
            }
        };
        req.setCallBack(this);// 支线处理器都必需为请求器设置一个监听器
        HttpService.getInstance().addImmediateReq(req);
    }

    protected SynBookReqHandler() {
    }

    public static SynBookReqHandler getInstance() {
        return ModelReqHandlerHolder.instance;
    }


    @Override
    public boolean onResult(String type, Object object) {
        if (super.onResult(type, object) == true) {
            return true;
        }
        // A null result reports "error_no_data" to the listener and ends the chain here without
        // calling mSuccessor.
        if (object == null) {
            if (mHandlerCallBack != null) {
                mHandlerCallBack.onHandlerCallBack("error_no_data", object);
            }
            return true;
        } else {
            setBook((BookInfo) object);
            if (mHandlerCallBack != null) {
                mHandlerCallBack.onHandlerCallBack(type, object);
            }
            mSuccessor.handleRequest(mBook, mParams);
            return true;
        }
    }


    public void setBook(BookInfo mBook) {
        this.mBook = mBook;
    }

    public BookInfo getBook() {
        return mBook;
    }

    @Override
    public boolean handleRequest(Object changed, ReqParam params) {
        mParams = params;

        if (super.handleRequest(changed, params) == true) {
            return true;
        }

        doRequest();
        // False means the book arrives later through onResult.
        return false;

    }

    private static class ModelReqHandlerHolder {
        private static final SynBookReqHandler instance = new SynBookReqHandler();
    }

}
