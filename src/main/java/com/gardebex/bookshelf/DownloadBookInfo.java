/*
 * Adds a download record and a related view to a shelf book, and lets a nonzero download id,
 * rather than the path or name, decide equality.
 */
package com.gardebex.bookshelf;

import android.view.View;

import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.util.Utility;

public class DownloadBookInfo extends BookInfo {
	/**
	 * 下载的到信息管理者
	 */
	public DownloadInfo downloadInfo = new DownloadInfo();
	/**
	 * 相应的图书浮层
	 */
	public View relateView;

	/**
	 * 判断两个下载图书对象是相等的
	 * 
	 * @param o
	 * @return
	 */
	public boolean isEquals(Object o) {
		// The id rule applies only when downloadInfo is set, its id is not 0 and
		// Utility.isDownloadBookInfo accepts o; otherwise BookInfo's path-or-name rule decides.
		if (null != downloadInfo && 0 != downloadInfo.getDLId()
				&& Utility.isDownloadBookInfo((BookInfo) o)) {
			return downloadInfo.getDLId() == ((DownloadBookInfo) o).downloadInfo
					.getDLId();
		} else {
			return super.equals(o);
		}
	}

	/**
	 * 复制
	 * 
	 * @param info
	 */
	@Override
	public void copy(BookInfo info) {
		super.copy(info);

		if (null != info && info instanceof DownloadBookInfo) {
			DownloadBookInfo dInfo = (DownloadBookInfo) info;
			// The downloadInfo object is shared, not cloned, and relateView is not copied.
			downloadInfo = dInfo.downloadInfo;
		}
	}

	@Override
	public boolean equals(Object o) {
		return isEquals(o);
	}

	@Override
	public String toString() {
		String result = super.toString();

		if (null != downloadInfo) {
			result += (" downId:" + downloadInfo.getDLId()) + " resId:"
					+ downloadInfo.getResId() + " LoadedSize:"
					+ downloadInfo.getLoadedSize() + " FileSize:"
					+ downloadInfo.getFileSize() + " name:"
					+ downloadInfo.getFileName();
		}

		return result;
	}
}
