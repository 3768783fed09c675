/*
 * Copies the booking's phone number through AppHelper.copyText when the phone line of the history
 * detail is tapped.
 */
package dialog;

import android.view.View;
import android.widget.TextView;

import dvms.easygo.util.AppHelper;

class CopyTextClickListener implements View.OnClickListener {
	final HistoryDetailFragment frag;

	CopyTextClickListener(HistoryDetailFragment fragment) {
		frag = fragment;
	}

	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		// The blank check looks at the tapped view's whole text, but the value copied is always
		// booking.getPhone().
		if (!tv.getText().toString().trim().equals(""))
			AppHelper.copyText(frag.getActivity(), frag.booking.getPhone());
	}
}
