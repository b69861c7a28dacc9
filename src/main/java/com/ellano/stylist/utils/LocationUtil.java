/*
 * Singleton that returns longitude and latitude from the newest last-known fix among the enabled
 * providers, without requesting a new fix.
 */
package com.ellano.stylist.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ellano.stylist.base.EllanoApplication;

/**
 * 获取经纬度：取系统记录的最近一次定位
 */
public class LocationUtil {

	private static LocationUtil instance;

	private LocationUtil() {
	}

	public static synchronized LocationUtil getInstance() {
		if (instance == null) {
			instance = new LocationUtil();
		}
		return instance;
	}

	/**
	 * @return {经度, 纬度}，没有定位信息时返回null
	 */
	public double[] getLocation() {
		LocationManager locationManager = (LocationManager) EllanoApplication.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return null;
		}
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = null;
			// A provider that throws SecurityException because location permission is missing is
			// skipped.
			try {
				location = locationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			// Keeps the most recent fix: a gps fix timed 1000 loses to a network fix timed 2000.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best == null) {
			return null;
		}
		// Longitude comes first, then latitude.
		return new double[] { best.getLongitude(), best.getLatitude() };
	}
}
