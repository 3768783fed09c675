/*
 * Runs a driver search by vote around a point. execute receives radius, longitude and latitude,
 * and requestDrivers posts them in the background. onPostExecute casts the reply and passes it to
 * onSearchResult on the UI thread. Unlike the form search, onSearchResult does not inflate a
 * panel. It writes into list views that must already be on screen in the activity, sorts drivers
 * by rating, and finally sets menu item 4 from the filter button's state. Each run overwrites the
 * static HttpClientUtil.currentServerUrl and AppHelper.orderAlertEnabled, and appends to the
 * activity's company and vehicle lists, which are then saved to preferences.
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
 * Searches for drivers around a point on the zone's server, shows them sorted in the result
 * list, and merges their companies and vehicle types into the activity's lists and saved
 * preferences. doInBackground and onPostExecute only forward to the typed methods below.
 */
public class SearchDriverByVoteTask extends AsyncTask<String, Void, Object> {
	/**
	 * Set by the caller and read only at the end of onSearchResult.
	 */
	private boolean refresh = false;
	private Context context;
	private ActivityWindow activity;
	private AppData appData;
	/**
	 * Its selected state is read after a non-empty 200 reply, so it must be non-null whenever such
	 * a reply can arrive.
	 */
	private ImageView filterButton;

	public SearchDriverByVoteTask(Context context, ImageView filterButton, boolean refresh) {
		this.context = context;
		this.filterButton = filterButton;
		this.refresh = refresh;
		// The context must be an ActivityWindow. Any other context throws ClassCastException here,
		// when the task is built.
		this.activity = (ActivityWindow) context;
		// Read only for its zone, which picks the URL and the "dvms" value.
		appData = (AppData) context.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
	}
	
