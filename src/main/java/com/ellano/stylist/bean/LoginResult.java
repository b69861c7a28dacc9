/*
 * Login response where status "200" means success, with the user profile and stylist data.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class LoginResult implements Serializable {
	public String status;// "状态码 200:成功 非200：失败",
	public String msg;// 提示

	public User profile;
	public Stylist stylist;
}
