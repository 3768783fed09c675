/*
 * Sends a driver registration or a driver profile update to the server for the current zone in the
 * background. On success it copies the driver record returned by the server into the shared
 * AppData and the saved preferences. onPreExecute shows a wait dialog on the UI thread.
 * doInBackground builds a Driver and a flat form map from the positional arguments and the fare
 * tiers, then either uploads an avatar file with the form or posts the form alone. onPostExecute
 * dismisses the dialog, reads the JSON notice field and shows a success or failure dialog on the
 * ActivityDriverReg that must be the supplied context, reusing the driver field that
 * doInBackground filled.
 */
package dvms.easygo.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import dvms.easygo.ActivityDriverReg;
import dvms.easygo.R;
import dialog.MessageDialogFragment;
import dialog.ResultDialogFragment;
import imageloader.ImageLoader;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DriverRegisterTask extends AsyncTask<String, Void, ServerResponse> {
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * True selects the update flow, which sends no device key, device type or password; false
     * selects registration.
     */
    private boolean update;
    /**
     * Untyped list whose elements are cast to FareTier; each element becomes one indexed prices[i]
     * group in the request and is also added to the driver.
     */
    private List fareTiers;
    /**
     * Created in doInBackground from the arguments, then overwritten with server values in
     * onPostExecute; it stays null until the task runs.
     */
    private Driver driver;
    private AppData appData;

    public DriverRegisterTask(Context context,
            boolean update,
            List fareTiers) {
        super();
        this.context = context;
        // The application context is cast to AppData, so the app's Application class must be
        // AppData or a subclass, or the constructor throws ClassCastException.
        this.appData = (AppData) context.getApplicationContext();
        this.update = update;
        this.fareTiers = fareTiers;
    }

    /**
     * params is positional: 0 name, 1 vehicle, 2 register number, 3 company, 4 user id, 5 phone, 6
     * password (used only when registering), 7 email, 8 avatar file path or empty, 9 make, 10
     * model, 11 year, 12 trim. Returns null for an unknown zone, which onPostExecute handles like
     * an empty reply.
     */
    protected ServerResponse doInBackground(final String... params) {
        driver = new Driver();
        String enc;
        // Choosing the zone also rewrites the static HttpClientUtil.currentServerUrl, which the
        // logout task sets the same way, and picks the dvms value sent with the request. The first
        // zone is matched against the literal "vn", the others against string resources, all
        // ignoring case.
        if (appData.getZone().equalsIgnoreCase("vn")) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
            enc = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(
                R.string.zone_asia))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
            enc = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(
                R.string.zone_eu))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
            enc = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(
                R.string.zone_latin_america))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
            enc = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(
                R.string.zone_mid_east_africa))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
            enc = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(
                R.string.zone_north_america))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
            enc = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";
        } else {
            // An unrecognised zone leaves currentServerUrl unchanged and stops before any request
            // is built.
            AppHelper.logError("loi app server [" + appData.getZone() + "]");
            return null;
        }

        Map<String, String> httpParams = new HashMap<>();
        httpParams.put("dvms", enc);

        if (update) {
            httpParams.put("flag", "DVMS_updatedriver");
            AppHelper.logInfo("flag = DVMS_updatedriver");
        } else {
            httpParams.put("flag", "DVMS_registerdriver");
            AppHelper.logInfo("flag = DVMS_registerdriver");
            // A device key already held in memory is used first; otherwise the value stored under
            // deviceIdKey is read and cached into AppData, so both the request and the driver get
            // the same key.
            if (!appData.getDeviceKey().equals("")) {
                httpParams.put("devicekey", appData.getDeviceKey());
                driver.setDeviceKey(appData.getDeviceKey());
            } else {
                httpParams.put("devicekey", AppHelper.getPref(
                        context,
                                AppHelper.deviceIdKey));
                appData.setDeviceKey(AppHelper.getPref(
                        context,
                        AppHelper.deviceIdKey));
                driver.setDeviceKey(appData.getDeviceKey());
            }
            // The device type is fixed to Android and, like the device key, is sent only when
            // registering.
            httpParams.put("devicetype", "Android");
            driver.setDeviceType("Android");
        }
        // Post to server information
        httpParams.put("name", params[0]);
        httpParams.put("vehicle", params[1]);
        httpParams.put("registernumber", params[2]);
        httpParams.put("company", params[3]);
        httpParams.put("iduser", params[4]);
        httpParams.put("phone", params[5]);

        driver.setName(params[0]);
        driver.setVehicle(params[1]);
        driver.setRegistryNumber(params[2]);
        driver.setCompany(params[3]);
        // params[4] must be a decimal integer string; anything else throws NumberFormatException
        // inside doInBackground.
        driver.setDriverId(Integer.parseInt(params[4]));
        driver.setPhone(params[5]);

        // The password is sent only on registration; on update the driver's password stays unset
        // unless the server reply supplies one.
        if (!update) {
            httpParams.put("password", params[6]);
            driver.setPassword(params[6]);
        }
        httpParams.put("email", params[7]);
        // add extra data(make, model, year, trim);
        httpParams.put("make", params[9]);
        httpParams.put("model", params[10]);
        httpParams.put("year", params[11]);
        httpParams.put("trim", params[12]);

        driver.setEmail(params[7]);
        driver.setMake(params[9]);
        driver.setModel(params[10]);
        driver.setYear(params[11]);
        driver.setTrim(params[12]);
        // The driver gets a new list filled by the loop below, holding the same FareTier objects
        // as the caller's list.
        driver.setFareTiers(new ArrayList());

        // Each tier i becomes six keys, prices[i][money], [price], [title], [km], [id] and
        // [ismile]; for example, two tiers give prices[0][...] and prices[1][...], twelve entries
        // in all. An empty list sends no price keys.
        for (int i = 0; i < fareTiers.size(); ++i) {
            FareTier ft = (FareTier) fareTiers.get(i);
            httpParams.put("prices[" + i + "][money]", ft.getCurrency());
            httpParams.put("prices[" + i + "][price]",
                    String.valueOf(ft
                            .getPrice()));
            httpParams.put("prices[" + i + "][title]",
                    String.valueOf(ft
                            .getTitleCode()));
            httpParams.put("prices[" + i + "][km]",
                    String.valueOf(ft
                            .getDistanceKm()));
            httpParams.put("prices[" + i + "][id]",
                    String.valueOf(ft
                            .getTierId()));
            httpParams.put("prices[" + i + "][ismile]",
                    String.valueOf(ft
                            .getKind()));
            driver.getFareTiers().add(ft);
        }
        ServerResponse response = null;
        // A non-empty params[8] is taken as a local file path. uploadFile returns only the body
        // string, so a ServerResponse with status 200 is built by hand and only the body decides
        // the outcome on this path. Otherwise postRequest supplies its own status and body.
        if (!params[8].equals("")) {
            // upload the avatar file together with the form fields
            String result = HttpClientUtil.uploadFile(HttpClientUtil.currentServerUrl,
                    params[8],
                    "avatar", httpParams);
            // The avatar is set to the local path for now; on success it is replaced by the avatar
            // value the server returns.
            driver.setAvatar(params[8]);
            response = new ServerResponse();
            response.setBody(result);
            response.setStatusCode(200);
        } else {
            response = HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, httpParams);
        }
        return response;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground; the user can cancel the dialog, but that
        // only hides it and the request keeps running.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(context.getResources().getString(R.string.label_wait));
        progressDialog.show();
    }

    protected void onPostExecute(ServerResponse response) {
        super.onPostExecute(response);
        // Dismissal is guarded because the user may already have cancelled the dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reply counts only when it exists, has status 200 and its body is not the empty JSON
        // array "[]"; every other case goes to the failure dialog in the final else branch.
        if (response != null && response.getStatusCode() == 200
                && !response.getBody().equalsIgnoreCase("[]")) {
            try {
                JSONObject json = new JSONObject(response.getBody());
                int notice = json.getInt("notice");
                // The context must be an ActivityDriverReg, because its fragment manager hosts the
                // result dialogs.
                ActivityDriverReg activity = (ActivityDriverReg) context;
                // Only notice values 1 and 0 are handled; any other value shows no dialog.
                switch (notice) {
                    case 1: // success
                    {
                        // The server's values replace the submitted ones. A missing or wrongly
                        // typed field throws inside this inner try, which swallows it: fields read
                        // before the error keep server values, later ones keep the submitted
                        // values, and the success path still runs.
                        try {
                            AppHelper.logError("*************" + json.getInt("iduser"));
                            driver.setDriverId(json.getInt("iduser"));
                            driver.setPhone(json.getString("phone"));
                            driver.setName(json.getString("name"));
                            driver.setVehicle(json.getString("vehicle"));
                            driver.setRegistryNumber(json.getString("registernumber"));
                            driver.setCompany(json.getString("company"));
                            driver.setAvatar(json.getString("avatar"));
                            driver.setEmail(json.getString("email"));
                            // devicekey and devicetype are optional; when the JSON holds null, the
                            // values set in doInBackground are kept.
                            if (!json.isNull("devicekey")) {
                                driver.setDeviceKey(json.getString("devicekey"));
                            }
                            if (!json.isNull("devicetype")) {
                                driver.setDeviceType(json.getString("devicetype"));
                            }
                            driver.setMake(json.getString("make"));
                            driver.setModel(json.getString("model"));
                            driver.setYear(json.getString("year"));
                            driver.setTrim(json.getString("trim"));
                            // AppData takes whatever device key the driver now holds, whether it
                            // came from the server or from doInBackground.
                            appData.setDeviceKey(driver.getDeviceKey());
                            // A returned password is kept in AppData and saved under passLoginKey,
                            // so it is available for the next login.
                            if (!json.isNull("password")) {
                                driver.setPassword(json.getString("password"));
                                appData.setPassword(driver.getPassword());
                                AppHelper.savePref(context, AppHelper.passLoginKey,
                                        driver.getPassword());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On update, the stored user type decides where the driver id is saved:
                        // type 1 writes userKey "1" and driverIdKey, type 3 writes userKey "3" and
                        // customerIdKey, and any other type writes neither.
                        if (update) {
                            if (appData.getUserType() == 1) {
                                AppHelper.savePref(
                                        context,
                                        AppHelper.userKey,
                                        "1");
                                AppHelper.savePref(
                                        context,
                                        AppHelper.driverIdKey,
                                        String.valueOf(driver
                                                .getDriverId()));
                            } else if (appData.getUserType() == 3) {
                                AppHelper.savePref(context, AppHelper.userKey,
                                        "3");
                                AppHelper.savePref(context,
                                        AppHelper.customerIdKey,
                                        String.valueOf(driver
                                                .getDriverId()));
                            }
                        } else {
                            // Registration marks the user as type 1 and makes this driver the
                            // selected one in AppData. It also saves the id, phone and password as
                            // login data and uses the phone as the user name.
                            AppHelper.logError("Khach dang ky tai xe thanh cong");
                            AppHelper.savePref(context, AppHelper.userKey, "1");

                            appData.setSelectedDriver(driver);
                            appData.setDriverId(driver.getDriverId());
                            AppHelper.logError("driver ID[" + appData.getDriverId() + "]");
                            appData.setUserName(driver.getPhone());
                            appData.setPassword(driver.getPassword());
                            AppHelper.savePref(context, AppHelper.driverIdKey,
                                    String.valueOf(driver
                                            .getDriverId()));
                            AppHelper.savePref(
                                    context,
                                    AppHelper.driverPhoneKey,
                                    driver.getPhone());
                            AppHelper.savePref(context,
                                    AppHelper.passLoginKey,
                                    driver.getPassword());
                        }
                        // Profile fields are saved in both flows. String.valueOf turns a null
                        // field into the text "null" instead of failing, while make, model, year
                        // and trim are passed as they are.
                        AppHelper
                                .savePref(
                                        context,
                                        AppHelper.driverPhoneKey,
                                        String.valueOf(driver
                                                .getPhone()));
                        AppHelper.savePref(context, AppHelper.nameKey,
                                String.valueOf(driver
                                        .getName()));
                        AppHelper.savePref(context, AppHelper.vehicleKey,
                                String.valueOf(driver
                                        .getVehicle()));
                        AppHelper.savePref(context, AppHelper.regNumKey,
                                String.valueOf(driver
                                        .getRegistryNumber()));
                        AppHelper.savePref(
                                context,
                                AppHelper.companyKey,
                                String.valueOf(driver
                                        .getCompany()));
                        AppHelper.savePref(context, AppHelper.avatarKey,
                                String.valueOf(driver
                                        .getAvatar()));
                        AppHelper.savePref(context, AppHelper.voteKey,
                                String.valueOf(driver
                                        .getRating()));
                        AppHelper.savePref(context, AppHelper.emailKey,
                                String.valueOf(driver
                                        .getEmail()));
                        AppHelper.savePref(context, AppHelper.makeKey,
                                driver.getMake());
                        AppHelper.savePref(context, AppHelper.modelKey,
                                driver.getModel());
                        AppHelper.savePref(context, AppHelper.yearKey,
                                driver.getYear());
                        AppHelper.savePref(context, AppHelper.trimKey,
                                driver.getTrim());
                        // save prices
                        AppHelper
                                .savePref(
                                        context,
                                        AppHelper.priceCountKey,
                                        String.valueOf(driver
                                                .getFareTiers().size()));
                        // The count under priceCountKey and the six prices[i][...] keys use the
                        // same names as the request. Keys for indexes at or above the new count,
                        // left by an earlier save, are not removed.
                        for (int i = 0; i < driver.getFareTiers().size(); ++i) {
                            FareTier ft = driver.getFareTiers().get(i);
                            AppHelper.savePref(
                                    context,
                                    "prices[" + i + "][id]",
                                    String.valueOf(ft
                                            .getTierId()));
                            AppHelper.savePref(
                                    context,
                                    "prices[" + i + "][ismile]",
                                    String.valueOf(ft
                                            .getKind()));
                            AppHelper.savePref(
                                    context,
                                    "prices[" + i + "][km]",
                                    String.valueOf(ft
                                            .getDistanceKm()));
                            AppHelper.savePref(
                                    context,
                                    "prices[" + i + "][price]",
                                    String.valueOf(ft.getPrice()));
                            AppHelper.savePref(
                                    context,
                                    "prices[" + i + "][title]",
                                    String.valueOf(ft.getTitleCode()));
                            AppHelper.savePref(
                                    context,
                                    "prices[" + i + "][money]",
                                    String.valueOf(ft.getCurrency()));
                        }

                        // Only user type 1 clears the ImageLoader cache, so images loaded before,
                        // such as an earlier avatar, are fetched again.
                        if (appData.getUserType() == 1) {
                            new ImageLoader(activity).clearCache();
                        }

                        // Sets the global online flag before the success dialog is shown.
                        AppHelper.isOnline = true;
                        ResultDialogFragment success = ResultDialogFragment
                                .newInstance(
                                        R.string.app_name,
                                        R.string.msg_update_success);
                        success.show(activity.getSupportFragmentManager(),
                                "dialogUpdatesuccess");
                        break;
                    }
                    // Notice 0 is the server's rejection; its dialog uses the notice title, while
                    // the parse and no-data failures use the app name.
                    case 0: // fail
                        AppHelper.logError("Notice that bai");
                        MessageDialogFragment errReg = MessageDialogFragment.newInstance(
                                R.string.title_notice,
                                R.string.msg_update_faile, context.getString(R.string.label_ok));
                        errReg.show(activity.getSupportFragmentManager(),
                                "dialogUpdatefaile");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppHelper.logError("try catch that bai");
                ActivityDriverReg activity = (ActivityDriverReg) context;
                MessageDialogFragment errConn = MessageDialogFragment.newInstance(
                        R.string.app_name,
                        R.string.msg_update_faile, context.getString(R.string.label_ok));
                errConn.show(activity.getSupportFragmentManager(),
                        "dialogUpdatefaile");
            }
        } else {
            AppHelper.logError("No data from server");
            ActivityDriverReg activity = (ActivityDriverReg) context;
            MessageDialogFragment errConn = MessageDialogFragment.newInstance(
                    R.string.app_name,
                    R.string.msg_update_faile, context.getString(R.string.label_ok));
            errConn.show(activity.getSupportFragmentManager(),
                    "dialogUpdatefaile");
        }
    }
}
