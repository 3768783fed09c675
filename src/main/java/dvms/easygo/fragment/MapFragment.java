/*
 * Shows a Google map with the user's own marker, driver markers and pickup or destination pins,
 * and turns fused location fixes into a running trip distance and price. onCreate caches the host
 * activity. onCreateView checks Play services and network, gets the map from the
 * SupportMapFragment with id map, and builds the GoogleApiClient. onStart and onResume connect the
 * client, and onConnected then requests updates and places the own marker. onLocationChanged moves
 * markers and, under autoLogin, adds the kilometres and price to AppData and preferences. Static
 * fields and AppHelper flags carry selection and booking state between instances, and onPause
 * drops the map reference so it is fetched again on the next use.
 */
package dvms.easygo.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.OnMapReadyCallback;

import dvms.easygo.ActivityWindow;
import dvms.easygo.R;
import dialog.TitleMessageDialogFragment;
import imageloader.ImageLoader;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapFragment extends Fragment
		implements
			GoogleApiClient.ConnectionCallbacks,
			OnConnectionFailedListener,
			LocationListener,
			GoogleMap.InfoWindowAdapter,
			GoogleMap.OnMapClickListener,
			GoogleMap.OnMarkerClickListener,
			GoogleMap.OnMyLocationButtonClickListener,
			GoogleMap.OnMyLocationChangeListener,
			OnMapReadyCallback {

	/**
	 * Id of the driver whose marker shows the selected icon, or -1 for none. Being static, it
	 * outlives this fragment; onDestroy resets it only for user types 0 and 3.
	 */
	public static int selectedDriverId = -1;

	/**
	 * getInfoWindow reads this to pick its message. Each user type reacts to its own set of
	 * values, and any other value leaves the layout's default text in place.
	 */
	public static int bookingState = 0;
	/**
	 * Inserted as plain text before " meters" in the customer message for booking state 2, so it
	 * must already be formatted.
	 */
	public static String estimatedDistance = "";

	/**
	 * One request shared by every instance and passed to requestLocationUpdates in onConnected. It
	 * asks for a fix every 5000 ms but accepts one as often as every 16 ms, so onLocationChanged
	 * can fire far more often than every five seconds.
	 */
	private static final LocationRequest locationRequest = LocationRequest
			.create()
			.setInterval(5000L)
			.setFastestInterval(16L)
			.setPriority(100);

	/**
	 * Set to null on pause and fetched again in onMyLocationButtonClick() and onResume().
	 */
	private GoogleMap googleMap;
	/**
	 * Built at most once by setUpLocationClient. It stays null when Play services or the network
	 * check fails in onCreateView, until onResume or onMyLocationButtonClick builds it.
	 */
	private GoogleApiClient locationClient;
	/**
	 * Latest known fix. onLocationChanged, onMyLocationChange and onMyLocationButtonClick update
	 * it, and it is null until the first fix arrives.
	 */
	private Location lastLocation;
	/**
	 * The user's own marker. It always carries the title "-1", which onMarkerClick and
	 * getInfoWindow use to tell it apart from driver markers.
	 */
	private Marker myMarker;
	/**
	 * Maps each Driver to its live Marker. onMarkerClick finds a driver by matching its id as text
	 * against a marker title, then replaces that driver's value with a rebuilt marker.
	 */
	private Map driverMarkers = new HashMap();
	private List driverList = new ArrayList();
	/**
	 * onMapClick replaces the pickup and destination markers, so at most one of each exists. The
	 * track and trip markers are only read in this class.
	 */
	private Marker pickupMarker, destinationMarker,
			trackMarker, tripMarker;

	private Button infoDriverButton;
	/**
	 * Handed to the map as its load callback when onMyLocationButtonClick fetches the map again.
	 */
	private GoogleMap.OnMapLoadedCallback mapLoadedCallback;
	/**
	 * The cast in onCreate means the host must be an ActivityWindow, or a ClassCastException is
	 * thrown.
	 */
	private ActivityWindow activity;
	/**
	 * Assigned in onCreateView. Every callback that reads it therefore relies on the view having
	 * been created first.
	 */
	private AppData appData;

	private ImageLoader imageLoader;

	/**
	 * Decides what a map tap does: 1 places the pickup pin, 2 places the destination pin, and 3 or
	 * the default 0 places nothing. onCreateView sets it to 3 for user type 1.
	 */
	private int mapClickMode;

	/**
	 * Builds the client once, with this fragment as the connection and failure listener. onStart
	 * and onResume start the connection, calling connect() when the client is neither connecting
	 * nor connected.
	 */
	private void setUpLocationClient() {
		AppHelper.logInfo("Run setUpLocationClientIfNeeded");
		if (locationClient == null) {
			AppHelper.logInfo("mLocation het null");
			locationClient = new GoogleApiClient.Builder(activity)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			if (locationClient != null) {
				if (locationClient.isConnecting()) {
					if (locationClient.isConnected()) {
						locationClient.connect();
					}
				}
			}
		}
	}

	/**
	 * Builds the own-marker options. For user types 0 and 3 it inflates the custom layout, shows
	 * the name with the guest icon and turns the view into a bitmap through AppHelper.captureView.
	 * For type 1 it uses the taxi drawable directly. driverInfo becomes the title.
	 */
	public static MarkerOptions buildUserMarkerOptions(Context context,
			LatLng latlng, String driverInfo, String status, int userType,
			String name, String carType) {
		MarkerOptions options = new MarkerOptions();
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent and never attached. It exists only to be rendered
		// into the marker bitmap.
		View view = mInflater
				.inflate(R.layout.map_custom_marker_layout, null);
		TextView taxiText = (TextView) view
				.findViewById(R.id.custom_marker_tv_vehicle);
		TextView taxiIcon = (TextView) view
				.findViewById(R.id.custom_marker_tv_icon);

		if (userType == 0 || userType == 3) {
			taxiIcon.setBackgroundResource(R.drawable.ic_marker_guest);
			taxiText.setText(name);
			options.position(latlng).icon(
					BitmapDescriptorFactory.fromBitmap(AppHelper.captureView(context, view)));
		} else if (userType == 1) {
			options.position(latlng);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_taxi_choose));
		}

		// The title is "-1" for own markers and a driver id as text for driver markers. Click
		// handling and info windows branch on that value.
		options.title(driverInfo);
		return options;
	}

	/**
	 * Builds a driver marker whose icon is the custom layout with the given label, using the
	 * chosen icon when isSelected is true and the normal one otherwise. driverInfo must be the
	 * driver id as text, for example "42", because onMarkerClick matches titles against
	 * getDriverId() + "".
	 */
	public static MarkerOptions buildCustomMarkerOptions(Context context,
			LatLng latlng, String driverInfo, String name, boolean isSelected) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater
				.inflate(R.layout.map_custom_marker_layout, null);
		TextView taxiText = (TextView) view
				.findViewById(R.id.custom_marker_tv_vehicle);
		TextView taxiIcon = (TextView) view
				.findViewById(R.id.custom_marker_tv_icon);

		taxiText.setText(name);
		if (isSelected) {
			taxiIcon.setBackgroundResource(R.drawable.ic_marker_taxi_choose);
		} else {
			taxiIcon.setBackgroundResource(R.drawable.ic_marker_taxi_normal);
		}

		MarkerOptions options = new MarkerOptions();
		options.position(latlng).icon(
				BitmapDescriptorFactory.fromBitmap(AppHelper.captureView(context, view)));
		options.title(driverInfo);
		return options;
	}

	/**
	 * No map listeners are registered here or in onResume(): ActivityWindow registers them. Only
	 * onMyLocationButtonClick() registers this fragment's own, when it fetches the map again.
	 */
	private void setUpGoogleMap(View root, Bundle args) {
		AppHelper.logInfo("RUN setup Google Map");
		if (googleMap == null) {
			if (activity == null) {
				AppHelper.logError("Acti null ac");
			}
			// The map lives in a SupportMapFragment with id map. getMap() returns null when the
			// map is not yet available, so this method and its callers log and check for that.
			SupportMapFragment map = (SupportMapFragment) getFragmentManager().findFragmentById(
					R.id.map);
			if (map == null) {
				AppHelper.logError("SP fragment null roi");
			}
			googleMap = map.getMap();
			if (googleMap == null) {
				AppHelper.logError("khong lay dc google map");
			} else {
				// The traffic layer follows whether the fragment is visible at the moment of this
				// call.
				googleMap.setTrafficEnabled(isVisible());
				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.getUiSettings().setCompassEnabled(true);
				googleMap.setMapType(1);
			}

		} else {

			AppHelper.logInfo("load Google Map da~ co san~");
			AppHelper.logInfo("Google Map khac null");
			// When a map reference already exists, it is replaced with a fresh one from the
			// activity's fragment manager and configured again, and the location client is
			// ensured.
			googleMap = ((SupportMapFragment) activity
					.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			googleMap.setTrafficEnabled(isVisible());
			googleMap.setMyLocationEnabled(true);
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			googleMap.getUiSettings().setCompassEnabled(true);
			setUpLocationClient();
		}
	}

	/**
	 * These getters hand out the live collections, so changes made by callers are what
	 * onMarkerClick later searches.
	 */
	public Map getDriverMarkers() {
		return driverMarkers;
	}

	public List getDriverList() {
		return driverList;
	}

	public Marker getMyMarker() {
		return myMarker;
	}

	public Marker getTrackMarker() {
		return trackMarker;
	}

	public Marker getTripMarker() {
		return tripMarker;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Requires the application object to be an AppData. onCreate must already have set
		// activity, which the fragment lifecycle guarantees.
		appData = (AppData) activity
				.getApplicationContext();
		if (appData.getUserType() == 0 || appData.getUserType() == 3) {
			AppHelper.userMapResumed = true;
		} else if (appData.getUserType() == 1) {
			AppHelper.userMapResumed = true;
		}

		View layout = inflater
				.inflate(R.layout.map_info, container, false);

		// If Play services are not available, only the error dialog is shown. The map, location
		// client and info button are then never set up, so googleMap and locationClient stay null.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getBaseContext());
		if (resultCode == ConnectionResult.SUCCESS) {
			// Without network, a dialog is shown and neither the map nor the client is set up. The
			// user-type setup and button wiring below still run.
			if (AppHelper.isNetworkAvailable(activity)) { // co mang
				AppHelper.logInfo("*********Co mang cho Google Map");
				setUpGoogleMap(layout, savedInstanceState);
				setUpLocationClient();

				if (locationClient != null) {
					if (locationClient.isConnecting()) {
						if (locationClient.isConnected()) {
							locationClient.connect();
						}
					}
				}

			} else {
				TitleMessageDialogFragment.newInstance(R.string.app_name,
						R.string.msg_internet).show(activity.getSupportFragmentManager(),
						"dialogInternet");
			}

			int userType = appData.getUserType();
			if (userType == 1) {
				mapClickMode = 3;
				// The stored push state must parse as an int, or parseInt throws. A value of -1
				// turns order alerts on, and any other value turns them off.
				if (Integer.parseInt(AppHelper
						.getPref(activity, AppHelper.pushStateKey)) == -1) {
					AppHelper.orderAlertEnabled = true;
				} else {
					AppHelper.orderAlertEnabled = false;
				}

			} else if (userType == 0 || userType == 3) {
				AppHelper.logError("User is customer");
			}

			infoDriverButton = (Button) layout
					.findViewById(R.id.map_btn_infodriver);
			infoDriverButton
					.setOnClickListener(new EmptyClickListener(this));
		} else {
			// Play services supplies the resolution dialog for this result code, with 10 as the
			// request code.
			GooglePlayServicesUtil
					.getErrorDialog(resultCode, activity, 10)
					.show();
		}

		return layout;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindowLayout = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.layout_info_window, null);
		TextView titleTextView = (TextView) infoWindowLayout
				.findViewById(R.id.info_window_tv);

		if (appData.getUserType() == 1) { // driver
			switch (bookingState) {
				case 6: {
					// In booking state 6 the own marker, titled "-1", gets no custom window. Any
					// other marker shows the booking text with its title appended.
					if (marker.getTitle().equalsIgnoreCase("-1")) {
						infoWindowLayout = null;
					} else {
						titleTextView.setText("You have a booking, "
								+ marker.getTitle());
					}
					break;
				}
				case 7: {
					titleTextView.setText("Booking cancelled by customer");
					break;
				}
				case 8: {
					// The phone shown here is the one onMarkerClick stores in appData.
					titleTextView.setText("You have a missed booking from "
							+ appData.getOtherPhone());
					break;
				}
				case 10: {
					titleTextView.setText("Booking cancelled");
					break;
				}
				default:
					break;
			}

		} else if (appData.getUserType() == 0 || appData.getUserType() == 3) { // customer
			switch (bookingState) {
				case 1: {
					AppHelper.logInfo("notice pendding");
					titleTextView
							.setText("Booking successfully,\nplease wait driver accept");
					break;
				}
				case 2: {
					AppHelper.logInfo("Driver accept! I'll Be There");
					titleTextView.setText("Taxi is comming, estimated distance\n"
							+ estimatedDistance + " meters");
					break;
				}
				case 4: {
					AppHelper.logInfo("Driver cancelled");
					titleTextView
							.setText("Sorry, I am busy now! \nPlease, booking me later thanks!");
					break;
				}
				case 5: {
					titleTextView
							.setText("No reply from driver. Please choose another");
					break;
				}
				case 9: {
					titleTextView.setText("Booking cancelled");
					break;
				}
				default:
					break;
			}
		}

		// For user types other than 0, 1 and 3, or for unlisted states, the inflated layout is
		// returned with its default text.
		return infoWindowLayout;
	}

	public GoogleMap getGoogleMap() {
		return googleMap;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			lastLocation = location;
		}

		// kiem tra ket noi location client
		if (locationClient.isConnecting()) {
			// While the client is still connecting, this returns before the trip accounting and
			// the temporary-position save, so those fixes are not counted at all.
			return;
		}
		if (locationClient.isConnected()) {

			if (LocationServices.FusedLocationApi.getLastLocation(locationClient) != null) {
				lastLocation = LocationServices.FusedLocationApi
						.getLastLocation(locationClient);
				LatLng latlng = new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude());
				if (myMarker != null) {
					myMarker.setPosition(latlng);

					if (AppHelper.isCustomerMode) {
						// the track marker sits slightly offset from the own marker
						if (trackMarker != null) {
							// With the own marker at 10.0, 106.0, the track marker moves to
							// 9.999993, 105.999988.
							LatLng trackLatLng = new LatLng(latlng.latitude
									- 7e-06, latlng.longitude
									- 1.2e-05);
							trackMarker.setPosition(trackLatLng);
						}
					}
				}
			} else {
				AppHelper.logInfo("Last location null");
			}
		} else {
			AppHelper.logInfo("Not connect to location client");
		}

		// Under autoLogin, open info windows on the own, track and trip markers are closed on
		// every fix before the distance is counted.
		if (AppHelper.autoLogin) {
			if (myMarker != null && myMarker.isInfoWindowShown()) {
				myMarker.hideInfoWindow();
			}

			if (trackMarker != null && trackMarker.isInfoWindowShown()) {
				trackMarker.hideInfoWindow();
			}

			if (tripMarker != null && tripMarker.isInfoWindowShown()) {
				tripMarker.hideInfoWindow();
			}

			if (location != null) {
				// The anchor is the last point counted, or the trip start when nothing has been
				// counted yet. Each new fix is measured against it.
				LatLng oldLatLng = null;
				if (appData
						.getLastLatLng() != null) {
					oldLatLng = appData
							.getLastLatLng();
				} else {
					oldLatLng = appData
							.getStartLatLng();
				}
				// Location.distanceBetween writes the distance in metres into results[0]. It needs
				// an array of at least one element.
				float[] results = new float[5];
				Location.distanceBetween(oldLatLng.latitude,
						oldLatLng.longitude,
						location.getLatitude(),
						location.getLongitude(),
						results);
				Location oldLocation = new Location("");
				oldLocation
						.setLatitude(oldLatLng.latitude);
				oldLocation
						.setLongitude(oldLatLng.longitude);
				double distance = 0;
				if (results.length > 0) {
					distance = results[0];
				} else {
					distance = oldLocation.distanceTo(location);
				}

				AppHelper.logError("distance truoc khi doi ["
						+ distance + "]");
				Driver selectedDriver = appData
						.getSelectedDriver();
				// Distance and price only accumulate while the selected driver has a non-empty price
				// list; otherwise nothing in this block runs.
				if (selectedDriver != null
						&& selectedDriver.getFareTiers() != null
						&& selectedDriver.getFareTiers()
								.size() != 0) {

					// Moves under 20 m count as zero and leave the anchor where it is. Small steps
					// therefore build up until the straight-line distance from the anchor reaches
					// 20 m. For example, fixes 8 m, 15 m and 22 m away add nothing, nothing, then
					// 22 m, and the anchor moves to the third fix.
					if (distance >= 20) {
						appData
								.setLastLatLng(new LatLng(
										location.getLatitude(),
										location.getLongitude()));
					} else {
						distance = 0;
					}

					// Converts metres to kilometres, so 22 m becomes 0.022 km.
					double value = distance / 1000;
					if (value < 0) {
						value = value * (-1);
					}
					AppHelper.logError("Distance tinh dc ["
							+ value + "]");

					AppHelper.logError("distance sau khi doi ["
							+ value + "]");
					// Adds the step to the running total, for example 2.5 + 0.022 = 2.522 km.
					appData.setTotalKm(value
							+ appData.getTotalKm());
					AppHelper.logInfo("app.gettotalKM() = " + appData.getTotalKm());
					Double runningKm = appData.getTotalKm();
					if (runningKm < 0) {
						runningKm = runningKm * (-1);
					}
					// The cost calculation receives both the whole kilometres and the exact value.
					// For 2.522 km that is 2 and 2.522.
					double cost = selectedDriver.calculateCost(runningKm.intValue(),
							runningKm);
					AppHelper.logInfo("value a :: " + runningKm);
					appData.setTotalPrice(cost);

					AppHelper.logError("Cost :: " + cost);
					appData.setTotalPrice(cost);
					if (appData != null) {
						// After each counted fix, the totals are saved as decimal strings under
						// totalKmKey and totalPriceKey.
						AppHelper
								.savePref(
										activity,
										AppHelper.totalKmKey,
										appData.getTotalKm()
												+ "");
						AppHelper
								.savePref(
										activity,
										AppHelper.totalPriceKey,
										appData.getTotalPrice()
												+ "");

					}
				}

			}
		}
		else {
			// Without autoLogin, nothing is accumulated. The raw fix is only stored as strings
			// under the temporary latitude and longitude keys.
			if (location != null) {
			AppHelper.savePref(activity,
					AppHelper.tempoLatKey, location.getLatitude() + "");
			AppHelper.savePref(activity,
					AppHelper.tempoLngKey, location.getLongitude() + "");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is non-null here because the fragment is already attached. Later callbacks
		// use this cached reference.
		activity = (ActivityWindow) getActivity();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Retries at once by calling connect() again each time a failure is reported.
		locationClient.connect();
		System.out.println("Can not get locationClient");
	}

	@Override
	public void onMapReady(GoogleMap map) {
	}

	@Override
	public void onMapClick(LatLng point) {
		AppHelper.logError("Map click");
		AppHelper.logError("choose loc "
				+ mapClickMode);
		// Each new tap first removes the existing pin of the same kind, so only the latest tap
		// keeps a marker.
		if (mapClickMode == 1) {
			if (pickupMarker != null) {
				pickupMarker.remove();
				pickupMarker = null;
			}

			MarkerOptions options = new MarkerOptions();
			options.position(point).icon(
					BitmapDescriptorFactory.defaultMarker(120.0F));
			pickupMarker = googleMap.addMarker(options);
		} else if (mapClickMode == 2) {
			if (destinationMarker != null) {
				destinationMarker.remove();
				destinationMarker = null;
			}

			MarkerOptions options = new MarkerOptions();
			options.position(point).icon(
					BitmapDescriptorFactory.defaultMarker(0.0F));
			destinationMarker = googleMap.addMarker(options);
		} else if (mapClickMode == 3) {
			if (AppHelper.isOnline) {
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		AppHelper.logError("Da~ ket noi Location");
		LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest,
				this);
		if (connectionHint != null) {
			Iterator<String> iterator = connectionHint.keySet().iterator();
			while (iterator.hasNext()) {
				AppHelper.logInfo("key -->" + iterator.next());
			}
		} else {
			AppHelper.logError("bundle is null");
		}

		if (myMarker == null) {
			try {
				if (LocationServices.FusedLocationApi.getLastLocation(locationClient) != null) {

					// Type 1 passes the selected driver's registry number, so appData must have a
					// selected driver by now. Inside this try, a missing one only prints a stack
					// trace.
					int userType = appData.getUserType();
					LatLng latlng = new LatLng(
							LocationServices.FusedLocationApi
									.getLastLocation(locationClient)
									.getLatitude(),
							LocationServices.FusedLocationApi
									.getLastLocation(locationClient)
									.getLongitude());
					MarkerOptions myOption = null;
					if (userType == 0 || userType == 3) { // customer
						AppHelper.logError("Dung cho taxi");
						myOption = buildUserMarkerOptions(
								activity,
								latlng,
								"-1",
								"",
								userType,
								appData.getUserName(),
								"");
					} else if (userType == 1) { // driver
						AppHelper.logError("Dung cho taxi");
						myOption = buildUserMarkerOptions(
								activity,
								latlng,
								"-1",
								"",
								userType,
								appData.getUserName(),
								appData.getSelectedDriver()
										.getRegistryNumber());
					}

					lastLocation = LocationServices.FusedLocationApi
							.getLastLocation(locationClient);
					AppHelper
							.logError("chay Ket noi location ");
					// clear() removes every marker on the map, including driver and pickup
					// markers. The fields and driverMarkers still hold references to those removed
					// markers.
					googleMap.clear();
					myMarker = googleMap.addMarker(myOption);

					// Centres on the fix at zoom 12.5 with bearing 0, so the map faces north.
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(latlng)
							.zoom(12.5F)
							.bearing(0.0F)
							.build();

					googleMap.moveCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));

					// For customers this block only logs, whether or not alerts and network are
					// available, and changes no state.
					if (userType == 0 || userType == 3) {
						if (AppHelper.orderAlertEnabled) {
							if (AppHelper
									.isNetworkAvailable(activity)
									&& lastLocation != null) {
								AppHelper
										.logError("Run Timer Update driver");
							} else {
								AppHelper
										.logError("STOP tracking Update Driver");
							}
						} else {
							AppHelper
									.logError("Khong co network");
						}

					}
				} else {
					System.out.println("location get null");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			AppHelper.logInfo("chay else trong connected");
		}
		// ve lai
		if (myMarker != null) {
			// The own marker is removed and added again at its position, so its icon reflects the
			// current user type and name.
			myMarker.remove();

			if (appData.getUserType() == 0 || appData.getUserType() == 3) {
				MarkerOptions myOption = buildUserMarkerOptions(
						activity,
						myMarker.getPosition(),
						"-1",
						"",
						appData.getUserType(),
						appData.getUserName(),
						"");
				myMarker = googleMap.addMarker(myOption);
			} else if (appData.getUserType() == 1) {
				// For user type 1 appData.getSelectedDriver() must not return null here; unlike the branch
				// above, this call is outside the try block.
				MarkerOptions myOption = buildUserMarkerOptions(
						activity,
						myMarker.getPosition(),
						"-1",
						"",
						appData.getUserType(),
						appData.getUserName(),
						appData.getSelectedDriver()
								.getRegistryNumber());
				myMarker = googleMap.addMarker(myOption);
			}

		}

	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null leaves window content entirely to getInfoWindow, or to the map's default
		// when getInfoWindow returns null.
		return null;
	}

	@Override
	public void onMyLocationChange(Location lastLocation) {
		if (lastLocation != null) {
			this.lastLocation = lastLocation;
		}
	}

	@Override
	public boolean onMyLocationButtonClick() {
		boolean isSuccess = false;

		// Zoom used when the current zoom is outside the range 15 to 17.
		float defaultResetZoom = 15;

		// After onPause the map reference is null. Here it is fetched and configured again, and
		// this fragment is registered as its listener for every map event it implements.
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getActivity()
					.getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			googleMap.setTrafficEnabled(isVisible());
			googleMap.setMyLocationEnabled(true);
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.setOnMyLocationChangeListener(this);
			googleMap.setOnMyLocationButtonClickListener(this);
			googleMap.setOnMapLoadedCallback(mapLoadedCallback);
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnMapClickListener(this);
			googleMap.setInfoWindowAdapter(this);
			setUpLocationClient();

		}

		if (locationClient.isConnected()) { // kiem tra xem da ket noi
									// ve may chua
			AppHelper.logError("Request location update");
			if (LocationServices.FusedLocationApi
					.getLastLocation(locationClient) != null) {
				AppHelper
						.logError("Mlocationclient lay dc location");
				lastLocation.set(LocationServices.FusedLocationApi
						.getLastLocation(locationClient));

				LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

				if (googleMap != null) {
					// Clamps the zoom: 12 becomes 15, 16.5 stays 16.5, and 18 drops to 15 rather
					// than 17.
					float currentZoom = googleMap.getCameraPosition().zoom;
					if (currentZoom < 15) {
						currentZoom = 15;
					}

					if (currentZoom > 17) {
						currentZoom = 15;
					}
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(latLng)
							.zoom(currentZoom)
							.build();

					googleMap.moveCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
					// clientLatLng only confirms that the client has a fix. The new marker is
					// placed at latLng, which comes from the same source.
					if (myMarker == null) {

						LatLng clientLatLng = null;

						if (locationClient != null) {
							if (!locationClient.isConnecting()) {
								if (locationClient
										.isConnected()) {

									if (LocationServices.FusedLocationApi
											.getLastLocation(locationClient) != null) {
										clientLatLng = new LatLng(
												LocationServices.FusedLocationApi
														.getLastLocation(locationClient)
														.getLatitude(),
												LocationServices.FusedLocationApi
														.getLastLocation(locationClient)
														.getLongitude());
									}
								}
							}
						}

						if (appData.getUserType() == 0 || appData.getUserType() == 3) {// customer
							if (clientLatLng != null) {
								MarkerOptions myOption = buildUserMarkerOptions(
										activity,
										latLng,
										"-1",
										"",
										appData.getUserType(),
										appData.getUserName(),
										"");
								myMarker = googleMap.addMarker(myOption);
							}
						} else {// driver
							if (clientLatLng != null) {
								MarkerOptions myOption = buildUserMarkerOptions(
										activity,
										latLng,
										"-1",
										"",
										appData.getUserType(),
										appData.getUserName(),
										appData.getSelectedDriver()
												.getRegistryNumber());
								myMarker = googleMap.addMarker(myOption);
							}

						}
					} else {
						if (latLng != null) {

							myMarker.setPosition(latLng);
						}

					}

					// Returning here skips the lastLocation fallback below.
					return true;

				}

			} else {
				AppHelper
						.logError("khong lay location tu mLocationClient");
			}

		}
		else {
			AppHelper.logError("Khong co ket noi");
		}

		// Reached when the client is not connected, has no fix, or the map could not be fetched.
		// The own marker is then rebuilt or created from the best position available.
		if (lastLocation != null) {
			AppHelper.logError("mylocation da~ lay dc");
			if (myMarker != null) {
				myMarker.remove();

				if (appData.getUserType() == 0 || appData.getUserType() == 3) {
					MarkerOptions myOption = buildUserMarkerOptions(
							activity,
							myMarker.getPosition(),
							"-1",
							"",
							appData.getUserType(),
							appData.getUserName(),
							"");
					myMarker = googleMap.addMarker(myOption);
				} else {
					MarkerOptions myOption = buildUserMarkerOptions(
							activity,
							myMarker.getPosition(),
							"-1",
							"",
							appData.getUserType(),
							appData.getUserName(),
							appData.getSelectedDriver()
									.getRegistryNumber());
					myMarker = googleMap.addMarker(myOption);
				}

				// Same zoom rule as above: below 15 snaps to 15, and above 17 resets to 15.
				float currentZoom = defaultResetZoom;
				if (!(googleMap.getCameraPosition().zoom < 15)) {
					currentZoom = googleMap
							.getCameraPosition().zoom;

				} else {
					currentZoom = 15;
				}

				if (currentZoom > 17) {
					currentZoom = defaultResetZoom;
				}

				LatLng latLng = myMarker.getPosition();
				if (latLng == null) {
					if (lastLocation != null) {
						latLng = new LatLng(lastLocation
								.getLatitude(), lastLocation
								.getLongitude());
					}
				}

				if (latLng != null) {
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(latLng)
							.zoom(currentZoom).build();

					googleMap.moveCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				}

				isSuccess = true;
			} else {

				// Prefers a fresh fix from the client and otherwise uses the stored lastLocation.
				LatLng latlng = null;

				if (locationClient != null) {
					if (!locationClient.isConnecting()) {
						if (locationClient.isConnected()) {

							if (LocationServices.FusedLocationApi
									.getLastLocation(locationClient) != null) {
								latlng = new LatLng(
										LocationServices.FusedLocationApi
												.getLastLocation(locationClient)
												.getLatitude(),
										LocationServices.FusedLocationApi
												.getLastLocation(locationClient)
												.getLongitude());
							}
						}
					}
				}

				// not connected: the last known fix of this branch places the marker
				if (latlng == null) {
					latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				}

				// customer
				if (appData.getUserType() == 0 || appData.getUserType() == 3) {

					if (latlng != null) {
						MarkerOptions myOption = buildUserMarkerOptions(
								activity, latlng, "-1", "",
								appData.getUserType(),
								appData.getUserName(),
								"");
						myMarker = googleMap.addMarker(myOption);
					}

				} else {// driver
					if (latlng != null) {
						// For drivers, the whole map is cleared before the own marker is added.
						// For customers, existing driver markers are left in place.
						googleMap.clear();
						MarkerOptions myOption = buildUserMarkerOptions(
								activity, latlng, "-1", "",
								appData.getUserType(),
								appData.getUserName(),
								appData.getSelectedDriver()
										.getRegistryNumber());
						myMarker = googleMap.addMarker(myOption);
					}
				}

				float currentZoom = defaultResetZoom;
				if (!(googleMap.getCameraPosition().zoom < 15)) {
					currentZoom = googleMap
							.getCameraPosition().zoom;

				} else {
					currentZoom = 15;
				}

				if (currentZoom > 17) {
					currentZoom = defaultResetZoom;
				}

				// Centres on the own marker placed just above.
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(myMarker.getPosition())
						.zoom(currentZoom).build();

				googleMap.moveCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));

				isSuccess = true;
			}
		} else {
			AppHelper.logError("googleMap.getmylocation nulllllllllllllllllllllll ");
		}

		return isSuccess;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean state = true;
		// For user type 1 a click only calls hideInfoWindow() on the marker and returns true without selecting
		// anything.
		if (appData.getUserType() == 1) {
			marker.hideInfoWindow();
		} else {
			if (marker != null) {
				if (!driverMarkers.isEmpty()
						&& marker.getTitle() != null
						&& !(marker.getTitle()
								.equalsIgnoreCase("-1"))) {
					AppHelper
							.logInfo("click vao marker id = " + marker.getId());

					Driver clickedDriver = null;

					// Searches the keys one by one. A title "42" matches the driver whose
					// getDriverId() + "" is "42".
					Iterator<Driver> driverIterator = driverMarkers
							.keySet().iterator();
					while (driverIterator.hasNext()) {
						Driver candidate = driverIterator.next();
						if ((candidate.getDriverId() + "")
								.equals(marker.getTitle())) {
							AppHelper
									.logError("key OK");
							clickedDriver = candidate;
							break;
						} else {
							AppHelper
									.logError("key khong bang");
						}

					}

					// Only a different earlier selection is restored. Clicking the already
					// selected driver just rebuilds that driver's marker with the selected icon.
					if (selectedDriverId != -1 && selectedDriverId != clickedDriver.getDriverId()) {
						Driver driver = null;

						driverIterator = driverMarkers
								.keySet().iterator();
						while (driverIterator.hasNext()) {
							Driver candidate = driverIterator.next();
							if (candidate.getDriverId() == selectedDriverId) {
								driver = candidate;
								break;
							}
						}

						// restore the previously selected driver's marker
						if (driver != null) {
							// The old marker is removed and a normal-icon copy is added at its
							// position. put() with the same Driver key replaces the stale marker
							// in the map.
							Marker previousMarker = (Marker) driverMarkers
									.get(driver);
							previousMarker.setVisible(false);
							previousMarker.remove();
							LatLng latlng = previousMarker.getPosition();
							String taxiInfo = driver.getVehicle()
									+ "\n"
									+ driver.getCompany();

							MarkerOptions previousOptions = buildCustomMarkerOptions(
									activity,
									latlng,
									driver.getDriverId()
											+ "",
									taxiInfo,
									false);
							driverMarkers
									.put(driver,
											googleMap.addMarker(previousOptions));
						}

					}

					LatLng latlng = marker.getPosition();
					String taxiInfo = clickedDriver.getVehicle()
							+ "\n" + clickedDriver.getCompany();
					MarkerOptions options = buildCustomMarkerOptions(
							activity,
							latlng,
							clickedDriver.getDriverId() + "",
							taxiInfo,
							true);
					// The clicked marker is replaced, not restyled, and the new marker is stored
					// so driverMarkers always points at the marker on the map.
					marker.setVisible(false);
					marker.remove();
					Marker selectedMarker = googleMap
							.addMarker(options);
					driverMarkers.put(clickedDriver,
							selectedMarker);
					appData.setDriverId(clickedDriver
							.getDriverId());

					AppHelper
							.logInfo("datadriver.size() = " + driverMarkers.size());

					// Being static, the selection survives this fragment until onDestroy resets it
					// for customers.
					selectedDriverId = clickedDriver.getDriverId();
					AppHelper.isBusy = true;

					AppHelper
							.logInfo("click----------------------------------");

					AppHelper
							.logInfo("driver = "
									+ clickedDriver.getDriverId() + " &&& "
									+ selectedMarker.getId());

					AppHelper
							.logError("danh sach khi click =-=-=-=-=-=-=-=-=-");
					Iterator<Driver> iterator = driverMarkers
							.keySet().iterator();
					Driver tempDriver;
					while (iterator.hasNext()) {
						tempDriver = iterator.next();
						AppHelper
								.logInfo("driver id = "
										+ tempDriver.getDriverId()
										+ " &&& "
										+ ((Marker) driverMarkers
												.get(tempDriver))
												.getId());
					}

					String info = "";
					// Each vehicle field must be non-null because equals is called on it. Empty
					// fields are left out of the text.
					if (!clickedDriver.getMake().equals("")) {
						info += clickedDriver.getMake() + "\n";
					}

					if (!clickedDriver.getModel().equals("")) {
						info += clickedDriver.getModel() + "\n";
					}

					if (!clickedDriver.getYear().equals("")) {
						info += clickedDriver.getYear() + "\n";
					}

					if (!clickedDriver.getTrim().equals("")) {
						info += clickedDriver.getTrim();
					}
					info.trim();

					AppHelper
							.logInfo("device id " + clickedDriver.getDeviceKey());
					AppHelper
							.logInfo("device type " + clickedDriver.getDeviceType());

					// The driver's position is saved as strings under driverLatKey and
					// driverLngKey.
					AppHelper
							.savePref(activity, AppHelper.driverLatKey, clickedDriver
									.getLatitude()
									+ "");
					AppHelper
							.savePref(activity,
									AppHelper.driverLngKey,
									clickedDriver.getLongitude()
											+ "");

					// Stores the phone that getInfoWindow shows for booking state 8.
					appData.setOtherPhone(clickedDriver
							.getPhone());
					appData.setSelectedDriver(clickedDriver);

					AppHelper
							.logError("marker click =-=-=-=-=-=-=-=-=");
				}

			}
		}

		return state;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			MapsInitializer.initialize(activity
					.getApplicationContext());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setMyMarker(Marker myMarker) {
		this.myMarker = myMarker;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Without network the client is built later, in onResume().
		if (locationClient != null) {
			// connect() is called on each start once the client exists. The connected callback
			// then restarts location updates.
			locationClient.connect();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppHelper.mapResumed = true;

		AppHelper
				.logError("Fragment Map resume");

		// onPause() clears googleMap on every pause, so resume has to fetch the map again; it
		// registers no listeners (ActivityWindow registers the map's).
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.map))
									.getMap();
			googleMap.setTrafficEnabled(isVisible());
			googleMap.setMyLocationEnabled(true);
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			googleMap.getUiSettings().setCompassEnabled(true);
			setUpLocationClient();
		}

		// Connects only when the client is idle, so a connection already in progress or
		// established is left alone.
		if (locationClient != null) {
			if (!locationClient.isConnecting()) {
				if (!locationClient.isConnected()) {
					locationClient.connect();
				}
			}
		}

		// The stored push state must parse as an int here as well.
		if (appData.getUserType() == 1) {
			AppHelper.userMapResumed = true;
			// as in onCreateView: order alerts are on while no push state is pending
			AppHelper.orderAlertEnabled = Integer.parseInt(AppHelper.getPref(activity, AppHelper.pushStateKey)) == -1;

		}
		if (appData.getUserType() == 0 || appData.getUserType() == 3) {
			AppHelper.userMapResumed = true;
			AppHelper.orderAlertEnabled = true;
		}

		// These flags are set on resume and cleared in onPause(), so each one is true only while the
		// fragment is resumed.
		AppHelper.isDriverMode = true;
		AppHelper.locationUpdates = true;
	}

	@Override
	public void onPause() {
		super.onPause();

		AppHelper
				.logInfo("Map is Pause");

		AppHelper.mapResumed = false;

		if (appData.getUserType() == 1) {
			AppHelper
					.savePref(getActivity(),
							"idDriver",
							appData.getDriverId() + "");
			AppHelper
					.savePref(getActivity(),
							"server",
							appData.getZone());
			AppHelper
					.savePref(getActivity(),
							"user",
							appData.getUserType() + "");
			AppHelper.userMapResumed = false;
		}

		// Dropping the reference here is what makes onResume() and onMyLocationButtonClick() set up the map again on the next
		// use.
		if (googleMap != null) {
			googleMap = null;
		}

		if (appData.getUserType() == 0 || appData.getUserType() == 3) {
			AppHelper.userMapResumed = false;
		}
		if (appData.getUserType() == 1) {
			AppHelper.userMapResumed = false;
		}

		// Mirrors the flags set in onResume(); a flag set there and not cleared here would stay on while
		// the map is paused.
		AppHelper.orderAlertEnabled = false;
		AppHelper.isDriverMode = false;
		AppHelper.locationUpdates = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppHelper
				.logInfo("Map is Destroy");
		if (locationClient != null) {
			if (locationClient.isConnected()) {
				locationClient.disconnect();
			}
		}

		if (locationClient != null) {
			locationClient.disconnect();
		}

		if (appData.getUserType() == 0 || appData.getUserType() == 3) {
			// The reset is needed because selectedDriverId is static and would otherwise carry
			// into the next map fragment.
			selectedDriverId = -1;
		}

		if ((appData.getUserType() == 0 || appData.getUserType() == 3)
				&& imageLoader != null) {
			imageLoader.stop();
		}

	}

}
