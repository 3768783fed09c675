/*
 * Caches the five text views and the rating bar of a result row, plus its adapter.
 */
package adapter;

import android.widget.RatingBar;
import android.widget.TextView;

class ResultHolder {
	final ResultAdapter adapter;
	TextView name, regNum, distance, price, type;
	RatingBar rating;

	ResultHolder(ResultAdapter adapter) {
		this.adapter = adapter;
	}
}
