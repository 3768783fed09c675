/*
 * Handles a tap on a call control by reading the number stored in the tapped view's TAG_PHONE tag
 * and stopping the tempo sound; a non-empty number goes to the window's callDriver, and an empty
 * one brings up a notice dialog instead.
 */
package dvms.easygo;

import android.view.View;

import dialog.MessageDialogFragment;
import dvms.easygo.util.AppHelper;

class CallClickListener implements View.OnClickListener {
    final ActivityWindow activity;

    CallClickListener(ActivityWindow window) {
        this.activity = window;
    }
    
    @Override
    public void onClick(View v) {
        AppHelper.logError("Click Call");
        String phone = (String) v.getTag(R.id.TAG_PHONE);    
        AppHelper.stopTempoSound();
        if (!phone.equals("")) {
            activity.callDriver (phone);
        }else{
            MessageDialogFragment.newInstance(R.string.title_notice,R.string.msg_call_faile,
                    activity.getString(R.string.label_ok)).show(activity.getSupportFragmentManager(), "msgError");
        }
    }
}
