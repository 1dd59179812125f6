// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.Overlay, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/**
 * Something laid over a MapView (held in MapView.getOverlays()). The stand-in map draws nothing,
 * so an overlay only holds its data.
 */
public abstract class Overlay {
}
