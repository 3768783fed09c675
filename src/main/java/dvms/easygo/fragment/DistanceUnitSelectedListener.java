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
	public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
		// Applies the chosen distance unit to rows 0 through count-4 and to count-2, the rows
		// submit reads. Rows count-3 and count-1 are left alone.
		fragment.posKm = i;

		AppHelper.logInfo("Item unit distance pos" + i);
		for (int i1 = 0; i1 < fragment.priceList.getChildCount() - 3; i1++) {
			View parent1 = fragment.priceList.getChildAt(i1);
			Spinner spinnerKm1 = (Spinner) parent1.findViewById(R.id.item_price_add_spinner_unit_distance);

			spinnerKm1.setSelection(i);
		}

		View parent2 = fragment.priceList.getChildAt(fragment.priceList.getChildCount() - 2);
		Spinner spinnerKm2 = (Spinner) parent2.findViewById(R.id.item_price_add_spinner_unit_distance);
		spinnerKm2.setSelection(i);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
}
