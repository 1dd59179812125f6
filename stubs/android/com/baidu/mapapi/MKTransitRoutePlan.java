// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKTransitRoutePlan, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/** One way of going from start to end by public transport. */
public class MKTransitRoutePlan extends MKRoutePlan {

	MKTransitRoutePlan(MKRoute route) {
		super(route);
	}
}
