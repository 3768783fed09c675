/*
 * Binder that hands bound clients the GCMIntentService instance passed to its constructor.
 */
package dvms.easygo.service;

import android.os.Binder;

public class ServiceBinder extends Binder {
	final GCMIntentService service;

	public ServiceBinder(GCMIntentService service) {
		this.service = service;
	}

	public GCMIntentService getService() {
		return service;
	}
}
