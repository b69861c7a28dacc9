/*
 * Envelope for a notification list: messages in response plus an error flag.
 */
package com.ellano.stylist.bean;

import java.util.ArrayList;

public class NotificationListResultOfJson {
	public ArrayList<NotificationMessage> response;
	public boolean error_response;
}
