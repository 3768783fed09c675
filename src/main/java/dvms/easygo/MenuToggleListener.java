/*
 * Toggles the left drawer when the icon is clicked: it closes the drawer if it is open at the
 * start edge and opens it otherwise.
 */
package dvms.easygo;

import android.view.Gravity;
import android.view.View;

import dvms.easygo.util.AppHelper;

/**
 * Ghi chu:
 * Mo hay dong menu ben trai khi click vao icon
 */
class MenuToggleListener implements View.OnClickListener {
    final ActivityWindow window;

    MenuToggleListener(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if (window.drawerLayout.isDrawerOpen(Gravity.START)) {
            window.drawerLayout.closeDrawer(Gravity.START);
            AppHelper.logInfo("Dong  menu");

        } else {
            window.drawerLayout.openDrawer(Gravity.START);
            AppHelper.logInfo("Mo menu");
        }
        // Runs after either branch, so every click also calls setMenuSelection(1, false).
        window.setMenuSelection(1, false);
    }
}
