/*
 * Binds Booking items to history rows showing date, registration number, name and phone. The phone
 * view is tagged and clickable, so a tap dials it through GuestPhoneClickListener. Rows reuse a
 * GuestHistoryHolder stored under TAG_HOLD_VIEW.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dvms.easygo.R;
import dvms.easygo.model.Booking;

import java.text.SimpleDateFormat;
import java.util.List;

public class GuestHistoryAdapter extends BaseAdapter {
	Context context;
	List items;

	public GuestHistoryAdapter(Context context, List items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		// Always null; the phone listener gets its data from the view tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		GuestHistoryHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_history_guest, null);
			holder = new GuestHistoryHolder(this);
			holder.date = (TextView) view.findViewById(R.id.item_his_guest_date);
			holder.regNum = (TextView) view
					.findViewById(R.id.item_his_guest_reg_num);
			holder.driverName = (TextView) view
					.findViewById(R.id.item_his_guest_name_driver);
			holder.phone = (TextView) view.findViewById(R.id.item_his_guest_phone);
			view.setTag(R.id.TAG_HOLD_VIEW, holder);
		} else {
			
			holder = (GuestHistoryHolder) view.getTag(R.id.TAG_HOLD_VIEW);
		}
		// Each item must be a Booking; anything else throws ClassCastException here.
		Booking booking = (Booking) items.get(position);
		holder.driverName.setText(booking.getName());
		// The "phone" view shows and tags getPhone(); the click listener dials whatever this
		// tag holds.
		holder.phone.setText(booking.getPhone());
		holder.phone.setTag(R.id.TAG_PHONE, booking.getPhone());
		holder.regNum.setText(booking.getRegNumber());
		// A new formatter is made on each bind, using the default locale and time zone. The
		// pattern gives two lines: dd/MM/yyyy, then 24-hour HH:mm:ss.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy\nHH:mm:ss");
		holder.date.setText(dateFormat.format(booking.getDate().getTime()));
		// A new listener is made per bind; it needs only the adapter's context, because the number
		// comes from the clicked view's tag.
		holder.phone.setOnClickListener(new GuestPhoneClickListener(this));
		return view;
	}
}
