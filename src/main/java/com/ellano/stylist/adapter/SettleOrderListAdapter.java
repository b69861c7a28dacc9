/*
 * Backs the settlement order list. Each row shows the first product's name, the contact's send
 * time, the order amount after a "￥" sign, and a status text from Utils.orderStatus. Missing
 * products or a missing contact leave that field empty rather than keeping text from a recycled
 * row. Rows reuse a ViewHolder held in the view tag, and setDataChange replaces the list and
 * redraws.
 */
package com.ellano.stylist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.utils.Utils;

import java.util.ArrayList;

/**
 * 结算订单列表Adapter
 * 
 */
public class SettleOrderListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Order> orders;

	public SettleOrderListAdapter(Context context, ArrayList<Order> orders) {
		this.mContext = context;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_settle_order, null);
			holder = new ViewHolder();
			holder.mProName = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.mOrderTime = (TextView) convertView
					.findViewById(R.id.order_time);
			holder.mOrderAmount = (TextView) convertView
					.findViewById(R.id.order_amount);
			holder.mOrderStatus = (TextView) convertView
					.findViewById(R.id.order_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Order order = orders.get(position);
		// 1.产品名称
		if (order.products != null && order.products.size() != 0) {
			holder.mProName.setText(order.products.get(0).product_name);
		} else {
			holder.mProName.setText("");
		}
		// 2.预约时间
		holder.mOrderTime.setText(order.contact != null ? order.contact.send_time
				: "");
		// 3.订单金额
		holder.mOrderAmount.setText("￥" + order.order_amount);
		// 4.订单状态
		holder.mOrderStatus.setText(Utils.orderStatus(order.order_status));
		return convertView;
	}

	/**
	 * Keeps the list reference passed in and redraws.
	 */
	public void setDataChange(ArrayList<Order> orders) {
		this.orders = orders;
		this.notifyDataSetChanged();
	}

	/** ViewHolder **/
	private class ViewHolder {
		TextView mProName, mOrderTime, mOrderAmount, mOrderStatus;
	}
}
