/*
 * Shows a history list with a title row and a background loader, both picked by user type. Each
 * loader task gets this activity and is started with execute. The static instance field points at
 * the screen from onCreate until it is destroyed. itemClickListener is a HistoryItemClickListener
 * built with this activity.
 */
package dvms.easygo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import dvms.easygo.util.AppHelper;
import dvms.easygo.model.AppData;

import java.util.List;

public class ActivityHistory extends AppCompatActivity {
    /**
     * Each new screen replaces this value. onDestroy clears it only if it still points at the
     * screen being destroyed, so a newer screen's reference survives an older screen's destroy.
     */
    public static ActivityHistory instance = null;
    ListView listView;
    LinearLayout titleLayout;
    AppData appData;
    int userType;
    List historyList;
    List tempList;
    List historyItems;

    private void initViews() {
        listView = (ListView) findViewById(R.id.his_lv);
        titleLayout = (LinearLayout) findViewById(R.id.his_li_title);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it sets is in place when the layout inflates.
        AppHelper.restoreLanguage(this);
        setContentView(R.layout.layout_history);
        instance = this;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_actionbar));


        // initViews runs before the title is inflated, because titleLayout must be found first.
        initViews();
        appData = (AppData) getApplicationContext();
        userType = appData.getUserType();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Types 0 and 3 get the guest title and GuestHistoryTask. Type 1 gets the taxi title and
        // TaxiHistoryTask. Any other type gets neither.
        if (userType == 0 || userType == 3) {
            // With attachToRoot set to true, the inflated title is added straight into
            // titleLayout.
            inflater.inflate(R.layout.item_his_title_guest, titleLayout, true);
            new GuestHistoryTask(this).execute();
        } else if (userType == 1) {
            inflater.inflate(R.layout.item_his_title_taxi, titleLayout, true);
            new TaxiHistoryTask(this).execute();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new HistoryItemClickListener(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished screen is not kept reachable through the static field.
        if (instance == this) {
            instance = null;
        }
    }
}
