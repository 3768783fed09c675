package dvms.easygo.util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps the interstitial so the load callback acts on the same instance that was requested.
 */
class AdLoadListener extends AdListener {
	private final InterstitialAd fullAd;
	AdLoadListener(InterstitialAd interstitialAd) {
		fullAd = interstitialAd;
	}
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		AppHelper.logError("Load OK con de");
		fullAd.show();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		AppHelper.logError("Ads Faile to load");
		String errorMessage = "";
		// Codes not listed here leave the message empty, so an empty line is logged.
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorMessage = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorMessage = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorMessage = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorMessage = "No fill";
			break;
		}
		AppHelper.logInfo("***********");
		AppHelper.logError(errorMessage);
		AppHelper.logInfo("***********");
	}
}
