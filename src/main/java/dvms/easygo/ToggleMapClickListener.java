package dvms.easygo;

import android.view.View;

class ToggleMapClickListener implements View.OnClickListener {
    final ActivityWindow window;

    ToggleMapClickListener(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if (this.window.controlView != null) {
            // The control panel is shown and refreshed, and the info button is hidden but keeps its
            // layout space.
            this.window.controlView.setVisibility(View.VISIBLE);
            this.window.updateDriverControl();
        }
        this.window.infoDriverButton.setVisibility(View.INVISIBLE);
    }
}
