/*
 * Shows a list of Strings as centred text rows, reusing a SpinnerHolder stored under
 * TAG_HOLD_VIEW.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dvms.easygo.R;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
	Context context;
	List items;

	public SpinnerAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so a selection has to be mapped back through the
		// caller's own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Items must be Strings; the cast fails on anything else.
		String item = (String) items.get(position);
		View view = convertView;
		SpinnerHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.item_spinner_tv, null);
			holder = new SpinnerHolder();
			holder.text = (TextView) view.findViewById(R.id.item_spinner_tv);
			view.setTag(R.id.TAG_HOLD_VIEW, holder);

		}
		// Read from the tag for both new and recycled rows; for a new row this returns the holder
		// just stored.
		holder = (SpinnerHolder) view.getTag(R.id.TAG_HOLD_VIEW);
		holder.text.setText(item);
		holder.text.setGravity(Gravity.CENTER);
		return view;
	}
}
