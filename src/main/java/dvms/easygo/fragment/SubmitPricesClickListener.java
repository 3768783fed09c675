/*
 * Gathers the fare rows from the price container into FareTier objects, validates them and, if
 * they pass, starts a driver registration upload. The first loop reads each row's distance, price,
 * currency and distance-unit spinner, stopping with a notice dialog at the first empty distance,
 * malformed price or empty currency. The second loop checks the order of neighbouring distances
 * and shows a notice naming the offending distance when it is wrong. Only when both checks pass
 * are the tiers, the registration details held by the activity and a user id chosen from the app
 * data handed to DriverRegisterTask.
 */
package dvms.easygo.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import dvms.easygo.R;
import dialog.MessageDialogFragment;
import dvms.easygo.model.FareTier;
import dvms.easygo.task.DriverRegisterTask;
import dvms.easygo.util.AppHelper;

import java.util.ArrayList;

class SubmitPricesClickListener implements View.OnClickListener {

	private final FragmentRegTwo fragment;

	SubmitPricesClickListener(FragmentRegTwo fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AppHelper.isNetworkAvailable(fragment.activity);
		// A fresh list on each click, so tiers from an earlier click never carry over.
		fragment.tiers = new ArrayList<>();
		for (int i = 0; i < fragment.priceContainer.getChildCount(); i++) {
			// The child at count-3 is skipped, and the loop stops after count-2 below, so the last
			// child is never read; with 6 children rows 0, 1, 2 and 4 become tiers.
			if (i == fragment.priceContainer.getChildCount() - 3) {
				i++;
			}

			// Handle Data
			View row = fragment.priceContainer.getChildAt(i);
			FareTier tier = new FareTier();
			EditText edDistance = (EditText) row.findViewById(R.id.item_price_add_ed_distance);
			EditText edPrice = (EditText) row.findViewById(R.id.item_price_add_ed_price);
			Spinner spinnerCurrency = (Spinner) row.findViewById(R.id.item_price_add_unit);
			Spinner spinnerKm = (Spinner) row.findViewById(R.id.item_price_add_spinner_unit_distance);

			String km = edDistance.getText().toString();
			// Commas are removed, matching how the price focus listener strips them before its own
			// check.
			String money = edPrice.getText().toString().replace(",", "");
			String currency = fragment.currencies.get(spinnerCurrency.getSelectedItemPosition());
			int pos = spinnerKm.getSelectedItemPosition();

			AppHelper.logDebug("gia tri km " + km);
			AppHelper.logDebug("gia tri price " + money);
			AppHelper.logDebug("gia tri money(unit) " + currency);
			AppHelper.logDebug("gia tri unit distance " + pos);

			// Check valid Data
			if (km.equals("")) {
				// Each check returns at the first bad row, so later rows are not read and
				// fragment.tiers holds only the rows before it.
				MessageDialogFragment dialog = MessageDialogFragment.newInstance(
					R.string.title_notice, R.string.msg_empty_distance,
					fragment.getString(R.string.label_ok));
				dialog.show(fragment.activity.getSupportFragmentManager(), "msgError");
				AppHelper.logDebug("Distance not empty");
				return;
			}
			// Accepts digits with an optional point and fraction, or a point followed by digits,
			// e.g. 12, 12., 12.5 and .5, but not an empty or signed value.
			if (!money.matches("\\d+\\.?\\d*|\\.\\d+")) {
				MessageDialogFragment dialog = MessageDialogFragment.newInstance(
					R.string.title_notice, R.string.msg_empty_price,
					fragment.getString(R.string.label_ok));
				dialog.show(fragment.activity.getSupportFragmentManager(), "msgError");
				AppHelper.logDebug("Price not empty");
				return;
			}
			if (currency.equals("")) {
				MessageDialogFragment dialog = MessageDialogFragment.newInstance(
					R.string.title_notice, R.string.msg_empty_currency,
					fragment.getString(R.string.label_ok));
				dialog.show(fragment.activity.getSupportFragmentManager(), "msgError");
				AppHelper.logDebug("Unit not empty");
				return;
			}

			tier.setCurrency(currency);
			tier.setPrice(Double.parseDouble(money));
			tier.setDistanceKm(Integer.parseInt(km));
			// Kind is the distance-unit spinner position; the distance check below shows 0 as Km
			// and any other position as miles.
			tier.setKind(pos);

			int idPrice = -1;
			try { // Ke no
				// Without a tag the unboxing throws, which is caught and leaves idPrice at -1.
				idPrice = (Integer) edDistance.getTag(R.id.TAG_ID_PRICE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppHelper.logDebug("id price get TAG = " + idPrice);
			AppHelper.logDebug("id price get i = " + tier.getTierId());

			// A tag of 0 leaves the tier id as FareTier starts it; any other value, the -1
			// fallback included, is stored.
			if (idPrice != 0) {
				tier.setTierId(idPrice);
			}

			// Only the row at count-2 gets title code 1; every other tier gets 0.
			if (i == fragment.priceContainer.getChildCount() - 2) {
				tier.setTitleCode(1);
			} else {
				tier.setTitleCode(0);
			}

			AppHelper.logInfo("Add Prices");
			fragment.tiers.add(tier);

			if (i == fragment.priceContainer.getChildCount() - 2) {
				break;
			}
		}

		AppHelper.logDebug("Check info Prices");
		// Runs as a single pass: each pair of neighbouring tiers is checked in turn, then control
		// falls through to the upload, or breaks out at the first bad pair.
		for (int i = 0; ; i++) {
			if (i < fragment.tiers.size() - 1) {
				FareTier current = fragment.tiers.get(i);
				FareTier next = fragment.tiers.get(i + 1);

				AppHelper.logInfo("km  = " + current.getDistanceKm() + " >< " + next.getDistanceKm());

				// The last pair only needs its distances not to fall, so 5, 10, 10 passes, while
				// each earlier pair must rise strictly, so 5, 5, 10 fails with a notice naming 5.
				if (i == fragment.tiers.size() - 2) {
					if (current.getDistanceKm() > next.getDistanceKm()) {
						String distanceUnit = "";
						if (current.getKind() == 0) {
							distanceUnit = "Km";
						} else {
							distanceUnit = "miles";
						}
						// Here the notice names the first distance of the last pair and that
						// tier's unit, while the check below names the second tier's.
						MessageDialogFragment dialog = MessageDialogFragment.newInstance(
							R.string.title_notice, String.format(fragment.getString(R.string.msg_invalid_distance),
							current.getDistanceKm(), distanceUnit),
							fragment.getString(R.string.label_ok));
						dialog.show(fragment.activity.getSupportFragmentManager(), "msgError");
						break;
					}
				} else if (current.getDistanceKm() >= next.getDistanceKm()) {
					String distanceUnit = "";
					if (next.getKind() == 0) {
						distanceUnit = "Km";
					} else {
						distanceUnit = "miles";
					}
					MessageDialogFragment dialog = MessageDialogFragment.newInstance(
						R.string.title_notice, String.format(fragment.getString(R.string.msg_invalid_distance),
						next.getDistanceKm(), distanceUnit),
						fragment.getString(R.string.label_ok));
					dialog.show(fragment.activity.getSupportFragmentManager(), "msgError");
					break;
				}

				AppHelper.logError("-=-=-=-=-=-=-=-=-=-=-=-=-=-");
				AppHelper.logInfo("money " + current.getCurrency());
				AppHelper.logInfo("price " + current.getPrice());
				AppHelper.logInfo("title " + current.getTitleCode());
				AppHelper.logInfo("km " + current.getDistanceKm());
				AppHelper.logInfo("id " + current.getTierId());
				AppHelper.logError("-=-=-=-=-=-=-=-=-=-=-=-=-=-");

				// Keep checking until the last pair has been compared
				if (i != fragment.tiers.size() - 2) {
					continue;
				}
			}

			AppHelper.logInfo("name = " + fragment.activity.getName());
			AppHelper.logInfo("email = " + fragment.activity.getEmail());
			AppHelper.logInfo("pass = ***");
			AppHelper.logInfo("vehicle = " + fragment.activity.getVehicle());
			AppHelper.logInfo("seat = " + fragment.activity.getSeat());
			AppHelper.logInfo("registernumber = " + fragment.activity.getRegNum());
			AppHelper.logInfo("company = " + fragment.activity.getCompany());
			AppHelper.logInfo("phone = " + fragment.appData.getUserName());
			AppHelper.logInfo("idUser = " + fragment.activity.getCompany());

			AppHelper.logDebug("End Check info Prices");

			// With fewer than two tiers the pair checks are skipped and the upload follows
			// directly; an empty list only logs.
			if (fragment.tiers.size() > 0) {
				AppHelper.logDebug("Send data to server");
				DriverRegisterTask registerTask = new DriverRegisterTask(
					fragment.activity, fragment.updateFlag, fragment.tiers);
				String name = fragment.activity.getName();
				String vehicle = fragment.activity.getVehicle().trim();
				String seat = fragment.activity.getSeat().trim();
				String regnum = fragment.activity.getRegNum();
				String company = fragment.activity.getCompany();
				int idUser = -1;
				// User types 0 and 3 send the customer id and type 1 sends the driver id. Any
				// other type sends -1.
				if ((fragment.appData.getUserType() == 0)
					|| (fragment.appData.getUserType() == 3)) {
					AppHelper.logInfo("idUser = " + fragment.appData.getCustomerId());
					idUser = fragment.appData.getCustomerId();
				} else if (fragment.appData.getUserType() == 1) {
					AppHelper.logInfo("idUser = " + fragment.appData.getDriverId());
					idUser = fragment.appData.getDriverId();
				}
				String phone = fragment.appData.getUserName();
				String pass = fragment.activity.getPassword();
				String email = fragment.activity.getEmail();
				String make = fragment.activity.getMake();
				String model = fragment.activity.getModel();
				String year = fragment.activity.getYear();
				String trim = fragment.activity.getTrim();

				AppHelper.logError("name[" + name + "]");
				AppHelper.logError("vehicle[" + vehicle + "]");

				if (!seat.equals("")) {
					// E.g. vehicle Car with seat 4 is sent as Car 4 seat;.
					vehicle += " " + seat + " seat;";
					AppHelper.logError("noi chuoi [" + vehicle + "]");
				}

				AppHelper.logError("seat[" + seat + "]");
				AppHelper.logError("regNum[" + regnum + "]");
				AppHelper.logError("company[" + company + "]");
				AppHelper.logError("idUser[" + idUser + "]");
				AppHelper.logError("phone[" + phone + "]");
				AppHelper.logError("pass[***]");
				AppHelper.logError("email[" + email + "]");
				AppHelper.logError("make[" + make + "]");
				AppHelper.logError("model[" + model + "]");
				AppHelper.logError("year[" + year + "]");
				AppHelper.logError("trim[" + trim + "]");
				AppHelper.logError("getPicturePath[" + fragment.activity.getPhotoPath() + "]");
				// The thirteen values go to the task as positional strings, so their order here is
				// the order it receives them in; idUser is sent as text.
				registerTask.execute(name, vehicle, regnum, company, String.valueOf(idUser), phone,
					pass, email, fragment.activity.getPhotoPath(), make, model, year, trim);
			} else {
				AppHelper.logInfo("Hey listComplete null");
			}
			// Leaves the loop once the upload has started or the list was found empty.
			break;
		}
	}
}
