// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.TransitOverlay, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.app.Activity;

/** Lays one transit plan over a map. The stand-in map draws nothing; the plan is kept. */
public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
		// the stand-in map draws nothing, so it needs neither
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}
}
