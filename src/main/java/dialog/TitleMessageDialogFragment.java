/*
 * Builds an OK/Cancel alert from title and message resource ids carried in the arguments. Cancel
 * closes both the dialog and the activity through FinishClickListener, and OK goes to
 * TitleMessageOkListener.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dvms.easygo.R;

public class TitleMessageDialogFragment extends DialogFragment {
	public static TitleMessageDialogFragment newInstance(int title, int message) {
		TitleMessageDialogFragment f = new TitleMessageDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		// Stored under "message" rather than "msg" as in the other dialogs; onCreateDialog reads
		// the same key.
		args.putInt("message", message);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle(title).setMessage(message)
				.setNegativeButton(R.string.label_cancel, new FinishClickListener(this)).setPositiveButton(R.string.label_ok, new TitleMessageOkListener(this)).create();
	}
}
