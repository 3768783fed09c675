/*
 * Logs the user out when the confirm dialog's positive button is pressed. The path is chosen by
 * the user type held in AppData.
 */
package dialog;

import android.content.DialogInterface;

import dvms.easygo.util.AppHelper;
import dvms.easygo.model.AppData;
import dvms.easygo.task.LogoutTask;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialogFragment frag;
	ConfirmClickListener(ConfirmDialogFragment fragment) {
		frag = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppData appData = (AppData) frag.getActivity().getApplicationContext(); 
		// For user type 1 the work goes to a LogoutTask, which is given both the activity and the
		// dialog; this branch neither dismisses nor finishes anything itself.
		if(appData.getUserType() == 1){
			AppHelper.logInfo("User la Driver");
			LogoutTask task = new LogoutTask(frag.getActivity(), frag.getDialog());
			task.execute();
		}else{
			AppHelper.logInfo("User khong phai Driver");
			// Every other user is logged out locally. The session fields in AppData are reset to
			// -1 or empty, and the saved login preferences are overwritten with "-1". Only after
			// that does the dialog close and the activity finish.
			appData.setUserType(-1);
			appData.setCustomerId(-1);
			appData.setDriverId(-1);
			appData.setPassword("");
			appData.setZone("");
			AppHelper.savePref(frag.getActivity(), AppHelper.isLoginKey, "-1");
			AppHelper.savePref(frag.getActivity(), AppHelper.passLoginKey, "-1");
			AppHelper.savePref(frag.getActivity(), AppHelper.phoneLoginKey, "-1");
			AppHelper.savePref(frag.getActivity(), AppHelper.zipcodeKey, "-1");
			AppHelper.savePref(frag.getActivity(), AppHelper.serverKey, "-1");
			frag.getDialog().dismiss();
			frag.getActivity().finish();
		}
	}
}
