// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play Services maps). Nothing is drawn: the map keeps
// its markers, polylines, camera, map type and listeners in memory so that tests can read them (the get...Listener
// methods and getMarkers/getPolylines are the stand-in's own, for tests) and fire the listeners themselves.
// The my-location layer reads android.location.LocationManager: getMyLocation gives the newest last-known fix and,
// while it is enabled and an OnMyLocationChangeListener is set, each new fix is handed to that listener.
// OnMapLoadedCallback is called once, on the main looper, after the map was made.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private int nextMarkerId;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
	private int mapType = 1;
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private boolean loaded;
	private boolean layerListening;

	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private OnMapLoadedCallback onMapLoadedCallback;

	private final android.location.LocationListener layerListener = location -> {
		if (onMyLocationChangeListener != null) {
			onMyLocationChangeListener.onMyLocationChange(location);
		}
	};

	private final Runnable loadedRunnable = new Runnable() {
		@Override
		public void run() {
			loaded = true;
			OnMapLoadedCallback callback = onMapLoadedCallback;
			onMapLoadedCallback = null;
			if (callback != null) {
				callback.onMapLoaded();
			}
		}
	};

	GoogleMap(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		handler.post(loadedRunnable);
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public final void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (nextMarkerId++), options, markers);
		markers.add(marker);
		return marker;
	}

	public final Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/** Removes every marker and polyline. */
	public final void clear() {
		for (Marker marker : new ArrayList<Marker>(markers)) {
			marker.remove();
		}
		polylines.clear();
	}

	public final int getMapType() {
		return mapType;
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	public final void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	/**
	 * No permission check here, while the real map throws SecurityException without location
	 * permission.
	 */
	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateLayer();
	}

	/** The newest last-known fix of the device's providers while the my-location layer is on, else null. */
	public final Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		Location best = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
		updateLayer();
	}

	/** Called once when the map has loaded; if it already has, on the next turn of the main looper. */
	public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
		if (loaded) {
			handler.post(loadedRunnable);
		}
	}

	private void updateLayer() {
		boolean listen = myLocationEnabled && onMyLocationChangeListener != null;
		if (listen == layerListening) {
			return;
		}
		layerListening = listen;
		if (!listen) {
			locationManager.removeUpdates(layerListener);
			return;
		}
		for (String provider : locationManager.getAllProviders()) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				locationManager.requestLocationUpdates(provider, 0L, 0f, layerListener, Looper.getMainLooper());
			}
		}
	}

	// ---- stand-in only: read the state and the listeners (a test fires a listener by calling it) ----

	/** The markers now on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The polylines now on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public OnMyLocationChangeListener getOnMyLocationChangeListener() {
		return onMyLocationChangeListener;
	}
}
