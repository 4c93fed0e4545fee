package com.vm5.adplay;

/**
 * The listener interface for receiving ad state events.
 *
 */
public interface AdplayListener {

    public void onAdReady(String adId);

    public void onAdShown(String adId);

    public void onAdError(String adId, AdplayErrorCode error);

    /**
     * closeReason tells how the ad was left; see AdplayCloseCode for values.
     */
    public void onAdClosed(String adId, AdplayCloseCode closeReason);

    public void onAdClicked(String adId);
}
