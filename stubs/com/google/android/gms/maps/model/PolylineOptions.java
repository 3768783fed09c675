// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Play Services maps): keeps the points;
// nothing is drawn, so the style setters only return the options.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions addAll(Iterable<LatLng> list) {
		for (LatLng point : list) {
			points.add(point);
		}
		return this;
	}

	/**
	 * Style values are dropped here, unlike the Maps PolylineOptions, which keeps them for its
	 * getters.
	 */
	public PolylineOptions width(float value) {
		return this;
	}

	public PolylineOptions color(int value) {
		return this;
	}

	public PolylineOptions zIndex(float value) {
		return this;
	}

	public PolylineOptions geodesic(boolean value) {
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
