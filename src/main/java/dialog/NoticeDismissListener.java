/*
 * Dismisses the message dialog when its close button is pressed; it is used for the variant whose
 * message is plain text.
 */
package dialog;

import android.content.DialogInterface;

class NoticeDismissListener implements DialogInterface.OnClickListener {
	final MessageDialogFragment frag;
	NoticeDismissListener(MessageDialogFragment fragment) {
		frag = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		frag.getDialog().dismiss();
	}
}
