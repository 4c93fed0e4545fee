/*
 * Adapts this SDK's banner view to the Google Mobile Ads custom-event banner interface.
 * requestBannerAd splits the server parameter into an app id and an optional log level, validates
 * them and the requested AdSize, then picks the closest standard AdSize through findBestSize and
 * isSizeAppropriate. It builds a GNAdMediationView of that size, wires a GNAdEventListener that
 * turns view events into CustomEventBannerListener calls, and starts the view's ad loop. The first
 * received ad stops the loop and is handed to AdMob, and onDestroy stops the loop and clears the
 * view that the last request created.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

/**
 *
 * SDK AdMob Adapter class.
 * This class implements CustomEventBanner.
 *
 */
public class GNAdMediationAdapter implements CustomEventBanner {
    /**
     * Value above every android.util.Log priority, used when no level or "none" is given; a level
     * other than info, warn or none leaves whatever the previous request set.
     */
    private int logPriority = Integer.MAX_VALUE;
    private GNAdMediationView adView;
    private GNAdLogger logger;

    private static final String LOG_TAG = "GNAdMediationAdapter-2.0.0";

    /**
     * Requests a banner ad.
     * @param context A Context of the application package implementing
     *            this class.
     * @param listener A listener to notify the Google Mobile Ads SDK when a
     *            custom event banner has received an ad, failed to receive an ad,
     *            been clicked, will present a full screen view, dismissed the full
     *            screen view, or will leave the application.
     * @param serverParameter A string parameter that clients can set within the
     *            AdMob web interface.
     * @param size The AdSize of the banner ad to request.
     * @param mediationAdRequest A MediationAdRequest instance with data that
     *            describes the ad request.
     * @param customEventExtra A Bundle with extra values which could be added to
     *            the mediation custom event.
     */
    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, final String serverParameter, final AdSize size,
            final MediationAdRequest mediationAdRequest, final Bundle customEventExtra) {

        // Every failure path reports error code 1 to AdMob and returns before any view is created.
        if (serverParameter == null || serverParameter.length() == 0) {
            Log.e(LOG_TAG, "requestBannerAd :  Mediation Parameter AppId is empty.");
            listener.onAdFailedToLoad(1);
            return;
        }

        String appId = "";
        String loglevel = "";

        // Expected form is "appId" or "appId,level", e.g. "12345,warn" gives appId "12345" and
        // loglevel "warn"; ",warn" gives an empty appId, which the number check below rejects.
        String[] mediationParameters = serverParameter.split(",");

        if (mediationParameters.length > 0) {
            appId = mediationParameters[0];
        }

        if (mediationParameters.length > 1) {
            loglevel = mediationParameters[1];
        }

        if (loglevel == null || loglevel.length() == 0) {
            logPriority = Integer.MAX_VALUE;
        } else {
            if (loglevel.equalsIgnoreCase("info")) {
                logPriority = Log.INFO;
            } else if (loglevel.equalsIgnoreCase("warn")) {
                logPriority = Log.WARN;
            } else if (loglevel.equalsIgnoreCase("none")) {
                logPriority = Integer.MAX_VALUE;
            }
        }

        // The parsed number is discarded; this only rejects ids that are not decimal ints,
        // including ones that overflow int, and the original string is what reaches the view.
        try {
            Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "requestBannerAd :  Mediation Parameter AppId is not number:" + appId);
            listener.onAdFailedToLoad(1);
            return;
        }

        logger = new GNAdLogger(LOG_TAG, logPriority);

        if (null != size) {

            logger.info(LOG_TAG, "requestBannerAd :  AdSize=" + size.toString() + " AppId=" + appId + " start.");

        }

        // Negative dimensions are rejected here; a zero dimension passes but makes findBestSize
        // return null, since no standard size fits within 0.8 to 1.25 of zero.
        if (size.getWidth() < 0 || size.getHeight() < 0) {
            Log.e(LOG_TAG, "requestBannerAd :  Invalid GNAdSize.");
            listener.onAdFailedToLoad(1);
            return;
        }

        AdSize bestSize = findBestSize(size);

        if (bestSize == null) {
            Log.e(LOG_TAG, "requestBannerAd :  Can not find best size for AdSize.");
            listener.onAdFailedToLoad(1);
            return;
        }
        
        logger.info(LOG_TAG, "requestBannerAd : bestAdSize:" + bestSize.getWidth() + "x" + bestSize.getHeight());
        
        // The view gets the chosen standard size, not the requested one, and accepts taps only.
        adView = new GNAdMediationView(context, GNAdSize.fromSize(bestSize.getWidth(), bestSize.getHeight()), GNTouchType.TAP);
        adView.setLogPriority(logPriority);
        adView.setAppId(appId);

        // Internal browser opening reports clicked then opened and its closing reports closed;
        // external browser opening reports clicked then left application.
        adView.setListener((new GNAdEventListener() {

            @Override
            public boolean shouldOverrideClick(final String url) {
                return false;
            }

            @Override
            public void onStartInternalBrowser(final GNAdView view) {
                logger.info(LOG_TAG, "onStartInternalBrowser :  InternalBrowser Startup for Ad clicked.");
                listener.onAdClicked();
                listener.onAdOpened();
            }

            @Override
            public void onTerminateInternalBrowser(final GNAdView view) {
                logger.info(LOG_TAG, "onTerminateInternalBrowser :  InternalBrowser Terminate.");
                listener.onAdClosed();
            }

            @Override
            public void onFailedToReceiveAd(final GNAdView view) {
                logger.info(LOG_TAG, "onFaildToReceiveAd :  Failed to receive Ad.");
                listener.onAdFailedToLoad(1);
            }

            @Override
            public void onStartExternalBrowser(final GNAdView view) {
                logger.info(LOG_TAG, "onStartExternalBrowser :  ExternalBrowser Startup for Ad clicked.");
                listener.onAdClicked();
                listener.onAdLeftApplication();
            }

            @Override
            public void onReceiveAd(final GNAdView view) {
                // Stops the loop started below so the view AdMob now holds is not reloaded by this
                // adapter after the first ad.
                adView.stopAdLoop();
                logger.info(LOG_TAG, "onReceiveAd :  Received Ad.");
                listener.onAdLoaded(adView);
            }
        }));

        // Must follow setListener so the first load result reaches AdMob.
        adView.startAdLoop();
    }

    @Override
    public void onDestroy() {
        // adView stays null when the request failed validation, so the check is needed.
        if (null != adView) {
            adView.stopAdLoop();
            adView.clearAdView();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * True only when both candidate dimensions lie within 0.8 to 1.25 times the request; for
     * 320x50 that is width 256 to 400 and height 40 to 62.5, so BANNER 320x50 fits and FULL_BANNER
     * 468x60 does not.
     */
    public boolean isSizeAppropriate(AdSize pSize, int width, int height) {
        int adRequestBannerWidth = pSize.getWidth();
        int adRequestBannerHeight = pSize.getHeight();

        float widthRatio = 1.25f;
        float heightRatio = 1.25f;

        if (width > adRequestBannerWidth * widthRatio || width < adRequestBannerWidth * 0.8f || height > adRequestBannerHeight * heightRatio
                || height < adRequestBannerHeight * 0.8f) {
            return false;
        }

        return true;
    }

    /**
     * Among the six standard sizes that pass isSizeAppropriate, returns the one whose area is
     * nearest the requested area, or null if none pass.
     */
    public AdSize findBestSize(AdSize pSize) {
        AdSize[] prettySizes = new AdSize[6];
        prettySizes[0] = AdSize.BANNER;
        prettySizes[1] = AdSize.FULL_BANNER;
        prettySizes[2] = AdSize.LARGE_BANNER;
        prettySizes[3] = AdSize.LEADERBOARD;
        prettySizes[4] = AdSize.MEDIUM_RECTANGLE;
        prettySizes[5] = AdSize.WIDE_SKYSCRAPER;

        AdSize arg = pSize;
        float greatestRatio = 0.0f;
        AdSize best = null;

        int width = arg.getWidth();
        int height = arg.getHeight();
        for (int i = 0; i < prettySizes.length; i++) {
            AdSize sz = prettySizes[i];
            int szwidth = sz.getWidth();
            int szheight = sz.getHeight();

            if (isSizeAppropriate(arg, szwidth, szheight)) {
                // The area ratio is folded below 1 so that half and double the requested area
                // score the same; a 320x50 request scores BANNER at 1.0. Strict comparison keeps
                // the earlier array entry on a tie.
                float currentRatio = (float) (szwidth * szheight) / (width * height);
                if (currentRatio > 1.0f) {
                    currentRatio = 1.0f / currentRatio;
                }
                if (currentRatio > greatestRatio) {
                    greatestRatio = currentRatio;
                    best = sz;
                } 
            } 
        }
        return best;
    }
}
