package dvms.easygo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import dvms.easygo.util.AppHelper;

class CurrencySelectedListener implements AdapterView.OnItemSelectedListener{
	final ActivityDriverPrice ac;
	
	CurrencySelectedListener(ActivityDriverPrice ac){
		this.ac = ac;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		AppHelper.logInfo("posCurrency = " + pos);
		ac.currencyIndex = pos;
		// Children 0 to N-4 and child N-2 are updated. N-3 and N-1 are left alone, which matches
		// the rows PriceSaveClickListener reads. This needs at least two children.
		for (int i = 0; i < ac.priceContainer.getChildCount()-3; i++) {
			((Spinner) ac.priceContainer.getChildAt(i)
					.findViewById(R.id.item_price_add_unit))
					.setSelection(pos);
		}
		((Spinner) ac.priceContainer.getChildAt(ac.priceContainer.getChildCount()-2)
				.findViewById(R.id.item_price_add_unit)).setSelection(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
