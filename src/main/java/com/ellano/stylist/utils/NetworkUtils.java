/*
 * Wi-Fi status checks built on the Wi-Fi NetworkInfo, read through the application's
 * ConnectivityManager. Both checks return false when no info is available.
 */
package com.ellano.stylist.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellano.stylist.base.EllanoApplication;

/**
 * 网络状态
 */
public class NetworkUtils {

	private static NetworkInfo getWifiInfo() {
		ConnectivityManager manager = (ConnectivityManager) EllanoApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * wifi是否可用
	 */
	public static boolean isWifiAvailable() {
		NetworkInfo info = getWifiInfo();
		// Available means the Wi-Fi network could be used; isWifiConnected below also requires an
		// established link.
		return info != null && info.isAvailable();
	}

	/**
	 * wifi是否已连接
	 */
	public static boolean isWifiConnected() {
		NetworkInfo info = getWifiInfo();
		return info != null && info.isConnected();
	}
}
