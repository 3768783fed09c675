/*
 * Forwards a tap on a row of the distance driver list to the owning ActivityWindow's
 * onDriverItemClick, reaching the activity through the DistanceClickListener that created it; the
 * row view itself is not passed on.
 */
package dvms.easygo;

import android.view.View;
import android.widget.AdapterView;

class DistanceItemClickListener implements AdapterView.OnItemClickListener {
	final DistanceClickListener distanceListener;
	DistanceItemClickListener(DistanceClickListener listener) {
		this.distanceListener = listener;
	}


		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			distanceListener.activity.onDriverItemClick(adapter, position, id);
		}

}
