/*
 * Posts a fare request to the server for the user's zone on a background thread, and when the
 * server accepts it, resets the map screen into the fare view. onPreExecute shows a progress
 * dialog on the UI thread, doInBackground hands its arguments to sendFareRequest, and
 * onPostExecute passes the result to handleFareResponse, which closes the dialog and updates the
 * activity. The Context given to the constructor must be an ActivityWindow whose application
 * object is AppData. The chosen server URL is shared through the static
 * HttpClientUtil.currentServerUrl.
 */
package dvms.easygo.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;

import com.google.android.gms.maps.model.MarkerOptions;

import dvms.easygo.ActivityWindow;
import dvms.easygo.R;
import dialog.MessageDialogFragment;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.service.GetCurrentLocation;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FareTask extends AsyncTask<String, Void, Object> {

    private Context context;
    private ActivityWindow activity;
    /**
     * Created in onPreExecute and dismissed in handleFareResponse, so it is null until the task
     * starts.
     */
    private ProgressDialog progressDialog;
    private AppData appData;

    /**
     * Both casts throw ClassCastException unless the context is an ActivityWindow and its
     * application is AppData.
     */
    public FareTask(Context context) {
        this.context = context;
        this.appData = (AppData) context.getApplicationContext();
        this.activity = (ActivityWindow) context;
    }

    /**
     * Expects at least ten strings, in the order they are put into the map below, so fewer throws
     * ArrayIndexOutOfBoundsException. Returns null for an unknown zone, and handleFareResponse
     * reports null as a failed request.
     */
    protected ServerResponse sendFareRequest(String... params) {
        String dvmsKey = null;

        // Zone matching ignores case. "vn" is compared literally, and the other zones come from
        // string resources. Each branch stores its target URL in the shared
        // HttpClientUtil.currentServerUrl, which the post below reads.
        if (appData.getZone().equalsIgnoreCase("vn")) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
            // Each zone pairs its server URL with its own fixed value, which is posted as the
            // "dvms" field.
            dvmsKey = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_asia))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
            dvmsKey = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_eu))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
            dvmsKey = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_latin_america))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
            dvmsKey = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_mid_east_africa))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
            dvmsKey = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_north_america))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
            dvmsKey = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";
        } else {
            // An unknown zone posts nothing and leaves currentServerUrl at whatever an earlier
            // task set.
            AppHelper.logError("loi app server [" + appData.getZone() + "]");
            return null;
        }

        // The keys are the server's field names, so renaming one changes the request the server
        // sees.
        Map<String, String> postParams = new HashMap<>();
        postParams.put("flag", "DVMS_fare");
        postParams.put("dvms", dvmsKey);
        postParams.put("idcustomer", params[0]);
        postParams.put("iddriver", params[1]);
        postParams.put("state", params[2]);
        postParams.put("phone_customer", params[3]);
        postParams.put("longitude_customer", params[4]);
        postParams.put("latitude_customer", params[5]);
        postParams.put("devicekeydriver", params[6]);
        postParams.put("devicetypedriver", params[7]);
        postParams.put("devicekeycustomer", params[8]);
        postParams.put("devicetypecustomer", params[9]);
        return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, postParams);
    }

    protected void handleFareResponse(ServerResponse response) {
        super.onPostExecute(response);

        // The dialog closes before the result is checked, so it also closes on a null or failed
        // response.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Only HTTP 200 is parsed; a null response or any other status shows the failure dialog. A
        // 200 whose notice is not 1 does nothing visible, and a parse error is only printed.
        if (response != null && response.getStatusCode() == 200) {
            try {
                JSONObject result = new JSONObject(response.getBody());
                if (result.getInt("notice") == 1) {
                    activity.showFareView();
                    activity.setControlsEnabled(false);

                    // clear() removes every marker, so the stale marker reference is dropped
                    // before a new one may be added. The activity is also re-registered as the
                    // location-change listener.
                    activity.getGoogleMap().clear();
                    activity.setMyMarker(null);
                    activity.getGoogleMap().setOnMyLocationChangeListener(activity);
                    // These static flags are shared with other code; FinishTripTask sets
                    // notifyEnabled back to true.
                    AppHelper.notifyEnabled = false;
                    GetCurrentLocation.tracking = false;
                    // The location is refreshed first, and the user's marker is rebuilt only if a
                    // current location is known after the refresh.
                    activity.updateCurrentLocation();
                    if (activity.getCurrentLocation() != null) {
                        MarkerOptions markerOptions = activity.buildMarkerOptions(appData.getUserType(), activity.getCurrentLocation());
                        activity.setMyMarker(activity.getGoogleMap().addMarker(markerOptions));
                    }

                    // Each overlay is removed from the content frame and its reference set to
                    // null, so later null checks treat it as gone.
                    if (activity.getInfoDriverView() != null) {
                        activity.getContentFrame().removeView(activity.getInfoDriverView());
                        activity.setInfoDriverView(null);
                    }

                    if (activity.getFloatingView() != null) {
                        activity.getContentFrame().removeView(activity.getFloatingView());
                        activity.setFloatingView(null);
                        // The selected icon is cleared only when a floating view was present.
                        activity.selectedIcon = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MessageDialogFragment.newInstance(R.string.app_name, context.getString(R.string.msg_request_faile), context.getString(R.string.label_close))
                    .show(activity.getSupportFragmentManager(), "dialogmessage");
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        // AsyncTask's bridge method casts the array, so execute must be called with String arguments,
        // or it throws ClassCastException.
        return sendFareRequest(params);
    }

    @Override
    protected void onPostExecute(Object response) {
        // The cast holds because sendFareRequest returns only a ServerResponse or null.
        handleFareResponse((ServerResponse) response);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        // Being cancelable only lets the user dismiss the dialog; the request keeps running.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(context.getResources().getString(R.string.label_wait));
        // This must come before show(), because window features cannot be requested after content
        // is added.
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.show();
    }
}
