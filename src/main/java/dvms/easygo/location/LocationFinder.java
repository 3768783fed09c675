package dvms.easygo.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationFinder {
	private Context context;
	LocationManager locationManager;
	LocationListener gpsListener;
	LocationListener networkListener;
	LocationCallback callback;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;

	public LocationFinder(Context context, LocationCallback callback) {
		this.gpsListener = new GpsLocationListener(this);
		this.networkListener = new NetworkLocationListener(this);
		this.context = context;
		this.callback = callback;

		if (locationManager == null) {
			locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		}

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
	 * Requests location updates from the enabled providers and passes the
	 * last known location to the callback.
	 * 
	 * @return always true
	 */
	public boolean start() {
		// try to obtain location
		if (gpsEnabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		}
		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
		}
		// get last know location
		(new LastLocationFetcher(this)).fetchLastLocation();
		return true;
	}
}
