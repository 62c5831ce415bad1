/*
 * Singleton that checks shelf books for newer files. requestBookUpdateInfo takes a map from book
 * id to the locally held file path and sends those ids in a getDataListById request. onResult
 * parses the returned books and gives the caller a map of ids whose server path differs and whose
 * module list contains a configured module name. Books accepted this way are kept in mUpdateBook
 * so getDownloadInfo can later turn them into DownloadInfo records and write their picture path to
 * the download store. setMudoleName must be called first, since with no module names compare()
 * reports nothing.
 */
package com.gardebex.handler;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.dm.bean.BaseReserver;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.network.HttpCallback;
import com.gardebex.network.HttpReq;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.BookInfo;
import com.gardebex.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书架更新类
 */
public class UpdateBookShelfHandler extends BaseReqHandler {

    /**
     * Id-to-local-path map from the current request; compare() reads the old paths from it.
     */
    private HashMap<Long, String> mUpdateMap = new HashMap<>();
    /**
     * Books found to need an update, kept across requests until clean(); every value is a
     * BookInfo.
     */
    private HashMap<Long, Object> mUpdateBook;
    /**
     * 当前所有的数据
     **/
    private List<BookInfo> mBook;
    /**
     * 模块名称
     **/
    private String[] mMudelName;
    /**
     * 是否正在发起请求
     **/
    private boolean mIsRun = false;

    /**
     * Caller of the current request; each non-empty request replaces it, so overlapping requests
     * report only to the latest caller.
     */
    private HttpCallback mUserCallBack;
    /**
     * Passed into every DownloadInfo built by initDownloadInfo; stays 1 until a request sets it.
     */
    private int mGradeType = 1;

    public static UpdateBookShelfHandler getInstance() {
        return UpdateBookShelfHandlerHolder.instance;
    }

    protected UpdateBookShelfHandler() {
        setBook(new ArrayList<BookInfo>());
        mUpdateBook = new HashMap<>();
    }

