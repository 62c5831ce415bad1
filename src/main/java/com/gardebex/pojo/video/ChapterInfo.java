/*
 * Describes one node of a course chapter tree that also reports download progress through
 * IDownLoadState: where the file is saved, a state code, total size and bytes loaded, plus display
 * strings for speed and remaining time. Nodes nest through a list of child ChapterInfo objects.
 * Whether a node has children is worked out from that list, not from the stored child count, and
 * the two are set separately.
 */
package com.gardebex.pojo.video;

import com.gardebex.pojo.IDownLoadState;

import java.util.List;

public class ChapterInfo extends VideoBaseInfo implements IDownLoadState {
    private String savePath;//影片所在地址

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public String getSavePath() {
        return savePath;
    }

    private String filePath;//开发用，记录文件下载信息用的文件路径。
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private int childNum;//课程子节点的个数
    public int getChildNum() {
        return childNum;
    }

    private int state;

    @Override
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private long fileSizeLong;//文件大小

    @Override
    public long getFileSizeLong() {
        return fileSizeLong;
    }

    private boolean isReallyChapter;// 是否是真实的章节

    /**
     * 是否是真实的课节
     */
    public boolean isReallyChapter() {
        return isReallyChapter;
    }

    public void setReallyChapter(boolean isReallyChapter) {
        this.isReallyChapter = isReallyChapter;
    }

    public void setFileSizeLong(long fileSizeLong) {
        this.fileSizeLong = fileSizeLong;
    }

    private long loadSize;// 已下载的大小，单位字节

    @Override
    public long getLoadSize() {
        return loadSize;
    }

    /**
     * Byte count so far; with getFileSizeLong a caller can derive progress, e.g. 512 of 2048 bytes
     * is 25%.
     */
    public void setLoadSize(long loadSize) {
        this.loadSize = loadSize;
    }

    private String mSpeed;// 下载速度

    public String getSpeed() {
        return mSpeed;
    }

    public void setSpeed(String speed) {
        this.mSpeed = speed;
    }

    private String mNeedtime;// 预计剩余时间

    public String getNeedtime() {
        return mNeedtime;
    }

    public void setNeedtime(String needtime) {
        this.mNeedtime = needtime;
    }

    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    /**
     * Each child is itself a ChapterInfo, so the tree can nest to any depth.
     */
    private List<ChapterInfo> childList;//子集

    public List<ChapterInfo> getChildList() {
        return childList;
    }

    public void setChildList(List<ChapterInfo> childList) {
        this.childList = childList;
    }

    @Override
    public boolean isHasChild() {
        // A null list and an empty list both count as no children; childNum is not consulted here.
        return !(childList == null || childList.isEmpty());
    }
}
