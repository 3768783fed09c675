/*
 * Books the driver whose data sits in the tapped view's tags. With a network it refreshes the
 * window's current location, stops with a notice if none is known, saves the fare state and starts
 * a FareTask with the customer, driver and device details. Without a network it only shows an
 * error dialog.
 */
package dvms.easygo;

import android.view.View;

import dialog.MessageDialogFragment;
import dvms.easygo.task.FareTask;
import dvms.easygo.util.AppHelper;

class DriverBookClickListener implements View.OnClickListener {
    final ActivityWindow window;

    DriverBookClickListener(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if (AppHelper.isNetworkAvailable(this.window)) {
            // updateCurrentLocation has to run before the null check, because currentLocation is
            // read straight after it.
            this.window.updateCurrentLocation();
            if (this.window.currentLocation == null) {
                MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_getloc, this.window.getString(R.string.label_ok)).show(this.window.getSupportFragmentManager(), "msgError");
                return;
            }
            this.window.saveFareState();
            int customerId = this.window.appData.getCustomerId();
            // The tapped view must carry TAG_ID_DRIVER as an Integer, since the tag is cast and
            // unboxed here.
            int idDriver = (Integer) v.getTag(R.id.TAG_ID_DRIVER);
            int state = 7;
            String customerPhone = this.window.appData.getUserName();
            // The driver's device key and type come from the same view's tags and are passed on as
            // they are.
            String driverDeviceKey = (String) v.getTag(R.id.TAG_DEVICE_ID);
            String driverDeviceType = (String) v.getTag(R.id.TAG_DEVICE_TYPE);
            String customerDeviceKey = this.window.appData.getDeviceKey();
            // Falls back to "Android" when no device type has been saved.
            String customerDeviceType = AppHelper.getPrefOrDefault(this.window, AppHelper.deviceTypeKey, "Android");
            // Ten string arguments in the order FareTask reads them. state is fixed at 7.
            new FareTask(this.window).execute(customerId + "", idDriver + "", state + "", customerPhone, this.window.currentLocation.longitude + "",
                    this.window.currentLocation.latitude + "", driverDeviceKey, driverDeviceType, customerDeviceKey, customerDeviceType);
        } else {
            MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_eror_internet, this.window.getString(R.string.label_close)).show(this.window.getSupportFragmentManager(), "msgError");
        }
    }
}
