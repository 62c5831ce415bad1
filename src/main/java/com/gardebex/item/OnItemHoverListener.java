package com.gardebex.item;

import android.graphics.Rect;

import com.gardebex.bookshelf.BookInfo;

/**
 * Told when a stylus has hovered over a book cover long enough to show the book's full name.
 */
public interface OnItemHoverListener {

    /**
     * @param bookinfo  the book under the stylus
     * @param showArea  where to show the name, in the shelf's coordinates
     */
    void onHoverNow(BookInfo bookinfo, Rect showArea);
}
