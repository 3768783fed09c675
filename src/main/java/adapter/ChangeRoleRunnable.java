/*
 * Runs after a delay once the drawer's role item is clicked. For user type 1 or 3 it starts a
 * DriverToCustomerTask on the adapter's context, which must be an Activity. Any other type does
 * nothing.
 */
package adapter;

import android.app.Activity;

import dvms.easygo.task.DriverToCustomerTask;
import dvms.easygo.util.AppHelper;

class ChangeRoleRunnable implements Runnable {
	final DrawerClickListener listener;

	ChangeRoleRunnable(DrawerClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {

		if (listener.adapter.appData.getUserType() == 1) {
			AppHelper.logError("Change to Customer");

			new DriverToCustomerTask((Activity) listener.adapter.context)
					.execute();
		} else if (listener.adapter.appData.getUserType() == 3) {
			AppHelper.logError("change to Driver");
			new DriverToCustomerTask((Activity) listener.adapter.context)
					.execute();

		}

	}

}
