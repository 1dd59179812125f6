// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.MKSearch, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Address and route searches. Each request is worked out on its own thread and answered through
 * the MKSearchListener on the main looper. Addresses come from android.location.Geocoder; where
 * it has no answer, a point is described by its own coordinates ("lat,lng" text), and such text
 * is read back as that point. A route is one straight stretch from start to end; its length is
 * the distance between the two points.
 */
public class MKSearch {
	/** The geocoder service could not be reached. */
	static final int ERROR_NETWORK = 2;
	/** A route end could not be placed. */
	static final int ERROR_ROUTE_ADDR = 4;
	/** No place was found for the address. */
	static final int ERROR_NOT_FOUND = 100;

	private static final int DRIVING = 1;
	private static final int WALKING = 2;
	private static final int TRANSIT = 3;
	/** "lat,lng" in decimal degrees, as describe() writes it. */
	private static final Pattern COORDINATES = Pattern
			.compile("^\\s*(-?\\d{1,2}(?:\\.\\d+)?)\\s*,\\s*(-?\\d{1,3}(?:\\.\\d+)?)\\s*$");

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;

	/** Binds the search to the map engine and the listener that gets the answers. */
	public boolean init(BMapManager bm, MKSearchListener listener) {
		this.manager = bm;
		this.listener = listener;
		return bm != null && listener != null;
	}

