package com.ellano.stylist.widget.calendar;

/**
 * 日历view监听
 */
public interface CalendarListener {

	/**
	 * month carries the clicked cell's monthFlag: -1 previous month, 0 shown month, 1 next month.
	 */
	void clickDate(CalendarDate date,int month);
	
	/**
	 * 检查order /msgs and so on
	 */
	boolean checkHasMsg(CalendarDate date);
}
