package dvms.easygo.util;

/**
 * Stops whichever screen player is current when it runs, even one started after the delay was
 * scheduled.
 */
class StopScreenSoundTask implements Runnable {
	@Override
	public void run() {
		AppHelper.stopScreenSound();
	}
}
