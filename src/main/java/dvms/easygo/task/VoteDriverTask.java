/*
 * Sends a customer's vote for a driver on a background thread. sendVote resets static trip state
 * in AppHelper, chooses the server URL and the matching "dvms" value from the app's zone, and
 * posts the driver id, customer id and vote taken from params[0], params[1] and params[2].
 * onVoteSent then finishes the hosting activity and clears the selected driver in AppData.
 */
package dvms.easygo.task;

import android.content.Context;
import android.os.AsyncTask;

import dvms.easygo.ActivityWindow;
import dvms.easygo.R;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a customer's vote for a driver to the zone's server, then closes the activity.
 */
public class VoteDriverTask extends AsyncTask<String, Void, Object> {
	/**
	 * Taken from the application context when the task is built, and used on both the background
	 * and UI threads.
	 */
	private AppData appData;
	private Context context;

	public VoteDriverTask(Context context) {
		appData = (AppData) context.getApplicationContext();
		this.context = context;
	}

	/**
	 * Send vote for driver
	 */
	protected ServerResponse sendVote(String... params) {
		ServerResponse response = null;
		try {
			// These resets happen before the zone is checked, so they apply even when no request
			// is sent.
			AppHelper.notifyEnabled = true;
			AppHelper.tripStage = 0;

			String dvmsKey;
			AppHelper.logInfo("Zone = " + appData.getZone());
			// This uses the same zone-to-server mapping as the driver search. The chosen URL is
			// kept in the static currentServerUrl.
			if (appData.getZone().equalsIgnoreCase("vn")) {
				// Zones are matched case-insensitively: "vn" literally, the rest against string
				// resources, and the first match wins; a null zone throws, which is caught, and
				// null is returned.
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
				// An unknown zone sends no request, but onVoteSent still closes the activity.
				AppHelper.logError("loi app server [" + appData.getZone() + "]");
				return response;
			}
			
			Map map = new HashMap();
			map.put("flag", "DVMS_votedriver");
			map.put("dvms", dvmsKey);
			// Fewer than three params throw an index exception, which the catch turns into a null
			// response.
			map.put("iddriver", params[0]);
			map.put("idcustomer", params[1]);
			
			AppHelper.logInfo("Vote from customer for dirver = " + params[2]);
			
			map.put("vote", params[2]);

			// onVoteSent ignores this response, so the activity closes whether or not the vote was
			// accepted.
			response = HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, map);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * handle result
	 */
	protected void onVoteSent(ServerResponse response) {
		super.onPostExecute(response);
		
		try {			
			// If the context is not an ActivityWindow, the cast throws, the activity stays open
			// and the selected driver is not cleared.
			ActivityWindow activity = (ActivityWindow) this.context;
			activity.finish();
			// Clearing the driver comes after finish, so it is skipped if finish throws.
			appData.setSelectedDriver(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Object doInBackground(String... params) {
		return sendVote(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onVoteSent((ServerResponse) result);
	}
}
