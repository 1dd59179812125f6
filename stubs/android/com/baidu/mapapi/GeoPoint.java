// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.GeoPoint, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/** A point on the earth in microdegrees (degrees * 1E6), latitude first. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latitudeE6 = latE6;
		this.longitudeE6 = lonE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	double latitude() {
		return latitudeE6 / 1E6;
	}

	double longitude() {
		return longitudeE6 / 1E6;
	}
}
