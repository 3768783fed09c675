// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): a request that no ad service ever sees.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		/**
		 * The id is dropped here, while the real builder records each test device.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
