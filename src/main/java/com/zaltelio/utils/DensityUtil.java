/*
 * Converts dp to whole pixels with the screen density read once at construction; for example, 10dp
 * at density 1.5 gives 15.
 */
package com.zaltelio.utils;

import android.content.Context;

public class DensityUtil {

	private final float density;

	public DensityUtil(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public int dip2px(float dp) {
		return Math.round(dp * density);
	}
}
