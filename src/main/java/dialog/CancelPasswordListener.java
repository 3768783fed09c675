/*
 * Closes the password dialog when its cancel view is tapped, leaving any further work to the
 * fragment's dismiss handling.
 */
package dialog;

import android.view.View;

class CancelPasswordListener implements View.OnClickListener {
	final PasswordDialogFragment frag;

	CancelPasswordListener(PasswordDialogFragment fragment) {
		frag = fragment;
	}

	@Override
	public void onClick(View v) {
		// finishOnDismiss is still true, so onDismiss closes the screen too.
		frag.dismiss();
	}
}
