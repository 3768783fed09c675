// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Play Services maps).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width = 10f;
	private int color = 0xff000000;
	private float zIndex;
	private boolean geodesic;

	public PolylineOptions addAll(Iterable<LatLng> list) {
		for (LatLng point : list) {
			points.add(point);
		}
		return this;
	}

	public PolylineOptions width(float value) {
		width = value;
		return this;
	}

	public PolylineOptions color(int value) {
		color = value;
		return this;
	}

	public PolylineOptions zIndex(float value) {
		zIndex = value;
		return this;
	}

	public PolylineOptions geodesic(boolean value) {
		geodesic = value;
		return this;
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
