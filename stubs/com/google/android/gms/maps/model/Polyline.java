// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play Services maps): a line kept in memory by
// the stand-in GoogleMap with the values its options had when it was added; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private final float zIndex;
	private final boolean geodesic;

	/** Made by the stand-in GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.getPoints());
		width = options.getWidth();
		color = options.getColor();
		zIndex = options.getZIndex();
		geodesic = options.isGeodesic();
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public float getZIndex() {
		return zIndex;
	}

	public boolean isGeodesic() {
		return geodesic;
	}
}
