/*
 * Dialog button handler that cancels the dialog and then closes the app through
 * MainActivity.closeApp.
 */
package dvms.easygo;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        this.activity.closeApp();
    }
}
