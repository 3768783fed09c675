/*
 * Receives a location result, stores it on MainActivity and starts a CountryLookupTask with its
 * latitude and longitude. A null location starts the task with -1.0, which makes it skip both
 * lookups and fall back to the default country.
 */
package dvms.easygo;

import android.location.Location;

import dvms.easygo.location.LocationCallback;
import dvms.easygo.util.AppHelper;

class LocationUpdateListener extends LocationCallback {
    final MainActivity activity;

    LocationUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationFound(Location location) {
        AppHelper.logError("Got the Location");
        if (location != null) {
            AppHelper.logError("co location");
            this.activity.location = location;
            if (this.activity.location != null) {
                AppHelper.logInfo("myLoc # null");
                AppHelper.logError("Start TaskCountries");
                AppHelper.logInfo(this.activity.location.getLatitude() + "------" + this.activity.location.getLongitude());
                // Latitude goes first and longitude second, the order in which CountryLookupTask
                // reads them.
                new CountryLookupTask(this.activity).execute(this.activity.location.getLatitude(), this.activity.location.getLongitude());
            } else {
                AppHelper.logInfo("myLoc null");
                new CountryLookupTask(this.activity).execute(-1.0);
            }
        } else {
            AppHelper.logError("Sorry! can not get your location \n Please check GPS OR INTERNET");
            new CountryLookupTask(this.activity).execute(-1.0);
        }
    }
}
