package com.gardebex.bookshelf;

import java.util.HashMap;

/**
 * 下载完后需要更新数据时用到的监听
 * 
 */
public interface OnDownOverDataUpdateListener {
	/**
	 * 下载完成后更新数据
	 */
	public void onDownOverData4Update(HashMap<Long, String> downloadedFileMap);
}
