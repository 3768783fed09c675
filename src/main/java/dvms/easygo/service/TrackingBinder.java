/*
 * Wraps one LocationService in an android.os.Binder, so a client holding this binder can call
 * getService() and use that service object directly.
 */
package dvms.easygo.service;

import android.os.Binder;

/**
 * Binder returning the same LocationService instance passed in at construction.
 */
public class TrackingBinder extends Binder {
	final LocationService service;

	public TrackingBinder(LocationService service) {
		this.service = service;
	}

	public LocationService getService() {
		return service;
	}
}
