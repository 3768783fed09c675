/*
 * Turns the tapped row into a language code, saves it as the app language and tells the fragment's
 * listener.
 */
package dvms.easygo.dialog;

import android.content.DialogInterface;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;

/**
 * A row of ChooseLanguageDialogFragment: arr_language_code holds the code at the same position.
 */
class LanguageClickListener implements DialogInterface.OnClickListener {
	final ChooseLanguageDialogFragment frag;
	LanguageClickListener(ChooseLanguageDialogFragment fragment) {
		frag = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the row index; arr_language_code must have at least as many entries as
		// arr_language, e.g. row 1 reads the second code.
		String language = frag.getResources().getStringArray(R.array.arr_language_code)[which];
		AppHelper.setLanguage(frag.getActivity(), language);
		// If no listener was set, this throws NullPointerException after the language is already
		// saved.
		frag.listener.loadMenuItems(language);
	}
}
