/*
 * Screen width and dp-to-pixel conversion, both read from the display metrics.
 */
package com.ellano.stylist.utils;

import android.content.Context;

public class DensityUtil {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dp转为px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
