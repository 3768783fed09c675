/*
 * Handles the drawer's type-2 settings button. It closes the drawer first, then shows a message
 * dialog only for user type 3. For any other type it shows a yes/no dialog whose callback is the
 * DrawerAdapter, so the dialog reports back to DrawerAdapter.onComplete.
 */
package adapter;

import android.view.Gravity;
import android.view.View;

import dvms.easygo.R;
import dialog.MessageDialogFragment;
import dvms.easygo.dialog.YesNoDialogFragment;

class SettingsClickListener implements View.OnClickListener {

	final DrawerAdapter adapter;

	SettingsClickListener(DrawerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.window.getDrawerLayout().closeDrawer(Gravity.START);
		if (adapter.appData.getUserType() == 3) {
			MessageDialogFragment dialogFragment = MessageDialogFragment
					.newInstance(R.string.app_name,
							R.string.msg_driver_setting_from_drivertocustomer,
							adapter.window.getString(R.string.label_close));
			// Both branches use the fragment tag "dialogyesno".
			dialogFragment.show(adapter.window.getSupportFragmentManager(), "dialogyesno");
		} else {
			YesNoDialogFragment dialog = YesNoDialogFragment.newInstance(R.string.app_name,
						R.string.msg_setting_mesage);
				dialog.setCallback(adapter);
				dialog.show(adapter.window.getSupportFragmentManager(), "dialogyesno");
		
		}
	}

}
