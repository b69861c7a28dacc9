/*
 * Envelope for one user's profile plus an error flag.
 */
package com.ellano.stylist.bean;

public class UserInfoResult {
	public User response;
	public boolean error_response;
}
