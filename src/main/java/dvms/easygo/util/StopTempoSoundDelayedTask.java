package dvms.easygo.util;

import android.media.MediaPlayer;

/**
 * Stops the tempo player that was current when the delay was scheduled; a later play's player is
 * left to its own delayed stop.
 */
class StopTempoSoundDelayedTask implements Runnable {
	private final MediaPlayer player = AppHelper.tempoPlayer;

	@Override
	public void run() {
		if (player != AppHelper.tempoPlayer) {
			return;
		}
		AppHelper.stopTempoSound();
	}
}
