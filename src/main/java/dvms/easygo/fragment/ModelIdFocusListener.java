/*
 * On gaining focus with a loaded model list, looks up the typed model name and, when it maps to a
 * different id, stores that id and starts loading that model's years.
 */
package dvms.easygo.fragment;

import android.view.View;

import dvms.easygo.model.ModelItem;
import dvms.easygo.task.YearLoadTask;
import dvms.easygo.util.AppHelper;

class ModelIdFocusListener implements  View.OnFocusChangeListener {

	private final FragmentRegOne fragment;

	ModelIdFocusListener(FragmentRegOne fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && fragment.models != null) {
			String modelText = fragment.modelEdit.getText().toString().trim();
			if (!modelText.equals("")) {
				ModelItem model = new ModelItem(0, 0, modelText);
				int idModel;
				int pos = fragment.models.indexOf(model);
				if (pos > -1) {
					idModel = fragment.models.get(pos).getId();
					// An id equal to the stored one loads nothing, so refocusing the field does
					// not fetch the years again.
					if (idModel == fragment.modelId) {
						AppHelper.logDebug("ID Model == preIDModel [" + idModel + "]");
					} else {
						AppHelper.logError("idModel [" + idModel + "]");
						fragment.modelId = idModel;
						new YearLoadTask(fragment.activity).execute(String.valueOf(idModel));
					}
				}
			}
		}
	}
}
