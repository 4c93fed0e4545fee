// Stand-in for Google Mobile Ads (AdView): a banner view that loads no ad and tells its
// listener so (onAdFailedToLoad with a network error).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdSize adSize;
	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		AdListener.failLater(listener);
	}

	/**
	 * Always false here; the real view reports true while a request runs.
	 */
	public boolean isLoading() {
		return false;
	}

	public void destroy() {
		listener = null;
	}
}
