package dvms.easygo;

import android.view.View;

import dialog.CountryDialog;

class CountryPickerClickListener implements View.OnClickListener {
    final MainActivity activity;

    CountryPickerClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every tap creates a new CountryDialog and stores it in countryDialog, replacing any earlier
        // one.
        this.activity.countryDialog = new CountryDialog();
        this.activity.countryDialog.show(this.activity.getSupportFragmentManager(), "country");
    }
}
