/*
 * Handles one push message when run, working through the GCMIntentService it holds: the message
 * text, the optional listener, the attached ActivityWindow, and the AppData it assigns first.
 * After parsing, each state and user-type pair is checked against EasyGoDao, so the same order,
 * state and user triple is acted on only once. The triple is stored before the per-state fields of
 * the push are read. A silent screen, or for states 2, 3 and 5 a missing window, leads to saved
 * preferences, a notification and pendingState; otherwise the open map and the static flags in
 * AppHelper and MapFragment are updated. States 3, 4 and 5 can post a ResetFlagAfterDelayTask
 * through a Handler, so those paths need the running thread to have a Looper.
 */
package dvms.easygo.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dvms.easygo.ActivityWindow;
import dvms.easygo.MainActivity;
import dvms.easygo.R;
import dvms.easygo.crypto.EasyGoDao;
import dvms.easygo.fragment.MapFragment;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;
import dvms.easygo.util.AppHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that parses service.message as JSON. A new order (state 1) goes to the registered
 * listener; every other push, or any push with no listener, is dispatched on the "state" field and
 * the stored user type.
 */
class GcmMessageTask implements Runnable {
	/**
	 * Shared with GCMIntentService: run reads its message, listener and activityWindow fields and
	 * overwrites its appData.
	 */
	final GCMIntentService service;
	GcmMessageTask(GCMIntentService service) {
		this.service = service;
	}
	@Override
	public void run() {
		try {
			AppHelper.logInfo("RUN GCMIntentService with state screen *** "+AppHelper.isSilent+" ***");
			// appData is assigned here, before any branch calls it; the cast holds only if the
			// application object is an AppData.
			service.appData = (AppData) service.getApplicationContext();
			JSONObject jsObject = new JSONObject(service.message);
			// A missing or non-integer state throws JSONException, and the catch at the end only
			// prints the stack trace, so the push is dropped.
			int pushState = jsObject.getInt("state");
			int pushOrderID = -1;
			// idorder is optional. When it parses, its decimal text is saved under orderIdKey; on
			// any failure the id stays -1 and nothing is saved. For {"state":5} the DAO checks
			// below run with order -1.
			try {
				pushOrderID = jsObject.getInt("idorder");
				AppHelper.savePref(service.getBaseContext(), AppHelper.orderIdKey, pushOrderID + "");
			} catch (Exception ex) {
				pushOrderID = -1;
			}
			// A registered listener receives the raw message of a new order, and none of the state
			// handling below runs for it.
			if (service.listener != null && pushState == 1) {
				service.listener.onMessage(service.message);
			} else {
				AppHelper.logError("--------ko chay listener");
				AppHelper.logError("GCM idorder["+pushOrderID+"]");
				// sms is required from here on. Without it a JSONException ends the run before any
				// state branch, including state 1 pushes that came here because no listener is
				// registered.
				String pushSMS = jsObject.getString("sms");
				// The stored user type must be a decimal integer. Otherwise parseInt throws
				// NumberFormatException, which the JSONException catch does not handle, so it
				// leaves run.
				int userType = Integer.parseInt(AppHelper.getPref(service.getApplicationContext(), AppHelper.userKey));

				// While pushAndTrackingEnabled is 0, the push is dropped after logging.
				if (AppHelper.pushAndTrackingEnabled != 0) {
					// A new DAO per push; its isNewOrder and insertOrder pair sends a repeated
					// delivery of the same order, state and user to the STOP log.
					EasyGoDao easyGoDao = new EasyGoDao(service.getApplicationContext());
					// state 1: a customer order reaches a driver
					if (pushState == 1 && userType == 1) {
						AppHelper.logInfo("Co khack order");
						AppHelper.notifyEnabled = false;
						int idUser = 0;
						// With no window attached, the driver id comes from preferences; otherwise
						// it comes from the window.
						if (service.activityWindow == null) {
							idUser = Integer.parseInt(AppHelper.getPref(
									service.getApplicationContext(), AppHelper.driverIdKey));
						} else {
							idUser = service.activityWindow.getDriverId();
						}
						// Work goes on only when isNewOrder returns true; the (order, state,
						// user) triple is then stored with insertOrder.
						if (easyGoDao.isNewOrder(pushOrderID, pushState, idUser)) {
							AppHelper.logInfo("chay task binh thuong");
							// insertOrder runs before idcustomer and phonecustomer are read. If
							// those are missing, the JSONException still leaves this push
							// recorded, and a redelivery counts as already seen.
							easyGoDao.insertOrder(pushOrderID, pushState, idUser);
							AppHelper.logError("state Screen"+AppHelper.isSilent);
							if (!AppHelper.isSilent) {
								// The type is checked again from AppData rather than from the
								// userType read from preferences; both must be 1 for anything to
								// happen here.
								if (service.appData.getUserType() == 1) {
									AppHelper.tripStage = 0;
									AppHelper.isOnline = false;
									AppHelper.playScreenSound(service.getApplicationContext(), 2);
									// Visible paths write -1 into pushStateKey and smsKey, whereas
									// the silent paths store the incoming state and sms there.
									AppHelper.savePref(service.getApplicationContext(), AppHelper.pushStateKey, "-1");
									AppHelper.savePref(service.getApplicationContext(), AppHelper.smsKey, "-1");
									service.appData.setCustomerId(jsObject.getInt("idcustomer"));
									service.appData.setOtherPhone(jsObject.getString("phonecustomer"));
									if (service.activityWindow != null && service.activityWindow.getFragment() != null) {
										AppHelper.logInfo("FM khac null");
									}
									AppHelper.orderAlertEnabled = false;
									AppHelper.autoLogin = false;
									AppHelper.isRunning = false;
								}
							} else {
								if (service.appData.getUserType() == 1) {
									AppHelper.logError("Man hinh tat");
									AppHelper.savePref(service.getApplicationContext(), AppHelper.pushStateKey, pushState+"");
									AppHelper.savePref(service.getApplicationContext(), AppHelper.smsKey, pushSMS);

									// isNull is true for an absent key as well as for JSON null,
									// so the customer position is saved only when both coordinates
									// are present; idcustomer and phonecustomer below are
									// required.
									if (!jsObject.isNull("latitudecustomer")
											&& !jsObject.isNull("longitudecustomer")) {
										AppHelper.savePref(service.getApplicationContext(), AppHelper.customerLatKey, jsObject.getString("latitudecustomer"));
										AppHelper.savePref(service.getApplicationContext(), AppHelper.customerLngKey, jsObject.getString("longitudecustomer"));
									}
									AppHelper.savePref(service.getApplicationContext(), AppHelper.customerIdKey, jsObject.getString("idcustomer"));
									AppHelper.savePref(service.getApplicationContext(), AppHelper.customerPhoneKey, jsObject.getString("phonecustomer"));
									AppHelper.showPushNotification(service.getApplicationContext(), pushSMS);
									AppHelper.orderAlertEnabled = false;
									AppHelper.savePref(service.getApplicationContext(), AppHelper.screenStateKey, "1");
									AppHelper.pendingState = 1;
									// appOff comes from preferences and must parse as an integer;
									// only a value above 0 launches MainActivity.
									int appOff = Integer.parseInt(AppHelper.getPref(service.getApplicationContext(), AppHelper.appOffKey));
									if (appOff > 0) {
										Intent intent = new Intent(service.getApplicationContext(), MainActivity.class);
										// FLAG_ACTIVITY_NEW_TASK is needed to start an activity
										// from a non-activity context. SINGLE_TOP with CLEAR_TOP
										// brings an existing MainActivity to the top instead of
										// stacking a new one.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										service.getApplication().startActivity(intent);
										AppHelper.playTempoSoundLong(service.getApplicationContext());
									}
								}
							}
						} else {
							AppHelper.logInfo("STOP task ngay lap tuc");
						}
					}
					// state 2: the driver accepted the customer's order
					else if (pushState == 2 && (userType == 0 || userType == 3)) {
						AppHelper.logInfo("tai xe chap nhan don khach");
						// Customer-side states key the order on the customer id: the window's when
						// one is attached, else the stored one.
						int idUser = orderUserId(AppHelper.customerIdKey);
						if (easyGoDao.isNewOrder(pushOrderID, pushState, idUser)) {
							AppHelper.logInfo("chay task binh thuong");
							easyGoDao.insertOrder(pushOrderID, pushState, idUser);
							// Both values are set before the silent or visible choice, so either
							// path leaves tripStage 1 and bookingState 2.
							AppHelper.tripStage = 1;
							MapFragment.bookingState = 2;
							AppHelper.logError("[][][][][][]state Screen[][][][][][]"+AppHelper.isSilent);
							// No window attached shows nothing either, so that push is kept as a notification.
							if (AppHelper.isSilent || service.activityWindow == null) {
								AppHelper.logError("Man hinh tat");
								AppHelper.playTempoSound(service.getApplicationContext(), 3);
								AppHelper.showPushNotification(service.getApplicationContext(), pushSMS);
								AppHelper.savePref(service.getApplicationContext(), AppHelper.pushStateKey, pushState+"");
								AppHelper.savePref(service.getApplicationContext(), AppHelper.smsKey, pushSMS);
								// save location of driver
								if (!jsObject.isNull("driver_latitude")
										&& !jsObject.isNull("driver_longitude")) {
									AppHelper.savePref(service.getApplicationContext(), AppHelper.driverLatKey, jsObject.getString("driver_latitude"));
									AppHelper.savePref(service.getApplicationContext(), AppHelper.driverLngKey, jsObject.getString("driver_longitude"));
								}
								// iddriver is saved only when present; otherwise whatever is
								// stored under driverIdKey is left as it was.
								if (!jsObject.isNull("iddriver")) {
									AppHelper.savePref(service.getApplicationContext(), AppHelper.driverIdKey, jsObject.getString("iddriver"));
								}
								AppHelper.savePref(service.getApplicationContext(), AppHelper.orderStateKey, "2");
								// In each silent branch, pendingState takes the value of the state
								// that arrived (here 2).
								AppHelper.pendingState = 2;
							} else {
								// Visible path: the window is non-null here, because the condition
								// above sends a null window to the silent path.
								AppHelper.savePref(service.getApplicationContext(), AppHelper.pushStateKey, "-1");
								AppHelper.savePref(service.getApplicationContext(), AppHelper.smsKey, "-1");
								AppHelper.playScreenSound(service.getApplicationContext(), 2);
								if (service.activityWindow.getFragment() != null) {
									AppHelper.logInfo("FM khac null");
								}
								if (service.activityWindow.getFragment().getGoogleMap() != null) {
									AppHelper.logInfo("Google map khac null co the cap nhat giao dien");
								}
								AppHelper.isRunning = false;
								AppHelper.isDriverMode = true;
								AppHelper.orderAlertEnabled = false;
							}
						} else {
							AppHelper.logInfo("STOP task ngay lap tuc");
						}
					}
					else if (pushState == 3 && userType == 1) {
						AppHelper.logError("Vao 3");
						// A driver-side state keys the order on the driver id.
						int idUser = orderUserId(AppHelper.driverIdKey);
						if (easyGoDao.isNewOrder(pushOrderID, pushState, idUser)) {
							AppHelper.logInfo("chay task binh thuong");
							easyGoDao.insertOrder(pushOrderID, pushState, idUser);
							AppHelper.notifyEnabled = true;
							AppHelper.tripStage = 0;
							AppHelper.logError("state Screen"+AppHelper.isSilent);
							// No window attached shows nothing either, so that push is kept as a notification.
							if (AppHelper.isSilent || service.activityWindow == null) {
								AppHelper.logError("Man hinh tat");
								AppHelper.logError("chay state = 3");
								AppHelper.savePref(service.getApplicationContext(), AppHelper.pushStateKey, pushState+"");
								AppHelper.savePref(service.getApplicationContext(), AppHelper.smsKey, pushSMS);
								AppHelper.showPushNotification(service.getApplicationContext(), pushSMS);
								AppHelper.playTempoSound(service.getApplicationContext(), 5);
								AppHelper.pendingState = 3;
							}
							else {
								AppHelper.savePref(service.getApplicationContext(), AppHelper.pushStateKey, "-1");
								AppHelper.savePref(service.getApplicationContext(), AppHelper.smsKey, "-1");
								AppHelper.isOnline = true;
								AppHelper.showTutorial = false;
								AppHelper.logError("chay mo man hinh");
								AppHelper.playScreenSound(service.getApplicationContext(), 5);
								GoogleMap mMap = service.activityWindow.getFragment().getGoogleMap();
								if (mMap != null) {
									MarkerOptions markerOption;
									// The map is cleared before redrawing. With no last location
									// it stays empty, and bookingState keeps its previous value.
									mMap.clear();
									if (service.activityWindow.getFragment().getLastLocation() != null) {
										mMap.clear();
										LatLng latLng = new LatLng(
												service.activityWindow.getFragment()
												.getLastLocation().getLatitude(),
												service.activityWindow.getFragment()
												.getLastLocation().getLongitude());
										// The own marker carries state -1, no car text, and the
										// selected driver's name from AppData.
										markerOption = MapFragment.buildUserMarkerOptions(service.activityWindow,
												latLng,
												"-1", "", service.appData.getUserType(),
												service.appData.getUserName(), service.appData.getSelectedDriver().getName());

										// The previous own marker is removed before the new one
										// replaces it in the fragment.
										if (service.activityWindow.getFragment().getMyMarker() != null) {
											service.activityWindow.getFragment().getMyMarker().remove();
										}
										service.activityWindow.getFragment().setMyMarker(
												mMap.addMarker(markerOption));
										MapFragment.bookingState = 7;
										service.activityWindow.getFragment().getMyMarker().showInfoWindow();
									}
								}
								// Handler() binds to the Looper of the running thread, and after
								// 10000 ms orderAlertEnabled becomes true again. In state 3 this
								// is posted only on the visible path.
								new Handler().postDelayed(new ResetFlagAfterDelayTask(this), 10000);
								AppHelper.isRunning = true;
								AppHelper.autoLogin = false;
							}
						} else {
							AppHelper.logInfo("STOP task ngay lap tuc");
						}
					}
					else if (pushState == 4 && (userType == 0 || userType == 3)) {
						AppHelper.logError("State bang 4");
						int idUser = orderUserId(AppHelper.customerIdKey);
						if (easyGoDao.isNewOrder(pushOrderID, pushState, idUser)) {
							AppHelper.logInfo("chay task binh thuong");
							easyGoDao.insertOrder(pushOrderID, pushState, idUser);
							AppHelper.notifyEnabled = true;
							AppHelper.tripStage = 0;
							AppHelper.isDriverMode = false;
							// Unlike states 2, 3 and 5, only isSilent picks the branch here, so a
							// visible screen with no window reaches the Toast below.
							if (AppHelper.isSilent) {
								AppHelper.logError("Man hinh tat");
								AppHelper.showPushNotification(service.getApplicationContext(), pushSMS);
								AppHelper.playTempoSound(service.getApplicationContext(), 3);
								AppHelper.savePref(service.getApplicationContext(), AppHelper.pushStateKey, pushState+"");
								AppHelper.savePref(service.getApplicationContext(), AppHelper.smsKey, pushSMS);
								AppHelper.savePref(service.getApplicationContext(), AppHelper.orderStateKey, "4");
								AppHelper.pendingState = 4;
							}
							else {
								ActivityWindow.lockInfoDriver = false;
								AppHelper.savePref(service.getApplicationContext(), AppHelper.pushStateKey, "-1");
								AppHelper.savePref(service.getApplicationContext(), AppHelper.smsKey, "-1");
								AppHelper.logError("chay mo man hinh state 4");
								AppHelper.playScreenSound(service.getApplicationContext(), 2);
								if (service.activityWindow == null) {
									// The map update is skipped then, but the delayed reset and
									// the flags after this block still run.
									Toast.makeText(service.getApplicationContext(), pushSMS, Toast.LENGTH_LONG).show();
								} else {
								service.activityWindow.setControlsEnabled(true);

								GoogleMap gMap = service.activityWindow.getFragment().getGoogleMap();
								if (gMap != null) {
									gMap.clear();
									MapFragment.bookingState = 4;
									// As in the state 3 path, the own marker is drawn only when a
									// current location is known.
									if (service.activityWindow.getFragment().getLastLocation() != null) {
									double cusLat = service.activityWindow.getFragment().getLastLocation().getLatitude();
									double cusLng = service.activityWindow.getFragment().getLastLocation().getLongitude();
									LatLng customerLatLng = new LatLng(cusLat, cusLng);

									String customerStateAction = "-1";
									String driverCar = "";
									MarkerOptions markerOption = MapFragment.buildUserMarkerOptions(service.activityWindow, customerLatLng, customerStateAction, driverCar, service.appData.getUserType(), service.appData.getUserName(), "");
									service.activityWindow.getFragment().setMyMarker(gMap.addMarker(markerOption));
									}

									List<Driver> responseDriverList = service.activityWindow.getFragment().getDriverList();

									// Each listed driver gets a marker, which is recorded in the
									// fragment's driver-marker map under its Driver.
									for (int i = 0; i < responseDriverList.size(); i++) {
										Driver driver = responseDriverList.get(i);
										// Here the label is the name and vehicle on two lines; the
										// state 5 path uses the vehicle only.
										String driverCar = driver.getName() + "\n" + driver.getVehicle();
										Marker driverMarker = gMap.addMarker(MapFragment.buildCustomMarkerOptions(service.activityWindow,
												new LatLng(driver.getLatitude(), driver.getLongitude()),
												driver.getDriverId()+"",
												driverCar,
												false));
										service.activityWindow.getFragment().getDriverMarkers().put(driver, driverMarker);
										// selectedDriverId is set to -1 after the loop, so any
										// driver in the list can match the selected id.
										if (driver.getDriverId() == MapFragment.selectedDriverId) {
											driverMarker.showInfoWindow();
										} else if (service.activityWindow.getFragment().getMyMarker() != null) {
											// When the id doesn't match, the camera recentres on
											// the own marker at the current zoom with bearing 0.
											// The map shows one info window at a time, so the last
											// showInfoWindow call decides which stays open: with
											// three drivers and the second selected, the third
											// pass reopens the own marker's window.
											LatLng myLatLng = new LatLng(
													service.activityWindow.getFragment().getMyMarker().getPosition().latitude,
													service.activityWindow.getFragment().getMyMarker().getPosition().longitude);
											gMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
													.target(myLatLng).zoom(gMap.getCameraPosition().zoom).bearing(0.0F).build()));
											service.activityWindow.getFragment().getMyMarker().showInfoWindow();
										}

									}
									// After this, the next pass through the loop matches no driver
									// unless selectedDriverId is set again.
									MapFragment.selectedDriverId = -1;
								}
								}

								// Posted on this visible path even when no window was attached and
								// only the Toast was shown.
								new Handler().postDelayed(new ResetFlagAfterDelayTask(this), 10000);
								AppHelper.autoLogin = false;
								AppHelper.isRunning = true;
							}
						} else {
							AppHelper.logInfo("STOP task ngay lap tuc");
						}
					}
					// state 5: the system cancelled the order
					else if (pushState == 5) {
						AppHelper.logError("he thong huy order");
						// idUser stays -1 when no window is attached and the AppData user type is
						// not 1, 0 or 3; with a window, the window's active user id is used.
						int idUser = -1;
						if (service.activityWindow == null) {
							if (service.appData.getUserType() == 1) {
								idUser = Integer.parseInt(AppHelper.getPref(service.getApplicationContext(), AppHelper.driverIdKey));
							} else if (service.appData.getUserType() == 0 || service.appData.getUserType() == 3) {
								idUser = Integer.parseInt(AppHelper.getPref(service.getApplicationContext(), AppHelper.customerIdKey));
							}
						} else {
							idUser = service.activityWindow.getActiveUserId();
						}
						if (easyGoDao.isNewOrder(pushOrderID, pushState, idUser)) {
							AppHelper.logInfo("chay task binh thuong");
							easyGoDao.insertOrder(pushOrderID, pushState, idUser);
							AppHelper.notifyEnabled = true;
							AppHelper.tripStage = 0;
							AppHelper.isDriverMode = false;
							AppHelper.autoLogin = false;
							// In state 5 the delayed re-enable of order alerts and autoLogin =
							// false come before the branch, so the silent path gets them too.
							new Handler().postDelayed(new ResetFlagAfterDelayTask(this), 10000);
							AppHelper.logError("state Screen"+pushState);
							// No window attached shows nothing either, so that push is kept as a notification.
							if (AppHelper.isSilent || service.activityWindow == null) {
								AppHelper.logError("Man hinh tat");
								// The notification text is built from resources, not from sms. For
								// a driver with cancel reason r it is notify_syscancel, a space,
								// then r; a null or empty reason leaves the resource text alone.
								// Types 0 and 3 get notify_syscanceltoCustomer, and any other type
								// gets an empty string.
								String message = "";
								if (service.appData.getUserType() == 1) {
									if (service.appData.getCancelReason() != null && !service.appData.getCancelReason().equals("")) {
										message = service.getString(R.string.notify_syscancel) + " " + service.appData.getCancelReason();
									} else {
										message = service.getString(R.string.notify_syscancel);
									}
								}
								else if (service.appData.getUserType() == 0 || service.appData.getUserType() == 3) {
									message = service.getString(R.string.notify_syscanceltoCustomer);
								}
								AppHelper.showPushNotification(service.getApplicationContext(), message);
								AppHelper.playTempoSound(service.getApplicationContext(), 3);
								AppHelper.savePref(service.getApplicationContext(), AppHelper.pushStateKey, pushState+"");
								// The raw sms is still what is stored, so the stored text can
								// differ from the one shown.
								AppHelper.savePref(service.getApplicationContext(), AppHelper.smsKey, pushSMS);
								AppHelper.pendingState = 5;
							}
							else {
								ActivityWindow.lockInfoDriver = false;
								AppHelper.savePref(service.getApplicationContext(), AppHelper.pushStateKey, "-1");
								AppHelper.savePref(service.getApplicationContext(), AppHelper.smsKey, "-1");
								AppHelper.playScreenSound(service.getApplicationContext(), 2);
								AppHelper.isOnline = true;
								// Controls are re-enabled before the map check, so they come back
								// even when the map is null.
								service.activityWindow.setControlsEnabled(true);

								GoogleMap mMap = service.activityWindow.getFragment().getGoogleMap();
								if (mMap != null) {
									mMap.clear();
									if (service.appData != null) {
										// Customer path for user type 0 or 3: redraw the own
										// marker and all driver markers, then set bookingState 5.
										// Like the driver path below, it runs only with a current location.
										if ((service.appData.getUserType() == 0 || service.appData.getUserType() == 3) && service.activityWindow.getFragment().getLastLocation() != null) {
											double customerLat = service.activityWindow.getFragment().getLastLocation().getLatitude();
											double customerLng = service.activityWindow.getFragment().getLastLocation().getLongitude();
											LatLng customerLatLng = new LatLng(customerLat, customerLng);

											String customerStateAction = "-1";
											String driverCar = "";
											MarkerOptions markerOption = MapFragment.buildUserMarkerOptions(service.activityWindow, customerLatLng, customerStateAction, driverCar, service.appData.getUserType(), service.appData.getUserName(), "");
											service.activityWindow.getFragment().setMyMarker(mMap.addMarker(markerOption));

											List<Driver> responseDriverList = service.activityWindow.getFragment().getDriverList();

											for (int i = 0; i < responseDriverList.size(); i++) {
												Driver driver = responseDriverList.get(i);
												// In this path the driver label is the vehicle only.
												driverCar = driver.getVehicle();
												MarkerOptions movingOption = MapFragment.buildCustomMarkerOptions(service.activityWindow,
														new LatLng(driver.getLatitude(), driver.getLongitude()),
														driver.getDriverId()+"",
														driverCar,
														false);

												// Reset inside the loop, so selectedDriverId ends at
												// -1 only when at least one driver is listed.
												MapFragment.selectedDriverId = -1;
												Marker driverMarker = mMap.addMarker(movingOption);
												service.activityWindow.getFragment().getDriverMarkers().put(driver, driverMarker);
											}

											MapFragment.bookingState = 5;

											service.activityWindow.getFragment().getMyMarker().showInfoWindow();
											return;
										}
										if (service.appData.getUserType() == 1 && service.activityWindow.getFragment().getLastLocation() != null) {
											MarkerOptions markerOption;
											mMap.clear();

											double driverLat = service.activityWindow.getFragment().getLastLocation().getLatitude();
											double driverLng = service.activityWindow.getFragment().getLastLocation().getLongitude();
											LatLng driverLatLng = new LatLng(driverLat, driverLng);

											// marker option for the current position
											String customerStateAction = "-1";
											String driverCar = "";
											// As in state 3, the own marker carries the selected
											// driver's name from AppData.
											markerOption = MapFragment.buildUserMarkerOptions(service.activityWindow, driverLatLng, customerStateAction, driverCar, service.appData.getUserType(), service.appData.getUserName(), service.appData.getSelectedDriver().getName());

											// set marker on google map
											if (service.activityWindow.getFragment().getMyMarker() != null) {
												service.activityWindow.getFragment().getMyMarker().remove();
											}
											if (service.activityWindow.getFragment().getMyMarker() != null) {
												service.activityWindow.getFragment().setMyMarker(mMap.addMarker(markerOption));
												// The camera centres on the new own marker, keeping
												// the current zoom with bearing 0, and bookingState
												// becomes 8 for the driver side.
												mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
														.target(service.activityWindow.getFragment().getMyMarker().getPosition())
														.zoom(mMap.getCameraPosition().zoom)
														.bearing(0.0F)
														.build()));

												MapFragment.bookingState = 8;

												service.activityWindow.getFragment().getMyMarker().showInfoWindow();
											}
										}
									}
								}
							}
						} else {
							AppHelper.logInfo("STOP task ngay lap tuc");
						}
					}
					else {
						// Reached for any other state, or a known state with the wrong user type,
						// such as state 2 arriving at a driver of type 1.
						AppHelper.logError("khong chay cai nao het");
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error anywhere in run lands here. Changes already made, such as a saved order
			// id or a stored DAO row, are not undone.
			e.printStackTrace();
		}
	}

	/** The id the order is stored under: the window's when one is attached, else the one saved under key. */
	private int orderUserId(String key) {
		if (service.activityWindow == null) {
			return Integer.parseInt(AppHelper.getPref(service.getApplicationContext(), key));
		}
		// Only driverIdKey selects the driver id; any other key, such as customerIdKey, returns
		// the window's customer id. With no window, the stored text must parse as an integer.
		return AppHelper.driverIdKey.equals(key) ? service.activityWindow.getDriverId() : service.activityWindow.getCustomerId();
	}
}
