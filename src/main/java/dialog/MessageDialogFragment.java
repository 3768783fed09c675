/*
 * Shows a notice with an icon, a title resource and one close button whose label is given as text.
 * The two factories store the message under the same "msg" key, either as a resource id or as
 * plain text. onCreateDialog checks the stored type to pick the matching setMessage overload. The
 * button on either variant only dismisses the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dvms.easygo.R;

public class MessageDialogFragment extends DialogFragment {

	// true when the message was given as text rather than as a resource id
	static boolean stringMessage = false;

	public static MessageDialogFragment newInstance(int title, int message, String close) {
		// Each factory overwrites this static flag, which is shared by all instances, so it
		// reflects only the most recent call and not any particular dialog.
		stringMessage = false;
		MessageDialogFragment f = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("msg", message);
		args.putString("btnclose", close);
		f.setArguments(args);
		return f;
	}

	public static MessageDialogFragment newInstance(int title, String message, String close) {
		stringMessage = true;
		MessageDialogFragment f = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putString("msg", message);
		args.putString("btnclose", close);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		Bundle args = getArguments();
		// The arguments, not the shared flag, tell which kind of message this instance holds.
		if (args.get("msg") instanceof String) {
			String message, close;
			int title;
			message = args.getString("msg");
			title = args.getInt("title");
			close = args.getString("btnclose");
			// Here "msg" holds text, which is shown as given.
			dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle(title).setMessage(message).setCancelable(false)
					.setPositiveButton(close, new NoticeDismissListener(this)).create();
		} else {
			int message, title;
			String close;
			// Here "msg" holds an int resource id, which setMessage(int) resolves.
			message = args.getInt("msg");
			title = args.getInt("title");
			close = args.getString("btnclose");
			dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle(title).setMessage(message).setCancelable(false)
					.setPositiveButton(close, new NoticeCloseListener(this)).create();
		}
		return dialog;
	}

}
