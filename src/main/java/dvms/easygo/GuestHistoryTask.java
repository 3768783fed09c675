/*
 * Loads the customer's trip history from the regional server and shows it in ActivityHistory's
 * list. onPreExecute shows a cancelable wait dialog, and doInBackground calls fetchHistory to pick
 * the server by zone and post the customer id. onPostExecute passes the reply to showHistory,
 * which turns each JSON object into a Booking, fills historyList and sets the adapter and click
 * listener. A null reply, another status, an empty "[]" list or bad JSON shows the empty-history
 * notice instead.
 */
package dvms.easygo;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import adapter.GuestHistoryAdapter;
import dialog.MessageDialogFragment;
import dvms.easygo.model.Booking;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result type is Object, but doInBackground only ever returns a ServerResponse or null, which
 * onPostExecute casts back.
 */
class GuestHistoryTask extends AsyncTask<String, Void, Object> {

	final ActivityHistory activity;
	/**
	 * Created in onPreExecute and dismissed at the end of showHistory; null until the task runs.
	 */
	ProgressDialog progressDialog;

	GuestHistoryTask(ActivityHistory activityHistory) {
		activity = activityHistory;
	}

	/**
	 * The params are not read; the request uses only the zone and the customer id from
	 * activity.appData.
	 */
	protected ServerResponse fetchHistory(String... params) {
		String dvms = null;
		AppHelper.logInfo("Zone = " + activity.appData.getZone());
		// Pick the server and its key for the selected zone
		if (activity.appData.getZone().equalsIgnoreCase("vn")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
			dvms = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
		} else if (activity.appData.getZone().equalsIgnoreCase("Asia Pacific")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
			dvms = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
		} else if (activity.appData.getZone().equalsIgnoreCase("Europe")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
			dvms = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
		} else if (activity.appData.getZone().equalsIgnoreCase("Latin America")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
			dvms = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
		} else if (activity.appData.getZone().equalsIgnoreCase(
				"Middle East and Africa")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
			dvms = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
		} else if (activity.appData.getZone().equalsIgnoreCase(
				"North America")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
			dvms = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";
		} else {
			// An unmatched zone skips the request; the null result makes showHistory show the
			// empty-history notice.
			return null;
		}
		Map<String, String> paramsAdd = new HashMap<String, String>();

		paramsAdd.put("idcustomer",
				String.valueOf(activity.appData.getCustomerId()));
		paramsAdd.put("flag", "DVMS_historycustomer");
		paramsAdd.put("dvms", dvms);

		// currentServerUrl was set in the matching branch, so the post goes to that zone's server.
		return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, paramsAdd);
	}

	protected void showHistory(ServerResponse response) {
		super.onPostExecute(response);
		// Only a body of exactly [] counts as empty; any other body goes to the parser.
		if (response != null && response.getStatusCode() == 200 && !response.getBody().equals("[]")) {
			try {
				// The list is replaced before parsing, so rows parsed before a failure stay in
				// historyList but are never put in an adapter.
				activity.historyList = new ArrayList<Booking>();
				JSONArray arr = new JSONArray(response.getBody());
				JSONObject obj;
				for (int i = 0; i < arr.length(); i++) {
					obj = arr.getJSONObject(i);
					// name_driver, number_registry, phone_driver and datetime are required; a
					// missing one throws JSONException and shows the notice.
					String driverName = obj.getString("name_driver");
					String regNumber = obj.getString("number_registry");
					String driverPhone = obj.getString("phone_driver");
					String sDate = obj.getString("datetime");
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(AppHelper.parseToMillis(sDate));

					// Price and coordinates default to -1 when the field is JSON null or absent,
					// e.g. a row with price null keeps price -1.
					double price = -1, long_begin = -1, lat_begin = -1, long_end = -1, lat_end = -1;
					if (!obj.isNull("price")) {
						price = obj.getDouble("price");
					}
					if (!obj.isNull("longitude_begin")) {
						long_begin = obj.getDouble("longitude_begin");
					}
					if (!obj.isNull("latitude_begin")) {
						lat_begin = obj.getDouble("latitude_begin");
					}
					if (!obj.isNull("longitude_end")) {
						long_end = obj.getDouble("longitude_end");
					}
					if (!obj.isNull("latitude_end")) {
						lat_end = obj.getDouble("latitude_end");
					}

					Booking booking = new Booking();
					booking.setName(driverName);
					booking.setPhone(driverPhone);
					booking.setRegNumber(regNumber);
					booking.setDate(calendar);
					booking.setPrice(price);
					booking.setPickupLat(lat_begin);
					booking.setPickupLng(long_begin);
					booking.setDestinationLat(lat_end);
					booking.setDestinationLng(long_end);
					AppHelper.logError(booking.getPickupLat() + "");
					AppHelper.logError(booking.getPickupLng() + "");
					AppHelper.logError(booking.getPickupLat() + "");
					AppHelper.logError(booking.getDestinationLng() + "");
					activity.historyList.add(booking);
				}
				GuestHistoryAdapter adapter = new GuestHistoryAdapter(activity,
						activity.historyList);
				activity.listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// The click listener is attached only after the adapter holds the new list.
				activity.listView.setOnItemClickListener(activity.itemClickListener);
			} catch (JSONException e) {
				e.printStackTrace();
				MessageDialogFragment fr = MessageDialogFragment
						.newInstance(R.string.title_notice,
								R.string.msg_empty_his,
								activity.getString(R.string.label_ok));
				fr.show(activity.getSupportFragmentManager(), "msgError");
			}

		} else {
			MessageDialogFragment fr = MessageDialogFragment.newInstance(
					R.string.title_notice, R.string.msg_empty_his,
					activity.getString(R.string.label_ok));
			fr.show(activity.getSupportFragmentManager(), "msgError");
		}
		// Reached after both the list path and the notice path, so the wait dialog closes in
		// either case.
		progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(String... params) {
		return fetchHistory(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showHistory((ServerResponse) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		// Back closes only the dialog; the request keeps running and showHistory still fills the
		// list.
		progressDialog.setCancelable(true);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.label_wait));
		progressDialog.show();
	}
}
