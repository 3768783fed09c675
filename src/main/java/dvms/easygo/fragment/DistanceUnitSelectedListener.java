/*
 * Applies a newly chosen distance-unit position to the distance-unit spinners of the price rows
 * and stores it in the fragment's posKm.
 */
package dvms.easygo.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;

class DistanceUnitSelectedListener implements AdapterView.OnItemSelectedListener {

	private final FragmentRegTwo fragment;

	DistanceUnitSelectedListener(FragmentRegTwo fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		fragment.posKm = pos;

		AppHelper.logInfo("Item unit distance pos" + pos);
		// Skips the last three children, so with 6 children rows 0, 1 and 2 are updated here.
		for (int index = 0; index < fragment.priceContainer.getChildCount() - 3; index++) {
			View row = fragment.priceContainer.getChildAt(index);
			Spinner rowSpinner = (Spinner) row.findViewById(R.id.item_price_add_spinner_unit_distance);

			rowSpinner.setSelection(pos);
		}

		// The child at count-2 is the only one of the last three that follows the choice; count-3
		// and count-1 keep their own selection.
		View lastRow = fragment.priceContainer.getChildAt(fragment.priceContainer.getChildCount() - 2);
		Spinner lastSpinner = (Spinner) lastRow.findViewById(R.id.item_price_add_spinner_unit_distance);
		lastSpinner.setSelection(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
}
