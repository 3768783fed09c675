package dvms.easygo.service;

import android.os.Binder;

/**
 * Binder returning the same GetCurrentLocation instance passed in at construction.
 */
public class LocationBinder extends Binder {
    final GetCurrentLocation location;
    public LocationBinder(GetCurrentLocation location) {
        this.location = location;
    }
    public GetCurrentLocation getLocation() {
        return location;
    }
}