    /**
     * A null or empty map skips the network and answers at once with an empty code and an empty
     * map. mIsRun is set here and cleared only by clean().
     */
    public void requestBookUpdateInfo(HashMap<Long, String> mBookInfoId, int gradeType, HttpCallback callBack) {
        if (mBookInfoId == null || mBookInfoId.isEmpty()) {

            if (callBack != null)
                callBack.onResult("", new HashMap<Long, String>());
        } else {
            setRun(true);
            System.out.println("======bookInfoId.size()=======" + mBookInfoId.size());
            mUserCallBack = callBack;
            mUpdateMap = mBookInfoId;
            mGradeType = gradeType;
            ReqParam param = new ReqParam("getDataListById");

            param.addParam("machineId", Utils.getMachineId());
            try {
                param.addParam("versionName", Utils.getVersionName(mContext));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            param.addParam("devicemodel", Utils.getDeviceModel());
            param.addParam("deviceosversion", Utils.getDeviceOsVersion());
            param.addParam("packageName", mContext.getPackageName());
            // Joins the ids with "&ids=" between them in HashMap key order; the counter i keeps
            // the separator off the last id. Example: keys 5 and 9 give the value "5&ids=9".
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (Long id : mBookInfoId.keySet()) {
                builder.append(id);
                if (i != mBookInfoId.keySet().size() - 1) {
                    builder.append("&ids=");
                }
                i++;
            }
            System.out.println("==============HttpIDS=====" + builder.toString());
            param.addParam("ids", builder.toString());
            // No object is passed; the request parameters carry everything.
            handleRequest(null, param);
        }
    }

    @Override
    public void clean() {
        setRun(false);
        if (mBook != null)
            mBook.clear();

        if (mUpdateBook != null)
            mUpdateBook.clear();

    }


    @Override
    public boolean handleRequest(Object obj, ReqParam reqParam) {
        if (!super.handleRequest(obj, reqParam)) {
            // Parsing happens in processResponse, so onResult receives the parsed book list.
            HttpReq mHttpReq = new HttpReq(reqParam) {

                @Override
                protected Object processResponse(Object obj) throws Exception {
                    List<BookInfo> book = ReadJson.getBookList(obj.toString());
                    return book;
                }
            };
            mHttpReq.setCallBack(this);
            mHttpReq.setServiceTag(111);
            mHttpReq.execute();
        }
        return true;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public boolean onResult(String rc, Object obj) {
        // Whenever a caller callback is set, it is always answered: with the compare() map when
        // the result is a List, otherwise, including results the base class takes, with an empty
        // map.
        if (!super.onResult(rc, obj)) {
            Object object = obj;

            if (mUserCallBack != null) {
                if (object instanceof List) {
                    // Replaces mBook with the response before compare() reads it.
                    setBook((List<BookInfo>) object);
                    mUserCallBack.onResult(rc, compare());
                } else {
                    mUserCallBack.onResult(rc, new HashMap<Long, String>());
                }

            }
            return true;
        } else {
            if (mUserCallBack != null) {
                mUserCallBack.onResult(rc, new HashMap<Long, String>());
            }
        }
        return true;
    }

    /**
     * 对比出需要更新的数据
     */

    private HashMap<Long, Object> compare() {
        HashMap<Long, Object> UpdateBook = new HashMap<Long, Object>();
        if (mBook != null && mBook.isEmpty() == false) {
            for (BookInfo info : mBook) {
                long id = info.getId();
                String oldPath = mUpdateMap.get(id);
                System.out.println("===========书架过来的数据============" + oldPath);


                if (!TextUtils.isEmpty(oldPath)) {

                    if (oldPath.equals(info.getFilePath())) {
                    } else {
                        System.out.println("========有要更新的数据====" + info.getFilePath());
                        System.out.println("========bookInfo=====" + info.toString());
                        System.out.println("========模块名=========" + info.getModuleName());
                        //模块名称
                        if (mMudelName != null && !TextUtils.isEmpty(info.getModuleName())) {

                            for (String mudel : mMudelName) {
                                // Split again for each configured name; a book matching more than
                                // one name just overwrites the same entries.
                                String[] mMudelNames = info.getModuleName().split(",");
                                for (String name : mMudelNames) {
                                    if (mudel.equals(name)) {
                                        UpdateBook.put(id, info.getFilePath());
                                        mUpdateBook.put(id, info);
                                    } else {
                                        System.out.println("=======模块名不对==mMudelName==========" + mudel);
                                        System.out.println("=======模块名不对==name==========" + name);
                                    }
                                }

                            }
                        }
                    }
                }

            }
            return UpdateBook;
        } else {
            UpdateBook = new HashMap<Long, Object>();
            return UpdateBook;
        }


    }

    /**
     * Returns null when compare() has stored nothing for this id; otherwise it builds the info
     * from the BookInfo stored for this id.
     */
    public DownloadInfo getDownloadInfo(long id) {
        if (mUpdateBook != null && mUpdateBook.get(id) != null) {
            // The cast holds because compare() stores only BookInfo values.
            return initDownloadInfo(((BookInfo) mUpdateBook.get(id)));
        } else {
            return null;
        }

    }

    public void setMudoleName(String... name) {
        this.mMudelName = name;
    }


    /**
     * Copies the BookInfo fields into a DownloadInfo, turning the size text into a long, passing
     * the title through Utils.replaceHtml for the file name and using mGradeType from the latest
     * request. It then stores the cover picture path in the reserver JSON.
     */
    private DownloadInfo initDownloadInfo(BookInfo mBookInfo) {
        int id = mBookInfo.getId();
        String url = mBookInfo.getFilePath();
        String moduleName = mBookInfo.getModuleName();
        long fileSize = Utils.changeStrToLong(mBookInfo.getFileSize());
        String fileExten = mBookInfo.getFileExt();
        String grade = mBookInfo.getGrade();
        String subject = mBookInfo.getSubject();
        String pubsher = mBookInfo.getPublisher();
        String fileName = Utils.replaceHtml(mBookInfo.getTitle());
        String md5 = mBookInfo.getMd5();
        DownloadInfo mInfo = new DownloadInfo(moduleName,
                mGradeType, id, url, fileName, fileSize, fileExten,
                grade, subject, pubsher, md5);
        setReserverValue(mInfo, mBookInfo.getPic());
        return mInfo;
    }

    /**
     * Merges the picture path into the reserver JSON already on the record, or into a new
     * BaseReserver when there is none, so other reserver fields survive the Gson round trip. The
     * JSON is written both onto the object and into the download store under its resource id.
     */
    private void setReserverValue(DownloadInfo mDownloadInfo, String picPath) {
        String reserverStr = mDownloadInfo.getReserver();
        Gson gson = new Gson();
        BaseReserver mBaseReserver;
        if (reserverStr == null) {
            mBaseReserver = new BaseReserver();
            Log.d("Ace", "reserverStr == null");
        } else {
            Type mapType = new TypeToken<com.gardebex.dm.bean.BaseReserver>() {
            }.getType();
            mBaseReserver = gson.fromJson(reserverStr, mapType);
        }

        mBaseReserver.setPicPath(picPath);

        reserverStr = gson.toJson(mBaseReserver);
        mDownloadInfo.setReserver(reserverStr);
        DownloadCommond mDownloadCommond = new DownloadCommond(mContext);
        // Writes to the store at once, so getDownloadInfo has this side effect even if its result
        // is discarded.
        mDownloadCommond.updateReserver(mDownloadInfo.getResId(), reserverStr);
    }


    private static class UpdateBookShelfHandlerHolder {
        private static final UpdateBookShelfHandler instance = new UpdateBookShelfHandler();
    }

    public List<BookInfo> getBook() {
        return mBook;
    }

    public void setBook(List<BookInfo> mBook) {
        this.mBook = mBook;
    }

    /**
     * True from the first non-empty request until clean().
     */
    public boolean isRunned() {
        return mIsRun;
    }

    public void setRun(boolean mIsRun) {
        this.mIsRun = mIsRun;
    }

}
