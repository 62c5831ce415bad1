package com.gardebex.bookshelf;

import android.graphics.Rect;
import android.view.View;

/**
 * 图书选择监听者接口，主要用于处理图书被点击后或选择后的操作
 * 
 */
public interface BookSelectListener {

	/**
	 * 以弹出详细框（详情）、以新界面（列表，三阶段类表） 选择书的方式
	 * 
	 * @param bookAction
	 *            要选择的那本书
	 * @param v
	 *            动作浮层对象
	 * 
	 * @return
	 */
	public boolean SelectBook(BookInfo bookAction, View v);

	/**
	 * 删除书
	 * 
	 * @param bookAction
	 *            要删除的那本书
	 */
	public void DeleteBook(BookInfo bookAction);

	/**
	 * 详细显示书自身
	 * 
	 * @param bookAction
	 */
	public void DetailBook(BookInfo bookAction);

	/**
	 * 对书做一个长按动作
	 * 
	 * @param bookAction
	 * @param v
	 *            动作浮层对象
	 * @param outRect
	 *            放置动作浮层的矩形
	 */
	public void LongClickBook(BookInfo bookAction, View v, Rect outRect);

	/**
	 * 删除正在下载的书
	 * 
	 */
	public void DeleteDownloadingBook();

}
