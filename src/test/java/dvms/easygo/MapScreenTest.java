/*
 * Robolectric tests of the map screen, ActivityWindow, in both roles against a backend started
 * fresh for each test. Each test logs in by phone through TestBackend.login, which also fills
 * controller, and then reads views, GoogleMap markers, the list panel or the driver card. The
 * three searches are checked by the driver names in the list adapter, in order, and empty results
 * by the list's notice text. The drawer is driven by stepping its scroll by hand with settle,
 * since no frames are drawn.
 */
package dvms.easygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Backend;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import dvms.easygo.fragment.MapFragment;
import dvms.easygo.util.AppHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The map screen: both roles, nearby drivers, the three searches, the driver card, the drawer, ads. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	private Backend server;

	@Before
	public void setUp() {
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Set by login, so a test can pause and resume the very activity it logged into.
	 */
	private ActivityController<ActivityWindow> controller;

	/** Logs in by phone through the login screen, as StartTest does, and lets the map load. */
	private ActivityWindow login(String phone) {
		controller = TestBackend.login(phone);
		return controller.get();
	}

	private static String text(ActivityWindow window, int id) {
		return text(window.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Markers are looked up by title: the own marker is "-1" and each driver's marker is his id as
	 * text. Returns null when no marker has that title.
	 */
	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	/** Waits for the list panel to fill, then gives the drivers' names in list order. */
	private static List<String> listNames(ActivityWindow window) {
		// The search answer arrives asynchronously, so the wait lasts until the list exists and
		// has an adapter.
		TestBackend.await(() -> {
			ListView lv = (ListView) window.findViewById(R.id.list_lv);
			return lv != null && lv.getAdapter() != null;
		});
		ListView lv = (ListView) window.findViewById(R.id.list_lv);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(((dvms.easygo.model.Driver) lv.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Waits for the list's notice to become visible, then checks it says no driver was found.
	 */
	private static void awaitNotFound(ActivityWindow window) {
		TestBackend.await(() -> {
			TextView notice = (TextView) window.findViewById(R.id.list_tv_notice);
			return notice != null && notice.getVisibility() == View.VISIBLE;
		});
		assertEquals(window.getString(R.string.msg_driver_not_found), text(window, R.id.list_tv_notice));
	}

	@Test
	public void customerMapShowsTheFourIconsAndTheOwnMarkerAtTheFix() {
		ActivityWindow window = login("0987000001");
		// A customer sees the four search icons but no title and no control card.
		for (int id : new int[] { R.id.top_distance, R.id.top_money, R.id.top_star, R.id.top_search }) {
			assertEquals(View.VISIBLE, window.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, window.findViewById(R.id.top_label_title).getVisibility());
		assertNull(window.findViewById(R.id.control_name));
		GoogleMap map = window.getGoogleMap();
		// The own marker sits at the test fix 21.03, 105.85, and the camera is centred there at
		// zoom 12.5.
		Marker own = marker(map, "-1");
		assertEquals(21.03, own.getPosition().latitude, 1e-6);
		assertEquals(105.85, own.getPosition().longitude, 1e-6);
		assertEquals(21.03, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(12.5f, map.getCameraPosition().zoom, 0f);
	}

	@Test
	public void driverMapShowsTheControlCardFromTheSavedProfile() {
		ActivityWindow window = login("0912000001");
		assertEquals(View.GONE, window.findViewById(R.id.top_distance).getVisibility());
		assertEquals(window.getString(R.string.label_driver), text(window, R.id.top_label_title));
		// The control card joins name, phone, vehicle type, company and registry number, one per
		// line.
		assertEquals("Nguyen Van An\n0912000001\nTaxi 4 seats\nMai Linh Taxi\n29A-123.45", text(window, R.id.control_name));
		assertTrue(text(window, R.id.control_make).startsWith("Toyota"));
		assertFalse(text(window, R.id.control_tv_anim).isEmpty());
		assertEquals(R.drawable.ic_marker_taxi_choose, marker(window.getGoogleMap(), "-1").getIcon().getResourceId());
		// a tap on the map hides the card and shows its button; the button brings it back
		window.getGoogleMap().getOnMapClickListener().onMapClick(new com.google.android.gms.maps.model.LatLng(21.0, 105.8));
		// The tap hides the card and shows the info button. Pressing that button makes controlView
		// visible again.
		assertEquals(View.VISIBLE, window.findViewById(R.id.map_btn_infodriver).getVisibility());
		window.findViewById(R.id.map_btn_infodriver).performClick();
		assertEquals(View.VISIBLE, window.controlView.getVisibility());
		// the drawer's role row is shown to a driver only
		ListView rows = (ListView) window.findViewById(R.id.left_drawer);
		assertEquals(View.VISIBLE, row(rows, 2).getVisibility());
		assertEquals(window.getString(R.string.label_driver_off), row(rows, 2).getText().toString());
		// the driver's mode refreshed again puts a new card in place of the old one
		View card = window.controlView;
		// Refreshing the mode builds a new card and detaches the old one from its parent.
		window.refreshUserMode();
		assertNull(card.getParent());
	}

	@Test
	public void aTapOnThePickedStartPointOpensNoDriverCard() {
		ActivityWindow window = login("0987000011");
		window.findViewById(R.id.top_money).performClick();
		window.findViewById(R.id.form_auto_img_from).performClick();
		// The money form's start button lets the next map tap set startMarker. Tapping that marker
		// is consumed (true) and opens no driver card.
		window.getGoogleMap().getOnMapClickListener().onMapClick(new com.google.android.gms.maps.model.LatLng(21.0, 105.8));
		assertTrue(window.getGoogleMap().getOnMarkerClickListener().onMarkerClick(window.startMarker));
		assertNull(window.findViewById(R.id.li_info_driver));
	}

	@Test
	public void theMapOpenedWithoutNetworkStartsStopsAndPlacesTheOwnMarkerAtTheLastFix() {
		// Only the intent is kept from a normal login. The network is then marked disconnected and
		// no fix is given before a new window is built from it.
		Intent intent = TestBackend.login("0987000012").getIntent();
		for (NetworkInfo ni : ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		TestBackend.noFix();
		ActivityWindow window = Robolectric.buildActivity(ActivityWindow.class, intent).setup().get();
		// the map's own fix, then the my-location button: the location client has none to give
		MapFragment map = window.getFragment();
		// The map's own fix feeds the screen. The my-location button then returns true and moves
		// the own marker to 21.01.
		map.onMyLocationChange(TestBackend.fix(LocationManager.GPS_PROVIDER, 21.01, 105.81));
		assertTrue(map.onMyLocationButtonClick());
		assertEquals(21.01, map.getMyMarker().getPosition().latitude, 1e-9);
		// a map left before it was shown
		Robolectric.buildActivity(ActivityWindow.class, intent).create().start().stop().destroy();
	}

	@Test
	public void theLocationAlarmSendsTheFixAndNearbyDriversBecomeMarkers() {
		ActivityWindow window = login("0987000002");
		AlarmManager am = (AlarmManager) window.getSystemService(Context.ALARM_SERVICE);
		Intent started = null;
		// Finds the scheduled alarm whose intent targets GetCurrentLocation, keeping the last
		// match.
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent().getClassName().endsWith("GetCurrentLocation")) {
				started = i;
			}
		}
		// the alarm starts the service the screen is bound to
		window.locationService.onStartCommand(started, 0, 1);
		ShadowLooper.idleMainLooper();
		LocationManager lm = (LocationManager) window.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(TestBackend.fix(LocationManager.GPS_PROVIDER, 21.0066, 105.8430));
		GoogleMap map = window.getGoogleMap();
		// The fix sent from there brings markers for drivers 1, 2 and 3, and none for driver 4.
		TestBackend.await(() -> marker(map, "1") != null && marker(map, "2") != null && marker(map, "3") != null);
		assertEquals(21.0368, marker(map, "2").getPosition().latitude, 1e-6);
		assertEquals(null, marker(map, "4"));
		// a tap on a driver's marker opens his card
		map.getOnMarkerClickListener().onMarkerClick(marker(map, "2"));
		assertEquals("Tran Thi Binh", text(window, R.id.info_tv_name_driver));
	}

	@Test
	public void distanceIconListsNearbyDriversNearestFirst() {
		// at driver 3's place; a fix sent with latitude and longitude swapped would find nobody
		TestBackend.moveTo(21.0066, 105.8430);
		ActivityWindow window = login("0987000003");
		window.findViewById(R.id.top_distance).performClick();
		// Nearest first: the driver standing at the fix comes first.
		assertEquals(List.of("Le Van Cuong", "Nguyen Van An", "Tran Thi Binh"), listNames(window));
		((ListView) window.findViewById(R.id.list_lv)).performItemClick(null, 1, 1);
		assertEquals("Nguyen Van An", text(window, R.id.info_tv_name_driver));
	}

	@Test
	public void starIconListsNearbyDriversBestVotedFirst() {
		TestBackend.moveTo(21.0066, 105.8430);
		ActivityWindow window = login("0987000004");
		window.findViewById(R.id.top_star).performClick();
		// Best voted first: the top driver's card shows a rating of 4.5.
		assertEquals(List.of("Nguyen Van An", "Tran Thi Binh", "Le Van Cuong"), listNames(window));
		((ListView) window.findViewById(R.id.list_lv)).performItemClick(null, 0, 0);
		assertEquals("Nguyen Van An", text(window, R.id.info_tv_name_driver));
		assertEquals(4.5f, ((RatingBar) window.findViewById(R.id.info_rating)).getRating(), 0f);
	}

	@Test
	public void searchFormListsMatchesByNameAndARowOpensTheCardWhoseCallDials() {
		ActivityWindow window = login("0987000005");
		window.findViewById(R.id.top_search).performClick();
		((TextView) window.findViewById(R.id.search_auto_company)).setText("mai linh");
		window.findViewById(R.id.search_btn_ok).performClick();
		// Lowercase company text still matches two drivers, listed in the order the search returns
		// them.
		assertEquals(List.of("Le Van Cuong", "Nguyen Van An"), listNames(window));
		ListView lv = (ListView) window.findViewById(R.id.list_lv);
		lv.performItemClick(null, 0, 0);
		View card = window.findViewById(R.id.li_info_driver);
		assertEquals("Le Van Cuong", text(card, R.id.info_tv_name_driver));
		assertEquals("30F-111.22", text(card, R.id.info_tv_reg_num));
		assertEquals("Mai Linh Taxi", text(card, R.id.info_name_company));
		assertEquals("Hyundai\ni10\n2015\n1.5 E", text(card, R.id.info_make));
		assertTrue(text(card, R.id.info_price_anim).startsWith("< 1 Km: 11"));
		// the distance from the customer's fix, in metres
		float[] m = new float[1];
		// The expected metres from the customer's fix to this driver's place. The card's number,
		// with the label prefix and the trailing "m" stripped, must be within 20 m of it.
		android.location.Location.distanceBetween(21.03, 105.85, 21.0066, 105.8430, m);
		String distance = text(card, R.id.info_distance), label = window.getString(R.string.label_distance) + ": ";
		assertTrue(distance, distance.startsWith(label) && distance.endsWith("m"));
		assertEquals(m[0], Double.parseDouble(distance.substring(label.length(), distance.length() - 1)), 20);
		assertEquals(3f, ((RatingBar) card.findViewById(R.id.info_rating)).getRating(), 0f);
		card.findViewById(R.id.info_btn_call).performClick();
		Intent dial = shadowOf(window).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0912000003", dial.getDataString());
		// a driver without a phone: the call shows its message instead
		card.findViewById(R.id.info_btn_call).setTag(R.id.TAG_PHONE, "");
		card.findViewById(R.id.info_btn_call).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(window).getNextStartedActivity());
		assertTrue(window.getSupportFragmentManager().findFragmentByTag("msgError") != null);
	}

	@Test
	public void searchesWithoutAMatchSayNoDriverFound() {
		// A fix in Paris is far from every driver, so every search comes back empty.
		TestBackend.moveTo(48.8566, 2.3522);
		ActivityWindow window = login("0987000006");
		window.findViewById(R.id.top_distance).performClick();
		awaitNotFound(window);
		// Back closes the list panel, which removes its notice view.
		window.onBackPressed();
		assertNull(window.findViewById(R.id.list_tv_notice));
		// the icon of a closed list opens it again
		window.findViewById(R.id.top_distance).performClick();
		awaitNotFound(window);
		window.onBackPressed();
		window.findViewById(R.id.top_star).performClick();
		awaitNotFound(window);
		window.onBackPressed();
		window.findViewById(R.id.top_search).performClick();
		((TextView) window.findViewById(R.id.search_ed_drivername)).setText("Nobody");
		window.findViewById(R.id.search_btn_ok).performClick();
		awaitNotFound(window);
	}

	/** Runs the drawer's slide to its end: Robolectric draws no frames, so the test steps the scroll a drawn frame would. */
	private static void settle(ActivityWindow window) {
		// Sixty steps of 16 ms, about one second at 60 frames per second. Each step calls
		// computeScroll so the drawer's scroller moves as a drawn frame would move it.
		for (int i = 0; i < 60; i++) {
			shadowOf(window.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.getDrawerLayout().computeScroll();
		}
	}

	private static TextView row(ListView rows, int position) {
		// getChildAt counts laid-out children, so the position matches the row only while the
		// whole list is on screen.
		return (TextView) rows.getChildAt(position).findViewById(R.id.custom_drawer_btn);
	}

	@Test
	public void drawerOpensClosesSwitchesLanguageAndMapType() {
		ActivityWindow window = login("0987000007");
		android.support.v4.widget.DrawerLayout drawer = window.getDrawerLayout();
		window.findViewById(R.id.top_drawer).performClick();
		settle(window);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		window.findViewById(R.id.top_drawer).performClick();
		settle(window);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		// The menu key opens the drawer, and the home item closes it, just as the drawer icon
		// does.
		window.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle(window);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		window.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle(window);
		assertFalse(drawer.isDrawerOpen(Gravity.START));

		ListView rows = (ListView) window.findViewById(R.id.left_drawer);
		assertEquals("Ngôn ngữ", row(rows, 0).getText().toString());
		// The role row is hidden for a customer.
		assertEquals(View.GONE, row(rows, 2).getVisibility());
		row(rows, 0).performClick();
		ShadowLooper.idleMainLooper();
		// Picking the first language in the dialog switches the labels to English and closes the
		// drawer.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		settle(window);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertEquals("Language", row(rows, 0).getText().toString());
		assertEquals("Log out", row(rows, 5).getText().toString());

		row(rows, 4).performClick();
		// Row 4 switches between GoogleMap's satellite type (2) and normal type (1), and its label
		// changes to match.
		assertEquals(2, window.getGoogleMap().getMapType());
		settle(window);
		assertEquals(window.getString(R.string.label_satelite_off), row(rows, 4).getText().toString());
		row(rows, 4).performClick();
		assertEquals(1, window.getGoogleMap().getMapType());
	}

	@Test
	public void backWithNothingOpenAsksToExitAndYesClosesTheScreen() {
		ActivityWindow window = login("0987000008");
		window.onBackPressed(); // a customer's first press only goes back to the plain map
		window.onBackPressed();
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(window.getString(R.string.label_dialog_yesno), shadowOf(dialog).getTitle().toString());
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(window.isFinishing());
	}

	@Test
	public void theCloseIconRemovesTheAdBanner() {
		ActivityWindow window = login("0987000009");
		window.findViewById(R.id.btn_close_adView).performClick();
		// The close icon takes the banner out of the view hierarchy, rather than only hiding it.
		assertNull(window.findViewById(R.id.adView));
	}

	@Test
	public void aScreenBackFromPauseIsNoLongerSilent() {
		ActivityWindow window = login("0987000010");
		controller.pause();
		// AppHelper.isSilent is true while the screen is paused and false again after resume.
		assertTrue(AppHelper.isSilent);
		controller.resume();
		assertFalse(AppHelper.isSilent);
	}
}
