// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): no ad is ever loaded, so
// show() does nothing and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	/**
	 * Skips the real check that an ad unit id was set before loading.
	 */
	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
