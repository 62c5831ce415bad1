/*
 * Runs a book search through HttpService and keeps the results in mBook, with page-by-page
 * loading. handleRequest saves the caller's params and sends them as the request, and
 * ReadJson.getBookList parses the response. onResult replaces mBook on the first page or appends
 * on later pages, as handlePage decides from "nowPage". It then gives the list to the listener and
 * to mSuccessor.
 */
package com.gardebex.handler;

import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.BookInfo;
import com.gardebex.view.GracefulToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 题库处理器，处理题库有关的操作
 * 用于获取搜索的数据
 */
public class SearchBookReqHandler extends BaseReqHandler {
    private List<BookInfo> mBook = new ArrayList<BookInfo>();
    private ReqParam mParams;

    /**
     * 向服务器请求数据
     */
    private void doRequest() {
        HttpReq req = new HttpReq(mParams) {
            protected Object processResponse(Object response) throws Exception {
                return ReadJson.getBookList(response.toString());
            }
        };
        req.setCallBack(this);
        HttpService.getInstance().addImmediateReq(req);
    }

    protected SearchBookReqHandler() {
    }

    public static SearchBookReqHandler getInstance() {
        return ModelReqHandlerHolder.instance;
    }

    public void freeMemory() {
        if (mBook != null) {
            mBook.clear();
        }
        if (mParams != null) {
            mParams.clean();
        }
    }


    @Override
    public boolean onResult(String type, Object object) {
        boolean result = false;
        if (super.onResult(type, object) == true) {
            result = true;
        } else {
            if (object == null)
                handlePage();
            // On a later page, null means nothing more and only a toast is shown. Otherwise the
            // books are appended and their count shown, e.g. 10 from page 1 plus 5 from page 2
            // leave 15 in mBook and a toast for 5.
            if (handlePage() == true) {
                if (object == null) {
                    GracefulToast.showGracefulToast(getContext(), "额，没有啦~");
                } else {
                    if (mBook == null) {
                        mBook = new ArrayList<BookInfo>();
                    }
                    mBook.addAll((Collection<? extends BookInfo>) object);
                    GracefulToast.showGracefulToast(getContext(), "更新了" + ((List<BookInfo>) object).size() + "条信息！");
                }
            } else {
                // On the first page the parsed list itself becomes mBook, so later pages append
                // into that same list object.
                setBook((List<BookInfo>) object);

            }
            setCallBack(type, mBook);
            result = mSuccessor.handleRequest(mBook, mParams);
        }

        if (result == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for a numeric nowPage above 1: "3" gives true, while "1", "0", "abc", a missing
     * value or the text "null" give false.
     */
    private boolean handlePage() {
        int page = 0;
        String object = mParams.get("nowPage");
        if (object == null || object.equals("null")) {
            System.out.println("====================== 页码非数字 ====");
            return false;
        }
        try {
            page = Integer.parseInt(mParams.get("nowPage"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        return (page <= 1) ? false : true;

    }

    public List<BookInfo> getBook() {
        return mBook;
    }

    public void setBook(List<BookInfo> mBook) {
        this.mBook = mBook;
    }


    @Override
    public boolean handleRequest(final Object changed, ReqParam params) {
        mParams = params;
        if (super.handleRequest(changed, params) == true) {
            return true;
        }

        // False means the result arrives later through onResult.
        doRequest();
        return false;
    }


    /**
     * SearchBookReqHandler 的单例模式实现类
     */
    private static class ModelReqHandlerHolder {
        private static final SearchBookReqHandler instance = new SearchBookReqHandler();
    }

}
