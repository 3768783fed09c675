package dvms.easygo.fragment;

import android.view.View;
import android.widget.EditText;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;

class SmallTallCheckFocusListener implements View.OnFocusChangeListener {

	private final FragmentRegTwo fragment;

	SmallTallCheckFocusListener(FragmentRegTwo fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Count-2 is the final tier, and count-4 is the tier before the child at count-3 that the
		// submit loop skips.
		EditText edTall = (EditText) fragment.priceContainer.getChildAt(fragment.priceContainer.getChildCount() - 2)
			.findViewById(R.id.item_price_add_ed_distance);
		EditText edSmall = (EditText) fragment.priceContainer.getChildAt(fragment.priceContainer.getChildCount() - 4)
			.findViewById(R.id.item_price_add_ed_distance);
		AppHelper.logError(edSmall.getText().toString() + " edSmall");
		AppHelper.logError(edTall.getText().toString() + " edTall");
		// Stays -1 when the smaller distance is not a whole number, so the tall field is then kept.
		// Otherwise the tall field takes the smaller distance only when it holds less or no number.
		int iSmall = -1;
		int iTall = -1;
		try {
			iSmall = Integer.parseInt(edSmall.getText().toString());
			// A non-numeric tall value leaves iTall at -1, so the smaller distance replaces it.
			// iSmall is already set.
			iTall = Integer.parseInt(edTall.getText().toString());

		} catch (Exception e) {
			e.printStackTrace();
			AppHelper.logInfo("Ke no");
		}
		if (iTall < iSmall) edTall.setText(iSmall + "");
	}
}
