/*
 * Starts a ForgotPasswordTask when the forgot-password link of the password dialog is tapped,
 * passing both the fragment and its activity.
 */
package dialog;

import android.view.View;

import dvms.easygo.util.AppHelper;

class ForgotPasswordListener implements View.OnClickListener {
	final PasswordDialogFragment frag;

	ForgotPasswordListener(PasswordDialogFragment fragment) {
		frag = fragment;
	}

	@Override
	public void onClick(View v) {
		AppHelper.logInfo("click Forgot pass");
		new ForgotPasswordTask(frag, frag.getActivity()).execute();
	}
}
