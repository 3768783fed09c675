/*
 * Dialog button handler that opens the system location settings screen and then closes the app
 * through MainActivity.closeApp.
 */
package dvms.easygo;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LocationSettingsDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.activity.startActivity(intent);
        this.activity.closeApp();
    }
}
