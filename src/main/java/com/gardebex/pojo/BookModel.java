/*
 * Wraps the BookInfo list; accessors name it bookInfoList though the field is dataList.
 */
package com.gardebex.pojo;

import java.util.List;

public class BookModel {
    private List<BookInfo> dataList;

    public List<BookInfo> getBookInfoList() {
        return dataList;
    }

    public void setBookInfoList(List<BookInfo> bookInfoList) {
        this.dataList = bookInfoList;
    }
}
