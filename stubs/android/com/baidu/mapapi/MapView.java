// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MapView, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The map area of a layout. The stand-in draws no map: it is a plain view that keeps the map state
 * the app sets (centre, zoom, the two display switches) and the overlays laid on it.
 */
public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	boolean builtInZoomControls;
	boolean drawOverlayWhenZooming;
	GeoPoint center;
	int zoom = MapController.MIN_ZOOM;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the map offers its own zoom buttons (kept as state; no map is drawn). */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/** Whether overlays stay visible while zooming (kept as state; no map is drawn). */
	public void setDrawOverlayWhenZooming(boolean on) {
		drawOverlayWhenZooming = on;
	}

	/** The point the map is centred on (null until the controller moves it). */
	public GeoPoint getMapCenter() {
		return center;
	}

	public MapController getController() {
		return controller;
	}

	/** The overlays laid over the map, in drawing order; the caller adds and clears them. */
	public List<Overlay> getOverlays() {
		return overlays;
	}
}
