// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKLocationManager, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the device's position to the app's LocationListeners. The position is the last known
 * location of android.location.LocationManager (GPS, then network, then passive provider); it
 * is posted on the main looper while the BMapManager is started, once per request, and is null
 * when the device knows none, so the listener's failure path runs.
 */
public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
	private final BMapManager manager;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Listeners that asked for a position and have not had one yet. Used on the main thread only. */
	private final List<LocationListener> waiting = new ArrayList<LocationListener>();

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!manager.started || waiting.isEmpty()) {
				return;
			}
			Location location = lastKnownLocation();
			List<LocationListener> now = new ArrayList<LocationListener>(waiting);
			waiting.clear();
			for (LocationListener l : now) {
				l.onLocationChanged(location);
			}
		}
	};

	MKLocationManager(BMapManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	/** Asks for one position for l; it arrives on the main looper once the engine is started. */
	public void requestLocationUpdates(LocationListener l) {
		if (l == null) {
			return;
		}
		if (!waiting.contains(l)) {
			waiting.add(l);
		}
		deliverIfStarted();
	}

	/** Withdraws l's request; a position not yet delivered is not delivered to it. */
	public void removeUpdates(LocationListener l) {
		waiting.remove(l);
	}

	void deliverIfStarted() {
		if (manager.started && !waiting.isEmpty()) {
			handler.post(deliver);
		}
	}

	void removeAll() {
		waiting.clear();
		handler.removeCallbacks(deliver);
	}

	/** The first last known location of the GPS, network and passive providers, or null. */
	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		for (String provider : PROVIDERS) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					return l;
				}
			} catch (SecurityException e) {
				// No location permission: this provider gives nothing.
			} catch (IllegalArgumentException e) {
				// The device has no such provider.
			}
		}
		return null;
	}
}
