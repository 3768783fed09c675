/*
 * Handles a tap on the change-password link of the password dialog. It starts ActivityChangePass,
 * closes the dialog and finishes the hosting activity.
 */
package dialog;

import android.content.Intent;
import android.view.View;

import dvms.easygo.ActivityChangePass;
import dvms.easygo.util.AppHelper;

class ChangePasswordListener implements View.OnClickListener {
	final PasswordDialogFragment frag;

	ChangePasswordListener(PasswordDialogFragment fragment) {
		frag = fragment;
	}

	@Override
	public void onClick(View v) {
		AppHelper.logInfo("click Change pass");
		Intent intent = new Intent(frag.activity, ActivityChangePass.class);
		frag.activity.startActivity(intent);
		// Dismissing runs PasswordDialogFragment.onDismiss, and finishOnDismiss is never cleared
		// on this path.
		frag.getDialog().dismiss();
		frag.activity.finish();
	}
}
