package com.ellano.stylist.widget.calendar;

/**
 * 日历view监听
 */
public interface CalendarListener {

	/**
	 * monthFlag tells the clicked cell's month: -1 previous month, 0 shown month, 1 next month.
	 */
	void clickDate(CalendarDate date,int monthFlag);
	
	/**
	 * 检查order /msgs and so on
	 */
	boolean checkHasMsg(CalendarDate date);
}
