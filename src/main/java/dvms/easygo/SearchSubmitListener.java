/*
 * Reads the five search fields of the window's floating form, trims them and starts
 * SearchDriverByFormTask with the window's current location. With no network, or with all five
 * fields empty, only a notice dialog appears. If the location is still null after a refresh, no
 * task starts and no message appears. The radius is sent as an integer string.
 */
package dvms.easygo;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import dialog.MessageDialogFragment;
import dvms.easygo.task.SearchDriverByFormTask;
import dvms.easygo.util.AppHelper;

/**
 * Submit handler for the driver-search form. It needs at least one filled field and a known
 * current location before a SearchDriverByFormTask starts.
 */
class SearchSubmitListener implements View.OnClickListener {
    /**
     * The window is reached through the parent listener that created this one.
     */
    final SearchFormClickListener parent;

    SearchSubmitListener(SearchFormClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        if (!AppHelper.isNetworkAvailable(parent.window)) {
            MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_eror_internet,
                    parent.window.getString(R.string.label_ok)).show(parent.window.getSupportFragmentManager(), "msgError");
        } else {
            EditText edt_drivername = (EditText) this.parent.window.floatingView.findViewById(R.id.search_ed_drivername);
            EditText edt_numregistry = (EditText) this.parent.window.floatingView.findViewById(R.id.search_ed_numregistry);
            EditText edt_radius = (EditText) this.parent.window.floatingView.findViewById(R.id.search_ed_radius);
            EditText edt_phone = (EditText) this.parent.window.floatingView.findViewById(R.id.search_ed_phone);
            AutoCompleteTextView auto_company = (AutoCompleteTextView) this.parent.window.floatingView.findViewById(R.id.search_auto_company);
            String company = auto_company.getText().toString().trim();
            String driverName = edt_drivername.getText().toString().trim();
            String numberRegistry = edt_numregistry.getText().toString().trim();
            String radius = edt_radius.getText().toString().trim();
            String phone = edt_phone.getText().toString().trim();

            // Each value was trimmed, so a field holding only spaces counts as empty.
            if (company.equalsIgnoreCase("") && driverName.equalsIgnoreCase("") && numberRegistry.equalsIgnoreCase("") &&
                    radius.equalsIgnoreCase("") && phone.equalsIgnoreCase("")) {
                MessageDialogFragment.newInstance(R.string.title_notice, "Please enter text",
                        this.parent.window.getString(R.string.label_ok)).show(this.parent.window.getSupportFragmentManager(), "msgmotice");
            } else {
                // A blank or non-numeric radius leaves iRadius at 0; for example "abc" sends "0"
                // and "15" sends "15".
                int iRadius = 0;
                try {
                    iRadius = Integer.parseInt(radius);
                } catch (Exception e) {
                }
                AppHelper.hideKeyboard(this.parent.window); // hide bàn phím khi click
                // The location is refreshed just before the check; if it stays null the search is
                // dropped without a message.
                this.parent.window.updateCurrentLocation();
                if (this.parent.window.currentLocation != null) {
                    // Argument order: company, name, registry, phone and radius, then
                    // currentLocation.longitude before currentLocation.latitude.
                    new SearchDriverByFormTask(this.parent.window).execute(company, driverName,
                            numberRegistry, phone, "" + iRadius, "" + this.parent.window.currentLocation.longitude,
                            "" + this.parent.window.currentLocation.latitude);
                }
            }
        }
    }
}
