// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MapController, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/** Moves and zooms one MapView. */
public class MapController {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 18;
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept within 3 to 18, and returns the level now in effect. */
	public int setZoom(int level) {
		mapView.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Centres the map on p. */
	public void animateTo(GeoPoint p) {
		mapView.center = p;
		mapView.invalidate();
	}
}
