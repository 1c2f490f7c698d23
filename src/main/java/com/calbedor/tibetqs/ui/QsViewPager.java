/*
 * A ViewPager whose finger paging can be switched off. With the flag false, both touch hooks
 * return false before reaching ViewPager, so drags neither start nor continue a page scroll while
 * code can still change pages.
 */
package com.calbedor.tibetqs.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手指滑动翻页的 ViewPager（setScrollble(false) 后只能由代码切页）。
 */
public class QsViewPager extends ViewPager {
	private boolean mScrollble = true;

	public QsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean scrollble) {
		mScrollble = scrollble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrollble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollble && super.onTouchEvent(ev);
	}
}
