/*
 * Loads the signed-in user's type, phone, password hash, zip code and id from the AppData
 * application object into fields when the screen is created, then finds the four edit fields and
 * the OK button. The OK button's handler is a ChangePassClickListener built with this activity,
 * which gives it a reference to these fields and views. The up button closes the screen, and
 * destroying the screen turns AppHelper.soundEnabled off.
 */
package dvms.easygo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dvms.easygo.util.AppHelper;
import dvms.easygo.model.AppData;

public class ActivityChangePass extends AppCompatActivity {
    EditText etNewPhone;
    EditText etNewPass;
    EditText etOldPass;
    EditText etRePass;

    Button btnOk;

    /**
     * These values are copied once in onCreate and are not read again from AppData while the
     * screen is open.
     */
    int userType;
    String userPhone;
    String passwordHash;
    String zipCode;
    int userId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_change_pass);
        initViews();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_actionbar));

        // The cast only works when the application class is AppData; any other class throws
        // ClassCastException here.
        AppData app = (AppData) getApplicationContext();
        userType = app.getUserType();
        userPhone = app.getUserName();
        passwordHash = app.getPassword();

        // User types 0 and 3 take the customer id and type 1 takes the driver id. Any other type
        // leaves userId at 0.
        if (app.getUserType() == 0 || app.getUserType() == 3) {
            userId = app.getCustomerId();
        } else if (app.getUserType() == 1) {
            userId = app.getDriverId();
        }

        zipCode = app.getZipcode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, including when the activity is torn down and recreated on a
        // configuration change.
        AppHelper.soundEnabled = false;
    }

    private void initViews() {
        etNewPhone = (EditText) findViewById(R.id.update_pass_ed_your_newphone);
        etOldPass = (EditText) findViewById(R.id.update_pass_ed_old_pass);
        etNewPass = (EditText) findViewById(R.id.update_pass_ed_newpass);
        etRePass = (EditText) findViewById(R.id.update_pass_ed_repass);
        btnOk = (Button) findViewById(R.id.update_pass_btn_ok);
        // okClickListener is set by a field initializer, so it already exists when onCreate calls
        // initViews.
        btnOk.setOnClickListener(okClickListener);
    }

    View.OnClickListener okClickListener = new ChangePassClickListener(this);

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

}
