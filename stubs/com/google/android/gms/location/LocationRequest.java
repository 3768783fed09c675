// Stand-in for com.google.android.gms.location.LocationRequest (Google Play Services location): the values are
// only kept (the stand-in fused provider forwards every fix the device's providers report).
package com.google.android.gms.location;

public final class LocationRequest {
	private long interval = 3600000L;
	private long fastestInterval = 600000L;
	private int priority = 102;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/**
	 * No check for negative values here, which the real setter rejects.
	 */
	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int value) {
		priority = value;
		return this;
	}
}
