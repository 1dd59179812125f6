// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MapView, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The map area of a layout. The stand-in draws no map: it is a plain view that keeps the centre and
 * zoom the app sets and the overlays laid on it.
 */
public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center;
	int zoom = MapController.MIN_ZOOM;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the map offers its own zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
		// No map is drawn, so there are no zoom buttons to show.
	}

	/** Whether overlays stay visible while zooming. */
	public void setDrawOverlayWhenZooming(boolean on) {
		// No map is drawn, so nothing is drawn while zooming either.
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
