/*
 * Ends the current trip from the map screen. With network it clears the stored trip totals, the
 * destination marker and the map's location listener. It then restores the views and flags for the
 * user's role and starts FinishTripTask; without network it only shows a notice. The click works
 * on ActivityWindow fields and on static flags of GetCurrentLocation and AppHelper, so its effects
 * outlast this screen.
 */
package dvms.easygo;

import android.view.View;

import dialog.MessageDialogFragment;
import dvms.easygo.service.GetCurrentLocation;
import dvms.easygo.task.FinishTripTask;
import dvms.easygo.util.AppHelper;

/**
 * Ghi chu:
 * Xoa du lieu cu
 * Neu k co mang thi thong bao check lai mang
 */
class FinishTripClickListener implements View.OnClickListener {
    final ActivityWindow window;

    FinishTripClickListener(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        // With no network nothing is reset; only the notice is shown.
        if (AppHelper.isNetworkAvailable(window)) {

            // Trip distance and price are stored as the string "0".
            AppHelper.savePref(window, AppHelper.totalKmKey, "0");
            AppHelper.savePref(window, AppHelper.totalPriceKey, "0");

            //Huy bo maker hien thi vi tri ve destination neu co
            if (window.shadowMarker != null) {
                window.shadowMarker.remove();
                // Cleared after removal so a later click does not remove the same marker again.
                window.shadowMarker = null;
            }

            // Clears the map's location-change listener, so the map no longer delivers position
            // changes to it.
            window.googleMap.setOnMyLocationChangeListener(null);

            // Roles 0 and 3 share one path and role 1 has its own; any other role skips both, but
            // still gets the fare-state reset and FinishTripTask below.
            if (window.userRole == 0 || window.userRole == 3) {

                //Remove layout khi bat dau chay
                if (window.fareView != null) {
                    // The view is removed from contentFrame and the field then set to null, so a
                    // repeat click finds nothing to remove.
                    window.contentFrame.removeView(window.fareView);
                    window.fareView = null;
                }
                if (window.infoDriverView != null) {
                    window.contentFrame.removeView(window.infoDriverView);
                    window.infoDriverView = null;
                }

                // tracking is static on GetCurrentLocation, so every user of that class sees the
                // change.
                GetCurrentLocation.tracking = true;
                AppHelper.notifyEnabled = true;
                // After the fare and driver-info views are gone, roles 0 and 3 are shown the
                // rating view.
                window.showVoteView();

            } else if (window.userRole == 1) {

                AppHelper.notifyEnabled = true;
                GetCurrentLocation.tracking = true;
                // firstSend is set only for role 1.
                GetCurrentLocation.firstSend = true;

                //Show laii cac tai xe duoi ban do
                if (window.driverList != null && window.driverList.size() > 0) {
                    // Runs only when the list holds at least one driver; a null or empty list
                    // leaves the markers as they are.
                    window.updateDriverMarkers(window.driverList);
                }

                //Remove layout khi bat dau chay
                if (window.fareView != null) {
                    window.contentFrame.removeView(window.fareView);
                    window.fareView = null;
                }
            }

            // Stored as the string "false", not a boolean.
            AppHelper.savePref(window, "setstatefare", "false");

            //Ngung hanh trinh
            FinishTripTask task = new FinishTripTask(window);
            // Runs last, after all local trip state has been cleared.
            task.execute();

        } else {
            //Canh bao khong ket noi duoc mang
            MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_eror_internet, window.getString(R.string.label_ok)).show(window.getSupportFragmentManager(), "msgError");
        }
    }
}
