/*
 * Builds a yes/no alert whose title is a string resource id. OK runs ConfirmClickListener's
 * logout, and Cancel only closes the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dvms.easygo.R;

public class ConfirmDialogFragment extends DialogFragment {
	/**
	 * The title id travels in the arguments Bundle so it survives the framework recreating the
	 * fragment. onCreateDialog reads it back under the same "title" key.
	 */
	public static ConfirmDialogFragment newInstance(int title) {
		ConfirmDialogFragment f = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle(title)
				.setNegativeButton(R.string.label_cancel, new CancelClickListener(this))
				.setPositiveButton(R.string.label_ok, new ConfirmClickListener(this)).create();
	}
}
