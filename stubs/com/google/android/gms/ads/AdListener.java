// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads). The stand-in ads never load, so these
// callbacks are never called.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
