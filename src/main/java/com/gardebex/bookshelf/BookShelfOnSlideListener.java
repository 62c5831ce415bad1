package com.gardebex.bookshelf;

/**
 * 书架的滑动监听器
 * 
 */
public interface BookShelfOnSlideListener {

	/**
	 * 水平方向上的滑动
	 */
	public void onHorizontalSlide();

}
