// Stand-in for com.google.analytics.tracking.android.EasyTracker (Google Analytics v3): no analytics service,
// activityStart/activityStop record nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * getInstance ignores the context, while the real EasyTracker loads its configuration from it.
 */
public final class EasyTracker {
	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
