/*
 * Loads car models for a chosen make and fills the model input on the driver registration form.
 * doInBackground posts the make from params[0], with the zipcode, to HttpClientUtil.serverUrl and
 * turns each JSON record into a ModelItem. It returns that list, or null when the request or
 * parsing fails. onPostExecute passes the result to showModels on the UI thread, which stores it
 * in the first fragment and builds the dropdown adapter. The context must be an ActivityDriverReg,
 * or nothing is shown.
 */
package dvms.easygo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import dvms.easygo.ActivityDriverReg;
import dvms.easygo.model.AppData;
import dvms.easygo.model.ModelItem;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelLoadTask extends AsyncTask<String, Void, List> {

    private Context context;

    public ModelLoadTask(Context context) {

        this.context = context;
    }

    @Override
    protected List doInBackground(String... params) {

        AppData appData = (AppData) this.context.getApplicationContext();

        Map postParams = new HashMap();
        // The flag selects the models query. params[0] must exist, so execute needs at least one
        // argument.
        postParams.put("flag", "DVMS_models");
        postParams.put("dvms", "WWpKR2VtTlhTbmxOU0ZKb1pXNVNjMXBJYUdoT1Iwb3paVWQwYTJWdGRIRk9ibVJ5VFVkb2NtVlhlSFZpUjNCNFRXMUdhRmxVYkc1UFIydDNaRzVLZVZwM1BUMD06MGE5NjIyZDYyY2QzNmQwNmU5NmEwOGFjYTEyNDg2NTY=");

        // If reading the zipcode throws, the error is printed and the request goes out without a
        // zipcode.
        try {
            postParams.put("zipcode", appData.getZipcode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        postParams.put("make", params[0]);

        List<ModelItem> result = new ArrayList<ModelItem>();

        ServerResponse response = HttpClientUtil.postRequest(HttpClientUtil.serverUrl, postParams);

        // null means the request failed. An empty list means the server answered but gave no
        // usable records.
        if (null == response || response.getStatusCode() != 200) {

            return null;
        }

        try {
            JSONArray array = new JSONArray(response.getBody());
            for (int i = 0; i < array.length(); ++i) {
                JSONObject rec = array.getJSONObject(i);
                // Records with a missing or null id, model or idmake are skipped. For example,
                // [{"id":5,"model":"A","idmake":2},{"id":6,"model":null,"idmake":2}] yields one
                // ModelItem.
                if (!rec.isNull("id") && !rec.isNull("model") && !rec.isNull("idmake")) {
                    int modelId = rec.getInt("id");
                    String modelName = rec.getString("model");
                    int makeId = rec.getInt("idmake");
                    ModelItem item = new ModelItem(modelId, makeId, modelName);
                    result.add(item);
                }
            }
        } catch (JSONException e) {
            // A malformed body throws away any items already collected.
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(List result) {
        super.onPostExecute(result);
        showModels(result);
    }

    protected void showModels(List result) {

        // Every exception is swallowed, including the cast failing for another context type, so
        // the UI is simply left unchanged.
        try {
            ActivityDriverReg activity = (ActivityDriverReg) context;
            // The fragment receives the result even when it is null, so its stored list always
            // matches what the dropdown shows.
            activity.getFragmentOne().setModels(result);
            if (result != null && result.size() > 0) {
                String array_spinner[] = new String[result.size()];
                for (int i = 0; i < array_spinner.length; i++) {
                    array_spinner[i] = ((ModelItem) result.get(i)).getName();
                }

                if (array_spinner.length > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                            android.R.layout.simple_list_item_1, array_spinner);
                    activity.getFragmentOne().getModelInput().setAdapter(adapter);
                } else {
                    activity.getFragmentOne().getModelInput().setAdapter(null);
                }
            } else {
                // Null or empty results clear the dropdown so stale models from a previous make
                // are not offered.
                activity.getFragmentOne().getModelInput().setAdapter(null);
            }
        } catch (Exception e) {
        }
    }
}
