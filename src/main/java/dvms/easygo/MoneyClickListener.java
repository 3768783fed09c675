/*
 * Opens the fare-estimate form when the money icon is tapped in ActivityWindow. As with the
 * distance icon, a repeat tap on the selected icon is ignored and another icon's selection is
 * cleared. The floating panel is then replaced by the address form, which animates in from the
 * top, and the drawer is closed. The taxi field gets the activity's autocomplete, the OK button
 * gets a MoneyConfirmClickListener that works out the estimate, and the start-location image gets
 * the activity's chooseStartClick.
 */
package dvms.easygo;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import dvms.easygo.util.AppHelper;

class MoneyClickListener implements View.OnClickListener {
    final ActivityWindow activity;

    MoneyClickListener(ActivityWindow window) {
        this.activity = window;
    }

    @Override
    public void onClick(View v) {
        
        AppHelper.logInfo("Click Money");
        // When offline, the tap does nothing at all, not even logging a message.
        if (AppHelper.isNetworkAvailable(activity)) {
            if (activity.selectedIcon != null) {
                if (activity.selectedIcon == v) {
                    return;
                } else {
                    if (activity.selectedIcon != v) {
                        activity.selectedIcon.setSelected(false);
                    }
                }
            }
            // selectedIcon is updated before the form is shown, so the next tap on this same icon
            // returns early.
            activity.selectedIcon = v;

            //Get form view
            activity.showFloatingView(R.layout.layout_form_search_address);
            
            View view = activity.findViewById(R.id.view_scroll);
            Animation anim = AnimationUtils.loadAnimation(activity,
                    R.anim.anim_enter_from_top);
            view.startAnimation(anim);
            
            if (activity.drawerLayout
                    .isDrawerOpen(Gravity.START)) {
                activity.drawerLayout.closeDrawer(
                        Gravity.START);
            }
            // The selected state is toggled on every tap that gets this far.
            if (!v.isSelected()) {
                v.setSelected(true);
            }else{
                v.setSelected(false);
            }
            
            // These lookups use floatingView, which must already hold the form that
            // showFloatingView inflated above.
            AutoCompleteTextView autoFrom = (AutoCompleteTextView) activity.floatingView
                    .findViewById(R.id.form_auto_ed_taxi);
            
            activity.setupAutoComplete(autoFrom);
            Button okBtn = (Button)activity.floatingView.findViewById(R.id.form_btn_ok);
            okBtn.setOnClickListener(new MoneyConfirmClickListener(this));
            ImageView inputLocationButton = (ImageView) activity.floatingView
                    .findViewById(R.id.form_auto_img_from);
            inputLocationButton.setOnClickListener(activity.chooseStartClick);
        }
    }
    
}
