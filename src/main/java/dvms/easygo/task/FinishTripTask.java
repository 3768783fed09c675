/*
 * Reports the end of a trip to the server for the user's zone, then records in preferences whether
 * the server accepted it. The report carries the price, both parties' ids and phones, the begin
 * and end coordinates and a local timestamp. sendFinishRequest runs on the background thread and
 * first fills any value AppData lacks, from saved preferences or the map, before it builds the
 * post. handleFinishResponse runs on the UI thread and saves "true" or "false" under finishOkKey.
 * The trip's last point, distance and price are cleared from AppData when the server returns
 * notice 1 or the response cannot be parsed. The Context must be an ActivityWindow backed by an
 * AppData application.
 */
package dvms.easygo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import dvms.easygo.ActivityWindow;
import dvms.easygo.R;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishTripTask extends AsyncTask<Void, Void, Object> {

    private Context context;
    private ActivityWindow activity;
    /**
     * Assigned only inside sendFinishRequest, so handleFinishResponse relies on that method having
     * run first.
     */
    private AppData appData;

    public FinishTripTask(Context context) {
        this.context = context;
        // Throws ClassCastException unless the context is an ActivityWindow; AppData is resolved
        // later, on the background thread.
        this.activity = (ActivityWindow) context;
    }

    /**
     * Runs off the UI thread. notifyEnabled and tripStage are reset first, so they are reset
     * even when the zone is unknown and null is returned. Fallback values loaded here stay in
     * AppData afterwards.
     */
    protected ServerResponse sendFinishRequest(Void... params) {
        AppHelper.notifyEnabled = true;
        AppHelper.tripStage = 0;
        String dvmsKey = null;

        this.appData = (AppData) context.getApplicationContext();
        AppHelper.logInfo("Zone = " + appData.getZone());
        if (appData.getZone().equalsIgnoreCase("vn")) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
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
            // An unknown zone returns null, which handleFinishResponse saves as a failed finish.
            AppHelper.logError("loi app server [" + appData.getZone() + "]");
            return null;
        }

        Map<String, String> postParams = new HashMap<>();
        postParams.put("flag", "DVMS_finish");
        postParams.put("dvms", dvmsKey);
        // A price of zero counts as unset, so the saved price is restored; for example, a stored
        // "12.5" becomes 12.5. A stored value that cannot be parsed leaves the price at 0.
        if (appData.getTotalPrice() == 0) {
            double cpPrice = 0;
            try {
                cpPrice = Double.parseDouble(AppHelper.getPrefOrDefault(context, AppHelper.totalPriceKey, "0"));
                appData.setTotalPrice(cpPrice);
            } catch (Exception e) {
                appData.setTotalPrice(0);
            }
        }
        // The selected driver's minimum price acts as a floor on the posted price only; AppData's
        // total is left unchanged. For example, a total of 8.0 with a minimum of 10.0 posts the
        // minimum, while a total of 12.0 posts "12.0".
        if (appData.getSelectedDriver() != null) {
            if (appData.getTotalPrice() < appData.getSelectedDriver().getMinPrice()) { // gia hien tai nho hon gia toi thieu
                postParams.put("price", String.valueOf(appData.getSelectedDriver().getMinPrice())); // thanh gia toi thieu
            } else { // gia hien tai lon hon hoac bang gia toi thieu
                postParams.put("price", String.valueOf(appData.getTotalPrice()));
            }
        } else {
            postParams.put("price", String.valueOf(appData.getTotalPrice()));
        }

        // User types 0 and 3 report as the customer: their own id goes in createdby, userName is
        // the customer phone and otherPhone is the driver phone. Type 1 mirrors this as the
        // driver. Any other type posts no createdby or phone fields.
        if (appData.getUserType() == 0 || appData.getUserType() == 3) {
            // -1 marks an unset id. If the stored customer id cannot be parsed, the id stays -1,
            // because the catch leaves it untouched.
            if (appData.getCustomerId() == -1) {
                try {
                    int result = Integer.parseInt(AppHelper.getPrefOrDefault(context, AppHelper.customerIdKey, "-1"));
                    appData.setCustomerId(result);
                } catch (Exception e) {
                    // ignore
                }
            }
            postParams.put("createdby", String.valueOf(appData.getCustomerId()));
            if (appData.getUserName().equals("")) {
                appData.setUserName(AppHelper.getPrefOrDefault(context, AppHelper.finishCustomerPhoneKey, ""));
            }
            if (appData.getOtherPhone().equals("")) {
                appData.setOtherPhone(AppHelper.getPrefOrDefault(context, AppHelper.finishDriverPhoneKey, ""));
            }
            postParams.put("customerphone", appData.getUserName());
            postParams.put("driverphone", appData.getOtherPhone());
        } else if (appData.getUserType() == 1) {
            if (appData.getDriverId() == -1) {
                try {
                    int result = Integer.parseInt(AppHelper.getPrefOrDefault(context, AppHelper.driverIdKey, "-1"));
                    appData.setDriverId(result);
                } catch (Exception e) {
                    appData.setDriverId(-1);
                }
            }
            postParams.put("createdby", String.valueOf(appData.getDriverId()));
            if (appData.getUserName().equals("")) {
                appData.setUserName(AppHelper.getPrefOrDefault(context, AppHelper.finishDriverPhoneKey, ""));
            }
            if (appData.getOtherPhone().equals("")) {
                appData.setOtherPhone(AppHelper.getPrefOrDefault(context, AppHelper.finishCustomerPhoneKey, ""));
            }
            postParams.put("customerphone", appData.getOtherPhone());
            postParams.put("driverphone", appData.getUserName());
        }
        // Both ids are posted for every user type from AppData as it stands. Only the id matching
        // the user's own type was refreshed from preferences above.
        postParams.put("iddriver", String.valueOf(appData.getDriverId()));
        postParams.put("idcustomer", String.valueOf(appData.getCustomerId()));

        // Missing or unparsable begin coordinates become (0, 0). If the latitude parse fails, the
        // longitude is never read and stays 0. If the latitude parses but the longitude fails, the
        // catch resets the latitude to 0. A stored -1 in either one resets both.
        if (appData.getStartLatLng() == null) {
            double lat = 0;
            double lon = 0;
            try {
                lat = Double.parseDouble(AppHelper.getPref(context, AppHelper.beginLatKey));
                lon = Double.parseDouble(AppHelper.getPref(context, AppHelper.beginLngKey));
            } catch (Exception e) {
                lat = 0;
            }

            if (lat == -1 || lon == -1) {
                lat = 0;
                lon = 0;
            }
            LatLng origin = new LatLng(lat, lon);
            appData.setStartLatLng(origin);
        }

        // The end point is the last point the taximeter counted, else the current location, else the
        // begin point. Any exception gives (0, 0).
        if (appData.getLastLatLng() == null) {
            try {
                if (activity.getCurrentLocation() != null) {
                    appData.setLastLatLng(new LatLng(activity.getCurrentLocation().latitude, activity.getCurrentLocation().longitude));
                } else if (appData.getStartLatLng() != null) {
                    appData.setLastLatLng(appData.getStartLatLng());
                }
            } catch (Exception e) {
                appData.setLastLatLng(new LatLng(0, 0));
            }
        }

        // Both points are non-null at this step, because each block above sets its point when it
        // was missing.
        postParams.put("longitude_begin", String.valueOf(appData.getStartLatLng().longitude));
        postParams.put("latitude_begin", String.valueOf(appData.getStartLatLng().latitude));
        postParams.put("longitude_end", String.valueOf(appData.getLastLatLng().longitude));
        postParams.put("latitude_end", String.valueOf(appData.getLastLatLng().latitude));

        // The timestamp uses the pattern yyyy-MM-dd HH:mm:ss, in the device's default time zone
        // and locale.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        postParams.put("datetime", formattedDate);

        ServerResponse result = null;

        // A thrown exception is turned into null, which is then saved as a failed finish rather
        // than crashing the task.
        try {
            result = HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, postParams);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    protected void handleFinishResponse(ServerResponse response) {
        super.onPostExecute(response);

        if (response != null && response.getStatusCode() == 200) {
            // An empty JSON array body is treated as a failure without being parsed.
            if (!response.getBody().equalsIgnoreCase("[]")) {
                try {
                    JSONObject json = new JSONObject(response.getBody());
                    // Notice 0 saves "false" but keeps the trip data, and notice 1 saves "true"
                    // and clears it. Any other value saves nothing, so finishOkKey keeps its
                    // earlier value.
                    switch (json.getInt("notice")) {
                        case 0:
                            AppHelper.logInfo("Finish faile");
                            AppHelper.savePref(context, AppHelper.finishOkKey, "false");
                            break;
                        case 1:
                            AppHelper.logInfo("finish success");
                            appData.setLastLatLng(null);
                            appData.setTotalKm(0);
                            appData.setTotalPrice(0);
                            AppHelper.savePref(context, AppHelper.finishOkKey, "true");

                            if (activity.getUserType() != 0) {
                                activity.getUserType();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    appData.setLastLatLng(null);
                    appData.setTotalKm(0);
                    appData.setTotalPrice(0);
                    AppHelper.savePref(context, AppHelper.finishOkKey, "false");
                }
            } else {
                AppHelper.savePref(context, AppHelper.finishOkKey, "false");
            }
        } else {
            AppHelper.savePref(context, AppHelper.finishOkKey, "false");
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        return sendFinishRequest(params);
    }

    @Override
    protected void onPostExecute(Object response) {
        // The cast holds because sendFinishRequest returns only a ServerResponse or null.
        handleFinishResponse((ServerResponse) response);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
