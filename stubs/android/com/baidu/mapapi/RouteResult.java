// Part of the stand-in for the Baidu map SDK v1 (not part of this source): what its three route results share.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

/** The answer of a route search: the located start and the plans (of type P) found. */
class RouteResult<P> {
	private final MKPlanNode start;
	private final List<P> plans = new ArrayList<P>();

	RouteResult(MKPlanNode start, P plan) {
		this.start = start;
		plans.add(plan);
	}

	public P getPlan(int i) {
		return plans.get(i);
	}

	/** The start of the search, with its point filled in. */
	public MKPlanNode getStart() {
		return start;
	}
}
