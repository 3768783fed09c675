/*
 * Sends one location-tracking report to a zone-specific server off the UI thread and hands the
 * response body to a TrackingCallback on the UI thread. doInBackground runs requestTracking, which
 * checks a global enable flag, picks the server URL and token from the application's zone, builds
 * POST fields by user type and posts them; onPostExecute passes the result to handleResult. Any
 * failure inside requestTracking yields null, which handleResult drops like a non-200 reply. The
 * chosen URL is written to the static HttpClientUtil.currentServerUrl, which other code using that
 * field shares.
 */
package dvms.easygo.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import dvms.easygo.R;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DriverTrackingTask extends AsyncTask<String, Void, Object> {

    private Context context;
    private TrackingCallback callback;
    private AppData appData;

    /**
     * Sent as the radius field on every request; nothing in this class changes it from 0.
     */
    private int radius = 0;

    public DriverTrackingTask(Context context, TrackingCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @SuppressLint("SimpleDateFormat")
    protected ServerResponse requestTracking(String... params) {
        try {
            // A value of 0 disables tracking, so no request is made and handleResult receives
            // null.
            if (AppHelper.pushAndTrackingEnabled == 0){
                return null;
            }
            // The application object must be an AppData; otherwise the cast throws and the method
            // returns null through the outer catch.
            appData = (AppData) context.getApplicationContext();
            AppHelper.logInfo("*********Zone = " + appData.getZone());

            String dvmsServerToken = "";
            // Only "vn" is a literal; the other zones come from string resources, and every
            // comparison ignores case. A null zone throws here and ends in null.
            if (appData.getZone().equalsIgnoreCase("vn")){
                HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
                dvmsServerToken = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";

            } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_asia))) {
                HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;

                dvmsServerToken = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";

            } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_eu))) {
                HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
                dvmsServerToken = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";

            } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_latin_america))) {
                HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;

                dvmsServerToken = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";

            } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_mid_east_africa))) {
                HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
                dvmsServerToken = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";

            } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_north_america))) {
                HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
                dvmsServerToken = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";

            } else {
                // An unrecognized zone sends nothing and leaves currentServerUrl as it was.
                AppHelper.logError("loi app server [" + appData.getZone() + "]");
                return null;
            }

            try {
                boolean isFinish = Boolean.parseBoolean(AppHelper.getPrefOrDefault(context,AppHelper.finishOkKey, "true"));
                AppHelper.logError("Lay share isFinish [" + AppHelper.getPref(context,AppHelper.finishOkKey) + "]");
                AppHelper.logError("parse isFinish [" + isFinish + "]");

            } catch (Exception e ){
                try {
                    e.printStackTrace();
                    AppHelper.logError("parse isFinish loi");
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            // flag and dvms go out for every user type; a type other than 0, 1 or 3 posts only
            // these two fields.
            Map postParameters = new HashMap();
            postParameters.put("flag", "DVMS_trackingdriver");
            postParameters.put("dvms",dvmsServerToken);

            if (appData.getUserType() == 1) {
                postParameters.put("flag", "DVMS_trackingdriver");
                postParameters.put("iddriver",params[0] + "");
                postParameters.put("latitude",params[1] + "");
                postParameters.put("longitude", params[2] + "");
                postParameters.put("radius", radius + "");
                // The timestamp is taken when the request is built, in the device's default time
                // zone, and only drivers send it.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                postParameters.put("datetimetracking", simpleDateFormat.format(calendar.getTime()));

            } else if (appData.getUserType() == 0 || appData.getUserType() == 3) {
                postParameters.put("idcustomer",params[0]);
                postParameters.put("latitude",params[1] + "");
                postParameters.put("longitude", params[2] + "");
                postParameters.put("radius", radius + "");
            }

            // Any exception thrown while posting is caught below, so the caller gets null instead
            // of a response.
            return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, postParameters);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    protected void handleResult(ServerResponse response) {
        super.onPostExecute(response);
        // Only a non-null response with status 200 reaches the callback; other replies are logged
        // and dropped, so the caller never hears of failures.
        if (response != null && response.getStatusCode() == 200) {
            AppHelper.logInfo("tracking result khac null");

            try {
                AppHelper.logInfo("******* = " + response.getBody());

                // An exception thrown by the callback is caught and printed here rather than
                // propagating out of the UI thread.
                if (callback != null) {
                    callback.onTrackingResult(response.getBody());
                } else {
                    AppHelper.logError("***** driver UI null bmn");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            AppHelper.logInfo("tracking result null, ko lam gi ca");
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        return requestTracking(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // requestTracking only returns a ServerResponse or null, so this cast does not fail.
        handleResult((ServerResponse) result);
    }
}
