/*
 * Builds the country picker: a ListView filled from all stored countries, shown in an alert dialog
 * whose row taps go to CountryClickListener.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import adapter.CountryAdapter;
import dvms.easygo.R;
import dvms.easygo.crypto.EasyGoDao;

/**
 * Lists the stored countries; a tap puts the chosen country on the login screen's country button.
 */
public class CountryDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// The countries are read when the dialog is created, so rows stored later appear only the
		// next time it opens.
		list.setAdapter(new CountryAdapter(getActivity(), new EasyGoDao(getActivity()).getAllCountries()));
		list.setOnItemClickListener(new CountryClickListener(this));
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.title_country).setView(list).create();
	}
}
