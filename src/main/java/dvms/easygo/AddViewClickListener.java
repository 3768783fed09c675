package dvms.easygo;

import android.view.View;

import dvms.easygo.util.AppHelper;

class AddViewClickListener implements View.OnClickListener{
	final ActivityDriverPrice ac;
	AddViewClickListener(ActivityDriverPrice ac){
		this.ac = ac;
	}
	
	@Override
	public void onClick(View v) {
		AppHelper.logDebug("Add view");
		ac.addPriceRow();
		 // Removing is allowed once there are more than four children. RemoveViewClickListener
		 // disables it again at four.
		 if (ac.priceContainer.getChildCount() > 4) {
			 ac.btnMinus.setEnabled(true);
        }
	}

}