	/**
	 * request list drivers
	 */
	protected ServerResponse requestDrivers(String... params) {
		// params must hold radius, longitude and latitude in that order. Fewer than three values
		// throws ArrayIndexOutOfBoundsException. The zone picks both the URL and the key,
		// and the URL is kept in the static HttpClientUtil.currentServerUrl for the post below.
		String dvmsKey;
		AppHelper.logInfo("Zone = " + appData.getZone());
		// "vn" is compared literally. The other zones are compared with localized string
		// resources. All comparisons ignore case.
		if (appData.getZone().equalsIgnoreCase("vn")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
			// The same per-zone values as the form search, so both searches reach the same server
			// with the same "dvms" field.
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
			// An unknown zone sends no request and returns null, which onSearchResult shows as
			// "driver not found".
			AppHelper.logError("loi app server [" + appData.getZone() + "]");
			return null;
		}
		
		// All keys and values put here are strings, even though the map is raw.
		Map map = new HashMap();
		map.put("flag", "DVMS_searchdriver");
		map.put("dvms", dvmsKey);
		// The only field this request adds over the form search. It leaves out the company, name,
		// registry and phone fields.
		map.put("searchvote", "1");
		map.put("radius", params[0]);	
		map.put("longitude", params[1]);
		map.put("latitude", params[2]);
		
		// A null from postRequest takes the same not-found path as an unknown zone.
		return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, map);
	}
	
	/**
	 * handle request
	 */
	protected void onSearchResult(ServerResponse response) {
		// This runs from onPostExecute on the UI thread, so views can be touched directly.
		super.onPostExecute(response);
		
		// A null response, a status other than 200 and a literal "[]" body all end in the same
		// not-found notice.
		if(response == null || response.getStatusCode() != 200 || response.getBody().equalsIgnoreCase("[]")) {
			// The views are looked up in the activity, not in a panel created here, so layout_list
			// must already be shown. If list_tv_notice is absent, nothing is displayed.
			TextView notice = (TextView) activity.findViewById(R.id.list_tv_notice);
			ProgressBar pb = (ProgressBar) activity.findViewById(R.id.list_progress);
			if (notice != null) {
				notice.setText(R.string.msg_driver_not_found);
				notice.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
			}
			return;
		} else {
			// This is set for any non-empty 200 response, even if parsing then yields no drivers.
			AppHelper.orderAlertEnabled = true;
			
			// listDriver feeds the list, and listCompany and listVehicle feed the lookup lists
			// merged into the activity below.
			List<Driver> listDriver = new ArrayList<Driver>();
			List<String> listCompany = new ArrayList<String>();
			List<String> listVehicle = new ArrayList<String>();
			
			JSONArray jsonArr;
			
			try {
				// A JSONException stops the whole loop. Drivers parsed before the bad entry are
				// still sorted and shown.
				jsonArr = new JSONArray(response.getBody());			
				for (int i = 0; i < jsonArr.length(); i++) {
					// Null entries are skipped, so "[null, {...}]" yields one driver.
					if (jsonArr.isNull(i)) continue;

					Driver driver = new Driver();					
					// An entry that is not an object, such as a number, throws JSONException here
					// and ends the loop at that entry.
					JSONObject json = jsonArr.getJSONObject(i);
					// Driver fields sit in "infos". Prices, vote, distance and coordinates are on
					// the entry itself.
					JSONObject info = json.getJSONObject("infos");

					driver.setDriverId(info.getInt("id"));
					driver.setPhone(info.getString("phone"));
					driver.setName(info.getString("name"));
					driver.setVehicle(info.getString("vehicle"));	
					// listVehicle keeps first-seen order with no repeats.
					if (!listVehicle.contains(driver.getVehicle())) {
						listVehicle.add(driver.getVehicle());
					}
					
					driver.setRegistryNumber(info.getString("registrynumber"));
					driver.setCompany(info.getString("company"));
					if (!listCompany.contains(driver.getCompany())) {
						listCompany.add(driver.getCompany());
					}
					listCompany.add(driver.getCompany());

					driver.setAvatar(info.getString("avatar"));
					AppHelper.logInfo("***" + info.getString("devicekeydriver"));
					AppHelper.logInfo("***" + info.getString("devicetypedriver"));
					driver.setDeviceKey(info.getString("devicekeydriver"));
					driver.setDeviceType(info.getString("devicetypedriver"));					
					driver.setMake(info.getString("make"));
					driver.setModel(info.getString("model"));
					driver.setYear(info.getString("year"));
					driver.setTrim(info.getString("trim"));
					
					// "prices" must be an array. An empty one gives the driver an empty tier list.
					JSONArray fares = json.getJSONArray("prices");
					List<FareTier> listFareTier = new ArrayList<FareTier>();
					for (int j = 0; j < fares.length(); j++) {
						JSONObject fare = fares.getJSONObject(j);
						FareTier ft = new FareTier();
						// Each tier needs all six keys. Missing one throws before the driver is
						// added to listDriver.
						ft.setTierId(fare.getInt("id"));
						ft.setPrice(fare.getDouble("price"));
						ft.setDistanceKm(fare.getInt("km"));
						ft.setTitleCode(fare.getInt("title"));
						ft.setCurrency(fare.getString("money"));
						ft.setKind(fare.getInt("ismile"));						
						listFareTier.add(ft);
					}
					driver.setFareTiers(listFareTier);

					// "vote" is read as a double and narrowed to float. It is the value
					// ratingOrder sorts by below.
					driver.setRating((float) json.getDouble("vote"));
					driver.setDistance(json.getDouble("distance"));
					driver.setLongitude(json.getDouble("longitude"));
					driver.setLatitude(json.getDouble("latitude"));

					// Reached only after every field is read, so a failing entry is never
					// half-added.
					listDriver.add(driver);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			/* sort result list */
			Collections.sort(listDriver, Driver.ratingOrder);
			
			/* update result list to UI */
			if (listDriver.size() > 0) {
				// Both views come from layout_list, which must already be on screen.
				ListView lv = (ListView) activity.findViewById(R.id.list_lv);			
				RelativeLayout rlProgress = (RelativeLayout) activity.findViewById(R.id.list_rela_progress);
				if(lv != null){		
					// The progress layout is hidden only when the list view exists.
					rlProgress.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				
				// The adapter is created on the first result and reused on later runs, so a
				// refresh swaps its data in place.
				ResultAdapter adapter = (ResultAdapter) lv.getAdapter();
				// A new adapter is read by the ListView when it is set, so no notify call is
				// needed on this branch.
				if (adapter == null) {
					adapter = new ResultAdapter(activity, listDriver);
					lv.setAdapter(adapter);
				} else {
					// setItems takes the new list, and notifyDataSetChanged then redraws the rows.
					adapter.setItems(listDriver);
					adapter.notifyDataSetChanged();
				}
			} else {
				TextView notice = (TextView) activity.findViewById(R.id.list_tv_notice);
				ProgressBar pb = (ProgressBar) activity.findViewById(R.id.list_progress);
				if (notice != null) {
					notice.setText(R.string.msg_driver_not_found);
					notice.setVisibility(View.VISIBLE);
					pb.setVisibility(View.GONE);
				}
			}
			
			// The activity's driver list is replaced even when the parse produced no drivers.
			activity.setDriverItems(listDriver);
			AppHelper.logError("-=-=-=Taskk search vote Company tu dien-=-=-=-=-=-=-");
			// Merging keeps existing entries and appends only new ones, so these lists never
			// shrink here.
			for(int i = 0; i < listCompany.size(); i++) {
				// contains uses equals, so repeats in listCompany are added once, and the check is
				// case-sensitive ("Taxi" and "taxi" stay separate).
				if(!activity.getDriverCompanies().contains(listCompany.get(i))) {
					activity.getDriverCompanies().add(listCompany.get(i));
				}
			}
			
			// Logs the whole merged list, not only this run's additions.
			for(int i = 0; i < activity.getDriverCompanies().size(); i++) {
				AppHelper.logError(activity.getDriverCompanies().get(i));
			}
			
			// Vehicle names go into the list the activity exposes as vehicle makes, keeping
			// first-seen order.
			for(int i = 0; i < listVehicle.size(); i++) {
				if(!activity.getVehicleMakes().contains(listVehicle.get(i))) {
					activity.getVehicleMakes().add(listVehicle.get(i));
				}
			}
			AppHelper.logDebug("-=-=-=-=-List type=-=-=-=-=-=-=");
			for(int i = 0; i < activity.getVehicleMakes().size(); i++) {
				AppHelper.logError(activity.getVehicleMakes().get(i));
			}
			
			//save
			AppHelper.savePref(context, AppHelper.companySizeKey, activity.getDriverCompanies().size() + "");
			// The count is saved alongside one key per item. For example, three companies are
			// stored as "3" and itemCompanyPrefix+0 through +2.
			AppHelper.savePref(context, AppHelper.vehicleSizeKey, activity.getVehicleMakes().size() + "");

			// Index keys start at 0 and follow list order, so a reader can rebuild the lists in
			// the order entries were first merged.
			for(int i = 0; i < activity.getDriverCompanies().size(); i++) {
				AppHelper.savePref(context, AppHelper.itemCompanyPrefix+i, activity.getDriverCompanies().get(i));
			}
			for(int i = 0; i < activity.getVehicleMakes().size(); i++) {
				AppHelper.savePref(context, AppHelper.itemTypePrefix+i, activity.getVehicleMakes().get(i));
			}
			
			AppHelper.logError("-=-=-=-=-=-=-=-=-=-");
			
			if (refresh) {
				// Menu item 4 is selected as the inverse of the filter button's current state.
				activity.setMenuSelection(4, !filterButton.isSelected());
				// Records the same index that was just selected as the saved menu position.
				activity.setSavedPosition(4);
			} else {
				activity.setMenuSelection(4, !filterButton.isSelected());
				activity.setSavedPosition(4);
			}
		}		
	}
	
	@Override
	protected Object doInBackground(String... params) {
		// The array handed to execute must itself be a String[]. AsyncTask's bridge method casts it,
		// and any other array type throws ClassCastException.
		return requestDrivers(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// doInBackground returns either a ServerResponse or null, and null passes the cast, so
		// this cast cannot fail.
		onSearchResult((ServerResponse) result);
	}
}
