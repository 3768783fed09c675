/*
 * Shows one booking from the history as a dialog without a title bar. Each field is a TextView
 * with a colored label and its value on the next line. The Booking arrives serialized in the
 * arguments under "tourcustomer" and is kept in the booking field, which the copy listener reads
 * later. The pickup and destination views carry their coordinates as view tags for
 * MapClickListener, the phone view copies its number, and OK dismisses.
 */
package dialog;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;
import dvms.easygo.model.Booking;

import java.text.SimpleDateFormat;

public class HistoryDetailFragment extends DialogFragment {
	/**
	 * These listeners are created at construction and hold this fragment. They are attached only
	 * in onCreateView, so no click reaches them before booking and the tags are set.
	 */
	View.OnClickListener okListener = new DismissClickListener(this);
	View.OnClickListener mapListener = new MapClickListener(this);
	View.OnClickListener copyListener = new CopyTextClickListener(this);
	/**
	 * Null until onCreateView reads it from the arguments.
	 */
	Booking booking;

	/**
	 * Replace color for some part of TextView
	 * 
	 * @param view
	 *            The TextView
	 * @param strInit
	 *            String for TextView pre-format
	 * @param start
	 *            position of the first char to be formated
	 * @param end
	 *            position of the character <b>after</b> the last char to be formated
	 * @param flags
	 *            flags
	 * @param colorId
	 *            the id for color in res
	 */
	private void setColoredText(TextView view, String strInit, int start, int end, int flags, int colorId) {
		// The color is parsed from the resource's string value by Color.parseColor, which throws
		// IllegalArgumentException on text it cannot read. The span is applied to a fresh
		// SpannableString that replaces the view's whole text.
		SpannableString sText = new SpannableString(strInit);
		sText.setSpan(new ForegroundColorSpan(Color.parseColor(getActivity().getResources().getString(colorId))), start, end, flags);
		view.setText(sText, TextView.BufferType.SPANNABLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes
		// before the layout is inflated.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(true);
		View view = inflater.inflate(R.layout.layout_history_detail, container);
		TextView tvDate = (TextView) view.findViewById(R.id.his_detail_date);
		TextView tvTime = (TextView) view.findViewById(R.id.his_detail_time);
		TextView tvName = (TextView) view.findViewById(R.id.his_detail_name);
		TextView tvRegNum = (TextView) view.findViewById(R.id.his_detail_reg_num);
		TextView tvPickup = (TextView) view.findViewById(R.id.his_detail_pick);
		TextView tvDestination = (TextView) view.findViewById(R.id.his_detail_destination);
		TextView tvPrice = (TextView) view.findViewById(R.id.his_detail_price);
		TextView tvPhone = (TextView) view.findViewById(R.id.his_detail_phone);
		Button btnOk = (Button) view.findViewById(R.id.his_detail_btn_ok);
		tvPhone.setOnClickListener(copyListener);
		btnOk.setOnClickListener(okListener);
		String labelTime, labelName, labelRegNum, labelPickup, labelDestination, labelPrice, labelPhone;
		Resources res = getActivity().getResources();
		labelTime = res.getString(R.string.label_his_time);
		labelName = res.getString(R.string.label_his_name);
		labelRegNum = res.getString(R.string.label_his_reg_num);
		labelPickup = res.getString(R.string.label_his_pick);
		labelDestination = res.getString(R.string.label_his_destination);
		labelPrice = res.getString(R.string.label_his_price);
		labelPhone = res.getString(R.string.label_his_phone_number);
		// getSerializable returns null when the key is absent, and every booking call below would
		// then throw NullPointerException. Callers must therefore store a Booking under
		// "tourcustomer".
		booking = (Booking) getArguments().getSerializable("tourcustomer");
		// MapClickListener reads these tags back and casts them to Double. Because it is shared by
		// both views, the tags are how it knows which point to open.
		tvPickup.setTag(R.id.TAG_LAT, booking.getPickupLat());
		tvPickup.setTag(R.id.TAG_LNG, booking.getPickupLng());
		tvDestination.setTag(R.id.TAG_LAT, booking.getDestinationLat());
		tvDestination.setTag(R.id.TAG_LNG, booking.getDestinationLng());
		tvPickup.setOnClickListener(mapListener);
		tvDestination.setOnClickListener(mapListener);
		// The pattern is a 24-hour clock with seconds, and it uses the device's default locale and
		// time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The end index is exclusive, so the span covers label characters 0 to length - 2. For
		// example, a 6-character label gets its first 5 characters colored, while its last
		// character, the newline and the value keep the default color.
		setColoredText(tvTime, labelTime + "\n" + dateFormat.format(booking.getDate().getTime()), 0, labelTime.length() - 1, 0, R.color.color_orange);
		setColoredText(tvName, labelName + "\n" + booking.getName(), 0, labelName.length() - 1, 0, R.color.color_orange);
		setColoredText(tvRegNum, labelRegNum + "\n" + booking.getRegNumber(), 0, labelRegNum.length() - 1, 0, R.color.color_orange);
		setColoredText(tvPhone, labelPhone + "\n" + booking.getPhone(), 0, labelPhone.length() - 1, 0, R.color.color_orange);
		setColoredText(tvPrice, labelPrice + "\n" + AppHelper.formatPrice(booking.getPrice()), 0, labelPrice.length() - 1, 0, R.color.color_orange);
		// Coordinates are shown in parentheses using Java string concatenation. For example, lat
		// 10.5 and lng 106.25 give "(10.5,106.25)".
		setColoredText(tvPickup, labelPickup + "\n" + "(" + booking.getPickupLat() + "," + booking.getPickupLng() + ")", 0, labelPickup.length() - 1, 0, R.color.color_orange);
		setColoredText(tvDestination, labelDestination + "\n" + "(" + booking.getDestinationLat() + "," + booking.getDestinationLng() + ")", 0, labelDestination.length() - 1, 0,
				R.color.color_orange);
		return view;
	}

}
