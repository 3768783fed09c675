package dvms.easygo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import dvms.easygo.service.TrackingBinder;
import dvms.easygo.util.AppHelper;

/**
 * Ghi chu:
 * Tao va ket noi service tracking,
 * Set data ve
 */
class TrackingConnection implements ServiceConnection {
    final ActivityWindow window;

    TrackingConnection(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The bound service must return a TrackingBinder, or this cast throws.
        TrackingBinder binder = (TrackingBinder) service;
        window.trackingService = binder.getService();
        AppHelper.logError("da~ ket noi tracking");
        window.trackingService.setActivity(window);
        AppHelper.logInfo("Connect to TrackingService");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect, so trackingService may be null afterwards.
        window.trackingService = null;
    }

}
