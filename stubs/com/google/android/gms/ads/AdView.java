// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads): a plain empty view; loadAd serves nothing
// and notifies nobody.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	/**
	 * Skips the real view's check that an ad size and an ad unit id were set.
	 */
	public void loadAd(AdRequest request) {
	}
}
