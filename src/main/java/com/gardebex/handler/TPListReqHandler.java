/*
 * Loads the list of teaching-aid items for one selected book and keeps it for lookup by id. A
 * BookInfo given to handleRequest becomes a "getTPList" request carrying its id as jfId plus
 * device and app details. ReadJson.getPagerModel parses the response straight into mBook. onResult
 * then notifies the listener and calls the next handler with no data.
 */
package com.gardebex.handler;

import android.content.pm.PackageManager;

import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.BookInfo;
import com.gardebex.utils.Utils;

import java.util.List;

public class TPListReqHandler extends BaseReqHandler implements Contorller {
    private List<BookInfo> mBook;

    public static TPListReqHandler getInstance() {
        return VideoReqHandlerHolder.instance;
    }

    @Override
    public void clean() {
        if (mBook != null)
            mBook.clear();
        super.clean();
    }

    @Override
    public boolean handleRequest(Object changed, ReqParam params) {

        if (super.handleRequest(changed, params) == true) {
            return true;
        }

        // Other change types send nothing but still return true.
        if (changed instanceof BookInfo) {
            //获取教辅列表  视频和课本共融
            ReqParam param = new ReqParam("getTPList");
            param.addParam("jfId", ((BookInfo) changed).getId());
            param.addParam("machineId", Utils.getMachineId());
            param.addParam("packageName", this.mContext.getPackageName());
            try {
                // If the version name cannot be found, the error is printed and the request goes
                // out without versionName.
                param.addParam("versionName", Utils.getVersionName(this.mContext));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            param.addParam("devicemodel", Utils.getDeviceModel());
            param.addParam("deviceosversion", Utils.getDeviceOsVersion());
            doRequest(param);
        }

        return true;
    }


    /**
     * 向服务器请求数据
     */
    private void doRequest(ReqParam param) {
        HttpReq req = new HttpReq(param) {
            protected Object processResponse(Object response) throws Exception {
                // mBook is replaced here as part of parsing, not in onResult.
                TPListReqHandler.this.mBook = ReadJson.getPagerModel(response.toString());
                return TPListReqHandler.this.mBook;
            }
        };
        req.setCallBack(this);
        HttpService.getInstance().addImmediateReq(req);
    }

    @Override
    public boolean onResult(String type, Object object) {
        boolean result = false;
        if (super.onResult(type, object) == true) {
            result = true;
        } else {
            setCallBack(type, object);
            // The next handler receives null for both change and params, so this step passes it no
            // book or parameters.
            result = mSuccessor.handleRequest(null, null);
        }
        return result;
    }


    /**
     * Linear scan returning the first item with a matching id, or null when none matches.
     */
    public BookInfo getVideoBookInfoById(int id) {
        for (BookInfo mBook1 : mBook) {
            if (mBook1.getId() == id) {
                return mBook1;
            }
        }
        return null;

    }

    public BookInfo getBookInfoById(int id) {
        return getVideoBookInfoById(id);
    }

    public List<BookInfo> getBook() {
        return mBook;
    }

    public void setmBook(List<BookInfo> mBook) {
        this.mBook = mBook;
    }


    /**
     * TPListReqHandler 的单例模式实现类
     */
    private static class VideoReqHandlerHolder {
        private static final TPListReqHandler instance = new TPListReqHandler();
    }
}
