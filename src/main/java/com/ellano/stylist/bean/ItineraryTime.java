/*
 * Write-only holder for a span's start and end text; nothing here reads the values back.
 */
package com.ellano.stylist.bean;

/**
 * 闲忙时间段，格式 yyyy-MM-dd HH:mm:ss
 */
public class ItineraryTime {

	private String start_time;
	private String end_time;

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
