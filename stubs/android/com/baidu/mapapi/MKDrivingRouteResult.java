// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKDrivingRouteResult, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/** The answer of MKSearch.drivingSearch: the located start and the plans found. */
public class MKDrivingRouteResult extends RouteResult<MKRoutePlan> {
	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		super(start, plan);
	}
}
