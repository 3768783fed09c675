/*
 * Drives whole trips under Robolectric against a fresh local Backend started for each test: a
 * customer books driver 1 from the distance list, the driver takes the order, the taximeter
 * counts, the trip is finished and rated, and order states arrive by push or by polling. Steps the
 * other side or the server would take are made with direct form posts carrying the "dvms" token.
 * Pushes the server kept are taken per device key and replayed as the GCM RECEIVE broadcast, and
 * the service start this causes is then run by hand. Polling is driven the same way: the
 * LocationService intent of the scheduled alarm is handed to the window's bound service.
 */
package dvms.easygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Backend;
import com.google.android.gms.maps.model.Marker;
import dvms.easygo.crypto.EasyGoDao;
import dvms.easygo.fragment.MapFragment;
import dvms.easygo.model.AppData;
import dvms.easygo.service.GCMIntentService;
import dvms.easygo.service.LocationService;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A whole trip, customer side and driver side, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
	/**
	 * deliver uses this action twice: to build the broadcast and to pick the matching start out of
	 * the service starts the app made.
	 */
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/**
	 * Started anew in setUp and stopped in tearDown; Backend keeps its orders, votes and pushes
	 * per instance, so nothing on the server carries from one test to the next.
	 */
	private Backend server;
	private Application app;
	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		// The Robolectric application that the broadcasts go through and whose recorded service
		// starts deliver reads.
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Logs in from the start screen as StartTest does; the map screen is started as the system would. */
	private ActivityController<ActivityWindow> login(String phone) {
		return TestBackend.login(phone);
	}

	/** The card of the nearest driver (driver 1, next to the Hanoi fix), from the distance list. */
	private static Button card(ActivityWindow w) {
		// The distance icon opens the driver list, and its rows come from the server, hence the
		// wait for a non-empty adapter before row 0 is clicked.
		w.findViewById(R.id.top_distance).performClick();
		ListView list = w.findViewById(R.id.list_lv);
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		// The fare button is returned unclicked so a caller can change the server first, as
		// aFailedBookingShowsItsMessage does by stopping it.
		return w.findViewById(R.id.info_btn_fare);
	}

	/** A logged-in customer books driver 1 from his card; returns the order id the driver's push carries. */
	private int booked(ActivityWindow w) throws Exception {
		card(w).performClick();
		// The fare view's finish button exists only once the booking went through.
		TestBackend.await(() -> w.findViewById(R.id.driver_money_btnfinish) != null);
		// takePushes removes what it returns, so get(0) is the oldest push for driver 1's device
		// not yet taken; a second booking in one test therefore reads its own order, and with no
		// push kept get(0) throws.
		return new JSONObject(server.takePushes("device-driver-1").get(0)).getInt("idorder");
	}

	/** Hands the stand-in's pushes for the app's device key over as the GCM broadcast, then runs the started service. */
	private void deliver(ActivityWindow w) {
		deliver(w, w.gcmService);
	}

	/** As above, to the given service: a new one is what a push reaches while no window is attached (the app closed). */
	private void deliver(ActivityWindow w, GCMIntentService service) {
		// An empty list fails here at once, so a push the server never made shows up as this
		// assertion rather than as a later wait.
		List<String> pushes = server.takePushes(((AppData) w.getApplicationContext()).getDeviceKey());
		assertFalse(pushes.isEmpty());
		for (String json : pushes) {
			// Each push is sent with the app's category and its JSON in the "message" extra, in
			// the order takePushes lists them.
			app.sendOrderedBroadcast(new Intent(RECEIVE).addCategory("dvms.easygo").putExtra("message", json), null);
			// Runs the receiver, which starts the service with the push intent.
			ShadowLooper.idleMainLooper();
			Intent started;
			// Service starts with other actions are skipped; if no start with RECEIVE is left,
			// getNextStartedService gives null and the loop throws.
			do {
				started = shadowOf(app).getNextStartedService();
			} while (!RECEIVE.equals(started.getAction()));
			// Robolectric only records service starts, so the recorded intent is handed to the
			// chosen service by hand.
			service.onStartCommand(started, 0, 1);
		}
	}

	/** The intents of the order-state alarms ActivityWindow set (the alarm starts LocationService). */
	private static List<Intent> pollingAlarms(ActivityWindow w) {
		List<Intent> l = new ArrayList<>();
		// Only alarms whose saved intent starts LocationService count; the list is empty once the
		// app cancelled its polling alarm, as
		// pollingStartsTheCustomersTripWhenTheDriverChargesAndStops checks.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) w.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent().getClassName().equals(LocationService.class.getName())) {
				l.add(i);
			}
		}
		return l;
	}

	/** Fires the order-state alarm: the bound LocationService gets the start the alarm's intent makes. */
	private static void poll(ActivityWindow w) {
		// Calls the bound service at once instead of waiting for the alarm time; get(0) throws
		// when no polling alarm is scheduled, so a booking must come first.
		w.trackingService.onStartCommand(pollingAlarms(w).get(0), 0, 1);
	}

	private static JSONObject post(String... pairs) throws Exception {
		Map<String, String> p = new HashMap<>();
		// Backend answers 403 to a flag request without a non-empty "dvms" value, so every post
		// carries one.
		p.put("dvms", "t");
		// pairs alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key, and a repeated key keeps its last value.
		for (int i = 0; i < pairs.length; i += 2) {
			p.put(pairs[i], pairs[i + 1]);
		}
		// The reply must be a JSON object; a non-JSON body, such as Backend's plain-text 500
		// reply, makes the constructor throw.
		return new JSONObject(HttpClientUtil.postRequest(HttpClientUtil.vnServerUrl, p).getBody());
	}

	/** A customer on another phone books driver 1, as that phone's app would; returns the order id. */
	private static int bookDriver1(String phone) throws Exception {
		// The other phone logs in first, with its own device key, to get the customer id the
		// booking needs.
		int id = post("flag", "DVMS_login", "phone", phone, "zipcode", "VN", "devicekey", "key-" + phone).getInt("id");
		// Latitude 21.031 here is the pickup point that a driver without any fix begins the trip
		// from, as driverWithoutAnyFixStartsTheTripFromThePickupPoint checks.
		return post("flag", "DVMS_fare", "idcustomer", id + "", "iddriver", "1", "state", "7", "phone_customer", phone,
				"longitude_customer", "105.851", "latitude_customer", "21.031").getInt("idorder");
	}

	/** The map screen opened again while the device has no fix and no position is saved: none is known. */
	private ActivityWindow reopenedWithoutAFix(String phone) {
		// The logged-in window serves only for its intent; a second window is built from that
		// intent below.
		Intent intent = login(phone).getIntent();
		// No fix and a saved latitude of "-1" are set before the second window is built, so it
		// starts with no known position.
		TestBackend.noFix();
		AppHelper.savePref(app, "currlat", "-1");
		ActivityWindow w = Robolectric.buildActivity(ActivityWindow.class, intent).setup().get();
		// Lets the work the new window posted during setup run before the test goes on.
		ShadowLooper.idleMainLooper();
		return w;
	}

	/** A booking of driver 1 as the customer's app makes it (DVMS_fare); returns the order id. */
	private static int bookAs(ActivityWindow w) throws Exception {
		AppData a = (AppData) w.getApplicationContext();
		// Books straight on the server as the logged-in customer, with his id and phone; no card
		// is clicked, so no fare view opens and driver 1's push stays kept.
		return post("flag", "DVMS_fare", "idcustomer", a.getCustomerId() + "", "iddriver", "1", "state", "7", "phone_customer",
				a.getUserName(), "longitude_customer", "105.851", "latitude_customer", "21.031").getInt("idorder");
	}

	/** Whether the customer's app has taken the order state, by push or by polling: it keeps each one it took. */
	private static boolean taken(ActivityWindow w, int order, int state) {
		// isNewOrder is false once the DAO holds this order in this state for this customer, so
		// this turns true after the app stored it.
		return !new EasyGoDao(w).isNewOrder(order, state, ((AppData) w.getApplicationContext()).getCustomerId());
	}

	/** Driver 1 logged in and handed a booking: the map screen shows the fare view. */
	private ActivityWindow driverOnATrip(String customerPhone) throws Exception {
		// Driver 1 logs in, a customer books him on the server, and the push kept for his device
		// is replayed.
		ActivityWindow w = login("0912000001").get();
		bookDriver1(customerPhone);
		deliver(w);
		TestBackend.await(() -> w.findViewById(R.id.driver_money_btnfinish) != null);
		return w;
	}

	/** The customer's trips as the stand-in keeps them (DVMS_historycustomer), newest first. */
	private static JSONArray history(ActivityWindow w) throws Exception {
		// The dvms token is added by hand here, because post() parses a JSON object and this reply
		// is an array.
		return new JSONArray(HttpClientUtil.postRequest(HttpClientUtil.vnServerUrl, Map.of("flag", "DVMS_historycustomer",
				"dvms", "t", "idcustomer", "" + ((AppData) w.getApplicationContext()).getCustomerId())).getBody());
	}

	private static String text(ActivityWindow w, int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	/** Moves the driver north of the trip start through the my-location listener the app set; returns the metres. */
	private static float moveNorth(ActivityWindow w, double degrees) {
		AppData appData = (AppData) w.getApplicationContext();
		// Every move is measured from the trip start, not from the last fix, so successive calls
		// give absolute offsets north.
		double lat = appData.getStartLatLng().latitude, lng = appData.getStartLatLng().longitude;
		// The fix goes through the listener the app set on the map, which
		// driverGetsTheOrderWithTheTaximeterReady shows is the window itself.
		w.getGoogleMap().getOnMyLocationChangeListener().onMyLocationChange(TestBackend.fix("gps", lat + degrees, lng));
		float[] m = new float[1];
		// The expected metres use the same two points; for example 0.0135 degrees of latitude is
		// about 1.5 km.
		Location.distanceBetween(lat, lng, lat + degrees, lng, m);
		return m[0];
	}

	private static String lastNotification(ActivityWindow w) {
		NotificationManager nm = (NotificationManager) w.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must be posted, so a later push on the same trip must replace
		// the earlier notice rather than add one, or the wait is never met.
		TestBackend.await(() -> shadowOf(nm).size() == 1);
		return shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString();
	}

	// ---- job 1: book a driver from his card ----

	@Test
	public void customerBooksADriverFromHisCard() throws Exception {
		ActivityWindow w = login("0987650001").get();
		int order = booked(w);
		// After booking, the driver's card is gone, one marker titled "-1" is left and the
		// distance icon is disabled.
		assertNull(w.findViewById(R.id.li_info_driver));
		assertEquals(1, w.getGoogleMap().getMarkers().size());
		assertEquals("-1", w.getGoogleMap().getMarkers().get(0).getTitle());
		assertFalse(w.findViewById(R.id.top_distance).isEnabled());
		// State 1 is a new order, not yet accepted.
		assertEquals(1, server.orderState(order));
		assertEquals("0987650001", AppHelper.getPref(w, AppHelper.finishCustomerPhoneKey));
		assertEquals("0912000001", AppHelper.getPref(w, AppHelper.finishDriverPhoneKey));
	}

	@Test
	public void aFailedBookingShowsItsMessage() {
		ActivityWindow w = login("0987650002").get();
		// The card is opened while the server still runs, since the list comes from it; the server
		// is stopped only before the fare click, so just that request fails.
		Button fare = card(w);
		server.stop();
		fare.performClick();
		TestBackend.await(() -> w.getSupportFragmentManager().findFragmentByTag("dialogmessage") != null);
		AlertDialog d = (AlertDialog) ((DialogFragment) w.getSupportFragmentManager().findFragmentByTag("dialogmessage")).getDialog();
		assertEquals(w.getString(R.string.msg_request_faile), shadowOf(d).getMessage().toString());
		// A failed booking leaves the card shown and opens no fare view.
		assertNull(w.findViewById(R.id.driver_money_btnfinish));
		assertNotNull(w.findViewById(R.id.li_info_driver));
	}

	// ---- job 2: the driver receives the order push ----

	@Test
	public void driverGetsTheOrderWithTheTaximeterReady() throws Exception {
		ActivityWindow w = login("0912000001").get();
		AppData appData = (AppData) w.getApplicationContext();
		int order = bookDriver1("0987650003");
		// Replays the push that bookDriver1 made the server keep for the driver's device.
		deliver(w);
		TestBackend.await(() -> w.findViewById(R.id.driver_money_btnfinish) != null);
		assertEquals(order, appData.getOrderId());
		assertEquals("0987650003", appData.getOtherPhone());
		assertEquals("0987650003", AppHelper.getPref(w, AppHelper.finishCustomerPhoneKey));
		assertEquals("0912000001", AppHelper.getPref(w, AppHelper.finishDriverPhoneKey));
		// A new trip starts the meter at 0 km, with driver 1's three fare tiers loaded.
		assertEquals(0, appData.getTotalKm(), 0);
		assertEquals(3, appData.getSelectedDriver().getFareTiers().size());
		// The window itself is the map's location listener, so the fixes from moveNorth reach the
		// taximeter.
		assertEquals(w, w.getGoogleMap().getOnMyLocationChangeListener());
	}

	@Test
	public void driverAwayGetsANotificationAndTheOrderOnResume() throws Exception {
		ActivityController<ActivityWindow> c = login("0912000001");
		ActivityWindow w = c.get();
		bookDriver1("0987650004");
		// Pausing first makes the push arrive while the screen is away: it becomes a notification
		// and the fare view waits for resume.
		c.pause();
		deliver(w);
		assertEquals(w.getString(R.string.msg_cus_start_fare), lastNotification(w));
		assertNull(w.findViewById(R.id.driver_money_btnfinish));
		c.resume();
		assertNotNull(w.findViewById(R.id.driver_money_btnfinish));
		assertEquals("0987650004", ((AppData) w.getApplicationContext()).getOtherPhone());
		// After resume took the order, hasOrderKey reads "false".
		assertEquals("false", AppHelper.getPref(w, AppHelper.hasOrderKey));
	}

	@Test
	public void driverOnScreenSeesTheCustomerAndTheSystemCancel() throws Exception {
		ActivityWindow w = driverOnATrip("0987650005");
		AppData appData = (AppData) w.getApplicationContext();
		// On the driver side a customer cancel (state 3) shows as bookingState 7, and a system
		// cancel (state 5) as 8.
		server.setOrderState(appData.getOrderId(), 3);
		deliver(w);
		TestBackend.await(() -> MapFragment.bookingState == 7);
		assertEquals(1, w.getGoogleMap().getMarkers().size());
		// The inner call books driver 1 anew, which keeps a push, and setting state 5 keeps
		// another; deliver replays both in list order.
		server.setOrderState(bookDriver1("0987650006"), 5);
		deliver(w);
		TestBackend.await(() -> MapFragment.bookingState == 8);
		assertEquals("-1", w.getGoogleMap().getMarkers().get(0).getTitle());
	}

	@Test
	public void customerAwayGetsTheAcceptAndTheCancelAsNotifications() throws Exception {
		ActivityController<ActivityWindow> c = login("0987650007");
		ActivityWindow w = c.get();
		int order = booked(w);
		c.pause();
		// State 2 is an accepted order; on taking it the customer app stores driver 1's id.
		server.setOrderState(order, 2);
		deliver(w);
		assertEquals("Your driver is on the way", lastNotification(w));
		assertEquals("1", AppHelper.getPref(w, AppHelper.driverIdKey));
		server.setOrderState(order, 4);
		deliver(w);
		// Waits for the stored order state before reading the notification, which must by then
		// have replaced the acceptance notice.
		TestBackend.await(() -> "4".equals(AppHelper.getPref(w, AppHelper.orderStateKey)));
		assertEquals("The driver cancelled the order", lastNotification(w));
	}

	@Test
	public void driverWithoutAnyFixStartsTheTripFromThePickupPoint() throws Exception {
		ActivityWindow w = reopenedWithoutAFix("0912000001");
		bookDriver1("0987650018");
		deliver(w);
		TestBackend.await(() -> w.findViewById(R.id.driver_money_btnfinish) != null);
		// With no fix and no saved position, the trip's begin latitude is the pickup latitude that
		// bookDriver1 sends.
		assertEquals("21.031", AppHelper.getPref(w, AppHelper.beginLatKey));
	}

	@Test
	public void pushesReachingNoWindowAreShownAsANotificationOrAToast() throws Exception {
		ActivityWindow w = login("0987650019").get();
		int order = booked(w);
		// A fresh service with no window attached, as when the app is closed: the accept becomes a
		// notification and the driver cancel a toast.
		GCMIntentService closed = Robolectric.buildService(GCMIntentService.class).create().get();
		server.setOrderState(order, 2);
		deliver(w, closed);
		assertEquals("Your driver is on the way", lastNotification(w));
		server.setOrderState(order, 4);
		deliver(w, closed);
		TestBackend.await(() -> "The driver cancelled the order".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aDriverPushReachingNoWindowIsANotification() throws Exception {
		ActivityWindow w = driverOnATrip("0987650020");
		server.setOrderState(((AppData) w.getApplicationContext()).getOrderId(), 3);
		deliver(w, Robolectric.buildService(GCMIntentService.class).create().get());
		assertEquals("The customer cancelled the order", lastNotification(w));
	}

	@Test
	public void cancelsPushedOrPolledReachACustomerWhoseMapHasNoFixYet() throws Exception {
		ActivityWindow w = reopenedWithoutAFix("0987650021");
		// A one-element array lets the lambdas below read the order id while it changes between
		// bookings.
		int[] order = { bookAs(w) };
		// Four bookings in turn: a driver cancel and a system cancel, each by push, then the same
		// two by polling; each one must be stored although no position is known.
		server.setOrderState(order[0], 4);
		deliver(w);
		TestBackend.await(() -> taken(w, order[0], 4));
		assertEquals(4, MapFragment.bookingState);
		server.setOrderState(order[0] = bookAs(w), 5);
		deliver(w);
		TestBackend.await(() -> taken(w, order[0], 5));
		server.setOrderState(order[0] = bookAs(w), 4);
		poll(w);
		TestBackend.await(() -> taken(w, order[0], 4));
		server.setOrderState(order[0] = bookAs(w), 5);
		poll(w);
		TestBackend.await(() -> taken(w, order[0], 5));
		// No fix ever came, so no own-position marker was made.
		assertNull(w.getFragment().getMyMarker());
	}

	// ---- job 3: taximeter ----

	@Test
	public void taximeterCountsStepsOf20mAndPricesThemByTheTiers() throws Exception {
		ActivityWindow w = driverOnATrip("0987650008");
		// About 11 m north is too short to count, so the meter still reads 0.
		moveNorth(w, 0.0001);
		assertEquals("Long:    0 meter", text(w, R.id.driver_money_km));
		float m = moveNorth(w, 0.0135);
		// First km 12000 VND, then 14400 per km; at about 1494 m this is 12000 + 14400 * 0.494,
		// roughly 19,110 VND.
		double price = 12000 + 14400 * (m / 1000 - 1);
		assertEquals("Long:    " + Math.round(m) + " meter", text(w, R.id.driver_money_km));
		assertEquals("Cost:    " + AppHelper.formatPrice(price) + " VND", text(w, R.id.driver_money_price));
		// The stored totals hold kilometres and the unrounded price.
		assertEquals(m / 1000, Double.parseDouble(AppHelper.getPref(w, AppHelper.totalKmKey)), 1e-6);
		assertEquals(price, Double.parseDouble(AppHelper.getPref(w, AppHelper.totalPriceKey)), 1e-3);
	}

	@Test
	public void aMileTierPricesMilesAndShowsMetres() throws Exception {
		// Registers two mile tiers for driver 1 before his trip begins: 3 USD for the first mile,
		// then 2 USD per mile.
		post("flag", "DVMS_resgisterprice", "iduser", "1", "prices[0][km]", "1", "prices[0][price]", "3", "prices[0][title]", "0",
				"prices[0][ismile]", "1", "prices[0][money]", "USD", "prices[1][km]", "1", "prices[1][price]", "2",
				"prices[1][title]", "1", "prices[1][ismile]", "1", "prices[1][money]", "USD");
		ActivityWindow w = driverOnATrip("0987650009");
		// 0.0291 degrees is about 3,220 m, or 2.0 miles, so the expected cost is 3 + 2 * 1.0,
		// about 5 USD, while the distance still shows in metres.
		float m = moveNorth(w, 0.0291);
		assertEquals("Long:    " + Math.round(m) + " meter", text(w, R.id.driver_money_km));
		assertEquals("Cost:    " + AppHelper.formatPrice(3 + 2 * (m / 1609.344 - 1)) + " USD", text(w, R.id.driver_money_price));
	}

	// ---- jobs 4 and 5: finish, then rate the driver ----

	@Test
	public void customerFinishesWhereTheMeterLastCountedAndTheNextTripCountsFromItsStart() throws Exception {
		ActivityWindow w = login("0987650010").get();
		int order = booked(w);
		moveNorth(w, 0.0135);
		// Finishing swaps the fare view for the vote view at once, while finishOk is still
		// awaited.
		w.findViewById(R.id.driver_money_btnfinish).performClick();
		assertNull(w.findViewById(R.id.driver_money_btnfinish));
		assertNotNull(w.findViewById(R.id.vote_btnok));
		TestBackend.await(() -> "true".equals(AppHelper.getPref(w, AppHelper.finishOkKey)));
		assertEquals(7, server.orderState(order));
		// The trip ends at the last fix: the 21.03 start plus the 0.0135 move.
		assertEquals(21.03 + 0.0135, history(w).getJSONObject(0).getDouble("latitude_end"), 1e-6);
		// the app opened again in the same run resumes the saved login; the next trip is counted from its own start
		ActivityWindow next = TestBackend.next(Robolectric.buildActivity(MainActivity.class).setup().get(), ActivityWindow.class);
		ShadowLooper.idleMainLooper();
		// The first booking's push was taken already, so this reads the new order.
		booked(next);
		float m = moveNorth(next, 0.0135);
		// The same move gives the same cost as a first trip, so nothing from the earlier trip is
		// added.
		assertEquals("Cost:    " + AppHelper.formatPrice(12000 + 14400 * (m / 1000 - 1)) + " VND", text(next, R.id.driver_money_price));
	}

	@Test
	public void driverAndCustomerFinishingOneTripMakeOneHistoryRow() throws Exception {
		ActivityWindow w = login("0987650017").get();
		booked(w);
		// Driver 1 finishes first with price 31500; the customer's finish after it must add no
		// second row, and the row keeps the driver's price.
		post("flag", "DVMS_finish", "iddriver", "1", "idcustomer", "-1", "customerphone", "0987650017", "price", "31500");
		w.findViewById(R.id.driver_money_btnfinish).performClick();
		TestBackend.await(() -> "true".equals(AppHelper.getPref(w, AppHelper.finishOkKey)));
		JSONArray history = history(w);
		assertEquals(1, history.length());
		assertEquals("Nguyen Van An", history.getJSONObject(0).getString("name_driver"));
		assertEquals(31500, history.getJSONObject(0).getDouble("price"), 0);
	}

	@Test
	public void customerRatesTheDriver() throws Exception {
		ActivityWindow w = login("0987650011").get();
		booked(w);
		w.findViewById(R.id.driver_money_btnfinish).performClick();
		((RatingBar) w.findViewById(R.id.vote_rate)).setRating(2);
		// The expected average counts two earlier votes for driver 1, 4 and 5, plus this 2: 11 /
		// 3, about 3.667.
		w.findViewById(R.id.vote_btnok).performClick();
		TestBackend.await(() -> w.isFinishing());
		assertEquals((4 + 5 + 2) / 3.0, server.driverVote(1), 1e-6);
	}

	// ---- job 6: order-state polling ----

	@Test
	public void pollingMovesTheTaxiMarkerOfTheBookedDriverToHisPosition() throws Exception {
		ActivityWindow w = login("0987650014").get();
		booked(w);
		w.getGoogleMap().getOnMyLocationChangeListener().onMyLocationChange(TestBackend.fix("gps", 21.03, 105.85));
		Marker taxi = w.getShadowMarker();
		poll(w);
		// The taxi marker must reach the position the server gives for driver 1, 21.0285 and
		// 105.8542.
		TestBackend.await(() -> taxi.getPosition().latitude == 21.0285);
		assertEquals(105.8542, taxi.getPosition().longitude, 1e-9);
	}

	@Test
	public void pollingTellsTheCustomerTheDriverCancelled() throws Exception {
		ActivityWindow w = login("0987650012").get();
		server.setOrderState(booked(w), 4);
		poll(w);
		// The distance icon is enabled again once the cancel was taken.
		TestBackend.await(() -> w.findViewById(R.id.top_distance).isEnabled());
		assertEquals(4, MapFragment.bookingState);
		assertEquals("-1", w.getGoogleMap().getMarkers().get(0).getTitle());
		// the distance icon opens its list again after the booking removed it
		w.findViewById(R.id.top_distance).performClick();
		assertNotNull(w.findViewById(R.id.list_lv));
	}

	@Test
	public void pollingStartsTheCustomersTripWhenTheDriverChargesAndStops() throws Exception {
		ActivityWindow w = login("0987650013").get();
		int order = booked(w);
		// Driver 1 finishes from his side, so the next poll finds the order finished (state 7).
		post("flag", "DVMS_finish", "iddriver", "1", "idcustomer", "-1", "customerphone", "0987650013", "price", "15000");
		poll(w);
		TestBackend.await(() -> AppHelper.autoLogin);
		assertEquals(7, server.orderState(order));
		assertEquals("true", AppHelper.getPref(w, "setstatefare"));
		// After the trip the app has cancelled its polling alarm.
		assertTrue(pollingAlarms(w).isEmpty());
	}

	@Test
	public void pollingTellsTheDriverTheCustomerAndTheSystemCancelled() throws Exception {
		ActivityWindow w = driverOnATrip("0987650014");
		server.setOrderState(((AppData) w.getApplicationContext()).getOrderId(), 3);
		poll(w);
		TestBackend.await(() -> MapFragment.bookingState == 7);
		server.setOrderState(bookDriver1("0987650015"), 5);
		poll(w);
		TestBackend.await(() -> MapFragment.bookingState == 8);
		// After the system cancel, the remaining marker shows its info window.
		assertTrue(w.getGoogleMap().getMarkers().get(0).isInfoWindowShown());
	}
}
