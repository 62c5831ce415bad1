/*
 * Extends BaseAdapter with two abstract per-index lookups, returning a row's BookInfo and its
 * IDownLoadState.
 */
package com.gardebex.adapter;

import android.widget.BaseAdapter;

import com.gardebex.pojo.BookInfo;
import com.gardebex.pojo.IDownLoadState;

public abstract class BaseAdapterEx extends BaseAdapter {

    public abstract BookInfo getBookInfo(int id);

    public abstract IDownLoadState getIDownLoadState(int id);
}
