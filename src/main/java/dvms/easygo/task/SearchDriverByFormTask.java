/*
 * Runs a driver search built from form fields. execute receives seven strings and doInBackground
 * hands them to searchDrivers. searchDrivers picks the server URL and "dvms" value from the
 * application's zone and posts the search. onPostExecute passes the reply to showResults on the UI
 * thread, which parses the JSON array into Driver objects with their FareTier lists, sorts them by
 * name, rebuilds the activity's floating list panel and gives the list to both the adapter and the
 * activity. It then merges the companies and vehicle names seen into the activity's lists and
 * writes them to preferences. Each run overwrites the shared static
 * HttpClientUtil.currentServerUrl and AppHelper.orderAlertEnabled.
 */
package dvms.easygo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dvms.easygo.ActivityWindow;
import dvms.easygo.R;
import adapter.ResultAdapter;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.model.FareTier;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one driver search off the UI thread and shows the outcome in the activity's floating list
 * panel, then merges and saves the companies and vehicle types seen.
 */
public class SearchDriverByFormTask extends AsyncTask<String, Void, ServerResponse> {

    /**
     * Same object as context, kept with its activity type so showResults can call the
     * ActivityWindow methods for the floating panel and the driver, company and vehicle lists.
     */
    ActivityWindow activity;
    private Context context;
    /**
     * Read only for its zone, which decides both the server URL and the "dvms" value of the
     * request.
     */
    private AppData appData;

    /**
     * The context must be an ActivityWindow whose application object is an AppData, otherwise the
     * casts throw ClassCastException.
     */
    public SearchDriverByFormTask(Context context) {
        this.context = context;
        // Taken from getApplicationContext, so appData is the process-wide application object, not
        // the activity passed in.
        appData = (AppData) context.getApplicationContext();
        this.activity = (ActivityWindow) context;
    }

    @Override
    protected ServerResponse doInBackground(String... params) {
        // Runs on the background thread, so no views are touched here.
        return searchDrivers(params);
    }

    @Override
    protected void onPostExecute(ServerResponse result) {
        // Runs on the UI thread, so the panel can be rebuilt safely.
        showResults(result);
    }

