/*
 * Starts point picking on the map: it turns off notifications and the window's controls, sets
 * mapMode to 1, shows the animated choose-location panel with the start-point prompt, and wires
 * the panel's OK button to a ChooseDestinationClickListener that moves the mode on with later
 * taps.
 */
package dvms.easygo;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import dvms.easygo.util.AppHelper;

class ChooseStartClickListener implements View.OnClickListener {
    final ActivityWindow window;

    ChooseStartClickListener(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        AppHelper.notifyEnabled = false;
        this.window.setControlsEnabled(false);
        this.window.mapMode = 1;
        this.window.showFloatingView(R.layout.layout_choose_loc_ok);
        Animation animNote = AnimationUtils.loadAnimation(this.window, R.anim.anim_enter_from_top);
        this.window.floatingView.startAnimation(animNote);
        Button btnOk = (Button) this.window.floatingView.findViewById(R.id.choose_btn_ok);
        TextView texView = (TextView) this.window.floatingView.findViewById(R.id.choose_tv_notice);
        texView.setText(R.string.label_choose_startpoint);
        // The new listener keeps this object as its parent and reaches the window through it.
        btnOk.setOnClickListener(new ChooseDestinationClickListener(this));
    }
}
