// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKWalkingRouteResult, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

/** The answer of MKSearch.walkingSearch: the located start and the plans found. */
public class MKWalkingRouteResult {
	private final MKPlanNode start;
	private final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		plans.add(plan);
	}

	public MKRoutePlan getPlan(int i) {
		return plans.get(i);
	}

	/** The start of the search, with its point filled in. */
	public MKPlanNode getStart() {
		return start;
	}
}
