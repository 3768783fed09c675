/*
 * Caches a spinner row's text view for reuse.
 */
package adapter;

import android.widget.TextView;

class SpinnerHolder {
	TextView text;
}
