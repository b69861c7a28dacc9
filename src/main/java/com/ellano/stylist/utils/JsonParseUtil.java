/*
 * Reads the error text from a response's error_response object, preferring "message" and falling
 * back to "msg". It throws JSONException when error_response is not an object or "msg" is missing.
 */
package com.ellano.stylist.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {

	public static String getErrorMessage(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		JSONObject errorResponse = object.getJSONObject("error_response");
		String message = errorResponse.optString("message");
		if (TextUtils.isEmpty(message)) {
			message = errorResponse.getString("msg");
		}
		return message;
	}
	
}
