/*
 * Shows a string as a short toast using the given context.
 */
package com.ellano.stylist.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	public static void setMessage(Context mContext,String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}
}
