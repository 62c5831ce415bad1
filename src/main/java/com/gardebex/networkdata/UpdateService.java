/*
 * Static front for the shared UpdateBookShelfHandler. Registering stores the context and sends one
 * book update request with the book map and grade type, then forwards the reply to the caller's
 * callback. The other methods read a book's download info, set module names, or clean the handler.
 */
package com.gardebex.networkdata;

import android.content.Context;

import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.handler.UpdateBookShelfHandler;
import com.gardebex.network.HttpCallback;

import java.util.HashMap;

public class UpdateService {
    /**
     * 注册
     */
    public static void registerUpdateBookShelf(final Context context, final int gradeType, HashMap<Long, String> bookData, final HttpCallback callback) {
        // Sends only while the handler reports it has not run. A repeated call after that sends
        // nothing, and its callback is never called.
        if (!UpdateBookShelfHandler.getInstance().isRunned()) {// 没有执行过
            System.out.println("======is come already==== " + UpdateBookShelfHandler.getInstance().isRunned());
            UpdateBookShelfHandler.getInstance().setContext(context);
            UpdateBookShelfHandler.getInstance().requestBookUpdateInfo(bookData, gradeType, new HttpCallback() {

                @Override
                public boolean onResult(String name, Object object) {
                    // A non-HashMap reply, null included, reaches the caller as an empty HashMap,
                    // so the caller always receives a map.
                    if (object instanceof HashMap) {
                        System.out.println("=====onResult object instanceof HashMap===============");
                        callback.onResult(name, object);
                    } else {
                        System.out.println("=====onResult object not instanceof HashMap===============");
                        callback.onResult(name, new HashMap<>());
                    }
                    return true;
                }
            });
        }
    }

    public static DownloadInfo getDownloadInfo(long bookId) {
        return UpdateBookShelfHandler.getInstance().getDownloadInfo(bookId);
    }

    public static void setModuleName(String... moduleName) {
        UpdateBookShelfHandler.getInstance().setMudoleName(moduleName);
    }

    public static void unregisterUpdateBookShelf() {
        UpdateBookShelfHandler.getInstance().clean();
    }
}
