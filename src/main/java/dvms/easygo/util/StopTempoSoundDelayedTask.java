package dvms.easygo.util;

/**
 * Stops whichever tempo player is current when it runs, even one started after the delay was
 * scheduled.
 */
class StopTempoSoundDelayedTask implements Runnable {
	@Override
	public void run() {
		AppHelper.stopTempoSound();
	}
}
