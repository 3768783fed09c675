/*
 * Applies a newly chosen currency position to the currency spinners of the price rows and stores
 * it in the fragment's posCurrency.
 */
package dvms.easygo.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;

class CurrencySelectedListener implements AdapterView.OnItemSelectedListener {

	private final FragmentRegTwo fragment;

	CurrencySelectedListener(FragmentRegTwo fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
		AppHelper.logInfo("posCurrency = " + pos);
		fragment.posCurrency = pos;

		// Covers children 0 to count-4, e.g. 0 to 2 when there are 6 children.
		for (int i = 0; i < fragment.priceContainer.getChildCount() - 3; i++) {
			View row = fragment.priceContainer.getChildAt(i);
			Spinner rowSpinner = (Spinner) row.findViewById(R.id.item_price_add_unit);

			rowSpinner.setSelection(pos);
		}

		// Of the last three children only the one at count-2 is updated; the ones at count-3 and
		// count-1 are left as they are.
		View parent = fragment.priceContainer.getChildAt(fragment.priceContainer.getChildCount() - 2);
		Spinner spinnerCurrency = (Spinner) parent.findViewById(R.id.item_price_add_unit);
		spinnerCurrency.setSelection(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
}
