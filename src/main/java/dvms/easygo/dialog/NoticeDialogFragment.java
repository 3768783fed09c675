package dvms.easygo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dvms.easygo.R;

/**
 * A notice with a title, a message and an OK button that only closes it.
 */
public class NoticeDialogFragment extends DialogFragment {
	public static NoticeDialogFragment newInstance(int title, int message) {
		NoticeDialogFragment f = new NoticeDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("msg", message);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle(args.getInt("title")).setMessage(args.getInt("msg"))
				.setPositiveButton(R.string.label_ok, null).create();
	}
}
