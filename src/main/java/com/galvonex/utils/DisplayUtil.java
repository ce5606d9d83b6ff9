/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel: 8 dp at density 1.5
 * gives 12.
 */
package com.galvonex.utils;

import android.content.Context;

public class DisplayUtil {

	/** dip转为PX（四舍五入） */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
