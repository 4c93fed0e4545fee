/*
 * Callbacks a host gets when the banner shows an ad or fails, with a message and code.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.deprecated;

public interface RADBannerViewListener {

    void onAdLoaded(final RADBannerView view);

    void onAdFailed(final RADBannerView view, final String msg, final int errorCode);
}
