/*
 * Drives the map screen end to end against the local backend. Each test logs in with its own phone
 * number through TestBackend, acts through the real views and map listeners, and reads the result
 * back from views, map objects, started intents and dialogs. Work done in the app's background
 * tasks is waited for with TestBackend.await, which keeps the main looper turning while it polls.
 * setUp starts a backend before every test and tearDown stops it, so no test sees another test's
 * trips.
 */
package dvms.easygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import dvms.easygo.model.AppData;
import dvms.easygo.service.GetCurrentLocation;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A route picked on the map, the fare estimate, and the trip history of both roles. */
@RunWith(RobolectricTestRunner.class)
public class RouteHistoryTest {
	/**
	 * Both ends of every route used here; FROM is also the device's starting fix set by
	 * TestBackend.start, so the picked start is where the device already is.
	 */
	private static final LatLng FROM = new LatLng(21.03, 105.85);
	private static final LatLng TO = new LatLng(21.0, 105.8);
	private Backend server;

	@Before
	public void setUp() {
		// This also resets the app's static flags and points every server URL at this backend, so
		// it must run before any login.
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * TestBackend.login gives the controller after setup and an idle looper; get() hands back the
	 * created map screen.
	 */
	private static ActivityWindow login(String phone) {
		return TestBackend.login(phone).get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Reads the newest alert dialog, so call it only after the dialog under test has been shown.
	 */
	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Money icon, the form's location icon, then a tap and OK for the start and for the end; gives the OK button. */
	private static Button pickRoute(ActivityWindow window, LatLng from, LatLng to) {
		// The money icon opens the address form; its location icon then switches the map into
		// point picking with the OK button shown.
		window.findViewById(R.id.top_money).performClick();
		window.findViewById(R.id.form_auto_img_from).performClick();
		Button ok = (Button) window.findViewById(R.id.choose_btn_ok);
		// Taps go straight to the map's click listener, because the map itself is never touched on
		// screen.
		GoogleMap.OnMapClickListener tap = window.googleMap.getOnMapClickListener();
		tap.onMapClick(from);
		// The first OK fixes the start and the second the end, so the two tap and OK pairs must
		// come in this order.
		ok.performClick();
		tap.onMapClick(to);
		ok.performClick();
		return ok;
	}

	@Test
	public void pickedPointsDrawTheRouteAndRefillTheAddressForm() {
		ActivityWindow window = login("0987000001");
		Button ok = pickRoute(window, FROM, TO);
		// The OK button is enabled again only once the directions request for the two points has
		// come back.
		TestBackend.await(ok::isEnabled);
		GoogleMap map = window.googleMap;
		// After the route arrives the map holds two polylines, and the route is read from the
		// second.
		assertEquals(2, map.getPolylines().size());
		Polyline line = map.getPolylines().get(1);
		// A tolerance of 1e-5 degrees lets the drawn path begin and end a little off the tapped
		// points.
		assertEquals(FROM.latitude, line.getPoints().get(0).latitude, 1e-5);
		assertEquals(TO.longitude, line.getPoints().get(line.getPoints().size() - 1).longitude, 1e-5);
		assertTrue(map.getMarkers().contains(window.startMarker) && map.getMarkers().contains(window.endMarker));
		// With the map library's hue scale, 120 puts a green start marker and 0 a red end marker.
		assertEquals(120f, window.startMarker.getIcon().getHue(), 0);
		assertEquals(0f, window.endMarker.getIcon().getHue(), 0);
		assertEquals(TO.latitude, window.endMarker.getPosition().latitude, 0);
		// The picking notice already names the start, printed as latitude and longitude to five
		// decimals.
		assertTrue(text(window, R.id.choose_tv_notice).contains("21.03000, 105.85000, Vietnam"));

		// The third OK leaves picking and copies both addresses and the route length into the
		// form.
		ok.performClick();
		assertEquals("21.03000, 105.85000, Vietnam", text(window, R.id.form_auto_ed_from));
		assertEquals("21.00000, 105.80000, Vietnam", text(window, R.id.form_auto_ed_to));
		float[] metres = new float[1];
		Location.distanceBetween(FROM.latitude, FROM.longitude, TO.latitude, TO.longitude, metres);
		// The form shows whole metres; a 30 m margin around the straight-line distance (about 6.2
		// km between these points) allows for rounding and the path's own length.
		assertEquals(metres[0], Integer.parseInt(text(window, R.id.form_auto_ed_distance_fromto)), 30);
	}

	@Test
	public void sameStartAndEndFindNoRoute() {
		ActivityWindow window = login("0987000002");
		pickRoute(window, FROM, FROM);
		// No callback signals "no route", so the test runs the looper for 1.5 s of wall time and
		// then checks that nothing changed.
		long end = System.currentTimeMillis() + 1500;
		TestBackend.await(() -> System.currentTimeMillis() > end);
		assertTrue(window.googleMap.getPolylines().isEmpty());
		// The notice still asks for a destination, and routeDistance stays null because no route
		// was ever measured.
		assertEquals(window.getString(R.string.label_choose_destinationpoint), text(window, R.id.choose_tv_notice));
		assertNull(window.routeDistance);
		// nothing more comes; back closes the picking notice and gives the map back
		window.onBackPressed();
		// Once the notice is gone, its OK button is no longer in the view tree.
		assertNull(window.findViewById(R.id.choose_btn_ok));
		assertTrue(window.findViewById(R.id.top_money).isEnabled());
	}

	@Test
	public void fareEstimatePricesTheRouteWithTheDriversTiers() {
		ActivityWindow window = login("0987000003");
		// the location alarm starts the bound service; its next fix brings the nearby drivers
		window.locationService.onStartCommand(new Intent(window, GetCurrentLocation.class), 0, 1);
		ShadowLooper.idleMainLooper();
		LocationManager lm = (LocationManager) window.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(TestBackend.fix(LocationManager.GPS_PROVIDER, 21.0066, 105.8430));
		// The three drivers near the new fix must be loaded before picking, because the estimate
		// prices only drivers already in driverList.
		TestBackend.await(() -> window.driverList.size() == 3);
		Button ok = pickRoute(window, FROM, TO);
		TestBackend.await(ok::isEnabled);
		ok.performClick();
		((TextView) window.findViewById(R.id.form_auto_ed_taxi)).setText("Mai Linh Taxi");
		window.findViewById(R.id.form_btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		// The estimate works on the form's metre value, so km is derived from the same number the
		// app read.
		double km = Integer.parseInt(text(window, R.id.form_auto_ed_distance_fromto)) / 1000.0;
		String message = dialogMessage();
		// The expected price is a base fare for the first kilometre plus a rate for each further
		// one; at 6.2 km the first tier gives 12000 + 5.2 × 14400 = 86880.
		assertTrue(message, message.contains("Nguyen Van An (Mai Linh Taxi): "
				+ AppHelper.formatPrice(12000 + (km - 1) * 14400) + " VND"));
		assertTrue(message, message.contains("Le Van Cuong (Mai Linh Taxi): "
				+ AppHelper.formatPrice(11000 + (km - 1) * 13200) + " VND"));
		// A driver who does not match the entered company is left out of the estimate.
		assertFalse(message, message.contains("Tran Thi Binh"));
	}

	/** Books driver 1 and finishes the trip at the stand-in, as FareTask and FinishTripTask report them. */
	private static void finishTrip(int customerId, String customerPhone) {
		// The same map serves both requests, so the finish request also carries the booking's
		// keys, with flag replaced.
		Map<String, String> p = new HashMap<>();
		p.put("flag", "DVMS_fare");
		p.put("dvms", "x");
		p.put("iddriver", "1");
		p.put("idcustomer", "" + customerId);
		p.put("phone_customer", customerPhone);
		// A status of 200 only shows that the request was received; the history screens then show
		// what was stored.
		assertEquals(200, HttpClientUtil.postRequest(HttpClientUtil.vnServerUrl, p).getStatusCode());
		p.put("flag", "DVMS_finish");
		p.put("price", "45000");
		p.put("customerphone", customerPhone);
		p.put("latitude_begin", "21.03");
		p.put("longitude_begin", "105.85");
		p.put("latitude_end", "21.0");
		p.put("longitude_end", "105.8");
		p.put("datetime", "2026-01-02 03:04:05");
		assertEquals(200, HttpClientUtil.postRequest(HttpClientUtil.vnServerUrl, p).getStatusCode());
	}

	/** Drawer row 1 (history), then the screen it starts after its delay. */
	private static ActivityHistory openHistory(ActivityWindow window) {
		ListView drawer = (ListView) window.findViewById(R.id.left_drawer);
		drawer.getChildAt(1).findViewById(R.id.custom_drawer_btn).performClick();
		// The drawer row starts the history screen after a delay, so the looper clock is moved 600
		// ms forward before the started intent is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return TestBackend.next(window, ActivityHistory.class);
	}

	private static ListView historyList(ActivityHistory history) {
		ListView list = (ListView) history.findViewById(R.id.his_lv);
		// Rows exist only after the history request returns and the adapter has laid them out.
		TestBackend.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	private static void assertDials(Activity from, String phone) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// activity started, in order.
		Intent dial = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());
	}

	@Test
	public void customerHistoryListsTheFinishedTripAndItsDetail() {
		ActivityWindow window = login("0987000004");
		finishTrip(((AppData) window.getApplicationContext()).getCustomerId(), "0987000004");
		ActivityHistory history = openHistory(window);
		ListView list = historyList(history);
		View row = list.getChildAt(0);
		assertEquals("Nguyen Van An", text(row, R.id.item_his_guest_name_driver));
		assertEquals("29A-123.45", text(row, R.id.item_his_guest_reg_num));
		row.findViewById(R.id.item_his_guest_phone).performClick();
		assertDials(history, "0912000001");

		// A tap on the row opens the trip's detail dialog under the tag "his_detail".
		list.performItemClick(row, 0, 0);
		ShadowLooper.idleMainLooper();
		DialogFragment detail = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("his_detail");
		View view = detail.getView();
		// The stored price of 45000 is shown with a grouping comma.
		assertTrue(text(view, R.id.his_detail_price).endsWith("45,000"));
		view.findViewById(R.id.his_detail_pick).performClick();
		Intent map = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// Geo URIs carry six decimals, so 21.03 becomes 21.030000.
		assertEquals("geo:21.030000,105.850000", map.getDataString());
		view.findViewById(R.id.his_detail_destination).performClick();
		assertEquals("geo:21.000000,105.800000", shadowOf(history).getNextStartedActivity().getDataString());
		view.findViewById(R.id.his_detail_phone).performClick();
		ClipboardManager clip = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
		// The phone entry copies the number to the clipboard instead of dialling it.
		assertEquals("0912000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
		view.findViewById(R.id.his_detail_btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		// The dialog counts as closed whether it was dismissed or never kept.
		assertFalse(detail.getDialog() != null && detail.getDialog().isShowing());
	}

	@Test
	public void driverHistoryListsTheCustomerWhosePhoneDials() {
		ActivityWindow window = login("0912000001");
		// Logged in as the booked driver, the history lists the customer by the phone sent with
		// the finished trip.
		finishTrip(-1, "0987000005");
		ActivityHistory history = openHistory(window);
		View row = historyList(history).getChildAt(0);
		assertEquals("45,000", text(row, R.id.item_his_price));
		row.findViewById(R.id.item_his_phone).performClick();
		assertDials(history, "0987000005");
	}

	@Test
	public void emptyHistoryShowsItsNotice() {
		ActivityWindow window = login("0987000006");
		ActivityHistory history = openHistory(window);
		// the screen's action bar shows its title, as the app's other screens do
		assertTrue((history.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_SHOW_TITLE) != 0);
		// A phone number with no trips makes the screen show its error dialog under the tag
		// "msgError".
		TestBackend.await(() -> history.getSupportFragmentManager().findFragmentByTag("msgError") != null);
		assertEquals(history.getString(R.string.msg_empty_his), dialogMessage());
	}
}
