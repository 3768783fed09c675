/*
 * Handles a click by asking ActivityDriverPrice to add a price row, then enables activity.btnMinus
 * once the container holds more than four children.
 */
package dvms.easygo;

import android.view.View;

import dvms.easygo.util.AppHelper;

class AddViewClickListener implements View.OnClickListener{
	final ActivityDriverPrice activity;
	AddViewClickListener(ActivityDriverPrice activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		AppHelper.logDebug("Add view");
		activity.addPriceRow();
		 if (activity.priceContainer.getChildCount() > 4) {
			 activity.btnMinus.setEnabled(true);
        }
	}

}
