/*
 * Binds a list of CustomDate cells to a calendar grid. Each cell shows a two-digit day number, a
 * selection background and an order marker, each shown or hidden from the cell's flags. setSelect
 * changes which cell is marked, and setDataChange swaps in a new list and redraws. Cell heights
 * are worked out at bind time from the parent's height, so the rows fill the grid.
 */
package com.ellano.stylist.widget.calendar;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.utils.CustomDate;

import java.util.ArrayList;

/**
 * 日历 gridview 中的每一个item显示的textview
 */
public class CalendarAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<CustomDate> dataList;

    public CalendarAdapter(Context context, ArrayList<CustomDate> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears every flag before setting one, so at most one cell is selected. It does not notify,
     * so the caller must trigger the redraw. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void setSelect(int position) {
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).isSelect = false;
        }

        dataList.get(position).isSelect = true;
    }

    public void setDataChange(ArrayList<CustomDate> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_calendar, null);
            holder = new ViewHolder();
            holder.calDayView = (TextView) convertView.findViewById(R.id.day_tv);
            holder.selectedBg = (TextView) convertView.findViewById(R.id.day_selected_bg) ;
            holder.hasOrderBg = (TextView) convertView.findViewById(R.id.day_reserved_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 显示日期数字
        int calendarDay = dataList.get(position).getDay();
        String calendarDayStr = "" + calendarDay;

        // Pads single digits, so day 7 shows as "07" while 12 stays "12".
        if (calendarDay < 10) {
            calendarDayStr = "0" + calendarDay;
        }

        holder.calDayView.setText(calendarDayStr);

        // 设置是否属于这个月内的数字
        if (dataList.get(position).monthFlag == 0) {
            // monthFlag 0 marks the shown month. Neighbouring-month cells use INVISIBLE, so they
            // keep their space but show no number.
            holder.calDayView.setVisibility(View.VISIBLE);
        } else {
            holder.calDayView.setVisibility(View.INVISIBLE);
        }

        // 选择状态
        if (dataList.get(position).isSelect) {
            holder.selectedBg.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBg.setVisibility(View.GONE);
        }
        // 有消息
        if (dataList.get(position).isMsg) {
            holder.hasOrderBg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike the GONE used for the selection background, keeps the marker's
            // space in the cell layout.
            holder.hasOrderBg.setVisibility(View.INVISIBLE);
        }

        int space = dp2px(5);
        // Spreads the inner height over size/7 rows with a space-wide gap between rows. For
        // example, a 620 px parent with 10 px padding on top and bottom, a 10 px space and 42
        // cells gives (620+10-20)*7/42 - 10 = 101 - 10 = 91 px. Six rows take 546 px and five gaps
        // take 50 px, which fits in the 600 px available.
        int h = (parent.getHeight() + space - parent.getPaddingTop() - parent.getPaddingBottom()) * 7 / dataList.size() - space;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
        convertView.setLayoutParams(param);

        return convertView;
    }

    private class ViewHolder {
        TextView calDayView;
        View msgImage;

        TextView selectedBg;
        TextView hasOrderBg;
    }

    /**
     * Converts dp to pixels with the screen density and truncates the result toward zero.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
