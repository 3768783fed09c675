// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play Services maps): a real support
// Fragment whose view is a plain empty FrameLayout (no map is drawn) and which hands out its in-memory GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getMap();
		return new FrameLayout(inflater.getContext());
	}

	/** The map, or null while the fragment is not attached to a context. */
	public final GoogleMap getMap() {
		// The map is made as soon as a context exists, while the real fragment gives null until
		// onCreateView has run.
		if (map == null && getContext() != null) {
			map = new GoogleMap(getContext().getApplicationContext());
		}
		return map;
	}
}
