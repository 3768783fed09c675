/*
 * Asks for the password inside ActivityDriverReg, using a dialog without a title bar. Its buttons
 * and links are wired to separate listener classes, which read the package-visible fields
 * activity, appData and passwordField. Any dismissal finishes the host activity unless
 * finishOnDismiss was cleared first. PasswordOkListener clears it only after a correct password.
 */
package dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dvms.easygo.ActivityDriverReg;
import dvms.easygo.R;
import dvms.easygo.model.AppData;

public class PasswordDialogFragment extends DialogFragment {
	/**
	 * Set in onCreateView by casting getActivity(). Hosting this fragment in any other activity
	 * throws ClassCastException.
	 */
	ActivityDriverReg activity;
	AppData appData;

	/** Bind the views from Layout to Java Object **/
	private Button okButton, cancelButton;
	private TextView forgotView, changeView;
	/**
	 * Package-visible so that PasswordOkListener can read and clear it.
	 */
	EditText passwordField;

	/** Data **/
	boolean finishOnDismiss = true;

	/** Bind the views and register for events **/
	private void bindViews(View view) {
		okButton = (Button) view.findViewById(R.id.dialog_request_pass_ok);
		cancelButton = (Button) view.findViewById(R.id.dialog_request_pass_cancel);
		passwordField = (EditText) view.findViewById(R.id.dialog_request_pass_ed);
		forgotView = (TextView) view.findViewById(R.id.dialog_request_tv_forgot);
		changeView = (TextView) view.findViewById(R.id.dialog_request_tv_change);
		forgotView.setOnClickListener(forgotListener);
		changeView.setOnClickListener(changeListener);
	}

	/**
	 * Field initializers run at construction, before onCreateView calls bindViews, so these
	 * listeners already exist when bindViews attaches them.
	 */
	View.OnClickListener forgotListener = new ForgotPasswordListener(this);
	View.OnClickListener changeListener = new ChangePasswordListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature has to be dropped before the layout is inflated into the dialog's
		// window.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		activity = (ActivityDriverReg) getActivity();
		appData=(AppData)activity.getApplicationContext();
		View view = inflater.inflate(R.layout.popup_request_pass, container);
		this.bindViews(view);
		okButton.setOnClickListener(new PasswordOkListener(this));
		cancelButton.setOnClickListener(new CancelPasswordListener(this));
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs for every dismissal, including the one the change-password listener starts.
		if (finishOnDismiss) activity.finish();
	}
}
