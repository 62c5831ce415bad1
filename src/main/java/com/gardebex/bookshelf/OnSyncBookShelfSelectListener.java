/*
 * Extends the book selection callbacks with one for the chapter-update button, which returns a
 * DownloadInfo for the given book.
 */
package com.gardebex.bookshelf;

import com.gardebex.dm.bean.DownloadInfo;

public interface OnSyncBookShelfSelectListener extends BookSelectListener {

	/**
	 * 更新章节按钮被点击了、用于章节更新
	 * 
	 */
	public DownloadInfo onUpdateClicked(DownloadBookInfo book);

}
