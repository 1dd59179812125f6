package com.ellavel.petsland_dog.app;

import android.os.Handler;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.ellavel.app.ShareApplication;

/** The app's Application: the library's one plus the map manager the map screens share. */
public class MyShareApplication extends ShareApplication {
	/** Receives the province of a location lookup (what 0 = failed, 2 = obj province). */
	public static Handler mHandler;
	public BMapManager mBMapMan;
	/** Map API key; no key is issued for this build, so it is empty. */
	public String mStrKey = "";

	/** Reports the map engine's network and key state to the log. */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is " + iError);
		}
	}
}
