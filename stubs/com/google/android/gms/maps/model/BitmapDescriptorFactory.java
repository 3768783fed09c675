// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play Services maps).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works before MapsInitializer, unlike the library, which throws.
 */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null, -1f);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0, image, -1f);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, null, hue);
	}
}
