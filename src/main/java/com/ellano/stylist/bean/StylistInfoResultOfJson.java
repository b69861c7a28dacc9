/*
 * Envelope for a single stylist record plus an error flag.
 */
package com.ellano.stylist.bean;

public class StylistInfoResultOfJson {
	public Stylist response;
	public boolean error_response;
}
