/*
 * Binder that hands bound clients the GetCurrentLocation instance it was constructed with.
 */
package dvms.easygo.service;

import android.os.Binder;

public class LocationBinder extends Binder {
    final GetCurrentLocation service;
    public LocationBinder(GetCurrentLocation service) {
        this.service = service;
    }
    public GetCurrentLocation getService() {
        return service;
    }
}
