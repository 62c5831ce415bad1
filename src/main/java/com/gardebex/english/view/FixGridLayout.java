/*
 * Places children in fixed-size cells. setmCellParam sets the cell size and requests a layout.
 * onMeasure forces each visible child to exactly that size and works out its own height from the
 * number of rows. onLayout then places the visible children row by row in the same order. Both
 * passes count columns with getColumnCount, so measure and layout agree as long as the width is
 * unchanged.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定单元格大小的网格布局：每个子View占一个 mCellWidth x mCellHeight 的格子，按行从左到右排列，
 * 列数 = 布局宽度 / 格子宽度（至少1列）。Children that are GONE take no cell.
 */
public class FixGridLayout extends ViewGroup {

	private int mCellWidth = 0;
	private int mCellHeight = 0;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置格子的宽高（像素）
	 */
	public void setmCellParam(int cellWidth, int cellHeight) {
		mCellWidth = cellWidth;
		mCellHeight = cellHeight;
		requestLayout();
	}

	private int getColumnCount(int width) {
		// With no cell width set yet, one column avoids dividing by zero.
		if (mCellWidth <= 0) {
			return 1;
		}
		return Math.max(1, width / mCellWidth);
	}

	private int getVisibleChildCount() {
		int count = 0;
		for (int index = 0; index < getChildCount(); index++) {
			if (getChildAt(index).getVisibility() != View.GONE) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		for (int index = 0; index < getChildCount(); index++) {
			View child = getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				child.measure(cellWidthSpec, cellHeightSpec);
			}
		}

		int visibleCount = getVisibleChildCount();
		int width;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, the grid asks for a single row wide enough for every visible
			// child.
			width = mCellWidth * Math.max(1, visibleCount);
		} else {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int columns = getColumnCount(width);
		// Ceiling division: 7 visible children in 3 columns give (7+2)/3 = 3 rows.
		int rows = (visibleCount + columns - 1) / columns;
		int height = resolveSize(rows * mCellHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = getColumnCount(r - l);
		int cell = 0;
		for (int index = 0; index < getChildCount(); index++) {
			View child = getChildAt(index);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// With 3 columns, the fifth visible child (cell 4) goes to column 1 of row 1.
			int left = (cell % columns) * mCellWidth;
			int top = (cell / columns) * mCellHeight;
			child.layout(left, top, left + mCellWidth, top + mCellHeight);
			cell++;
		}
	}
}
