package com.gardebex.pojo.video;

import com.gardebex.pojo.BookInfo;

import java.util.List;

/**
 * Response of getChapterByBookId: the chapter tree and the videos, which are matched to the leaf
 * chapters by classId.
 */
public class VideoModel {
    private List<ChapterInfo> chapterList;
    private List<BookInfo> dataList;

    public List<ChapterInfo> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterInfo> chapterList) {
        this.chapterList = chapterList;
    }

    public List<BookInfo> getDataList() {
        return dataList;
    }

    public void setDataList(List<BookInfo> dataList) {
        this.dataList = dataList;
    }
}
