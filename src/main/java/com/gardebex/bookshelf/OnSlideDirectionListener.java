package com.gardebex.bookshelf;

/**
 * 水平滑动方向的监听接口
 * 
 */
public interface OnSlideDirectionListener extends BookShelfOnSlideListener {
	/**
	 * 屏幕向左滑动(手指向右滑动)
	 */
	void onLeftSlide();

	/**
	 * 屏幕向右滑动（手指向左滑动）
	 */
	void onRightSlide();
}
