// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKWalkingRouteResult, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/** The answer of MKSearch.walkingSearch: the located start and the plans found. */
public class MKWalkingRouteResult extends RouteResult<MKRoutePlan> {
	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		super(start, plan);
	}
}
