package com.gardebex.onlinedownload.personal.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the area popup (province, city, district pages). Pages change only through the popup's
 * list taps, search text and back arrow, so swiping is switched off and touches go to the lists.
 */
public class AreaCustomViewPager extends ViewPager {

	public AreaCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
