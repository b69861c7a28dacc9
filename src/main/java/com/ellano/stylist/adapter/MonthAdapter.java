/*
 * Lists calendar months for the schedule screen, one row per CalendarDate with its year and month,
 * and marks the row at mSelectPosition as activated. Selection starts at the first row, and
 * setSelected only moves the index, so the rows change once the list is redrawn.
 */
package com.ellano.stylist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.widget.calendar.CalendarDate;

import java.util.ArrayList;

/**
 * 日程月份列表Adapter（从本月起的月份，选中的月份高亮）
 * 
 */
public class MonthAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CalendarDate> dates;
	/**
	 * Index into dates; a value outside the list highlights no row.
	 */
	private int mSelectPosition = 0;

	public MonthAdapter(ArrayList<CalendarDate> dates, Context context) {
		this.dates = dates;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_month,
					null);
			holder = new ViewHolder();
			holder.mYear = (TextView) convertView.findViewById(R.id.year_tv);
			holder.mMonth = (TextView) convertView.findViewById(R.id.month_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// CalendarDate的月份为0-11
		CalendarDate date = dates.get(position);
		holder.mYear.setText(date.getmYear() + "年");
		// Adds one to turn the 0-based month into the shown number, so 11 becomes "12月".
		holder.mMonth.setText((date.getmMonth() + 1) + "月");

		// 选中的月份：activated状态由selector_month_item显示
		// (ListView在触摸模式下会重置selected状态，activated则不会)
		convertView.setActivated(position == mSelectPosition);
		return convertView;
	}

	/** 设置选中的月份，调用者随后刷新列表 **/
	public void setSelected(int p) {
		mSelectPosition = p;
	}

	/** ViewHolder **/
	private class ViewHolder {
		TextView mYear, mMonth;
	}
}
