/*
 * Checks the locally stored data versions against the server in the background while a wait dialog
 * is shown, and replaces the stored car makes when the server reports a newer make version.
 * onPreExecute shows the dialog. doInBackground hands off to checkVersion, which reads four
 * version numbers through EasyGoDao, posts them with the zipcode, compares the returned make
 * version and calls saveMakes when it is newer. onPostExecute hands off to onVersionChecked, which
 * dismisses the dialog, runs the callback and sets a static flag in AppHelper.
 */
package dvms.easygo.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import dvms.easygo.R;
import dvms.easygo.crypto.EasyGoDao;
import callback.Callback;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateTask  extends AsyncTask<Void, Object, Object> {
	/**
	 * Created in checkVersion on the background thread, so saveMakes depends on checkVersion
	 * having run first.
	 */
	private EasyGoDao makeStore;
	private Callback callback;
	private ProgressDialog progressDialog;
	private Context context;

	public VersionUpdateTask(Context context, Callback callback) {
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = new ProgressDialog(context);
		// Back can cancel the dialog, but a touch outside it cannot.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		progressDialog.setMessage(context.getString(R.string.label_wait));

		progressDialog.show();
	}

	/**
	 * save car makes data sent from server
	 */
	private void saveMakes(JSONObject json) {
		JSONArray jsonMakes = null;
		
		// When "makes" is absent or null, jsonMakes stays null and the database is opened and
		// closed with no change.
		if (!json.isNull("makes")) {
			try {
				jsonMakes = json.getJSONArray("makes");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		makeStore.openWritableDatabase();
		// The table is cleared only when at least one make arrives, so an empty list keeps the
		// existing rows.
		if (jsonMakes != null && jsonMakes.length() > 0) {
			makeStore.clearMakes();
			
			try {				
				// Entries missing "id" or "make" are skipped, and any exception ends the loop but
				// keeps the rows already inserted.
				for (int i = 0; i < jsonMakes.length(); i++) {
					JSONObject m = jsonMakes.getJSONObject(i);
					if (!m.isNull("id") && !m.isNull("make")) {
						AppHelper.logInfo("id[" + m.getInt("id") + "] make[" + m.getString("make") + "]");
						if (!m.isNull("id") && !m.isNull("make")) {
							makeStore.insertMake(m.getInt("id"), m.getString("make"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		makeStore.closeDatabase();
	}
	
	/**
	 * check version update
	 */
	protected Void checkVersion(Void... params) {
		makeStore = new EasyGoDao(this.context);
		AppData appData = (AppData) context.getApplicationContext();
		
		String dvmsKey = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRXMUdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
		Map map = new HashMap();
		map.put("flag", "DVMS_dataversion");
		map.put("dvms", dvmsKey);
		
		// The array holds country, item type, company and make versions at indexes 0 to 3.
		int[] version = makeStore.getVersionData();
		int countryVersion = version[0];
		int itemTypeVersion = version[1];
		int companyVersion = version[2];
		int makeVersion = version[3];
		map.put("country", countryVersion + "");
		map.put("vehicle", itemTypeVersion + "");
		map.put("company", companyVersion + "");
		map.put("make", makeVersion + "");
		
		// If the zipcode lookup throws, the request is still sent without a "zipcode" entry.
		try {
			map.put("zipcode", appData.getZipcode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ServerResponse response = HttpClientUtil.postRequest(HttpClientUtil.serverUrl, map);
		
		// A failed request, a non-200 status or a "[]" body leaves the stored versions untouched.
		if(response != null && response.getStatusCode() == 200 && !response.getBody().equalsIgnoreCase("[]")) {
			JSONObject json;
			int remoteMakeVersion;
			try {
				json = new JSONObject(response.getBody());
				// A missing value counts as 0, which never exceeds a stored version, so no update
				// happens; with local 3 and remote 5 the makes are reloaded and 5 is stored.
				if (!json.isNull("makecusrent")) {
					remoteMakeVersion = json.getInt("makecusrent");
				} else {
					remoteMakeVersion = 0;
				}
				if (remoteMakeVersion > makeVersion) {
					AppHelper.logError("update Make");
					saveMakes(json);
					makeVersion = remoteMakeVersion;
				}
				AppHelper.logInfo("updateVersionData[" + countryVersion + "," + itemTypeVersion + "," + companyVersion + "," + makeVersion + "]");
				// Only the make version can change here; the other three are written back as they
				// were read.
				makeStore.updateVersionData(countryVersion, itemTypeVersion, companyVersion, makeVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} 
		
		return null;
	}

	/**
	 * handle request result
	 */
	protected void onVersionChecked(Void result) {
		super.onPostExecute(result);

		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if (callback != null) {
				callback.onComplete();
			}
		} catch (Exception e) {} 
		
		// Pushes and tracking are enabled again after every check, whatever the result.
		AppHelper.pushAndTrackingEnabled = 1;
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		return checkVersion(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast always gets null, because checkVersion returns null.
		onVersionChecked((Void) result);
	}
}
