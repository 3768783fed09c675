/*
 * Removes a price row through ActivityDriverPrice and disables the clicked button when four
 * children remain. AddViewClickListener enables btnMinus again above four.
 */
package dvms.easygo;

import android.view.View;

import dvms.easygo.util.AppHelper;

class RemoveViewClickListener implements View.OnClickListener {
	final ActivityDriverPrice activity;
	RemoveViewClickListener(ActivityDriverPrice activity){
		this.activity = activity;
		
	}
	@Override
	public void onClick(View v) {
		AppHelper.logDebug("Remove view");
		activity.removePriceRow();
	        // Dam bao luon co 1 control
        if (activity.priceContainer.getChildCount() == 4) {
            v.setEnabled(false);
       
      
		}
	}

}
