// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MapActivity, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.app.Activity;

/** An activity that shows a MapView. initMapActivity ties it to the application's BMapManager. */
public abstract class MapActivity extends Activity {

	/**
	 * Ties this screen to the map manager. The stand-in map needs nothing from it, so this only
	 * tells whether there is a manager to tie to.
	 */
	public boolean initMapActivity(BMapManager bm) {
		return bm != null;
	}

	/** Whether the screen shows a route (the SDK's terms of use ask this of each map screen). */
	protected abstract boolean isRouteDisplayed();
}
