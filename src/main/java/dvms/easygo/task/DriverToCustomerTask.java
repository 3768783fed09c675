/*
 * Asks the server to switch the current account between driver and customer mode, then applies the
 * switch locally. The background step reads the user type, the ids and the zipcode from AppData
 * and posts them. On a notice of 1, type 1 becomes 3 or type 3 becomes 1, the id moves across, the
 * type and both ids are saved to preferences, and the ActivityWindow is told to refresh its user
 * mode. The activity passed in must be an ActivityWindow whose application context is AppData.
 */
package dvms.easygo.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import dvms.easygo.ActivityWindow;
import dvms.easygo.R;
import dialog.MessageDialogFragment;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverToCustomerTask extends AsyncTask<Void, Void, Object> {

	private Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Assigned in the background step and read again in handleResponse.
	 */
	private AppData appData;

	public DriverToCustomerTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Void... params) {
		return sendDriverRequest(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((ServerResponse) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(activity.getString(R.string.label_wait));
		progressDialog.show();
	}

	/**
	 * Always posts to HttpClientUtil.serverUrl, whatever the zone, and stores it in the shared
	 * currentServerUrl that ChangePasswordTask also sets. Only user type 3, which sends the
	 * customer id, and type 1, which sends the driver id, include iduser. Any other type sends no
	 * iduser.
	 */
	protected ServerResponse sendDriverRequest(Void... params) {
		appData = (AppData) activity.getApplicationContext();
		HttpClientUtil.currentServerUrl = HttpClientUtil.serverUrl;
		
		AppHelper.logInfo("Zone = "+appData.getZone());
		String dvms = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRXMUdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
		
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("flag", "DVMS_drivertocustomer");
		map.put("dvms", dvms);
		
		if (appData.getUserType() == 3)
			map.put("iduser", String.valueOf(appData.getCustomerId()));
		else if (appData.getUserType() == 1)
			map.put("iduser", String.valueOf(appData.getDriverId()));
		
		map.put("type", String.valueOf(appData.getUserType()));
		map.put("zipcode", appData.getZipcode());
		
		return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl,	map);
	}

	/**
	 * A null response, a status other than 200, or a body of "[]" or "" shows the get-data-failed
	 * dialog and stops.
	 */
	protected void handleResponse(ServerResponse response) {
		super.onPostExecute(response);

		if (progressDialog != null) {
			progressDialog.isShowing();
		}
		progressDialog.dismiss();
		ActivityWindow owner = (ActivityWindow) activity;

		if (response == null || response.getStatusCode() != 200
				|| response.getBody().equals("[]")
				|| response.getBody().equals("")) {
			MessageDialogFragment.newInstance(R.string.title_notice,
					R.string.msg_getdata_faile, owner.getString(R.string.label_ok))
					.show(owner.getSupportFragmentManager(), "msgNotice");
			return;
		}

		try {
			JSONObject json = new JSONObject(response.getBody());
			int status = json.getInt("notice");
			// A notice of 1 applies the switch and then calls refreshUserMode. A notice of 0 shows
			// the failure dialog. Any other value changes nothing.
			if (status == 1) {

				// The order matters: the customer id is copied from the driver id before the
				// driver id is set to -1. For example, a driver with id 42 ends up saved as user
				// type 3, customer id 42 and driver id -1.
				if (appData.getUserType() == 1) {
					AppHelper.savePref(activity, AppHelper.userKey, "3");
					appData.setUserType(3);
					appData.setCustomerId(appData.getDriverId());
					appData.setDriverId(-1);
					AppHelper.savePref(activity,
							AppHelper.driverIdKey,
							String.valueOf(appData.getDriverId()));
					AppHelper.savePref(activity,
							AppHelper.customerIdKey,
							String.valueOf(appData.getCustomerId()));
				}else if(appData.getUserType() == 3){
					// The reverse switch: customer id 42 becomes driver id 42 and customer id -1.
					// A driver model for id 42 is then built with AppHelper.buildDriverModel and
					// made the selected driver.
					AppHelper.savePref(activity,
							AppHelper.userKey, "1");
					appData.setUserType(1);
					appData.setDriverId(appData.getCustomerId());
					appData.setCustomerId(-1);
					AppHelper.savePref(owner, AppHelper.customerIdKey,
							String.valueOf(appData.getCustomerId()));
					AppHelper.savePref(activity,
							AppHelper.driverIdKey,
							String.valueOf(appData.getDriverId()));
					appData.setSelectedDriver(AppHelper.buildDriverModel(appData.getDriverId(),activity));
				}
				// cap nhat trang thai giao dien.
				owner.refreshUserMode();
			} else if (status == 0) {
					MessageDialogFragment.newInstance(R.string.title_notice,
							R.string.msg_getdata_faile,
							owner.getString(R.string.label_ok))
							.show(owner.getSupportFragmentManager(), "msgNotice");

			}
		} catch (JSONException e) {
			// A body that is not a JSON object, or that has no integer notice, shows the same
			// failure dialog.
			e.printStackTrace();
			MessageDialogFragment.newInstance(R.string.title_notice,
					R.string.msg_getdata_faile, owner.getString(R.string.label_ok))
					.show(owner.getSupportFragmentManager(), "msgNotice");
		}
	}
	
}
