package dvms.easygo.util;

import android.media.MediaPlayer;

/**
 * Stops the screen player that was current when the delay was scheduled; a later play's player is
 * left to its own delayed stop.
 */
class StopScreenSoundTask implements Runnable {
	private final MediaPlayer player = AppHelper.screenOnPlayer;

	@Override
	public void run() {
		if (player != AppHelper.screenOnPlayer) {
			return;
		}
		AppHelper.stopScreenSound();
	}
}
