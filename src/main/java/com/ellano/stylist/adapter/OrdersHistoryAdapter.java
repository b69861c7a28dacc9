/*
 * Binds a list of past orders to list rows. Each row shows the order's creation time and date, the
 * buyer's nickname, the first product's name and the contact address. getView reuses recycled rows
 * through a ViewHolder kept in the view's tag, so findViewById runs only when a row is first
 * inflated. The adapter keeps the caller's list reference rather than a copy, so later changes to
 * that list appear after the adapter is told to refresh.
 */
package com.ellano.stylist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.bean.Contact;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.widget.calendar.CalendarDateUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class OrdersHistoryAdapter extends BaseAdapter{

    private Context mContext;

    private ArrayList<Order> historyOrders;

    public OrdersHistoryAdapter(Context mContext, ArrayList<Order> historyOrders) {
        this.mContext = mContext;
        this.historyOrders = historyOrders;
    }

    @Override
    public int getCount() {
        return historyOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return historyOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it follows row order and not the identity of the
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up; a recycled row gets its holder
        // back from the tag.
        if (convertView==null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_item_history_orders, null);
            holder.mServiceTime = (TextView) convertView.findViewById(R.id.order_time);
            holder.mServiceDate = (TextView) convertView.findViewById(R.id.order_date);
            holder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
            holder.mServiceProduct = (TextView) convertView.findViewById(R.id.service_product);
            holder.mServiceAddress = (TextView) convertView.findViewById(R.id.service_address);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        Order order = historyOrders.get(position);
        // A null entry skips all binding, so the row keeps whatever text its reused views last
        // showed.
        if (order!=null) {
            String created_at = order.created_at;
            Calendar calendar = CalendarDateUtil.getDateFromString(created_at);

            // Hour and minute are joined with a colon exactly as CalendarDateUtil returns them; no
            // padding is added here.
            holder.mServiceTime.setText(CalendarDateUtil.getHour(calendar) + ":" + CalendarDateUtil.getMinute(calendar));
            holder.mServiceDate.setText(CalendarDateUtil.getMonth(calendar) + "/" + CalendarDateUtil.getDay(calendar));
            if (order.buyer!=null) {
                holder.mUserName.setText(order.buyer.nick);
            } else {
                // An empty string is set explicitly so a recycled row doesn't keep the previous
                // buyer's name.
                holder.mUserName.setText("");
            }
            Contact contact = order.contact;
            if (contact!=null) {
                // Only the first product is shown. Its name is shown only when a contact exists,
                // and an empty or null product list gives empty text.
                holder.mServiceProduct.setText(order.products==null || order.products.isEmpty() ? "" : order.products.get(0).product_name);
                holder.mServiceAddress.setText(contact.address);
            } else {
                holder.mServiceProduct.setText("");
                holder.mServiceAddress.setText("");
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView mServiceTime,mServiceDate, mUserName, mServiceProduct, mServiceAddress;
    }
}
