// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.LocationListener, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.location.Location;

/** Receives the device position from MKLocationManager; location is null when none is known. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
