/*
 * Copies a tapped country row from CountryDialog onto the login screen's country button, then
 * closes the list.
 */
package dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import dvms.easygo.R;

class CountryClickListener implements AdapterView.OnItemClickListener {
	final CountryDialog frag;

	CountryClickListener(CountryDialog fragment) {
		frag = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// CountryAdapter keeps the country's values as tags on the row's name view; the button
		// takes the same tags as CountryLookupTask sets, which LoginClickListener reads.
		TextView name = (TextView) view.findViewById(R.id.item_country_name);
		// The button is looked up in the host activity, not in the dialog; a host without
		// main_btn_country gives null and this click throws NullPointerException.
		Button countryButton = (Button) frag.getActivity().findViewById(R.id.main_btn_country);
		countryButton.setText(name.getText());
		countryButton.setTag(R.id.TAG_ID, name.getTag(R.id.TAG_ID));
		countryButton.setTag(R.id.TAG_ORDER, name.getTag(R.id.TAG_ORDER));
		countryButton.setTag(R.id.TAG_CODE, name.getTag(R.id.TAG_CODE));
		countryButton.setTag(R.id.TAG_ZIPCODE, name.getTag(R.id.TAG_ZIPCODE));
		countryButton.setTag(R.id.TAG_ZONE, name.getTag(R.id.TAG_ZONE));
		countryButton.setTag(R.id.TAG_CURRENCY, name.getTag(R.id.TAG_CURRENCY));
		// The dialog closes only once the button carries the new text and all six tags.
		frag.dismiss();
	}
}
