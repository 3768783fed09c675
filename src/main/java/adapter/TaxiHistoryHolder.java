/*
 * Caches a taxi history row's date, phone and price views, with its adapter.
 */
package adapter;

import android.widget.TextView;

class TaxiHistoryHolder {
	final TaxiHistoryAdapter adapter;
	TextView date, phone, price;

	TaxiHistoryHolder(TaxiHistoryAdapter adapter) {
		this.adapter = adapter;
	}
}
