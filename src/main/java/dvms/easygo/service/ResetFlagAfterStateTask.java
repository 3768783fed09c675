package dvms.easygo.service;

import dvms.easygo.util.AppHelper;

/**
 * Scheduled 10 s after a state 3 push; re-enables order alerts. The task field is never read.
 */
class ResetFlagAfterStateTask implements Runnable {
	final GcmMessageTask task;
	ResetFlagAfterStateTask(GcmMessageTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		AppHelper.orderAlertEnabled = true;
	}
}
