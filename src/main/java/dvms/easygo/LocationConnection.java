package dvms.easygo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import dvms.easygo.service.LocationBinder;
import dvms.easygo.util.AppHelper;

/**
 * Ghi chu:
 * 1.Tao va ket noi 1 service tim vi tri lien tuc
 * 2.Van luon set data ve cho ActivityMa hien thi len map
 */
class LocationConnection implements ServiceConnection {
    final ActivityWindow window;

    LocationConnection(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The bound service must return a LocationBinder, or this cast throws.
        LocationBinder binder = (LocationBinder) service;
        window.locationService = binder.getService();
        AppHelper.logError("da~ ket noi serviceCurrentLocation");
        window.locationService.setLocationCallback(window);
        window.locationService.setTrackingCallback(window);
        AppHelper.logInfo("Connect to serviceCurrentLocation");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect, so locationService may be null afterwards.
        window.locationService = null;
    }

}
