// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKGeocoderAddressComponent, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

/** The parts of an address; a part that is not known is "". */
public class MKGeocoderAddressComponent {
	public String province = "";
	public String city = "";
	public String district = "";
	public String street = "";
}
