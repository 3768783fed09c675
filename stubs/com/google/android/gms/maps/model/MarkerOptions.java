// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play Services maps).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private String title;

	/**
	 * A null position is accepted here, unlike the Maps MarkerOptions, which throws.
	 */
	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}

	public MarkerOptions title(String text) {
		title = text;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
