/*
 * The receiver does no work of its own; it forwards the push intent and returns at once.
 */
package dvms.easygo.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push broadcast and hands it to GCMIntentService under a wake lock, which
 * GCMIntentService releases with completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Setting the component explicitly sends the intent to the service in this package,
		// whatever action it carries.
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		// The wake lock is held from this point until it is released with the same intent.
		startWakefulService(context, intent.setComponent(comp));
		// Sets the result code for the ordered broadcast.
		setResultCode(Activity.RESULT_OK);
	}
}
