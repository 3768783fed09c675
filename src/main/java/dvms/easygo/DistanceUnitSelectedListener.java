/*
 * Records the picked distance unit in activity.unitIndex and copies the same position to the
 * distance-unit spinner inside the price rows.
 */
package dvms.easygo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import dvms.easygo.util.AppHelper;

class DistanceUnitSelectedListener implements AdapterView.OnItemSelectedListener{
	final ActivityDriverPrice activity;
	DistanceUnitSelectedListener(ActivityDriverPrice activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		activity.unitIndex = pos;
		AppHelper.logInfo("Item unit distance pos" + pos);
		// The loop covers children 0 to count-4, and the child at count-2 is set after it; count-3
		// and count-1 are skipped. With 6 children, children 0, 1, 2 and 4 are set.
		for (int i = 0; i < activity.priceContainer.getChildCount()-3; i++) {
			((Spinner) activity.priceContainer.getChildAt(i)
					.findViewById(R.id.item_price_add_spinner_unit_distance))
					.setSelection(pos);
		}
		((Spinner) activity.priceContainer.getChildAt(activity.priceContainer.getChildCount()-2)
				.findViewById(R.id.item_price_add_spinner_unit_distance)).setSelection(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
