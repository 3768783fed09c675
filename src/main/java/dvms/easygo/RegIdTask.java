package dvms.easygo;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dvms.easygo.model.AppData;
import dvms.easygo.util.AppHelper;

import java.io.IOException;

/**
 * Fetches a registration id in the background. onRegIdFetched does nothing with the result.
 */
class RegIdTask extends AsyncTask<Void, Void, String> {
    final MainActivity activity;

    RegIdTask(MainActivity activity) {
        this.activity = activity;
    }

    protected String fetchRegId(Void... arg0) {
        AppHelper.logError("Create task regID");
        String regIds = "";
        try {
            //Process Regids
            if (this.activity.locationClient == null) {
                AppHelper.logError("GCM null nen getinstance ");
                this.activity.locationClient = GoogleCloudMessaging.getInstance(this.activity.getApplicationContext());
            }
            regIds = this.activity.locationClient.register("YOUR_GCM_SENDER_ID");
            AppData appData = (AppData) this.activity.getApplicationContext();
            // A non-null id is stored as the device key in AppData and saved under deviceIdKey. An
            // IOException skips both, and the initial value is returned.
            if (regIds != null) {
                appData.setDeviceKey(regIds);
                AppHelper.savePref(this.activity, AppHelper.deviceIdKey, regIds);
                AppHelper.logInfo(regIds);
            } else {
                AppHelper.logError("regid null");
            }
        } catch (IOException ex) {
            AppHelper.logError("regid " + ex.getMessage());
        }
        return regIds;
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
