/*
 * Reformats a price field whenever its focus changes, in either direction, and keeps the plain
 * number in the view's tag.
 */
package dvms.easygo.fragment;

import android.view.View;
import android.widget.EditText;

import dvms.easygo.util.AppHelper;

class PriceFormatFocusListener implements View.OnFocusChangeListener {

	private final FragmentRegTwo fragment;

	PriceFormatFocusListener(FragmentRegTwo fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		AppHelper.logError("Focus change roi hahahahahahahahahahahahah");
		EditText price = (EditText) v;
		String valuePrice = price.getText().toString().replace(",", "");
		AppHelper.logInfo(valuePrice);
		// Commas are stripped first, so text like 1,234.5 passes as 1234.5; text that fails the
		// pattern is left untouched.
		if (valuePrice.matches("\\d+\\.?\\d*|\\.\\d+")) {

			price.setText(AppHelper.formatPrice(Double.parseDouble(valuePrice)));
			price.setTag(valuePrice);
		} else {
			AppHelper.logInfo("price == null");
		}
	}
}
