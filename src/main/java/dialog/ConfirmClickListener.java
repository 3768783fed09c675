package dialog;

import android.content.DialogInterface;

import dvms.easygo.util.AppHelper;
import dvms.easygo.model.AppData;
import dvms.easygo.task.LogoutTask;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialogFragment frag;
	ConfirmClickListener(ConfirmDialogFragment f) {
		frag = f;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppData accData = (AppData) frag.getActivity().getApplicationContext(); 
		if(accData.getUserType() == 1){
			AppHelper.logInfo("User la Driver");
			LogoutTask task = new LogoutTask(frag.getActivity(), frag.getDialog());
			task.execute();
		}else{
			AppHelper.logInfo("User khong phai Driver");
			accData.setUserType(-1);
			accData.setCustomerId(-1);
			accData.setDriverId(-1);
			accData.setPassword("");
			accData.setZone("");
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
