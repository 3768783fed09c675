/*
 * Binds Driver items to result rows showing name, registration number, distance, minimum price,
 * vehicle and rating. Rows reuse a ResultHolder stored under TAG_HOLD_VIEW. getItem returns the
 * list element, so a caller can get the Driver behind a clicked row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import dvms.easygo.R;
import dvms.easygo.model.Driver;
import dvms.easygo.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends BaseAdapter {

	List items = new ArrayList();
	Context context;

	public ResultAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Replaces the list; the view updates only after notifyDataSetChanged.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ResultHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater
					.inflate(R.layout.item_result, null, false);
			holder = new ResultHolder(this);
			holder.name = (TextView) view.findViewById(R.id.item_list_tv_name);
			holder.regNum = (TextView) view
					.findViewById(R.id.item_list_tv_reg_num);
			holder.distance = (TextView) view
					.findViewById(R.id.item_list_tv_distance);
			holder.price = (TextView) view.findViewById(R.id.item_list_tv_price);
			holder.type = (TextView) view.findViewById(R.id.item_list_tv_type);
			holder.rating = (RatingBar) view.findViewById(R.id.item_list_tv_reg_vote);
			view.setTag(R.id.TAG_HOLD_VIEW, holder);
		} else {
			holder = (ResultHolder) view.getTag(R.id.TAG_HOLD_VIEW);
		}
		// Each item must be a Driver; anything else throws ClassCastException.
		Driver driver = (Driver) items.get(position);
		holder.name.setText(driver.getName());
		holder.regNum.setText(driver.getRegistryNumber());
		// The distance is appended as is, so 250 becomes "250 meters".
		holder.distance.setText(driver.getDistance() + " meters");
		// Concatenation makes setText take text, not an int resource id.
		holder.price.setText("" + driver.getMinPrice());
		holder.type.setText(driver.getVehicle());
		
		// Logged on every bind, including recycled rows.
		AppHelper.logInfo("Vote driver * = " + driver.getRating());
		holder.rating.setRating(driver.getRating());
		return view;
	}
}
