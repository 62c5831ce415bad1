/*
 * Contract for items whose download is tracked by id, state code, total size, loaded size and save
 * path.
 */
package com.gardebex.pojo;

public interface IDownLoadState {
    int getId();

    /**
     * 获取下载状态：下载，待下载，完成，下载失败，暂停
     */
    int getState();

    /**
     * 获取long类型文件总大小
     */
    long getFileSizeLong();

    /**
     * 获取已下载文件大小
     */
    long getLoadSize();

    /**
     * 获取保存位置
     */
    String getSavePath();
}
