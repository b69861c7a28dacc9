/*
 * Builds the ImageLoader display options used for small images, as a new options object on each
 * call.
 */
package com.ellano.stylist.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ellano.stylist.R;

public class LoadImageUtil {

	/**
	 * 小图的显示配置：加载中、地址为空或加载失败时显示默认图片，缓存到内存和磁盘
	 */
	public static DisplayImageOptions getOptionsForSmallImg(Context context) {
		// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
