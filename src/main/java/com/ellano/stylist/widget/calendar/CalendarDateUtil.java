/*
 * Static helpers for the calendar and time pickers. They give the current year and month, first
 * and last days of months as "yyyy-MM-dd" text, parsing of date and date-time text into Calendar,
 * two-digit field formatting, and fixed lists of hours and upcoming months. Every method starts
 * from its own new Calendar or SimpleDateFormat, so no state is kept between calls.
 */
package com.ellano.stylist.widget.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具：日期格式为"yyyy-MM-dd"，时间格式为"yyyy-MM-dd HH:mm:ss"，月份与Calendar一致，为0-11
 */
public class CalendarDateUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 今年
     */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 本月，0-11
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * 本月第一天，如"2016-05-01"
     */
    public static String getFirstDayOfMonth() {
        return getFirstDayOfMonth(getMonth());
    }

    /**
     * 今年某月（0-11，12起为明年的月份）的第一天
     */
    public static String getFirstDayOfMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before the month so a long current month cannot push a short target month
        // forward; otherwise the 31st moved into a 30-day month would roll on into the next one.
        // Months past 11 roll into next year, so 13 gives February of next year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        return dateToString(calendar);
    }

    /**
     * 本月最后一天，如"2016-05-31"
     */
    public static String getLastDayOfMonth() {
        return getLastDayOfMonth(getMonth());
    }

    /**
     * 今年某月（0-11，12起为明年的月份）的最后一天
     */
    public static String getLastDayOfMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        // getActualMaximum is read after day 1 and the month are set, so it counts the days of the
        // target month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dateToString(calendar);
    }

    /**
     * 一天的开始时间
     */
    public static String getFirstTimeOfDay() {
        return "00:00:00";
    }

    /**
     * 一天的结束时间
     */
    public static String getLastTimeOfDay() {
        return "23:59:59";
    }

    /**
     * 日期转字符串"yyyy-MM-dd"
     */
    public static String dateToString(Calendar calendar) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * 解析日期"yyyy-MM-dd"，格式不对时返回null
     */
    public static Calendar getSimpleDateFromString(String date) {
        return parse(date, DATE_FORMAT);
    }

    /**
     * 解析时间"yyyy-MM-dd HH:mm:ss"，格式不对时返回null
     */
    public static Calendar getDateFromString(String time) {
        return parse(time, TIME_FORMAT);
    }

    /**
     * 小时，两位，如"09"
     */
    public static String getHour(Calendar calendar) {
        return twoDigits(calendar.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * 分钟，两位，如"05"
     */
    public static String getMinute(Calendar calendar) {
        return twoDigits(calendar.get(Calendar.MINUTE));
    }

    /**
     * 显示用的月份，1-12，两位，如"05"
     */
    public static String getMonth(Calendar calendar) {
        return twoDigits(calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * 日，两位，如"07"
     */
    public static String getDay(Calendar calendar) {
        return twoDigits(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 一天的24个整点："00:00"至"23:00"
     */
    public static String[] get24HourOfOneDay() {
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = twoDigits(i) + ":00";
        }
        return hours;
    }

    /**
     * 从本月起的24个月，每个月取今天的日（该月没有这一天时取最后一天）
     */
    public static ArrayList<CalendarDate> getDatesForCurrMonthToTwoYear() {
        ArrayList<CalendarDate> dates = new ArrayList<CalendarDate>();
        // Each entry is i months from today rather than from the previous entry, so a shortened
        // day does not carry on: from day 31, one month ahead may land on the 30th but two months
        // ahead is back on the 31st when that month has one.
        for (int i = 0; i < 24; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, i);
            dates.add(new CalendarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)));
        }
        return dates;
    }

    private static Calendar parse(String str, String format) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The parsed Date replaces the current time entirely, so a date-only string yields
            // midnight of that day.
            calendar.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(str));
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String twoDigits(int value) {
        // Pads only single digits: 5 gives "05" and 23 stays "23".
        return value < 10 ? "0" + value : "" + value;
    }
}
