/*
 * Records the picked currency index in activity.currencyIndex and copies the same selection to the
 * currency spinner inside the price rows.
 */
package dvms.easygo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import dvms.easygo.util.AppHelper;

class CurrencySelectedListener implements AdapterView.OnItemSelectedListener{
	final ActivityDriverPrice activity;
	
	CurrencySelectedListener(ActivityDriverPrice activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		AppHelper.logInfo("posCurrency = " + pos);
		activity.currencyIndex = pos;
		// The loop covers children 0 to count-4, and the child at count-2 is set after it; count-3
		// and count-1 are skipped. With 5 children, children 0, 1 and 3 are set.
		for (int i = 0; i < activity.priceContainer.getChildCount()-3; i++) {
			((Spinner) activity.priceContainer.getChildAt(i)
					.findViewById(R.id.item_price_add_unit))
					.setSelection(pos);
		}
		((Spinner) activity.priceContainer.getChildAt(activity.priceContainer.getChildCount()-2)
				.findViewById(R.id.item_price_add_unit)).setSelection(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
