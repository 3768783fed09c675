/*
 * Handles taps on the star icons of the map screen. It keeps one selected icon in ActivityWindow
 * and shows the floating list with its item listener and enter animation. It then closes the
 * drawer, toggles the icon and starts SearchDriverByVoteTask with the distance and current
 * position. Without network it shows a short toast instead.
 */
package dvms.easygo;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import dialog.MessageDialogFragment;
import dvms.easygo.task.SearchDriverByVoteTask;
import dvms.easygo.util.AppHelper;

class StarClickListener implements View.OnClickListener {
	final ActivityWindow activity;
	StarClickListener(ActivityWindow window){
		this.activity = window;
	}
		@Override
		public void onClick(View v) {
			if (AppHelper.isNetworkAvailable(activity)) {
				if (activity.selectedIcon != null) {
					// Tapping the icon that is already selected does nothing, so a selected star
					// is not toggled off here.
					if (activity.selectedIcon == v) {
						return;
					}else{
						if (activity.selectedIcon != v) {
							// The previous icon is deselected so that only one star shows as
							// selected.
							activity.selectedIcon.setSelected(false);
						}
					}
				}
				activity.selectedIcon = v;
				
				activity.showFloatingView (R.layout.layout_list);
				
				View view = activity.findViewById(R.id.view_list);
				ListView listView = (ListView) view.findViewById(R.id.list_lv);
				
				if (listView != null) {
					listView.setOnItemClickListener(new ListItemClickListener (this));
				}
				Animation anim = AnimationUtils.loadAnimation(activity,R.anim.anim_enter);
				view.startAnimation(anim);
				if (activity.drawerLayout.isDrawerOpen(Gravity.START)) {
					activity.drawerLayout.closeDrawer(Gravity.START);
				}

				boolean isSearch = true;
				// isSearch follows the new state: an icon that becomes selected gives true, one
				// that is turned off gives false.
				if (!v.isSelected()) {
					v.setSelected(true);
					isSearch = true;
				}else{
					v.setSelected(false);
					isSearch = false;
				}
				SearchDriverByVoteTask task =  new SearchDriverByVoteTask(activity,activity.starIcon,isSearch);
				
				activity.updateCurrentLocation();
				// Without a position the task is built but never run and only a notice is shown;
				// the icon keeps its new state.
				if(activity.currentLocation == null){
					MessageDialogFragment.newInstance(R.string.title_notice,R.string.msg_getloc,
							activity.getString(R.string.label_ok)).show(activity.getSupportFragmentManager(), "msgError");
				}else{
					// The arguments are the distance cut to whole kilometres, then longitude, then
					// latitude, e.g. 2.8 km is sent as "2".
					task.execute(((int) activity.distanceKm) + "",
							activity.currentLocation.longitude + "",
							activity.currentLocation.latitude + "");
				}

			}else{
				Toast.makeText(activity, R.string.msg_eror_internet, Toast.LENGTH_SHORT).show();
			}
		}
}
