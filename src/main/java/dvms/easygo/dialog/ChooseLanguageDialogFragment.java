/*
 * Builds an alert listing the language names from arr_language. LanguageClickListener handles a
 * tap, and Cancel only closes the dialog.
 */
package dvms.easygo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dvms.easygo.R;

/**
 * The language list of the drawer: a choice is saved as the app language and told to the listener.
 */
public class ChooseLanguageDialogFragment extends DialogFragment {
	/**
	 * Must be set with setListener before a row is tapped, because LanguageClickListener calls it
	 * without a null check.
	 */
	DialogListener listener;

	public static ChooseLanguageDialogFragment newInstance() {
		return new ChooseLanguageDialogFragment();
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle(R.string.title_language)
				.setItems(R.array.arr_language, new LanguageClickListener(this))
				.setNegativeButton(R.string.label_cancel, null).create();
	}
}
