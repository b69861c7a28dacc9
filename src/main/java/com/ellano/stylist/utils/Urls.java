/*
 * Server endpoints for the app. Most are the shared API base URL_HOST plus a method query value,
 * while registration, login, image upload, stylist sign-up and the update files use their own
 * paths on the same DOMAIN. Every value is built from DOMAIN at class initialisation, so changing
 * it moves all of them together.
 */
package com.ellano.stylist.utils;

public class Urls {

	public static final String DOMAIN = "203.0.113.10";
	/**
	 * Ends with '?', so each constant built on it adds only "method=..." and callers append any
	 * further parameters through RequestParams.
	 */
	public static final String URL_HOST = "http://"+DOMAIN+"/open/api?";
	public static final String URL_USER_REGISTER = "http://"+DOMAIN+"/user/mobile";
	/**
	 * Holds the same URL as URL_USER_REGISTER; which action runs depends on the parameters the
	 * caller sends.
	 */
	public static final String URL_USER_LOGIN = "http://"+DOMAIN+"/user/mobile";
	public static final String URL_MODIFY_PASSWORD = URL_HOST+"method=mall.user.repassword.mobile";
	public static final String URL_USER_LOGOUT = URL_HOST+"method=mall.user.logout";
	public static final String URL_STYLIST_REGISTER = "http://"+DOMAIN+"/qmdw.html";
	public static final String URL_GET_USER_INFO = URL_HOST+"method=mall.user.profile.get";
	/**
	 * Differs from URL_IMAGE_UPLOAD, which goes through the method API instead of this separate
	 * path.
	 */
	public static final String URL_UPLOAD_IMAGE = "http://"+DOMAIN+"/upload";
	public static final String URL_CITY_GET_SUPPORT = URL_HOST+"method=mall.city.getSupportInfo";
	public static final String URL_GET_STYLIST_INFO = URL_HOST+"method=mall.stylist.getInfo";
	public static final String URL_STYLIST_MODIFY_BASE = URL_HOST+"method=mall.stylist.modify";
	public static final String URL_IMAGE_UPLOAD = URL_HOST+"method=mall.image.upload";
	public static final String URL_STYLIST_UPLOAD = URL_HOST+"method=mall.stylist.upload";
	public static final String URL_GET_WORK_LIST = URL_HOST+"method=mall.product.list";
	public static final String URL_REJECT_ORDER = URL_HOST+"method=mall.order.reject_by_seller";
	public static final String URL_ACCEPT_ORDER = URL_HOST+"method=mall.order.confirm_by_seller";
	public static final String URL_GET_VALID_TIME = URL_HOST+"method=mall.stylist.gettime";
	public static final String URL_SET_TIME = URL_HOST+"method=mall.stylist.settime";
	public static final String URL_GET_ORDER_LIST = URL_HOST+"method=mall.order.list";
	/**
	 * Uses the same method value as URL_GET_WORK_LIST, so the two constants hold identical
	 * strings.
	 */
	public static final String URL_GET_PRODUCT_LIST = URL_HOST+"method=mall.product.list";
	public static final String URL_POST_STYLIST_ADD_REMOVE_WORK = URL_HOST+"method=mall.stylist.checkProduct";
	public static final String URL_GET_PRODUCT_INFO = URL_HOST+"method=mall.product.info";
	public static final String URL_ORDER_CONTACT = URL_HOST+"method=mall.stylist.contact";
	public static final String URL_IMAGE_RESOURCE = URL_HOST+"method=mall.image.resource";
	public static final String URL_ORDER_GET_MONTH = URL_HOST+"method=mall.order.get_month";
	public static final String URL_STYLIST_GETACCOUNT = URL_HOST+"method=mall.stylist.getAccount";
	public static final String URL_STYLIST_GET_PRODUCT_BY_STATUS = URL_HOST+"method=mall.stylist.getProductByStatus";
	public static final String URL_STYLIST_SETACCOUNT = URL_HOST+"method=mall.stylist.setAccount";
	public static final String URL_ADD_INFO = URL_HOST+"method=mall.stylist.addInfo";
	/**
	 * The APK and the JSON below sit outside the method API, as files under the same app
	 * directory.
	 */
	public static final String URL_DOWNLOAD_APK = "http://"+DOMAIN+"/app/stylist/dist/StylistApp.apk";
	public static final String URL_GET_VERSION = "http://"+DOMAIN+"/app/stylist/dist/StylistApp.json";
	/**
	 * Used by NotificationActivity, which adds page_size and is_reade as query parameters.
	 */
	public static final String URL_GET_MESSAGE_LIST = URL_HOST+"method=mall.user.message.getReceiveAll";
}
