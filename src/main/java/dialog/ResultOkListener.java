/*
 * Closes the result dialog; the activity's result is decided in ResultDialogFragment.onDismiss.
 */
package dialog;

import android.content.DialogInterface;

class ResultOkListener implements DialogInterface.OnClickListener {
	final ResultDialogFragment frag;

	ResultOkListener(ResultDialogFragment fragment) {
		frag = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		frag.getDialog().dismiss();
	}
}
