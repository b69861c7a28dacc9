/*
 * Binds a list of Product entries to rows that each show the first image, the name, the duration
 * in minutes, the price and a check box. The check state is kept apart from the products in
 * isSelected, keyed by row position. init fills that map with false for every position. The map is
 * rebuilt whenever a new product list is set, so swapping the list clears all checks. Callers
 * change checks by handing in a whole new map, after which the list redraws.
 */
package com.ellano.stylist.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellano.stylist.R;
import com.ellano.stylist.bean.Product;
import com.ellano.stylist.utils.LoadImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加服务产品列表Adapter
 * 
 */
public class AddServiceAdapter extends BaseAdapter {
	public class ViewHolder {
		ImageView mProductImg;
		TextView mProductName;
		TextView mProductDuration;
		TextView mProductPrice;
		public CheckBox mCheckbox;
	}

	/**
	 * Check state per row position. setView reads it for every row it binds, so the map needs an
	 * entry for each position below getCount.
	 */
	public Map<Integer, Boolean> isSelected;

	private Context mContext;

	private ArrayList<Product> productList;

	public static int mSelectPosition = -1;

	/**
	 * Holder of the row bound most recently; getView overwrites it on each call.
	 */
	private ViewHolder holder = null;

	public AddServiceAdapter(Context context,
			ArrayList<Product> productList) {
		this.mContext = context;
		this.productList = productList;
		init();
	}

	@SuppressLint("UseSparseArrays")
	private void init() {
		isSelected = new HashMap<Integer, Boolean>();
		// Keys run from 0 to size-1, matching the positions getView is asked for. An empty product
		// list gives an empty map.
		for (int i = 0; i < productList.size(); i++) {
			isSelected.put(i, false);

		}
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are inflated and looked up only for a new row. A recycled row brings its
		// holder back through its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(mContext,
					R.layout.list_item_service_add_product, null);
			
			holder.mProductImg = (ImageView) convertView
					.findViewById(R.id.product_img);
			holder.mProductName = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.mProductDuration = (TextView) convertView
					.findViewById(R.id.product_duration);
			holder.mProductPrice = (TextView) convertView
					.findViewById(R.id.product_price);

			holder.mCheckbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setView(holder, position);

		return convertView;
	}

	private void setView(ViewHolder holder, int position) {
		if (productList == null || productList.size() == 0) {
			return;
		}

		// 获取服务详情
		Product product = productList.get(position);
		// Only the first entry of the comma-separated image list is shown, used as it stands. For
		// "a.jpg,b.jpg" the loader gets "a.jpg".
		String imgUrl = product.images.split(",")[0];
		ImageLoader.getInstance().displayImage(imgUrl, holder.mProductImg,
				LoadImageUtil.getOptionsForSmallImg(mContext));
		holder.mProductName.setText(product.name);
		holder.mProductDuration.setText("时常：" + product.duration + "分钟");
		holder.mProductPrice.setText("￥" + product.price+"元");

		holder.mCheckbox.setChecked(isSelected.get(position));

	}

	public void setSelected(int p) {
		mSelectPosition = p;
	}

	public void notifyDataSetChanged(ArrayList<Product> prodLists) {
		this.productList = prodLists;

		// Rebuilding the map here resets every row to unchecked and sizes the map to the new list.
		init();
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged(HashMap<Integer, Boolean> isSelected) {
		// The given map replaces the adapter's own, so it must cover each row position. The redraw
		// then shows its values.
		this.isSelected = isSelected;
		super.notifyDataSetChanged();
	}
}
