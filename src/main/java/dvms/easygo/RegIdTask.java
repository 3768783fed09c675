/*
 * Registers the device with Google Cloud Messaging on a background thread, creating the shared GCM
 * instance on MainActivity if needed, and stores the returned registration id as the device key.
 * onPostExecute hands the id to onRegIdFetched, which does nothing here.
 */
package dvms.easygo;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dvms.easygo.model.AppData;
import dvms.easygo.util.AppHelper;

import java.io.IOException;

class RegIdTask extends AsyncTask<Void, Void, String> {
    final MainActivity activity;

    RegIdTask(MainActivity activity) {
        this.activity = activity;
    }

    protected String fetchRegId(Void... params) {
        AppHelper.logError("Create task regID");
        // Starts as an empty string, so a failed registration returns "" rather than null.
        String regId = "";
        try {
            //Process Regids
            if (this.activity.gcm == null) {
                AppHelper.logError("GCM null nen getinstance ");
                // The instance is kept on the activity, so later registrations reuse it.
                this.activity.gcm = GoogleCloudMessaging.getInstance(this.activity.getApplicationContext());
            }
            // register blocks until an id comes back, which is why it runs from doInBackground.
            regId = this.activity.gcm.register("YOUR_GCM_SENDER_ID");
            // The application context is cast to AppData, so the app's Application class has to be
            // AppData.
            AppData appData = (AppData) this.activity.getApplicationContext();
            // A non-null id is stored as the device key in AppData and saved under deviceIdKey. An
            // IOException skips both, and the initial value is returned.
            if (regId != null) {
                appData.setDeviceKey(regId);
                AppHelper.savePref(this.activity, AppHelper.deviceIdKey, regId);
                AppHelper.logInfo(regId);
            } else {
                AppHelper.logError("regid null");
            }
        } catch (IOException ex) {
            AppHelper.logError("regid " + ex.getMessage());
        }
        return regId;
    }

    protected void onRegIdFetched(String result) {
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchRegId(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onRegIdFetched(result);
    }
}
