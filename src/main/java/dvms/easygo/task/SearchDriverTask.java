/*
 * Runs a driver search against the server for the app's zone on a background thread, then fills
 * the driver list screen with the results on the UI thread. doInBackground picks the server URL
 * and a per-zone "dvms" value from AppData's zone, posts the radius and coordinates, and returns
 * the ServerResponse. onPostExecute parses the JSON body into Driver objects with their FareTier
 * lists and sorts them. It then merges the companies and vehicle values seen into the activity's
 * lists, saves those lists to preferences and shows the drivers. When it shows nothing, it hides
 * the progress bar and shows the not-found notice instead.
 */
package dvms.easygo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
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
 * Takes three String parameters, radius, longitude and latitude in that order, and yields the raw
 * ServerResponse, or null when the zone is not recognised.
 */
public class SearchDriverTask extends AsyncTask<String, Void, ServerResponse> {
	private ActivityWindow activity;
	private Context context;
	private ImageView toggleView;
	private AppData appData;
	private boolean refresh = false;

	/**
	 * The context must be an ActivityWindow whose application object is AppData, because both
	 * casts run here and fail at construction otherwise. toggleView is only read later, for its
	 * selected state.
	 */
	public SearchDriverTask(Context context, ImageView toggleView,
			boolean refresh) {
		this.toggleView = toggleView;
		this.context = context;
		this.refresh = refresh;
		appData = (AppData) context.getApplicationContext();
		activity = (ActivityWindow) context;
	}

