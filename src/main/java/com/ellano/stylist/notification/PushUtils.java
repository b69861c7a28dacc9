/*
 * Small helpers for push settings: a connectivity check, a format check for tags and aliases, and
 * a toast that can be requested from any thread.
 */
package com.ellano.stylist.notification;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 推送设置用到的工具方法
 */
public class PushUtils {

	/**
	 * 别名和标签只能由字母、数字、下划线和 @!#$&*+=.| 组成
	 */
	private static final Pattern TAG_ALIAS_PATTERN = Pattern.compile("^[0-9a-zA-Z_@!#$&*+=.|]+$");

	/**
	 * 网络是否已连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS_PATTERN.matcher(s).matches();
	}

	/**
	 * 在主线程显示提示
	 */
	public static void showToast(final String toast, final Context context) {
		if (TextUtils.isEmpty(toast) || context == null) {
			return;
		}
		// Posting to the main looper lets background callbacks show the toast. An empty text or a
		// null context is dropped before that.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
