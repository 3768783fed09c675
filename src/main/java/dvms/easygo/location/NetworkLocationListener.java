/*
 * Adds nothing to GpsLocationListener, so a fix from either provider takes the same path.
 */
package dvms.easygo.location;

/**
 * Network listener of a LocationFinder: the first fix goes to its callback and both listeners are removed.
 */
class NetworkLocationListener extends GpsLocationListener {

	NetworkLocationListener(LocationFinder locationFinder) {
		super(locationFinder);
	}
}
