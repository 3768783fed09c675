/*
 * Adds a price row on each click, then enables the fragment's minus button once the price
 * container holds more than four child views.
 */
package dvms.easygo.fragment;

import android.view.View;

import dvms.easygo.util.AppHelper;

class AddPriceViewClickListener implements View.OnClickListener {

	private final FragmentRegTwo fragment;

	AddPriceViewClickListener(FragmentRegTwo fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AppHelper.logDebug("Add view");
		fragment.addPriceRow();
		if (fragment.priceContainer.getChildCount() > 4) {
			fragment.minusButton.setEnabled(true);
		}
	}
}
