/*
 * Asks the server for the current trip state and position on a background thread, then reacts to
 * the answer on the UI thread. doInBackground picks a server URL and payload from the zone, stores
 * the URL in the shared static HttpClientUtil.currentServerUrl, and posts the order parameters.
 * onPostExecute parses the JSON reply and branches on "state": cancellations, trip finish, or
 * moving the other party's marker. Most branches act only when EasyGoDao.isNewOrder returns true
 * and then record the order with insertOrder. The branches also write static flags in AppHelper
 * (isRunning, notifyEnabled, tripStage, isPaused) that other code reads.
 */
package dvms.easygo.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import dvms.easygo.ActivityWindow;
import dvms.easygo.R;
import dvms.easygo.crypto.EasyGoDao;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.service.LocationService;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no input, and its result is the server reply, or null when the zone matches no known
 * server.
 */
public class DriverPositionTask extends AsyncTask<Void, Void, ServerResponse> {
  /**
   * Same object as context, cast once in the constructor so both the Context and the
   * ActivityWindow calls are available.
   */
  private ActivityWindow activity;
  /**
   * Set only if the activity already has a fragment when the task is built; otherwise it stays
   * null.
   */
  private GoogleMap map;

  private Context context;

  /**
   * The context must be an ActivityWindow, or the cast throws ClassCastException before the task
   * can run.
   */
  public DriverPositionTask(Context context) {
    this.activity = (ActivityWindow) context;
    this.context = context;
    if (activity.getFragment() != null) {
      map = activity.getFragment().getGoogleMap();
    }
  }

