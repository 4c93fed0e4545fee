/*
 * Callbacks through which the ad view reports a loaded ad or a failure code.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

public interface RakutenAdViewListener {
    void onAdLoaded();
    void onAdFailed(String description, int errorCode);
}
