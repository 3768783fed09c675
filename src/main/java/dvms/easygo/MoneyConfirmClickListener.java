/*
 * Works out the fare estimate behind the money form's OK button, reaching the form through the
 * MoneyClickListener that created it and using the driver list of its ActivityWindow. Results for
 * all matching drivers are joined into one message dialog, or a not-found dialog is shown when
 * none match.
 */
package dvms.easygo;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import dialog.MessageDialogFragment;
import dvms.easygo.model.Driver;
import dvms.easygo.util.AppHelper;

class MoneyConfirmClickListener implements View.OnClickListener {
	final MoneyClickListener moneyListener;
	MoneyConfirmClickListener(MoneyClickListener listener) {
		this.moneyListener = listener;
	}

		/**
		 * Fare estimate: the form's distance (metres, as the route fills it in) priced with the fare
		 * tiers of each known driver of the chosen taxi (vehicle type or company; empty means all).
		 */
		@Override
		public void onClick(View v) {

			ActivityWindow window = moneyListener.activity;
			EditText edDistance = (EditText) window.floatingView.findViewById(R.id.form_auto_ed_distance_fromto);
			AutoCompleteTextView edTaxi = (AutoCompleteTextView) window.floatingView.findViewById(R.id.form_auto_ed_taxi);
			String taxi = edTaxi.getText().toString().trim();
			double km;
			try {
				// A blank or non-numeric distance throws NumberFormatException and ends with the
				// empty-distance dialog; for example, "2500" becomes km = 2.5.
				km = Double.parseDouble(edDistance.getText().toString().trim()) / 1000.0;
			} catch (NumberFormatException e) {
				MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_distance,
						window.getString(R.string.label_ok)).show(window.getSupportFragmentManager(), "msgError");
				return;
			}
			String fares = "";
			for (int i = 0; i < window.driverList.size(); i++) {
				Driver driver = (Driver) window.driverList.get(i);
				// Drivers with no fare tiers are skipped, and the taxi text is matched against
				// either the vehicle or the company without regard to case.
				if (driver.getFareTiers().size() > 0 && (taxi.equals("") || taxi.equalsIgnoreCase(driver.getVehicle())
						|| taxi.equalsIgnoreCase(driver.getCompany()))) {
					// calculateCost receives both the truncated and the exact distance, such as 2
					// and 2.5 for "2500", and the currency comes from the first tier. Each match
					// adds a line that starts with a newline, so an empty string means nothing
					// matched.
					fares += "\n" + driver.getName() + " (" + driver.getCompany() + "): "
							+ AppHelper.formatPrice(driver.calculateCost((int) km, km)) + " "
							+ driver.getFareTiers().get(0).getCurrency();
				}
			}
			if (fares.equals("")) {
				MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_driver_not_found,
						window.getString(R.string.label_ok)).show(window.getSupportFragmentManager(), "msgError");
			} else {
				// The distance is shown as the raw double, such as "2.5 km", followed by one line
				// per matching driver.
				MessageDialogFragment.newInstance(R.string.title_notice, window.getString(R.string.label_distance)
						+ ": " + km + " km" + fares, window.getString(R.string.label_ok)).show(window.getSupportFragmentManager(), "msgnotice");
			}
		}
}
