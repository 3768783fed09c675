/*
 * Takes the bound service from its binder, stores it on the window and registers the window as
 * both its message listener and its activity. On disconnect the reference is dropped.
 */
package dvms.easygo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import dvms.easygo.service.ServiceBinder;
import dvms.easygo.util.AppHelper;

/**
 * Ghi chu:
 * 1.Tao va ket noi GCMService
 * 2.Set data ve cho GCMService
 */
class GcmConnection implements ServiceConnection {
    final ActivityWindow window;

    GcmConnection(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        window.gcmService = binder.getService();
        AppHelper.logError("da~ ket noi");
        window.gcmService.setMessageListener(window);

        window.gcmService.setActivity(window);
        AppHelper.logError("Connect to GCM service");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Code that uses window.gcmService must check for null, because the field is cleared here.
        window.gcmService = null;
    }

}
