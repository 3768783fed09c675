/*
 * Loads the driver's trip history and fills ActivityHistory's list with Schedule rows.
 * onPreExecute shows a wait dialog, and doInBackground picks the regional server and key from the
 * saved zone and posts the driver id. onPostExecute passes the reply to showHistory, which closes
 * the dialog, parses the JSON array and sets a TaxiHistoryAdapter. The task writes to the static
 * HttpClientUtil.currentServerUrl and to history.historyItems, which it shares with the activity.
 */
package dvms.easygo;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import adapter.TaxiHistoryAdapter;
import dialog.MessageDialogFragment;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.model.Schedule;
import dvms.easygo.util.AppHelper;
import dvms.easygo.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ghi chu
 * Hien thi lich su hanh trinh cua Tai xe
 * Ham tao va ket noi Server
 * Parse danh sach lich su hanh trinh
 * Dua du lieu len giao dien listview
 * */
class TaxiHistoryTask extends AsyncTask<String, Void, ServerResponse> {
    /**
     * Held for the task's whole run; the dialog, the list and the notices all use this activity.
     */
    final ActivityHistory history;
    /**
     * Set in onPreExecute; showHistory closes it before any result or notice is shown.
     */
    ProgressDialog progressDialog;

    TaxiHistoryTask(ActivityHistory history) {
        this.history = history;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Built and shown on the UI thread before the request starts, so the wait message covers
        // the whole network call.
        progressDialog = new ProgressDialog(history);
        // Back dismisses only the dialog; the request keeps running and its result is still
        // applied.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(history.getResources().getString(R.string.label_wait));
        progressDialog.show();
    }


