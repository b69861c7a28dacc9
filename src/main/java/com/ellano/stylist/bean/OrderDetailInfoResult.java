/*
 * Envelope for one order's details: the Order plus an error flag.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class OrderDetailInfoResult implements Serializable {
	private static final long serialVersionUID = -4593510635428622878L;
	public Order response;
	public boolean error_response;
}
