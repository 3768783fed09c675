/*
 * Tells the zone's server that the current driver is logging out, then clears the session from
 * AppData and the preferences and closes the activity. doInBackground maps the zone to a server
 * URL and dvms value, posts the logout with the driver id and only logs the returned notice, so
 * its result is always null. onPostExecute does the local cleanup whether or not the request
 * worked, then dismisses the supplied dialog and finishes the activity.
 */
package dvms.easygo.task;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import dvms.easygo.R;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutTask extends AsyncTask<Void, Void, Integer> {
    private Dialog dialog;
    private FragmentActivity activity;
    /**
     * Assigned in doInBackground rather than in the constructor and read in onPostExecute, so it
     * is set only once the background step has run.
     */
    private AppData appData;

    public LogoutTask(FragmentActivity activity,
            Dialog dialog) {
        super();

        this.activity = activity;
        this.dialog = dialog;
    }

    protected Integer doInBackground(Void... args) {
        appData = (AppData) activity.getApplicationContext();
        AppHelper.logInfo("Zone = " + appData.getZone());
        String enc;
        // Uses the same zone table as the registration task and likewise rewrites the shared
        // static currentServerUrl.
        if (appData.getZone().equalsIgnoreCase("vn")) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
            enc = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
        } else if (appData.getZone().equalsIgnoreCase(activity.getString(R.string.zone_asia))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
            enc = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase(activity.getString(
                R.string.zone_eu))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
            enc = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase(activity.getString(
                R.string.zone_latin_america))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
            enc = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase(activity.getString(
                R.string.zone_mid_east_africa))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
            enc = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase(activity.getString(
                R.string.zone_north_america))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
            enc = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";
        } else {
            AppHelper.logError("loi app server [" + appData.getZone() + "]");
            // An unknown zone skips the request, but the cleanup still runs because onPostExecute
            // ignores the result.
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("flag", "DVMS_logout");
        // The driver id from AppData is sent as decimal text, for example 42 becomes "42".
        params.put("iddriver", String.valueOf(appData.getDriverId()));
        params.put("dvms", enc);

        ServerResponse response = HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, params);
        // The notice is only logged; success, server failure and parse errors all return null, so
        // none of them changes what onPostExecute does.
        if (response != null && response.getStatusCode() == 200) {
            try {
                JSONObject json = new JSONObject(response.getBody());
                int notice = json.getInt("notice");
                AppHelper.logInfo("notice = " + notice);
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // xoa thong tin trong appData.
        appData.setUserType(-1);
        // -1 marks no user type and no customer or driver id; the password and zone are set to
        // empty strings.
        appData.setCustomerId(-1);
        appData.setDriverId(-1);
        appData.setPassword("");
        appData.setZone("");
        // xoa thong tin login.
        AppHelper.savePref(activity, AppHelper.isLoginKey, "-1");
        // The login preferences are overwritten with "-1" rather than removed, and reloginKey is
        // set to "false", so code that reads them later finds these values instead of the old
        // login data.
        AppHelper.savePref(activity, AppHelper.passLoginKey, "-1");
        AppHelper.savePref(activity, AppHelper.phoneLoginKey, "-1");
        AppHelper.savePref(activity, AppHelper.zipcodeKey, "-1");
        AppHelper.savePref(activity, AppHelper.serverKey, "-1");
        AppHelper.savePref(activity, AppHelper.reloginKey, "false");
        // The caller's dialog is dismissed and the activity finished only after AppData and the
        // preferences are reset.
        dialog.dismiss();
        activity.finish();
    }
}
