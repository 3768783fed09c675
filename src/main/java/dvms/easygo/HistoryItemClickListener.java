/*
 * Opens a detail dialog for a tapped history row: the booking at that position is passed as a
 * serializable argument under "tourcustomer" to a HistoryDetailFragment shown with tag
 * "his_detail".
 */
package dvms.easygo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import dialog.HistoryDetailFragment;
import dvms.easygo.model.Booking;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {

	final ActivityHistory activity;

	HistoryItemClickListener(ActivityHistory activityHistory) {
		activity = activityHistory;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		HistoryDetailFragment detail = new HistoryDetailFragment();
		// position indexes historyList directly, so the list must stay in step with the adapter's
		// rows.
		Booking selectedBooking = (Booking) activity.historyList.get(position);
		Bundle args = new Bundle();
		args.putSerializable("tourcustomer", selectedBooking);
		detail.setArguments(args);
		detail.show(activity.getSupportFragmentManager(), "his_detail");
	}

}
