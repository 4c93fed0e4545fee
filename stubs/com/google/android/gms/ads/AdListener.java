// Stand-in for Google Mobile Ads (AdListener): the events of an ad, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	/** The stand-in reaches no ad server: every load ends in a network error, posted later as a real load would be. */
	static void failLater(final AdListener listener) {
		if (listener == null)
			return;
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			}
		});
	}
}
