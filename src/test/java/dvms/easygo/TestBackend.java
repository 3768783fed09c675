/*
 * Shared setup for the test classes. start resets the app's static flags, points every server URL
 * at a new local backend, switches on both location providers with a fix in Hanoi, names the
 * network types, and binds the app's services to built instances. launch, located and login then
 * take the app through start and login the way a user would. await turns the main looper while
 * background tasks finish, and next follows the activity that a screen starts.
 */
package dvms.easygo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import backend.Backend;
import dvms.easygo.fragment.MapFragment;
import dvms.easygo.service.GCMIntentService;
import dvms.easygo.service.GetCurrentLocation;
import dvms.easygo.service.LocationService;
import dvms.easygo.task.DirectionsFetcher;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the start command and the tests share: the backend stand-in with the app's server settings
 * pointed at it, a device with both location providers on and a fix in Hanoi, the app's statics as
 * they start, a wait for the app's background tasks, and the start and login as a user makes them.
 */
public final class TestBackend {
	/** The app's plain static flags as the classes start with them; a test is a fresh start of the app. */
	private static final Map<Field, Object> STATICS = new HashMap<>();

	private TestBackend() {
	}

	public static Backend start() {
		try {
			// The snapshot is taken only on the first call in the JVM, so it holds the values the
			// classes had when they were first loaded; every later call writes those values back.
			if (STATICS.isEmpty()) {
				for (Class<?> c : new Class<?>[] { AppHelper.class, GetCurrentLocation.class, MapFragment.class, ActivityWindow.class }) {
					for (Field f : c.getDeclaredFields()) {
						// Only non-final static primitives and strings are saved; static object
						// fields keep whatever an earlier test left in them.
						if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
								&& (f.getType().isPrimitive() || f.getType() == String.class)) {
							f.setAccessible(true);
							STATICS.put(f, f.get(null));
						}
					}
				}
			}
			for (Map.Entry<Field, Object> e : STATICS.entrySet()) {
				e.getKey().set(null, e.getValue());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// the alert sounds of the order events
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Backend server = Backend.start();
		// Every regional server URL points at the same script, so requests reach this backend
		// whichever region the app picks.
		String php = server.url() + "/index2.php";
		HttpClientUtil.serverUrl = php;
		HttpClientUtil.vnServerUrl = php;
		HttpClientUtil.asianServerUrl = php;
		HttpClientUtil.usServerUrl = php;
		HttpClientUtil.laServerUrl = php;
		HttpClientUtil.euServerUrl = php;
		HttpClientUtil.meaServerUrl = php;
		DirectionsFetcher.googleApiUrl = server.url();
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			shadowOf(lm).setProviderEnabled(provider, true);
			// Both providers report the same point, so the app gets the same fix whichever
			// provider it asks.
			shadowOf(lm).setLastKnownLocation(provider, fix(provider, 21.0300, 105.8500));
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			// The reports' type names are set to "WIFI" or "MOBILE" according to each network's
			// type.
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		for (Class<? extends Service> c : Arrays.asList(GCMIntentService.class, GetCurrentLocation.class, LocationService.class)) {
			Intent i = new Intent(context, c);
			// Each service is created once and its binder is registered for its intent, so
			// bindService in the app connects to this instance.
			Service s = Robolectric.buildService(c, i).create().get();
			shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(context, c), s.onBind(i));
		}
		return server;
	}

	public static Location fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// A fix stamped with the current time counts as fresh to code that compares fix times.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Puts the device at a point (newer than start's fix), as both providers would report it. */
	public static void moveTo(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = fix(p, lat, lng);
			// One second is added so this fix is newer than any fix that start made moments
			// before.
			l.setTime(l.getTime() + 1000);
			shadowOf(lm).setLastKnownLocation(p, l);
		}
	}

	/** Takes the device's fixes away, as before its first fix: no provider has a last known location. */
	public static void noFix() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String p : lm.getAllProviders()) {
			shadowOf(lm).setLastKnownLocation(p, null);
		}
	}

	/** Launches the app as the launcher does and waits until the country of the device's fix is set. */
	public static MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("dvms.easygo", MainActivity.class.getName());
		return located(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
	}

	/** The device reports its fix (the newest, see moveTo) to the started app; waits until the country of the fix is set. */
	public static MainActivity located(MainActivity main) {
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider's last fix is delivered to the listeners; after moveTo this is the
		// moved point.
		shadowOf(lm).simulateLocation(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		// The wait dialog exists and is hidden only after the fix has been turned into a country,
		// so the login screen is usable once this returns.
		await(() -> main.waitDialog != null && !main.waitDialog.isShowing());
		return main;
	}

	/** Logs in by phone through the login screen; the map screen is started as the system would, its map loaded. */
	public static ActivityController<ActivityWindow> login(String phone) {
		MainActivity main = launch();
		main.phoneEditText.setText(phone);
		main.okButton.performClick();
		Intent[] started = new Intent[1];
		// The lambda stores the intent in the array so it can be used after the wait; the array is
		// needed because a lambda can only change an effectively final variable through a
		// reference.
		await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		ActivityController<ActivityWindow> c = Robolectric.buildActivity(ActivityWindow.class, started[0]).setup();
		// The extra idle lets the map's ready callback and the first looper tasks of the map
		// screen run before the test starts acting.
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Runs the main looper until cond holds, while the app's AsyncTasks run on their threads. */
	public static void await(BooleanSupplier cond) {
		// After 20 seconds the test fails, with polls every 20 ms between main looper idles.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling comes before the check, so results that background threads have posted reach
			// the main thread before cond is read.
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits until the activity starts another one, then starts that one as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Starting a different screen fails the test with the name of the component that was
		// started.
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			fail("started " + started[0].getComponent());
		}
		ActivityController<T> c = Robolectric.buildActivity(type, started[0]);
		return c.setup().get();
	}
}
