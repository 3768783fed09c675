/*
 * Handles the login button: it hides the keyboard, disables the button, shows a shared loading
 * dialog, then validates. An empty phone number or no network shows a dialog, hides the loading
 * dialog and re-enables the button. Otherwise it copies the zipcode and zone from the country
 * button's tags into AppData and starts a LoginTask; on that path the button and loading dialog
 * are not restored here.
 */
package dvms.easygo;

import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;

import dialog.MessageDialogFragment;
import dialog.TitleMessageDialogFragment;
import dvms.easygo.util.AppHelper;

class LoginClickListener implements View.OnClickListener {
    final MainActivity activity;

    LoginClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppHelper.hideKeyboard(this.activity);
        // Disabling the button first blocks repeated taps while the checks run and the task
        // starts.
        v.setEnabled(false);
        // The dialog is created once and kept on the activity, so later taps reuse it.
        if (this.activity.loadingDialog == null) {
            this.activity.loadingDialog = new ProgressDialog(this.activity);
            this.activity.loadingDialog.setCancelable(true);
            this.activity.loadingDialog.setCanceledOnTouchOutside(false);
            this.activity.loadingDialog.setMessage(this.activity.getResources().getString(R.string.label_wait));
            // FEATURE_NO_TITLE is requested before the dialog is first shown.
            this.activity.loadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        this.activity.loadingDialog.show();
        AppHelper.logError("Click login");
        String phoneNumber = this.activity.phoneEditText.getText().toString();
        // Only an exactly empty string is rejected here; a value of spaces passes this check.
        if (phoneNumber.equals("")) {
            MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_phone, this.activity.getString(R.string.label_ok)).show(this.activity.getSupportFragmentManager(), "msgError");
            if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
                this.activity.loadingDialog.dismiss();
            }
            v.setEnabled(true);
        } else if (!AppHelper.isNetworkAvailable(this.activity)) {
            TitleMessageDialogFragment.newInstance(R.string.app_name, R.string.msg_eror_internet).show(this.activity.getSupportFragmentManager(), "dialogInternet");
            if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
                this.activity.loadingDialog.dismiss();
            }
            v.setEnabled(true);
        } else {
            LoginTask loginTask = new LoginTask(this.activity);
            // The tags are read as Strings, in the form CountryLookupTask writes them.
            String code = (String) this.activity.countryButton.getTag(R.id.TAG_CODE);
            String zipcode = (String) this.activity.countryButton.getTag(R.id.TAG_ZIPCODE);
            this.activity.appData.setZipcode(zipcode);
            String internalZone = (String) this.activity.countryButton.getTag(R.id.TAG_ZONE);
            AppHelper.logInfo("***** zipcode " + zipcode);
            AppHelper.logInfo("***** zone " + internalZone);
            // The zone is "VN" when the zipcode tag equals VN, ignoring case and
            // surrounding spaces. Otherwise it is the trimmed zone tag. Both tags are set by
            // CountryLookupTask.
            if (zipcode.trim().compareToIgnoreCase("VN") == 0) {
                this.activity.appData.setZone(zipcode.trim());
                AppHelper.logInfo("server " + zipcode);
            } else {
                this.activity.appData.setZone(internalZone.trim());
                AppHelper.logInfo("server " + internalZone);
            }

            // Arguments go as phone, zipcode, the fixed action name "DVMS_login", device key and
            // "Android"; the zipcode is passed untrimmed.
            loginTask.execute(phoneNumber, zipcode, "DVMS_login", this.activity.appData.getDeviceKey(), "Android");
        }
    }
}
