package dialog;

import android.view.View;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;

class PasswordOkListener implements View.OnClickListener {
	final PasswordDialogFragment frag;

	PasswordOkListener(PasswordDialogFragment m) {
		frag = m;
	}

	@Override
	public void onClick(View arg0) {
		boolean isReLogin = Boolean.parseBoolean(AppHelper.getPrefOrDefault(frag.activity, AppHelper.reloginKey, "false"));
		if (isReLogin) {// true
			AppHelper.showToast(frag.activity, frag.getString(R.string.msg_request_loginagain));
		} else {// false
			String passwrdRegInput = frag.passwordField.getText().toString();
			if (!passwrdRegInput.equals("")) {
				String passwordCompareMD5 = AppHelper.md5(passwrdRegInput);
				if (frag.accData.getSelectedDriver().getPassword().equals("")) frag.accData.getSelectedDriver().setPassword(AppHelper.getPref(frag.getActivity(), AppHelper.passLoginKey));
				if (passwordCompareMD5.equals(AppHelper.getPref(frag.activity, AppHelper.passLoginKey))) {
					frag.finishOnDismiss = false;
					frag.dismiss();
				} else {
					frag.passwordField.setText("");
					AppHelper.logDebug("Wrong password");
					MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_acc_wrong_pass, frag.getString(R.string.label_ok))
							.show(frag.activity.getSupportFragmentManager(), "msgnotice");
				}
			} else {
				MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_pass, frag.getString(R.string.label_ok))
						.show(frag.activity.getSupportFragmentManager(), "msgnotice");
			}
		}
	}
}
