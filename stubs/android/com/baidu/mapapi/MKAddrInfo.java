// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKAddrInfo, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/** The answer of MKSearch.geocode and reverseGeocode: a point, its address text and its address parts. */
public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}
