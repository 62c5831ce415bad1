/*
 * Base of a chain of request handlers. Each handler holds a successor to pass requests on to, a
 * Context, and an optional HandlerCallBack for reporting results.
 */
package com.gardebex.handler;

import android.content.Context;

import com.gardebex.network.ReqParam;

/**
 * 处理者抽象类
 */
public abstract class ReqHandler {
    protected ReqHandler mSuccessor;
    protected Context mContext;

    protected HandlerCallBack mHandlerCallBack;
    public interface HandlerCallBack{
        void onHandlerCallBack(Object action, Object object);
    }
    // 设置继承者对象
    public void setSuccessor(ReqHandler reHandler){
        // A null successor becomes a NullReqHandler, so the chain ends in a handler that stops it.
        // mSuccessor stays null until this method is called.
        if(reHandler == null){
            this.mSuccessor = new NullReqHandler();
        }else{
            this.mSuccessor = reHandler;
        }
    }

    public abstract boolean handleRequest(Object changed, ReqParam params);

    protected void setCallBack(String action, Object object) {
        if(mHandlerCallBack != null) {
            mHandlerCallBack.onHandlerCallBack(action, object);
        }
    }

    public void setOnHandlerCallBack(HandlerCallBack handlerCallBack) {
        this.mHandlerCallBack = handlerCallBack;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void clean(){

    }

}
