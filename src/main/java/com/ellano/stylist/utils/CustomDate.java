/*
 * Value holder for one calendar cell. Year, month, day and lunar day sit behind accessors, with
 * public flags for which month the cell belongs to, whether it is selected, and whether it has
 * orders.
 */
package com.ellano.stylist.utils;

/**
 * 日历中一天的信息
 */
public class CustomDate {

	private int year;
	/**
	 * 月份：日历格子里存CalendarDate的月份（0-11），有订单的日期列表里存1-12
	 */
	private int month;
	private int day;
	/**
	 * 农历日
	 */
	private String calendarLunarDay;

	/**
	 * -1 上个月，0 本月，1 下个月
	 */
	public int monthFlag;
	/**
	 * 是否选中
	 */
	public boolean isSelect;
	/**
	 * 是否有订单
	 */
	public boolean isMsg;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setCalendarLunarDay(String calendarLunarDay) {
		this.calendarLunarDay = calendarLunarDay;
	}
}
