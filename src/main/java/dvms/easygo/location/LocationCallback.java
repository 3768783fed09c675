/*
 * Receives one location result, which may be null when no fix exists.
 */
package dvms.easygo.location;

import android.location.Location;

public abstract class LocationCallback {
	public abstract void onLocationFound(Location location);
}
