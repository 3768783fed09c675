/*
 * Forwards list item clicks to the activity held by a search task, so the activity handles each
 * selected row.
 */
package dvms.easygo.task;

import android.view.View;
import android.widget.AdapterView;

class ResultClickListener implements AdapterView.OnItemClickListener {
    final SearchDriverByFormTask task;

    ResultClickListener(SearchDriverByFormTask task) {
        this.task = task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked View is not passed on; only the parent, position and row id reach the
        // activity.
        task.activity.onDriverItemClick(parent, position, id);
    }
}
