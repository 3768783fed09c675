/*
 * Runs the reset request off the UI thread and reports the outcome in a message dialog.
 * doInBackground maps the saved zone to a server URL and its request key, picks the user id by
 * user type and posts the form. onPostExecute then reads the reply and, on success, sets the
 * relogin preference before showing the notice.
 */
package dialog;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import dvms.easygo.R;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the user's regional server to reset the password of this account (the new one goes to the
 * account's phone) and shows the answer. The stored hash is then stale, so the password gate asks
 * for a new login.
 */
class ForgotPasswordTask extends AsyncTask<Void, Void, ServerResponse> {
	final PasswordDialogFragment frag;
	final FragmentActivity activity;

	ForgotPasswordTask(PasswordDialogFragment frag, FragmentActivity activity) {
		this.frag = frag;
		this.activity = activity;
	}

	@Override
	protected ServerResponse doInBackground(Void... params) {
		// The application object must be an AppData, or this cast throws ClassCastException.
		AppData data = (AppData) activity.getApplicationContext();
		String dvms;
		// The vn zone is matched by a literal code, and the other zones by string resources, all
		// ignoring case; a null zone throws NullPointerException here.
		if (data.getZone().equalsIgnoreCase("vn")) {
			// currentServerUrl is static, so this choice also changes the URL seen by any other
			// code that reads it afterwards.
			HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
			dvms = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
		} else if (data.getZone().equalsIgnoreCase(activity.getString(R.string.zone_asia))) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
			dvms = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
		} else if (data.getZone().equalsIgnoreCase(activity.getString(R.string.zone_eu))) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
			dvms = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
		} else if (data.getZone().equalsIgnoreCase(activity.getString(R.string.zone_latin_america))) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
			dvms = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
		} else if (data.getZone().equalsIgnoreCase(activity.getString(R.string.zone_mid_east_africa))) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
			dvms = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
		} else if (data.getZone().equalsIgnoreCase(activity.getString(R.string.zone_north_america))) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
			dvms = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";
		} else {
			// An unknown zone sends nothing; the null result makes onPostExecute show the failure
			// message.
			AppHelper.logError("loi app server [" + data.getZone() + "]");
			return null;
		}
		// The ids follow ActivityChangePass: type 1 is the driver id, types 0 and 3 the customer id.
		int userId = -1;
		if (data.getUserType() == 1) {
			userId = data.getDriverId();
		} else if (data.getUserType() == 0 || data.getUserType() == 3) {
			userId = data.getCustomerId();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", "DVMS_forgotpassword");
		map.put("dvms", dvms);
		map.put("iduser", String.valueOf(userId));
		// The login name is sent as the phone field.
		map.put("phone", data.getUserName());
		map.put("type", String.valueOf(data.getUserType()));
		map.put("zipcode", data.getZipcode());
		// Blocks on the background thread; whatever it returns is passed to onPostExecute on the
		// UI thread.
		return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, map);
	}

	@Override
	protected void onPostExecute(ServerResponse result) {
		// Starts from the failure text; only a 200 reply whose JSON has notice equal to 1 switches
		// it to success, so notice 0 or a null result stays a failure.
		int message = R.string.msg_forgot_faile;
		if (result != null && result.getStatusCode() == 200) {
			try {
				// A body that is not a JSON object, or has no numeric notice, throws JSONException
				// and keeps the failure text.
				if (new JSONObject(result.getBody()).getInt("notice") == 1) {
					message = R.string.msg_forgot_success;
					// Saved as the string "true" under reloginKey.
					AppHelper.savePref(activity, AppHelper.reloginKey, "true");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Shown on every path, success or failure, with a single OK button and the tag msgnotice.
		MessageDialogFragment.newInstance(R.string.title_notice, message, activity.getString(R.string.label_ok))
				.show(activity.getSupportFragmentManager(), "msgnotice");
	}
}
