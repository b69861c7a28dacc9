/*
 * Feeds a grid for uploading works. Cell 0 is always the add button, and cells 1..n show the
 * works, either newly picked Bitmaps or paths of works already on the server. The constructor
 * picks one source: bitmaps when any were picked, otherwise the url list. setDataChange can later
 * swap in either kind. getView branches on position and then on the element type, and loads paths
 * through ImageLoader with the small-image options.
 */
package com.ellano.stylist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellano.stylist.R;
import com.ellano.stylist.utils.LoadImageUtil;
import com.ellano.stylist.utils.Urls;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传作品GridViewAdapter
 * 第0格为添加按钮，作品从第1格开始；作品为Bitmap或者服务器上的图片路径(url)
 * 
 */
public class UploadWorksAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The works shown after the add cell: Bitmaps, or upload paths such as "/works/a.jpg" (shown
	 * from Urls.URL_UPLOAD_IMAGE + path). The caller's list is kept without a copy.
	 */
	private List<?> works;

	public UploadWorksAdapter(Context context, ArrayList<Bitmap> bitmaps,
			ArrayList<String> urlList) {
		this.mContext = context;
		// 有新选的图片则显示图片，否则显示原有作品的url
		if (bitmaps.isEmpty()) {
			this.works = urlList;
		} else {
			this.works = bitmaps;
		}
	}

	@Override
	public int getCount() {
		// 多出的一格为添加按钮
		return works.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions are shifted by one for the add cell: with two works, position 2 returns
		// works.get(1) and position 0 returns null.
		return position == 0 ? null : works.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.grid_item_upload_works, null);
			holder = new ViewHolder();
			holder.mWorkImg = (ImageView) convertView
					.findViewById(R.id.work_img);
			holder.mAddBtn = (TextView) convertView.findViewById(R.id.add_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled cell may still be loading an earlier url; that load must not cover this cell.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().cancelDisplayTask(holder.mWorkImg);
		}

		if (position == 0) {
			// 添加按钮
			holder.mAddBtn.setVisibility(View.VISIBLE);
			holder.mWorkImg.setVisibility(View.GONE);
			// Drops the image that a recycled work cell still held.
			holder.mWorkImg.setImageDrawable(null);
			return convertView;
		}

		holder.mAddBtn.setVisibility(View.GONE);
		holder.mWorkImg.setVisibility(View.VISIBLE);
		Object work = works.get(position - 1);
		// Anything that is not a Bitmap is treated as a path and joined to Urls.URL_UPLOAD_IMAGE
		// by string concatenation.
		if (work instanceof Bitmap) {
			holder.mWorkImg.setImageBitmap((Bitmap) work);
		} else {
			// 先显示默认图片，再加载服务器上的作品
			holder.mWorkImg.setImageResource(R.drawable.default_img);
			ImageLoader.getInstance().displayImage(
					Urls.URL_UPLOAD_IMAGE + work, holder.mWorkImg,
					LoadImageUtil.getOptionsForSmallImg(mContext));
		}
		return convertView;
	}

	/**
	 * Shows the list passed in (Bitmaps or upload paths) and redraws.
	 */
	public void setDataChange(List<?> works) {
		this.works = works;
		this.notifyDataSetChanged();
	}

	/** ViewHolder **/
	private class ViewHolder {
		ImageView mWorkImg;
		TextView mAddBtn;
	}
}