  @Override
  protected ServerResponse doInBackground(Void... params) {
    String encryptedData;

    // The application object must be an AppData, or this cast fails on the background thread.
    AppData appData = (AppData) activity.getApplicationContext();
    AppHelper.logInfo("Zone = " + appData.getZone());
    // The zone decides both the server URL and the payload. "vn" is matched literally and the
    // other zones against string resources, all ignoring case. getZone() must not return
    // null.
    if (appData.getZone().equalsIgnoreCase("vn")) {
      // Each branch overwrites a static field shared with other code, so the most recent task's
      // zone decides the URL seen elsewhere.
      HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
      encryptedData = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";

    } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_asia))) {
      HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
      encryptedData = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";

    } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_eu))) {
      HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
      encryptedData = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";

    } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_latin_america))) {
      HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
      encryptedData = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";

    } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_mid_east_africa))) {
      HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
      encryptedData = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";

    } else if (appData.getZone().equalsIgnoreCase(context.getString(R.string.zone_north_america))) {
      HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
      encryptedData = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";

    } else {
      // An unmatched zone returns before any request is sent, and onPostExecute then does nothing
      // because the response is null.
      AppHelper.logError("loi app server [" + appData.getZone() + "]");
      return null;
    }


    // Numeric ids and the user type travel as strings through String.valueOf, for example customer
    // id 42 becomes "42".
    Map<String, String> param = new HashMap<String, String>();
    param.put("flag", "DVMS_positiondriver");
    param.put("dvms", encryptedData);
    param.put("idcustomer", String.valueOf(appData.getCustomerId()));
    param.put("iddriver", String.valueOf(appData.getDriverId()));
    param.put("type", String.valueOf(appData.getUserType()));
    // Only user type 1 sends coordinates, and only when the fragment and its last location both
    // exist; otherwise the request goes without latitude and longitude.
    if (appData.getUserType() == 1) {
      if (activity.getFragment()!=null && activity.getFragment().getLastLocation() != null) {
        param.put("latitude", String.valueOf(activity.getFragment().getLastLocation().getLatitude()));
        param.put("longitude", String.valueOf(activity.getFragment().getLastLocation().getLongitude()));
      }
    }
    // The returned ServerResponse is handed to onPostExecute on the UI thread.
    return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, param);
  }

  @Override
  protected void onPostExecute(ServerResponse response) {
    super.onPostExecute(response);
    if (response != null) {
      // Only a status code of 200 is handled. Any other value, or a null response, is ignored.
      if (response.getStatusCode() == 200) {
        try {
          // A body that is not JSON, or a missing key, throws JSONException, which is caught at
          // the end, so the steps already run are kept.
          JSONObject resultObj = new JSONObject(response.getBody());
          // Any notice other than 1 leaves the activity and flags untouched.
          int notice = resultObj.getInt("notice");
          // trang thai
          if (notice == 1) {
            int state = resultObj.getInt("state");
            int idOrder = resultObj.getInt("idorder");
            // The order id is stored before any state branch, so it is updated even when a branch
            // stops early.
            activity.setOrderId(idOrder);
            AppHelper.logError("TaskPosDriver idOrder[" + idOrder + "]");
            // kiem tra trong database neu da ton tai thi ko lam gi ca. Nguoc lai thi them vao
            EasyGoDao dao = new EasyGoDao(activity);

            AppHelper.logError("Task scan postion state[" + state + "]");
            // The four cancel and finish states are checked first. Their order matters because the
            // last branch catches every remaining state.
            if (state == stateCustomerCancelled()) {
              // mac dinh la khach bao ban hu' cho ca` hai
              AppHelper.logError("Khach huy order");
              // Only user type 1 checks the stored order here and returns early when isNewOrder
              // is false. Other user types reset the flags without touching the database.
              if (activity.getUserType() == 1) {
                // kiem tra trn database co ton tai order k
                if (!dao.isNewOrder(idOrder, state, activity.getActiveUserId())) {
                  AppHelper.logInfo("STOP task ngay lap tuc");

                  // Returning here also skips the flag reset below, so the flags keep their
                  // previous values.
                  return;
                }
                AppHelper.logInfo("chay task binh thuong");
                dao.insertOrder(idOrder, state, activity.getActiveUserId());
                activity.cancelByCustomer();
              }

              // Reached for user type 1 after a new order is recorded, and for every other user
              // type on each such response.
              AppHelper.isRunning = true;
              AppHelper.notifyEnabled = true;
              AppHelper.tripStage = 0;

            }
            else if (state == AppHelper.stateDriverCancelled) {

              // The state is recorded and the flags reset for every user type. Only types 0 and 3
              // get cancelByDriver.
              if (dao.isNewOrder(idOrder, state, activity.getActiveUserId())) {
                AppHelper.logInfo("chay task binh thuong");
                dao.insertOrder(idOrder, state, activity.getActiveUserId());
                if (activity.getUserType() == 0 || activity.getUserType() == 3) {
                  AppHelper.logInfo("DRiver cancel");
                  activity.cancelByDriver();
                }
                AppHelper.isRunning = true;
                AppHelper.notifyEnabled = true;
                AppHelper.tripStage = 0;
              } else {
                AppHelper.logInfo("STOP task ngay lap tuc");
              }
            } else if (state == AppHelper.stateSystemCancelled) {
              // he thong huy cuoc
              AppHelper.logError("he thong huy order");
              if (dao.isNewOrder(idOrder, state, activity.getActiveUserId())) {
                AppHelper.logInfo("chay task binh thuong");
                dao.insertOrder(idOrder, state, activity.getActiveUserId());
                if (activity.getUserType() == 1) {
                  // For user type 1 the other party's phone is appended after a space to the
                  // cancel message.
                  activity.onTripFinished(activity.getString(R.string.notify_syscancel)
                      + " " + activity.getOtherPhone());
                } else {
                  activity.onTripFinished(activity.getString(R.string.notify_syscanceltoCustomer));
                }
                // This branch does not set isRunning, unlike the two cancel branches.
                AppHelper.notifyEnabled = true;
                AppHelper.tripStage = 0;
              } else {
                AppHelper.logInfo("STOP task ngay lap tuc");
              }
            } else if (state == AppHelper.stateFinished) { //ham tong ket
              // Set before the isNewOrder check, so when isNewOrder returns false tripStage is 2
              // again, even if an earlier response had set it to 3.
              AppHelper.tripStage = 2;
              if (dao.isNewOrder(idOrder, state, activity.getActiveUserId())) {
                AppHelper.logInfo("chay task binh thuong");
                dao.insertOrder(idOrder, state, activity.getActiveUserId());

                // When the screen is silent, sound and a push notification replace the fare
                // screen, and the screen state is saved for later.
                if (!AppHelper.isSilent) {
                  if (activity.getUserType() == 0 || activity.getUserType() == 3) {
                    activity.onFareClicked();
                    // Types 0 and 3 also stop the tracking alarm and LocationService once the fare
                    // screen is opened.
                    activity.stopTrackingAlarm();
                    Intent serviceIntent = new Intent(activity, LocationService.class);
                    activity.stopService(serviceIntent);

                  } else if (activity.getUserType() == 1) {

                    activity.onFareClicked();
                    AppHelper.tripStage = 3;
                  }
                } else {
                  if (activity.getUserType() == 0 || activity.getUserType() == 3) {
                    AppHelper.playTempoSound(context, 3);
                    AppHelper.showPushNotification(context, "Driver was charged");
                  }
                  // Saved for every user type in silent mode, not only for 0 and 3.
                  AppHelper.savePref(activity, AppHelper.screenStateKey, "7");
                }
                // Set on every new finished order, whether or not the screen is silent.
                AppHelper.isPaused = true;
                if (activity.getUserType() == 1) {
                  // User type 1 keeps both phones and both ids in preferences after the trip ends.
                  AppHelper.savePref(activity, AppHelper.finishCustomerPhoneKey, activity.getOtherPhone());
                  AppHelper.savePref(activity,
                      AppHelper.finishDriverPhoneKey,
                      activity.getUserPhone());
                  AppHelper.savePref(activity, AppHelper.finishCustomerIdKey,
                      String.valueOf(activity.getCustomerId()));
                  AppHelper.savePref(activity,
                      AppHelper.finishDriverIdKey,
                      String.valueOf(activity.getDriverId()));
                }
                // Stored as the string "true", not as a boolean preference.
                AppHelper.savePref(activity, "setstatefare",
                    "true");
              } else {
                AppHelper.logInfo("STOP task ngay lap tuc");
              }
            } else if (state == AppHelper.stateAccepted && activity.getUserType() != 0 && activity.getUserType() != 3) {
              // khong lam gi ca. Chi co' driver update pos len server
            } else {
              // This is reached for any other state, and also for stateAccepted with user type 0 or 3.
              // Only those two user types with a driver marker move the marker.
              if ((activity.getUserType() == 0 || activity.getUserType() == 3)
                  && activity.getShadowMarker() != null) {
                AppHelper.logInfo("Zoo update Pos driver");

                AppHelper.logError("stateScreen[" + AppHelper.isSilent
                    + "]");

                if (!AppHelper.isSilent) {
                  AppHelper.logError("State[" + state + "]");
                  double lat = resultObj.getDouble("latitude_driver");
                  double lng = resultObj.getDouble("longitude_driver");
                  AppHelper.logInfo("lat [" + lat + "]");
                  AppHelper.logInfo("lng [" + lng + "]");
                  // A zero coordinate counts as no position, so lat 10.8 with lng 0 leaves the
                  // marker where it is.
                  if (lat != 0 && lng != 0) {
                    AppHelper.logError("Update postion drvier");
                    activity.getShadowMarker().setPosition(new LatLng(lat, lng));

                  }
                } else {
                  AppHelper.logInfo("Man hinh khong hien thi");

                }
              } else {
                AppHelper.logError("ko chay update Pos driver");
              }
            }
          }

        } catch (JSONException e) {
          // The error is only printed; no retry is made and state set before the exception stays
          // as it is.
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns AppHelper.stateCustomerCancelled, which the first state branch compares against.
   */
  private static int stateCustomerCancelled() {
    return AppHelper.stateCustomerCancelled;
  }
}
