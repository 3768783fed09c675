/*
 * Opens the point stored in a tapped view's TAG_LAT and TAG_LNG tags, using whatever app handles a
 * geo: URI.
 */
package dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import dvms.easygo.R;

import java.util.Locale;

/**
 * Show the location in a map app
 */
class MapClickListener implements View.OnClickListener {
	final HistoryDetailFragment frag;

	MapClickListener(HistoryDetailFragment fragment) {
		frag = fragment;
	}

	@Override
	public void onClick(View v) {
		double lat, lng;
		// Unboxing throws NullPointerException if a tag is missing and ClassCastException if it is
		// not a Double.
		lat = (Double) v.getTag(R.id.TAG_LAT);
		lng = (Double) v.getTag(R.id.TAG_LNG);
		// Locale.ENGLISH keeps the decimal separator a dot. %f prints six decimals, so 10.5 and
		// 106.25 become geo:10.500000,106.250000.
		String geoQuery = String.format(Locale.ENGLISH, "geo:%f,%f", lat, lng);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoQuery));
		frag.getActivity().startActivity(intent);
	}
}
