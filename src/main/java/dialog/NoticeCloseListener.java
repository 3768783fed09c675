/*
 * Dismisses the message dialog when its close button is pressed; it is used for the variant whose
 * message is a resource id.
 */
package dialog;

import android.content.DialogInterface;

class NoticeCloseListener implements DialogInterface.OnClickListener {
	final MessageDialogFragment frag;
	NoticeCloseListener(MessageDialogFragment fragment) {
		frag = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		frag.getDialog().dismiss();
	}
}
