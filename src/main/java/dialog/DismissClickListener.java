/*
 * Closes the history detail dialog when its OK button is tapped.
 */
package dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final HistoryDetailFragment frag;

	DismissClickListener(HistoryDetailFragment fragment) {
		frag = fragment;
	}

	@Override
	public void onClick(View v) {
		frag.getDialog().dismiss();
	}
}
