/*
 * Sends a change-password request without blocking the UI thread, for the ActivityChangePass
 * screen that must be passed as the context. onPreExecute shows a wait dialog. The background step
 * picks the server and the dvms value from the zone held in AppData and posts the form.
 * onPostExecute closes the dialog and shows the outcome. The new phone and password are kept in
 * fields during the background step, so that on success the UI-thread step can store them in
 * preferences, in AppData and in the selected driver. Like any AsyncTask, an instance runs only
 * once.
 */
package dvms.easygo.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import dvms.easygo.ActivityChangePass;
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

public class ChangePasswordTask extends AsyncTask<String, Object, Object> {
	
	private ProgressDialog progressDialog;
	private Context context;
	private AppData appData;
	/**
	 * Copied from params[2] and params[4] in the background step, and only when the zone matched.
	 * They are read only when the reply's notice is 1.
	 */
	private String newPhone;
	private String newPassword;
	
	/**
	 * The context must be an ActivityChangePass, because handleResponse casts it, and its
	 * application context must be AppData.
	 */
	public ChangePasswordTask(Context context) {
		this.context = context;
		appData = (AppData)context.getApplicationContext();
	}

	@Override
	protected Object doInBackground(String... params) {
		return sendChangeRequest(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		handleResponse((ServerResponse) result);
	}
	
	@Override 
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(context.getResources().getString(R.string.label_wait));
		progressDialog.show();
	}
	
	/**
	 * params must hold at least seven values in this order: user id, old phone, new phone, old
	 * password, new password, type, zipcode. Fewer values throw ArrayIndexOutOfBoundsException. If
	 * the zone matches none of the known ones, the method returns null and sends no request.
	 */
	protected ServerResponse sendChangeRequest(String... params) {
		AppData data = (AppData) context.getApplicationContext();
		String dvms;
		
		AppHelper.logInfo("Zone = "+data.getZone());
		// The zone match ignores case. "vn" is compared as a literal and the other zones against
		// string resources. Each branch sets the shared HttpClientUtil.currentServerUrl, which
		// DriverToCustomerTask also writes, together with the dvms value that goes with that
		// server.
		if(data.getZone().equalsIgnoreCase("vn")){
			HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
			dvms = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
		}else if(data.getZone().equalsIgnoreCase(context.getString(R.string.zone_asia))){
			HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
			dvms = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
		}else if(data.getZone().equalsIgnoreCase(context.getString(R.string.zone_eu))){
			HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
			dvms = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
		}else if(data.getZone().equalsIgnoreCase(context.getString(R.string.zone_latin_america))){
			HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
			dvms = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
		}else if(data.getZone().equalsIgnoreCase(context.getString(R.string.zone_mid_east_africa))){
			HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
			dvms = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
		}else if(data.getZone().equalsIgnoreCase(context.getString(R.string.zone_north_america))){
			HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
			dvms = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";
		}else{
			// With an unknown zone, null reaches handleResponse, which shows the update-failed
			// dialog.
			AppHelper.logError("loi app server ["+data.getZone()+"]");
			return null;
		}
		
		Map <String, String> map = new HashMap<String, String>();
		map.put("flag", "DVMS_changepassword");
		map.put("dvms", dvms);
		map.put("iduser", params[0]);
		map.put("phone_old", params[1]);
		map.put("phone_new", params[2]);
		newPhone = params[2];
		map.put("password_old", params[3]);
		map.put("password_new", params[4]);
		newPassword = params[4];
		map.put("type", params[5]);
		map.put("zipcode", params[6]);
		
		// Posts to the URL chosen above. The reply goes unchanged to onPostExecute.
		return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, map);
	}
	
	/**
	 * Runs on the UI thread through onPostExecute. A null response, a status other than 200 or a
	 * body of exactly "[]" all lead to the same update-failed dialog. Otherwise the body is parsed
	 * as a JSON object, and its integer notice selects the message.
	 */
	protected void handleResponse(ServerResponse response) {
		super.onPostExecute(response);
		progressDialog.dismiss();
		ActivityChangePass owner = (ActivityChangePass) context;
		if(response == null || response.getStatusCode() != 200 
				|| response.getBody().equals("[]")) {
			if(owner.getSupportFragmentManager() == null)
				return;
			
			MessageDialogFragment.newInstance(R.string.title_notice, 
					R.string.msg_update_faile, 
					context.getString(R.string.label_ok)).show(owner.getSupportFragmentManager(), "msgError");
		}else{
			try {
				JSONObject json = new JSONObject(response.getBody());
				// A notice of 0 shows the change-password failure message, 1 the success message
				// after saving, and 3 the phone-exists message. Any other value shows no dialog.
				int type = json.getInt("notice");
				switch(type) {
				case 0:
					MessageDialogFragment.newInstance(R.string.title_notice, 
							R.string.msg_changepass_fault, 
							owner.getString(R.string.label_ok)).show(owner.getSupportFragmentManager(), "msgnotice");
					break;
				// Successful
				case 1:
					// Writes the new credentials to preferences first. It then mirrors them into
					// AppData, where the phone is stored as the user name, and into the selected
					// driver if one is set, so that the saved login and the in-memory state agree.
					AppHelper.savePref(context, AppHelper.passLoginKey, newPassword);
					AppHelper.savePref(context, AppHelper.phoneLoginKey, newPhone);
					//Lưu lại thong tin tai lieu
					appData.setPassword(newPassword);
					appData.setUserName(newPhone);
					if(appData.getSelectedDriver() != null){
						appData.getSelectedDriver().setPassword(newPassword);
						appData.getSelectedDriver().setPhone(newPhone);
					}
					MessageDialogFragment.newInstance(R.string.title_notice, 
							R.string.msg_changepass_success, owner.getString(R.string.label_ok))
						   .show(owner.getSupportFragmentManager(), "msgnotice");
					
					break;	
					//Sdt đã ton tại
				case 3:
					MessageDialogFragment.newInstance(R.string.title_notice, 
							R.string.msg_changepass_existphone, 
							owner.getString(R.string.label_ok)).show(owner.getSupportFragmentManager(), "msgnotice");
					break;
				}
				
			} catch (JSONException e) {
				// A body that is not a JSON object, or that has no integer notice, falls back to
				// the same update-failed dialog.
				e.printStackTrace();
				if(owner.getSupportFragmentManager() == null)
					return;
				MessageDialogFragment.newInstance(R.string.title_notice, 
						R.string.msg_update_faile, 
						context.getString(R.string.label_ok)).show(owner.getSupportFragmentManager(), "msgError");
			}
		}
		
	}
}
