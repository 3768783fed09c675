/*
 * Sends a driver's registration or profile update to a zone-specific server on a background thread
 * and, on success, copies the server's reply into the app's selected driver and opens the price
 * screen. onPreExecute shows a blocking progress dialog, doInBackground hands the string array to
 * registerDriver, and onPostExecute passes the reply to handleRegisterResult, which dismisses the
 * dialog at the end. The task reads zone, update mode and avatar path from the owning activity,
 * and writes the chosen server into the static HttpClientUtil.currentServerUrl. The eight input
 * strings are positional: name, vehicle, register number, company, user id, phone, password,
 * email.
 */
package dvms.easygo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DriverRegisterTask extends AsyncTask {
	/**
	 * Created in onPreExecute and dismissed at the end of handleRegisterResult, so the result
	 * handler relies on onPreExecute having run first.
	 */
	private ProgressDialog progressDialog;
	final ActivityDriverReg activity;

	DriverRegisterTask(ActivityDriverReg activityDriverReg) {
		activity = activityDriverReg;
	}

	/**
	 * Builds the form fields and posts them synchronously, returning the raw response body. It
	 * returns null when the zone is not one of the six below, when a plain post fails or does not
	 * answer 200, or when the multipart post returns null. params must hold at least eight
	 * entries.
	 */
	protected String registerDriver(String... params) {
		String dvms = null;
		// Pick the server and its key for the selected zone
		if (activity.appData.getZone().equalsIgnoreCase("vn")) {
			// The URL is kept in a static field, so it stays selected for any later code that
			// reads currentServerUrl.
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
			// Zones are matched case-insensitively; any other zone skips the request, and the
			// result handler then shows the poor-connection dialog.
			return null;
		}
		Map<String, String> paramsAdd = new HashMap<String, String>();

		// The update flag picks the action name and decides which fields go out: device key,
		// device type and password are sent only when registering.
		if (activity.isUpdate()) {
			paramsAdd.put("flag", "DVMS_updatedriver");
			AppHelper.logInfo("flag = DVMS_updatedriver");
		} else {
			paramsAdd.put("flag", "DVMS_registerdriver");
			AppHelper.logInfo("flag = DVMS_registerdriver");
			// With no device key in appData, the key saved in preferences under deviceIdKey is
			// sent and also cached in appData for later requests.
			if (!activity.appData.getDeviceKey().equals("")) {
				paramsAdd.put("devicekey", activity.appData.getDeviceKey());
			} else {
				paramsAdd.put("devicekey", AppHelper.getPref(activity,
						AppHelper.deviceIdKey));
				activity.appData.setDeviceKey(AppHelper.getPref(activity, AppHelper
						.deviceIdKey));
			}
			paramsAdd.put("devicetype", "Android");
		}

		paramsAdd.put("name", params[0]);
		paramsAdd.put("vehicle", params[1]);
		paramsAdd.put("registernumber", params[2]);
		paramsAdd.put("company", params[3]);
		paramsAdd.put("iduser", params[4]);
		paramsAdd.put("phone", params[5]);
		// Index 6 is read only here, so an update never sends a password even though the caller
		// still passes one.
		if (!activity.isUpdate()) {
			paramsAdd.put("password", params[6]);
		}
		paramsAdd.put("email", params[7]);
		// The zone key chosen at the top goes with every request as the dvms field.
		paramsAdd.put("dvms", dvms);

		AppHelper.logInfo("-=-==-=-=-=-=-=-==-");
		AppHelper.logInfo("name = " + params[0]);
		AppHelper.logInfo("vehicle = " + params[1]);
		AppHelper.logInfo("registernumber = " + params[2]);
		AppHelper.logInfo("company = " + params[3]);
		AppHelper.logInfo("iduser = " + params[4]);
		AppHelper.logInfo("phone = " + params[5]);
		AppHelper.logInfo("email = " + params[7]);
		AppHelper.logInfo("-=-==-=-=-=-=-=-==-");

		String sRet = null;
		// An empty avatarPath selects a plain form post; otherwise the same fields go as multipart
		// together with the file at that path. Only the plain post checks for status 200 here.
		if (activity.avatarPath.equals("")) {
			ServerResponse response = HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, paramsAdd);
			if (response != null && response.getStatusCode() == 200) {
				AppHelper.logDebug("Reg and Update no avatar");
				sRet = response.getBody();
			}
		} else {
			AppHelper.logDebug("Reg and Update with avatar");
			sRet = HttpClientUtil.postMultipart(HttpClientUtil.currentServerUrl, paramsAdd,
					activity.avatarPath);
		}

		if (sRet != null) {
			AppHelper.logDebug(sRet);
		} else {
			AppHelper.logDebug("Result null kia");
		}

		return sRet;
	}

	/**
	 * Runs on the UI thread with the body from registerDriver. A reply with notice 1 updates the
	 * shared driver and moves to ActivityDriverPrice; any other notice, a missing key (getInt and
	 * getString throw JSONException), malformed JSON or a null result shows the poor-connection
	 * dialog and keeps the user here.
	 */
	protected void handleRegisterResult(String result) {
		super.onPostExecute(result);

		if (result != null) {
			AppHelper.logDebug(result);
			try {
				Driver driver;
				JSONObject root = new JSONObject(result);
				// Example: {"notice":1,...} takes the success path, while {"notice":0} goes to the
				// error dialog.
				if (root.getInt("notice") == 1) {
					AppHelper.logDebug("Driver reg success");

					AppData appData = (AppData) activity.getApplicationContext();
					// The driver object belongs to AppData, so these setters change the app-wide
					// copy other screens read.
					driver = appData.getSelectedDriver();

					driver.setDriverId(root.getInt("iduser"));
					driver.setPhone(root.getString("phone"));
					driver.setName(root.getString("name"));
					driver.setVehicle(root.getString("vehicle"));
					driver.setRegistryNumber(root.getString("registernumber"));
					driver.setCompany(root.getString("company"));
					driver.setAvatar(root.getString("avatar"));
					driver.setEmail(root.getString("email"));
					// RegisterClickListener reads this key back when an update finds no password
					// on the driver info.
					AppHelper.savePref(activity, AppHelper.passLoginKey,
							driver.getPassword());

					Intent intent = new Intent(activity,
							ActivityDriverPrice.class);
					Bundle data = new Bundle();
					// Tells ActivityDriverPrice whether this was an update, under flagUpdate
					// inside the packagebundle extra.
					data.putBoolean("flagUpdate", activity.isUpdate());
					AppHelper.logInfo("flag update khi gui= " + activity.isUpdate());
					intent.putExtra("packagebundle", data);
					activity.startActivity(intent);
					// Finishing removes the registration screen, so Back from the price screen
					// does not return to it.
					activity.finish();
				} else {
					AppHelper
							.logError("Driver reg faile have data but somethings wrong");
					AppHelper.showInternetDialog(activity.getSupportFragmentManager(),
							R.string.app_name, R.string.message_poorconnect);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				AppHelper.showInternetDialog(activity.getSupportFragmentManager(),
						R.string.app_name, R.string.message_poorconnect);
			}

		} else {
			AppHelper.logError("Driver reg faile null data");
			AppHelper.showInternetDialog(activity.getSupportFragmentManager(),
					R.string.app_name, R.string.message_poorconnect);
		}
		// Reached on every branch, including the one that already started the next activity and
		// finished this one.
		progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The cast holds only when execute is given one String[] as its varargs array, as
		// RegisterClickListener does; separate arguments would arrive as an Object[] and fail the
		// cast.
		return registerDriver((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleRegisterResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		// Not cancelable, so the user cannot dismiss it and submit again while the request runs.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.label_wait));
		progressDialog.show();
	}
}
