/*
 * Robolectric tests drive the app's account flows through its real activities against a backend
 * started fresh for each test. Most tests launch MainActivity, log in by phone through the launch
 * → login chain, then work its dialogs, drawer rows and forms. They check the UI, the AppData
 * application object, the shared prefs and the backend's own answers, which the listed and info
 * helpers fetch by direct HTTP posts. Helpers wait on conditions through TestBackend.await before
 * reading a dialog or fragment, because the app commits these asynchronously. A test that stops
 * the server must start a new one and store it in server, so tearDown always stops a live
 * instance.
 */
package dvms.easygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import dialog.MessageDialogFragment;
import dvms.easygo.crypto.EasyGoDao;
import dvms.easygo.fragment.FragmentRegOne;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.model.Country;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** The account jobs: start-up, data sync, country, device key, login, driver profile, passwords, role, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The running backend. loginRefusals replaces it after stopping it, so this field always holds
	 * the instance tearDown must stop.
	 */
	private Backend server;
	/**
	 * The Robolectric application, cast to AppData. Tests read and reset the logged-in role, the
	 * ids and the selected driver on it directly.
	 */
	private final AppData app = (AppData) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Robolectric's spinner otherwise calls onItemSelected on every setSelection, also for the position it
		// already has, and the fare tier rows' listeners (which select the same unit on every row) never end.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Started before each test and stopped after it, so every test talks to its own backend
		// instance.
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		// Cleared so the property set in setUp does not carry into other test classes that run in
		// the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

	private static MainActivity launch() {
		return TestBackend.launch();
	}

	/**
	 * Used on a MainActivity that was built without launch, either by hand or started by the map
	 * screen, to bring it to the state launch gives.
	 */
	private static MainActivity ready(MainActivity main) {
		return TestBackend.located(main);
	}

	/**
	 * Types the phone, presses OK and returns the map screen the login starts, as TestBackend.next
	 * finds it.
	 */
	private static ActivityWindow login(MainActivity main, String phone) {
		main.phoneEditText.setText(phone);
		main.okButton.performClick();
		return TestBackend.next(main, ActivityWindow.class);
	}

	/** Waits for the notice with this message, as the app shows it (MessageDialogFragment and kin). */
	private static AlertDialog expect(int message) {
		// A one-element array lets the lambda keep the dialog it matched, since a lambda can only
		// capture effectively final locals.
		AlertDialog[] d = new AlertDialog[1];
		// Only the latest dialog counts, and only while it shows this exact message. An older
		// notice that is still up with another text keeps the wait going.
		TestBackend.await(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
				&& d[0].getContext().getString(message).equals(String.valueOf(shadowOf(d[0]).getMessage())));
		return d[0];
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// A wait whose condition is always true, used only so the main-thread work queued by the
		// click runs before the caller goes on.
		TestBackend.await(() -> true);
	}

	private static void press(FragmentActivity a, String tag, int which) {
		// Dialog fragments are added asynchronously, so the tag is awaited before its dialog is
		// fetched. That dialog is then cast to AlertDialog.
		TestBackend.await(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
		press((AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog(), which);
	}

	/** Clicks a drawer row as the drawer's list shows it (DrawerAdapter's row and listener). */
	private static void drawer(ActivityWindow w, int row) {
		ListView list = (ListView) w.findViewById(R.id.left_drawer);
		// The row is built fresh from the adapter instead of taken from the list's children, so
		// the click goes through the listener the adapter binds to that row.
		list.getAdapter().getView(row, null, list).findViewById(R.id.custom_drawer_btn).performClick();
		// Advances the main looper by 600 ms so that work the click posts with a delay has run
		// before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The stand-in's answer to a nearby search around Hanoi (its state: who is listed, with which device key). */
	private JSONObject listed(int driverId) throws Exception {
		// Sends the same nearby search the app sends, centred on the test fix 21.03, 105.85 with
		// radius 10. The answer is an array whose entries carry each driver's data under infos.
		Map<String, String> p = new HashMap<>();
		p.put("flag", "DVMS_searchdriver");
		p.put("dvms", "t");
		p.put("radius", "10");
		p.put("latitude", "21.03");
		p.put("longitude", "105.85");
		JSONArray a = new JSONArray(HttpClientUtil.postRequest(server.url(), p).getBody());
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getJSONObject("infos").getInt("id") == driverId) {
				return a.getJSONObject(i).getJSONObject("infos");
			}
		}
		// Null means the backend no longer lists that driver near the fix. The role and logout
		// tests assert exactly this.
		return null;
	}

	private JSONObject info(int driverId) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("flag", "DVMS_infodriver");
		p.put("dvms", "t");
		p.put("iddriver", String.valueOf(driverId));
		// The profile answer, which the tests read as an infos object plus a prices array.
		return new JSONObject(HttpClientUtil.postRequest(server.url(), p).getBody());
	}

	private static String pref(String key) {
		// Reads a value the app saved in shared prefs under one of AppHelper's keys.
		return AppHelper.getPref(RuntimeEnvironment.getApplication(), key);
	}

	/** Drawer row 3 → yes → DrawerAdapter.onComplete → ActivityDriverReg for result 112. */
	private static ActivityDriverReg openDriverForm(ActivityWindow w) {
		return driverForm(w).get();
	}

	/** The same form, under a controller that can rotate it. */
	private static ActivityController<ActivityDriverReg> driverForm(ActivityWindow w) {
		drawer(w, 3);
		press(w, "dialogyesno", DialogInterface.BUTTON_POSITIVE);
		// Request code 112 marks the driver form's result for the map screen. Later tests feed a
		// result back to the map screen under this form's intent.
		assertEquals(112, shadowOf(w).peekNextStartedActivityForResult().requestCode);
		Intent started = shadowOf(w).getNextStartedActivity();
		assertEquals(ActivityDriverReg.class.getName(), started.getComponent().getClassName());
		// setup() runs create, start and resume, so the form's fragments and dialogs exist. The
		// controller is returned so a test can pause or recreate the same activity.
		return Robolectric.buildActivity(ActivityDriverReg.class, started).setup();
	}

	// Job 1: a location provider off → the settings dialog, whose buttons close the app.
	@Test
	public void providerOffAsksForLocationSettings() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is turned off. The login screen then shows the settings dialog
		// instead of its form, which is why okButton stays null.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location service is settings", String.valueOf(shadowOf(d).getTitle()));
		assertNull(main.okButton);
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	// Job 1: a saved login resumes straight to the map screen (LoadingTask), the driver rebuilt from prefs.
	@Test
	public void savedLoginResumesToTheMap() {
		login(launch(), "0912000001").finish();
		// The first login has saved itself to prefs. Resetting AppData to -1 and an empty Driver
		// proves the second start rebuilt these values from prefs instead of keeping them in
		// memory.
		app.setUserType(-1);
		app.setDriverId(-1);
		app.setSelectedDriver(new Driver());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No phone is typed: TestBackend.next waits for the map screen that the saved login opens
		// by itself.
		ActivityWindow w = TestBackend.next(main, ActivityWindow.class);
		assertNull(main.okButton);
		assertEquals(1, app.getUserType());
		assertEquals(1, app.getDriverId());
		assertEquals("Nguyen Van An", app.getSelectedDriver().getName());
		assertEquals("0912000001", app.getSelectedDriver().getPhone());
		assertEquals("29A-123.45", app.getSelectedDriver().getRegistryNumber());
		assertEquals(3, app.getSelectedDriver().getFareTiers().size());
		assertTrue(((TextView) w.findViewById(R.id.control_name)).getText().toString().startsWith("Nguyen Van An"));
	}

	// Job 2: on an install whose lists are older than the server's (versions 0, a stale country), the login's
	// DVMS_dataversion replaces them. (The make list: VersionUpdateTask, see customerRegistersAsDriver.)
	@Test
	public void loginSyncsTheReferenceData() {
		EasyGoDao dao = new EasyGoDao(app);
		// All local versions are set to 0 so that the server's lists count as newer. One stale
		// country brings the local list to 7.
		dao.updateVersionData(0, 0, 0, 0);
		Country stale = new Country();
		stale.setName("Old");
		stale.setZipcode("OL");
		stale.setDialCode("0");
		stale.setZone("vn");
		stale.setCurrency("OLD");
		dao.openWritableDatabase();
		dao.insertCountry(stale);
		dao.closeDatabase();
		assertEquals(7, dao.getAllCountries().size());
		login(launch(), "0987000001");
		// After login the first three versions are 1 and the fourth stays 0. Only six countries
		// remain and the stale one is gone, so the sync replaces the list instead of appending to
		// it.
		assertEquals("[1, 1, 1, 0]", Arrays.toString(dao.getVersionData()));
		List<String> names = new ArrayList<>();
		for (Object c : dao.getAllCountries()) {
			names.add(((Country) c).getName() + "/" + ((Country) c).getZipcode() + "/" + ((Country) c).getZone());
		}
		assertEquals("[Vietnam/VN/vn, Thailand/TH/Asia Pacific, France/FR/Europe, United States/US/North America,"
				+ " Brazil/BR/Latin America, South Africa/ZA/Middle East and Africa]", names.toString());
		assertEquals("[Taxi 4 seats, Taxi 7 seats]", dao.getVehicleTypes().toString());
		assertEquals(3, dao.getCompanies().size());
	}

	// Job 3: the country of the first fix (Geocode web service of the stand-in), then one picked in CountryDialog.
	@Test
	public void countryFromTheFixAndPickedByHand() {
		// The fix is moved before launch, so the first fix the login screen gets lies in Thailand.
		TestBackend.moveTo(13.7563, 100.5018);
		MainActivity main = launch();
		assertEquals("Thailand", main.countryButton.getText().toString());
		assertEquals("Asia Pacific", main.countryButton.getTag(R.id.TAG_ZONE));
		main.countryButton.performClick();
		TestBackend.await(() -> main.countryDialog.getDialog() != null);
		ListView list = findList(main.countryDialog.getDialog().getWindow().getDecorView());
		// Row 2 of the country list is France here. performItemClick, given the adapter's own row
		// view, runs the dialog's item listener.
		View row = list.getAdapter().getView(2, null, list);
		list.performItemClick(row, 2, 2);
		assertEquals("France", main.countryButton.getText().toString());
		assertEquals("FR", main.countryButton.getTag(R.id.TAG_ZIPCODE));
		login(main, "0987000002");
		// On login the chosen country's zone is saved under serverKey and its zipcode under
		// zipcodeKey.
		assertEquals("Europe", pref(AppHelper.serverKey));
		assertEquals("FR", pref(AppHelper.zipcodeKey));
	}

	// Job 3: a later start, the language saved by the first one in Vietnam, names the country of its own fix.
	@Test
	public void aLaterStartNamesTheCountryOfItsFix() {
		// The first launch, at the default fix, saves its settings. The second one starts after
		// the fix has moved to Paris.
		launch().finish();
		TestBackend.moveTo(48.8566, 2.3522);
		MainActivity main = launch();
		assertEquals("France", main.countryButton.getText().toString());
		assertEquals("FR", main.countryButton.getTag(R.id.TAG_ZIPCODE));
	}

	// Job 3: the country is that of the fix the device reports after the start, not of its older last-known one.
	@Test
	public void countryOfTheFixAfterTheStartNotTheLastKnownOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fix moves only after setup, so the country shown must come from the fix that arrives
		// later, not from the one the device knew at the start.
		TestBackend.moveTo(13.7563, 100.5018);
		assertEquals("Thailand", ready(main).countryButton.getText().toString());
	}

	/**
	 * Depth-first search for the first ListView under v. Returns null when there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		// The instanceof check in the loop condition ends the loop at once for plain views, which
		// have no children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = findList(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	// Job 4: the GCM registration id is kept as the device key, and login sends it.
	@Test
	public void registrationIdIsTheDeviceKeyLoginSends() throws Exception {
		MainActivity main = launch();
		// The pref reads "-1" until the registration id is stored, so the test waits for any other
		// value.
		TestBackend.await(() -> !pref(AppHelper.deviceIdKey).equals("-1"));
		// Registering again in the test returns the id to compare. The asserts show the app stored
		// this same id both in prefs and in AppData.
		String regId = GoogleCloudMessaging.getInstance(main).register("YOUR_GCM_SENDER_ID");
		assertEquals(regId, pref(AppHelper.deviceIdKey));
		assertEquals(regId, app.getDeviceKey());
		login(main, "0912000002");
		assertEquals(regId, listed(2).getString("devicekeydriver"));
	}

	// Job 5: the login's error paths, each with its message; the button comes back each time.
	@Test
	public void loginRefusals() {
		MainActivity main = launch();
		// Only cases[i][1] is read: it is the message expected for phones[i]. A blank phone of
		// spaces gets the refusal message, not the empty-phone one, so only a truly empty field is
		// caught before the request.
		int[][] cases = { { 0, R.string.msg_empty_phone }, { 6, R.string.msg_acc_lock }, { 7, R.string.msg_acc_faile },
				{ 1, R.string.msg_acc_faile } };
		String[] phones = { "", "0900000006", "0900000007", "   " };
		for (int i = 0; i < phones.length; i++) {
			main.phoneEditText.setText(phones[i]);
			main.okButton.performClick();
			press(expect(cases[i][1]), DialogInterface.BUTTON_POSITIVE);
			assertTrue(main.okButton.isEnabled());
		}
		// With the server stopped, the login cannot connect. It must show the poor-connection
		// notice, enable the button again and keep the screen open.
		server.stop();
		main.phoneEditText.setText("0912000001");
		main.okButton.performClick();
		expect(R.string.message_poorconnect);
		assertTrue(main.okButton.isEnabled());
		assertFalse(main.isFinishing());
		server = TestBackend.start();
		// a driver whose profile answer (DVMS_infodriver) lacks its fields: here the answer of another service
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Points vnServerUrl at the backend's geocode path, so the profile request gets a
		// well-formed answer without the driver fields. The app must treat that like a failed
		// connection.
		HttpClientUtil.vnServerUrl = server.url() + "/maps/api/geocode/json";
		main.okButton.performClick();
		expect(R.string.message_poorconnect);
		assertTrue(main.okButton.isEnabled());
		assertFalse(main.isFinishing());
	}

	// Job 6, the profile form's upload with a photo (HttpClientUtil.postMultipart): the fields in UTF-8, the photo as the file.
	@Test
	public void avatarUploadSendsTheFieldsAndThePhoto() throws Exception {
		// A three-byte file is enough, because the test only checks that the backend saved an
		// avatar for user 3 and sent the name back.
		String photo = app.getCacheDir() + "/avatar.jpg";
		try (FileOutputStream o = new FileOutputStream(photo)) {
			o.write(new byte[] { 1, 2, 3 });
		}
		Map<String, String> p = new HashMap<>();
		p.put("flag", "DVMS_updatedriver");
		p.put("dvms", "t");
		p.put("iduser", "3");
		// The name is written with Unicode escapes, so the test compares exact code points and
		// shows the UTF-8 field comes back unchanged.
		p.put("name", "L\u00ea V\u0103n C\u01b0\u1eddng");
		JSONObject answer = new JSONObject(HttpClientUtil.postMultipart(HttpClientUtil.vnServerUrl, p, photo));
		assertEquals("L\u00ea V\u0103n C\u01b0\u1eddng", answer.getString("name"));
		assertTrue(answer.getString("avatar").endsWith("/avatars/3.jpg"));
	}

	// Job 6: a customer registers as a driver from the drawer (a Vietnamese name): page one with suggestions and photo,
	// page two, then a new login.
	@Test
	public void customerRegistersAsDriver() throws Exception {
		ActivityWindow w = login(launch(), "0987000003");
		// Read before the form opens, because the backend keeps the new driver profile under this
		// customer's id.
		int id = app.getCustomerId();
		// the drawer's role row, hidden for a customer, recycled for another row shows that row
		ListView list = (ListView) w.findViewById(R.id.left_drawer);
		View role = list.getAdapter().getView(2, null, list);
		// The hidden role row is passed in as the recycled view for row 5. Row 5 must come out
		// visible, so the adapter resets visibility when it reuses a view.
		assertEquals(View.VISIBLE, list.getAdapter().getView(5, role, list).findViewById(R.id.custom_drawer_btn).getVisibility());
		ActivityDriverReg reg = openDriverForm(w);
		FragmentRegOne one = reg.getFragmentOne();
		// the page's VersionUpdateTask has stored the server's makes (the local list starts empty)
		TestBackend.await(() -> one.makeEdit.getAdapter() != null && one.makeEdit.getAdapter().getCount() == 4);
		one.nameEdit.setText("Đinh Văn Mới");
		assertEquals("Đinh Văn Mới", one.nameEdit.getText().toString());
		one.emailEdit.setText("moi@example.com");
		one.passEdit.setText("secret");
		one.vehicleEdit.setText("Taxi 4 seats");
		one.registryEdit.setText("29B-555.66");
		one.companyEdit.setText("Taxi Group");
		one.makeEdit.setText("Toyota");
		// Each suggestion list depends on the field before it: the make gives the models, the
		// model gives the years, and the year gives the trims.
		assertEquals("[Vios, Innova]", suggestions(one.modelEdit));
		one.modelEdit.setText("Innova");
		assertEquals("[2014, 2015]", suggestions(one.yearEdit));
		one.yearEdit.setText("2015");
		assertEquals("[1.5 E, 1.5 G]", suggestions(one.trimEdit));
		one.trimEdit.setText("1.5 G");
		ImageView photo = (ImageView) one.getView().findViewById(R.id.reg_one_img_avatar);
		photo.performClick();
		// Clicking the photo starts the camera intent. The test itself writes an 8×8 JPEG to the
		// path the form chose, then returns RESULT_OK so the form loads that image.
		Intent camera = shadowOf(reg).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (FileOutputStream o = new FileOutputStream(reg.getPhotoPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(photo.getDrawable() != null);
		one.getView().findViewById(R.id.reg_one_btn_ok).performClick();
		TestBackend.await(() -> reg.getFragmentTwo().isVisible());
		ViewGroup rows = (ViewGroup) reg.getFragmentTwo().getView().findViewById(R.id.reg_two_li_price_add);
		// Two fare tiers are filled, at children 0 and 2 of the price list. The backend then
		// stores two prices, in VND.
		fill(rows.getChildAt(0), "2", "12000");
		fill(rows.getChildAt(2), "2", "10000");
		reg.getFragmentTwo().getView().findViewById(R.id.reg_two_btn_ok).performClick();
		press(reg, "dialogUpdatesuccess", DialogInterface.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
		// 200 is the result code the form sets after a registration. Fed back to the map screen,
		// it clears the saved login to "0" and opens the login screen, where the same phone now
		// logs in as a driver.
		assertEquals(200, shadowOf(reg).getResultCode());
		JSONObject infos = info(id).getJSONObject("infos");
		assertEquals("Đinh Văn Mới", infos.getString("fullname"));
		assertEquals("Innova", infos.getString("model"));
		assertTrue(infos.getString("avatar").endsWith("/avatars/" + id + ".jpg"));
		assertEquals(2, info(id).getJSONArray("prices").length());
		assertEquals("VND", info(id).getJSONArray("prices").getJSONObject(0).getString("money"));
		shadowOf(w).receiveResult(reg.getIntent(), 200, null);
		assertEquals("0", pref(AppHelper.isLoginKey));
		MainActivity again = ready(TestBackend.next(w, MainActivity.class));
		ActivityWindow driver = login(again, "0987000003");
		assertEquals(1, app.getUserType());
		assertTrue(((TextView) driver.findViewById(R.id.control_name)).getText().toString().startsWith("Đinh Văn Mới"));
	}

	private static String suggestions(AutoCompleteTextView field) {
		// Focus is what makes the field build its suggestions. The wait lasts until the adapter
		// has at least one item.
		field.requestFocus();
		TestBackend.await(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
		ListAdapter a = field.getAdapter();
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			items.add(a.getItem(i));
		}
		return items.toString();
	}

	/**
	 * Sets the distance and the price of one fare row.
	 */
	private static void fill(View row, String km, String price) {
		((EditText) row.findViewById(R.id.item_price_add_ed_distance)).setText(km);
		((EditText) row.findViewById(R.id.item_price_add_ed_price)).setText(price);
	}

	private static EditText field(View row, int id) {
		return (EditText) row.findViewById(id);
	}

	// Job 6, the fares page: a row added before a pause can be removed after it, the open tier keeps a larger
	// distance, a price that is no number (".") is asked for again, and the notice of a distance out of order
	// (a text notice) is shown again with its text after a rotation, another notice having been built meanwhile.
	@Test
	public void faresPageKeepsItsRowsAndEntries() {
		ActivityWindow w = login(launch(), "0987000012");
		ActivityController<ActivityDriverReg> c = driverForm(w);
		ActivityDriverReg reg = c.get();
		FragmentRegOne one = reg.getFragmentOne();
		one.nameEdit.setText("Pham Van Gia");
		one.emailEdit.setText("gia@example.com");
		one.passEdit.setText("secret");
		one.vehicleEdit.setText("Taxi 4 seats");
		one.registryEdit.setText("29C-777.88");
		one.getView().findViewById(R.id.reg_one_btn_ok).performClick();
		TestBackend.await(() -> reg.getFragmentTwo().isVisible());
		View two = reg.getFragmentTwo().getView();
		ViewGroup rows = (ViewGroup) two.findViewById(R.id.reg_two_li_price_add);
		fill(rows.getChildAt(0), "2", "12000");
		// Plus adds a row before the pause and resume. Minus then removes that row afterwards,
		// leaving 4 children, so the fragment still knows a row that was added before the pause.
		two.findViewById(R.id.reg_two_img_plus).performClick();
		c.pause().stop().restart().start().resume();
		two.findViewById(R.id.reg_two_img_minus).performClick();
		assertEquals(4, rows.getChildCount());
		EditText tall = field(rows.getChildAt(2), R.id.item_price_add_ed_distance);
		fill(rows.getChildAt(2), "5", "10000");
		// Moving focus through row 0 runs its checks. Row 2's distance of 5 is larger than row 0's
		// 2, so it is left as typed.
		field(rows.getChildAt(0), R.id.item_price_add_ed_distance).requestFocus();
		field(rows.getChildAt(0), R.id.item_price_add_ed_price).requestFocus();
		assertEquals("5", tall.getText().toString());
		field(rows.getChildAt(0), R.id.item_price_add_ed_price).setText(".");
		// "." is not a number, yet it stays in the field when focus leaves. Only OK rejects it,
		// with msg_empty_price.
		field(rows.getChildAt(0), R.id.item_price_add_ed_distance).requestFocus();
		assertEquals(".", field(rows.getChildAt(0), R.id.item_price_add_ed_price).getText().toString());
		two.findViewById(R.id.reg_two_btn_ok).performClick();
		press(expect(R.string.msg_empty_price), DialogInterface.BUTTON_POSITIVE);
		fill(rows.getChildAt(0), "6", "12000");
		two.findViewById(R.id.reg_two_btn_ok).performClick();
		// Row 0's distance is now 6, above row 2's 5, so the expected notice is
		// msg_invalid_distance formatted with 6 and "Km".
		String text = reg.getString(R.string.msg_invalid_distance, 6, "Km");
		TestBackend.await(() -> reg.getSupportFragmentManager().findFragmentByTag("msgError") != null);
		// A new notice instance is built before the rotation. The recreated msgError fragment must
		// still show its own text, not this newer one's.
		MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_pass, "OK");
		c.recreate();
		AlertDialog d = (AlertDialog) ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("msgError")).getDialog();
		assertEquals(text, String.valueOf(shadowOf(d).getMessage()));
	}

	// Jobs 6 and 7: a driver passes the password gate (wrong and empty first) and updates his profile; the result
	// notice outlives a rotation, and its RESULT_OK brings the new name onto the map screen's control card.
	@Test
	public void driverUpdatesHisProfileBehindThePasswordGate() throws Exception {
		ActivityWindow w = login(launch(), "0912000003");
		ActivityController<ActivityDriverReg> c = driverForm(w);
		ActivityDriverReg reg = c.get();
		// The gate is tried three times: empty, then a wrong password, then the right one. Only
		// the last closes the dialog, and the form stays open with the saved profile.
		EditText pass = (EditText) gate(reg).findViewById(R.id.dialog_request_pass_ed);
		gate(reg).findViewById(R.id.dialog_request_pass_ok).performClick();
		press(expect(R.string.msg_empty_pass), DialogInterface.BUTTON_POSITIVE);
		pass.setText("654321");
		gate(reg).findViewById(R.id.dialog_request_pass_ok).performClick();
		press(expect(R.string.msg_acc_wrong_pass), DialogInterface.BUTTON_POSITIVE);
		pass.setText("123456");
		gate(reg).findViewById(R.id.dialog_request_pass_ok).performClick();
		TestBackend.await(() -> reg.getSupportFragmentManager().findFragmentByTag("dialogrequest") == null);
		assertFalse(reg.isFinishing());
		FragmentRegOne one = reg.getFragmentOne();
		assertEquals("Le Van Cuong", one.nameEdit.getText().toString());
		one.nameEdit.setText("Le Van Cuong Moi");
		one.getView().findViewById(R.id.reg_one_btn_ok).performClick();
		TestBackend.await(() -> reg.getFragmentTwo().isVisible());
		reg.getFragmentTwo().getView().findViewById(R.id.reg_two_btn_ok).performClick();
		TestBackend.await(() -> reg.getSupportFragmentManager().findFragmentByTag("dialogUpdatesuccess") != null);
		// Rotates while the success notice is up. The notice must survive, and the activity must
		// not finish until its button is pressed.
		c.recreate();
		TestBackend.await(() -> true);
		assertFalse(c.get().isFinishing());
		press(c.get(), "dialogUpdatesuccess", DialogInterface.BUTTON_POSITIVE);
		assertTrue(c.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertEquals("Le Van Cuong Moi", info(3).getJSONObject("infos").getString("fullname"));
		// Page two is sent unchanged, so the driver keeps his three prices.
		assertEquals(3, info(3).getJSONArray("prices").length());
		// The form's own intent stands for the started intent when its RESULT_OK is handed back to
		// the map screen.
		shadowOf(w).receiveResult(reg.getIntent(), Activity.RESULT_OK, null);
		assertTrue(((TextView) w.findViewById(R.id.control_name)).getText().toString().startsWith("Le Van Cuong Moi"));
	}

	private static View gate(ActivityDriverReg reg) {
		TestBackend.await(() -> reg.getSupportFragmentManager().findFragmentByTag("dialogrequest") != null);
		return ((DialogFragment) reg.getSupportFragmentManager().findFragmentByTag("dialogrequest")).getView();
	}

	// Job 7: cancel closes the screen; forgot resets the password (the stand-in sends it by SMS); change opens
	// ActivityChangePass, where the old, now stale password is refused by the server (answer 0).
	@Test
	public void passwordGateCancelForgotAndChange() {
		ActivityWindow w = login(launch(), "0912000002");
		ActivityDriverReg reg = openDriverForm(w);
		gate(reg).findViewById(R.id.dialog_request_pass_cancel).performClick();
		TestBackend.await(() -> reg.isFinishing());
		ActivityDriverReg reg2 = openDriverForm(w);
		// Forgot resets the password. Exactly one SMS goes to the driver's phone.
		gate(reg2).findViewById(R.id.dialog_request_tv_forgot).performClick();
		press(expect(R.string.msg_forgot_success), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, server.takeSms("0912000002").size());
		ActivityChangePass change = changeFrom(reg2);
		// The old password no longer holds after the reset, so the server refuses the change.
		change.etOldPass.setText("123456");
		change.etNewPass.setText("111111");
		change.etRePass.setText("111111");
		change.btnOk.performClick();
		expect(R.string.msg_changepass_fault);
	}

	/** The password gate's "change" link: ActivityChangePass, the update form closed. */
	private static ActivityChangePass changeFrom(ActivityDriverReg reg) {
		// The change link closes the update form and starts ActivityChangePass.
		gate(reg).findViewById(R.id.dialog_request_tv_change).performClick();
		assertTrue(reg.isFinishing());
		return TestBackend.next(reg, ActivityChangePass.class);
	}

	// Job 8: ActivityChangePass's field checks, a phone already used (answer 3), then a new password (answer 1).
	@Test
	public void changePhoneAndPassword() throws Exception {
		ActivityChangePass change = changeFrom(openDriverForm(login(launch(), "0908000004")));
		// Each case holds new phone, old password, new password and repeat. In order they hit: an
		// empty old password, a wrong old password, neither a new phone nor a new password, new
		// passwords that differ, and a phone already in use.
		String[][] cases = { { "", "", "", "" }, { "", "000000", "", "" }, { "", "123456", "", "" },
				{ "", "123456", "111111", "222222" }, { "0912000001", "123456", "", "" } };
		int[] messages = { R.string.msg_old_pass_not_empty, R.string.msg_old_pass_not_available,
				R.string.msg_empty_phone_newpass, R.string.msg_empty_pass_not_match, R.string.msg_changepass_existphone };
		for (int i = 0; i < cases.length; i++) {
			change.etNewPhone.setText(cases[i][0]);
			change.etOldPass.setText(cases[i][1]);
			change.etNewPass.setText(cases[i][2]);
			change.etRePass.setText(cases[i][3]);
			change.btnOk.performClick();
			press(expect(messages[i]), DialogInterface.BUTTON_POSITIVE);
		}
		change.etNewPhone.setText("0912000044");
		change.etNewPass.setText("654321");
		change.etRePass.setText("654321");
		change.btnOk.performClick();
		expect(R.string.msg_changepass_success);
		// Success stores the MD5 of the new password and the new phone in prefs and in AppData's
		// user name. The backend record holds the same values.
		assertEquals(AppHelper.md5("654321"), pref(AppHelper.passLoginKey));
		assertEquals("0912000044", pref(AppHelper.phoneLoginKey));
		assertEquals("0912000044", app.getUserName());
		JSONObject infos = info(4).getJSONObject("infos");
		assertEquals(AppHelper.md5("654321"), infos.getString("password"));
		assertEquals("0912000044", infos.getString("phone"));
	}

	// Job 9: the drawer's role row turns a driver into a customer (not listed any more) and back.
	@Test
	public void driverSwitchesToCustomerAndBack() throws Exception {
		ActivityWindow w = login(launch(), "0912000001");
		// Waits until the map has placed the driver's own marker before the role row is used.
		TestBackend.await(() -> w.getMyMarker() != null);
		// Row 2 switches the role. As a customer the user type is 3, the customer id equals the
		// driver id 1, the search icon shows and the driver is no longer listed. Pressing the row
		// again restores all of this.
		drawer(w, 2);
		TestBackend.await(() -> app.getUserType() == 3);
		assertEquals("3", pref(AppHelper.userKey));
		assertEquals(1, app.getCustomerId());
		assertEquals(View.VISIBLE, w.findViewById(R.id.top_search).getVisibility());
		assertNull(listed(1));
		drawer(w, 2);
		TestBackend.await(() -> app.getUserType() == 1);
		assertEquals(1, app.getDriverId());
		assertEquals(View.GONE, w.findViewById(R.id.top_search).getVisibility());
		assertTrue(listed(1) != null);
	}

	// Job 10: logout from the drawer: a driver through DVMS_logout (offline), others locally (here a driver in customer
	// mode, whose next login comes back in that mode through DVMS_infodriver); the saved login is gone each time.
	@Test
	public void logoutFromTheDrawer() throws Exception {
		ActivityWindow w = login(launch(), "0912000001");
		// Row 5 asks for logout. For a driver it goes through the server, so afterwards the driver
		// is unlisted and the saved login flag is "-1".
		drawer(w, 5);
		press(w, "dialoglogout", DialogInterface.BUTTON_POSITIVE);
		TestBackend.await(() -> w.isFinishing());
		assertNull(listed(1));
		assertEquals("-1", pref(AppHelper.isLoginKey));
		ActivityWindow c = login(launch(), "0912000002");
		TestBackend.await(() -> c.getMyMarker() != null);
		// This driver is switched to customer mode before logging out, so the logout takes the
		// local path. The next launch fills in the phone, and logging in comes back as customer 3
		// with customer id 2.
		drawer(c, 2);
		TestBackend.await(() -> app.getUserType() == 3);
		drawer(c, 5);
		press(c, "dialoglogout", DialogInterface.BUTTON_POSITIVE);
		assertTrue(c.isFinishing());
		assertEquals("-1", pref(AppHelper.isLoginKey));
		assertEquals(-1, app.getUserType());
		MainActivity main = launch();
		assertEquals("0912000002", main.phoneEditText.getText().toString());
		ActivityWindow again = login(main, "0912000002");
		assertEquals(3, app.getUserType());
		assertEquals(2, app.getCustomerId());
		assertEquals("Tran Thi Binh", app.getSelectedDriver().getName());
		assertEquals(View.VISIBLE, again.findViewById(R.id.top_search).getVisibility());
	}
}
