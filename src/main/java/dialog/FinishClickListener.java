/*
 * Handles the Cancel button of TitleMessageDialogFragment. Besides closing the dialog, it also
 * ends the hosting activity.
 */
package dialog;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final TitleMessageDialogFragment frag;
	FinishClickListener(TitleMessageDialogFragment fragment) {
		frag = fragment;
	} 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		frag.getDialog().dismiss(); // cancel. Close this dialog and the activity.
		frag.getActivity().finish();
	}
}