	/**
	 * Uses params[0], params[1] and params[2], so fewer than three parameters throw once a zone
	 * has matched.
	 */
	protected ServerResponse doInBackground(String... params) {

		AppHelper.logInfo("*********Zone = " + appData.getZone());
		// Select the server and the "dvms" value for the current zone
		String dvmsValue = "";
		// The matched zone's server URL goes into the static HttpClientUtil.currentServerUrl, which
		// the post request at the end reads. The assignment must come before that call.
		// getZone() must not be null, or this comparison throws. Matching ignores case.
		if (appData.getZone().equalsIgnoreCase("vn")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
			dvmsValue = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";

		} else if (appData.getZone().equalsIgnoreCase(
				context.getString(R.string.zone_asia))) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
			dvmsValue = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";

		} else if (appData.getZone().equalsIgnoreCase(
				context.getString(R.string.zone_eu))) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
			dvmsValue = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";

		} else if (appData.getZone().equalsIgnoreCase(
				context.getString(R.string.zone_latin_america))) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
			dvmsValue = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";

		} else if (appData.getZone().equalsIgnoreCase(
				context.getString(R.string.zone_mid_east_africa))) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
			dvmsValue = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";

		} else if (appData.getZone().equalsIgnoreCase(
				context.getString(R.string.zone_north_america))) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
			dvmsValue = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";

		} else {
			// An unmatched zone returns null before any request is sent, and onPostExecute treats
			// null the same as a failed request.
			AppHelper.logError("loi app server [" + appData.getZone()
					+ "]");
			return null;
		}

		// All values go out as strings, and the radius and coordinates are passed through exactly
		// as the caller gave them, without parsing.
		Map<String, String> dataPost = new HashMap<>();
		dataPost.put("flag", "DVMS_searchdriver");
		dataPost.put("dvms", dvmsValue);
		dataPost.put("radius", params[0]);
		dataPost.put("longitude", params[1]);
		dataPost.put("latitude", params[2]);

		return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, dataPost);
	}

	/**
	 * Runs on the UI thread after doInBackground, so every view lookup and activity call below
	 * happens there.
	 */
	protected void onPostExecute(ServerResponse result) {
		super.onPostExecute(result);
		// Only a status code of 200 counts as success. On success, getBody() carries the JSON array of
		// drivers.
		if (result == null || result.getStatusCode() != 200) {
			ProgressBar bar = (ProgressBar) activity
					.findViewById(R.id.list_progress);
			TextView tvNotice = (TextView) activity
					.findViewById(R.id.list_tv_notice);

			bar.setVisibility(View.GONE);
			tvNotice.setText(R.string.msg_driver_not_found);
			tvNotice.setVisibility(View.VISIBLE);
		} else {
			// Set on any 200 response, even one whose body holds no drivers.
			AppHelper.orderAlertEnabled = true;

			List<Driver> lstDriver = new ArrayList<>();
			// lstCompany and lstType collect distinct values in first-seen order through contains
			// checks; vehicles "car", "bike", "car" give ["car", "bike"].
			List<String> lstCompany = new ArrayList<>();
			List<String> lstType = new ArrayList<>();

			// A JSONException anywhere stops parsing at that element, but drivers added before it
			// are kept and still sorted and shown. A body that is not a JSON array leaves the list
			// empty, which ends in the not-found notice.
			try {
				JSONArray ja = new JSONArray(result.getBody());
				for (int i = 0; i < ja.length(); i++) {
					// Null array entries are skipped and add no driver.
					if (!ja.isNull(i)) {
						Driver driver = new Driver();
						JSONObject jsonCar = ja.getJSONObject(i);
						JSONObject info = jsonCar
								.getJSONObject("infos");
						int id = info.getInt("id");
						driver.setDriverId(id);
						String phone = info.getString("phone");
						driver.setPhone(phone);
						String name = info.getString("name");
						driver.setName(name);
						String type = info.getString("vehicle");
						driver.setVehicle(type);
						// The vehicle value is recorded here, before later fields are read. If a
						// later field of the same entry is missing, the value stays in lstType
						// even though that driver is never added.
						if (!lstType.contains(driver
								.getVehicle())) {
							lstType.add(driver.getVehicle());
						}
						String reg = info.getString("registrynumber");
						driver.setRegistryNumber(reg);
						String company = info.getString("company");
						driver.setCompany(company);
						// The company is likewise recorded before the remaining fields and the
						// prices array are read.
						if (!lstCompany.contains(driver.getCompany())) {
							lstCompany.add(driver.getCompany());
						}
						String avatar = info.getString("avatar");
						driver.setAvatar(avatar);
						AppHelper.logInfo("***" +  info.getString("devicekeydriver"));
						AppHelper.logInfo("***" +  info.getString("devicetypedriver"));
						driver.setDeviceKey( info.getString("devicekeydriver"));
						driver.setDeviceType(info.getString("devicetypedriver"));
						String make = info.getString("make");
						driver.setMake(make);
						String model = info.getString("model");
						driver.setModel(model);
						String year = info.getString("year");
						driver.setYear(year);
						String trim = info.getString("trim");
						driver.setTrim(trim);

						JSONArray fares = jsonCar
								.getJSONArray("prices");
						List<FareTier> price = new ArrayList<>();
						for (int j = 0; j < fares.length(); j++) {

							JSONObject fare = fares
									.getJSONObject(j);
							FareTier rate = new FareTier();
							int tierId = fare.getInt("id");
							rate.setTierId(tierId);
							double ratefee = fare.getDouble("price");
							rate.setPrice(ratefee);
							// "km" is read as an int, held in a double and cast back to int, so a
							// stored 5 ends as 5 again.
							double minkm = fare.getInt("km");
							rate.setDistanceKm((int) minkm);
							int title = fare.getInt("title");
							rate.setTitleCode(title);
							String money = fare.getString("money");
							rate.setCurrency(money);
							int ismile = fare.getInt("ismile");
							// The integer "ismile" value is passed through to the tier unchanged.
							rate.setKind(ismile);
							price.add(rate);
						}

						driver.setFareTiers(price);

						double vote = jsonCar.getDouble("vote");
						// The rating is narrowed from double to float, so a vote of 4.5 stays 4.5
						// but longer fractions may lose precision.
						driver.setRating((float) vote);

						double distance = jsonCar.getDouble("distance");
						driver.setDistance(distance);

						double longitude = jsonCar.getDouble("longitude");
						driver.setLongitude(longitude);

						double latitude = jsonCar.getDouble("latitude");
						driver.setLatitude(latitude);

						// A driver is added only after every field and all its fare tiers parsed
						// without an exception.
						lstDriver.add(driver);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Drivers are ordered by the Driver.distanceOrder comparator before being handed to
			// the adapter.
			Collections.sort(lstDriver, Driver.distanceOrder);
			AppHelper.logInfo("list Driver [" + lstDriver.size() + "]");
			for (int i = 0; i < lstCompany.size(); i++) {
				// New companies are appended to the activity's list and nothing is removed, so the
				// list keeps values from earlier searches.
				if (!activity.getDriverCompanies().contains(lstCompany.get(i))) {
					activity.getDriverCompanies().add(
							lstCompany.get(i));
				}
			}
			for (int i = 0; i < activity.getDriverCompanies().size(); i++) {
				AppHelper.logError(activity.getDriverCompanies().get(i));
			}
			for (int i = 0; i < lstType.size(); i++) {
				// Vehicle values are merged the same way into the activity's getVehicleMakes list.
				if (!activity.getVehicleMakes().contains(lstType.get(i))) {
					activity.getVehicleMakes().add(lstType.get(i));
				}
			}
			AppHelper.logDebug("-=-=-=-=-List type=-=-=-=-=-=-=");
			for (int i = 0; i < activity.getVehicleMakes().size(); i++) {
				AppHelper.logError(activity.getVehicleMakes().get(i));
			}
			// The counts are saved as strings before the items. With 3 companies, companySizeKey
			// holds "3" and the items go under itemCompanyPrefix plus 0, 1 and 2, so a reader can
			// rebuild each list from its count and the indexed keys.
			AppHelper.savePref(context, AppHelper.companySizeKey, activity.getDriverCompanies().size()+"");
			AppHelper.savePref(context, AppHelper.vehicleSizeKey, activity.getVehicleMakes().size()+"");
			
			for (int i = 0; i < activity.getDriverCompanies().size(); i++) {
				
				AppHelper.savePref(context, AppHelper.itemCompanyPrefix+i, activity.getDriverCompanies().get(i));
			}
			for (int i = 0; i < activity.getVehicleMakes().size(); i++) {
				
				AppHelper.savePref(context, AppHelper.itemTypePrefix+i, activity.getVehicleMakes().get(i));
			}
			
			AppHelper.logError("-=-=-=-=-=-=-=-=-=-");
			// Only a non-empty list touches the ListView. An empty result falls through to the
			// same not-found display used for a failed request.
			if (lstDriver.size() > 0) {
				ListView lv = (ListView) activity
						.findViewById(R.id.list_lv);
				RelativeLayout layout = (RelativeLayout) activity
						.findViewById(R.id.list_rela_progress);
				if (lv != null) {

					// An existing adapter is reused through setItems, and otherwise a new one is
					// created on this list. Either way the activity's driver items refer to the
					// same list object.
					ResultAdapter adapter = (ResultAdapter) lv
							.getAdapter();
					if (adapter != null) {
						AppHelper.logError("Adapter != null");
						adapter.setItems(lstDriver);
						activity.setDriverItems(lstDriver);
						adapter.notifyDataSetChanged();
					} else {
						AppHelper.logInfo("adapter null");
						adapter = new ResultAdapter(activity, lstDriver);
						lv.setAdapter(adapter);
						activity.setDriverItems(lstDriver);
						adapter.notifyDataSetChanged();
					}
					// The progress container is hidden only once the list has data, and then the
					// list is made visible.
					layout.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);

				} else {
					// Without a ListView in the current layout, the not-found notice is shown even
					// though drivers were parsed.
					ProgressBar progress = (ProgressBar) activity
							.findViewById(R.id.list_progress);
					TextView tvNotice = (TextView) activity
							.findViewById(R.id.list_tv_notice);

					progress.setVisibility(View.GONE);
					tvNotice.setText(R.string.msg_driver_not_found);
					tvNotice.setVisibility(View.VISIBLE);
				}
			} else {
				ProgressBar bar = (ProgressBar) activity
						.findViewById(R.id.list_progress);
				TextView tvNotice = (TextView) activity
						.findViewById(R.id.list_tv_notice);

				bar.setVisibility(View.GONE);
				tvNotice.setText(R.string.msg_driver_not_found);
				tvNotice.setVisibility(View.VISIBLE);
			}

			// Either value of refresh leads to the same calls: menu item 2 is set to the opposite
			// of toggleView's selected state, and 2 becomes the saved position.
			if (refresh) {
				activity.setMenuSelection(2,!toggleView.isSelected());
				activity.setSavedPosition(2);
			} else {
				activity.setMenuSelection(2,!toggleView.isSelected());
				activity.setSavedPosition(2);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		// No setup happens before the background work beyond the superclass call.
		super.onPreExecute();
	}
	
}
