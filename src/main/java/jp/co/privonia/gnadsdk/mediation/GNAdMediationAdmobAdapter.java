/*
 * Adapts an AdMob banner to the SDK's mediation listener. requestBannerAd reads debug and
 * test-device options from the bundle, checks the unit id and size, and builds an AdView with this
 * object as its AdListener. AdMob's callbacks are then forwarded to the stored listener. pause,
 * resume and destroy act on that view. requestBannerAd must run before any callback, since each
 * callback uses bannerListener; onDestroy clears both the view and the listener.
 */
package jp.co.privonia.gnadsdk.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import jp.co.privonia.gnadsdk.banner.GNAdSize;

/**
 * Admob向けCustomEvent
 */

public class GNAdMediationAdmobAdapter extends AdListener implements GNAdCustomEventBanner {

    /**
     * Set on each request and cleared by onDestroy; each forwarded callback goes through it.
     */
    private GNAdCustomEventBannerListener bannerListener = null;
    private AdView adView = null;
    /**
     * Only gates the Log.i traces; errors are logged regardless.
     */
    private boolean debugMode = false;
    private String admobTestDevice = null;

    /**
     * Failing checks report error code 1 to the listener and return before any AdView is made.
     */
    @Override
    public void requestBannerAd(Context context, GNAdCustomEventBannerListener listener, String label, String appId, GNAdSize mediationSize, Bundle bundle) {

        // With a null bundle, debugMode and admobTestDevice keep values from an earlier call:
        // false and null on a new instance.
        if (bundle != null) {
            debugMode = bundle.getBoolean("DebugMode");
        }

        if (bundle != null) {
            admobTestDevice = bundle.getString("AdmobTestDevice");
        }

        bannerListener = listener;

        // appId(AdId)はadMobUnitIds[0]を使用する
        if (appId == null || appId.length() == 0) {
            Log.e("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + label + " Mediation Parameter AppId is empty.");
            listener.onAdFailedToLoad(1);// 設定ミス
            return;
        }

        String admobAdUnitId = "";
        // Only the first comma-separated id is used, so "idA,idB" gives "idA". A value of ","
        // splits to an empty array, leaving the id empty.
        String[] admobAdUnitIds = appId.split(",");
        if (admobAdUnitIds.length > 0) {
            admobAdUnitId = admobAdUnitIds[0];
        }

        // Width must be zero or more, or -1, AdMob's full-width value; -3 fails with code 1.
        if (mediationSize.Width >= 0 || mediationSize.Width == -1) {
            // OK;
        } else {
            Log.e("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + label + " Invalid GNAdSize:" + mediationSize.Width + "x" + mediationSize.Height);
            listener.onAdFailedToLoad(1);// 設定ミス
            return;
        }

        // Height must be zero or more, or -2, AdMob's auto-height value.
        if (mediationSize.Height >= 0 || mediationSize.Height == -2) {
            // OK;
        } else {
            Log.e("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + label + " Invalid GNAdSize:" + mediationSize.Width + "x" + mediationSize.Height);
            listener.onAdFailedToLoad(1);// 設定ミス
            return;
        }

        //リクエストパラメータをセットします.
        AdSize size = new AdSize(mediationSize.Width, mediationSize.Height);
        //AdView
        if (debugMode)
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + label + " AdSize=" + size.toString() + " adUnitID=" + admobAdUnitId + " start.");

        adView = new AdView(context.getApplicationContext());
        adView.setAdUnitId(admobAdUnitId);
        adView.setAdSize(size);
        // Registering this adapter routes AdMob's load, open, close and failure events to the
        // overrides below.
        adView.setAdListener(this);

        // テストデバイスが指定されていたら、エミュレータと指定端末をテストデバイスとしてセットします.
        AdRequest adRequest;
        // With a test device id, the emulator and that device both get test ads.
        if (admobTestDevice != null) {

            adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(admobTestDevice)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(adRequest);

    }

    /**
     * 広告クローズ時に呼ばれます.
     */
    @Override
    public void onAdClosed() {

        // The listener sees onAdClicked followed by onAdClosed for every close.
        if (debugMode)
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdClosed");

        //クリックを通知します.
        bannerListener.onAdClicked();
        //クローズを通知します.
        bannerListener.onAdClosed();
    }

    /**
     * 広告受信時に呼ばれます.
     */
    @Override
    public void onAdLoaded() {

        if (debugMode)
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdLoaded");

        // Hands over the AdView built in requestBannerAd as the loaded view.
        bannerListener.onAdLoaded(adView);
    }

    /**
     * 広告受信失敗時に呼ばれます.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {

        if (debugMode)
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdFailedToLoad errorCode=" + errorCode);

        // AdMob's code is passed through unchanged, so the listener receives these codes as well
        // as the adapter's own 1.
        bannerListener.onAdFailedToLoad(errorCode);
    }

    /**
     * 広告オープン時に呼ばれます.
     */
    @Override
    public void onAdOpened() {

        if (debugMode)
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdOpened");

        bannerListener.onAdOpened();
    }

    /**
     * 広告ビューを破棄します.
     */
    @Override
    public void onDestroy() {

        // After the first call adView is null, so calling onDestroy again does nothing.
        BaseAdView view = adView;
        if (view != null) {
            view.destroy();
            adView = null;
            bannerListener = null;
        }
    }

    /**
     * 広告ビューを一時停止します.
     */
    @Override
    public void onPause() {

        // Does nothing before a request or after onDestroy, when adView is null.
        BaseAdView view = adView;
        if (view != null) {
            view.pause();
        }
    }

    /**
     * 広告ビューを再開します.
     */
    @Override
    public void onResume() {

        // Like onPause, this does nothing until requestBannerAd has made a view.
        BaseAdView view = adView;
        if (view != null) {
            view.resume();
        }
    }
}
