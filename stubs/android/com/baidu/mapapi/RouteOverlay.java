// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.RouteOverlay, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.app.Activity;

/** Lays one driving or walking route over a map. The stand-in map draws nothing; the route is kept. */
public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		// the stand-in map draws nothing, so it needs neither
	}

	public void setData(MKRoute route) {
		this.route = route;
	}
}
