/*
 * Handles the Cancel button of the confirm dialog by dismissing it, without touching app data or
 * the activity.
 */
package dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialogFragment frag;
	CancelClickListener(ConfirmDialogFragment fragment) {
		frag = fragment;
	} 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		frag.getDialog().dismiss(); // cancel. Close this dialog, do nothing.
	}
}
