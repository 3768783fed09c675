/*
 * Opens the driver-search form when a menu icon is tapped and a network is available. It tracks
 * the selected icon on the window, ignores a second tap on the same icon and otherwise clears the
 * old icon's selection, then shows the animated form, closes the side drawer and wires the form's
 * OK button to SearchSubmitListener. The company field's suggestions come from preferences: a
 * stored count and one entry per index.
 */
package dvms.easygo;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import dvms.easygo.util.AppHelper;

class SearchFormClickListener implements View.OnClickListener {
    final ActivityWindow window;

    SearchFormClickListener(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if (AppHelper.isNetworkAvailable(window)) {
            if (window.selectedIcon != null) {
                // A repeat tap on the icon already selected returns at once, so the form is not
                // rebuilt.
                if (window.selectedIcon == v)
                    return;
                else if (window.selectedIcon != v) {
                    this.window.selectedIcon.setSelected(false);
                }
            }
            this.window.selectedIcon = v;
            this.window.showFloatingView(R.layout.layout_form_search_namedriver);
            final View formView = this.window.findViewById(R.id.view_scroll);
            final Animation animNote = AnimationUtils.loadAnimation(this.window, R.anim.anim_enter_from_top);
            formView.startAnimation(animNote);

            // Gravity.START means the leading edge, so the same call works in left-to-right and
            // right-to-left layouts.
            if (this.window.drawerLayout.isDrawerOpen(Gravity.START)) {
                this.window.drawerLayout.closeDrawer(Gravity.START);
            }

            if (!v.isSelected()) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
            Button okButton = (Button) this.window.floatingView.findViewById(R.id.search_btn_ok);
            AutoCompleteTextView companyInput = (AutoCompleteTextView) this.window.floatingView.findViewById(R.id.search_auto_company);
            int companyCount = 0;
            if (okButton != null)
                okButton.setOnClickListener(new SearchSubmitListener(this));

            // companySizeKey holds the count as text; with a count of 3 the names are read from
            // itemCompanyPrefix + 0, + 1 and + 2.
            companyCount = Integer.parseInt(AppHelper.getPref(this.window, AppHelper.companySizeKey));
            AppHelper.logError("size type = " + companyCount);
            if (companyCount > 0) {
                String[] companies = new String[companyCount];
                for (int i = 0; i < companyCount; i++) {
                    companies[i] = AppHelper.getPref(this.window, AppHelper.itemCompanyPrefix + i);
                }

                if (companies != null && companies.length > 0) {
                    // simple_dropdown_item_1line shows each company as a single line in the
                    // suggestion list.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.window,
                            android.R.layout.simple_dropdown_item_1line, companies);
                    companyInput.setAdapter(adapter);
                }
            }
        }
    }
}
