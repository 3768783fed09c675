/*
 * Sends the rating from the map screen. With network it reads the selected driver, the customer id
 * and ActivityWindow's averageVote and starts VoteDriverTask; otherwise it shows a network notice.
 */
package dvms.easygo;

import android.view.View;

import dialog.MessageDialogFragment;
import dvms.easygo.task.VoteDriverTask;
import dvms.easygo.util.AppHelper;

/**
 * Ghi chu:
 * Ket noi Server de danh gia sao
 */

class VoteClickListener implements View.OnClickListener {
    final ActivityWindow window;

    VoteClickListener(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v){
        if (AppHelper.isNetworkAvailable(window)) {
            // getSelectedDriver() must not be null here.
            int driverId = window.appData.getSelectedDriver().getDriverId();
            int customerId = window.appData.getCustomerId();
            float vote = window.averageVote;

            // Arguments are, in order: driver id, customer id, vote. The vote is whatever
            // RatingListener last stored, e.g. 3.5 is sent as "3.5".
            new VoteDriverTask(window).execute(String.valueOf(driverId), String.valueOf(customerId), String.valueOf(vote));
        } else {
            // Nothing is sent without network; the notice uses the tag msgError.
            MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_eror_internet, window.getString(R.string.label_ok)).show(window.getSupportFragmentManager(), "msgError");
        }
    }

}
