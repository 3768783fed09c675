package dvms.easygo;

import android.view.View;

import dvms.easygo.util.AppHelper;

class RemoveViewClickListener implements View.OnClickListener {
	final ActivityDriverPrice ac;
	RemoveViewClickListener(ActivityDriverPrice ac){
		this.ac = ac;
		
	}
	@Override
	public void onClick(View v) {
		AppHelper.logDebug("Remove view");
		ac.removePriceRow();
	        // Dam bao luon co 1 control
        if (ac.priceContainer.getChildCount() == 4) {
            v.setEnabled(false);
       
      
		}
	}

}
