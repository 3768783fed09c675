package dialog;

import android.content.DialogInterface;

class ResultOkListener implements DialogInterface.OnClickListener {
	final ResultDialogFragment frag;

	ResultOkListener(ResultDialogFragment f) {
		frag = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		frag.getDialog().dismiss();
	}
}
