/*
 * Handles the OK button of TitleMessageDialogFragment by closing that fragment's dialog.
 */
package dialog;

import android.content.DialogInterface;

class TitleMessageOkListener implements DialogInterface.OnClickListener {
	final TitleMessageDialogFragment frag;
	TitleMessageOkListener(TitleMessageDialogFragment fragment) {
		frag = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		frag.getDialog().dismiss(); // ok. Close this dialog only; the screen stays for another try.
	}
}
