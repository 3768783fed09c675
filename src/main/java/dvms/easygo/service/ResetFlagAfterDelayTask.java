package dvms.easygo.service;

import dvms.easygo.util.AppHelper;

/**
 * Scheduled 10 s after a state 3, 4 or 5 push; re-enables order alerts. The task field is never read.
 */
class ResetFlagAfterDelayTask implements Runnable {
	final GcmMessageTask task;
	ResetFlagAfterDelayTask(GcmMessageTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		AppHelper.orderAlertEnabled = true;
	}
}
