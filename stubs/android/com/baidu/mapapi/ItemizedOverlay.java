// Stand-in for the Baidu map SDK v1 type com.baidu.mapapi.ItemizedOverlay, which is not part of this source.
// Written from the app's callers (ui/RouteQueryActivity, ui/ChangeCityActivity, ui/MainActivity).
package com.baidu.mapapi;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of markers. A subclass keeps its own items, answers size() and createItem(i), and
 * calls populate() once its list is filled; populate() then reads the items in.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	protected final Drawable mDefaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.mDefaultMarker = defaultMarker;
	}

	/** Sets the drawable's bounds so that its bottom centre lies on the marker's point, and returns it. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	/** Reads the subclass's items in, in order, through size() and createItem(i). */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Whether a tap at (x, y) should snap to an item. The stand-in map draws nothing and has no
	 * projection from points to pixels, so no item is on screen to snap to.
	 */
	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		return false;
	}
}
