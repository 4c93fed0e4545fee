// Stand-in for Google Mobile Ads (UnifiedNativeAd, old native-ad API): the stand-in delivers none.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
	public abstract String getHeadline();

	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
	}
}
