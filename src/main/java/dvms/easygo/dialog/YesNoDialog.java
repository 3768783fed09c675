/*
 * Creates the exit confirmation. newInstance stores a title resource in the arguments, and
 * onCreateDialog builds an OK/Cancel alert from it.
 */
package dvms.easygo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dvms.easygo.R;

/**
 * The exit question of the map screen (back key with nothing open): OK closes ActivityWindow.
 */
public class YesNoDialog extends DialogFragment {
	public static YesNoDialog newInstance(int title) {
		YesNoDialog f = new YesNoDialog();
		Bundle args = new Bundle();
		// Kept in the arguments so the title is still there when the fragment is recreated.
		args.putInt("title", title);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		// Cancel has no listener and only closes the dialog.
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle(title)
				.setNegativeButton(R.string.label_cancel, null)
				.setPositiveButton(R.string.label_ok, new ExitClickListener(this)).create();
	}
}
