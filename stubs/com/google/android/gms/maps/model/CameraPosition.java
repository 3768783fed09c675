// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Play Services maps).
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float bearing;

	/**
	 * The tilt argument is dropped, while the real class keeps it in a tilt field.
	 */
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;
		private float bearing;

		public Builder target(LatLng location) {
			target = location;
			return this;
		}

		public Builder zoom(float value) {
			zoom = value;
			return this;
		}

		public Builder bearing(float value) {
			bearing = value;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, 0f, bearing);
		}
	}
}
