package dialog;

import android.content.DialogInterface;

class TitleMessageOkListener implements DialogInterface.OnClickListener {
	final TitleMessageDialogFragment frag;
	TitleMessageOkListener(TitleMessageDialogFragment f) {
		frag = f;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		frag.getDialog().dismiss(); // ok. Close this dialog only; the screen stays for another try.
	}
}
