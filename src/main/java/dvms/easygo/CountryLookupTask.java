/*
 * Finds the country code for a latitude and longitude in the background and applies it to
 * MainActivity's country button. doInBackground first asks the platform Geocoder and, when that
 * yields no code or fails, falls back to the Google geocode JSON endpoint built from
 * DirectionsFetcher.googleApiUrl. onPostExecute looks the code up in the local database, saves it
 * as the chosen country preference and writes the country's fields into the button's tags, which
 * LoginClickListener later reads. With no code it uses the database country for 1 instead. On both
 * paths it re-enables the buttons and dismisses the wait dialog.
 */
package dvms.easygo;

import android.location.Address;
import android.location.Geocoder;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import dvms.easygo.model.Country;
import dvms.easygo.task.DirectionsFetcher;
import dvms.easygo.util.AppHelper;

import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONObject;

class CountryLookupTask extends AsyncTask<Double, Void, String> {
    /**
     * Set in doInBackground before either lookup runs; the online lookup reads it from here.
     */
    LatLng point;
    final MainActivity activity;

    CountryLookupTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Walks the results, then each result's address_components, then each component's types, and
     * returns the short_name of the first component typed country. Example: a component with types
     * ["country","political"] and short_name "VN" gives "VN". Any network, HTTP or JSON error is
     * swallowed and yields null.
     */
    private String lookupCountryCodeOnline() {
        // The client is closed both on the early return with a found code and on the fall-through
        // path.
        AndroidHttpClient client = AndroidHttpClient.newInstance(MainActivity.class.getName());
        String lookupURL;
        JSONArray addressComp;
        //-----neu googlemap ko dap ung thi truy cap url
        AppHelper.logDebug("Chay google map url");
        // The coordinates go in as plain doubles joined by a comma, and language=en asks for
        // English names.
        lookupURL = DirectionsFetcher.googleApiUrl + "/maps/api/geocode/json?latlng=" + point.latitude + "," + point.longitude + "&sensor=false&language=en";
        try {
            JSONObject response_json = null;

            String response = client.execute(new HttpGet(lookupURL), new BasicResponseHandler());
            response_json = new JSONObject(response);

            // get with a cast throws if results is missing or not an array; the catch below turns
            // that into a null result.
            JSONArray results = (JSONArray) response_json.get("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result_0 = (JSONObject) results.get(i);
                if (result_0.has("address_components")) {
                    addressComp = result_0.getJSONArray("address_components");
                    for (int j = 0; j < addressComp.length(); j++) {
                        JSONObject addressComponent = (JSONObject) addressComp.get(j);
                        JSONArray typesJsonArray = null;
                        if (addressComponent.has("types")) {
                            typesJsonArray = addressComponent.getJSONArray("types");
                            String value = null;
                            // value is set only on the first country type in this component, so a
                            // repeated country entry cannot overwrite it.
                            for (int l = 0; l < typesJsonArray.length(); l++) {
                                if ("country".equals(typesJsonArray.getString(l))) {
                                    if (value == null && addressComponent.has("short_name")) {
                                        value = addressComponent.getString("short_name");
                                    }
                                }
                            }
                            // Returning on the first component that has a country short_name ends
                            // all three loops at once.
                            if (null != value) {
                                client.close();
                                return value;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // nothing to do, just ignore
        }
        client.close();
        AppHelper.logInfo("ANDROID_HTTP_CLIENT");
        return null;
    }

    @Override
    protected String doInBackground(Double... params) {
        // params holds latitude then longitude; a first value of -1 signals that no location was
        // found.
        String result = null;
        AppHelper.logError("params[" + params[0] + "]");
        // The Double is unboxed for the comparison, so exactly -1.0 returns null at once and
        // onPostExecute takes the default-country path.
        if (params[0] == -1) {
            return null;
        }
        point = new LatLng(params[0], params[1]);

        // When no Geocoder backend is present, this block is skipped and only the online lookup
        // runs.
        if (Geocoder.isPresent()) {
            //----- goi googlemap lay mang adress----------
            try {
                AppHelper.logDebug("chay Geocoder ");
                AppHelper.logDebug("Start TaskCountries");
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                // Only one address is requested; its country code becomes the result, and an empty
                // list leaves result null.
                List<Address> addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
                // pick the first country we find, they are listed in order of detail
                if (addresses.size() > 0) {
                    result = addresses.get(0).getCountryCode();
                }
            } catch (Exception e) {
                // Any Geocoder failure, such as an IOException from the service, leaves result
                // null so the online lookup runs next.
                result = null;
            }
        }
        //neu ko co ket qua tra ve result = null
        if (result == null) {
            AppHelper.logInfo("Geocoder faile");
            // This runs on the background thread, so the blocking HTTP call stays off the UI
            // thread.
            result = lookupCountryCodeOnline();
        }
        return result;
    }


    // When the lookup completes, this needs to update the UI and enable input
    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            AppHelper.logInfo("Result not null");
            AppHelper.logInfo("Tim quoc gia theo ma " + result);
            // The code found is matched with findCountryByZipcode and saved, trimmed, under
            // chooseCountryKey.
            activity.selectedCountry = activity.dbHelper.findCountryByZipcode(result);
            AppHelper.savePref(activity, AppHelper.chooseCountryKey, result.trim());
            activity.countryButton.setText(activity.selectedCountry.getName());
            // Tag mapping: TAG_ID is id, TAG_ORDER is order, TAG_CODE is dial code, TAG_ZIPCODE is
            // zipcode and TAG_ZONE is zone. LoginClickListener reads the last three.
            activity.countryButton.setTag(R.id.TAG_ID, activity.selectedCountry.getId());
            activity.countryButton.setTag(R.id.TAG_ORDER, activity.selectedCountry.getOrder());
            activity.countryButton.setTag(R.id.TAG_CODE, activity.selectedCountry.getDialCode());
            activity.countryButton.setTag(R.id.TAG_ZIPCODE, activity.selectedCountry.getZipcode());
            activity.countryButton.setTag(R.id.TAG_ZONE, activity.selectedCountry.getZone());

            AppHelper.logInfo("*-*-*-*-*-*-*-*");
            AppHelper.logInfo("Quoc gia theo zip code");
            AppHelper.logInfo("name " + activity.selectedCountry.getName());
            AppHelper.logInfo("zipcode " + activity.selectedCountry.getZipcode());
            AppHelper.logInfo("code " + activity.selectedCountry.getDialCode());
            AppHelper.logInfo("order " + activity.selectedCountry.getOrder());
            AppHelper.logInfo("*-*-*-*-*-*-*-*");

            // "-1" means no language has been chosen yet. Only then does a zipcode of "vn" switch
            // the locale to vi and relabel both buttons. A chosen language gives label_ok, and
            // label_vn for Vietnam.
            String set_lang = AppHelper.getPrefOrDefault(activity, "set_lang", "-1");
            if (set_lang.equalsIgnoreCase("-1")) {
                if (activity.selectedCountry.getZipcode().trim().equalsIgnoreCase(
                        "vn")) {
                    AppHelper.setLanguage(activity, "vi");
                    activity.okButton
                            .setText(R.string.label_btn_login);
                    activity.countryButton
                            .setText(R.string.label_vn);
                }
            } else {
                activity.okButton.setText(R.string.label_ok);
                if (activity.selectedCountry.getZipcode().trim().equalsIgnoreCase("vn")) {
                    activity.countryButton.setText(R.string.label_vn);
                }
            }
        } else {
            AppHelper.logInfo("Result is null");
            // With no code, the country that getCountry returns for 1 is used; if that is null,
            // selectedCountry and the button keep their earlier values.
            Country selected = activity.dbHelper.getCountry(1);
            if (selected != null) {
                activity.selectedCountry = selected;
                activity.countryButton.setText(activity.selectedCountry.getName());
                activity.countryButton.setTag(R.id.TAG_ID, activity.selectedCountry.getId());
                activity.countryButton.setTag(R.id.TAG_ORDER, activity.selectedCountry.getOrder());
                activity.countryButton.setTag(R.id.TAG_CODE, activity.selectedCountry.getDialCode());
                activity.countryButton.setTag(R.id.TAG_ZIPCODE, activity.selectedCountry.getZipcode());
                activity.countryButton.setTag(R.id.TAG_ZONE, activity.selectedCountry.getZone());

                AppHelper.logInfo("*-*-*-*-*-*-*-*");
                AppHelper.logInfo("Quoc gia theo zip code");
                AppHelper.logInfo("name " + activity.selectedCountry.getName());
                AppHelper.logInfo("zipcode " + activity.selectedCountry.getZipcode());
                AppHelper.logInfo("code " + activity.selectedCountry.getDialCode());
                AppHelper.logInfo("name " + activity.selectedCountry.getOrder());
                AppHelper.logInfo("*-*-*-*-*-*-*-* con ket");
            }
        }
        // Both buttons are enabled on the success and the fallback paths, so input is not left
        // blocked after the lookup.
        activity.countryButton.setEnabled(true);
        activity.okButton.setEnabled(true);
        // The wait dialog is dismissed only if it exists and is still showing.
        if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
            activity.waitDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
