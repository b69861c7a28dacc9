/*
 * Binds Order entries to rows that show the status text, the first product's name, price and
 * image, the reservation time, the service address, the coupon discount and the amount to pay.
 * getView inflates or reuses a row, initview looks up its child views once per inflated row, and
 * setView fills them from the order at that position. setDataChange swaps in a new list and
 * redraws.
 */
package com.ellano.stylist.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellano.stylist.R;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.bean.OrderProduct;
import com.ellano.stylist.utils.LoadImageUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;

import java.util.ArrayList;

/**
 * 订单ListViewAdapter
 * 
 */
public class OrderListAdapter extends BaseAdapter {
	private int mSelectPosition = 0;
	private FragmentActivity mActivity;
	/**
	 * Read directly on each bind; getCount and getItem index into it, so it must not be null.
	 */
	ArrayList<Order> orders;

	/**
	 * 
	 * @param activity
	 * @param orders
	 */
	public OrderListAdapter(FragmentActivity activity,
			ArrayList<Order> orders) {
		this.mActivity = activity;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row and reached later through the tag.
		if (null == convertView) {
			convertView = View.inflate(mActivity, R.layout.list_item_order,
					null);
			viewHolder = new ViewHolder();
			initview(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获取服务详情
		Order order = orders.get(position);
		setView(order, viewHolder);
		return convertView;

	}

	/** 设置选中的TAB **/
	public void setSelected(int p) {
		mSelectPosition = p;
	}

	/**
	 * Replaces the list the adapter reads and redraws all rows.
	 */
	public void setDataChange(ArrayList<Order> orders) {
		this.orders = orders;
		this.notifyDataSetChanged();
	}

	/** ViewHolder **/
	private class ViewHolder {
		TextView mOrderStatus, mProName, mProPrice, mReserveTime, mServiceAddr,
				mCouponDiscount, mRealPay;
		ImageView mProImg;
	}

	private void initview(View convertView, ViewHolder viewHolder) {
		viewHolder.mOrderStatus = (TextView) convertView
				.findViewById(R.id.order_status);
		viewHolder.mProImg = (ImageView) convertView
				.findViewById(R.id.product_img);
		viewHolder.mProName = (TextView) convertView
				.findViewById(R.id.pruduct_name);
		viewHolder.mProPrice = (TextView) convertView
				.findViewById(R.id.product_price);
		viewHolder.mReserveTime = (TextView) convertView
				.findViewById(R.id.order_reserve_time);
		viewHolder.mServiceAddr = (TextView) convertView
				.findViewById(R.id.order_addr);
		viewHolder.mRealPay = (TextView) convertView
				.findViewById(R.id.order_already_paid);
		viewHolder.mCouponDiscount = (TextView) convertView
				.findViewById(R.id.order_coupon_discount);
	}

	private void setView(Order order, ViewHolder viewHolder) {
		// 1. 显示订单状态
		OrderProduct product = order.products.get(0);
		viewHolder.mOrderStatus.setText(Utils
				.orderStatus(order.order_status));
		// 2.产品名称
		viewHolder.mProName.setText(product.product_name);

		// 3.产品价格
		viewHolder.mProPrice.setText("￥" + product.product_price);

		// 4.订单预约时间
		viewHolder.mReserveTime.setText(order.contact.send_time);
		// 5.服务地址
		viewHolder.mServiceAddr.setText(order.contact.address);
		// 6.优惠卷优惠
		viewHolder.mCouponDiscount.setText("￥" + order.coupon_paid);
		// 7.需要支付的费用
		viewHolder.mRealPay.setText("￥" + order.three_paid);

		// 8.产品图片
		loadProductImage(product, viewHolder.mProImg);

	}

	/**
	 * 加载订单中产品的第一张图片
	 * 
	 * @param product
	 * @param imageview
	 */
	private void loadProductImage(OrderProduct product,
			ImageView imageview) {
		// 先显示默认图片
		int resId = R.drawable.default_img;

		// Setting the default image first keeps a recycled row from showing the previous order's
		// image while the new one loads or when the product has no images.
		imageview.setImageResource(resId);
		// 图片url数组字符串;
		String imagesStr = product.images;
		if (!TextUtils.isEmpty(imagesStr)) {

			String[] images = imagesStr.split(",");
			// Only the first name in the comma-separated list is used, joined to the upload base
			// URL. For "a.jpg,b.jpg" the request goes to URL_UPLOAD_IMAGE + "a.jpg".
			String pImageUrl = Urls.URL_UPLOAD_IMAGE + images[0];
			ImageLoader.getInstance().displayImage(pImageUrl, imageview,
					LoadImageUtil.getOptionsForSmallImg(mActivity));
		}
	}

}
