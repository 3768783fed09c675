/*
 * Checks the change-password form of ActivityChangePass and, if every check passes, starts a
 * ChangePasswordTask. The checks run in a fixed order and stop at the first failure, and each
 * failure is shown as a dialog: the old password must be given; its MD5 must equal the activity's
 * passwordHash; at least one of new phone or new password must be given; and a new password must
 * match its confirmation. Blank fields fall back to the current values, so the task is always
 * started with a full set of arguments.
 */
package dvms.easygo;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import dialog.MessageDialogFragment;
import dvms.easygo.task.ChangePasswordTask;
import dvms.easygo.util.AppHelper;

class ChangePassClickListener implements View.OnClickListener {
    final ActivityChangePass activity;
    ChangePassClickListener(ActivityChangePass activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Hide the keyboard if a view has focus
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
        // All four fields are trimmed, so input made only of whitespace counts as empty in the
        // checks below.
        String newPhone = activity.etNewPhone.getText().toString().trim();
        String oldPass = activity.etOldPass.getText().toString().trim();
        String newPass = activity.etNewPass.getText().toString().trim();
        String confirm = activity.etRePass.getText().toString().trim();
        
        if (oldPass.equals("")) {
            MessageDialogFragment.newInstance(
                    R.string.app_name, R.string.msg_old_pass_not_empty,activity.getString(R.string.label_ok))
                    .show(activity.getSupportFragmentManager(),
                            "msgOldpass");
        } else{
            
            String md5 = AppHelper.md5(oldPass);
            // The typed old password is compared locally against the hash the activity holds, and
            // nothing is sent to the server when they differ.
            if (!md5.equals(activity.passwordHash) ) {
                MessageDialogFragment.newInstance(R.string.app_name,
                        R.string.msg_old_pass_not_available,activity.getString(R.string.label_ok)).show(
                        activity.getSupportFragmentManager(), "msgOldpass");
            }else{
                if (newPhone.equals("") && newPass.equals("")) {
                    MessageDialogFragment.newInstance(R.string.app_name,
                            R.string.msg_empty_phone_newpass,activity.getString(R.string.label_ok)).show(
                            activity.getSupportFragmentManager(), "msgOldpass");
                }else{
                    // A new password must equal its confirmation; on a mismatch the method returns
                    // before the task is started.
                    if (!newPass.equals("")) {
                        if (!newPass.equals(confirm)) {
                            MessageDialogFragment.newInstance(R.string.app_name,
                                    R.string.msg_empty_pass_not_match,activity.getString(R.string.label_ok)).show(
                                    activity.getSupportFragmentManager(), "msgOldpass");
                        return;
                        }
                    }else{
                        // When only the phone changes, the old password is reused as the new one,
                        // so both hashes sent are the same.
                        newPass = oldPass;
                    }
                    
                    if (newPhone.equals("")) {
                        // When only the password changes, the current phone is sent as the new
                        // phone.
                        newPhone = activity.userPhone;
                    }
                        String oldPassMd5 = AppHelper.md5(oldPass).trim();
                        String newPassMd5 = AppHelper.md5(newPass).trim();
                      // The arguments are positional: user id, current phone, new phone, old MD5,
                      // new MD5, user type and zip code, with the numeric values turned into
                      // strings by appending "".
                      new ChangePasswordTask(activity).execute(
                              activity.userId + "",
                              activity.userPhone,
                              newPhone,
                              oldPassMd5,
                              newPassMd5,
                              activity.userType + "",
                              activity.zipCode
                            );
                }
            }
            
        }
    }
}
