/*
 * Validates the driver form when its button is tapped and, if the required fields are filled,
 * starts a DriverRegisterTask. Text is read from the activity's first fragment and trimmed; in
 * update mode the password comes from the stored driver info instead of the form. Checks run in a
 * fixed order and only the first empty field's message is shown.
 */
package dvms.easygo;

import android.view.View;

import dialog.MessageDialogFragment;
import dvms.easygo.model.AppData;
import dvms.easygo.util.AppHelper;

class RegisterClickListener implements View.OnClickListener {

	final ActivityDriverReg activity;

	RegisterClickListener(ActivityDriverReg activityDriverReg) {
		activity = activityDriverReg;
	}

	@Override
	public void onClick(View v) {
		String name = activity.getFragmentOne().nameEdit.getText().toString().trim();
		String vehicle = activity.getFragmentOne().vehicleEdit.getText().toString().trim();
		String regNumber = activity.getFragmentOne().registryEdit.getText().toString().trim();
		String company = activity.getFragmentOne().companyEdit.getText().toString().trim();
		String email = activity.getFragmentOne().emailEdit.getText().toString().trim();
		String pass = "";
		if (activity.isUpdate()) {
			// On update the password is taken from the saved login
			if (activity.driverInfo.getPassword().equals("")) {
				activity.driverInfo.setPassword(AppHelper.getPref(activity, AppHelper.passLoginKey));
			}
			pass = activity.driverInfo.getPassword();
		} else {
			pass = activity.getFragmentOne().passEdit.getText().toString().trim();
		}

		// Company is the only field allowed to stay empty.
		if (email.equals("")) {
			MessageDialogFragment fr = MessageDialogFragment.newInstance(
					R.string.title_notice, R.string.msg_empty_email,
					activity.getString(R.string.label_ok));
			fr.show(activity.getSupportFragmentManager(), "msgEmail");
		} else if (pass.equals("")) {
			MessageDialogFragment fr = MessageDialogFragment.newInstance(
					R.string.title_notice, R.string.msg_empty_pass,
					activity.getString(R.string.label_ok));
			fr.show(activity.getSupportFragmentManager(), "msgPass");
		} else if (name.equals("")) {
			AppHelper.logError("Name null");
			MessageDialogFragment fr = MessageDialogFragment.newInstance(
					R.string.title_notice, R.string.msg_empty_name,
					activity.getString(R.string.label_ok));
			fr.show(activity.getSupportFragmentManager(), "msgName");
		} else if (vehicle.equals("")) {
			AppHelper.logError("vehicle null");
			MessageDialogFragment fr = MessageDialogFragment.newInstance(
					R.string.title_notice, R.string.msg_empty_vehicle,
					activity.getString(R.string.label_ok));
			fr.show(activity.getSupportFragmentManager(), "msgVehicle");
		} else if (regNumber.equals("")) {
			AppHelper.logError("reg number null");
			MessageDialogFragment fr = MessageDialogFragment.newInstance(
					R.string.title_notice, R.string.msg_empty_regnum,
					activity.getString(R.string.label_ok));
			fr.show(activity.getSupportFragmentManager(), "msgRegnum");
		} else {
			// User types other than 0, 1 and 3 leave idUser at -1, which is sent as "-1"; types 0
			// and 3 both use the customer id.
			int idUser = -1;
			AppData appData = (AppData) activity.getApplicationContext();
			if (appData.getUserType() == 1) {
				idUser = appData.getDriverId();
				AppHelper.logError("Use id Driver");
			} else if (appData.getUserType() == 0) {
				idUser = appData.getCustomerId();
				AppHelper.logError("Use id Customer");
			} else if(appData.getUserType() == 3){
				idUser = appData.getCustomerId();
				AppHelper.logError("Use id DriverCUStomer");
			}

			// Only this hash is handed to the task, and registerDriver sends it only when
			// registering.
			String passMD5 = AppHelper.md5(pass);
			// The array order must match the indexes registerDriver reads; the phone slot carries
			// the account's user name. Passing a single String[] keeps the cast in doInBackground
			// working.
			new DriverRegisterTask(activity)
					.execute(new String[] { name, vehicle, regNumber, company,
							idUser + "", appData.getUserName(), passMD5, email });
		}
	}

}
