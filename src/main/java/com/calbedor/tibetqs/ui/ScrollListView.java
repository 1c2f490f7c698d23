/*
 * A ListView without dividers that measures itself to the full height of its rows, so it can sit
 * inside a scrolling parent.
 */
package com.calbedor.tibetqs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView {

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDividerHeight(0);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDividerHeight(0);
	}

	public ScrollListView(Context context) {
		super(context);
		setDividerHeight(0);
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the spec's size bits; with AT_MOST,
        // ListView reports the sum of all row heights.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
    }

}
