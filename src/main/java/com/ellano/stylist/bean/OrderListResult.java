/*
 * Envelope that Gson fills from the order list call; response stays null if the JSON lacks that
 * key.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderListResult implements Serializable {
	private static final long serialVersionUID = -4593510635428622878L;
	public ArrayList<Order> response;
	public boolean error_response;

}
