/*
 * Handles a tap on the distance search icon in ActivityWindow, and does nothing beyond logging
 * when the network is unavailable. Online, it swaps the floating panel for the animated driver
 * list, marks the tapped icon as selected, closes the side drawer and refreshes the current
 * location. With a location it starts a SearchDriverTask for drivers within the activity's
 * distanceKm radius; without one it shows a notice. Row taps in the list go back to the activity
 * through DistanceItemClickListener.
 */
package dvms.easygo;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import dialog.MessageDialogFragment;
import dvms.easygo.task.SearchDriverTask;
import dvms.easygo.util.AppHelper;

class DistanceClickListener implements View.OnClickListener {
    final ActivityWindow activity;
    DistanceClickListener(ActivityWindow window) {
        this.activity = window;
    }

    @Override
    public void onClick(View v) {
        AppHelper.logError("Click Distance");
        if (AppHelper.isNetworkAvailable(activity)) {
            // A second tap on the icon that is already selected is ignored; tapping a different
            // icon first clears the previous icon's selected state.
            if (activity.selectedIcon != null) {
                if (activity.selectedIcon == v) {
                    return;
                }else{
                    if (activity.selectedIcon != v) {
                        activity.selectedIcon.setSelected(false);
                    }
                }
            }
            activity.showFloatingView (R.layout.layout_list);
            
			View view = activity.findViewById(R.id.view_list);
			Animation anim = AnimationUtils.loadAnimation(activity,R.anim.anim_enter);
			view.startAnimation(anim);
			ListView listView = (ListView) view.findViewById(R.id.list_lv);
			if (listView != null ) {
				// The row listener is attached only when view_list contains a list_lv child.
				listView.setOnItemClickListener(new DistanceItemClickListener(this));
			}
			activity.selectedIcon = v;
			
            
            AppHelper.logInfo("Co internet");
            if (activity.drawerLayout
                    .isDrawerOpen(Gravity.START)) {
                activity.drawerLayout.closeDrawer(
                        Gravity.START);
            }

            boolean isSearch = true;
            // The icon's selected flag is toggled, and isSearch records the new state so the task
            // knows which one it is.
            if (!v.isSelected()) {
                v.setSelected(true);
                isSearch = true;
            }else{
                v.setSelected(false);
                isSearch = false;
            }
            
            // The location is refreshed first, so the null check below sees the result of that
            // refresh.
            activity.updateCurrentLocation();
            
            if(activity.currentLocation == null){
                
                MessageDialogFragment.newInstance(R.string.title_notice,R.string.msg_getloc,
                        activity.getString(R.string.label_ok)).show(activity.getSupportFragmentManager(), "msgError");
            }else{
                // The radius is cut down to whole km, so 2.7 is sent as "2"; longitude is passed
                // before latitude, followed by the mode string "distance".
                new SearchDriverTask(activity,activity.distanceIcon,isSearch).execute(((int) activity.distanceKm) + "",
                        activity.currentLocation.longitude + "",
                        activity.currentLocation.latitude + "",
                        "distance");
            }
        } else {
            AppHelper.logInfo("Khong co internet");
        }
    }
}
