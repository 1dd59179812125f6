// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKPlanNode, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/** One end of a route search: a point, or a place name that MKSearch geocodes when pt is null. */
public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
