/*
 * Binds a list of Country objects to rows that show the country name, centred. It also stores the
 * id, dial code, order, zipcode, zone and currency as keyed tags on that name view, so other code
 * can read them back from the row. Rows are recycled through a CountryHolder kept under
 * TAG_HOLD_VIEW.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dvms.easygo.R;
import dvms.easygo.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Every element in the list must be a Country.
 */
public class CountryAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list and held by reference, so changes to that list show once
     * notifyDataSetChanged runs.
     */
    List<?> countries = new ArrayList<Object>();
    private Activity activity;

    public CountryAdapter(Activity activity, List<?> countries) {
        this.activity = activity;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int location) {
        // Always null, so row data is reachable only through the tags that getView sets.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Throws ClassCastException if the list holds anything but a Country, as the class rule
        // requires.
        Country country = (Country) countries.get(position);
        CountryHolder holder;
        View v = convertView;
        if (v == null) {
            v = layoutInflater.inflate(R.layout.item_country, null);
            holder = new CountryHolder();
            holder.nameView = (TextView) v.findViewById(R.id.item_country_name);
            v.setTag(R.id.TAG_HOLD_VIEW, holder);
        }
        // The holder is read back from the tag on both paths, so a fresh row and a recycled one
        // are bound the same way.
        holder = (CountryHolder) v.getTag(R.id.TAG_HOLD_VIEW);
        holder.nameView.setText(country.getName());
        // These key/value pairs are re-set on every bind so a recycled row never carries the
        // previous country's values. Code reading the tags depends on this exact pairing.
        holder.nameView.setTag(R.id.TAG_ID, country.getId());
        holder.nameView.setTag(R.id.TAG_CODE, country.getDialCode());
        holder.nameView.setTag(R.id.TAG_ORDER, country.getOrder());
        holder.nameView.setTag(R.id.TAG_ZIPCODE, country.getZipcode());
        holder.nameView.setTag(R.id.TAG_ZONE, country.getZone());
        holder.nameView.setTag(R.id.TAG_CURRENCY, country.getCurrency());
        holder.nameView.setGravity(Gravity.CENTER);
        return v;
    }

}
