/*
 * Dials the phone number tagged on a history row when it is tapped, using AppHelper.makeCall with
 * the adapter's context.
 */
package adapter;

import android.view.View;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;

class GuestPhoneClickListener implements View.OnClickListener {

	final GuestHistoryAdapter adapter;

	GuestPhoneClickListener(GuestHistoryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		String phone = "" + v.getTag(R.id.TAG_PHONE);
		// Concatenation turns a null tag into the text "null", so the raw tag is checked instead.
		// A blank number such as "  " trims to empty and places no call.
		if (v.getTag(R.id.TAG_PHONE) == null) {
			return;
		}
		phone = phone.trim();
		if (!phone.equals("")) {
			AppHelper.makeCall(adapter.context, phone);
		}

	}

}
