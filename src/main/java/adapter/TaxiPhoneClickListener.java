package adapter;

import android.view.View;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;

class TaxiPhoneClickListener implements View.OnClickListener {

	final TaxiHistoryAdapter adapter;

	TaxiPhoneClickListener(TaxiHistoryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The tag is compared with "" directly; an empty phone places no call.
		String phone = (String) v.getTag(R.id.TAG_PHONE);
		if (!phone.equals("")) {
			AppHelper.makeCall(adapter.context, phone);
		}

	}

}
