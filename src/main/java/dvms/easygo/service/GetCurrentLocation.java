/*
 * Android service that, once started, connects a Google API client, receives fused location
 * updates and decides for each update whether to send the position to a server through
 * DriverTrackingTask. onStartCommand builds or reconnects the client, onConnected registers this
 * service for updates, and onLocationChanged compares each fix with the stored "oldlat"/"oldlng"
 * preferences and picks a sending rule by the stored user type. sendLocation starts the task and
 * rewrites the stored positions, and onDestroy removes the updates and disconnects. The static
 * flags tracking and firstSend are shared by every instance in the process.
 */
package dvms.easygo.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import dvms.easygo.task.DriverTrackingTask;
import dvms.easygo.task.TrackingCallback;
import dvms.easygo.util.AppHelper;

public class GetCurrentLocation extends Service implements ConnectionCallbacks,
																OnConnectionFailedListener,
																LocationListener {
	private TrackingCallback dataSender;
	/**
	 * Static, so clearing it from anywhere stops sending; updates still arrive but are only
	 * counted and timed.
	 */
	public static boolean tracking=true;
	public static boolean firstSend = true;
	/**
	 * Used only for logging; in the tracking path it wraps back to 1 once it passes 100.
	 */
	private int updateCount=1;// dem so lan update this location
	
	private final IBinder binder = new LocationBinder(this);

	private LocationCallback listener;
	
	private GoogleApiClient apiClient;
	
	private long lastUpdateTime; // lay thoi gian update location lan truoc
	/**
	 * Updates are requested every 60 s and delivered no faster than every 30 s.
	 */
	private static final LocationRequest locationRequest = LocationRequest
			.create()
			.setInterval(60000L).setFastestInterval(30000L)
			.setPriority(100);

	/**
	 * No retry happens here; the next onStartCommand reconnects the existing client.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		AppHelper.logError("Connect to google api client faile");
		
		if(apiClient !=null && apiClient.isConnecting()){
			apiClient.disconnect();
		}
	}	
	/*
	 * xac dinh bay gio khoang cach tu old-location vs curr-location thi neu
	 * lon hon 20 met
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		if(!tracking){
			AppHelper.logError("-=-=-=-=-= Ket thuc service, that ra la ko gui toa do nua");
			AppHelper.logError("=============/"+ (++updateCount) +" -- "+AppHelper.millisToSeconds(System.currentTimeMillis() - lastUpdateTime) +"s /==========================");
			lastUpdateTime = System.currentTimeMillis();
			return;
		}
			
		
		AppHelper.logError("=============/"+ (++updateCount) +" -- "+AppHelper.millisToSeconds(System.currentTimeMillis() - lastUpdateTime) +"s /==========================");
		lastUpdateTime = System.currentTimeMillis();
		
		if(updateCount>100){
			updateCount=1;
		}
		
		try {
			// The "-1" default marks that no previous position is stored; a malformed stored value
			// makes parsing throw, and the outer catch then skips the whole update.
			double oldLat = Double.parseDouble(AppHelper.getPrefOrDefault(
					this, "oldlat", "-1"));
			double oldLng = Double.parseDouble(AppHelper.getPrefOrDefault(
					this, "oldlng", "-1"));
			double distance = 0;
			// With no stored position the fix is only stored as the old position in the else
			// branch, so the driver rules send nothing until the next fix.
			if (location != null
					&& (oldLat != -1 && oldLng != -1)) {
				float[] results = new float[5];

				// co 2 cahch tinh di chuyen distance = bang khoang cach duong thang 
				Location.distanceBetween(oldLat, oldLng, location.getLatitude(), location.getLongitude(), results);
				if(results.length>0){
					// results[0] holds the straight-line distance in meters.
					distance = results[0];
					AppHelper.logError("distance theo thuc te " + distance);
				}else{
					try {
						Location locationA = new Location("dummyprovider");
						locationA.setLatitude(oldLat);
						locationA.setLongitude(oldLng);
						distance = location.distanceTo(locationA);
						AppHelper.logError("distance theo duong chim bay " + distance);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Type 1 sends when the fix is more than 20 m from the old position, otherwise
				// once more than 5 minutes have passed since "oldtime"; for example 15 m moved
				// with oldtime 6 minutes ago gives 360000 > 300000, so it sends and resets
				// oldtime. The over-20 m send leaves oldtime unchanged.
				int userType = Integer.parseInt(AppHelper.getPrefOrDefault(
						this, AppHelper.userKey, "-1"));
				// Static, so only the first fix with a stored old position sends unconditionally.
				// It also restarts "oldtime", so the per-type sends below do not send this fix again.
				if(firstSend){
					AppHelper.logError("run sendata first once");
					firstSend = false;
					sendLocation(location);
					AppHelper.savePref(this, "oldtime", System.currentTimeMillis() + "");
				}
				else if (userType == 1) {
					if (distance > 20.0) { // > 20m
						AppHelper.logError("***** send data by driver khoang cach lon hon 20 met");
						sendLocation(location);
					}else{
						long oldTime = Long.parseLong(AppHelper
								.getPrefOrDefault(this,
										"oldtime", "0"));
						AppHelper.logError("delta time = " + ((System.currentTimeMillis() - oldTime)/1000/60));
						if (System.currentTimeMillis() - oldTime > 300000L) { // 5 phut

							AppHelper.logError("send data by driver sau 5 phut, delta time = " + ((System.currentTimeMillis() - oldTime)/1000/60));
							
							sendLocation(location);
							
							// set lai time
							AppHelper.savePref(this, "oldtime", System.currentTimeMillis()+"");
						}else{
							AppHelper.logError("ko send dc gi ca");
						}
					}
				}

				// The current position is saved for every fix that has a stored old position, even
				// if unsent; the old position changes only in sendLocation, so distance is
				// measured from the last sent point.
				AppHelper.savePref(this, "currlat",
						location.getLatitude() + "");
				AppHelper.savePref(this, "currlng",
						location.getLongitude() + "");

				if (listener != null) {
					listener.onLocationUpdate(location);
				}
			} else {
				AppHelper.savePref(this, "oldlat",
						location.getLatitude() + "");
				AppHelper.savePref(this, "oldlng",
						location.getLongitude() + "");
			}

			// send location to server about 30s
			int userType = Integer.parseInt(AppHelper.getPrefOrDefault(
					this, AppHelper.userKey, "-1"));
			// Types 0 and 3 send on time alone, at most once per 30 s since "oldtime", whatever
			// the distance; after the first send above, oldtime was just written, so this does not
			// send again.
			if (userType == 0 || userType == 3) {
				// send data background
				// base on time
				if (location != null) {
					long oldTime = Long
							.parseLong(AppHelper.getPrefOrDefault(this,
									"oldtime", "0"));
					if ((System.currentTimeMillis() - oldTime) > (30000L)) {
						AppHelper.logError("//2 minute, tam thoi cho 30s de test");
						sendLocation(location);
						AppHelper.savePref(this, "oldtime",
								(System.currentTimeMillis() + ""));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	/*
	 * => send data to update location 
	 */
	private void sendLocation(Location location) {

		// A new task is created for every send, carrying whatever callback setTrackingCallback
		// last stored.
		DriverTrackingTask trackingTask = new DriverTrackingTask(this, dataSender);
		
		int userType = Integer.parseInt(AppHelper.getPrefOrDefault(
				this, AppHelper.userKey, "-1"));// lay trong cua type
		// Stays -1 for any other user type; a stored id that is not a number makes parseInt throw,
		// which reaches the catch in onLocationChanged.
		int id = -1;
		AppHelper.logError("kiem tra lan 2");
		if (userType == 1) {
			id = Integer.parseInt(AppHelper.getPref(
					this, AppHelper.driverIdKey));
			AppHelper.logError("Id driver [" + id + "]");
			
		} else if (userType == 0 || userType == 3) {
			id = Integer.parseInt(AppHelper.getPref(
					this, AppHelper.customerIdKey));
		}
		
		trackingTask.execute(id + "", location.getLatitude() + "", location.getLongitude() + "");

		AppHelper.savePref(this, "currlat",location.getLatitude() + "");
		AppHelper.savePref(this, "currlng",location.getLongitude() + "");
		// Moving the old position here resets the baseline for the 20 m check.
		AppHelper.savePref(this, "oldlat",location.getLatitude() + "");
		AppHelper.savePref(this, "oldlng",location.getLongitude() + "");
	}

	/*
	 * set tracking task 
	 * 
	 */
	public void setTrackingCallback(TrackingCallback dataSender) {
		this.dataSender = dataSender;
	}

	public void setLocationCallback(LocationCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		AppHelper.logError("connect be suspended arg0=" + cause);
		try{
			if(apiClient != null){
				apiClient.disconnect();
			}
		}catch(Exception e){
			AppHelper.logError("**** loi googleApiClient connect");
			e.printStackTrace();
		}
	}

	//connect xong thi dang ky nhan cap nhat location
	@Override
	public void onConnected(Bundle connectionHint) {
		// This service is the listener, which onDestroy removes again.
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The empty catch also absorbs the case where apiClient was never built because
			// onStartCommand never ran.
			if (apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			}
			
			apiClient.disconnect();
		} catch(Exception e){
		}
	}
	// start 1 service GetCurrentLocation
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			connectApiClient(); // start va nhan location
		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to restart the service after it is killed; the intent is
		// not used.
		return Service.START_STICKY;
	}

	/**
	 * One client is kept for the service's lifetime and reconnected after a failure or suspension.
	 */
	private void connectApiClient() {
		//neu chua co apiClient
		if (apiClient == null) {
			
			AppHelper.logInfo("mLocation het null");
			
			// tao instance dau tien
			apiClient = new Builder(this)
			.addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
					.build();

			apiClient.connect(); //cho build ket noi de nhan duoc location tiep theo
		} else {
			if (!apiClient.isConnected()) {
				//kiem tra co build hay ko
				apiClient.connect();
			}
		}
	}
}
