// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Play Services maps): nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	public static int initialize(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
