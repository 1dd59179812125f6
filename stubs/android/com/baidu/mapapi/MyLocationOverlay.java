// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MyLocationOverlay, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

/**
 * The layer that marks the device's own position and heading. The stand-in draws nothing; it
 * reports whether the device can supply them.
 */
public class MyLocationOverlay extends Overlay {
	private final Context context;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	/** Whether the position can be marked: true when the device has an enabled location provider. */
	public boolean enableMyLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && !lm.getProviders(true).isEmpty();
	}

	public void disableMyLocation() {
		// Nothing is drawn, so there is no mark to take away.
	}

	/** Whether a compass can be shown: true when the device has a magnetic field sensor. */
	public boolean enableCompass() {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
	}

	public void disableCompass() {
		// Nothing is drawn, so there is no compass to take away.
	}
}
