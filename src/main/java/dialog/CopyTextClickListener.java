package dialog;

import android.view.View;
import android.widget.TextView;

import dvms.easygo.util.AppHelper;

class CopyTextClickListener implements View.OnClickListener {
	final HistoryDetailFragment frag;

	CopyTextClickListener(HistoryDetailFragment m) {
		frag = m;
	}

	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		if (!tv.getText().toString().trim().equals(""))
			AppHelper.copyText(frag.getActivity(), frag.customer.getPhone());
	}
}
