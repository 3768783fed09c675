/*
 * Once the wait for a live fix runs out, picks the newer of the GPS and network last-known
 * locations and hands it to the owning finder's callback. It reads the owner's location manager,
 * listeners, enabled flags and callback directly. It first removes both listeners, so live fixes
 * stop arriving once this result is chosen. When neither enabled provider has a stored fix, the
 * callback receives null.
 */
package dvms.easygo.location;

import android.location.Location;
import android.location.LocationManager;

import dvms.easygo.util.AppHelper;

/**
 * Tra ve location
 * 
 */
class LastLocationFetcher {

	final LocationFinder owner;

	LastLocationFetcher(LocationFinder locationFinder) {
		owner = locationFinder;
	}

	public void fetchLastLocation() {
		AppHelper.logError("Run GetLastLocation");
		Location gpsLocation = null;
		Location networkLocation = null;
		owner.locationManager.removeUpdates(owner.gpsListener);
		owner.locationManager.removeUpdates(owner.networkListener);
		if (owner.gpsEnabled) {
			gpsLocation = owner.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		if (owner.networkEnabled) {
			networkLocation = owner.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// use the most recent location

		if (gpsLocation != null && networkLocation != null) {
			// Only a strictly newer GPS time wins, so equal timestamps give the network fix.
			if (gpsLocation.getTime() > networkLocation.getTime())
				owner.callback.onLocationFound(gpsLocation);
			else
				owner.callback.onLocationFound(networkLocation);
		} else if (gpsLocation != null) {
			owner.callback.onLocationFound(gpsLocation);
		} else if (networkLocation != null) {
			owner.callback.onLocationFound(networkLocation);
		} else {
			AppHelper.logError("location return ");
			owner.callback.onLocationFound(null);
			AppHelper.logError("Run GetLastLocation");
		}
	}
}
