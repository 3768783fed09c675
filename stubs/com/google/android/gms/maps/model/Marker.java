// Stand-in for com.google.android.gms.maps.model.Marker (Google Play Services maps): a marker kept in memory by
// the stand-in GoogleMap; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final String id;
	private final List<Marker> onMap;
	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private boolean infoWindowShown;
	private boolean removed;

	/** Made by the stand-in GoogleMap.addMarker, which passes its marker list. */
	public Marker(String id, MarkerOptions options, List<Marker> onMap) {
		this.id = id;
		this.onMap = onMap;
		position = options.getPosition();
		icon = options.getIcon();
		title = options.getTitle();
	}

	public void remove() {
		if (!removed) {
			removed = true;
			infoWindowShown = false;
			onMap.remove(this);
		}
	}

	public String getId() {
		return id;
	}

	public void setPosition(LatLng latLng) {
		position = latLng;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(BitmapDescriptor descriptor) {
		icon = descriptor;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/**
	 * Visibility is ignored in this stub, unlike the Maps Marker, which hides or shows the marker.
	 */
	public void setVisible(boolean visible) {
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
