/*
 * Binds Schedule items to taxi history rows showing time, formatted price and phone. The phone is
 * made tappable through TaxiPhoneClickListener, which dials the number tagged on the view.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dvms.easygo.R;
import dvms.easygo.model.Schedule;
import dvms.easygo.util.AppHelper;

import java.util.List;

public class TaxiHistoryAdapter extends BaseAdapter {
	Context context;
	List items;

	public TaxiHistoryAdapter(Context context, List items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TaxiHistoryHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_history_taxi, null);
			holder = new TaxiHistoryHolder(this);
			holder.date = (TextView) view.findViewById(R.id.item_his_date);
			holder.price = (TextView) view.findViewById(R.id.item_his_price);
			holder.phone = (TextView) view.findViewById(R.id.item_his_phone);
			view.setTag(R.id.TAG_HOLD_VIEW, holder);
		} else {
			holder = (TaxiHistoryHolder) view.getTag(R.id.TAG_HOLD_VIEW);
		}
		// Each item must be a Schedule; anything else throws ClassCastException.
		Schedule schedule = (Schedule) items.get(position);
		// Schedule.formatTime applies a two-line pattern: the date first, then 24-hour time.
		holder.date.setText(schedule.formatTime("dd/MM/yyyy"+"\n"+"HH:mm:ss"));
		// Concatenation makes sure setText receives text, never an int resource id.
		holder.price.setText("" + AppHelper.formatPrice(schedule.getPrice()));
		holder.phone.setText(schedule.getPhone());
		// The click listener reads this tag, so it must match the phone shown.
		holder.phone.setTag(R.id.TAG_PHONE, schedule.getPhone());
		// A new listener is made per bind; it reads the number from the view tag, not from the
		// holder.
		holder.phone.setOnClickListener(new TaxiPhoneClickListener(this));
		return view;
	}
}
