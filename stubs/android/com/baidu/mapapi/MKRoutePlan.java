// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKRoutePlan, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

/** One way of going from start to end, made of routes in order. */
public class MKRoutePlan {
	private final List<MKRoute> routes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		routes.add(route);
	}

	public MKRoute getRoute(int i) {
		return routes.get(i);
	}
}