    @Override
    protected ServerResponse doInBackground(String... params) {
        // The application object must be an AppData, or this cast throws.
        AppData appData = (AppData) history.getApplicationContext();

        AppHelper.logInfo("Zone = " + appData.getZone());

        //Xac dinh server dua tren thong tin ng dung cai dat
        String key = null;
        // getZone() must not be null. Case is ignored, so "europe" matches. Any value not
        // listed returns null, which showHistory turns into the empty-history notice.
        if (appData.getZone().equalsIgnoreCase("vn")) {
            // currentServerUrl is static and holds the chosen server URL; it is the URL posted to
            // below, and any other reader sees the region set last.
            HttpClientUtil.currentServerUrl = HttpClientUtil.vnServerUrl;
            key = "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRsZEdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=";
        } else if (appData.getZone().equalsIgnoreCase("Asia Pacific")) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.asianServerUrl;
            key = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGFkMWRXVG5GUmJVWllVakZLTlZaR1ZtdGtNa3BJVld0b1YyRnJOWEpVVnpWUFRURnNWbHBFUWs5V01IQkpWR3hvVDJGSFNuSldXR3hWVmxkU1NGbHJaRTlrVmxaVlZtczViR0pYYUROV1JscFRVbTFSZUdORVRsRldSRUU1OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        } else if (appData.getZone().equalsIgnoreCase("Europe")) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.euServerUrl;
            key = "V1c1d1YyRkhUWGxTYldoYVZqQmFOVlJzWkdGbGJIQkZVV3BTV2xaR1NuQlpla3BUWWxkR05sWnVSbXROYms0eldWVmtNRTVYU2toT1dFNW9ZbXRWZVZSVlpFZGlSMDUxVlZSV1QyVnRhSGRVVmxKR1pERndNMUJVTUQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase("Latin America")) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.laServerUrl;
            key = "V1c1d1YyRkhUWHBUYWtKcVRXeGFOVlJzWkdGbGJIQkpZVWRvVDFJd2NEWlhhMlJoWTJzMVdHTkVUbWhsYTBwMldWUk9jMk15U25SbFNFWnFWa1pzTTFkV1pGZGxWMUpGWVhwT1VGSXlkRFJVVmxKRFRXMU9kVk50TkQwPToyMGE3MmE2NjZmOWNlZmQ1NTA2NzlkOGVkMzU3MmJhNQ==";
        } else if (appData.getZone().equalsIgnoreCase("Middle East and Africa")) {
            HttpClientUtil.currentServerUrl = HttpClientUtil.meaServerUrl;
            key = "VjFjMWQxWXlSa2hVV0d4VFlsZG9ZVlpxUW1GT1ZsSnpXa2RHYkdKSVFrWlZWM0JUVjJ4YVIxZHVRbHBsYTNCVVdXeGtSMDVzUm5WU2JYUk9ZbXMwZWxkV1ZtdE5SVFZZVTJ0b1QxZEZOVzlaYlhSV1pWWlNWbHBGWkdsU01EVXhWbFpTVjFReVZuUmhTR1JWVm14S1IxcEVSbmROTVVKVlRVUXdQUT09OmIzMTQxZjI0N2FiYzQ0YWZhYjU3OWIzZjA4YzkyZjc5";
        }else if(appData.getZone().equalsIgnoreCase("North America")){
            HttpClientUtil.currentServerUrl = HttpClientUtil.usServerUrl;
            key = "WWpKR2VtTnFTakJqTWxKb1dtNU5lbHBJYUdoT1IwcDZXa2RhY2s0eWNETmhla0p2WVROc2MySnRlSEZqVkZwb1dsaEtNRTlVWXpSaFZFVjRUVWhhZVdOdFl6MD06MWFlNGQwNzhiMjJlYmZhYjMxNzc0N2U0NzQ0ZWVlY2U=";
        }else{
            return null;
        }
        Map<String,String> param = new HashMap<>();
        // The driver id is sent as a decimal string under iddriver.
        param.put("iddriver", ""+appData.getDriverId());
        param.put("flag", "DVMS_historydriver");
        param.put("dvms",key);
        // Blocking call on the background thread; its result is handed to onPostExecute on the UI
        // thread.
        return HttpClientUtil.postRequest(HttpClientUtil.currentServerUrl, param);
    }

    @Override
    protected void onPostExecute(ServerResponse results) {
        // Runs on the UI thread, which showHistory needs because it touches views and dialogs.
        showHistory(results);
    }



    protected void showHistory(ServerResponse result) {
        super.onPostExecute(result);

        // Closes the wait dialog before any list or notice appears.
        if( progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        progressDialog.dismiss();

        // Only status 200 is parsed; a null result, any other status or an empty list "[]" shows
        // the empty-history notice.
        if (result != null && result.getStatusCode() == 200 && !result.getBody().equals("[]")) {
            try {
                // The list is replaced, not appended to, so earlier entries are dropped even if
                // parsing then fails.
                history.historyItems = new ArrayList<>();
                // The body must be a JSON array of objects, each with customerphone, price and
                // datetime; a missing key throws JSONException and shows the notice.
                JSONArray array = new JSONArray(result.getBody());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jso = array.getJSONObject(i);

                    String phone = jso.getString("customerphone");
                    String money = jso.getString("price");
                    // datetime is converted by AppHelper.parseToMillis and set on a fresh Calendar
                    // for each row.
                    String time = jso.getString("datetime");

                    Schedule schedule = new Schedule();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(AppHelper.parseToMillis(time));
                    schedule.setTime(cal);
                    schedule.setPhone(phone);
                    // price must be a numeric string, e.g. "12.5" becomes 12.5.
                    schedule.setPrice(Double.parseDouble(money));
                    history.historyItems.add(schedule);
                }
                // The adapter is built after the loop, so it gets the full list.
                TaxiHistoryAdapter adapter = new TaxiHistoryAdapter(history, history.historyItems);
                AppHelper.logError("listtourdriver = " + history.historyItems.size());
                // Unlike GuestHistoryTask, no item click listener is set on the list here.
                history.listView.setAdapter(adapter);

                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error shows the same notice as an empty history, with the tag msgnotice.
                MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_his, history.getString(R.string.label_ok)).show(history.getSupportFragmentManager(), "msgnotice");
            }

        } else {
            // hien thi err
            MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_his, history.getString(R.string.label_ok)).show(history.getSupportFragmentManager(), "msgnotice");

        }
    }
}
