/*
 * Fetches the signed-in user's profile after login and routes the user onward. onPreExecute shows
 * a wait dialog. doInBackground picks a regional server from the app zone, posts an info request,
 * and copies the reply into the shared selected Driver and into saved preferences. onPostExecute
 * then either opens ActivityWindow or shows a connection dialog. The loginOk field is the only
 * result passed from the worker thread to onPostExecute. HttpClientUtil.currentServerUrl is
 * static, so the zone chosen here stays in effect for any later code that reads it.
 */
package dvms.easygo.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import dvms.easygo.ActivityWindow;
import dvms.easygo.R;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.model.FareTier;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverLoginTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private AppData appData;
    private ProgressDialog progressDialog;
    /**
     * Starts at 1 for success. doInBackground sets it to 0 on an unknown zone, a failed or non-200
     * request, or a JSON error, and onPostExecute reads it on the UI thread.
     */
    private int loginOk = 1;

    /**
     * The context must be an Activity that is also a FragmentActivity, because onPostExecute casts
     * it to both; it also serves the dialog, string resources and preferences.
     */
    public DriverLoginTask(Context context) {

        this.context = context;
        // The cast only works if the application class is AppData; the selected driver and zone
        // are read from this shared object.
        appData = (AppData) this.context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground; the dialog is dismissed at the end of
        // onPostExecute.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.label_wait));
        // Cancelling only hides the dialog; the background request keeps running and onPostExecute
        // still navigates.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // getZone() must not be null, because the chain of equalsIgnoreCase calls below is made on
        // it.
        AppHelper.logInfo("Zone = " + appData.getZone());
        String dvms = "";

        // Pick the regional server and the token that goes with it
        if (appData.getZone().equalsIgnoreCase("vn")) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
            dvms = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_asia))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
            dvms = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_eu))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
            dvms = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_latin_america))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
            dvms = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_mid_east_africa))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
            dvms = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_north_america))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
            dvms = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";
        } else {
            // With no matching zone, no request is sent and the user gets the connection dialog.
            AppHelper.logError("loi app server [" + appData.getZone() + "]");
            loginOk = 0;
            return null;
        }

        Map postParams = new HashMap();
        postParams.put("flag", "DVMS_infodriver");
        // Type 1 sends the driver id and type 3 sends the customer id, both under "iddriver". Any
        // other type sends no id at all.
        if (appData.getUserType() == 1) {
            postParams.put("iddriver", String.valueOf(appData.getDriverId()));
        } else if (appData.getUserType() == 3) {
            postParams.put("iddriver", String.valueOf(appData.getCustomerId()));
        }
        postParams.put("dvms", dvms);

        // Blocking POST; it is allowed here only because doInBackground runs off the UI thread.
        ServerResponse response = HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, postParams);

        // A null response or any status other than 200 fails without reading the body.
        if (null == response || response.getStatusCode() != 200) {
            loginOk = 0;
        } else {

            try {
                // The driver held by AppData is changed in place, so every screen reading
                // getSelectedDriver sees these values; it must not be null.
                Driver driver = appData.getSelectedDriver();

                JSONObject resultObj = new JSONObject(response.getBody());
                // "infos" is required, and a missing key throws JSONException. Fields already set
                // on the driver before such a throw stay set.
                JSONObject obj = resultObj.getJSONObject("infos");
                JSONArray prices = null;
                // "prices" is optional. When it is absent or JSON null, the driver keeps whatever
                // fare tiers it already had.
                if (!resultObj.isNull("prices")) {
                    prices = resultObj.getJSONArray("prices");
                }
                // The rating comes from the top-level "vote", not from "infos".
                driver.setRating((float) resultObj.getDouble("vote"));

                driver.setDriverId(obj.getInt("id"));
                AppHelper.logError("*************" + obj.getInt("id"));

                driver.setPhone(obj.getString("phone"));
                driver.setName(obj.getString("fullname"));
                driver.setVehicle(obj.getString("vehicle"));

                driver.setRegistryNumber(obj.getString("number"));
                driver.setCompany(obj.getString("company"));
                driver.setAvatar(obj.getString("avatar"));

                driver.setEmail(obj.getString("email"));
                driver.setMake(obj.getString("make") + "");
                driver.setModel(obj.getString("model") + "");
                driver.setYear(obj.getString("year") + "");
                driver.setTrim(obj.getString("trim") + "");
                driver.setPassword(obj.getString("password"));

                // The password is kept both in memory and in preferences under passLoginKey.
                appData.setPassword(driver.getPassword());
                AppHelper.savePref(context, AppHelper.passLoginKey, driver.getPassword());

                if (prices != null) {
                    // Each price element needs all six keys. One missing key aborts the whole
                    // parse via JSONException, and the previous fare list is left in place.
                    List<FareTier> price = new ArrayList<FareTier>();
                    for (int i = 0; i < prices.length(); i++) {
                        JSONObject objPrice = prices.getJSONObject(i);
                        FareTier item = new FareTier();
                        item.setTierId(objPrice.getInt("id"));
                        item.setPrice(objPrice.getDouble("price"));
                        item.setDistanceKm(objPrice.getInt("km"));
                        item.setTitleCode(objPrice.getInt("title"));
                        item.setCurrency(objPrice.getString("money"));
                        item.setKind(objPrice.getInt("ismile"));
                        price.add(item);
                    }
                    driver.setFareTiers(price);
                }

                AppHelper.logError("Set prefference info driver");

                AppHelper.logDebug(driver.getDriverId() + "");
                AppHelper.logDebug(driver.getRegistryNumber() + "");
                AppHelper.logDebug(driver.getName() + "");
                AppHelper.logDebug(driver.getVehicle() + "");
                AppHelper.logDebug(driver.getPhone() + "");
                AppHelper.logDebug(driver.getCompany() + "");
                AppHelper.logDebug(driver.getAvatar() + "");
                AppHelper.logDebug(driver.getRating() + "");
                // The id goes under the same key kind it was requested with: driverIdKey for type
                // 1, customerIdKey for type 3, and neither for other types.
                if (appData.getUserType() == 1) {
                    AppHelper.savePref(context, AppHelper.driverIdKey, String.valueOf(driver.getDriverId()));
                } else if (appData.getUserType() == 3) {
                    AppHelper.savePref(context, AppHelper.customerIdKey, String.valueOf(driver.getDriverId()));
                }
                AppHelper.savePref(context, AppHelper.driverPhoneKey, String.valueOf(driver.getPhone()));

                AppHelper.savePref(context, AppHelper.nameKey, String.valueOf(driver.getName()));
                AppHelper.savePref(context, AppHelper.vehicleKey, String.valueOf(driver.getVehicle()));
                AppHelper.savePref(context, AppHelper.regNumKey, String.valueOf(driver.getRegistryNumber()));
                AppHelper.savePref(context, AppHelper.companyKey, String.valueOf(driver.getCompany()));
                AppHelper.savePref(context, AppHelper.avatarKey, String.valueOf(driver.getAvatar()));
                AppHelper.savePref(context, AppHelper.voteKey, String.valueOf(driver.getRating()));

                AppHelper.savePref(context, AppHelper.emailKey, String.valueOf(driver.getEmail()));
                AppHelper.savePref(context, AppHelper.makeKey, String.valueOf(driver.getMake()));
                AppHelper.savePref(context, AppHelper.modelKey, String.valueOf(driver.getModel()));
                AppHelper.savePref(context, AppHelper.yearKey, String.valueOf(driver.getYear()));
                AppHelper.savePref(context, AppHelper.trimKey, String.valueOf(driver.getTrim()));
                AppHelper.savePref(context, AppHelper.passLoginKey, String.valueOf(driver.getPassword()));

                // The count plus indexed keys let a reader rebuild the list. For example, two
                // tiers save priceCountKey "2" and keys prices[0][id] through prices[1][money].
                // getFareTiers() must not be null here. Indexed keys left over from an earlier,
                // longer list are not removed.
                AppHelper.savePref(context, AppHelper.priceCountKey, String.valueOf(driver.getFareTiers().size()));
                for (int i = 0; i < driver.getFareTiers().size(); i++) {
                    FareTier item = driver.getFareTiers().get(i);
                    AppHelper.savePref(context, "prices[" + i + "][id]", String.valueOf(item.getTierId()));
                    AppHelper.savePref(context, "prices[" + i + "][ismile]", String.valueOf(item.getKind()));
                    AppHelper.savePref(context, "prices[" + i + "][km]", String.valueOf(item.getDistanceKm()));
                    AppHelper.savePref(context, "prices[" + i + "][price]", String.valueOf(item.getPrice()));
                    AppHelper.savePref(context, "prices[" + i + "][title]", String.valueOf(item.getTitleCode()));
                    AppHelper.savePref(context, "prices[" + i + "][money]", String.valueOf(item.getCurrency()));
                }
            } catch (JSONException e) {
                // Any parse error becomes a login failure. Preferences written before the error
                // are kept.
                e.printStackTrace();
                loginOk = 0;
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (loginOk == 0) {
            // Both casts need the context to be a FragmentActivity. The OK button is enabled again
            // so the user can retry.
            AppHelper.showInternetDialog(((FragmentActivity) context).getSupportFragmentManager(), R.string.app_name, R.string.message_poorconnect);
            ((Activity) context).findViewById(R.id.main_btn_ok).setEnabled(true);
        } else {
            // On success it opens ActivityWindow and finishes the login activity, so Back does not
            // return to it.
            Intent intent = new Intent(context, ActivityWindow.class);
            context.startActivity(intent);
            AppHelper.logInfo("Login OK");
            ((Activity) context).finish();
        }

        // The check covers a dialog the user already cancelled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
