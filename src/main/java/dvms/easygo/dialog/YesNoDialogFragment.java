/*
 * Builds a confirm dialog whose title and message are string resource ids kept in the arguments
 * bundle, so they survive when the fragment is recreated. The callback field is not in that
 * bundle, so it is null on a recreated fragment until setCallback is called again. The OK button's
 * YesClickListener is given this fragment.
 */
package dvms.easygo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import callback.Callback;
import dvms.easygo.R;

/**
 * A question with a title and a message; OK tells the callback (the drawer's "become/edit driver" row).
 */
public class YesNoDialogFragment extends DialogFragment {
	Callback callback;

	/**
	 * Both values are string resource ids, read back in onCreateDialog under the keys "title" and
	 * "msg".
	 */
	public static YesNoDialogFragment newInstance(int title, int message) {
		YesNoDialogFragment f = new YesNoDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("msg", message);
		f.setArguments(args);
		return f;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The negative button has a null listener, so Cancel only dismisses the dialog.
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle(args.getInt("title")).setMessage(args.getInt("msg"))
				.setNegativeButton(R.string.label_cancel, null)
				.setPositiveButton(R.string.label_ok, new YesClickListener(this)).create();
	}
}
