// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play Services common): the stand-in
// services are always there, so the check answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Always false here, while the real method is true for codes such as SERVICE_MISSING.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/** A plain dialog (never needed while the check answers SUCCESS). */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Google Play services error " + errorCode);
		return dialog;
	}
}
