/*
 * Hosts the two registration pages, FragmentRegOne and FragmentRegTwo. Both are in the layout and
 * are switched by showing one and hiding the other. The form's values live in plain fields on the
 * activity and are exposed through getters and setters. onCreate reads the update flag from an
 * optional bundle; in update mode it retitles the bar, builds driverInfo from AppData and opens a
 * PasswordDialogFragment. Back and up return from page two to page one, and they leave the screen
 * only when page one is showing.
 */
package dvms.easygo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import dialog.PasswordDialogFragment;
import dvms.easygo.fragment.FragmentRegOne;
import dvms.easygo.fragment.FragmentRegTwo;
import dvms.easygo.util.AppHelper;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Driver;

public class ActivityDriverReg extends AppCompatActivity {

    EditText etName;

    EditText etPhone;
    EditText etCity;
    EditText etNote;
    AutoCompleteTextView autoFrom;
    AutoCompleteTextView autoTo;
    String note = "";
    /**
     * Set only from the flagupdate key of packageBundle in onCreate; isUpdate returns it.
     */
    boolean updateMode = false;
    /**
     * Null when the intent has no packagebundle extra, and updateMode then stays false.
     */
    private Bundle packageBundle;
    private String driverName;
    private String driverPhone;
    private String pickupAddress;
    private String dropAddress;
    private String tripDate;
    private String tripTime;
    private String tripDistance;
    private String price;
    private String carType;
    private String paymentMethod;
    private String promoCode;
    AppData appData;
    /**
     * Built only in update mode, and only for user types 1 and 3; it is null in every other case.
     */
    Driver driverInfo;
    // The registration form's values, set by page one and sent by page two.
    String avatarPath = "";
    private String name, company, vehicle, seat, regNum, password, email, make, model, year, trim;

    /**
     * These are found in onPostCreate. onBackPressed and the home action read fragmentTwo, so they
     * need onPostCreate to have run first.
     */
    private FragmentRegOne fragmentOne;
    private FragmentRegTwo fragmentTwo;
    private FragmentManager fragmentManager;

    private void initData() {

    }

    /**
     * Both listeners are built at construction time with a reference to this activity.
     */
    private View.OnClickListener avatarClickListener = new AvatarCaptureClickListener(this);

    private View.OnClickListener registerClickListener = new RegisterClickListener(this);

    /**
     * The string fields start null, except note and avatarPath, which start empty. No setter
     * checks its argument.
     */
    public void setDriverName(String name) {
        this.driverName = name;
    }

    public void setDriverPhone(String phone) {
        this.driverPhone = phone;
    }

    public void setPickupAddress(String address) {
        this.pickupAddress = address;
    }

    public void setDropAddress(String address) {
        this.dropAddress = address;
    }

    public void setTripDate(String date) {
        this.tripDate = date;
    }

    public void setTripTime(String time) {
        this.tripTime = time;
    }

    public void setTripDistance(String distance) {
        this.tripDistance = distance;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public FragmentRegOne getFragmentOne() {
        return fragmentOne;
    }

    public void setCarType(String type) {
        this.carType = type;
    }

    public FragmentRegTwo getFragmentTwo() {
        return fragmentTwo;
    }

    public void setPaymentMethod(String method) {
        this.paymentMethod = method;
    }

    public void setPromoCode(String code) {
        this.promoCode = code;
    }

    public boolean isUpdate() {
        return updateMode;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When page two is visible, page one is shown again with the bottom-in animation instead
        // of leaving the screen. Otherwise the default back action runs.
        if (fragmentTwo.isVisible()) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_fade_out)
                    .show(fragmentOne)
                    .hide(fragmentTwo).commit();
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reg);
        appData = (AppData) getApplicationContext();
        initData();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_actionbar));
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        packageBundle = getIntent().getBundleExtra("packagebundle");

        if (packageBundle != null) {
            // The key read here is flagupdate. If it is missing, getBoolean reads it as false.
            updateMode = packageBundle.getBoolean("flagupdate");
        }
        if (updateMode) {
            actionBar.setTitle(R.string.title_update);
            // Type 1 builds from the driver id and type 3 from the customer id. Any other type leaves
            // driverInfo null, so getDriverInfo can return null.
            if (appData.getUserType() == 1) {
                driverInfo = AppHelper.buildDriverModel(appData.getDriverId(), this);
            } else if (appData.getUserType() == 3) {
                driverInfo = AppHelper.buildDriverModel(appData.getCustomerId(), this);
            }
            // In update mode the dialog is shown right after the driverInfo step, whatever the
            // user type is.
            PasswordDialogFragment dialog = new PasswordDialogFragment();
            dialog.show(getSupportFragmentManager(), "dialogrequest");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on each destroy, the same as on the change-password screen.
        AppHelper.soundEnabled = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Uses the same switch as onBackPressed: page two goes back to page one, and
                // otherwise the screen finishes. super's result is returned either way.
                if (fragmentTwo.isVisible()) {
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_fade_out)
                            .show(fragmentOne)
                            .hide(fragmentTwo).commit();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        fragmentOne = (FragmentRegOne) fragmentManager.findFragmentById(R.id.reg_frag_one);
        fragmentTwo = (FragmentRegTwo) fragmentManager.findFragmentById(R.id.reg_frag_two);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out)
                .show(fragmentOne)
                .hide(fragmentTwo).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.logError("Run resume Activity Reg");
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public String getTripDate() {
        return tripDate;
    }

    public String getTripTime() {
        return tripTime;
    }

    public String getTripDistance() {
        return tripDistance;
    }

    public String getNote() {
        return note;
    }

    public Driver getDriverInfo() {
        return driverInfo;
    }

    public String getPrice() {
        return price;
    }

    public String getCarType() {
        return carType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPhotoPath(String path) {
        this.avatarPath = path;
    }

    public String getPhotoPath() {
        return avatarPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getSeat() {
        return seat;
    }

    public void setRegNum(String regNum) {
        this.regNum = regNum;
    }

    public String getRegNum() {
        return regNum;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getMake() {
        return make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public String getTrim() {
        return trim;
    }

}
