/*
 * Detaches the ad view from the content frame when clicked.
 */
package dvms.easygo;

import android.view.View;

/**
* Ghi chu
* Click vao xoa quang cao
 * */

class RemoveOverlayListener implements View.OnClickListener {
    final ActivityWindow window;

    RemoveOverlayListener(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if(window.adsView != null) {
            window.contentFrame.removeView(window.adsView);
            // Nulling the field makes repeated clicks do nothing and keeps AdLoadListener from
            // showing the removed view.
            window.adsView = null;
        }
    }

}
