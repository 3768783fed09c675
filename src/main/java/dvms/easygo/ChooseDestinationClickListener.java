/*
 * Handles the OK button of the point-picking panel as a small state machine keyed on the window's
 * mapMode. In mode 1 it needs a start marker, then switches the notice to the destination prompt
 * and moves to mode 2. In mode 2 it needs both markers, starts a DirectionsFetcher route request
 * wired to the notice text and the pressed button, disables that button and returns to mode 1. In
 * mode 0 it switches the window's controls back on, rebuilds the address search form from values
 * kept on the window and sets mode -1. All state is read and written through parent.window, which
 * ChooseStartClickListener shares.
 */
package dvms.easygo;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import dialog.MessageDialogFragment;
import dvms.easygo.task.DirectionsFetcher;
import dvms.easygo.util.AppHelper;

class ChooseDestinationClickListener implements View.OnClickListener {
    /**
     * Gives access to the ActivityWindow through parent.window; this listener keeps no state of
     * its own.
     */
    final ChooseStartClickListener parent;

    ChooseDestinationClickListener(ChooseStartClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // ChooseStartClickListener sets mode 1 when the panel opens, so the first OK tap lands
        // here.
        if (this.parent.window.mapMode == 1) {
            // Without a start marker the mode stays 1 and only a notice dialog is shown, so the
            // user can tap again after placing one.
            if (this.parent.window.startMarker == null) {
                MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_choose_start_point, this.parent.window.getString(R.string.label_ok)).show(this.parent.window.getSupportFragmentManager(), "msgError");
            } else {
                TextView tvNotice = (TextView) this.parent.window.floatingView.findViewById(R.id.choose_tv_notice);
                tvNotice.setText(R.string.label_choose_destinationpoint);
                this.parent.window.mapMode = 2;
            }
        } else if (this.parent.window.mapMode == 2) {
            //Begin xu ly lay huong dan
            AppHelper.logError("choose destination...");
            // If either marker is missing, mode stays 2 and a notice is shown, so the next tap
            // tries the route request again.
            if (this.parent.window.startMarker == null || this.parent.window.endMarker == null) {
                this.parent.window.mapMode = 2;
                MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_choose_end_point, this.parent.window.getString(R.string.label_ok)).show(this.parent.window.getSupportFragmentManager(), "msgError");
            } else {
                LatLng sPos = this.parent.window.startMarker.getPosition();
                LatLng ePos = this.parent.window.endMarker.getPosition();
                // The notice text and the pressed button are handed to the fetcher after
                // requestRoute has been called.
                DirectionsFetcher fetcher = new DirectionsFetcher(this.parent.window.googleMap, this.parent.window);
                fetcher.requestRoute(sPos, ePos);
                TextView infoText = (TextView) this.parent.window.floatingView.findViewById(R.id.choose_tv_notice);
                fetcher.setInfoText(infoText);
                fetcher.setCloseButton((Button) v);
                fetcher.setInfoPending(true);
                // Disabling the button blocks a second route request from this panel while the
                // first is under way.
                v.setEnabled(false);
                // Going back to mode 1 means the next tap starts with the start-point check again
                // rather than another route request.
                this.parent.window.mapMode = 1;
            }
        } else if (this.parent.window.mapMode == 0) {
            // Mode 0 reverses what ChooseStartClickListener did: notifications and the window's
            // controls are switched back on.
            AppHelper.notifyEnabled = true;
            this.parent.window.setControlsEnabled(true);

            // The old floating view is detached from contentFrame and the field cleared before the
            // search form is shown in its place.
            if (this.parent.window.floatingView != null) {
                this.parent.window.contentFrame.removeView(this.parent.window.floatingView);
                this.parent.window.floatingView = null;
            }

            this.parent.window.showFloatingView(R.layout.layout_form_search_address);
            Animation animNote = AnimationUtils.loadAnimation(this.parent.window, R.anim.anim_enter_from_top);
            this.parent.window.floatingView.startAnimation(animNote);

            TextView edFrom = (TextView) this.parent.window.floatingView.findViewById(R.id.form_auto_ed_from);
            TextView edTo = (TextView) this.parent.window.floatingView.findViewById(R.id.form_auto_ed_to);
            EditText edDistance = (EditText) this.parent.window.floatingView.findViewById(R.id.form_auto_ed_distance_fromto);
            ImageView btnGetLocation = (ImageView) this.parent.window.floatingView.findViewById(R.id.form_auto_img_from);
            AutoCompleteTextView edTaxiType = (AutoCompleteTextView) this.parent.window.floatingView.findViewById(R.id.form_auto_ed_taxi);
            this.parent.window.setupAutoComplete(edTaxiType);
            btnGetLocation.setEnabled(true);
            // The location image reopens the start-point picker through the window's shared
            // chooseStartClick listener.
            btnGetLocation.setOnClickListener(this.parent.window.chooseStartClick);
            ((Button) this.parent.window.floatingView.findViewById(R.id.form_btn_ok)).setOnClickListener(new MoneyConfirmClickListener(new MoneyClickListener(this.parent.window)));

            // The form is refilled from values kept on the window: startAddress, endAddress and
            // routeDistance.
            edFrom.setText(this.parent.window.startAddress);
            edTo.setText(this.parent.window.endAddress);
            edDistance.setText(this.parent.window.routeDistance);

            // Mode -1 matches none of the three branches, so further taps on this listener do
            // nothing until another mode is set.
            this.parent.window.mapMode = -1;
        }
    }
}
