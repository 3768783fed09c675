/*
 * Handles clicks on the drawer's type-1 buttons by switching on the position stored under TAG_POS,
 * so each action is bound to a fixed list index. Every action works through the owning
 * DrawerAdapter's window, context, appData, items and delay. History and role change are posted as
 * runnables that fire after the adapter's delay. Positions 0, 1, 2, 4 and 5 close the drawer, 6
 * and 7 leave it open, and positions without a case do nothing.
 */
package adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import dvms.easygo.ActivityChangePass;
import dvms.easygo.ActivityDriverReg;
import dvms.easygo.R;
import dvms.easygo.dialog.ChooseLanguageDialogFragment;
import dialog.ConfirmDialogFragment;
import dvms.easygo.dialog.DialogListener;
import dialog.MessageDialogFragment;
import dvms.easygo.model.MenuEntry;
import dvms.easygo.util.AppHelper;

class DrawerClickListener implements View.OnClickListener {

    final DrawerAdapter adapter;

    DrawerClickListener(DrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Set before the switch, so even a position with no case turns AppHelper.soundEnabled off.
        AppHelper.soundEnabled = false;
        // Only type-1 rows carry this tag; the switch depends on it holding an Integer position.
        int position = (Integer) v.getTag(R.id.TAG_POS);
        switch (position) {
            case 0:// language
                ChooseLanguageDialogFragment dialogLang = ChooseLanguageDialogFragment.newInstance();
                dialogLang.show(adapter.window.getSupportFragmentManager(), "dialogchooselang");
                // The window must implement DialogListener, or this cast throws after the dialog
                // is already showing.
                dialogLang.setListener((DialogListener) adapter.window);
                adapter.window.getDrawerLayout().closeDrawer(Gravity.START);

                break;
            case 1:// history
                AppHelper.logInfo("History");

                // The Handler uses the clicking thread's looper. The history screen opens
                // adapter.delay (500 ms) later, while the drawer starts closing at once.
                new Handler().postDelayed(new OpenHistoryRunnable(this), adapter.delay);

                adapter.window.getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case 2:// On/Off role
                AppHelper.logInfo("Driver ON/OFF");
                adapter.window.getDrawerLayout().closeDrawer(Gravity.START);

                // There are two checks and one error: no network and no marker from the window
                // both show the same msg_eror_internet notice.
                if (AppHelper.isNetworkAvailable(adapter.context)) {

                    if (adapter.window.getMyMarker() != null) {

                        // User type is read when the runnable fires, not now.
                        new Handler().postDelayed(new ChangeRoleRunnable(this), adapter.delay);
                    } else {
                        MessageDialogFragment errorDialog = MessageDialogFragment
                                .newInstance(R.string.title_notice,
                                        R.string.msg_eror_internet,
                                        adapter.window.getString(R.string.label_ok));
                        errorDialog.show(adapter.window.getSupportFragmentManager(),
                                "msgError");
                    }

                } else {
                    MessageDialogFragment errorDialog = MessageDialogFragment
                            .newInstance(R.string.title_notice,
                                    R.string.msg_eror_internet,
                                    adapter.window.getString(R.string.label_ok));
                    errorDialog.show(adapter.window.getSupportFragmentManager(), "msgError");
                }
                break;

            case 4://satelite
                adapter.window.getDrawerLayout().closeDrawer(Gravity.START);
                // With no map, this case only closes the drawer.
                if (adapter.window.getGoogleMap() != null) {

                    // map type 2 is satellite, 1 is normal
                    if (adapter.window.getGoogleMap().getMapType() != 2) {
                        adapter.window.getGoogleMap().setMapType(2);
                        adapter.window.getDrawerLayout().closeDrawer(Gravity.START);
                        ((MenuEntry) adapter.items.get(4)).setTitle(adapter.context.getString(R.string.label_satelite_off));
                    } else {
                        adapter.window.getGoogleMap().setMapType(1);
                        adapter.window.getDrawerLayout().closeDrawer(Gravity.START);
                        ((MenuEntry) adapter.items.get(4)).setTitle(adapter.context.getString(R.string.label_satelite_on));
                    }
                    // Rebinds the rows so entry 4's new title shows. Switching to type 2 labels it
                    // label_satelite_off, and switching to 1 labels it label_satelite_on.
                    adapter.notifyDataSetChanged();
                }

                break;

            case 5:// logout
                adapter.window.getDrawerLayout().closeDrawer(Gravity.START);
                AppHelper.logDebug("Logout");

                // Only the confirmation dialog is shown here; nothing is logged out in this
                // listener.
                ConfirmDialogFragment logoutDialog = ConfirmDialogFragment
                        .newInstance(R.string.label_dialog_logout);
                logoutDialog.show(adapter.window.getSupportFragmentManager(),
                        "dialoglogout");
                break;

            case 6:// edit driver info or change password

                if (AppHelper.isNetworkAvailable(adapter.context)) {

                    // Types 0 and 3 open ActivityChangePass and type 1 opens ActivityDriverReg in
                    // update mode. Any other type does nothing.
                    if (adapter.appData.getUserType() == 0
                            || adapter.appData.getUserType() == 3) {

                        Intent driver = new Intent(adapter.context,
                                ActivityChangePass.class);
                        adapter.context.startActivity(driver);
                    } else if (adapter.appData.getUserType() == 1) {

                        Intent driver = new Intent(adapter.context,
                                ActivityDriverReg.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("flagupdate", true);
                        driver.putExtra("packagebundle", bundle);

                        // Started with startActivity, not for a result, unlike
                        // DrawerAdapter.onComplete, so no request code comes back.
                        adapter.context.startActivity(driver);
                    }

                } else {

                    MessageDialogFragment errorDialog = MessageDialogFragment
                            .newInstance(R.string.title_notice,
                                    R.string.msg_eror_internet,
                                    adapter.window.getString(R.string.label_ok));
                    errorDialog.show(adapter.window.getSupportFragmentManager(), "msgError");

                }

                break;
            case 7:
                // Opens change password for every user type, without the network check that case 6
                // makes.
                Intent change = new Intent(adapter.context,
                        ActivityChangePass.class);
                adapter.context.startActivity(change);

                break;

            default:
                break;
        }
    }

}
