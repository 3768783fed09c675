// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play Services maps).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
