/*
 * Ends a handler chain: it logs that the chain has stopped and returns false.
 */
package com.gardebex.handler;

import com.gardebex.network.ReqParam;

/**
 * 空实现
 *
 */
public class NullReqHandler extends ReqHandler {

    @Override
    public boolean handleRequest(Object changed, ReqParam params) {
        System.out.println("================请求链终止===================");
        return false;
    }
}
