/*
 * Posted with a delay from the drawer's history item; when it runs, it opens ActivityHistory from
 * the adapter's context.
 */
package adapter;

import android.content.Intent;

import dvms.easygo.ActivityHistory;

class OpenHistoryRunnable implements Runnable {
	final DrawerClickListener listener;

	OpenHistoryRunnable(DrawerClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Intent history = new Intent(listener.adapter.context, ActivityHistory.class);
		listener.adapter.context.startActivity(history);

	}

}
