/*
 * Caches a country row's name view so recycled rows skip findViewById.
 */
package adapter;

import android.widget.TextView;

class CountryHolder {
    TextView nameView;
}
