/*
 * Runs the fragment's callback when OK is pressed.
 */
package dvms.easygo.dialog;

import android.content.DialogInterface;

/**
 * OK of YesNoDialogFragment: runs the callback.
 */
class YesClickListener implements DialogInterface.OnClickListener {
	final YesNoDialogFragment frag;
	YesClickListener(YesNoDialogFragment fragment) {
		frag = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// If callback is null when OK is pressed, this throws NullPointerException.
		frag.callback.onComplete();
	}
}
