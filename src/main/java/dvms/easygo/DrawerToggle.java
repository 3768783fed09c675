/*
 * Keeps the left drawer's lock mode and the options menu in step with the drawer's state, and
 * raises the drawer above its sibling views while it slides. Opening unlocks the drawer for swipes
 * and closing locks it again, so swiping stays enabled only until the next close.
 */
package dvms.easygo;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

/**
 * Ghi chu:
 * An hien menu ben trai
 */
class DrawerToggle extends ActionBarDrawerToggle {
    final ActivityWindow window;

    DrawerToggle(ActivityWindow window, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.window = window;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // savedPosition is reset to 0 only when none of the five icons is selected; otherwise the
        // remembered position survives the open.
        if (!window.distanceIcon.isSelected() && !window.drawerIcon.isSelected() && !window.moneyIcon.isSelected() && !window.searchIcon.isSelected() && !window.starIcon.isSelected()) {
            window.savedPosition = 0;
        }
        // Has the options menu rebuilt now that the drawer is open; onDrawerClosed does the same
        // for the closed state.
        window.supportInvalidateOptionsMenu();
        window.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
        super.onDrawerSlide(view, slideOffset);
        window.drawerLayout.bringChildToFront(view);
        window.drawerLayout.requestLayout();
    }


    @Override
    public void onDrawerClosed(View drawerView) {
        window.supportInvalidateOptionsMenu();
        // Locks the closed drawer against swipes; the top icon and the menu key still open it.
        window.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

}
