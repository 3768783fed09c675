// Stand-in for com.google.android.gms.location.LocationServices (Google Play Services location). The fused
// provider hands on to android.location.LocationManager (which Robolectric provides): requestLocationUpdates
// registers on every provider except "passive" and forwards each fix on the main looper; getLastLocation gives
// the newest last-known fix of all providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
		private final Map<LocationListener, android.location.LocationListener> registered =
				new HashMap<LocationListener, android.location.LocationListener>();

		@Override
		public Location getLastLocation(GoogleApiClient client) {
			LocationManager manager = manager(client);
			Location best = null;
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			return best;
		}

		@Override
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			removeLocationUpdates(client, listener);
			android.location.LocationListener forward = listener::onLocationChanged;
			registered.put(listener, forward);
			LocationManager manager = manager(client);
			for (String provider : manager.getAllProviders()) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					// Zero interval and distance ignore the request, unlike the library, which
					// follows its interval and priority.
					manager.requestLocationUpdates(provider, 0L, 0f, forward, Looper.getMainLooper());
				}
			}
		}

		@Override
		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener forward = registered.remove(listener);
			if (forward != null) {
				manager(client).removeUpdates(forward);
			}
		}

		private LocationManager manager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	};

	private LocationServices() {
	}
}
