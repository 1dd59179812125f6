// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKTransitRouteResult, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/** The answer of MKSearch.transitSearch: the located start and the plans found. */
public class MKTransitRouteResult extends RouteResult<MKTransitRoutePlan> {
	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		super(start, plan);
	}
}
