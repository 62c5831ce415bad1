/*
 * Orders shelf books: SortFile takes an unsorted BookInfo list and returns a list typed to TYPE.
 */
package com.gardebex.bookshelf;

import java.util.ArrayList;

/**
 * 书架文件排序者
 */
@SuppressWarnings("hiding")
public interface BookShelfFileSorter<TYPE extends BookInfo> {

	public ArrayList<TYPE> SortFile(ArrayList<BookInfo> unSortedBooks);
}
