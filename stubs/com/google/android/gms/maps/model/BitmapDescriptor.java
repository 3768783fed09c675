// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play Services maps): nothing is drawn,
// it only remembers what the icon was made from so a test can inspect it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;
	private final float hue;

	BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.hue = hue;
	}

	/** Drawable id for fromResource, else 0. */
	public int getResourceId() {
		return resourceId;
	}

	/** Bitmap for fromBitmap, else null. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Hue for defaultMarker(hue), else -1. */
	public float getHue() {
		return hue;
	}
}
