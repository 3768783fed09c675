/*
 * Loads model years for a chosen model and fills the year input on the driver registration form.
 * doInBackground sends params[0] as "model", with the zipcode, to HttpClientUtil.serverUrl and
 * builds a YearItem for each usable JSON record. It returns that list, or null when the request or
 * parsing fails. onPostExecute hands the result to showYears on the UI thread, which stores it in
 * the first fragment and sets the dropdown adapter. The context must be an ActivityDriverReg.
 */
package dvms.easygo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import dvms.easygo.ActivityDriverReg;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.model.YearItem;
import dvms.easygo.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YearLoadTask extends AsyncTask<String, Void, List> {

    private Context context;

    public YearLoadTask(Context context) {
        this.context = context;
    }

    @Override
    protected List doInBackground(String... params) {

        AppData appData = (AppData) this.context.getApplicationContext();

        Map postParams = new HashMap();
        // The flag selects the years query. params[0] must be supplied to execute.
        postParams.put("flag", "DVMS_years");
        postParams.put("dvms", "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRXMUdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=");

        // If reading the zipcode throws, it is logged and the request goes out without it.
        try {
            postParams.put("zipcode", appData.getZipcode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        postParams.put("model", params[0]);

        List<YearItem> result = new ArrayList<YearItem>();

        ServerResponse response = HttpClientUtil.postRequest(HttpClientUtil.serverUrl, postParams);

        // null means the request failed, while an empty list means no usable records came back.
        if (null == response || response.getStatusCode() != 200) {
            return null;
        }

        try {
            JSONArray array = new JSONArray(response.getBody());
            for (int i = 0; i < array.length(); ++i) {
                JSONObject rec = array.getJSONObject(i);

                // A record needs non-null id, year and idmodel; others are skipped. The year label
                // is kept as a string, for example "2015".
                if (!rec.isNull("id") && !rec.isNull("year") && !rec.isNull("idmodel")) {
                    int yearId = rec.getInt("id");
                    String yearName = rec.getString("year");
                    int modelId = rec.getInt("idmodel");
                    YearItem item = new YearItem(yearId, modelId, yearName);
                    result.add(item);
                }
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(List result) {
        super.onPostExecute(result);
        showYears(result);
    }

    protected void showYears(List result) {

        // Exceptions are swallowed, so a wrong context type or a missing fragment leaves the year
        // input unchanged.
        try {
            ActivityDriverReg activity = (ActivityDriverReg) this.context;
            // The fragment stores the result even when it is null, matching what the dropdown
            // shows.
            activity.getFragmentOne().setYears(result);
            if (result != null && result.size() > 0) {
                String array_spinner[] = new String[result.size()];
                for (int i = 0; i < array_spinner.length; i++) {
                    array_spinner[i] = ((YearItem) result.get(i)).getName();
                }

                if (array_spinner.length > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                            android.R.layout.simple_list_item_1, array_spinner);
                    activity.getFragmentOne().getYearInput().setAdapter(adapter);
                } else {
                    activity.getFragmentOne().getYearInput().setAdapter(null);
                }
            } else {
                // Null or empty results clear the adapter, so years from a previous model are not
                // offered.
                activity.getFragmentOne().getYearInput().setAdapter(null);
            }
        } catch (Exception e) {
        }
    }
}
