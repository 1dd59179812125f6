package com.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ellavel.app.ShareApplication;
import com.utils.cache.PerfHelper;

/** The device's position, as far as the phone already knows it. */
public class GpsUtils {

	/**
	 * Stores the newest last known location of any location provider as PerfHelper "p_location"
	 * ("latitude,longitude"). Leaves the stored value as it is when no provider knows one.
	 */
	public static void getLocation() {
		try {
			LocationManager lm = (LocationManager) ShareApplication.shaer
					.getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) {
				return;
			}
			Location best = null;
			for (String provider : lm.getProviders(false)) {
				Location l;
				try {
					l = lm.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					continue;
				}
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best != null) {
				PerfHelper.setInfo("p_location", best.getLatitude() + "," + best.getLongitude());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
