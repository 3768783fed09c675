/*
 * Caches the four text views of a guest history row, along with its adapter.
 */
package adapter;

import android.widget.TextView;

class GuestHistoryHolder {
	final GuestHistoryAdapter adapter;
	TextView date, regNum, driverName, phone;

	GuestHistoryHolder(GuestHistoryAdapter adapter) {
		this.adapter = adapter;
	}
}
