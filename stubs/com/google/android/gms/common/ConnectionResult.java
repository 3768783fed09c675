// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play Services common).
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
