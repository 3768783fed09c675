/*
 * Callback that receives each new Location in one call.
 */
package dvms.easygo.service;

import android.location.Location;

public interface LocationCallback {
    void onLocationUpdate(Location location);
}
