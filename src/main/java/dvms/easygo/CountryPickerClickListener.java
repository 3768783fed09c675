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
        // Every tap creates a new CountryDialog and stores it in dialogHost, replacing any earlier
        // one.
        this.activity.dialogHost = new CountryDialog();
        this.activity.dialogHost.show(this.activity.getSupportFragmentManager(), "country");
    }
}
