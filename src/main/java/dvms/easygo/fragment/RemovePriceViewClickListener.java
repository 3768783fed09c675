/*
 * Removes a price row on each click and disables the clicked button itself once the price
 * container is down to exactly four child views.
 */
package dvms.easygo.fragment;

import android.view.View;

import dvms.easygo.util.AppHelper;

class RemovePriceViewClickListener implements View.OnClickListener {

	private final FragmentRegTwo fragment;

	RemovePriceViewClickListener(FragmentRegTwo fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AppHelper.logDebug("Remove view");
		fragment.removePriceRow();
		if (fragment.priceContainer.getChildCount() == 4) {
			v.setEnabled(false);
		}
	}
}
