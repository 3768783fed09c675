/*
 * Runs a login request off the UI thread and routes the user from the server's JSON answer.
 * doInBackground calls login, which checks the data version and posts a form built from five
 * params; onPostExecute passes the body to onLoginResult on the UI thread. There the "notice" code
 * picks an error dialog for 2, 3 or 4. Otherwise the "type" field is read: type 2 is refused, and
 * notice 0 or 1 saves the login to preferences and either starts ActivityWindow or runs a
 * DriverLoginTask.
 */
package dvms.easygo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import dialog.MessageDialogFragment;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.task.DriverLoginTask;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LoginTask extends AsyncTask<String, Object, Object> {
	final MainActivity activity;
	
	LoginTask(MainActivity activity){
		this.activity = activity;
	}
	
	
	/**
	 * params must hold phone, zipcode, flag, device key and device type, in that order. Returns
	 * the response body only when the server answers with status 200. Any other answer, a missing
	 * param or an exception returns null.
	 */
	protected String login(String... params) {
		AppHelper.logInfo("Run login");
		// The data-version check runs before the request, and its failure is only printed; the
		// login goes on regardless.
		try {
// kiem tra dataversion
			activity.checkDataVersion();

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			Map<String,String> form = new HashMap<String,String>();

			// The user name is written to appData before the request, so it stays set even if the
			// login fails. On success it is saved under phoneLoginKey.
			activity.appData.setUserName(params[0]);
			form.put("phone", params[0]);
			form.put("zipcode", params[1]);
			form.put("flag", params[2]);
			form.put("devicekey", params[3]);
			form.put("devicetype", params[4]);

			
			form.put("dvms", "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRXMUdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=");


			// Posts to HttpClientUtil.serverUrl. PriceUploadTask instead posts to
			// currentServerUrl, which it picks by zone.
			ServerResponse response = HttpClientUtil.postRequest(HttpClientUtil.serverUrl,form);

			if (response != null) {
			    if (response.getStatusCode() == 200) {
					return response.getBody();

				}

			}
		} catch (Exception e) {
		}
		return null;
	}
	
	protected void onLoginResult(String result){
		
		super.onPostExecute(result);
		if (result != null) {
			// The loading dialog is closed before parsing, so it is gone on every path that has a
			// body.
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
			AppHelper.logError("Go Result != null");
			try {
				JSONObject jsonResult = new JSONObject(result);
				// A missing or non-integer "notice" makes getInt throw JSONException, which lands
				// in the catch below and shows the failure dialog.
				int notice = jsonResult.getInt("notice");
				if(notice == 2){
					MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_acc_lock, activity.getString(R.string.label_ok));
					dialogFragment.show(activity.getSupportFragmentManager(), "msgError");
					activity.okButton.setEnabled(true);
				}else if(notice == 3){
					MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_acc_wrong_pass, activity.getString(R.string.label_ok));
					dialogFragment.show(activity.getSupportFragmentManager(), "msgError");
					activity.okButton.setEnabled(true);
				} else if (notice == 4) {
					MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_acc_faile, activity.getString(R.string.label_ok));
					dialogFragment.show(activity.getSupportFragmentManager(), "msgError");
					// getDeviceKey() must not return null here. equals would then throw
					// NullPointerException, which the JSONException catch does not handle.
					if (activity.appData.getDeviceKey().equals(""))
	                {
	                    // register the app on this device
	                    activity.fetchDeviceId();
	                }

					activity.okButton.setEnabled(true);

				}else {
					// Any notice value other than 2, 3 or 4 reaches here, and "id" and "type" must
					// both be present. Either one missing goes to the catch block.
					int id = jsonResult.getInt("id");
					AppHelper.logError("id [" + id + "]");
					int type = jsonResult.getInt("type");
					// Type 2 is rejected with the generic failure dialog in the else branch.
					if(type != 2) {
						Intent it = new Intent(activity, ActivityWindow.class);
						// The location bundle is attached under "package" only when a location is
						// known, so ActivityWindow may get the intent without it.
						if (activity.location != null) {
							Bundle rBundle = new Bundle();
							rBundle.putDouble("latitude", activity.location.getLatitude());
							rBundle.putDouble("longitude", activity.location.getLongitude());
							it.putExtra("package", rBundle);
						}
						// Only notice values 0 and 1 act. Any other value shows no dialog and
						// leaves okButton as it was.
						switch (notice) {
							// Notice 0 always logs in as a customer (user type 0), whatever the
							// type field says. It then opens ActivityWindow and closes this
							// screen.
							case 0:
								activity.appData.setUserType(0);
								AppHelper.savePref(activity, AppHelper.userKey, String.valueOf(activity.appData.getUserType()));
								activity.appData.setCustomerId(id);
								AppHelper.savePref(activity, AppHelper.isLoginKey, "1");
								AppHelper.savePref(activity, AppHelper.passLoginKey, activity.appData.getPassword());
								AppHelper.savePref(activity, AppHelper.phoneLoginKey, activity.appData.getUserName());
								AppHelper.savePref(activity, AppHelper.zipcodeKey, activity.appData.getZipcode());
								AppHelper.savePref(activity, AppHelper.serverKey, activity.appData.getZone());
								String devicetype = "Android";
								AppHelper.savePref(activity, AppHelper.deviceTypeKey, devicetype);

								AppHelper.savePref(activity, AppHelper.customerIdKey, String.valueOf(id));

								activity.startActivity(it);
								activity.finish();
								break;
							// Notice 1 saves the shared login preferences first, then branches on
							// type. Type 0 opens ActivityWindow as a customer. Type 1 stores a
							// driver id and type 3 stores a customer id, and both run
							// DriverLoginTask. Any other type stops after the preferences are
							// saved.
							case 1:

								AppHelper.savePref(activity, AppHelper.isLoginKey, "1");
								AppHelper.savePref(activity, AppHelper.passLoginKey, activity.appData.getPassword());
								AppHelper.savePref(activity, AppHelper.phoneLoginKey, activity.appData.getUserName());
								AppHelper.savePref(activity, AppHelper.zipcodeKey, activity.appData.getZipcode());
								AppHelper.savePref(activity, AppHelper.serverKey, activity.appData.getZone());
								String devicetype1 = "Android";
								AppHelper.savePref(activity, AppHelper.deviceTypeKey, devicetype1);

								if (type == 0){
									activity.appData.setUserType(0);
									AppHelper.savePref(activity, AppHelper.userKey, String.valueOf(activity.appData.getUserType()));
									AppHelper.savePref(activity, AppHelper.customerIdKey, String.valueOf(id));
									activity.appData.setCustomerId(id);
									AppHelper.logInfo("Login CUstomer");
									activity.startActivity(it);
									AppHelper.logInfo("Login OK");
									activity.finish();


								}else if (type == 1){
									activity.appData.setUserType(1);
									AppHelper.savePref(activity, AppHelper.userKey, String.valueOf(activity.appData.getUserType()));
									AppHelper.savePref(activity, AppHelper.driverIdKey, String.valueOf(id));
									activity.appData.setDriverId(id);
									// This branch neither starts ActivityWindow nor finishes the
									// activity; it leaves the next step to DriverLoginTask.
									new DriverLoginTask(activity).execute();
								}else if (type == 3){

									activity.appData.setUserType(3);
									AppHelper.savePref(activity, AppHelper.userKey, String.valueOf(activity.appData.getUserType()));
									AppHelper.savePref(activity, AppHelper.customerIdKey, String.valueOf(id));
									activity.appData.setCustomerId(id);
									new DriverLoginTask(activity).execute();
								}
								break;

						}
					}else{
						MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_acc_faile, activity.getString(R.string.label_ok));
						dialogFragment.show(activity.getSupportFragmentManager(), "msgError");
						activity.okButton.setEnabled(true);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A body that is not valid JSON, or that lacks a needed field, is shown as a
				// failed account. The device is registered again when no device key is stored.
				if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				activity.okButton.setEnabled(true);
				MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_acc_faile, activity.getString(R.string.label_ok));
				dialogFragment.show(activity.getSupportFragmentManager(), "msgError");
				if (activity.appData.getDeviceKey().equals(""))
				{
					// register the app on this device
					activity.fetchDeviceId();
				}
				else {
					AppHelper.logInfo("khong vao regID");
				}

			}
		} else {

			// A null result covers an exception, a missing response and any status other than 200.
			// All of them show the poor-connection dialog.
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
			activity.okButton.setEnabled(true);
			AppHelper.showInternetDialog(activity.getSupportFragmentManager(), R.string.app_name, R.string.message_poorconnect);

		}
				
			
	}
	
	protected void updateProgress(Void... unused) {
        super.onProgressUpdate(unused);
    }
	@Override
	protected Object doInBackground(String... params) {
		return login(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground only ever returns login's String or null.
		onLoginResult((String)result);
	}
		
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
      
    }
	 @Override
    protected void onProgressUpdate(Object... unused) {
        updateProgress((Void[])unused);
    }
	
}
