// Stand-in for Google Mobile Ads (CustomEventBannerListener, old mediation API): a custom banner's events.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {
	void onAdLoaded(View view);
}
