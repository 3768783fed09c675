/*
 * Builds the drawer rows from MenuEntry items. The entry type, the list position and the user type
 * in AppData decide how each button looks, whether it shows and which listener it gets. Type-1
 * entries share one DrawerClickListener that reads the row position from TAG_POS, and type-2
 * entries get a SettingsClickListener. That listener's yes/no dialog reports back through the
 * Callback interface, and onComplete then opens driver registration. The context must be the
 * ActivityWindow itself and its application must be AppData, or the constructor's casts fail.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import dvms.easygo.ActivityDriverReg;
import dvms.easygo.ActivityWindow;
import dvms.easygo.R;
import callback.Callback;
import dialog.MessageDialogFragment;
import dvms.easygo.model.AppData;
import dvms.easygo.model.MenuEntry;

import java.util.List;

/**
 * Drawer menu; items are MenuEntry objects whose list position drives both layout and click
 * behaviour.
 */
public class DrawerAdapter extends BaseAdapter implements Callback {
    Context context;
    List items;
    /**
     * The same object as context, kept with its concrete type for the drawer layout, map, marker
     * and fragment manager.
     */
    ActivityWindow window;
    /**
     * Milliseconds that DrawerClickListener waits before running the history and role-change
     * runnables.
     */
    int delay = 500;
    /**
     * The click listeners read this to choose actions by user type; getView refreshes it on each
     * bind.
     */
    AppData appData;
    /**
     * One instance serves every type-1 row; it tells rows apart by their TAG_POS tag, not by which
     * button was clicked.
     */
    private View.OnClickListener clickListener = new DrawerClickListener(this);

    public DrawerAdapter(Context context, List items) {
        this.context = context;
        this.appData = (AppData) context.getApplicationContext();
        this.items = items;
        window = (ActivityWindow) context;
    }

    @Override
    public void onComplete() {

        // Started from the window, so the result returns to it under request code 112. The flag
        // goes inside a bundle under "packagebundle", the same shape DrawerClickListener builds
        // for its update case.
        Intent driver = new Intent(window, ActivityDriverReg.class);
        Bundle bundle = new Bundle();
        // User type 0 opens registration in create mode, type 1 in update mode, both with
        // request code 112; type 3 only shows a notice, and any other value does nothing.
        if (appData.getUserType() == 0) {
            bundle.putBoolean("flagupdate", false);
            driver.putExtra("packagebundle", bundle);
            window.startActivityForResult(driver, 112);

        } else if (appData.getUserType() == 1) {

            bundle.putBoolean("flagupdate", true);
            driver.putExtra("packagebundle", bundle);

            window.startActivityForResult(driver, 112);


        } else if (appData.getUserType() == 3) {
            MessageDialogFragment.newInstance(
                    R.string.title_notice,
                    R.string.msg_driver_setting_from_drivertocustomer,
                    window.getString(R.string.label_ok)).show(window.getSupportFragmentManager(),
                    "msgnotice");


        }

    }

    /**
     * Only swaps the backing list; rows follow the new list only after notifyDataSetChanged.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        // The id is the row position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Re-read on every bind so visibility and labels follow the current user type.
        appData = (AppData) context.getApplicationContext();
        View view = convertView;
        DrawerButtonHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_drawer_item, null);
            holder = new DrawerButtonHolder();
            holder.button = (Button) view.findViewById(R.id.custom_drawer_btn);
            view.setTag(R.id.TAG_HOLD_VIEW, holder);
        } else {
            holder = (DrawerButtonHolder) view.getTag(R.id.TAG_HOLD_VIEW);
        }
        MenuEntry item = (MenuEntry) items.get(position);
        holder.button.setText(item.getTitle());
        // A recycled row may have been hidden for another type or position.
        holder.button.setVisibility(View.VISIBLE);

        // Worked cases for type-1 rows: with user type 0, position 2 is hidden. With user type 3,
        // position 2 shows label_driver_on in place of its title and position 3 is hidden. With
        // user type 1, position 2 stays shown.
        if (item.getType() == 1) {
            holder.button
                    .setBackgroundResource(R.drawable.selector_btn_white_nhat);
            holder.button.setTextColor(context.getResources().getColorStateList(
                    R.color.color_tv_green));
            // DrawerClickListener switches on this tag, so each menu action is tied to list order,
            // not to the entry object.
            holder.button.setTag(R.id.TAG_POS, position);
            holder.button.setOnClickListener(clickListener);
            if ((appData.getUserType() == 0)
                    && position == 2) {
                holder.button.setVisibility(Button.GONE);
            }
            if ((appData.getUserType() == 3)) {
                if (position == 2) {
                    holder.button.setText(R.string.label_driver_on);
                } else if (position == 3) {
                    holder.button.setVisibility(Button.GONE);
                }
            }
            if ((appData.getUserType() == 1)
                    && position == 2) {
                holder.button.setVisibility(View.VISIBLE);
            }
        } else if (item.getType() == 2) {
            holder.button
                    .setBackgroundResource(R.drawable.selector_btn_orange_green);
            holder.button.setOnClickListener(new SettingsClickListener(this));
        }

        return view;
    }

}
