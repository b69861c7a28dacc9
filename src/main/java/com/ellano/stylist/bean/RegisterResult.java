/*
 * Registration response where status "200" means success. Unlike LoginResult, its prompt text is
 * named message, and stylist holds the stylist record.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class RegisterResult implements Serializable {

	private static final long serialVersionUID = 8298146274262491636L;

	public String status;// "状态码 200:成功 非200：失败",
	public String message;// 提示
	public Stylist stylist;

	public RegisterResult() {

	}

}
