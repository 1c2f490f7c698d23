/*
 * Converts dp to px by screen density, rounding half up: 3 dp at density 1.5 is 4.5, which gives 5
 * px.
 */
package com.calbedor.util;

import android.content.Context;

/**
 * 尺寸换算等小工具
 */
public class Tool {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
