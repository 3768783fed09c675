/*
 * Collects the price rows of activity.priceContainer into activity.tiers when save is clicked,
 * checks them, and then starts PriceUploadTask. The first loop reads distance, price, currency and
 * distance unit from each row, skips the child at count-3 and stops after the child at count-2.
 * The second loop requires each tier's distance to be strictly greater than the one before it. Any
 * failed check shows a dialog and returns before the upload.
 */
package dvms.easygo;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import dvms.easygo.model.FareTier;
import dialog.MessageDialogFragment;
import dvms.easygo.util.AppHelper;

import java.util.ArrayList;

class PriceSaveClickListener implements View.OnClickListener{
	final ActivityDriverPrice activity;
	PriceSaveClickListener(ActivityDriverPrice activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// A new list replaces activity.tiers on each click, so tiers from an earlier save are
		// dropped.
		activity.tiers = new ArrayList<FareTier>();
		for (int i = 0; i < activity.priceContainer.getChildCount(); i++) {
			// With 6 children, children 0, 1 and 2 are read, child 3 is jumped over, and child 4
			// is read and marked with title 1. The loop then breaks, so child 5 is never read.
			if (i == activity.priceContainer.getChildCount()-3) {
				i = i + 1;
			}
			View view = activity.priceContainer.getChildAt(i);
			FareTier tier = new FareTier();
			EditText kmEdit = (EditText) view
					.findViewById(R.id.item_price_add_ed_distance);
			EditText priceEdit = (EditText) view
					.findViewById(R.id.item_price_add_ed_price);
			Spinner unitSpinner = (Spinner) view
					.findViewById(R.id.item_price_add_unit);
			Spinner distanceUnitSpinner = (Spinner) view
					.findViewById(R.id.item_price_add_spinner_unit_distance);

			String km = kmEdit.getText().toString();
			// Commas are removed so that a price already shown with thousands separators, such as
			// "1,500", still matches the number pattern.
			String price = priceEdit.getText().toString().replace(",", "");
			// The spinner position indexes activity.currencies, so the spinner's items and that
			// list must be in the same order.
			String unit = activity.currencies.get(unitSpinner
					.getSelectedItemPosition());
			int unit_distance = distanceUnitSpinner.getSelectedItemPosition();
			
			AppHelper.logDebug("gia tri km " + km);
			AppHelper.logDebug("gia tri price " + price);
			AppHelper.logDebug("gia tri money(unit) " + unit);
			AppHelper.logDebug("gia tri unit distance " + unit_distance);
			
			
			
			// The first empty field stops the whole save. Tiers already collected are left in
			// activity.tiers.
			if (km.equals("")) {
				MessageDialogFragment dialogFragment = MessageDialogFragment
						.newInstance(R.string.app_name,
								R.string.msg_empty_distance, activity.getString(R.string.label_ok));
				dialogFragment.show(activity.getSupportFragmentManager(),
						"msgError");
				AppHelper.logDebug("Distance not empty");
				return;
			} else if (!price.matches("\\d+\\.?\\d*|\\.\\d+")) {
				MessageDialogFragment dialogFragment = MessageDialogFragment
						.newInstance(R.string.app_name,
								R.string.msg_empty_price, activity.getString(R.string.label_ok));
				dialogFragment.show(activity.getSupportFragmentManager(),
						"msgError");
				AppHelper.logDebug("Price not empty");
				return;
			} else if (unit.equals("")) {
				MessageDialogFragment dialogFragment = MessageDialogFragment
						.newInstance(R.string.app_name,
								R.string.msg_empty_currency, activity.getString(R.string.label_ok));
				dialogFragment.show(activity.getSupportFragmentManager(),
						"msgError");
				AppHelper.logDebug("Unit not empty");
				return;
			}


			tier.setCurrency(unit);
			tier.setPrice(Double.parseDouble(price));
			// Integer.parseInt needs a whole number here. The checks above only reject an empty
			// distance field, not a decimal one.
			tier.setDistanceKm(Integer.parseInt(km));
			tier.setKind(unit_distance);
			int id_price = -1;
			try {
				// The tier id comes from the distance field's TAG_ID_PRICE tag. A missing tag
				// unboxes null and throws, which falls back to -1.
				id_price = (Integer) kmEdit.getTag(R.id.TAG_ID_PRICE);
			} catch (Exception ex) {
				id_price = -1;
				ex.printStackTrace();
			}
			AppHelper.logDebug("id price get TAG = " + id_price);
			AppHelper.logDebug("id price get i = " + tier.getTierId());
			// A tag value of 0 is not copied, so that tier keeps whatever id FareTier starts with.
			// Other values, -1 included, are copied.
			if (id_price != 0) {
				tier.setTierId(id_price);
			}
			// Title code 1 marks the row at count-2, the last one read; every other row gets 0.
			if (i == activity.priceContainer.getChildCount()-2) {
				tier.setTitleCode(1);
			} else {
				tier.setTitleCode(0);
			}
			
			AppHelper.logInfo("Add Prices");
			activity.tiers.add(tier);
			if (i == activity.priceContainer.getChildCount()-2) {
				break;
			}
		}

		AppHelper.logDebug("Check info Prices");
		int i = 0;
		// Distances must grow from one tier to the next; the checks stop at the second-to-last tier
		while (true) {
			// Pairs are checked only while element i+1 exists; a single tier goes straight to the upload.
			if (i < activity.tiers.size() - 1) {
				FareTier tier = activity.tiers.get(i);
				FareTier next = activity.tiers.get(i+1);
				AppHelper.logInfo("km  = " + tier.getDistanceKm() + " >< " + next.getDistanceKm());
				// Equal distances also fail. For example, distances 5, 10, 10 fail on the last
				// pair and the message quotes 10.
				if(tier.getDistanceKm() >= next.getDistanceKm()){
					// When the pair fails at index tiers.size()-2, the message quotes
					// the first tier's distance. Otherwise it quotes the second tier's distance.
					if(i == activity.tiers.size() - 2){
						String distanceUnit = "";
						if(tier.getKind() == 0){
							distanceUnit = "Km";
						}else {
							distanceUnit = "miles";
						}
						MessageDialogFragment dialogFragment = MessageDialogFragment
								.newInstance(R.string.app_name, 
										String.format(activity.getString(R.string.msg_invalid_distance),tier.getDistanceKm(),distanceUnit), activity.getString(R.string.label_ok));
						dialogFragment.show(activity.getSupportFragmentManager(),
								"msgError");
						break;
					}
					String distanceUnit = "";
					if(next.getKind() == 0){
						distanceUnit = "Km";
					}else {
						distanceUnit = "miles";
					}
					MessageDialogFragment dialogFragment = MessageDialogFragment
							.newInstance(R.string.app_name, 
									String.format(activity.getString(R.string.msg_invalid_distance),next.getDistanceKm(),distanceUnit), activity.getString(R.string.label_ok));
					dialogFragment.show(activity.getSupportFragmentManager(),
							"msgError");
					break;
				}
				// A passing pair below the last one is logged and i moves on. A passing last pair
				// falls through to the upload.
				if (i != activity.tiers.size()-2) {
					AppHelper.logError("-=-=-=-=-=-=-=-=-=-=-=-=-=-");
					AppHelper.logInfo("money " + tier.getCurrency());
					AppHelper.logInfo("price " + tier.getPrice());
					AppHelper.logInfo("title " + tier.getTitleCode());
					AppHelper.logInfo("km " + tier.getDistanceKm());
					AppHelper.logInfo("id " + tier.getTierId());
					AppHelper.logError("-=-=-=-=-=-=-=-=-=-=-=-=-=-");
					i++;
					continue;
				}
			}
			AppHelper.logDebug("End Check info Prices");
			// The upload starts only when at least one tier was collected. An empty list only
			// logs.
			if (activity.tiers.size() > 0) {
				AppHelper.logDebug("Send data to server");
				new PriceUploadTask(activity).execute();
				break;
			}
			AppHelper.logInfo("Hey listComplete null");
			break;
		}
		
		
	}

}
