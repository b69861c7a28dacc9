/*
 * Read-only holder for a push payload's type and url; the fields have no setters.
 */
package com.ellano.stylist.bean;

/**
 * 推送附带的json：type 通知类型，url 打开的地址
 */
public class NotificationType {

	private String type;
	private String url;

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
