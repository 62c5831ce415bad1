package com.gardebex.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.bookshelf.BookSelectListener;
import com.gardebex.bookshelf.BookShelfOnSlideListener;
import com.gardebex.loader.ImageLoader;
import com.gardebex.loader.ImageWorker;

import java.util.ArrayList;

/**
 * One row of the shelf list: a horizontal line of BookShelfItemView cells, one per column, over
 * the shelf-board background. It also gives each cell its own Y offset in the list.
 */
public class BookListItemLayout extends LinearLayout implements BookShelfItemView.OnPositionUpdater {

    private static final String TAG = "BookListItemLayout";

    /** Row background shared by every row; each row draws its own copy. */
    private static Drawable sListItemBg = null;

    /** Row height in pixels; 0 means the height a cell needs. */
    private static int sItemHeight = 0;

    private Context mContext;
    private BookSelectListener mSelectListener;
    private ImageLoader mImageLoader;
    private BookShelfOnSlideListener mOnSlideListener;
    private OnItemHoverListener mOnItemHoverListener;
    private ArrayList<BookShelfItemView> mItems = new ArrayList<BookShelfItemView>();

    /** The background the row shows now, to notice a change of sListItemBg. */
    private Drawable mAppliedBg = null;

    public static void setListItemBg(Drawable drawable) {
        sListItemBg = drawable;
    }

    public static boolean isListItemBgSet() {
        return sListItemBg != null;
    }

    /**
     * Rows get a transparent background. This counts as a background being set.
     */
    public static void setNoneItemBg() {
        sListItemBg = new ColorDrawable(Color.TRANSPARENT);
    }

    public static void setItemHeight(int height) {
        sItemHeight = height;
    }

    public BookListItemLayout(Context context, BookSelectListener selectListener, int numColumn) {
        super(context);
        mContext = context;
        mSelectListener = selectListener;
        setOrientation(HORIZONTAL);
        applyListItemBg();
        updateItems(numColumn);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setOnSlideListener(BookShelfOnSlideListener osl) {
        mOnSlideListener = osl;
        for (BookShelfItemView item : mItems) {
            item.setOnSlideListener(osl);
        }
    }

    public void setOnItemHoverListener(OnItemHoverListener oil) {
        mOnItemHoverListener = oil;
        for (BookShelfItemView item : mItems) {
            item.setOnItemHoverListener(oil);
        }
    }

    public int getItemCounts() {
        return mItems.size();
    }

    /**
     * Adds cells until the row has numColumn of them.
     */
    public void updateItems(int numColumn) {
        while (mItems.size() < numColumn) {
            BookShelfItemView item = new BookShelfItemView(mContext, mSelectListener);
            if (mOnSlideListener != null) {
                item.setOnSlideListener(mOnSlideListener);
            }
            if (mOnItemHoverListener != null) {
                item.setOnItemHoverListener(mOnItemHoverListener);
            }
            item.setVisibility(View.INVISIBLE);
            mItems.add(item);
            addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    /**
     * Shows the books of this row, one per cell, and starts loading their covers. Cells past the
     * data stay in place but invisible, so a short last row keeps the columns; cells beyond the
     * column count are left out. Mode 2 is edit mode.
     */
    public void updateDate(ArrayList<BookInfo> rowData, int mode) {
        applyListItemBg();
        int dataCount = rowData != null ? rowData.size() : 0;
        int columns = BookListAdapter.getNumColumns();
        for (int i = 0; i < mItems.size(); i++) {
            BookShelfItemView item = mItems.get(i);
            if (i < dataCount) {
                BookInfo info = rowData.get(i);
                item.setVisibility(View.VISIBLE);
                // SetBookInfo resets the view state to the download state, so edit mode is set after it.
                item.SetBookInfo(info, this);
                if (2 == mode) {
                    item.SetState(item.GetState() | BookShelfItemView.EDIT);
                }
                loadCover(item, false);
            } else {
                item.setVisibility(i < columns ? View.INVISIBLE : View.GONE);
            }
        }
    }

    /**
     * Loads every shown cover again, e.g. after the cover style changed and the cache was dropped.
     */
    public void enforceLoadCover() {
        for (BookShelfItemView item : mItems) {
            if (item.getVisibility() == View.VISIBLE) {
                loadCover(item, true);
            }
        }
    }

    /**
     * Stops the cover loads of this row and drops the cached covers.
     */
    public void releaseImageCache() {
        for (BookShelfItemView item : mItems) {
            ImageWorker.cancelWork(item);
        }
        if (mImageLoader != null) {
            mImageLoader.changeCoverRelease();
        }
    }

    private void loadCover(BookShelfItemView item, boolean enforce) {
        BookInfo info = item.bookInfo;
        if (mImageLoader == null || info == null || info.isAddItem) {
            return;
        }
        if (enforce) {
            // A finished task for the same path would otherwise count as still loading it.
            ImageWorker.cancelWork(item);
            item.referanceDrawable = null;
        }
        mImageLoader.loadDrawable(info.bookPath, item);
    }

    private void applyListItemBg() {
        if (mAppliedBg == sListItemBg) {
            return;
        }
        mAppliedBg = sListItemBg;
        Drawable bg = sListItemBg;
        if (bg != null && bg.getConstantState() != null) {
            bg = bg.getConstantState().newDrawable(getResources());
        }
        setBackground(bg);
    }

    private int getRowHeight() {
        return sItemHeight > 0 ? sItemHeight : BookShelfItemView.getItemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getRowHeight();
        // The cells read this row's measured width while they are measured, so it is set first.
        setMeasuredDimension(width, height);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * The cells add this to their own Y, so they report their place in the list.
     */
    @Override
    public float updateY() {
        return getY();
    }
}
