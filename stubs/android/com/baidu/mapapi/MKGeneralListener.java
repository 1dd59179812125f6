// Stand-in for the general-event listener of the Baidu map SDK v1 (com.baidu.mapapi.MKGeneralListener),
// which is not part of this source. Written from the app's callers.
package com.baidu.mapapi;

/**
 * Told about problems of the map engine. The stand-in reports a failed network look-up through
 * onGetNetworkState; it checks no key, so onGetPermissionState is never called.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
