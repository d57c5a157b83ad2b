/*
 * Returns the last known location from the provider that LocationManager picks for the given
 * criteria, or null when the app lacks location permission.
 */
package com.telderex.sgztcm.qigong.mod.commonality.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

/**
 * 定位工具类
 */
public class LocationUtil {

	/**
	 * 按条件选出的可用定位源的最后已知位置；没有可用定位源时用网络定位；没有定位权限时为null
	 */
	public static Location getBestLocation(Context context, Criteria criteria) {
		// Either fine or coarse permission is enough; null is returned only when both are missing.
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Passing true limits the choice to enabled providers, and a null criteria means no
		// requirements. If no provider is found, network is used, and getLastKnownLocation can
		// still return null.
		String provider = manager.getBestProvider(criteria == null ? new Criteria() : criteria, true);
		if (TextUtils.isEmpty(provider)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		return manager.getLastKnownLocation(provider);
	}
}
