/*
 * Reports a result with a single OK button and, once dismissed, ends the hosting activity with a
 * result code based on the user type in AppData. The OK listener only dismisses, and everything
 * else happens in onDismiss, so any dismissal leads to the same outcome.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;
import dvms.easygo.model.AppData;

public class ResultDialogFragment extends DialogFragment {
	public static ResultDialogFragment newInstance(int title, int message) {
		ResultDialogFragment f = new ResultDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("msg", message);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int message, title;
		Bundle args = getArguments();
		message = args.getInt("msg");
		title = args.getInt("title");
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.label_ok, new ResultOkListener(this)).create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A rotation tears the dialog down too, and its dismissal may arrive once the fragment is detached;
		// the dialog is shown again, so nothing is decided yet.
		if (getActivity() == null || getActivity().isChangingConfigurations()) return;
		// User type 1 returns Activity.RESULT_OK, which is -1. Any other type returns the custom
		// code 200, so the caller's onActivityResult can tell the two apart.
		if(((AppData)getActivity().getApplicationContext()).getUserType()==1){
			AppHelper.logError("-----------user app da~ luu thanh driver");
			getActivity().setResult(Activity.RESULT_OK);
		}else{
			AppHelper.logError("------------user app da~ luu thanh customer");
			getActivity().setResult(200);
		}
		AppHelper.logError("===== " + getActivity().getClass());
		// setResult comes before finish so the chosen code is delivered to the caller.
		getActivity().finish();
	}
}
