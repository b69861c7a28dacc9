/*
 * A seven-column grid that shows one month as whole weeks, padded with trailing days of the
 * previous month and leading days of the next. setSelectDate stores the date and can rebuild the
 * cells through setData. The adapter holds this same list object, so clearing and refilling it and
 * then calling notifyDataSetChanged redraws the grid. Clicks and long clicks both go through
 * click, which marks the cell, records the date without rebuilding, and reports it to the listener
 * with the cell's month flag.
 */
package com.ellano.stylist.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ellano.stylist.utils.CustomDate;

import java.util.ArrayList;

/**
 * 日历view
 */
public class CalendarView extends GridView {
    private Context context;

    private CalendarAdapter adapter;
    private CalendarDate selectDate;
    private CalendarListener calendarListener;

    private ArrayList<CustomDate> dataList = new ArrayList<CustomDate>();
    // 行数默认六行，固定7列
    private int rowCount = 6;
    private final int columnCount = 7;

    public CalendarView(Context context) {
        super(context);
        this.context = context;
        init();
        // No listener is set yet, so this first build leaves every cell's message flag false.
        setSelectDate(new CalendarDate(), true);
    }

    public CalendarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        init();
        setSelectDate(new CalendarDate(), true);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        init();
        setSelectDate(new CalendarDate(), true);
    }

    public CalendarView(Context context, CalendarDate calendarDate) {
        super(context);
        this.context = context;
        init();

        setSelectDate(calendarDate, true);
    }

    public CalendarView(Context context, CalendarDate calendarDate, CalendarListener calendarListener) {
        super(context);
        this.context = context;
        // The listener is assigned before the first build, so checkHasMsg runs for every cell of
        // the initial month.
        this.calendarListener = calendarListener;

        init();

        setSelectDate(calendarDate, true);
    }

    private void init() {
        setNumColumns(columnCount);
        int space = dp2px(5);
        setPadding(space, space, space, space);
        setVerticalSpacing(space);
        setHorizontalSpacing(space);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter shares the dataList reference, so setData's clear and refill change what the
        // adapter shows without a new adapter.
        adapter = new CalendarAdapter(context, dataList);
        setAdapter(adapter);

        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                click(parent, view, position, id);
            }
        });

        setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                click(parent, view, position, id);
                return true;
            }
        });
    }

    private void setData() {

        // Grid size follows the month: the cell count is rowCount * 7, so 5 rows give 35 cells and
        // 6 rows give 42.
        rowCount = selectDate.getWeekOfMonthForLastDay();

        //        设置显示上个月的几天
        int lastMonthDayCounts = selectDate.getTotalDayForLastMonth();
        //        设置这个月的几天
        int thisMonthDayCounts = selectDate.getTotalDayForMonth();

        // 距离显示的第一个位置
        int last = (selectDate.getDayOfWeekForFirstDay() + 6) % 7;

        // Months are 0-based here, so month 0 rolls back to 11 of the previous year, and month 11
        // rolls forward to 0 of the next year.
        int yearOfLastMonth = selectDate.getmYear(), lastMonth = selectDate.getmMonth() - 1;
        if (lastMonth < 0) {
            lastMonth = 11;
            yearOfLastMonth -= 1;
        }
        int yearOfNextMonth = selectDate.getmYear(), nextMonth = selectDate.getmMonth() + 1;
        if (nextMonth > 11) {
            nextMonth = 0;
            yearOfNextMonth += 1;
        }

        dataList.clear();

        for (int i = 0; i < rowCount * columnCount; i++) {

            CalendarDate calendarDate;
            CustomDate info = new CustomDate();
            // last or next month days.
            if (i < last) {
                // Counts back from the previous month's end. With 31 days and last = 3, cells 0, 1
                // and 2 get days 29, 30 and 31.
                calendarDate = new CalendarDate(yearOfLastMonth, lastMonth, lastMonthDayCounts + i - last + 1);
                info.monthFlag = -1;
            } else if (i >= last + thisMonthDayCounts) {
                // Numbers the next month from 1. With last = 3 and a 30-day month, cell 33 gets
                // day 1.
                calendarDate = new CalendarDate(yearOfNextMonth, nextMonth, i - last + 1 - thisMonthDayCounts);
                info.monthFlag = 1;
            } else {
                calendarDate = new CalendarDate(selectDate.getmYear(), selectDate.getmMonth(), i - last + 1);

                // Only a cell in the shown month can start out selected.
                if (calendarDate.equalsDay(selectDate)) {
                    info.isSelect = true;
                }
                info.monthFlag = 0;
            }

            info.setYear(calendarDate.getmYear());
            info.setMonth(calendarDate.getmMonth());
            info.setDay(calendarDate.getmDay());
            info.setCalendarLunarDay(calendarDate.getLunarString());
            if (calendarListener != null) {
                // The listener is asked once per cell, for example 42 times for a six-row month.
                info.isMsg = calendarListener.checkHasMsg(calendarDate);
            }

            dataList.add(info);
        }
    }

    private void click(AdapterView<?> parent, View view, int position, long id) {
        CustomDate info = (CustomDate) adapter.getItem(position);
        CalendarDate calendarDate = new CalendarDate(info.getYear(), info.getMonth(), info.getDay());
        adapter.setSelect(position);
        // false keeps the grid as it is, so clicking a neighbouring-month cell selects it without
        // switching months; monthFlag lets the listener decide what to do.
        setSelectDate(calendarDate, false);
        if (calendarListener != null) {
            calendarListener.clickDate(calendarDate, info.monthFlag);
        }
    }

    /**
     * 获得构造的选择月的日期数组
     */
    public ArrayList<CustomDate> getSelectMonthDataList() {
        return dataList;
    }

    public void setSelectDate(CalendarDate calendarDate, boolean resetData) {
        this.selectDate = calendarDate;
        if (resetData) {
            setData();
        }
        // Notifies even without a rebuild, so a selection set by setSelect gets redrawn.
        adapter.notifyDataSetChanged();
    }

    public CalendarDate getSelectDate() {
        return selectDate;
    }

    public void setListenter(CalendarListener calendarListenter) {
        // A listener set here affects message flags only from the next rebuild.
        this.calendarListener = calendarListenter;
    }

    @Override
    public CalendarAdapter getAdapter() {
        return adapter;
    }

    public void setDataChange() {
        // Rebuilds the cells, for example to refresh message flags, but does not notify the
        // adapter, so the grid redraws only on a later notify.
        setData();
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
