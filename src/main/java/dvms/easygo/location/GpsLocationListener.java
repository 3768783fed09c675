/*
 * Reads the handler, callback, location manager and both listener fields directly from the owning
 * LocationFinder, so those must be set before updates are requested. The status and provider
 * methods are empty, so a disabled provider does not end the search.
 */
package dvms.easygo.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * GPS listener of a LocationFinder (NetworkLocationListener is the same for the network provider):
 * the first fix goes to its callback, the last-known fetch is cancelled and both listeners are removed.
 */
class GpsLocationListener implements LocationListener {

	final LocationFinder owner;

	GpsLocationListener(LocationFinder locationFinder) {
		owner = locationFinder;
	}

	@Override
	public void onLocationChanged(Location location) {
		// A null token removes every pending callback and message on that handler, not only the
		// fallback.
		owner.handler.removeCallbacksAndMessages(null);
		owner.callback.onLocationFound(location);
		// Both listeners are removed even though only one provider reported; this runs after the
		// callback has been told.
		owner.locationManager.removeUpdates(owner.gpsListener);
		owner.locationManager.removeUpdates(owner.networkListener);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
