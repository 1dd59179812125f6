// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.BMapManager, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The map engine of the application: one per app, kept on MyShareApplication. init() takes a key
 * and a general listener; the stand-in makes and checks no key. The location manager delivers
 * positions only while the engine is started.
 */
public class BMapManager {
	private final Context context;
	private final MKLocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKGeneralListener generalListener;
	private boolean initialised;
	boolean started;

	public BMapManager(Context context) {
		this.context = context;
		this.locationManager = new MKLocationManager(this, context);
	}

	/** Readies the engine. No key is needed by the stand-in, so key is not looked at. */
	public boolean init(String key, MKGeneralListener listener) {
		generalListener = listener;
		initialised = true;
		return true;
	}

	/** Starts the engine; location requests waiting for it are answered now. False before init. */
	public boolean start() {
		if (!initialised) {
			return false;
		}
		started = true;
		locationManager.deliverIfStarted();
		return true;
	}

	/** Stops the engine; location requests wait until the next start. False before init. */
	public boolean stop() {
		if (!initialised) {
			return false;
		}
		started = false;
		return true;
	}

	/** Stops the engine for good and drops every waiting location request. */
	public void destroy() {
		started = false;
		initialised = false;
		locationManager.removeAll();
		generalListener = null;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	Context getContext() {
		return context;
	}

	/** Tells the general listener, on the main looper, that a network look-up failed with error. */
	void reportNetworkState(final int error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (generalListener != null) {
					generalListener.onGetNetworkState(error);
				}
			}
		});
	}
}