    /**
     * Does nothing beyond the default; no panel or progress view is set up until the reply arrives
     * in showResults.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Expects at least seven arguments in this order: company, driver name, registry number,
     * phone, radius, longitude, latitude. Fewer throws ArrayIndexOutOfBoundsException.
     */
    protected ServerResponse searchDrivers(String... params) {
        AppHelper.logInfo("Zone = " + appData.getZone());
        // Assigned in every matched branch. The unmatched branch returns before the map is built,
        // so dvmsKey is always set where it is used.
        String dvmsKey;
        // The zone is matched ignoring case, and each zone sets both the
        // server URL and its own "dvms" value. A null zone throws NullPointerException.
        if (appData.getZone().equalsIgnoreCase("vn")) {
            // The chosen URL is kept in the shared static field, so the post below and any later
            // reader of that field use this zone's server.
            HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
            // A fixed string per zone, sent unchanged as the "dvms" form field. The branches
            // differ only in this value and in the URL.
            dvmsKey =
                "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_asia))) {
            // Unlike "vn", the remaining zones are compared against string resources, so the text
            // they match comes from the app's resources.
            HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
            dvmsKey =
                "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_eu))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
            dvmsKey =
                "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_latin_america))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
            dvmsKey =
                "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_mid_east_africa))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
            dvmsKey =
                "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase(
            context.getString(R.string.zone_north_america))) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
            dvmsKey =
                "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";
        } else {
            // An unmatched zone sends no request; the null result is shown as "driver not found".
            AppHelper.logError("loi app server [" + appData.getZone() + "]");

            return null;
        }
        // No search field is checked or trimmed here. Null or empty values go into the map as they
        // are, in the order company, name, registry number, phone, radius, longitude, latitude.
        Map<String, String> param = new HashMap<String, String>();
        // The same flag is sent by the vote search, which replaces the four form fields with
        // "searchvote" set to "1".
        param.put("flag", "DVMS_searchdriver");
        param.put("dvms", dvmsKey);
        param.put("company", params[0]);
        param.put("drivername", params[1]);
        param.put("registrynumber", params[2]);
        param.put("phone", params[3]);
        param.put("radius", params[4]);
        param.put("longitude", params[5]);
        param.put("latitude", params[6]);
        // Posts to the URL stored above for the matched zone.
        return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, param);
    }

    /**
     * Called from onPostExecute on the UI thread. It finds its views through the activity after
     * showFloatingView has inflated layout_list, so the panel must be shown before any lookup.
     */
    protected void showResults(ServerResponse response) {
        super.onPreExecute();
        // A null response, a status other than 200 or an empty JSON array all lead to the same
        // "not found" panel.
        if (response == null || response.getStatusCode() != 200
            || response.getBody().equalsIgnoreCase("[]")) {
            // Removes any earlier floating view first so only one list panel is on screen.
            if (activity.getFloatingView() != null) {
                activity.getContentFrame().removeView(activity.getFloatingView());
            }
            // showFloatingView inflates layout_list into the activity, after which getFloatingView
            // returns the new panel. The animation and the findViewById calls below rely on that
            // order.
            activity.showFloatingView(R.layout.layout_list);

            Animation animEnter = AnimationUtils.loadAnimation(activity, R.anim.anim_enter);
            activity.getFloatingView().startAnimation(animEnter);

            // findViewById searches the whole activity, so these resolve to the views of the panel
            // just shown.
            ProgressBar pbList = (ProgressBar) activity.findViewById(R.id.list_progress);
            TextView tvNotice = (TextView) activity.findViewById(R.id.list_tv_notice);
            pbList.setVisibility(View.GONE);
            tvNotice.setText(R.string.msg_driver_not_found);
            tvNotice.setVisibility(View.VISIBLE);
            return;
        }
        // Set only once a response has passed the checks above.
        AppHelper.orderAlertEnabled = true;
        // Filled per array entry: drivers for the list, companies and types for the lookup lists
        // merged into the activity at the end.
        List<Driver> drivers = new ArrayList<Driver>();
        List<String> companies = new ArrayList<String>();
        List<String> types = new ArrayList<String>();
        try {
            // The body must be a JSON array. An object or malformed text throws JSONException
            // here, leaving all three lists empty, so the not-found notice is shown and the merge
            // adds nothing.
            JSONArray jArray = new JSONArray(response.getBody());
            for (int i = 0; i < jArray.length(); i++) {
                // Null array entries are skipped.
                if (!jArray.isNull(i)) {
                    Driver driver = new Driver();
                    if (!jArray.isNull(i)) {
                        JSONObject obj = jArray.getJSONObject(i);
                        // Every key read below is required. A missing key throws JSONException,
                        // which ends the loop. Drivers parsed before the failing entry are still
                        // shown.
                        JSONObject info = obj.getJSONObject("infos");
                        // Android's getInt also accepts a numeric string, so an "id" of "12" is
                        // read as 12, while a non-numeric value throws.
                        driver.setDriverId(info.getInt("id"));
                        driver.setPhone(info.getString("phone"));
                        driver.setName(info.getString("name"));
                        driver.setVehicle(info.getString("vehicle"));
                        // Vehicle types are collected without duplicates. Companies are collected
                        // as they come and deduplicated when merged below.
                        if (!types.contains(driver.getVehicle())) {
                            types.add(driver.getVehicle());
                        }
                        driver.setRegistryNumber(info.getString("registrynumber"));
                        driver.setCompany(info.getString("company"));
                        // Added once per driver, so three drivers of the same company add it three
                        // times here. The merge loop further down keeps one copy.
                        companies.add(driver.getCompany());
                        driver.setAvatar(info.getString("avatar"));

                        AppHelper.logInfo("***" + info.getString("devicekeydriver"));

                        AppHelper.logInfo("***" + info.getString("devicetypedriver"));
                        driver.setDeviceKey(info.getString("devicekeydriver"));
                        driver.setDeviceType(info.getString("devicetypedriver"));
                        driver.setMake(info.getString("make"));
                        driver.setModel(info.getString("model"));
                        driver.setYear(info.getString("year"));
                        driver.setTrim(info.getString("trim"));
                        // "prices" must be an array. An empty array gives the driver an empty tier
                        // list rather than failing.
                        JSONArray tiers = obj.getJSONArray("prices");
                        List<FareTier> fareTiers = new ArrayList<FareTier>();
                        for (int j = 0; j < tiers.length(); j++) {
                            JSONObject tier = tiers.getJSONObject(j);
                            FareTier fareTier = new FareTier();
                            // Each tier needs all six keys. A tier missing one throws
                            // JSONException, so its driver is never added.
                            fareTier.setTierId(tier.getInt("id"));
                            fareTier.setPrice(tier.getDouble("price"));
                            fareTier.setDistanceKm(tier.getInt("km"));
                            fareTier.setTitleCode(tier.getInt("title"));
                            fareTier.setCurrency(tier.getString("money"));
                            fareTier.setKind(tier.getInt("ismile"));
                            fareTiers.add(fareTier);
                        }
                        driver.setFareTiers(fareTiers);
                        // "vote" is read as a double and narrowed to float for the rating.
                        driver.setRating((float) obj.getDouble("vote"));
                        driver.setDistance(obj.getDouble("distance"));
                        driver.setLatitude(obj.getDouble("latitude"));
                        driver.setLongitude(obj.getDouble("longitude"));

                        // Reached only after every key has been read, so an entry that fails part
                        // way is never half-added.
                        drivers.add(driver);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorted before reaching the adapter, so list positions follow name order.
        Collections.sort(drivers, Driver.nameOrder);
        // Same replace-then-show sequence as the not-found path. It runs for every response that
        // passed the checks, whether or not any driver was parsed.
        if (activity.getFloatingView() != null) {
            activity.getContentFrame().removeView(activity.getFloatingView());
        }
        activity.showFloatingView(R.layout.layout_list);

        Animation animEnter = AnimationUtils.loadAnimation(activity, R.anim.anim_enter);
        activity.getFloatingView().startAnimation(animEnter);

        // Zero drivers after parsing falls to the not-found notice. For example, a body of
        // "[null]" passes the "[]" check but yields no driver.
        if (drivers.size() > 0) {

            ListView lvDriver = (ListView) activity.findViewById(R.id.list_lv);
            RelativeLayout rlProgress = (RelativeLayout) activity
                .findViewById(R.id.list_rela_progress);
            // If layout_list holds no list_lv view, the else branch shows the same not-found
            // notice as an empty result.
            if (lvDriver != null) {
                // Reuses the list's existing adapter when there is one. Both branches also store
                // the same list in the activity, so positions in the adapter and the activity
                // match.
                ResultAdapter adapter = (ResultAdapter) lvDriver.getAdapter();
                if (adapter != null) {
                    AppHelper.logError("Adapter != null");
                    adapter.setItems(drivers);
                    activity.setDriverItems(drivers);
                    // Makes the ListView redraw its rows from the items just set.
                    adapter.notifyDataSetChanged();
                } else {

                    AppHelper.logInfo("adapter null");
                    adapter = new ResultAdapter(activity, drivers);
                    lvDriver.setAdapter(adapter);
                    activity.setDriverItems(drivers);
                    adapter.notifyDataSetChanged();
                }
                // Swaps which of the two is visible: the loading layout is hidden and the list is
                // shown.
                rlProgress.setVisibility(View.GONE);
                lvDriver.setVisibility(View.VISIBLE);
                // The listener is given this task. setOnItemClickListener replaces any listener
                // set by an earlier run.
                lvDriver.setOnItemClickListener(new ResultClickListener(this));

            } else {
                ProgressBar pbList = (ProgressBar) activity.findViewById(R.id.list_progress);
                TextView tvNotice = (TextView) activity.findViewById(R.id.list_tv_notice);
                pbList.setVisibility(View.GONE);
                tvNotice.setText(R.string.msg_driver_not_found);
                tvNotice.setVisibility(View.VISIBLE);
            }
        } else {
            ProgressBar pbList = (ProgressBar) activity.findViewById(R.id.list_progress);
            TextView tvNotice = (TextView) activity.findViewById(R.id.list_tv_notice);
            pbList.setVisibility(View.GONE);
            tvNotice.setText(R.string.msg_driver_not_found);
            tvNotice.setVisibility(View.VISIBLE);
        }

        AppHelper.logError("-=-=-=Taskk search Name Driver tu dien-=-=-=-=-=-=-");
        // Merges into the activity's lists without duplicates, keeping the order in which entries
        // were first seen.
        for (int j = 0; j < companies.size(); j++) {
            // contains compares with equals, so the check is case-sensitive. "Taxi" and "taxi" are
            // kept as two entries.
            if (!activity.getDriverCompanies().contains(companies.get(j))) {
                activity.getDriverCompanies().add(companies.get(j));
            }
        }
        // Logs the whole merged list, not only the names added by this run.
        for (int j = 0; j < activity.getDriverCompanies().size(); j++) {
            AppHelper.logError(activity.getDriverCompanies().get(j));
        }
        // Vehicle names read from the drivers go into the list the activity exposes as vehicle
        // makes, with the same first-seen, case-sensitive deduplication as companies.
        for (int j = 0; j < types.size(); j++) {
            if (!activity.getVehicleMakes().contains(types.get(j))) {
                activity.getVehicleMakes().add(types.get(j));
            }
        }
        AppHelper.logDebug("-=-=-=-=-List type=-=-=-=-=-=-=");
        for (int j = 0; j < activity.getVehicleMakes().size(); j++) {
            AppHelper.logError(activity.getVehicleMakes().get(j));
        }
        // persist the collected companies and vehicle types in preferences
        AppHelper.savePref(context, AppHelper.companySizeKey, activity.getDriverCompanies().size()
            + "");
        // Sizes are stored as decimal strings. Five companies save "5", which is how many indexed
        // item keys a reader should load.
        AppHelper
            .savePref(context, AppHelper.vehicleSizeKey, activity.getVehicleMakes().size() + "");
        // Keys run from prefix+0 to prefix+(size-1) in list order, so together with the saved size
        // they describe each whole list.
        for (int j = 0; j < activity.getDriverCompanies().size(); j++) {
            AppHelper.savePref(context, AppHelper.itemCompanyPrefix + j, activity
                .getDriverCompanies().get(j));
        }
        for (int j = 0; j < activity.getVehicleMakes().size(); j++) {
            AppHelper.savePref(context, AppHelper.itemTypePrefix + j, activity.getVehicleMakes()
                .get(j));
        }
        AppHelper.logError("-=-=-=-=-=-=-=-=-=-");
    }
}
