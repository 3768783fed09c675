/*
 * Closes the map screen when the exit dialog's OK is pressed.
 */
package dvms.easygo.dialog;

import android.content.DialogInterface;

import dvms.easygo.ActivityWindow;

/**
 * OK of YesNoDialog: closes the map screen.
 */
class ExitClickListener implements DialogInterface.OnClickListener {
	/**
	 * The fragment's host must be an ActivityWindow, or the cast in onClick throws
	 * ClassCastException.
	 */
	final YesNoDialog frag;
	ExitClickListener(YesNoDialog fragment) {
		frag = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		((ActivityWindow) frag.getActivity()).closeActivity();
	}
}
