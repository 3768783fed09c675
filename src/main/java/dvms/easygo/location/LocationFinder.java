/*
 * Gathers a device location for a callback. The constructor resolves the system location manager
 * and records which of the GPS and network providers are enabled. start() subscribes the listeners
 * on those providers and schedules a last-known fallback. The listener and fetcher classes in this
 * package read and use the package-private fields directly, so these fields are state shared with
 * them.
 */
package dvms.easygo.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

public class LocationFinder {
	private Context context;
	LocationManager locationManager;
	LocationListener gpsListener;
	LocationListener networkListener;
	LocationCallback callback;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	/** Runs the last-known fetch when no fix has come; the first fix cancels it. */
	final Handler handler = new Handler();

	public LocationFinder(Context context, LocationCallback callback) {
		this.gpsListener = new GpsLocationListener(this);
		this.networkListener = new NetworkLocationListener(this);
		this.context = context;
		this.callback = callback;

		if (locationManager == null) {
			locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		}

		// A provider check that throws leaves its flag false, so that provider is never subscribed
		// or queried later.
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

	}

	/**
	 * Requests location updates from the enabled providers; the first fix goes
	 * to the callback, or after 20 s without one the last known location.
	 * 
	 * @return always true
	 */
	public boolean start() {
		// try to obtain location
		if (gpsEnabled) {
			// Zero minimum time and distance ask for every update the provider produces.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		}
		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
		}
		// get last know location
		handler.postDelayed(() -> new LastLocationFetcher(this).fetchLastLocation(), 20000);
		return true;
	}
}
