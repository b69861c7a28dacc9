/*
 * Backs the notification message list, where each row shows the message content, its send time as
 * given, and a read or unread label. Row views are reused through a ViewHolder in the view tag,
 * and setDataChange swaps the whole list before redrawing.
 */
package com.ellano.stylist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.bean.NotificationMessage;

import java.util.ArrayList;

/**
 * 通知消息列表Adapter
 * 
 */
public class NotificationsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must be non-null, because getCount and getView read it directly.
	 */
	private ArrayList<NotificationMessage> notificationList;

	public NotificationsAdapter(Context context,
			ArrayList<NotificationMessage> notificationList) {
		this.mContext = context;
		this.notificationList = notificationList;
	}

	@Override
	public int getCount() {
		return notificationList.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationList.get(position);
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
					R.layout.list_item_notification, null);
			holder = new ViewHolder();
			holder.mContent = (TextView) convertView
					.findViewById(R.id.notification_content);
			holder.mSendTime = (TextView) convertView
					.findViewById(R.id.notification_time);
			holder.mReadStatus = (TextView) convertView
					.findViewById(R.id.notification_read_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NotificationMessage message = notificationList.get(position);
		// Content and time are set on every bind, so a recycled row shows no text from its
		// previous message.
		holder.mContent.setText(message.content);
		holder.mSendTime.setText(message.send_time);
		// 消息是否阅读 0或NULL 未阅读 1已阅读
		if (message.is_reade == null || message.is_reade == 0) {
			holder.mReadStatus.setText("未读");
		} else {
			holder.mReadStatus.setText("已读");
		}
		return convertView;
	}

	/**
	 * Keeps the list reference passed in and redraws.
	 */
	public void setDataChange(ArrayList<NotificationMessage> notificationList) {
		this.notificationList = notificationList;
		this.notifyDataSetChanged();
	}

	/** ViewHolder **/
	private class ViewHolder {
		TextView mContent, mSendTime, mReadStatus;
	}
}
