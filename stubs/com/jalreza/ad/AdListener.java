/*
 * Stands in for the ad vendor's ad view listener, which is not in the source.
 */
package com.jalreza.ad;

public interface AdListener {
	void onError(BaseAdView adview, AdErrorCode adErrorCode);

	void onFailed(BaseAdView adview);

	void onReceived(BaseAdView adview);
}
