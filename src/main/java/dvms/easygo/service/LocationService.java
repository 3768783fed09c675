/*
 * Holds the ActivityWindow given through setActivity, which the binder's client reaches through
 * this service; until an activity is set, each start does nothing. Each start launches a new
 * DriverPositionTask, so the tasks from repeated alarms are separate.
 */
package dvms.easygo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import dvms.easygo.ActivityWindow;
import dvms.easygo.task.DriverPositionTask;

/**
 * Order-state tracking. ActivityWindow's alarm starts it every minute and TrackingConnection binds
 * it; each start polls the order state with DriverPositionTask for the bound ActivityWindow.
 */
public class LocationService extends Service {
	/**
	 * The binder is built with this service and returned for every bind.
	 */
	private final IBinder binder = new TrackingBinder(this);
	private ActivityWindow activity;

	public void setActivity(ActivityWindow activity) {
		this.activity = activity;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starts that arrive before setActivity, or after a restart in a new instance, launch no
		// task.
		if (activity != null) {
			new DriverPositionTask(activity).execute();
		}
		// START_STICKY asks the system to recreate the service after it is killed; the new
		// instance has no activity until one is set again.
		return Service.START_STICKY;
	}
}
