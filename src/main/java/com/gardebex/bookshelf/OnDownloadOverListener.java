package com.gardebex.bookshelf;

/**
 * 这个接口主要用于兼容特殊情况：同一个文件在离线和网络模块中都有，我们可以用此接口给
 * 信任的一端，通用的一端或指定的一端下载图书
 */
public interface OnDownloadOverListener {
	/**
	 * 离线下载完成时
	 * 
	 * @param book
	 *            下载完的图书信息
	 */
	public void onDownLoadOver(DownloadBookInfo book);

}
