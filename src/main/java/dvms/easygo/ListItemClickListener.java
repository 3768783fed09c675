package dvms.easygo;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final ListClickListener listListener;
    ListItemClickListener (ListClickListener listener) {
        this.listListener = listener;
    }


        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            listListener.activity.onDriverItemClick(adapter, position, id);
        }

}
