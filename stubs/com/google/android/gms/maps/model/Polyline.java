// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play Services maps): a line kept in memory by
// the stand-in GoogleMap with the points its options had when it was added; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;

	/** Made by the stand-in GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.getPoints());
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
