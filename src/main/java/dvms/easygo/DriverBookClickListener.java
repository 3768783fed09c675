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
            this.window.updateCurrentLocation();
            if (this.window.currentLocation == null) {
                MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_getloc, this.window.getString(R.string.label_ok)).show(this.window.getSupportFragmentManager(), "msgError");
                return;
            }
            // The fare state is saved and the location refreshed before the booking request reads
            // them.
            this.window.saveFareState();
            int customerId = this.window.appData.getCustomerId();
            // The tapped view must carry TAG_ID_DRIVER. Unboxing a missing tag throws
            // NullPointerException.
            int idDriver = (Integer) v.getTag(R.id.TAG_ID_DRIVER);
            int time_use = 7;
            String customer = this.window.appData.getUserName();
            String secondary_phone = (String) v.getTag(R.id.TAG_DEVICE_ID);
            String device_type = (String) v.getTag(R.id.TAG_DEVICE_TYPE);
            String device_id = this.window.appData.getDeviceKey();
            String device_name = AppHelper.getPrefOrDefault(this.window, AppHelper.deviceTypeKey, "Android");
            // Ten string arguments in the order FareTask reads them. time_use is fixed at 7.
            new FareTask(this.window).execute(customerId + "", idDriver + "", time_use + "", customer, this.window.currentLocation.longitude + "",
                    this.window.currentLocation.latitude + "", secondary_phone, device_type, device_id, device_name);
        } else {
            MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_eror_internet, this.window.getString(R.string.label_close)).show(this.window.getSupportFragmentManager(), "msgError");
        }
    }
}
