/*
 * Checks the typed password when OK is pressed. Its MD5 must equal the hash saved under
 * passLoginKey, and only then does the dialog close while leaving the activity open.
 */
package dialog;

import android.view.View;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;

class PasswordOkListener implements View.OnClickListener {
	final PasswordDialogFragment frag;

	PasswordOkListener(PasswordDialogFragment fragment) {
		frag = fragment;
	}

	@Override
	public void onClick(View v) {
		// The re-login flag is stored as text and defaults to "false". Any stored value other than
		// "true" (ignoring case) counts as false.
		boolean isReLogin = Boolean.parseBoolean(AppHelper.getPrefOrDefault(frag.activity, AppHelper.reloginKey, "false"));
		if (isReLogin) {// true
			AppHelper.showToast(frag.activity, frag.getString(R.string.msg_request_loginagain));
		} else {// false
			String password = frag.passwordField.getText().toString();
			if (!password.equals("")) {
				String passwordMd5 = AppHelper.md5(password);
				// If the selected driver has an empty password, it is filled from the same saved
				// hash.
				if (frag.appData.getSelectedDriver().getPassword().equals("")) frag.appData.getSelectedDriver().setPassword(AppHelper.getPref(frag.getActivity(), AppHelper.passLoginKey));
				if (passwordMd5.equals(AppHelper.getPref(frag.activity, AppHelper.passLoginKey))) {
					// This must be cleared before dismiss, because onDismiss reads it and would
					// otherwise finish the activity.
					frag.finishOnDismiss = false;
					frag.dismiss();
				} else {
					// A wrong entry clears the field and shows a notice on top; the password
					// dialog itself stays open.
					frag.passwordField.setText("");
					AppHelper.logDebug("Wrong password");
					MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_acc_wrong_pass, frag.getString(R.string.label_ok))
							.show(frag.activity.getSupportFragmentManager(), "msgnotice");
				}
			} else {
				// An empty entry is rejected before any hashing, and the password dialog stays
				// open.
				MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_pass, frag.getString(R.string.label_ok))
						.show(frag.activity.getSupportFragmentManager(), "msgnotice");
			}
		}
	}
}
