/*
 * Holds one page's list of BookInfo records behind a plain getter and setter; the list stays null
 * until it is set.
 */
package com.gardebex.pojo.pager;

import com.gardebex.pojo.BookInfo;

import java.util.List;

public class PagerModel {
    private List<BookInfo> dataList;
    public PagerModel(){ }
    public List<BookInfo> getDataList() {
        return dataList;
    }

    public void setDataList(List<BookInfo> dataList) {
        this.dataList = dataList;
    }
}
