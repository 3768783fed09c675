/*
 * Sends the tiers built by PriceSaveClickListener and reports the outcome. onPreExecute shows a
 * cancelable progress dialog. doInBackground calls uploadPrices, which picks a server URL and form
 * key from appData's zone and posts each tier as indexed form fields. onPostExecute hands the
 * response to onUploadResult, which closes the dialog and shows either success or a connection
 * message.
 */
package dvms.easygo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Window;

import dialog.ResultDialogFragment;
import dvms.easygo.model.FareTier;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts activity.tiers to the server for the user's region. The result is null when the region is
 * unknown or the request fails.
 */
class PriceUploadTask extends AsyncTask<Void, Object, ServerResponse> {

	/**
	 * Created in onPreExecute and dismissed in onUploadResult, so it is null until the task
	 * starts.
	 */
	ProgressDialog progressDialog;
	final ActivityDriverPrice activity;
	
	PriceUploadTask(ActivityDriverPrice activity){
		this.activity = activity;
	}
	
	protected ServerResponse uploadPrices(Void... params) {
		// User type 0 sends the customer id and type 1 the driver id. Any other type, including 3,
		// sends -1.
		int userid = -1;
		if(this.activity.appData.getUserType() == 0){
			userid = this.activity.appData.getCustomerId();
		}else if(this.activity.appData.getUserType() == 1){
			userid = this.activity.appData.getDriverId();
		}
		String key = "";
		if(this.activity.appData.getZone() != null) {

		// The zone is compared case-insensitively against six fixed names. Each match sets both
		// the URL and the key; any other zone returns null before posting.
		if (this.activity.appData.getZone().equalsIgnoreCase("vn")) {
			// The chosen server URL is kept in the static currentServerUrl and used for the post
			// below.
			HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
			key = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
		} else if (this.activity.appData.getZone().equalsIgnoreCase("Asia Pacific")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
			key = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
		} else if (this.activity.appData.getZone().equalsIgnoreCase("Europe")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
			key = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
		} else if (this.activity.appData.getZone().equalsIgnoreCase("Latin America")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
			key = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
		} else if (this.activity.appData.getZone().equalsIgnoreCase("Middle East and Africa")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
			key = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
		} else if (this.activity.appData.getZone().equalsIgnoreCase("North America")) {
			HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
			key = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";

		} else
			return null;

		Map<String,String> form = new HashMap<String,String>();

		form.put("dvms", key);
		form.put("flag", "DVMS_resgisterprice");
		form.put("iduser",String.valueOf(userid));
		// Two tiers, for example, give prices[0][money] through prices[0][ismile] and
		// prices[1][money] through prices[1][ismile]. The tier's kind is sent as ismile.
		for (int i = 0; i < this.activity.tiers.size(); i++) {
			FareTier tier = this.activity.tiers.get(i);
			form.put("prices["+i+"][money]", tier.getCurrency());
			form.put("prices["+i+"][price]", String.valueOf(tier.getPrice()));
			form.put("prices["+i+"][title]", String.valueOf(tier.getTitleCode()));
			form.put("prices["+i+"][km]", String.valueOf(tier.getDistanceKm()));
			form.put("prices["+i+"][id]", String.valueOf(tier.getTierId()));
			form.put("prices["+i+"][ismile]", String.valueOf(tier.getKind()));

		}
		ServerResponse response = HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl,form);

		if (response != null) {
			return response;

		}
		}
		// Reached when the zone is null or when postRequest returns null.
		return null;

	}

	/**
	 * The progress dialog is dismissed first. Only status 200 counts as success.
	 */
	protected void onUploadResult(ServerResponse result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A non-200 status and a null result show the same poor-connection dialog, so a server
		// refusal looks like a network failure.
		if(result!=null){
			if(result.getStatusCode() == 200){
				ResultDialogFragment dialogFragment = ResultDialogFragment
					.newInstance(R.string.app_name, R.string.msg_update_success);
				dialogFragment.show(activity.getSupportFragmentManager(),
					"dialogUpdatesuccess");
			}else {
				AppHelper.showInternetDialog(this.activity.getSupportFragmentManager(), R.string.app_name, R.string.message_poorconnect);
			}
		}else {
			AppHelper.showInternetDialog(this.activity.getSupportFragmentManager(), R.string.app_name, R.string.message_poorconnect);
		}

	}
	
	@Override
	protected ServerResponse doInBackground(Void... params) {
		return uploadPrices(params);
	}

	@Override
	protected void onPostExecute(ServerResponse result) {
		onUploadResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = new ProgressDialog(this.activity);
		// The user can dismiss the dialog with back while the task keeps running. onUploadResult
		// checks isShowing before dismissing it.
		this.progressDialog.setCancelable(true);
		this.progressDialog.setMessage(this.activity.getResources().getString(R.string.label_wait));
		// requestFeature has to come before show(); once the window has content, Android throws.
		this.progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.progressDialog.show();
	}

}
