// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKPoiResult, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/**
 * The answer of a place (POI) search. The app only names this type in its MKSearchListener; the stand-in
 * MKSearch offers no such search, so none is ever made.
 */
public class MKPoiResult {
}
