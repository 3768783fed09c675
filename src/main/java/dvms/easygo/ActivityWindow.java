package dvms.easygo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import adapter.DrawerAdapter;
import dvms.easygo.dialog.DialogListener;
import dialog.MessageDialogFragment;
import dvms.easygo.dialog.YesNoDialog;
import dvms.easygo.fragment.MapFragment;
import imageloader.ImageLoader;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.model.FareTier;
import dvms.easygo.model.MenuEntry;
import dvms.easygo.service.GCMIntentService;
import dvms.easygo.service.GetCurrentLocation;
import dvms.easygo.service.LocationCallback;
import dvms.easygo.service.LocationService;
import dvms.easygo.service.MessageListener;
import dvms.easygo.task.TrackingCallback;
import dvms.easygo.util.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map, location, tracking, dialog and message callback interfaces itself, so all
 * those events arrive on this one object and read or change the same fields, such as myMarker,
 * currentLocation and the overlay views.
 */
public class ActivityWindow extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback, TrackingCallback, DialogListener,
        MessageListener, LocationCallback {

    /**
     * Ban~ do Google map.
     */
    GoogleMap googleMap;

    /**
     * The drawer's list. onCreate attaches menuAdapter to it and initViews closes the drawer
     * through it, so it must be found before initViews runs.
     */
    private ListView drawerList;

    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    double distanceKm = 0.0D;
    /**
     * Loai user: 1 = tai xe, 0 va 3 = khach
     */
    int userRole = 0;

    float averageVote = 0.0F;

    /**
     * Danh sach tai xe lay dc. Dung de cap nhat giao dien tai xe.
     */
    List driverList = new ArrayList();
    private List driverItems = new ArrayList();
    /**
     * Distinct company names collected so far. onCreate preloads them from preferences and
     * parseDriverJson appends new ones, and nothing here removes entries. After each parse the
     * whole list is written back under itemCompanyPrefix plus its index, with the count under
     * companySizeKey.
     */
    private List driverCompanies = new ArrayList();
    /**
     * Same as driverCompanies, but for vehicle names, stored under itemTypePrefix keys with the
     * count under vehicleSizeKey; setupAutoComplete reads those keys back to feed its dropdown.
     */
    private List vehicleMakes = new ArrayList();

    /**
     * Saved to and restored from the bundle under "posprevious"; setMenuSelection with reset sets
     * it back to 0.
     */
    int savedPosition = 0;
    /**
     * False from onPause and onSaveInstanceState until onResume. onLocationUpdate,
     * onTrackingResult, onMessage and the fare meter in onMyLocationChange check it before touching
     * views.
     */
    private boolean active = true;
    /**
     * Last known own position, null until a fix. onLocationUpdate and onMyLocationButtonClick
     * overwrite it, while updateCurrentLocation and updateDriverMarkers only fill it while it is
     * still null; saveFareState prefers it over appData's trip start.
     */
    LatLng currentLocation = null;

    /**
     * Marker cua tung tai xe tren ban do
     */
    private Map markerMap = new HashMap();

    /**
     * Id cua tai xe dang duoc chon, -1 neu chua chon
     */
    private int selectedDriverId = -1;

    /**
     * Decides what a map tap does in onMapClick: 1 places the start marker, 2 the end marker, 3
     * hides the driver control panel. initViews, refreshUserMode and onActivityResult set 3 for
     * drivers, and onBackPressed sets -1 for customers, which changes how the next back press is
     * handled.
     */
    int mapMode = 0;
    /**
     * Variables GCM service
     */
    GCMIntentService gcmService;

    LocationService trackingService;

    /**
     * onDestroy calls stopSelf on this inside a try, so if it is still null the
     * NullPointerException is caught and only printed.
     */
    GetCurrentLocation locationService;

    /**
     * Once started, both repeat about every 60000 ms. The stop methods check them for null, so
     * stopping before they were created does nothing.
     */
    private AlarmManager trackingAlarm,locationAlarm;

    /**
     * Both use request code 0, but they target different service classes, so they are distinct
     * PendingIntents and cancelling one leaves the other in place.
     */
    private PendingIntent trackingIntent,locationIntent;

    /**
     * Parent of every overlay panel. addOverlay adds to it, the show methods and the back press
     * remove from it, and views added later draw above earlier ones.
     */
    RelativeLayout contentFrame;
    private String estimatedDistance;
    String startAddress;
    String endAddress;

    String routeDistance;


    /**
     * Marker vi tri cua user
     */
    private Marker myMarker;
    /**
     * start
     */
    Marker startMarker;
    /**
     * end
     */
    Marker endMarker;
    private Marker waypointMarker;
    /**
     * Second marker that onMyLocationChange places five degrees of latitude south of each fix,
     * using the icon of the other role.
     */
    Marker shadowMarker;
    /**
     * Khai bao TopBar Menu
     */
    ImageView drawerIcon;
    /**
     * Top bar icons. setMenuSelection treats positions 1 to 5 as drawer, distance, money, star and
     * search in that order, and setTopIconsHidden hides the last four but never touches the drawer
     * icon.
     */
    ImageView distanceIcon;
    ImageView moneyIcon;
    ImageView starIcon;
    ImageView searchIcon;

    /**
     * Visible only while the top icons are hidden, which is the driver layout; initViews and
     * loadMenuItems set its text to label_driver.
     */
    private TextView titleLabel;
    private TextView nameLabel;

    /**
     * Overlay panels inflated on demand into contentFrame. floatingView and infoDriverView are set
     * back to null whenever they are removed, so null means not shown, and onBackPressed relies on
     * that to choose what to close.
     */
    View floatingView, infoDriverView,controlView,fareView,adsView;
    private View voteView;
    /**
     * Created and added in onCreate after initViews through a committed fragment transaction. The
     * cancel, fare and finish handlers read the map, the last location and the markers from it,
     * not from this activity's fields.
     */
    private MapFragment mapFragment;
    /**
     * Cleared to null when onBackPressed closes the floating view.
     */
    public View selectedIcon;

    /**
     * The Application object cast in onCreate. It holds the user type, ids, phones, trip
     * coordinates and running totals that other parts of the app also read.
     */
    AppData appData;

    /**
     * Menu
     */
    private List menuItems;
    private DrawerAdapter menuAdapter;


    /**
     * Point at the views in the latest fare overlay, which showFareView sets. While they are still
     * null, onMyLocationChange looks them up by id in the whole window.
     */
    private TextView moneyKmText, moneyPriceText;
    private Button finishFareButton;

    /**
     * A map tap in mode 3 shows it again after hiding the driver control panel; refreshUserMode
     * hides it.
     */
    Button infoDriverButton;

    /**
     * Click Listeners
     */
    private View.OnClickListener drawerClick = new MenuToggleListener(this);
    /**
     * Attached to the vote panel's RatingBar in showVoteView.
     */
    private RatingBar.OnRatingBarChangeListener ratingListener = new RatingListener(this);

    /**
     * Top bar menu actions
     */
    private View.OnClickListener distanceClick = new DistanceClickListener(this);
    /**
     * Attached to the top bar icons in initViews, along with the listeners next to it.
     */
    private View.OnClickListener moneyClick = new MoneyClickListener(this);
    private View.OnClickListener starClick = new StarClickListener(this);
    private View.OnClickListener searchClick = new SearchFormClickListener(this);

    View.OnClickListener chooseStartClick = new ChooseStartClickListener(this);
    /**
     * Click hien thi/an man hinh thong tin xe
     */
    private View.OnClickListener infoDriverClick = new ToggleMapClickListener(this);
    /**
     * Khi khach bam Dat xe
     */
    private View.OnClickListener fareButtonClick = new DriverBookClickListener(this);
    /**
     * Tai xe bam ket thuc hanh trinh
     */
    private View.OnClickListener finishClick = new FinishTripClickListener(this);
    /**
     * Nut OK cua man hinh danh gia
     */
    private View.OnClickListener voteClick = new VoteClickListener(this);
    /**
     * Attached in setupAds to the close icon of the ads panel.
     */
    private View.OnClickListener adCloseClick = new RemoveOverlayListener(this);
    /**
     * Service connections
     */
    private ServiceConnection gcmConnection = new GcmConnection(this);
    private BroadcastReceiver statusReceiver = new MessageReceiver(this);
    /**
     * Bound in onCreate and unbound in onDestroy, as is locationConnection below.
     */
    private ServiceConnection trackingConnection = new TrackingConnection(this);
    private ServiceConnection locationConnection = new LocationConnection(this);

    /**
     * Wires the top bar and sets up the map and the ads panel. It reads userRole, so onCreate must
     * load the role from preferences first. For a driver it also builds the control panel and
     * fills the driver card, which needs appData.getDriverId() to be set.
     */
    private void initViews() {
        distanceIcon = (ImageView) findViewById(R.id.top_distance);
        drawerIcon = (ImageView) findViewById(R.id.top_drawer);
        moneyIcon = (ImageView) findViewById(R.id.top_money);
        starIcon = (ImageView) findViewById(R.id.top_star);
        searchIcon = (ImageView) findViewById(R.id.top_search);

        contentFrame = (RelativeLayout) findViewById(R.id.content_frame);

        infoDriverButton = (Button) findViewById(R.id.map_btn_infodriver);
        infoDriverButton.setOnClickListener(infoDriverClick);

        drawerIcon.setOnClickListener(drawerClick);
        distanceIcon.setOnClickListener(distanceClick);
        moneyIcon.setOnClickListener(moneyClick);
        starIcon.setOnClickListener(starClick);
        searchIcon.setOnClickListener(searchClick);

        titleLabel = (TextView) findViewById(R.id.top_label_title);
        nameLabel = (TextView) findViewById(R.id.top_label_name);
        // Role 1 is the driver; every other value takes the customer layout here.
        if (userRole == 1) {
            distanceIcon.setVisibility(View.GONE);
            moneyIcon.setVisibility(View.GONE);
            starIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);

            distanceIcon.setEnabled(false);
            moneyIcon.setEnabled(false);
            starIcon.setEnabled(false);
            searchIcon.setEnabled(false);

            titleLabel.setVisibility(View.VISIBLE);
            titleLabel.setText(R.string.label_driver);

            setTopIconsHidden(true);
            mapMode = 3;
            showDriverControl(R.layout.layout_driver_control);

            // showDriverControl has just inflated controlView, so this check passes. control_li is
            // hidden and control_rela_info is shown, so the card filled by updateDriverControl is
            // what appears.
            if (controlView != null) {
                LinearLayout controlLayout = (LinearLayout) controlView.findViewById(R.id.control_li);
                RelativeLayout infoLayout = (RelativeLayout) controlView.findViewById(R.id.control_rela_info);
                controlLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);

                updateDriverControl();
            }
        } else {
            setTopIconsHidden(false);
        }

        // Closes the drawer that onCreate locked open; drawerLayout and drawerList must already be
        // found.
        drawerLayout.closeDrawer(drawerList);

        // setupAds runs after the map setup and needs contentFrame, which is found above.
        setupMap();
        setupAds();
    }

    /**
     * The ads panel is inflated only once and kept in adsView. It starts INVISIBLE, so it holds
     * its place at the bottom of contentFrame without being drawn. A view can have only one
     * parent, so this may run only while adsView is not yet in contentFrame; onResume calls it
     * only when adsView is null.
     */
    private void setupAds() {
        if (adsView == null) {
            adsView = getLayoutInflater().inflate(R.layout.layout_ads, null);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adsView.setLayoutParams(layoutParams);
        // The rule is added after setLayoutParams, but to the same params object the view holds,
        // so it still takes effect at the next layout pass.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adsView.setVisibility(View.INVISIBLE);
        addOverlay(adsView);

        ImageView adCloseIcon = (ImageView) adsView.findViewById(R.id.btn_close_adView);
        adCloseIcon.setOnClickListener(adCloseClick);
    }

    /**
     * Cancels the repeating alarm, then stops the GetCurrentLocation service that the alarm
     * starts; if no alarm was created, nothing is done.
     */
    private void stopLocationAlarm() {
        if (locationAlarm != null) {
            locationAlarm.cancel(locationIntent);
            stopService(new Intent(ActivityWindow.this, GetCurrentLocation.class));
        }
    }

    /**
     * Each alarm trigger starts the GetCurrentLocation service through a PendingIntent. The repeat
     * is inexact, so the system may shift triggers to batch them, and RTC_WAKEUP wakes the device
     * for them.
     */
    private void startLocationAlarm() {
        AppHelper.logError("Start AlrmManager Location ===============-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
        locationAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        locationIntent = PendingIntent.getService(ActivityWindow.this, 0, new Intent(
                ActivityWindow.this, GetCurrentLocation.class), 0);
        Calendar calendar = Calendar.getInstance();
        // Adding zero seconds leaves the calendar at the current time, so the first trigger is due
        // at once.
        calendar.add(Calendar.SECOND, 0);
        // lap lai moi phut
        locationAlarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                60000L, locationIntent);
    }

    /**
     * Called from initViews. Registers this activity for the map's listener interfaces. The branch
     * for an existing map also registers the OnMyLocationChangeListener; otherwise onMessage and onResume register
     * it when an order arrives.
     */
    private void setupMap() {
		AppHelper.logInfo("RUN setup Google Map");
        // First call: the map is taken from the "map" fragment in the layout. getMap can return
        // null when the map is not ready, and the branch below only logs that case.
        if(googleMap==null){
            SupportMapFragment fragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            if (fragment == null) {
                AppHelper.logError("SP fragment null roi");
            }
            googleMap = fragment.getMap();
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setAllGesturesEnabled(true);
                // 1 is GoogleMap.MAP_TYPE_NORMAL.
                googleMap.setMapType(1);

                googleMap.setOnMyLocationButtonClickListener(this);
                googleMap.setOnMapLoadedCallback(this);
                googleMap.setOnMarkerClickListener(this);
                googleMap.setOnMapClickListener(this);
                googleMap.setInfoWindowAdapter(this);
                AppHelper.logError("setup map OKOKOKOKOKK");
            } else {
                AppHelper.logError("khong lay dc google map");
            }
        }else{
            AppHelper.logInfo("load Google Map da~ co san~");
            AppHelper.logInfo("Google Map khac null");
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            // Google map service
            googleMap.setOnMyLocationChangeListener(this);
            googleMap.setOnMyLocationButtonClickListener(this);
            googleMap.setOnMapLoadedCallback(this);
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnMapClickListener(this);
            googleMap.setInfoWindowAdapter(this);
        }


    }

    /**
     * Static, so it outlives this instance within the process. It is also saved to and restored
     * from the bundle under "lockinfodriver", and cancelByDriver and onTripFinished clear it.
     */
    public static boolean lockInfoDriver = false;

    /**
     * Fills the driver control card from a Driver built by AppHelper for appData.getDriverId(). controlView
     * must already be inflated.
     */
    final void updateDriverControl() {
        TextView nameTextView = (TextView) controlView.findViewById(R.id.control_name);
        TextView makeTextView = (TextView) controlView.findViewById(R.id.control_make);
        TextView moneyView = (TextView) controlView.findViewById(R.id.control_tv_anim);
        moneyView.setSelected(true);

        ImageView avatarView = (ImageView) controlView.findViewById(R.id.control_avatar);
        Driver driver = AppHelper.buildDriverModel(appData.getDriverId(), this);
        bindDriverCard(nameTextView, makeTextView, moneyView, avatarView, driver);
    }

    /**
     * Persists the trip start (the current position) and both parties' phones and ids, so a fare
     * can be resumed from preferences. Before any fix, the trip start already in appData is kept.
     * "setstatefare" is
     * written last, after every other key is stored.
     */
    final void saveFareState() {
        // At least one of the two must be non-null: the latest fix, or a trip start put into
        // appData earlier, such as the customer position that onMessage stores.
        LatLng start = currentLocation != null ? currentLocation : appData.getStartLatLng();
        AppHelper.savePref(this, AppHelper.beginLatKey, "" + start.latitude);
        AppHelper.savePref(this, AppHelper.beginLngKey, "" + start.longitude);

        // Re-stores the chosen start so that appData and the saved keys agree. For example, a fix
        // at (10.0, 20.0) replaces the customer coordinates that onMessage had just stored.
        appData.setStartLatLng(new LatLng(start.latitude,start.longitude));

        // The phone keys do not depend on role. For a driver (role 1) the customer phone is the
        // other party's and the driver phone is the user's own; for a customer the two swap.
        AppHelper.savePref(this, AppHelper.finishCustomerPhoneKey,
                userRole == 1 ? appData.getOtherPhone() : appData.getUserName());
        AppHelper.savePref(this, AppHelper.finishDriverPhoneKey,
                userRole == 1 ? appData.getUserName() : appData.getOtherPhone());
        AppHelper.savePref(this, AppHelper.finishCustomerIdKey,
                appData.getCustomerId() + "");
        AppHelper.savePref(this, AppHelper.finishDriverIdKey,
                appData.getDriverId() + "");

        AppHelper.savePref(this, "setstatefare", "true");
    }

    /**
     * Types 0 and 3 draw the custom layout, with the customer phone as text, into a bitmap icon.
     * Type 1 uses the taxi drawable. Any other type gets neither a position nor an icon here, only
     * the name. Callers pass "-1" as the name for the user's own marker and the driver id for
     * drivers; the marker click handler onMarkerClick compares against those values.
     */
    public static MarkerOptions createMarkerOptions(Context context, LatLng position, String name,
                                                    String address, int type, String customerPhone, String vehicle) {
        MarkerOptions marker = new MarkerOptions();
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The marker layout is inflated without a parent and only turned into a bitmap, so it is
        // never attached to a window.
        View view = inflater.inflate(R.layout.map_custom_marker_layout, null);
        TextView vehicleView = (TextView) view.findViewById(R.id.custom_marker_tv_vehicle);
        TextView imgView = (TextView) view.findViewById(R.id.custom_marker_tv_icon);

        switch (type) {
            case 0:
            case 3:
                imgView.setBackgroundResource(R.drawable.ic_marker_guest);
                vehicleView.setText(customerPhone);
                // The icon is a bitmap snapshot of the view, so changing the view later would not
                // change the marker.
                marker.position(position).icon(BitmapDescriptorFactory.fromBitmap((AppHelper.
                        captureView(context, view))));
                break;
            case 1:
                marker.position(position);
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_taxi_choose));
                break;
        }
        marker.title(name);
        return marker;
    }

    /**
     * Only onCreate calls this, after it has already read "posprevious", "lockinfodriver" and
     * "user" itself, so those three are set a second time with the same values.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            AppHelper.logError("restore instance");
            savedPosition = savedInstanceState.getInt("posprevious");
            lockInfoDriver = savedInstanceState.getBoolean("lockinfodriver");

            // The user type has to be restored first, because it decides which setter receives
            // which id below.
            appData.setUserType(savedInstanceState.getInt("user"));

            // "userid" always holds the caller's own id, the value getActiveUserId returns. That
            // is why the two setters swap with the role: a driver's id goes to setDriverId and a
            // customer's id goes to setCustomerId.
            if (appData.getUserType() == 1) {
                appData.setDriverId(savedInstanceState.getInt("userid"));
                appData.setCustomerId(savedInstanceState.getInt("userOrtherID"));
            } else {
                appData.setCustomerId(savedInstanceState.getInt("userid"));
                appData.setDriverId(savedInstanceState.getInt("userOrtherID"));
            }

            appData.setDeviceKey(savedInstanceState.getString("regid"));
            appData.setOrderId(savedInstanceState.getInt("idorder"));
            appData.setPassword(savedInstanceState.getString("pass"));
            appData.setZone(savedInstanceState.getString("server"));
            appData.setZipcode(savedInstanceState.getString("zipcode"));

            // Bundle.getDouble returns 0.0 for a missing key, so 0.0 stands for "not saved"; a
            // latitude of exactly 0.0 is skipped as well.
            if (savedInstanceState.getDouble("locbeginlat") != 0.0D) {

                appData.setStartLatLng(new LatLng(savedInstanceState.getDouble("locbeginlat"),
                        savedInstanceState.getDouble("locbeginlng")));
            }

            if (savedInstanceState.getDouble("locendlat") != 0.0D) {

                appData.setLastLatLng(new LatLng(savedInstanceState.getDouble("locendlat"),
                        savedInstanceState.getDouble("locendlng")));
            }

            // onSaveInstanceState writes both this pair and "locendlat"/"locendlng" from
            // getLastLatLng, so when both exist this sets the same value again.
            if (savedInstanceState.getDouble("loctempolat") != 0.0D) {

                appData.setLastLatLng(new LatLng(
                        savedInstanceState.getDouble("loctempolat"),
                        savedInstanceState.getDouble("loctempolng")));
            }

            // Restored without a check; a bundle without these keys yields 0.0.
            appData.setTotalPrice(savedInstanceState.getDouble("totalprices"));
            appData.setTotalKm(savedInstanceState.getDouble("totalkm"));
            appData.setUserName(savedInstanceState.getString("phoneuser"));
            appData.setOtherPhone(savedInstanceState.getString("phoneorther"));
            // onSaveInstanceState stores this only when a driver was selected, so a missing key
            // leaves appData's selected driver as it was.
            if (savedInstanceState.getSerializable("driver") != null) {
                appData.setSelectedDriver((Driver) savedInstanceState
                        .getSerializable("driver"));

                AppHelper.logError("restore driver !=null id["
                        + appData.getSelectedDriver().getDriverId()
                        + "]");
            }

        }
    }

    /**
     * Fills an info panel for one driver. It also makes that driver appData's selected driver,
     * copies its phone into appData as the other party's phone and saves its coordinates under
     * driverLatKey and driverLngKey, so showing the panel is what selects the driver for booking
     * and for the fare meter. The call and fare buttons carry the data they need in view tags.
     */
    private void bindDriverInfo(View rootView, Driver driver) {

        String descriptionMessage = "";
        // Each non-empty part is followed by a newline, and trim drops the last one: make "M",
        // model "", year "2010" and trim "" give "M\n2010\n", then "M\n2010".
        if (!driver.getMake().equals("")) {
            descriptionMessage += driver.getMake() + "\n";
        }
        if (!driver.getModel().equals("")) {
            descriptionMessage += driver.getModel() + "\n";
        }
        if (!driver.getYear().equals("")) {
            descriptionMessage += driver.getYear() + "\n";
        }
        if (!driver.getTrim().equals("")) {
            descriptionMessage += driver.getTrim();
        }

        descriptionMessage = descriptionMessage.trim();

        AppHelper.logInfo("device id " + driver.getDeviceKey());
        AppHelper.logInfo("device type " + driver.getDeviceType());

        AppHelper.savePref(this, AppHelper.driverLatKey, driver.getLatitude() + "");
        AppHelper.savePref(this, AppHelper.driverLngKey, driver.getLongitude() + "");
        appData.setOtherPhone(driver.getPhone());
        appData.setSelectedDriver(driver);

        TextView nameTextView = (TextView) rootView.findViewById(R.id.info_tv_name_driver);
        TextView regView = (TextView) rootView.findViewById(R.id.info_tv_reg_num);
        TextView makeView = (TextView) rootView.findViewById(R.id.info_make);
        TextView companyView = (TextView) rootView.findViewById(R.id.info_name_company);
        TextView seatsView = (TextView) rootView.findViewById(R.id.info_seats);
        TextView moneyView = (TextView) rootView.findViewById(R.id.info_price_anim);
        moneyView.setSelected(true);
        TextView distanceView = (TextView) rootView.findViewById(R.id.info_distance);
        RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.info_rating);
        ImageView avatarView = (ImageView) rootView.findViewById(R.id.info_img_avatar);
        Button callButton = (Button) rootView.findViewById(R.id.info_btn_call);

        // A new CallClickListener is made for each bind; the phone is stored below as the
        // TAG_PHONE tag on the same button.
        callButton.setOnClickListener(new CallClickListener(this));

        Button fareButton = (Button) rootView.findViewById(R.id.info_btn_fare);

        // through on click listener using tag
        fareButton.setTag(R.id.TAG_ID_DRIVER, driver.getDriverId());
        fareButton.setTag(R.id.TAG_DEVICE_ID, driver.getDeviceKey());
        fareButton.setTag(R.id.TAG_DEVICE_TYPE, driver.getDeviceType());

        // fareButtonClick is one shared listener, so the id, device key and device type tags set
        // above are what differ between drivers' buttons.
        fareButton.setOnClickListener(fareButtonClick);

        nameTextView.setText(driver.getName());
        seatsView.setText(driver.getVehicle());
        companyView.setText(driver.getCompany());
        regView.setText(driver.getRegistryNumber());
        makeView.setText(descriptionMessage);
        ratingBar.setRating(driver.getRating());
        moneyView.setText(driver.getPriceText(this));

        // Appended as "m", with driver.getDistance() shown exactly as the server sent it.
        distanceView.setText(getString(R.string.label_distance)
                + ": " + driver.getDistance() + "m");

        callButton.setTag(R.id.TAG_PHONE, driver.getPhone());
        // A new ImageLoader is created for each bind, as in bindDriverCard.
        ImageLoader loader = new ImageLoader(this);
        loader.displayImage(driver.getAvatar(), avatarView);
    }

    // load vehicle data
    void setupAutoComplete(AutoCompleteTextView mCompleteTextView) {
        // get list of car make
        int vehicleCount = Integer.parseInt(AppHelper.getPref(this,
                AppHelper.vehicleSizeKey));
        // The count comes from vehicleSizeKey, which parseDriverJson writes, and the names are
        // read from itemTypePrefix plus the index.
        AppHelper.logError("size type = " + vehicleCount);
        // With a count of 0 the field keeps its previous adapter. An index whose key is missing
        // becomes an empty row because of the "" default.
        if (vehicleCount > 0) {
            String[] makeArray = new String[vehicleCount];
            for (int i = 0; i < vehicleCount; i++) {
                String key = AppHelper.itemTypePrefix + i;
                String currentMake = AppHelper.getPrefOrDefault(this, key, "");
                makeArray[i] = currentMake;
            }
            // update adapter
            if (makeArray != null && makeArray.length > 0) {
                ArrayAdapter<String> makeAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_dropdown_item_1line,
                        makeArray);
                mCompleteTextView.setAdapter(makeAdapter);
            }
        }
    }

    /**
     * Fills the compact driver card: name, phone, vehicle, company and registry number on separate
     * lines, plus a description built by the same rule as bindDriverInfo. Unlike bindDriverInfo,
     * it writes nothing to appData or preferences.
     */
    private void bindDriverCard(final TextView nameTextView, final TextView makeView,
                                final TextView moneyView, final ImageView avatarView,
                                final Driver driver) {
        moneyView.setText(driver.getPriceText(this));

        nameTextView.setText(driver.getName() + "\n" + driver.getPhone() + "\n"
                + driver.getVehicle() + "\n" + driver.getCompany() + "\n"
                + driver.getRegistryNumber());
        String descriptionMessage = "";
        if (!driver.getMake().equals("")) {
            descriptionMessage += driver.getMake() + "\n";
        }
        if (!driver.getModel().equals("")) {
            descriptionMessage += driver.getModel() + "\n";
        }
        if (!driver.getYear().equals("")) {
            descriptionMessage += driver.getYear() + "\n";
        }
        if (!driver.getTrim().equals("")) {
            descriptionMessage += driver.getTrim();
        }
        descriptionMessage = descriptionMessage.trim();
        makeView.setText(descriptionMessage);
        ImageLoader loader = new ImageLoader(this);
        loader.displayImage(driver.getAvatar(), avatarView);
    }

    /**
     * controlView must already be inflated. onActivityResult uses this to show the Driver it has
     * just rebuilt.
     */
    private void bindControlDriver(Driver driver) {
        TextView nameTextView = (TextView) controlView.findViewById(R.id.control_name);
        TextView makeView = (TextView) controlView.findViewById(R.id.control_make);
        TextView moneyView = (TextView) controlView.findViewById(R.id.control_tv_anim);
        moneyView.setSelected(true);
        ImageView avatarView = (ImageView) controlView.findViewById(R.id.control_avatar);
        bindDriverCard(nameTextView, makeView, moneyView, avatarView, driver);
    }

    /**
     * Later additions draw on top of earlier ones. A view that already has a parent throws
     * IllegalStateException when it is added again.
     */
    private void addOverlay(View subView) {
        contentFrame.addView(subView);
    }

    /**
     * Redraws the driver layer. Old driver markers are removed first; then, if the map exists, the
     * whole map is cleared and rebuilt with the own marker at currentLocation and one marker per
     * driver, each stored in markerMap under its Driver. Any exception is caught and printed, so a
     * failure part-way leaves only the markers added so far.
     */
    void updateDriverMarkers(List driverList) {
        try {
            // --- Xoa cac marker tai xe cu ---
            if (!markerMap.isEmpty()) {
                Set<Driver> keySet = markerMap.keySet();
                for (Iterator i = keySet.iterator(); i.hasNext(); ) {
                    Driver driver = (Driver) i.next();
                    Marker currentMarker = (Marker) markerMap.get(driver);
                    currentMarker.setVisible(false);
                    currentMarker.remove();
                    AppHelper.logInfo(String.valueOf((markerMap.get(driver) == null)));
                }
            }
            // Without a map, the old markers are already gone but markerMap keeps its entries.
            if (googleMap == null) {
                AppHelper.logError("Google map null --> ko cap nhat UI dc");
            } else {
                if (driverList.size() > 0) {
                    // googleMap.clear removes every marker on the map, including the own marker,
                    // so myMarker is reset here to force a new one below.
                    markerMap.clear();
                    googleMap.clear();
                    myMarker = null;
                    // Falls back to the map's own fix, then to "currlat"/"currlng" in preferences.
                    // If neither is saved, the "-1" defaults give a position of (-1, -1);
                    // updateCurrentLocation keeps null in that case instead.
                    if (currentLocation == null) {
                        if (googleMap.getMyLocation() != null) {
                            currentLocation = new LatLng(
                                    googleMap.getMyLocation().getLatitude(),
                                    googleMap.getMyLocation().getLongitude());
                        } else {
                            double lat = Double.parseDouble(AppHelper
                                    .getPrefOrDefault(this,
                                            "currlat", "-1"));
                            double lng = Double.parseDouble(AppHelper
                                    .getPrefOrDefault(this,
                                            "currlng", "-1"));

                            currentLocation = new LatLng(lat, lng);
                        }
                    }

                    // -----hien marker cua user----------
                    if (currentLocation != null) {
                        // myMarker was set to null just above, so a new own marker is always added
                        // here.
                        if (myMarker == null) {
                            MarkerOptions mk = buildMarkerOptions(userRole,
                                    currentLocation);
                            myMarker = googleMap
                                    .addMarker(mk);
                        } else {
                            myMarker.setPosition(currentLocation);

                        }
                    }

                    // Ve marker cho tung tai xe
                    for (int i = 0; i < driverList.size(); i++) {
                        Driver driver = (Driver) driverList.get(i);

                        // True only for the driver whose id equals selectedDriverId, and this flag
                        // is handed to AppHelper.createMarkerOptions; while nothing is selected
                        // (-1) it is false for every driver.
                        boolean enableDriver = (driver.getDriverId() == selectedDriverId);

                        LatLng position = new LatLng(driver.getLatitude(),
                                driver.getLongitude());

                        String address = driver.getVehicle() + "\n"
                                + driver.getCompany();
                        // The driver id, as text, is the marker's name; onMarkerClick maps a tapped marker
                        // back to its Driver through it.
                        MarkerOptions mOptions = AppHelper.createMarkerOptions(this,
                                position, driver.getDriverId() + "", address,
                                enableDriver);

                        Marker m = googleMap
                                .addMarker(mOptions);
                        // Keys are Driver objects, so any lookup by id has to walk the key set, as
                        // onMarkerClick does.
                        markerMap.put(driver, m);
                    }
                } else {
                    googleMap.clear();
                    myMarker = null;
                    markerMap.clear();
                    //Cap nhat lai vi tri
                    updateCurrentLocation();
                    if (currentLocation != null) {
                        if (myMarker == null) {
                            MarkerOptions mk = buildMarkerOptions(userRole,
                                    currentLocation);
                            myMarker = googleMap.addMarker(mk);
                        } else {

                            //Cap nhat lai vi tri
                            myMarker.setPosition(currentLocation);

                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	

    /**
     * Replaces any current info panel with a new one inflated from layoutId. The info-driver
     * layout sits at the bottom with a 20 dp margin; any other layout goes just below the top bar,
     * whose height is the topbar_height dimension.
     */
    private void showInfoDriverView(int layoutId) {
        if (infoDriverView != null) {
            contentFrame.removeView(infoDriverView);
            infoDriverView = null;
        }


        infoDriverView = getLayoutInflater().inflate(layoutId, null);
        if (layoutId == R.layout.layout_info_driver) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = AppHelper.dpToPx(20.0F, this);
            infoDriverView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.topbar_height);
            infoDriverView.setLayoutParams(layoutParams);
        }

        addOverlay(infoDriverView);
    }

    /**
     * Removes the info panel and the old control panel, then adds a new control panel at the
     * bottom with a 20 dp margin; afterwards controlView refers to the new panel.
     */
    private void showDriverControl(int layoutId) {
        if (infoDriverView != null) {
            contentFrame.removeView(infoDriverView);
            infoDriverView = null;
        }
        if (controlView != null) {
            contentFrame.removeView(controlView);
        }

        controlView = getLayoutInflater().inflate(layoutId, null);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = AppHelper.dpToPx(20.0F, this);
        controlView.setLayoutParams(layoutParams);
        addOverlay(controlView);
    }

    /**
     * Turns a tracking response into Driver objects. Each non-null entry of "drivers" has an
     * "infos" object with identity and vehicle fields, plus top-level "prices", "vote",
     * "distance", "longitude" and "latitude". Company and vehicle names seen in this response are
     * merged into the activity-wide lists, which are then saved to preferences.
     */
    private List parseDriverJson(String content) {
        List listDriver = new ArrayList();
        List companyList = new ArrayList();
        List vehicleList = new ArrayList();

        // Any exception inside this try, such as a missing key or a wrong type, ends the whole
        // loop and is swallowed. With three entries where the second lacks "phone", only the first
        // driver is returned, and the merge below still runs.
        try {
            JSONObject resultJSON = new JSONObject(content);
            JSONArray listDrivers = resultJSON.getJSONArray("drivers");
            for (int i = 0; i < listDrivers.length(); i++) {
                // JSON null entries are skipped instead of failing.
                if (!listDrivers.isNull(i)) {
                    Driver driverInfo = new Driver();
                    JSONObject dObj = listDrivers.getJSONObject(i);
                    JSONObject dInfo = dObj.getJSONObject("infos");

                    driverInfo.setDriverId(dInfo.getInt("id"));
                    driverInfo.setPhone(dInfo.getString("phone"));
                    driverInfo.setName(dInfo.getString("name"));

                    driverInfo.setVehicle(dInfo.getString("vehicle"));

                    // Removes duplicates within this response; the merge below removes duplicates
                    // against earlier responses.
                    if (!vehicleList.contains(driverInfo.getVehicle())) {
                        vehicleList.add(driverInfo.getVehicle());
                    }

                    driverInfo.setRegistryNumber(dInfo.getString("registrynumber"));

                    driverInfo.setCompany(dInfo.getString("company"));

                    if (!companyList.contains(driverInfo.getCompany())) {
                        companyList.add(driverInfo.getCompany());
                    }

                    driverInfo.setAvatar(dInfo.getString("avatar"));

                    driverInfo.setDeviceKey(dInfo.getString("devicekeydriver"));
                    driverInfo.setDeviceType(dInfo.getString("devicetypedriver"));

                    driverInfo.setMake(dInfo.getString("make"));
                    driverInfo.setModel(dInfo.getString("model"));
                    driverInfo.setYear(dInfo.getString("year"));
                    driverInfo.setTrim(dInfo.getString("trim"));
                    // Each driver must carry a "prices" array, possibly empty. An empty array
                    // leaves the driver without fare tiers, and the fare meter in onMyLocationChange then
                    // skips that driver.
                    JSONArray priceArray = dObj.getJSONArray("prices");
                    List priceList = new ArrayList();
                    for (int j = 0; j < priceArray.length(); j++) {
                        JSONObject pObj = priceArray.getJSONObject(j);

                        FareTier priceItem = new FareTier();

                        priceItem.setTierId(pObj.getInt("id"));

                        priceItem.setPrice(pObj.getDouble("price"));
                        // getInt on a decimal value truncates it, so a "km" of 2.7 is stored as 2.
                        priceItem.setDistanceKm(pObj.getInt("km"));
                        priceItem.setTitleCode(pObj.getInt("title"));
                        priceItem.setCurrency(pObj.getString("money"));
                        priceItem.setKind(pObj.getInt("ismile"));

                        priceList.add(priceItem);
                    }
                    driverInfo.setFareTiers(priceList);
                    // The vote is narrowed from double to float for the rating.
                    float vote = (float) dObj.getDouble("vote");
                    driverInfo.setRating(vote);
                    driverInfo.setDistance(dObj.getDouble("distance"));
                    driverInfo.setLongitude(dObj.getDouble("longitude"));
                    driverInfo.setLatitude(dObj.getDouble("latitude"));
                    AppHelper.logError("");
                    listDriver.add(driverInfo);
                }
            }
        } catch (Exception e) {
        }
        // Appends only names not yet present, so the order of first appearance is kept and no
        // duplicates are added.
        for (int i = 0; i < companyList.size(); i++) {
            String currentCompany = (String) companyList.get(i);
            if (!driverCompanies.contains(currentCompany))
                driverCompanies.add(currentCompany);
        }
        for (int i = 0; i < vehicleList.size(); i++) {
            String currentVehicle = (String) vehicleList.get(i);
            if (!vehicleMakes.contains(currentVehicle))
                vehicleMakes.add(currentVehicle);
        }
        // The counts are written before the items. onCreate and setupAutoComplete loop from 0 to
        // the count, reading prefix plus index. Because the lists only grow, index i keeps the
        // same name from one save to the next.
        AppHelper.savePref(this,
                AppHelper.companySizeKey,
                driverCompanies.size() + "");
        AppHelper.savePref(this, AppHelper.vehicleSizeKey,
                vehicleMakes.size() + "");
        for (int i = 0; i < driverCompanies.size(); i++) {
            String currentCompany = (String) driverCompanies.get(i);
            String key = AppHelper.itemCompanyPrefix + i;
            AppHelper.savePref(this, key, currentCompany);
        }

        for (int i = 0; i < vehicleMakes.size(); i++) {
            String currentVehicle = (String) vehicleMakes.get(i);
            String key = AppHelper.itemTypePrefix + i;
            AppHelper.savePref(this, key, currentVehicle);
        }

        return listDriver;
    }

    /**
     * Mo trinh quay so voi so dien thoai da cho
     */
    final void callDriver(String phone) {
        AppHelper.logInfo("call me maybe");
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself, so no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone));
        try {
            startActivity(callIntent);
            AppHelper.logInfo("Finished making a call...");
        } catch (ActivityNotFoundException e) {
            MessageDialogFragment
                    .newInstance(R.string.title_notice,
                            R.string.msg_error_call,
                            getString(R.string.label_ok))
                    .show(getSupportFragmentManager(),
                            "msgError");
        }
    }

    public int getOrderId() {
        return appData.getOrderId();
    }

    public String getOtherPhone() {
        return appData.getOtherPhone();
    }

    public String getUserPhone() {
        return appData.getUserName();
    }

    public Marker getStartMarker() {
        return startMarker;
    }

    public Marker getEndMarker() {
        return endMarker;
    }

    /**
     * This activity's own marker. The cancel, fare and finish handlers use
     * mapFragment.getMyMarker(), which is a separate field.
     */
    public Marker getMyMarker() {
        return myMarker;
    }

    public Marker getShadowMarker() {
        return shadowMarker;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public LatLng getCurrentLocation() {
        return currentLocation;

    }

    /**
     * Khi khach bam huy
     */
    public void cancelByCustomer() {

        // AppHelper.isSilent is true from onPause until onResume. On screen the map is redrawn;
        // otherwise the cancel is only announced by sound and notification, and pendingState 3 is
        // recorded.
        if (!AppHelper.isSilent) {
            AppHelper.playScreenSound(this, 2);
            AppHelper.isOnline = true;
            AppHelper.showTutorial = false;
            // getFragment() returns mapFragment, which must be non-null for this path.
            GoogleMap map = getFragment().getGoogleMap(); // Google Map Object
            if (map != null) {
                map.clear(); // Map clear
                // The own marker needs the fragment's last location; without it the map stays
                // empty after the clear.
                if (getFragment().getLastLocation() != null) {
                    map.clear(); // Map clear
                    // appData.getSelectedDriver() must be non-null here, because its registry
                    // number is passed in.
                    MarkerOptions mk = MapFragment.buildUserMarkerOptions(this,
                            new LatLng(getFragment().getLastLocation()
                                    .getLatitude(), getFragment()
                                    .getLastLocation().getLongitude()), "-1", "",
                            appData.getUserType(),
                            appData.getUserName(), appData.getSelectedDriver().getRegistryNumber());
                    if (getFragment().getMyMarker() != null) {
                        getFragment().getMyMarker().remove();
                    }
                    getFragment().setMyMarker(
                            map.addMarker(mk));

                    // bookingState is a static on MapFragment, so this value is shared by every
                    // MapFragment instance.
                    MapFragment.bookingState = 7;
                    getFragment().getMyMarker().showInfoWindow();
                }
            }

            // autoLogin is cleared only on the visible path; the silent path leaves it as it was.
            AppHelper.autoLogin = false;
        } else {
            AppHelper.playTempoSound(this, 3);
            AppHelper.showPushNotification(this, getString(R.string.notify_cuscancel));
            AppHelper.pendingState = 3;
        }
    }

    /**
     * Khi tai xe huy
     */
    public void cancelByDriver() {
        // Same silent/visible split as cancelByCustomer, with pendingState 4. The visible path
        // re-enables the top bar and clears lockInfoDriver before redrawing the map.
        if (!AppHelper.isSilent) {
            AppHelper.isDriverMode = false;
            AppHelper.playScreenSound(this, 2);

            lockInfoDriver = false;
            setControlsEnabled(true);
            GoogleMap map = getFragment().getGoogleMap(); // Google Map Object
            if (map != null) {
                map.clear(); // Map clear
                // Set as soon as the map exists, whether or not a last location is known.
                MapFragment.bookingState = 4;
                // the own marker needs a known position, as in cancelByCustomer
                if (getFragment().getLastLocation() != null) {
                MarkerOptions mk = MapFragment.buildUserMarkerOptions(this,
                        new LatLng(getFragment().getLastLocation().getLatitude(), getFragment()
                                .getLastLocation().getLongitude()), "-1", "", appData.getUserType(), appData.getUserName(), "");
                getFragment().setMyMarker(map.addMarker(mk));
                }

                // Every driver in the fragment's list is redrawn with the false flag. The driver
                // matching MapFragment.selectedDriverId opens its info window; for each other
                // driver the camera recentres on the fragment's own marker at the current zoom, so
                // with five drivers and one selected that move runs four times.
                List driverListCurrent = getFragment().getDriverList();
                for (int i = 0; i < driverListCurrent.size(); i++) {
                    Driver driver = (Driver) driverListCurrent.get(i);
                    String iconContent = driver.getVehicle() + "\n"
                            + driver.getCompany();
                    MarkerOptions options = MapFragment.buildCustomMarkerOptions(
                            this, new LatLng(driver.getLatitude(), driver.getLongitude()),
                            driver.getDriverId() + "", iconContent, false);
                    Marker markerDriver = map.addMarker(options);
                    // mapFragment is the same object that getFragment() returns.
                    mapFragment.getDriverMarkers().put(driver, markerDriver);
                    if (driver.getDriverId() == MapFragment.selectedDriverId) {
                        markerDriver.showInfoWindow();
                    } else {
                        if (mapFragment.getMyMarker() != null) {
                            LatLng currentLoc = new LatLng(getFragment()
                                    .getMyMarker().getPosition().latitude, getFragment()
                                    .getMyMarker().getPosition().longitude);
                            float zoom = map.getCameraPosition().zoom;
                            // Di chuyen camera
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(currentLoc)
                                    .zoom(zoom)
                                    .bearing(0.0F)
                                    .build();
                            map.moveCamera(
                                    CameraUpdateFactory.newCameraPosition(cameraPosition));

                            mapFragment.getMyMarker().showInfoWindow();
                        }
                    }
                }
                // Reset after the loop, so the comparison inside the loop still saw the old
                // selection.
                MapFragment.selectedDriverId = -1;

            }

            AppHelper.autoLogin = false;
        } else {
            AppHelper.logInfo("Man hinh tat");
            AppHelper.playTempoSound(this, 3);
            AppHelper.showPushNotification(this, getString(R.string.notify_drvcancel));
            AppHelper.pendingState = 4;

        }

    }

    /**
     * Khi khach hang bam Dong y ve gia
     */
    public void onFareClicked() {
        // On the visible path, a driver's trip start is recorded and autoLogin is set for roles 1,
        // 0 and 3. On the silent path only preferences are written, and the start is saved below.
        if (!AppHelper.isSilent) {
            AppHelper.playScreenSound(this, 3);
            // A driver (role 1) takes its current position from the fragment as the trip start,
            // both in appData and in preferences.
            if (getUserType() == 1) {
                AppHelper.logError("Click Fare");
                AppHelper.autoLogin = true;
                // khach da~ dong y ve gia --> bat dau hanh trinh,
                // tai xe ghi nhan vi tri ngay tai day
                if (mapFragment.getLastLocation() != null) {
                    appData.setStartLatLng(new LatLng(mapFragment
                            .getLastLocation().getLatitude(), mapFragment
                            .getLastLocation().getLongitude()));
                    // Luu xuong preferences
                    AppHelper.savePref(this, AppHelper.beginLatKey,
                            "" + mapFragment.getLastLocation().getLatitude());
                    AppHelper.savePref(this, AppHelper.beginLngKey,
                            "" + mapFragment.getLastLocation().getLongitude());
                }
            } else if (getUserType() == 0 || getUserType() == 3) {
                AppHelper.autoLogin = true;
            }
            // Closes any open info window on the fragment's own, track and trip markers.
            if (mapFragment.getMyMarker() != null &&
                    mapFragment.getMyMarker().isInfoWindowShown()) {
                mapFragment.getMyMarker().hideInfoWindow();
            }
            if (mapFragment.getTrackMarker() != null &&
                    mapFragment.getTrackMarker().isInfoWindowShown()) {
                mapFragment.getTrackMarker().hideInfoWindow();
            }
            if (mapFragment.getTripMarker() != null &&
                    mapFragment.getTripMarker().isInfoWindowShown()) {
                mapFragment.getTripMarker().hideInfoWindow();
            }


        } else {
            // Silent path: isPaused is raised and the trip state is written so it can be resumed.
            // The phones are stored as customer = other phone and driver = own user name, which is
            // the mapping saveFareState uses for role 1.
            AppHelper.isPaused = true;
            AppHelper.savePref(this, "setstatefare", "true");

            // luu lai input
            AppHelper.savePref(this, AppHelper.finishCustomerPhoneKey,
                    appData.getOtherPhone());
            AppHelper.savePref(this, AppHelper.finishDriverPhoneKey,
                    appData.getUserName());

            AppHelper.savePref(this, AppHelper.finishCustomerIdKey, appData.getCustomerId() + "");
            AppHelper.savePref(this, AppHelper.finishDriverIdKey, appData.getDriverId() + "");
            AppHelper.autoLogin = true;
        }
        // Runs on both paths; on the visible driver path it saves the same start a second time.
        if (mapFragment != null) {
            // luu lai vi tri cua tai xe khi bat dau hanh trinh
            if (mapFragment.getLastLocation() != null) {
                AppHelper.savePref(this, AppHelper.beginLatKey, "" + mapFragment.getLastLocation().getLatitude());
                AppHelper.savePref(this, AppHelper.beginLngKey, "" + mapFragment.getLastLocation().getLongitude());
            }
        }
    }

    /**
     * luu lai vi tri. hien tai lay duoc
     */
    public void updateCurrentLocation() {
        // Only fills a missing value; a position already held is kept even if it is older than the
        // map's fix.
        if (currentLocation == null) {
            // googleMap must be non-null here.
            if (googleMap.getMyLocation() != null) {
                currentLocation = new LatLng(
                        googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation()
                        .getLongitude());
            } else {
                double lat = Double.parseDouble(AppHelper
                        .getPrefOrDefault(this, "currlat",
                                "-1"));
                double lng = Double.parseDouble(AppHelper
                        .getPrefOrDefault(this, "currlng",
                                "-1"));

                // Saved coordinates of -1 mean nothing was stored, and currentLocation stays null;
                // for example, empty preferences give lat = -1 and therefore null.
                if (lat == -1 || lng == -1) {
                    currentLocation = null;
                } else {
                    currentLocation = new LatLng(lat, lng);
                }
            }
        }
    }

    /**
     * Re-reads the role from preferences and switches the screen to match. Role 1 gets the taxi
     * icon, hidden top icons, a fresh control panel and mapMode 3; roles 0 and 3 get the guest
     * icon, visible icons and no control panel; any other value changes only the menu label.
     */
    public void refreshUserMode() {
        userRole = Integer.parseInt(AppHelper.getPrefOrDefault(this,
                AppHelper.userKey, "0"));

        if (userRole == 1) {
            // doi lai icon tai xe
            if (myMarker != null) {
                myMarker.setIcon((BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_marker_taxi_choose)));
            }

            setTopIconsHidden(true);
            // Hidden on both paths; in driver mode a map tap shows it again once the control panel
            // is hidden.
            infoDriverButton.setVisibility(View.INVISIBLE);

            // Refresh control view
            showDriverControl(R.layout.layout_driver_control);
            if (controlView != null) {
                LinearLayout controlLayout = (LinearLayout) controlView.findViewById(R.id.control_li);
                RelativeLayout infoLayout = (RelativeLayout) controlView.findViewById(R.id.control_rela_info);
                controlLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);

                updateDriverControl();
            }

            mapMode = 3;
        } else if (userRole == 0 || userRole == 3) {
            setTopIconsHidden(false);
            if (myMarker != null) {
                myMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_guest));
            }

            if (controlView != null) {
                contentFrame.removeView(controlView);
                controlView = null;
            }
            infoDriverButton.setVisibility(View.INVISIBLE);
        }
        updateMenuLabel();
    }

    /**
     * Both adapter methods return null, so the Maps library draws its default window with the
     * marker's title and snippet.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * For any role other than 0 and 3, appData.getSelectedDriver() must already hold a Driver, because its value
     * is read for the icon.
     */
    public MarkerOptions buildMarkerOptions(int userRole, LatLng coord) {
        MarkerOptions mk;
        switch (userRole) {
            case 0:
            case 3:
                mk = createMarkerOptions(this,
                        coord, "-1", "", userRole, appData.getUserName(),
                        "");
                break;
            default:
                mk = createMarkerOptions(this,
                        coord, "-1", "", userRole, appData.getUserName(),
                        appData.getSelectedDriver().getRegistryNumber());
        }
        return mk;
    }

    /**
     * Chon icon tren top bar
     */
    public void setMenuSelection(final int position, boolean reset) {

        // A reset ignores position: all five icons are deselected and savedPosition goes back to
        // 0.
        if (reset) {
            this.savedPosition = 0;
            drawerIcon.setSelected(false);
            distanceIcon.setSelected(false);
            moneyIcon.setSelected(false);
            starIcon.setSelected(false);
            searchIcon.setSelected(false);
        } else {
            switch (position) {
                case 1:
                    drawerIcon.setSelected(true);
                    distanceIcon.setSelected(false);
                    moneyIcon.setSelected(false);
                    starIcon.setSelected(false);
                    searchIcon.setSelected(false);
                    break;
                case 2:
                    drawerIcon.setSelected(false);
                    distanceIcon.setSelected(true);
                    moneyIcon.setSelected(false);
                    starIcon.setSelected(false);
                    searchIcon.setSelected(false);
                    break;
                case 3:
                    drawerIcon.setSelected(false);
                    distanceIcon.setSelected(false);
                    moneyIcon.setSelected(true);
                    starIcon.setSelected(false);
                    searchIcon.setSelected(false);
                    break;
                case 4:
                    drawerIcon.setSelected(false);
                    distanceIcon.setSelected(false);
                    moneyIcon.setSelected(false);
                    starIcon.setSelected(true);
                    searchIcon.setSelected(false);
                    break;
                case 5:
                    drawerIcon.setSelected(false);
                    distanceIcon.setSelected(false);
                    moneyIcon.setSelected(false);
                    starIcon.setSelected(false);
                    searchIcon.setSelected(true);
                    break;
                // Any other position deselects only the drawer icon; the other icons keep their
                // state.
                default:
                    drawerIcon.setSelected(false);

                    break;
            }
        }
    }

    /**
     * Only logs; position changes are handled in onMyLocationChange and onLocationUpdate.
     */
    @Override
    public void onLocationChanged(Location location) {
        AppHelper.logError("vao method onLocationChanged");

    }


    /**
     * Listeners
     */
    public void onDriverItemClick(AdapterView adapterView, int position,
                                  long id) {
        // A fresh info panel replaces the old one and slides in from the bottom. It is filled with
        // the tapped list item, which must be a Driver, and bindDriverInfo also makes that driver
        // appData's selected driver.
        showInfoDriverView(R.layout.layout_info_driver);

        if (infoDriverView != null) {
            Animation ani = AnimationUtils.loadAnimation(
                    this, R.anim.anim_bottom_in);

            View infoDriver = infoDriverView.findViewById(R.id.li_info_driver);
            infoDriver.startAnimation(ani);

            Driver driver = (Driver) adapterView
                    .getItemAtPosition(position);
            bindDriverInfo(infoDriver, driver);
        }
    }

    /**
     * Connection failures are ignored here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Only logs; setupMap takes the map synchronously through getMap instead of waiting for this
     * call.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        AppHelper.logError("Map ready OK");
    }

    /**
     * Mode 1 replaces the start marker and mode 2 the end marker with a default pin at the tapped
     * point, hue 120 (green) for the start and 0 (red) for the end. Mode 3 hides the driver
     * control panel, and any other mode does nothing.
     */
    @Override
    public void onMapClick(LatLng point) {

        AppHelper.logError("Map click");
        AppHelper.logError("choose loc " + mapMode);
        if (mapMode == 1) {
            if (startMarker != null) {
                startMarker.remove();// Xoa startMarker cu di.
                startMarker = null;
            }

            MarkerOptions startMarkerOptions = new MarkerOptions();
            startMarkerOptions.position(point).icon(BitmapDescriptorFactory.defaultMarker(120.0F));
            startMarker = googleMap.addMarker(startMarkerOptions);

        } else if (mapMode == 2) {
            if (endMarker != null) {
                endMarker.remove();// Xoa endMarker cu di.
                endMarker = null;
            }

            MarkerOptions endMarkerOptions = new MarkerOptions();
            endMarkerOptions.position(point).icon(BitmapDescriptorFactory.defaultMarker(0.0F));
            endMarker = googleMap.addMarker(endMarkerOptions);

        } else if (mapMode == 3) {
            // an bang dieu khien, hien nut thong tin tai xe
            if (controlView != null) {
                // The panel is only hidden, not removed, so it keeps its content and can be shown
                // again.
                controlView.setVisibility(View.INVISIBLE);
                infoDriverButton.setVisibility(View.VISIBLE);
            }

        }
    }

    public void setDriverItems(List driverItems) {
        this.driverItems = driverItems;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is only reported with a toast.
        Toast.makeText(this, "Can't get connect location", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        AppHelper.logError("Connectec OK");
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    /**
     * Opens a floating panel from layoutId after removing any current floating and info panels.
     * The info-driver layout goes to the bottom with a 20 dp margin. The driver-control layout
     * gets no params, so addView gives it the RelativeLayout defaults (wrap_content, top left).
     * Any other layout goes below the top bar.
     */
    public void showFloatingView(int layoutId) {
        if (floatingView != null) {
            contentFrame.removeView(floatingView);
            floatingView = null;
        }

        if (infoDriverView != null) {
            contentFrame.removeView(infoDriverView);
            infoDriverView = null;
        }

        floatingView = getLayoutInflater().inflate(layoutId, null);
        if (layoutId == R.layout.layout_info_driver) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = AppHelper.dpToPx(20.0F, this);
            floatingView.setLayoutParams(layoutParams);
        } else if (layoutId != R.layout.layout_driver_control) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.topbar_height);
            floatingView.setLayoutParams(layoutParams);
        }

        addOverlay(floatingView);
    }


    // Ham lay ve vi tri dinh vi duoc
    @Override
    public void onMyLocationChange(Location location) {
        // Runs for each map fix once this listener is registered. It first keeps the own and
        // shadow markers at the fix. Then, for a selected driver with fare tiers, it adds the
        // distance moved to the trip total and recomputes the cost.
        AppHelper.logError("vao onMyLocationChange");
        // The own marker follows the fix. The shadow marker uses the other role's icon, type 0 for
        // a driver and type 1 otherwise, five degrees south: a fix at latitude 10.0 puts it at
        // 5.0.
        if (myMarker != null) {
            myMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            if (appData.getUserType() == 1) {
                if (shadowMarker == null) {
                    shadowMarker = googleMap.addMarker(buildMarkerOptions(0,
                            new LatLng(location.getLatitude() - 5, location.getLongitude())));
                } else {
                    shadowMarker.setPosition(new LatLng(location.getLatitude() - 5, location.getLongitude()));
                }
            } else {
                if (shadowMarker == null) {
                    // For type 1, buildMarkerOptions reads
                    // appData.getSelectedDriver().getRegistryNumber(), so a selected driver must
                    // exist.
                    shadowMarker = googleMap.addMarker(buildMarkerOptions(1,
                            new LatLng(location.getLatitude() - 5, location.getLongitude())));
                } else {
                    shadowMarker.setPosition(new LatLng(location.getLatitude() - 5, location.getLongitude()));
                }
            }

        } else {
            // Without an own marker, the map is cleared first, which removes the driver markers
            // too, and then the own marker is added for userRole.
            googleMap.clear();
            myMarker = googleMap.addMarker(buildMarkerOptions(userRole,
                    new LatLng(location.getLatitude(), location.getLongitude())));
            if (appData.getUserType() == 1) {
                if (shadowMarker == null) {
                    shadowMarker = googleMap.addMarker(buildMarkerOptions(0,
                            new LatLng(location.getLatitude() - 5, location.getLongitude())));
                } else {
                    shadowMarker.setPosition(new LatLng(location.getLatitude() - 5, location.getLongitude()));
                }
            } else {
                if (shadowMarker == null) {
                    shadowMarker = googleMap.addMarker(buildMarkerOptions(1,
                            new LatLng(location.getLatitude() - 5, location.getLongitude())));
                } else {
                    shadowMarker.setPosition(new LatLng(location.getLatitude() - 5, location.getLongitude()));
                }
            }

        }
        if (location != null) {
            LatLng oldLatLng = null;
            // The distance is measured from the last counted point (appData.getLastLatLng()), or from the trip
            // start (appData.getStartLatLng()) before any point has been counted. With neither set, no distance
            // is added.
            if (appData.getLastLatLng() != null) {
                oldLatLng = appData.getLastLatLng();
            } else {
                oldLatLng = appData.getStartLatLng();
            }
            if (oldLatLng != null) {

                // distanceBetween writes the distance in metres into results[0]; the next slots
                // hold bearings.
                float[] results = new float[5];
                Location
                        .distanceBetween(oldLatLng.latitude, oldLatLng.longitude,
                                location.getLatitude(), location.getLongitude(), results);

                Location oldLoc = new Location("");
                oldLoc.setLatitude(oldLatLng.latitude);
                oldLoc.setLongitude(oldLatLng.longitude);

                double distance = 0.0;
                if (results.length > 0) {
                    distance = results[0];
                } else {
                    distance = oldLoc.distanceTo(location);
                }

                AppHelper.logError("distance truoc khi doi [" + distance + "]");
                // bo qua khoang cach nho hon 20m
                double minDistance = 20;

                Driver driver = appData.getSelectedDriver();
                // The meter runs only when the selected driver has at least one fare tier.
                if (driver != null && driver.getFareTiers() != null && driver.getFareTiers().size() > 0) {
                    if (distance >= minDistance) {
                        appData.setLastLatLng(new LatLng(location.getLatitude(), location
                                .getLongitude()));
                    } else {
                        distance = 0;
                    }
                    if (distance < 0) {
                        distance = distance * (-1);
                    }
                    // Converts metres to kilometres: 24 m adds 0.024 to the total.
                    distance = distance / 1000.0;
                    AppHelper.logError("Distance tinh dc [" + distance + "]");
                    AppHelper.logError("distance sau khi doi [" + distance + "]");

                    appData
                            .setTotalKm((distance + appData
                                    .getTotalKm()));
                    AppHelper.logInfo("app.gettotalKM() = " + appData.getTotalKm());

                    // tien` cong don
                    Double runningKm = appData.getTotalKm();
                    if (runningKm < 0) {
                        runningKm = runningKm * (-1);
                    }
                    double moneyPrice = driver.calculateCost(runningKm.intValue(), runningKm);
                    AppHelper.logInfo("value moneyTotal :: " + runningKm);
                    // Both calls store the same value.
                    appData.setTotalPrice(moneyPrice);

                    AppHelper.logError("Cost :: " + moneyPrice);
                    appData.setTotalPrice(moneyPrice);

                    // Saved as strings under totalKmKey and totalPriceKey, so the trip totals are
                    // kept in preferences.
                    if (appData != null) {
                        AppHelper.savePref(this,
                                AppHelper.totalKmKey,
                                appData.getTotalKm() + "");
                        AppHelper.savePref(this,
                                AppHelper.totalPriceKey,
                                appData.getTotalPrice() + "");
                    }
                    AppHelper.logInfo("hien len dc roi");

                    // hien thi
                    double totalKm = appData.getTotalKm();
                    double totalPrice = appData.getTotalPrice();
                    // -1 serves as the "unset" value for both totals.
                    if (totalKm != -1D && totalPrice != -1D) {
                        AppHelper.logError("cap nhat tinh tien");

                        // The total is in kilometres for km and mile tiers alike (calculateCost
                        // converts mile tiers), so a total of 2.5 shows as 2500 meter.
                        double meters = 1000 * appData.getTotalKm();
                        if (meters < 0)
                            meters = meters * (-1);

                        // Off screen the totals are still counted and saved; only the text update
                        // is skipped.
                        if (active) {
                            if (moneyKmText == null) {
                                moneyKmText = (TextView) findViewById(R.id.driver_money_km);
                            }
                            if (moneyPriceText == null) {
                                moneyPriceText = (TextView) findViewById(R.id.driver_money_price);
                            }
                            // When the button is found here rather than by showFareView, it is
                            // enabled and wired to finishClick at this point.
                            if (finishFareButton == null) {
                                finishFareButton = (Button) findViewById(R.id.driver_money_btnfinish);
                                finishFareButton.setEnabled(true);
                                finishFareButton.setOnClickListener(finishClick);
                            }
                            moneyKmText.setText("Long:    "
                                    + Math.round(meters) + " meter");
                            // The currency comes from the driver's first fare tier.
                            moneyPriceText.setText("Cost:    "
                                    + AppHelper
                                    .formatPrice(appData.getTotalPrice())
                                    + " " + ((FareTier) driver
                                    .getFareTiers().get(0)).getCurrency());
                        }

                    } else {
                        AppHelper.logError("Khong cap nhat len tinh tien");
                    }
                }

            }
        }

    }

    public void setEstimatedDistance(String distance) {
        this.estimatedDistance = distance;
    }

    /**
     * Enables or disables all five icons without changing their visibility; setTopIconsHidden, by
     * contrast, changes visibility for four of them.
     */
    public void setControlsEnabled(boolean enabled) {
        drawerIcon.setEnabled(enabled);
        distanceIcon.setEnabled(enabled);
        moneyIcon.setEnabled(enabled);
        searchIcon.setEnabled(enabled);
        starIcon.setEnabled(enabled);
    }


    /**
     * Returning false lets the map also run its default behaviour of moving the camera to the
     * user's location.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (googleMap.getMyLocation() != null) {
            currentLocation = new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude());
            if (myMarker == null) {
                // Uses appData's user type rather than userRole; the two are separate fields.
                MarkerOptions mk = buildMarkerOptions(appData.getUserType(),
                        new LatLng(currentLocation.latitude, currentLocation.longitude));
                myMarker = googleMap.addMarker(mk);
            } else {
                myMarker.setPosition(currentLocation);
            }

        }

        return false;
    }

    public void setSavedPosition(int value) {
        this.savedPosition = value;
    }

    /**
     * Arrives through LocationCallback. While the screen is not active the fix is dropped
     * entirely, not even stored in currentLocation.
     */
    @Override
    public void onLocationUpdate(Location location) {
        AppHelper.logError("*(* ------Location moi --------*)*");
        // Vi tri hien tai
        if (active) {
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            int userType = appData.getUserType();
            LatLng latLng = new LatLng(currentLocation.latitude, currentLocation.longitude);

            if (myMarker == null) {
                MarkerOptions mk = buildMarkerOptions(userType, latLng);
                // googleMap must be non-null here.
                myMarker = googleMap.addMarker(mk);
            } else {
                //Cap nhat lai
                myMarker.setPosition(latLng);
            }


        }

    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    /**
     * True hides the four icons and shows the title label, and false shows the
     * icons and hides the title.
     */
    public void setTopIconsHidden(boolean isHidden) {
        if (isHidden) {
            distanceIcon.setVisibility(View.GONE);
            moneyIcon.setVisibility(View.GONE);
            starIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);

            distanceIcon.setEnabled(false);
            moneyIcon.setEnabled(false);
            starIcon.setEnabled(false);
            searchIcon.setEnabled(false);

            titleLabel.setVisibility(View.VISIBLE);
        } else {
            distanceIcon.setVisibility(View.VISIBLE);
            moneyIcon.setVisibility(View.VISIBLE);
            starIcon.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.VISIBLE);

            distanceIcon.setEnabled(true);
            moneyIcon.setEnabled(true);
            starIcon.setEnabled(true);
            searchIcon.setEnabled(true);

            titleLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Titles tell markers apart: "-1" for markers built through buildMarkerOptions, including
        // the own and shadow markers, and the driver id for driver markers. A tap on a marker with
        // the own title, or with no title such as the start and end pins, only closes its info
        // window. myMarker must be non-null here.
        if (marker.getTitle() != null && !marker.getTitle().equals(myMarker.getTitle())) {
            // khong phai marker cua toi
            if (userRole != 1) {// neu ko phai la tai xe
                showFloatingView(R.layout.layout_info_driver);

                if (markerMap != null) {
                    // bo qua marker cua chinh user
                    if (marker.getTitle() != null
                            && !marker.getTitle().equalsIgnoreCase(
                            "-1")) {
                        AppHelper.logInfo("click vao marker id = " + myMarker.getId());
                        Driver clickedDriver = null;

                        // markerMap is keyed by Driver, so the tapped driver is found by comparing
                        // each key's id, as text, with the marker title.
                        Iterator it = markerMap.keySet().iterator();
                        while (it.hasNext()) {
                            Driver candidate = (Driver) it.next();
                            if ((candidate.getDriverId() + "").equals(marker
                                    .getTitle())) {
                                AppHelper.logError("key OK");
                                clickedDriver = candidate;
                                break;
                            }
                            AppHelper.logError("key khong bang");
                        }

                        // thay marker cua tai xe da chon truoc do
                        if (selectedDriverId != -1 && selectedDriverId != clickedDriver.getDriverId()) {
                            Iterator previousIterator = markerMap.keySet().iterator();
                            Driver previousDriver;
                            while (previousIterator.hasNext()) {
                                previousDriver = (Driver) previousIterator.next();
                                if (previousDriver.getDriverId() == selectedDriverId) {
                                    Marker previousMarker = (Marker) markerMap
                                            .get(previousDriver);
                                    previousMarker.setVisible(false);
                                    previousMarker.remove();
                                    // tao marker moi
                                    LatLng currentLatLng = previousMarker.getPosition();
                                    String snippet = previousDriver.getVehicle() + "\n"
                                            + previousDriver.getCompany();
                                    MarkerOptions newOptions = AppHelper.createMarkerOptions(
                                            this,
                                            currentLatLng,
                                            previousDriver.getDriverId() + "", snippet,
                                            false);
                                    Marker newMarker = googleMap.addMarker(newOptions);
                                    markerMap.put(previousDriver, newMarker);
                                    break;
                                }
                            }
                        }


                        // doi icon
                        LatLng loc = marker.getPosition();// location
                        String address = clickedDriver.getVehicle() + "\n"
                                + clickedDriver.getCompany();
                        // The tapped marker is replaced by one built with the true flag, stored
                        // under the same Driver key.
                        MarkerOptions selectedOptions = AppHelper.createMarkerOptions(this,
                                loc, clickedDriver.getDriverId() + "", address,
                                true);
                        marker.setVisible(false);
                        marker.remove();
                        Marker selectedMarker = googleMap.addMarker(selectedOptions);
                        markerMap.put(clickedDriver, selectedMarker);

                        // Recording the id here makes later updateDriverMarkers calls draw this
                        // driver with the true flag too.
                        appData.setDriverId(clickedDriver.getDriverId());
                        AppHelper.logInfo("datadriver.size() = " + markerMap.size());
                        selectedDriverId = clickedDriver.getDriverId();

                        // li_info_driver is looked up in the window, where it belongs to the
                        // floating panel added at the start of this path.
                        bindDriverInfo(findViewById(R.id.li_info_driver),
                                clickedDriver);

                        // Returning true stops the map's default reaction of centring on the
                        // marker and opening its info window.
                        return true;
                    }
                }
            } else {// neu la tai xe
                marker.hideInfoWindow();
            }
        } else {
            marker.hideInfoWindow();
        }
        return true;
    }

    public void setOrderId(int idOrder) {
        appData.setOrderId(idOrder);
    }

    public void setStartMarker(Marker mStartMarker) {
        this.startMarker = mStartMarker;
    }


    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setMapMode(int mode) {
        mapMode = mode;
    }

    public void setEndMarker(Marker mEndMarker) {
        this.endMarker = mEndMarker;
    }

    public void setRouteDistance(String routeDistance) {
        this.routeDistance = routeDistance;
    }

    public void setMyMarker(Marker mMyMarker) {
        this.myMarker = mMyMarker;
    }


    /**
     * Silent path: sound, notification and pendingState 5. Visible path: driver mode is reset and
     * the map is redrawn. Customers get every driver marker back, and a driver gets a single
     * marker at the last known position.
     */
    public void onTripFinished(String finishNotify) {

        if (!AppHelper.isSilent) {

            setControlsEnabled(true);
            AppHelper.isDriverMode = false;

            AppHelper.autoLogin = false;
            lockInfoDriver = false;
            AppHelper.isOnline = true;
            AppHelper.playScreenSound(this, 2);
            // Uses mapFragment; cancelByCustomer and cancelByDriver reach the same object through
            // getFragment().
            GoogleMap map = mapFragment.getGoogleMap();
            if (map != null) {
                map.clear(); // Map clear
                if (appData != null) {
                    if (appData.getUserType() == 0
                            || appData.getUserType() == 3) {
                        // as for a driver below, the map is redrawn only with a known position
                        if (getFragment().getLastLocation() != null) {
                        MapFragment.bookingState = 5;
                        MarkerOptions mk = MapFragment.buildUserMarkerOptions(this,
                                new LatLng(getFragment().getLastLocation()
                                        .getLatitude(), getFragment()
                                        .getLastLocation().getLongitude()), "-1", "",
                                appData.getUserType(),
                                appData.getUserName(), "");
                        getFragment().setMyMarker(
                                map.addMarker(mk));

                        MapFragment.selectedDriverId = -1;

                        List driverListCurrent = mapFragment.getDriverList();
                        for (int i = 0; i < driverListCurrent.size(); i++) {
                            Driver driver = (Driver) driverListCurrent.get(i);
                            // Here the icon content is the driver's name, where cancelByDriver
                            // uses vehicle and company.
                            String iconContent = driver.getName();
                            MarkerOptions options = MapFragment.buildCustomMarkerOptions(
                                    this, new LatLng(driver.getLatitude(),
                                            driver.getLongitude()), driver.getDriverId() + "",
                                    iconContent, false);
                            Marker markerDriver = map.addMarker(options);
                            mapFragment.getDriverMarkers().put(driver, markerDriver);

                            // Runs once per driver, so with an empty driver list the own info
                            // window is not opened.
                            mapFragment.getMyMarker().showInfoWindow();
                        }
                        }
                    } else if (appData.getUserType() == 1) {
                        // Set for a driver even when no last location is known.
                        MapFragment.bookingState = 8;
                        // tai xe: dat marker tai vi tri hien tai
                        if (mapFragment.getLastLocation() != null) {
                            map.clear();
                            MarkerOptions mk = MapFragment.buildUserMarkerOptions(this,
                                    new LatLng(mapFragment.getLastLocation().getLatitude(),
                                            mapFragment.getLastLocation().getLongitude()),
                                    "-1",
                                    "",
                                    appData.getUserType(),
                                    appData.getUserName(),
                                    appData.getSelectedDriver().getRegistryNumber());
                            if (mapFragment.getMyMarker() != null) {
                                mapFragment.getMyMarker()
                                        .remove();
                            }
                            mapFragment.setMyMarker(map.addMarker(mk));
                            mapFragment.getMyMarker().showInfoWindow();
                        }

                    }
                }
            }

        } else {
            AppHelper.playTempoSound(this, 3);
            AppHelper.showPushNotification(this, finishNotify);
            AppHelper.pendingState = 5;
        }

    }


    public void setShadowMarker(Marker mMarkerShadow) {
        this.shadowMarker = mMarkerShadow;

    }

    @Override
    public void onTrackingResult(String result) {
        // Three gates apply: notifyEnabled, which onMessage and onResume switch off when a
        // driver's trip starts; active; and a non-null result. The driver layer is rebuilt only
        // when all three hold.
        if (AppHelper.notifyEnabled) {
            AppHelper.logError("### cap nhat danh sach tai xe");
            if (active) {
                AppHelper.logError("*****vao cap nhat listdriver");
                if (result != null) {
                    if (driverList == null) {
                        driverList = parseDriverJson(result);
                    } else {
                        // The old list is emptied, then replaced by the newly parsed one, which
                        // updateDriverMarkers draws.
                        driverList.clear();
                        driverList = parseDriverJson(result);
                    }
                    updateDriverMarkers(driverList);
                } else {
                    AppHelper.logError("******ko co du lieu de cap nhat");
                }
            }
        } else {
            AppHelper.logError(
                    "Ko cap nhat  danh sach tai xe");
        }
    }

    public void setWaypointMarker(Marker mWaypointMarker) {
        this.waypointMarker = mWaypointMarker;

    }

    /**
     * Rebuilds the same six menu rows as onCreate after AppHelper.restoreLanguage, so the titles
     * come from arr_btn in the restored language; only the row at index 3 uses 2 as its second
     * value. Nothing happens until menuAdapter exists, and the title label is set to label_driver
     * for every role.
     */
    @Override
    public void loadMenuItems(String language) {
        AppHelper.restoreLanguage(this);
        if (menuAdapter != null) {
            menuItems.clear();
            // arr_btn needs at least six entries, or the indexing below throws.
            String[] mBtn = getResources().getStringArray(R.array.arr_btn);
            AppHelper.logInfo("mBtn.length = " + mBtn.length);

            menuItems.add(new MenuEntry(mBtn[0],
                    1));
            menuItems.add(new MenuEntry(mBtn[1],
                    1));
            menuItems.add(new MenuEntry(mBtn[2],
                    1));
            menuItems.add(new MenuEntry(mBtn[3],
                    2));

            menuItems.add(new MenuEntry(mBtn[4],
                    1));
            menuItems.add(new MenuEntry(mBtn[5],
                    1));
            menuAdapter.setItems(menuItems);
            menuAdapter.notifyDataSetChanged();
            titleLabel.setText(R.string.label_driver);
        }
    }

    /**
     * Handles a pushed message, and only a driver (role 1) reacts. On screen the message starts
     * the trip at once; off screen it is saved to preferences for onResume to replay. JSON errors
     * on the on-screen path are caught at the end and printed.
     */
    @Override
    public void onMessage(String msg) {
        try {
            if (active) {
                if (userRole == 1) {
                    AppHelper.logError("--------chay cap nhat giao dien cho tai xe");
                    // Reads "state", "idorder", "phonecustomer", "latitudecustomer",
                    // "longitudecustomer" and "idcustomer"; a missing key throws JSONException
                    // before appData is changed.
                    JSONObject jsonmessage = new JSONObject(msg);
                    int stateCurrent = jsonmessage
                            .getInt("state");

                    int newOrderId = jsonmessage
                            .getInt("idorder");

                    String newPhone = jsonmessage
                            .getString("phonecustomer");

                    double newLatitude = jsonmessage.getDouble("latitudecustomer");
                    double newLongitude = jsonmessage.getDouble("longitudecustomer");

                    int newCustomerId = jsonmessage.getInt("idcustomer");

                    appData.setCustomerId(newCustomerId);
                    appData.setOrderId(newOrderId);
                    appData.setOtherPhone(newPhone);

                    // The customer's position becomes the provisional trip start; saveFareState at
                    // the end replaces it with the driver's own position when one is known.
                    appData.setStartLatLng(new LatLng(newLatitude, newLongitude));
                    // The order id is read again for saving; a failure here is only logged and the
                    // trip setup continues.
                    try {
                        // get new order id
                        int newId = jsonmessage.getInt("idorder");
                        AppHelper.savePref(getBaseContext(),
                                AppHelper.orderIdKey,
                                newId + "");
                    } catch (Exception e) {
                        AppHelper.logError("****** loi parse idorder");
                    }
                    // The fare meter is shown and notifyEnabled is switched off, so
                    // onTrackingResult stops redrawing drivers; after the clear below, the map
                    // keeps only the own marker.
                    showFareView();
                    AppHelper.notifyEnabled = false;
                    GetCurrentLocation.tracking = false;
                    // Xoa het marker o tren ban do di
                    googleMap.clear();
                    setMyMarker(null);
                    // Registering this listener is what starts the fare meter in
                    // onMyLocationChange.
                    getGoogleMap().setOnMyLocationChangeListener(this);
                    updateCurrentLocation();
                    if (getCurrentLocation() != null) {
                        //Neu vi tri hien tai o user chua dc khoi tao, tao lai no o day
                        MarkerOptions mk = buildMarkerOptions(
                                appData.getUserType(), getCurrentLocation());
                        setMyMarker(googleMap.addMarker(mk));

                    }
                    // prepareFare runs before saveFareState.
                    AppHelper.prepareFare(this);

                    saveFareState();
                }

            } else {// man hinh tat
                AppHelper.logError("--------goi notificationbar hien len");
                // The toast is shown even when the user is not a driver.
                Toast.makeText(this, "--------goi notificationbar hien len", Toast.LENGTH_SHORT).show();

                if (userRole == 1) {

                    AppHelper.logError("uuser is driver -->user=" + userRole);
                    try {
                        JSONObject jsonmessage = new JSONObject(msg);
                        int stateCurrent = jsonmessage.getInt("state");

                        int newOrderId = jsonmessage.getInt("idorder");

                        String newPhone = jsonmessage
                                .getString("phonecustomer");

                        double newLatitude = jsonmessage
                                .getDouble("latitudecustomer");

                        double newLongitude = jsonmessage
                                .getDouble("longitudecustomer");

                        int newCustomerId = jsonmessage
                                .getInt("idcustomer");

                        appData.setCustomerId(newCustomerId);
                        appData.setOrderId(newOrderId);
                        appData.setOtherPhone(newPhone);

                        appData.setStartLatLng(new LatLng(newLatitude,
                                newLongitude));
                        AppHelper.savePref(this,
                                AppHelper.hasOrderKey, "true");

                        AppHelper.savePref(this,
                                AppHelper.customerIdKey,
                                newCustomerId + "");
                        AppHelper.savePref(this,
                                AppHelper.orderIdKey,
                                newOrderId + "");
                        AppHelper.savePref(this,
                                AppHelper.customerPhoneKey,
                                newPhone);
                        AppHelper.savePref(this,
                                AppHelper.beginLatKey,
                                newLatitude + "");
                        AppHelper.savePref(this,
                                AppHelper.beginLngKey,
                                newLongitude + "");

                    } catch (Exception e) {
                    }

                    AppHelper.showPushNotification(this, getString(R.string.msg_cus_start_fare));
                } else {
                    AppHelper.logError("uuser is khach -->user=" + userRole);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public View getInfoDriverView() {
        return infoDriverView;
    }

    public View getFloatingView() {
        return floatingView;
    }


    /**
     * Adds a new meter overlay under the top bar and points moneyKmText, moneyPriceText and
     * finishFareButton at it. The meter in onMyLocationChange writes into this latest copy.
     */
    public void showFareView() {
        fareView = getLayoutInflater().inflate(R.layout.layout_driver_money, null);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.topbar_height);
        fareView.setLayoutParams(layoutParams);

        moneyKmText = (TextView) fareView.findViewById(R.id.driver_money_km);
        moneyPriceText = (TextView) fareView.findViewById(R.id.driver_money_price);
        finishFareButton = (Button) fareView.findViewById(R.id.driver_money_btnfinish);
        finishFareButton.setEnabled(true);
        finishFareButton.setOnClickListener(finishClick);

        addOverlay(fareView);
    }


    /**
     * Adds a vote panel centred vertically. The OK button uses voteClick and rating changes go to
     * ratingListener; each call adds a new panel.
     */
    public void showVoteView() {
        voteView = getLayoutInflater().inflate(R.layout.layout_vote, null);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        voteView.setLayoutParams(layoutParams);

        RatingBar voteBar = (RatingBar) voteView.findViewById(R.id.vote_rate);
        final Button okButton = (Button) voteView.findViewById(R.id.vote_btnok);
        okButton.setOnClickListener(voteClick);
        voteBar.setOnRatingBarChangeListener(ratingListener);

        addOverlay(voteView);
    }


    public void closeActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppHelper.logError("-------------Activity result kakakaka");
        // Kiem tra response cua activity con
        if (resultCode == RESULT_OK) {
            AppHelper.logInfo("-----------response la OK tai xe cap nhat du lieu thanh cong");
            // Request 112 with RESULT_OK switches the screen to the driver layout: a control panel
            // if none exists, hidden top icons, userRole taken from appData, mapMode 3, and a
            // Driver rebuilt for appData.getDriverId() and shown on the card.
            if (requestCode == 112) {
                if (controlView == null) {
                    showDriverControl(R.layout.layout_driver_control);
                }

                setTopIconsHidden(true);

                userRole = appData.getUserType();
                mapMode = 3;

                Driver newDriver = AppHelper.buildDriverModel(
                        appData.getDriverId(),
                        this);
                appData.setSelectedDriver(newDriver);
                bindControlDriver(appData.getSelectedDriver());

                if (myMarker != null) {
                    myMarker.setIcon((BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_marker_taxi_choose)));
                }
                menuAdapter.notifyDataSetChanged();

            }
        }// Dang ki lam khach thanh cong
        else if (resultCode == 200) {
            AppHelper.logInfo("-------------response la customer dang ky thanh cong");
            AppHelper.savePref(this, AppHelper.isLoginKey, "0");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            AppHelper.logError("--------------khong co activity result ve cai nao ca");
        }


    }

    @Override
    public void onBackPressed() {

        // Drivers, or anyone once mapMode is -1, close one layer per press: the info panel, else
        // the floating panel, else the open drawer, else a yes/no dialog. A customer's first press
        // only clears the floating panel and sets mapMode to -1, so the next press follows the
        // layered path.
        if ((userRole != 0 && userRole != 3) || mapMode == -1) {
            if (infoDriverView != null) {
                View bottomUp = infoDriverView.findViewById(R.id.li_info_driver);
                if (bottomUp != null) {
                    Animation ani = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
                    bottomUp.startAnimation(ani);
                }
                contentFrame.removeView(infoDriverView);
                infoDriverView = null;

            } else if (floatingView != null) {
                View slideIn = floatingView.findViewById(R.id.view_list);
                if (slideIn != null) {
                    Animation ani = AnimationUtils.loadAnimation(this, R.anim.anim_exit);
                    slideIn.startAnimation(ani);

                } else {
                    View scrollView = floatingView.findViewById(R.id.view_scroll);
                    if (scrollView != null) {
                        Animation ani = AnimationUtils.loadAnimation(this, R.anim.anim_exit_to_top);
                        scrollView.startAnimation(ani);
                    }
                }
                contentFrame.removeView(floatingView);
                floatingView = null;
                selectedIcon = null;

                setMenuSelection(0, true);

            } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);

            } else {
                YesNoDialog dialog = YesNoDialog.newInstance(R.string.label_dialog_yesno);
                dialog.show(getSupportFragmentManager(), "dialogyesno");
            }
        } else {
            // Khach: dong man hinh dang mo, tro ve ban do
            if (floatingView != null) {
                contentFrame.removeView(floatingView);
                floatingView = null;
                selectedIcon = null;
            }
            // Driver-list updates are allowed again, and the top bar is re-enabled and deselected.
            AppHelper.notifyEnabled = true;
            mapMode = -1;
            // active the menu
            setControlsEnabled(true);

            setMenuSelection(0, true);
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The drawer toggle must see configuration changes to keep its indicator in step.
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here: the layout is set before any view lookup, appData before restoring
     * state, and the drawer and menu before initViews, which closes the drawer. The map fragment,
     * services and alarms come after that.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.restoreLanguage(this);

        AppHelper.logError("Create activity");

        // Lets the window show over the lock screen, dismiss a non-secure keyguard, turn the
        // screen on and keep it on while this activity is visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_window);

        // The application class must be AppData for this cast to work.
        appData = (AppData) this.getApplicationContext();

        // The role defaults to 0 when nothing is saved.
        userRole = Integer.parseInt(AppHelper.getPrefOrDefault(this, AppHelper.userKey, "0"));


        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("posprevious");
            lockInfoDriver = savedInstanceState.getBoolean("lockinfodriver");
            appData.setUserType(savedInstanceState.getInt("user"));
            restoreState(savedInstanceState);
        }

        this.getIntent().getBundleExtra("package");

        menuItems = new ArrayList();

        // --- Main interface ---
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerList = (ListView) findViewById(R.id.left_drawer);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);// my custom shadow

        // The drawer is locked open; the menu key and the back press still call open and close on
        // it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

        String[] mBtn = getResources().getStringArray(R.array.arr_btn);
        AppHelper.logInfo("mBtn.length = " + mBtn.length);

        menuItems.add(new MenuEntry(mBtn[0],
                1));
        menuItems.add(new MenuEntry(mBtn[1],
                1));
        menuItems.add(new MenuEntry(mBtn[2],
                1));
        menuItems.add(new MenuEntry(mBtn[3],
                2));

        menuItems.add(new MenuEntry(mBtn[4],
                1));
        menuItems.add(new MenuEntry(mBtn[5],
                1));
        AppHelper.logInfo("Data list .size() = " + menuItems.size());
        AppHelper.logInfo("user hien tai la " + appData.getUserType());

        menuAdapter = new DrawerAdapter(this, menuItems);

        drawerList.setAdapter(menuAdapter);

        drawerToggle = new DrawerToggle(this, this, drawerLayout, R.string.drawer_open,
                R.string.drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);

        // --- start activity ---
        initViews();
        // The fragment is added by tag with no container, and commit is asynchronous, so the
        // fragment's own setup is not finished when onCreate continues.
        getSupportFragmentManager().beginTransaction().add(mapFragment = new MapFragment(), "mapfragment").commit();
        // doc lai danh sach cong ty va loai xe da luu
        int companyCount = Integer.parseInt(AppHelper.getPref(this,
                AppHelper.companySizeKey));
        int vehicleCount = Integer.parseInt(AppHelper.getPref(this,
                AppHelper.vehicleSizeKey));
        // Loads the saved company and vehicle names back; entries equal to "-1" are skipped.
        if (companyCount > 0) {
            for (int i = 0; i < companyCount; i++) {
                String key = AppHelper.itemCompanyPrefix + i;
                String currentCompany = AppHelper.getPref(this, key);
                if (!currentCompany.equals("-1"))
                    driverCompanies.add(currentCompany);
            }
        }

        if (vehicleCount > 0) {
            for (int i = 0; i < vehicleCount; i++) {
                String key = AppHelper.itemTypePrefix + i;
                String currentVehicle = AppHelper.getPref(this, key);
                if (!currentVehicle.equals("-1"))
                    vehicleMakes.add(currentVehicle);
            }
        }

        // ---register GCM---
        bindService(new Intent(this, GCMIntentService.class), gcmConnection, Context.BIND_AUTO_CREATE);

        //----start Get Current Location -----
        bindService(new Intent(this, GetCurrentLocation.class), locationConnection, Context.BIND_AUTO_CREATE);
        // This alarm and the tracking alarm below each start their service right away and then
        // about every 60000 ms; each service is also bound.
        startLocationAlarm();
        bindService(new Intent(this, LocationService.class), trackingConnection, Context.BIND_AUTO_CREATE);
        trackingAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        trackingIntent = PendingIntent.getService(this, 0, new Intent(this, LocationService.class), 0);
        trackingAlarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000L, trackingIntent);

        AppHelper.logError("zoo google analytics");

        AppHelper.logError("yeah ok");


    }

    /**
     * Undoes onCreate: unbinds the three connections, cancels both alarms and stops their
     * services, then calls stopSelf on locationService. Only the GCM unbind and the stopSelf call
     * are wrapped in try.
     */
    protected void onDestroy() {
        super.onDestroy();

        // Stop service.
        try {
            unbindService(gcmConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }


        unbindService(locationConnection);
        stopLocationAlarm();
        unbindService(trackingConnection);
        stopTrackingAlarm();
        try {
            locationService.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The menu key toggles the drawer and is still
     * passed on to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first chance at each item and consumes the ones it handles.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Khi app /home.
     */
    protected void onPause() {
        super.onPause();

        // From here until onResume, background callbacks skip the views and the cancel, fare and
        // finish handlers take their silent paths; the two preference keys record that the app is
        // off screen.
        active = false;
        AppHelper.isSilent = true;
        AppHelper.savePref(this, AppHelper.screenStateKey, "0");
        AppHelper.savePref(this, AppHelper.appOffKey, "1");

    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after state restore so the drawer indicator matches the drawer's state.
        drawerToggle.syncState();
        AppHelper.logError("Chay post create");
        AppHelper.showFullAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ad loading failures are caught and printed so they do not stop the rest of onResume.
        try {
            if (adsView != null) {
                AdView adView = (AdView) adsView.findViewById(R.id.adView);

                AppHelper.loadAd(this, adView);
                adView.setAdListener(new AdLoadListener(this));

            } else {
                setupAds();

                if (adsView != null) {
                    AdView adView = (AdView) adsView.findViewById(R.id.adView);

                    AppHelper.loadAd(this, adView);

                    adView.setAdListener(new AdLoadListener(this));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        AppHelper.logInfo("Activity window resume");
        active = true;
        AppHelper.isSilent = false;
        // Co khach hang dat xe khi man hinh tat
        if (userRole == 1) {
            // A driver whose order arrived off screen gets it replayed here from the saved keys,
            // with -1 and 0 as defaults, followed by the same steps as the on-screen branch of
            // onMessage.
            boolean hasOrder = Boolean.parseBoolean(AppHelper
                    .getPrefOrDefault(this,
                            AppHelper.hasOrderKey,
                            "false"));
            if (hasOrder) {
                int newCustomerId = Integer
                        .parseInt(AppHelper.getPrefOrDefault(
                                this,
                                AppHelper.customerIdKey, "-1"));
                String newPhone = AppHelper.getPrefOrDefault(
                        this,
                        AppHelper.customerPhoneKey, "");
                int newOrderId = Integer
                        .parseInt(AppHelper.getPrefOrDefault(
                                this,
                                AppHelper.orderIdKey, "-1"));
                double newLatitude = Double
                        .parseDouble(AppHelper
                                .getPrefOrDefault(
                                        this,
                                        AppHelper.beginLatKey,
                                        "0"));
                double newLongitude = Double
                        .parseDouble(AppHelper
                                .getPrefOrDefault(
                                        this,
                                        AppHelper.beginLngKey,
                                        "0"));

                appData.setCustomerId(newCustomerId);
                appData.setOrderId(newOrderId);
                appData.setOtherPhone(newPhone);

                // The flag is cleared right after this, so the order is replayed only once.
                appData.setStartLatLng(new LatLng(newLatitude, newLongitude));

                // xoa flag
                AppHelper.savePref(
                        this,
                        AppHelper.hasOrderKey, "false");

                showFareView();
                AppHelper.notifyEnabled = false;
                GetCurrentLocation.tracking = false;
                // Xoa het marker o tren ban do di
                googleMap.clear();
                setMyMarker(null);
                getGoogleMap().setOnMyLocationChangeListener(
                        this);
                updateCurrentLocation();
                if (getCurrentLocation() != null) {
                    //Neu vi tri hien tai o user chua dc khoi tao, tao lai no o day
                    MarkerOptions mk = buildMarkerOptions(
                            appData.getUserType(), getCurrentLocation());
                    setMyMarker(googleMap.addMarker(mk));

                }
                AppHelper.prepareFare(this);

                saveFareState();
            }
        }

    }

    protected void onSaveInstanceState(Bundle outState) {
        // The drawer is closed before the state is saved.
        drawerLayout.closeDrawer(Gravity.START);

        super.onSaveInstanceState(outState);
        AppHelper.logError("Save instance");

        // Views are treated as off-limits from here, as they are from onPause.
        active = false;
        outState.putInt("posprevious", savedPosition);
        outState.putBoolean("lockinfodriver", lockInfoDriver);
        outState.putInt("user", appData.getUserType());

        // The same role-based id swap that restoreState reverses.
        if (appData.getUserType() == 1) {
            outState.putInt("userid", appData.getDriverId());
            outState.putInt("userOrtherID", appData.getCustomerId());
        } else {
            outState.putInt("userid", appData.getCustomerId());
            outState.putInt("userOrtherID", appData.getDriverId());
        }

        outState.putInt("idorder", appData.getOrderId());
        outState.putString("regid", appData.getDeviceKey());
        outState.putString("pass", appData.getPassword());
        outState.putString("server", appData.getZone());
        outState.putString("zipcode", appData.getZipcode());

        // Coordinates are written only when set, so restoreState's 0.0 test treats them as absent
        // otherwise.
        if (appData.getStartLatLng() != null) {
            outState.putDouble("locbeginlat", appData.getStartLatLng().latitude);
            outState.putDouble("locbeginlng", appData.getStartLatLng().longitude);
        }

        if (appData.getLastLatLng() != null) {
            outState.putDouble("locendlat", appData.getLastLatLng().latitude);
            outState.putDouble("locendlng", appData.getLastLatLng().longitude);
        }

        if (appData.getLastLatLng() != null) {
            outState.putDouble("loctempolat", appData.getLastLatLng().latitude);
            outState.putDouble("loctempolng", appData.getLastLatLng().longitude);
        }

        outState.putDouble("totalprices", appData.getTotalPrice());
        outState.putDouble("totalkm", appData.getTotalKm());

        outState.putString("phoneuser", appData.getUserName());
        outState.putString("phoneorther", appData.getOtherPhone());

        if (appData.getSelectedDriver() != null) {
            outState.putSerializable("driver", appData.getSelectedDriver());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking starts here and stops in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    public RelativeLayout getContentFrame() {
        return contentFrame;
    }

    /**
     * Returns the live list, so callers see the later merges from parseDriverJson.
     */
    public List<String> getDriverCompanies() {
        return driverCompanies;
    }

    public List<String> getVehicleMakes() {
        return vehicleMakes;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void setFloatingView(View floatingView) {
        this.floatingView = floatingView;

    }

    public void setFareView(View fareView) {
        this.fareView = fareView;
    }


    public void setInfoDriverView(View infoDriverView) {
        this.infoDriverView = infoDriverView;
    }

    public MapFragment getFragment() {
        return mapFragment;
    }

    /**
     * Cancels the tracking alarm and stops LocationService; if the alarm was never created,
     * nothing is done.
     */
    public void stopTrackingAlarm() {
        if (trackingAlarm != null) {
            trackingAlarm.cancel(trackingIntent);
            stopService(new Intent(this, LocationService.class));
        }
    }

    /**
     * The row at index 2 is titled label_driver_off for a driver and label_driver_on for role 3;
     * role 0 keeps its title. menuItems needs at least three rows.
     */
    public void updateMenuLabel() {
        MenuEntry menu = (MenuEntry) menuItems.get(2);
        if (appData.getUserType() == 1) {
            menu.setTitle(getString(R.string.label_driver_off));
        } else if (appData.getUserType() == 3) {
            menu.setTitle(getString(
                    R.string.label_driver_on));
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the caller's own id: getDriverId() for a driver, getCustomerId() otherwise. This is the same value saved
     * under "userid".
     */
    public int getActiveUserId() {
        AppHelper.logInfo("Type User ["
                + appData.getUserType()
                + "]");
        if (appData.getUserType() == 1) {
            return appData.getDriverId();
        }
        return appData.getCustomerId();
    }

    /**
     * Saved preferences take precedence over the map's own fix when both coordinates differ from
     * -1. The map is reset and the user's marker placed before the camera moves to it. Roles other
     * than 0 and 3 need appData.getSelectedDriver() to be set.
     */
    @Override
    public void onMapLoaded() {
        AppHelper.logError("Map load OK");
        Location currentLocObj = googleMap.getMyLocation();
        if (googleMap.getMyLocation() != null) {
            currentLocObj = googleMap.getMyLocation();
        }
        double recentLat = Double.parseDouble(AppHelper.getPrefOrDefault(
                this, "currlat", "-1"));
        double recentLng = Double.parseDouble(AppHelper.getPrefOrDefault(
                this,
                "currlng", "-1"));

        if (recentLat != -1 && recentLng != -1) {
            // The provider string is only a label on the Location built from the saved values.
            currentLocObj = new Location("String provider");
            currentLocObj.setLatitude(recentLat);
            currentLocObj.setLongitude(recentLng);
        }
        if (currentLocObj != null) {
            int userType = appData.getUserType();

            LatLng start = new LatLng(currentLocObj.getLatitude(), currentLocObj.getLongitude());
            MarkerOptions mMarkerStart;
            switch (userType) {
                case 0:
                case 3:
                    mMarkerStart = createMarkerOptions(this,
                            start, "-1", "", userType,
                            appData.getUserName(), "");
                    break;
                default:
                    mMarkerStart = createMarkerOptions(this,
                            start, "-1", "", userType,
                            appData.getUserName(), appData.getSelectedDriver().getRegistryNumber());
            }
            // --clear map---
            googleMap.clear();
            // clear removed the old own marker, so the field is reset before it is filled again.
            myMarker = null;
            myMarker = googleMap.addMarker(mMarkerStart);

            // Di chuyen camera
            CameraPosition cameraPosition = new CameraPosition.Builder().target(start).zoom(12.5F)
                    .bearing(0.0f).build();

            // moveCamera jumps without animation to zoom 12.5 with a north-up bearing.
            googleMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }
    }

    public int getUserType() {
        return appData.getUserType();
    }

    public int getDriverId() {
        return appData.getDriverId();
    }

    public int getCustomerId() {

        return appData.getCustomerId();
    }


}
