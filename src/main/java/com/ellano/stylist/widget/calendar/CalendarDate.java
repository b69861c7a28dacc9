/*
 * A year, month and day value for the calendar widgets, with helpers for the grid of its month and
 * the lunar label of the day. Each month helper builds a fresh Calendar for the first of a month
 * through getFirstDayOfMonth, so the stored day never affects them and no Calendar is shared
 * between calls.
 */
package com.ellano.stylist.widget.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 日历中的一天，月份与Calendar一致，为0-11
 */
public class CalendarDate {

    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    /**
     * Indexed by lunar day minus one; a lunar month has at most 30 days.
     */
    private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六",
            "初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七",
            "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八",
            "廿九", "三十"};

    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * 今天
     */
    public CalendarDate() {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public int getmYear() {
        return mYear;
    }

    public int getmMonth() {
        return mMonth;
    }

    public int getmDay() {
        return mDay;
    }

    /**
     * 本月的天数
     */
    public int getTotalDayForMonth() {
        return getFirstDayOfMonth(0).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 上个月的天数
     */
    public int getTotalDayForLastMonth() {
        // The offset rolls over years, e.g. month 0 with -1 gives December of the previous year.
        return getFirstDayOfMonth(-1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 本月第一天是星期几：Calendar.SUNDAY(1) 至 Calendar.SATURDAY(7)
     */
    public int getDayOfWeekForFirstDay() {
        return getFirstDayOfMonth(0).get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 本月最后一天在第几周（周日为一周的第一天），即日历的行数
     */
    public int getWeekOfMonthForLastDay() {
        // Cells before day 1, plus the days of the month, rounded up to whole rows of 7.
        return (getDayOfWeekForFirstDay() - 1 + getTotalDayForMonth() + 6) / 7;
    }

    /**
     * A null argument compares unequal; only the three fields are compared.
     */
    public boolean equalsDay(CalendarDate date) {
        return date != null && mYear == date.mYear && mMonth == date.mMonth && mDay == date.mDay;
    }

    /**
     * 农历日期：每月初一显示月份（如"正月"、"闰四月"），其他日子显示日（如"十五"）
     */
    public String getLunarString() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() drops the current time, and noon keeps the instant well inside the day when
        // ChineseCalendar reads it.
        calendar.set(mYear, mMonth, mDay, 12, 0, 0);
        ChineseCalendar chineseCalendar = new ChineseCalendar(calendar.getTime());
        int day = chineseCalendar.get(ChineseCalendar.DAY_OF_MONTH);
        if (day == 1) {
            String month = LUNAR_MONTHS[chineseCalendar.get(ChineseCalendar.MONTH)];
            // A leap month carries the same MONTH number as the month before it, so IS_LEAP_MONTH
            // equal to 1 is the only way to tell them apart.
            return chineseCalendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + month : month;
        }
        return LUNAR_DAYS[day - 1];
    }

    /**
     * 本月（offset 为 0）或相隔 offset 个月的那个月的第一天
     */
    private Calendar getFirstDayOfMonth(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear, mMonth, 1);
        calendar.add(Calendar.MONTH, offset);
        return calendar;
    }
}
