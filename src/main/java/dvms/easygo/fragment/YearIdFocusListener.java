/*
 * On gaining focus with a loaded year list, looks up the typed year and, when it maps to a
 * different id, stores that id and starts loading the trims for it.
 */
package dvms.easygo.fragment;

import android.view.View;

import dvms.easygo.model.YearItem;
import dvms.easygo.task.TrimLoadTask;
import dvms.easygo.util.AppHelper;

class YearIdFocusListener implements  View.OnFocusChangeListener {

	private final FragmentRegOne fragment;

	YearIdFocusListener(FragmentRegOne fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && fragment.years != null) {
			String yearText = fragment.yearEdit.getText().toString().trim();
			if (!yearText.equals("")) {
				YearItem year = new YearItem(0, 0, yearText);
				int idYear;
				int pos = fragment.years.indexOf(year);
				if (pos > -1) {
					idYear = fragment.years.get(pos).getId();
					// A repeat of the stored id loads nothing, so refocusing the field does not
					// fetch the trims again.
					if (idYear == fragment.yearId) {
						AppHelper.logDebug("ID Year == preIDYear [" + idYear + "]");
					} else {
						AppHelper.logError("idYear [" + idYear + "]");
						fragment.yearId = idYear;
						new TrimLoadTask(fragment.activity).execute(String.valueOf(idYear));
					}
				}
			}
		}
	}
}
