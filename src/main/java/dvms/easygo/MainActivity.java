/*
 * Start-up screen logic. onCreate continues only when both the GPS and network location providers
 * are on; otherwise it just offers the location settings dialog. It then restores the saved login
 * from preferences into the shared AppData. A user who is logged in gets a LoadingTask, while a
 * new user gets the phone and country form, a device id request and a location search.
 * checkDataVersion compares the local data versions with the server's, replaces the country,
 * vehicle and company tables only when the server reports a newer version, and writes the
 * resulting set of versions back at the end.
 */
package dvms.easygo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dvms.easygo.crypto.EasyGoDao;
import dialog.CountryDialog;
import dialog.TitleMessageDialogFragment;
import dvms.easygo.location.LocationCallback;
import dvms.easygo.location.LocationFinder;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.model.FareTier;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.model.Country;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	/**
	 * Whichever of checkDataVersion, loadSavedSettings or onCreate runs first creates this, and it
	 * is then handed to AppData as its DAO.
	 */
	EasyGoDao dbHelper;
	AppData appData;
	Button okButton,
	countryButton;
	EditText phoneEditText;
	/**
	 * Starts true and is cleared once a saved login is found; onCreate uses it to choose between
	 * LoadingTask and the login form.
	 */
	private boolean firstRun = true;
	CountryDialog countryDialog;

	Location location;
	Country selectedCountry;

	/**
	 * Created in onCreate for a new user and shown while the first location search starts.
	 */
	ProgressDialog waitDialog;
	
	private LocationFinder locationFinder;
	private LocationCallback locationCallback;
	
	ProgressDialog loadingDialog;
	
	/**
	 * Both listeners are built when the fields are initialised, so they hold this activity before
	 * onCreate runs.
	 */
	View.OnClickListener okClickListener = new LoginClickListener(this);
	
	View.OnClickListener countryClickListener = new CountryPickerClickListener(
			this);
	
	GoogleCloudMessaging gcm;

	/**
	 * Inserts each country in array order, giving local ids 1, 2, 3 and so on by position, while
	 * the server's id goes to serverId. Any empty field is stored as the text "null". The caller
	 * deletes the old rows first. A missing key makes getInt or getString throw JSONException;
	 * that ends the loop and closes the database, and rows inserted before the failure are not
	 * removed here.
	 */
	private void saveCountries(JSONArray objs) {
		try {
			dbHelper.openWritableDatabase();
			for (int i = 0; i < objs.length(); i++) {
				JSONObject obj = objs.getJSONObject(i);
				
				int countryId = obj.getInt("id");

				String name = obj.getString("name");
				String zipcode = obj.getString("zipcode");
				String countryCode = obj.getString("countrycode");
				String zone = obj.getString("zone");
				String currency = obj.getString("currency");
				
				if (name.equals("")) {
					name = "null";
				}
				if (zipcode.equals("")) {
					zipcode = "null";
				}
				if (countryCode.equals("")) {
					countryCode = "null";
				}
				if (zone.equals("")) {
					zone = "null";
				}
				if (currency.equals("")) {
					currency = "null";
				}
				Country country = new Country();
				country.setId(i + 1);
				country.setName(name);
				country.setZipcode(zipcode);
				country.setDialCode(countryCode);
				country.setZone(zone);
				country.setServerId(countryId);
				country.setCurrency(currency);
				
				dbHelper.insertCountry(country);
				
			}
			dbHelper.closeDatabase();
		} catch (JSONException e) {
			e.printStackTrace();
			dbHelper.closeDatabase();
		}
	}
	/**
	 * Replaces the stored vehicle names with the "vehicles" array, but only when that key is
	 * present and non-null and the array is not empty; an empty array keeps the old rows. Each
	 * name is inserted with its array index, so skipped empty names leave gaps: for example,
	 * ["Car","","Van"] stores indexes 0 and 2.
	 */
	private void saveVehicles(JSONObject obj) {
		if (!obj.isNull("vehicles")){
			dbHelper.openWritableDatabase();
			try {
				JSONArray vehicles = obj.getJSONArray("vehicles");
				int length;
				if ((length = vehicles.length()) > 0) {
					dbHelper.clearVehicles();
					for (int i = 0; i < length; i++) {
						String vehicle = vehicles.getString(i);
						if (!vehicle.equals("")) {
							AppHelper.logInfo(vehicle);
							dbHelper.insertVehicle(i,
									vehicle);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dbHelper.closeDatabase();
		}
	}
	/**
	 * Follows the same rules as saveVehicles for the "companys" key: the table is cleared only for
	 * a non-empty array, and each name keeps its array index.
	 */
	private void saveCompanies(JSONObject obj) {
		if (!obj.isNull("companys")){
			dbHelper.openWritableDatabase();
			try {
				JSONArray companies = obj.getJSONArray("companys");
				int length;
				if ((length = companies.length()) > 0) {
					dbHelper.clearCompanies();
					for (int i = 0; i < length; i++) {
						String company = companies.getString(i);
						if (!company.equals("")) {
							AppHelper.logInfo(company);
							dbHelper.insertCompany(i,
									company);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dbHelper.closeDatabase();
		}
	}
	/**
	 * Sends the four locally stored version numbers and AppData's zip code to the server. appData
	 * must already be set, since it is not created here. postRequest returns the response
	 * directly, so this method waits until the request has finished.
	 */
	final void checkDataVersion() {
		if (dbHelper==null) {
			dbHelper = new EasyGoDao(this);
		}
		
		AppHelper.logError("Run background check version country");
		AppHelper.logError("-============================================");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("flag", "DVMS_dataversion");
		params.put("dvms", "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRXMUdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=");
		
		// The version array is read in the order country, vehicle, company, make.
		int[] ver = dbHelper.getVersionData();
		
		int oldCountryVersion = ver[0];
		int oldVehicleVersion = ver[1];
		int oldCompanyVersion = ver[2];
		int oldMakeVersion = ver[3];
		
		
		params.put("country",  oldCountryVersion + "");
		params.put("vehicle",  oldVehicleVersion + "");
		params.put("company",  oldCompanyVersion + "");
		params.put("make",  oldMakeVersion + "");
		
		params.put("zipcode",  appData.getZipcode() );
		ServerResponse ret = HttpClientUtil.postRequest(HttpClientUtil.serverUrl, params);
		// A null response, a status other than 200 or a body of "[]" leaves both the stored data
		// and the versions untouched.
		if ( ret != null ) {
			if (ret.getStatusCode() == 200) {
				
				String json = ret.getBody();
				if (!json.equalsIgnoreCase("[]")) {
					try {
						JSONObject objRet = new JSONObject(json);

						// A missing or null version reads as 0, so that table is skipped unless
						// its stored version is below 0.
						int newCountryVersion = (objRet.isNull("countriescusrent")
								? 0
								: objRet.getInt("countriescusrent"));

						int newVehicleVersion = (objRet.isNull("vehiclecusrent")
								? 0
								: objRet.getInt("vehiclecusrent"));
						
						int newCompanyVersion = (objRet.isNull("companycusrent")
								? 0
								: objRet.getInt("companycusrent"));

						// Countries are deleted only when a newer version arrives together with a
						// non-null "countries" array; the newer version number is still recorded
						// even when that array is absent.
						if (newCountryVersion > oldCountryVersion) {
							if (!objRet.isNull("countries")){
								AppHelper.logInfo("del country " + dbHelper.deleteCountries());
								saveCountries(objRet.getJSONArray("countries"));
								
							}
						}else{
							AppHelper.logError("Khong can update");
							// Resetting to the old value keeps a lower server version from being
							// written back.
							newCountryVersion = oldCountryVersion;
						}

						if (newVehicleVersion > oldVehicleVersion) {
							AppHelper.logError("update Vehicle");
							// saveVehicles checks again that the "vehicles" key is present before
							// it clears anything.
							saveVehicles(objRet);
						}else{
							newVehicleVersion = oldVehicleVersion;
						}
						
						if (newCompanyVersion > oldCompanyVersion) {
							AppHelper.logError("update Company");
							saveCompanies(objRet);
						}else{
							newCompanyVersion = oldCompanyVersion;
						}
						
						
						AppHelper.logInfo("updateVersionData["+ newCountryVersion + "," + newVehicleVersion + ","+ newCompanyVersion + "," + oldMakeVersion + "]");
						// The make version is passed through unchanged because no make data is
						// read from the response. A JSONException anywhere above skips this write,
						// so the versions stay old even if some tables have already been replaced.
						dbHelper.updateVersionData(newCountryVersion, newVehicleVersion, newCompanyVersion, oldMakeVersion);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		}
		AppHelper.logError("-============================================");
		AppHelper.logInfo("Run background check version country");
	}
	/**
	 * When offline, this only shows an error dialog and leaves appData null. Otherwise it binds
	 * AppData to the application context and attaches the DAO. When the isLogin preference is 1,
	 * it copies the saved login into AppData and clears firstRun. Numeric preferences go through
	 * Integer.parseInt or Float.parseFloat, so a value that is not a number throws
	 * NumberFormatException out of this method.
	 */
	private void loadSavedSettings() {
		if (!AppHelper.isNetworkAvailable(this)) {
			TitleMessageDialogFragment.newInstance(R.string.app_name,
					R.string.msg_eror_internet).show(
					getSupportFragmentManager(), "dialogInternet");
		} else {
			appData = (AppData) getApplicationContext();
			
			if (dbHelper==null) {
				dbHelper = new EasyGoDao(this);
			}
			
			appData.setDao(dbHelper);
			// The zone list is only written to the log.
			List<String> zones = dbHelper.getZones();
			for (int i = 0 ; i<zones.size();i++) {
				AppHelper.logInfo(zones.get(i));
			}
			
			int isLogin = Integer.parseInt(AppHelper.getPref(
					MainActivity.this, AppHelper.isLoginKey));
			if (isLogin == 1) {
				firstRun = false;
				String phone = AppHelper.getPref(
						MainActivity.this,
						AppHelper.phoneLoginKey);
				
				String zipcode = AppHelper.getPref(
						MainActivity.this,
						AppHelper.zipcodeKey);
				
				String serverZone = AppHelper.getPref(
						MainActivity.this,
						AppHelper.serverKey);
				
				String deviceId = AppHelper.getPref(
						MainActivity.this,
						AppHelper.deviceIdKey);
				
				String password = AppHelper.getPref(
						MainActivity.this,
						AppHelper.passLoginKey);
				
				int userType = Integer.parseInt(AppHelper.getPref(
						MainActivity.this, AppHelper.userKey));
				
				
				
				appData.setUserType(userType);
				appData.setUserName(phone);
				appData.setZipcode(zipcode);
				appData.setZone(serverZone);
				appData.setPassword(password);
				appData.setDeviceKey(deviceId);
		
				// User type 1 gets a driver id and types 3 and 0 get a customer id; any other type
				// gets neither.
				if (userType == 1) {
					int driverId = Integer.parseInt(AppHelper.getPref(
							MainActivity.this, AppHelper.driverIdKey));
					appData.setDriverId(driverId);
				}else if (userType == 3  || userType == 0) {
					int customerId = Integer.parseInt(AppHelper.getPref(
							MainActivity.this, AppHelper.customerIdKey));
					appData.setCustomerId(customerId);
				}
				// Only types 1 and 3 go on to rebuild a Driver from preferences; for example, type
				// 0 returns here once its customer id is set.
				if (userType != 1 && userType != 3) {
					return;
				}
				int savedDriverId = Integer.parseInt(AppHelper.getPref(
						MainActivity.this,
						AppHelper.driverIdKey));
				
				String driverPhone = AppHelper.getPref(
						MainActivity.this,
						AppHelper.driverPhoneKey);
				String name = AppHelper
						.getPref(MainActivity.this, AppHelper.nameKey);
				String regNumber = AppHelper
						.getPref(MainActivity.this, AppHelper.regNumKey);
				String vehicle = AppHelper.getPref(
						MainActivity.this,
						AppHelper.vehicleKey);
				String avatar = AppHelper.getPref(
						MainActivity.this,
						AppHelper.avatarKey);
				float vote = Float
						.parseFloat(AppHelper.getPref(
								MainActivity.this, AppHelper.voteKey));
				String company = AppHelper.getPref(
						MainActivity.this,
						AppHelper.companyKey);
				
				String email = AppHelper.getPref(
						MainActivity.this,
						AppHelper.emailKey);
				
				String make = AppHelper.getPref(
						MainActivity.this,
						AppHelper.makeKey);
				String model = AppHelper.getPref(
						MainActivity.this,
						AppHelper.modelKey);
				String year = AppHelper.getPref(
						MainActivity.this,
						AppHelper.yearKey);
				
				String trim = AppHelper.getPref(
						MainActivity.this,
						AppHelper.trimKey);
				
				AppHelper.logInfo("make" + make);
				AppHelper.logInfo("model" + model);
				AppHelper.logInfo("year" + year);
				AppHelper.logInfo("trim" + trim);
				Driver driver = new Driver();
				driver.setDriverId(savedDriverId);
				driver.setPhone(driverPhone);
				driver.setName(name);
				driver.setRegistryNumber(regNumber);
				driver.setVehicle(vehicle);
				driver.setAvatar(avatar);
				driver.setRating(vote);
				driver.setCompany(company);
				driver.setEmail(email);
				driver.setMake(make);
				driver.setModel(model);
				driver.setYear(year);
				driver.setTrim(trim);
				driver.setPassword(password);
				driver.setDeviceKey(appData.getDeviceKey());
				
				// Fare tiers are stored as flat keys of the form prices[i][field] for i from 0 up
				// to the saved count minus 1, so a count of 0 leaves the driver with an empty tier
				// list.
				int priceSize = Integer.parseInt(AppHelper.getPref(
						MainActivity.this,
						AppHelper.priceCountKey));
				driver.setFareTiers(new ArrayList<FareTier>());
				for (int i = 0; i < priceSize; i++) {
					FareTier tier = new FareTier();
					int id = Integer.parseInt(AppHelper.getPref(
							MainActivity.this, "prices[" + i + "][id]"));
					int ismile = Integer
							.parseInt(AppHelper.getPref(
									MainActivity.this, "prices[" + i + "][ismile]"));
					int km = Integer.parseInt(AppHelper.getPref(
							MainActivity.this, "prices[" + i + "][km]"));
					double price = Double.parseDouble(AppHelper.getPref(
							MainActivity.this, "prices[" + i + "][price]"));
					int title = Integer.parseInt(AppHelper.getPref(
							MainActivity.this, "prices[" + i + "][title]"));
					String money = AppHelper.getPref(MainActivity.this,
							"prices[" + i + "][money]");
					
					tier.setTierId(id);
					tier.setKind(ismile);
					tier.setDistanceKm(km);
					tier.setPrice(price);
					tier.setTitleCode(title);
					tier.setCurrency(money);
					driver.getFareTiers().add(tier);
				}
				// The rebuilt driver becomes AppData's selected driver, with the saved password
				// and device key already copied in.
				appData.setSelectedDriver(driver );
			}
		}
	}

	/**
	 * Binds the login form. The country button starts with the zip code tag "VN" and the code tag
	 * "84". The phone field is prefilled unless the saved driver phone is the default "-1".
	 */
	private void initViews() {
		countryButton = (Button) findViewById(R.id.main_btn_country);
		countryButton.setTag(R.id.TAG_ZIPCODE,"VN");
		countryButton.setTag(R.id.TAG_CODE, "84");
		okButton = (Button) findViewById(R.id.main_btn_ok);
		phoneEditText = (EditText) findViewById(R.id.main_ed_phone);
		String value = AppHelper.getPrefOrDefault(this,
				AppHelper.driverPhoneKey, "-1");
		if (!value.equals("-1")) {
			phoneEditText.setText(value);
		}
		countryButton.setOnClickListener(countryClickListener);
		okButton.setOnClickListener(okClickListener);

		AppHelper.restoreLanguage(this);
		okButton.setText(R.string.label_ok);
		countryButton.setText(R.string.label_vn);

	}

	public void closeApp() {
		finish();
	}

	/**
	 * Starts a RegIdTask with three null parameters; within onCreate this runs only for a user who
	 * is not logged in and has Play Services.
	 */
	public void fetchDeviceId(){
		RegIdTask task = new RegIdTask(this);
		task.execute(null, null, null);
	}
	
	/**
	 * The positive button goes to LocationSettingsDialogListener and the negative button to
	 * DialogCancelListener, and both are given this activity.
	 */
	public void showLocationSettingsDialog() {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Location service is settings");

        // Setting Dialog Message
        alertDialog.setMessage("Your Location service is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new LocationSettingsDialogListener(this));
        
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogCancelListener(this));

        // Showing Alert Message
        alertDialog.show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags let this screen turn the display on, stay on and appear above the lock
		// screen.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON 
	                  | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
	                  | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 
	                  | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	                  
		//Check language at startup

		AppHelper.restoreLanguage(this);
		LocationManager lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE); 
		       // Each provider check is wrapped on its own, so an exception from one leaves only
		       // that flag false and does not skip the other check.
		       boolean gps_enabled=false,network_enabled=false;
		       
		     try{
		      gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		     }catch(Exception ex){}
		     try{
		      network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		     }catch(Exception ex){}
		     
		     AppHelper.logError("gps_enabled ["+gps_enabled+"]");
		     AppHelper.logError("network_enabled ["+network_enabled+"]");
		     // both providers are required, otherwise ask the user to enable them
		     if(!gps_enabled || !network_enabled){
		    	 AppHelper.logError("hien setting location");
		    	 showLocationSettingsDialog();
		    }
		    else{
		     // The layout is set only when both providers are on; on the settings-dialog path
		     // onCreate never calls setContentView.
		     setContentView(R.layout.activity_main);

		//Load the last saved settings
		loadSavedSettings();

		// loadSavedSettings clears firstRun when a saved login exists, so a returning user goes
		// straight to LoadingTask and skips the form below.
		if (!firstRun) {
			new LoadingTask(this).execute();
		}

		else {
			try { 
				// A taxisearch folder is created under external storage if it is missing, and the
				// result of mkdirs is not checked.
				String extDir = Environment.getExternalStorageDirectory()
						+ "/taxisearch";
				File folderDir = new File(extDir);
				if (!folderDir.exists()) {
					folderDir.mkdirs();
				}
				if (!AppHelper.isNetworkAvailable(MainActivity.this)) {
					TitleMessageDialogFragment.newInstance(R.string.app_name,
							R.string.msg_eror_internet).show(
							getSupportFragmentManager(),
							"dialogInternet");
				} else {
					
					// Play Services are checked before the branch, but the result only gates the
					// device id and location steps for a new user.
					boolean playServicesAvailable = AppHelper.checkPlayServices(MainActivity.this);
					
					if (dbHelper==null) {
						dbHelper = new EasyGoDao(MainActivity.this);
					}
					appData = (AppData) getApplicationContext();
					appData.setDao(dbHelper);
					
					
					
					// This branch logs in again in the background using the saved phone, zip code
					// and device key.
					if (AppHelper
							.getPref(MainActivity.this,
									AppHelper.isLoginKey)
							.equals("1")) {
						firstRun = false;
						AppHelper.logInfo("Login roi");
						String phone = AppHelper.getPref(MainActivity.this,
								AppHelper.phoneLoginKey);
						
						LoginTask loginTask = new LoginTask(MainActivity.this);
						String zipcode = AppHelper.getPref(MainActivity.this,
								AppHelper.zipcodeKey);
						appData.setZipcode(zipcode);
						
						String serverZone = AppHelper.getPref(
								MainActivity.this,
								AppHelper.serverKey);
						AppHelper.logInfo("***** zone " + serverZone);
						appData.setZone(serverZone);
						
						// An empty device key in AppData is filled from preferences before it is
						// sent.
						if (appData.getDeviceKey().equals("")) {
							appData.setDeviceKey(AppHelper.getPref(
									MainActivity.this,
									AppHelper.deviceIdKey));
						}
						// LoginTask receives the phone, zip code, request flag, device key and
						// platform name, in that order.
						loginTask.execute(phone, zipcode, "DVMS_login",appData.getDeviceKey() , "Android");
					} else {
						AppHelper.logInfo("chua login");
						// A new user gets the form straight away; without Play Services the method
						// stops after that, before the device id request and the location search.
						initViews();
						if (!playServicesAvailable) {
							return;
						}
				        
				        /** Check Device ID*/
				        AppHelper.logDebug("Get id device");
				        fetchDeviceId();
						try {
							// The wait dialog is cancelable and is shown only while firstRun is
							// true, which always holds in this branch.
							waitDialog = new ProgressDialog(MainActivity.this);
							waitDialog.setCancelable(true);
							waitDialog.setMessage(getResources().getString(R.string.label_wait));
							// The title feature has to be requested before show, because the
							// dialog builds its content when it is shown.
							waitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

							if (firstRun) {
								waitDialog.show();
							}
							// LocationUpdateListener receives the fixes from the LocationFinder
							// started here, and both objects are kept in fields.
							locationCallback = new LocationUpdateListener(MainActivity.this);
							locationFinder = new LocationFinder(this, locationCallback);
							locationFinder.start();

						} catch (Exception e) {
							// If setup throws, a wait dialog that is already showing is dismissed
							// so it does not stay up with no location search running.
							if (waitDialog != null && waitDialog.isShowing()) {
								waitDialog.dismiss();
							}
						}
						
					}
				}
			} catch (Exception e) {
				// Any other exception on this path is only printed, and the activity keeps
				// whatever views were already set.
				e.printStackTrace();
			}

			AppHelper.logInfo("Ket thuc oncreate");
		}
	
		    }}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		// Play Services are checked again on every resume, and the returned value is ignored here.
		super.onResume();
		// Check device for Play Services APK.
		AppHelper.checkPlayServices(this);
	}

}
