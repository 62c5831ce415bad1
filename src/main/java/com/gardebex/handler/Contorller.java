package com.gardebex.handler;

import com.gardebex.pojo.BookInfo;

/**
 * Lets callers look up a BookInfo by its integer book id.
 */
public interface Contorller {
	/**提供通过ID获取BookInfo*/
	public BookInfo getBookInfoById(int bookId);
}
