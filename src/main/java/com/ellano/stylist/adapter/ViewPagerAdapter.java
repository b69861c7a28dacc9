/*
 * Drives the image carousel at the top of a product page. It reports an effectively endless page
 * count and maps each page to an image by taking the position modulo the number of uris, so
 * swiping forward wraps round. Each page is a fresh full-size ImageView that the shared
 * ImageLoader fills, and destroyItem removes it again.
 */
package com.ellano.stylist.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellano.stylist.R;
import com.ellano.stylist.utils.LoadImageUtil;

import java.util.ArrayList;

/**
 * 产品详情顶部图片轮播Adapter
 * 页面循环：第position页显示第position % 图片数 张图片
 * 
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<String> imgUris;
	private Context mContext;
	private ImageLoader imgLoader;

	public ViewPagerAdapter(ArrayList<String> imgUris, Context context,
			ImageLoader imgLoader) {
		this.imgUris = imgUris;
		this.mContext = context;
		this.imgLoader = imgLoader;
	}

	@Override
	public int getCount() {
		// 有图片时页数不限，以便一直向后轮播
		return imgUris.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// 先显示默认图片
		imageView.setImageResource(R.drawable.default_img);
		// With three uris, page 7 shows imgUris.get(1). getCount returns 0 for an empty list, so
		// this modulo never divides by zero.
		imgLoader.displayImage(imgUris.get(position % imgUris.size()),
				imageView, LoadImageUtil.getOptionsForSmallImg(mContext));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are the ImageViews themselves, matching the identity check in isViewFromObject.
		container.removeView((View) object);
	}
}
