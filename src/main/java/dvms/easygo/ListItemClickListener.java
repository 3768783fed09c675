/*
 * Forwards a tap on a list row to onDriverItemClick of the activity held by the given
 * StarClickListener, passing the adapter, position and id but not the row view.
 */
package dvms.easygo;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final StarClickListener starListener;
    ListItemClickListener (StarClickListener listener) {
        this.starListener = listener;
    }


        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            starListener.activity.onDriverItemClick(adapter, position, id);
        }

}