	/** Looks up the address at pt; answered by onGetAddrResult. Returns 0, or -1 when not initialised or pt is null. */
	public int reverseGeocode(final GeoPoint pt) {
		if (manager == null || listener == null || pt == null) {
			return -1;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = describe(pt);
				answerAddr(info, 0);
			}
		}).start();
		return 0;
	}

	/**
	 * Looks up the place of addr, in city when city is not empty; answered by onGetAddrResult, with
	 * an error number when no place is found. Returns 0, or -1 when not initialised.
	 */
	public int geocode(final String addr, final String city) {
		if (manager == null || listener == null) {
			return -1;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				GeoPoint pt = parseCoordinates(addr);
				if (pt != null) {
					answerAddr(describe(pt), 0);
					return;
				}
				try {
					Address a = findPlace(addr, city);
					if (a == null) {
						answerAddr(null, ERROR_NOT_FOUND);
					} else {
						answerAddr(fromAddress(a, toPoint(a.getLatitude(), a.getLongitude())), 0);
					}
				} catch (IOException e) {
					manager.reportNetworkState(ERROR_NETWORK);
					answerAddr(null, ERROR_NETWORK);
				}
			}
		}).start();
		return 0;
	}

	/** Plans a public-transport route in city; answered by onGetTransitRouteResult. */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		return routeSearch(TRANSIT, city, start, city, end);
	}

	/** Plans a driving route; answered by onGetDrivingRouteResult. */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return routeSearch(DRIVING, startCity, start, endCity, end);
	}

	/** Plans a walking route; answered by onGetWalkingRouteResult. */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return routeSearch(WALKING, startCity, start, endCity, end);
	}

	private int routeSearch(final int mode, final String startCity, final MKPlanNode start,
			final String endCity, final MKPlanNode end) {
		if (manager == null || listener == null) {
			return -1;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				GeoPoint from;
				GeoPoint to;
				try {
					from = locate(start, startCity);
					to = from == null ? null : locate(end, endCity);
				} catch (IOException e) {
					manager.reportNetworkState(ERROR_NETWORK);
					answerRoute(mode, null, null, ERROR_NETWORK);
					return;
				}
				if (from == null || to == null) {
					answerRoute(mode, null, null, ERROR_ROUTE_ADDR);
					return;
				}
				MKPlanNode s = new MKPlanNode();
				s.name = start.name;
				s.pt = from;
				float[] metres = new float[1];
				Location.distanceBetween(from.latitude(), from.longitude(), to.latitude(),
						to.longitude(), metres);
				MKRoute route = new MKRoute(from, to, Math.round(metres[0]));
				answerRoute(mode, s, route, 0);
			}
		}).start();
		return 0;
	}

	/** The node's point, or the place of its name; null when it has neither. */
	private GeoPoint locate(MKPlanNode node, String city) throws IOException {
		if (node == null) {
			return null;
		}
		if (node.pt != null) {
			return node.pt;
		}
		GeoPoint pt = parseCoordinates(node.name);
		if (pt != null) {
			return pt;
		}
		Address a = findPlace(node.name, city);
		return a == null ? null : toPoint(a.getLatitude(), a.getLongitude());
	}

	/** The first place Geocoder finds for name (prefixed with city when it lacks it), or null. */
	private Address findPlace(String name, String city) throws IOException {
		if (name == null || name.trim().length() == 0 || !Geocoder.isPresent()) {
			return null;
		}
		String query = name.trim();
		if (city != null && city.length() > 0 && !query.contains(city)) {
			query = city + query;
		}
		Geocoder geocoder = new Geocoder(manager.getContext(), Locale.CHINA);
		List<Address> found;
		if (Build.VERSION.SDK_INT < 33) {
			found = geocoder.getFromLocationName(query, 1);
		} else {
			Answer answer = new Answer();
			geocoder.getFromLocationName(query, 1, answer);
			found = answer.get();
		}
		if (found == null) {
			return null;
		}
		for (Address a : found) {
			if (a.hasLatitude() && a.hasLongitude()) {
				return a;
			}
		}
		return null;
	}

	/** The address at pt from Geocoder, or, when it has none, pt described by its own coordinates. */
	private MKAddrInfo describe(GeoPoint pt) {
		if (Geocoder.isPresent()) {
			try {
				Geocoder geocoder = new Geocoder(manager.getContext(), Locale.CHINA);
				List<Address> found;
				if (Build.VERSION.SDK_INT < 33) {
					found = geocoder.getFromLocation(pt.latitude(), pt.longitude(), 1);
				} else {
					Answer answer = new Answer();
					geocoder.getFromLocation(pt.latitude(), pt.longitude(), 1, answer);
					found = answer.get();
				}
				if (found != null && !found.isEmpty()) {
					return fromAddress(found.get(0), pt);
				}
			} catch (IOException e) {
				manager.reportNetworkState(ERROR_NETWORK);
			}
		}
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = pt;
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.street = String.format(Locale.US, "%.6f,%.6f", pt.latitude(), pt.longitude());
		info.strAddr = info.addressComponents.street;
		return info;
	}

	private static MKAddrInfo fromAddress(Address a, GeoPoint pt) {
		MKGeocoderAddressComponent c = new MKGeocoderAddressComponent();
		c.province = text(a.getAdminArea());
		c.city = text(a.getLocality());
		if (c.city.length() == 0) {
			c.city = text(a.getSubAdminArea());
		}
		if (c.city.length() == 0) {
			c.city = c.province;
		}
		c.district = text(a.getSubLocality());
		c.street = text(a.getThoroughfare()) + text(a.getSubThoroughfare());
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = pt;
		info.addressComponents = c;
		info.strAddr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0)
				: c.province + c.city + c.district + c.street;
		return info;
	}

	/** The point written as "lat,lng" in decimal degrees, or null for other text. */
	private static GeoPoint parseCoordinates(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = COORDINATES.matcher(text);
		if (!m.matches()) {
			return null;
		}
		double lat = Double.parseDouble(m.group(1));
		double lng = Double.parseDouble(m.group(2));
		if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
			return null;
		}
		return toPoint(lat, lng);
	}

	private static GeoPoint toPoint(double lat, double lng) {
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Waits for the answer of a Geocoder call with a listener (Android 13 and later, where the
	 * blocking calls are deprecated), as long as the blocking calls would: 15 seconds.
	 */
	private static class Answer implements Geocoder.GeocodeListener {
		private final CountDownLatch done = new CountDownLatch(1);
		private List<Address> addresses;
		private String error;

		@Override
		public void onGeocode(List<Address> addresses) {
			this.addresses = addresses;
			done.countDown();
		}

		@Override
		public void onError(String errorMessage) {
			error = errorMessage == null ? "geocoder failed" : errorMessage;
			done.countDown();
		}

		List<Address> get() throws IOException {
			try {
				if (!done.await(15, TimeUnit.SECONDS)) {
					throw new IOException("geocoder timed out");
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			if (error != null) {
				throw new IOException(error);
			}
			return addresses;
		}
	}

	private void answerAddr(final MKAddrInfo info, final int error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, error);
			}
		});
	}

	/** Answers the search of the given mode with a result holding one plan of route, or with error. */
	private void answerRoute(final int mode, final MKPlanNode start, final MKRoute route, final int error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (mode) {
				case TRANSIT:
					listener.onGetTransitRouteResult(error != 0 ? null
							: new MKTransitRouteResult(start, new MKTransitRoutePlan(route)), error);
					break;
				case DRIVING:
					listener.onGetDrivingRouteResult(error != 0 ? null
							: new MKDrivingRouteResult(start, new MKRoutePlan(route)), error);
					break;
				case WALKING:
					listener.onGetWalkingRouteResult(error != 0 ? null
							: new MKWalkingRouteResult(start, new MKRoutePlan(route)), error);
					break;
				}
			}
		});
	}
}
