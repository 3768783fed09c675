package dvms.easygo;

import android.view.View;
import android.widget.EditText;

import dvms.easygo.util.AppHelper;

class PriceFocusChangeListener implements View.OnFocusChangeListener{

	final ActivityDriverPrice activity;
	PriceFocusChangeListener(ActivityDriverPrice activity){
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		AppHelper.logError("Focus change roi hahahahahahahahahahahahah");
		// This listener must only be set on an EditText, or this cast fails.
		EditText editText = (EditText) v;
		// Commas are stripped so text that was already formatted parses again. For example,
		// "1,500" is shown formatted and "1500" is kept as the tag. Text that is not a number
		// is left as it is.
		String price = editText.getText().toString().replace(",", "");
		AppHelper.logInfo(price);

		if (price.matches("\\d+\\.?\\d*|\\.\\d+")) {
			editText.setText(AppHelper.formatPrice(Double.parseDouble(price)));
			editText.setTag(price);
		} else {
			AppHelper.logInfo("price == null");
		}
	}

}
