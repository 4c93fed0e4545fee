/*
 * A 320x50 dp banner view that asks the ad info API which kind of ad to show, then displays one of
 * three stacked children: a Google Mobile Ads PublisherAdView, a coupon banner or a default
 * banner. requestAdInfo builds the info URL and sends an AdInfoRequest, onAdInfoReceived parses
 * the reply, and handleAdInfo picks the child by type code. When a child is ready, through
 * onAdReady or the DFP listener, the whole view turns visible and an impression is posted; clicks
 * post a click report and then open the target URL. A timer repeats the info request every minute
 * while the window has focus, a location ID is set and auto refresh is not disabled.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.deprecated;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.config.api.ApiProperties;
import jp.co.valvilio.reward.rewardsdk.core.RequestDefaults;
import jp.co.valvilio.reward.rewardsdk.core.SdkConfig;
import jp.co.valvilio.reward.rewardsdk.core.browser.ClickTracker;
import jp.co.valvilio.reward.rewardsdk.device.AdvertisingIdProvider;
import jp.co.valvilio.reward.rewardsdk.error.ApiException;
import jp.co.valvilio.reward.rewardsdk.error.api.ApiError;
import jp.co.valvilio.reward.rewardsdk.location.LocationProvider;
import jp.co.valvilio.reward.rewardsdk.model.ad.info.response.AdInfo;
import jp.co.valvilio.reward.rewardsdk.network.callback.ads.AdEventListener;
import jp.co.valvilio.reward.rewardsdk.network.callback.ads.AdRequestListener;
import jp.co.valvilio.reward.rewardsdk.network.request.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.request.ads.AdClickRequest;
import jp.co.valvilio.reward.rewardsdk.network.request.ads.AdImpressionRequest;
import jp.co.valvilio.reward.rewardsdk.network.request.ads.AdRequest;
import jp.co.valvilio.reward.rewardsdk.network.request.ads.info.AdInfoRequest;
import jp.co.valvilio.reward.rewardsdk.network.url.ApiUrlBuilder;
import jp.co.valvilio.reward.rewardsdk.ui.LayoutUtils;
import jp.co.valvilio.reward.rewardsdk.ui.ads.AdType;
import jp.co.valvilio.reward.rewardsdk.ui.ads.layout.deprecated.DefaultBannerView;
import jp.co.valvilio.reward.rewardsdk.ui.ads.layout.deprecated.RADCouponBannerView;
import jp.co.valvilio.reward.rewardsdk.ui.ads.listener.deprecated.RADViewListener;
import jp.co.valvilio.reward.rewardsdk.ui.base.BaseAdView;
import jp.co.valvilio.reward.rewardsdk.util.AutoRefreshSetting;
import jp.co.valvilio.reward.rewardsdk.util.KeyEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RADBannerView extends BaseAdView
        implements AdRequestListener,
        AdEventListener,
        RADViewListener {

    /**
     * Requests in flight, keyed by the random UUID string each was built with; info replies whose
     * ID is missing here are ignored. Entries are added from the refresh timer's thread as well as
     * from the UI thread.
     */
    private Map<String, AdRequest> pendingRequests = new ConcurrentHashMap<>();
    /**
     * May be null or empty; the info query sends it only when non-empty, and the report bodies
     * send it whenever it is non-null.
     */
    private String advertisingId;
    /**
     * Stays null when the SDK config has no app code, which makes requestAdInfo return at once.
     */
    private String appCode;
    private RADBannerViewListener listener;
    // dfp
    private PublisherAdView dfpAdView;
    // coupon
    private RADCouponBannerView couponBannerView;
    // default ads
    private DefaultBannerView defaultBannerView;
    /**
     * Sent in the info query and report bodies; while it is null the refresh timer is never
     * started.
     */
    private String locationId;
    /**
     * Passed as the coupon keyword only for SEARCHCOUPON; plain COUPON gets null.
     */
    private String searchWord;
    /**
     * Non-null only while refreshing; stopRefreshTimer nulls it so startRefreshTimer can make a
     * new one.
     */
    Timer refreshTimer;

    public RADBannerView(final Context context) {
        super(context);
        initViews(context);
    }

    public RADBannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RADBannerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The enabled flag is set only by setDFPShow, so this is true only while DFP is the selected
     * ad type.
     */
    private boolean isDfpAdEnabled() {
        return dfpAdView != null && dfpAdView.isEnabled();
    }

    /**
     * Falls back to the default banner: shows it alone, then asks it to load.
     */
    private void hideAllAds() {
        showAdType(AdType.OTHERS);
        if (defaultBannerView != null) {
            defaultBannerView.loadBanner();
        }
    }

    /**
     * FrameLayout draws later children on top, so the DFP view added last sits above the coupon
     * and default banners, all hidden at first.
     */
    private void initViews(final Context context) {
        // The view is invisible until an ad is shown
        setVisibility(View.INVISIBLE);
        final FrameLayout layout = createLayout(context);
        couponBannerView = new RADCouponBannerView(context);
        couponBannerView.setOnClickListener(new CouponClickListener());
        couponBannerView.setShow(false);
        // listener for view action
        couponBannerView.setListener(new WeakReference<>(this));
        layout.addView(couponBannerView);
        // default ads
        defaultBannerView = new DefaultBannerView(context);
        defaultBannerView.setOnClickListener(new DefaultBannerClickListener());
        defaultBannerView.setShow(false);
        // listener for view action
        defaultBannerView.setListener(new WeakReference<RADViewListener>(this));
        layout.addView(defaultBannerView);
        // AdSize.BANNER is the standard 320x50 size, matching the container built by createLayout.
        dfpAdView = new PublisherAdView(context);
        dfpAdView.setAdSizes(AdSize.BANNER);
        // p,s. at this moment , dfp should not be show. because dfp should request valid
        // parameter from server
        setDFPShow(false);
        // dfp load callbacks
        dfpAdView.setAdListener(new DFPAdListener());
        layout.addView(dfpAdView);
        addView(layout);
        // get config
        appCode = SdkConfig.getInstance(context)
                        .getAppCode();
        // invalid appCode
        if (appCode == null) {
            if (listener != null) {
                listener.onAdFailed(this, "AppCode is missing", 1006);
            }
            // Returning here also skips reading the advertising ID; with appCode null no ad is
            // ever requested.
            return;
        }
        // get advertising ID
        advertisingId = AdvertisingIdProvider.getAdvertisingId(context.getApplicationContext());
    }

    /**
     * The MATCH_PARENT and WRAP_CONTENT values are overwritten at once with a fixed 320 by 50 dp
     * size on a white background.
     */
    private FrameLayout createLayout(final Context context) {
        FrameLayout layout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = LayoutUtils.dpToPx(context.getResources(), 320);
        layoutParams.height = LayoutUtils.dpToPx(context.getResources(), 50);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        LayoutUtils.setBackground(layout, drawable);
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    /**
     * The ad unit ID is read from the info parameters only while the view has none, so the first
     * response's value stays for the view's life.
     */
    private void loadDfpAd(final AdInfo adInfo) {
        // dfp
        if (dfpAdView != null) {
            // adunitID
            if (dfpAdView.getAdUnitId() == null) {
                final String adUnitId = (String) adInfo.getParameters()
                                                       .get("adUnitId");
                dfpAdView.setAdUnitId(adUnitId);
            }
            // hide at first
            dfpAdView.setVisibility(INVISIBLE);
            // Targets the request with the encoded app code and the sign-in flag as the string
            // "true" or "false".
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addCustomTargeting(
                    "RakutenReward_AppKey",
                    KeyEncoder.encode(appCode))
                                                                            .addCustomTargeting(
                                                                                                "RakutenRewardSDK_Signin",
                                                                                                String.valueOf(
                                                                                                        RakutenReward.getInstance()
                                                                                                                     .getUser()
                                                                                                                     .isSignin()))
                                                                            .build();
            dfpAdView.loadAd(adRequest);
        }
    }

    private void loadCouponAd(final AdType adType, final AdInfo adInfo, final String keyword) {
        if (couponBannerView != null) {
            couponBannerView.loadCoupon(adType, adInfo, keyword);
        }
    }

    /**
     * Package-private and final; the refresh timer calls it on its own thread. The URL is host and
     * port, then path segments for the info endpoint, encoded app code, SDK version and platform,
     * then query signin and, when known, locationId, adId, latitude and longitude.
     */
    final void requestAdInfo() {
        if (appCode == null) {
            return;
        }
        String latitude = null;
        String longitude = null;
        // Latitude and longitude are both set or both left null, so the query carries both or
        // neither.
        if (LocationProvider.getInstance()
                            .getLastLocation() != null) {
            Location location = LocationProvider.getInstance()
                                                .getLastLocation();
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }
        try {
            ApiUrlBuilder urlBuilder = new ApiUrlBuilder();
            urlBuilder.setHost(ApiProperties.getInstance()
                           .get("rewardadapihost"));
            urlBuilder.setPort(ApiProperties.getInstance()
                          .get("rewardadapiport"));
            urlBuilder.addPath(ApiProperties.getInstance()
                           .get("rewardsdkadsdkinfo"));
            urlBuilder.addPath(URLEncoder.encode(appCode));
            urlBuilder.addPath(RakutenReward.getInstance()
                                      .getVersion());
            urlBuilder.addPath(ApiProperties.getInstance()
                          .get("rewardadsdkplatform"));
            urlBuilder.addQuery("signin",
                    String.valueOf(RakutenReward.getInstance()
                                                .getUser()
                                                .isSignin()));
            if (locationId != null) {
                urlBuilder.addQuery("locationId", locationId);
            }
            if (advertisingId != null && !advertisingId.isEmpty()) {
                urlBuilder.addQuery("adId", advertisingId);
            }
            if (latitude != null) {
                urlBuilder.addQuery("latitude", latitude);
            }
            if (longitude != null) {
                urlBuilder.addQuery("longitude", longitude);
            }
            // Before API 21 the WebView cookie manager depends on a CookieSyncManager instance, so
            // one is created here on those devices.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(getContext()
                                                         .getApplicationContext());
            }
            // This view is passed for both listener arguments.
            final AdInfoRequest adInfoRequest = new AdInfoRequest(UUID.randomUUID()
                                                                      .toString(), this, this);
            // Registered before sending, so even a reply that comes back at once finds its entry.
            pendingRequests.put(adInfoRequest.getRequestId(), adInfoRequest);
            adInfoRequest.send(urlBuilder.build(), HttpMethod.GET, RequestDefaults.get());
        } catch (ApiException exception) {
            String msg = "AdInfo URL is invalid";
            Log.w("RADBannerView", msg);
        }
    }

    /**
     * Maps the response's type code to a child. Code 2 gives SEARCHCOUPON, and the coupon view
     * loads with searchWord; an unknown code such as 7 gives OTHERS and the default banner. DFP is
     * shown at once but its view stays invisible until the ad loads, while a coupon only appears
     * when the coupon view calls onAdReady.
     */
    private void handleAdInfo(final AdInfo adInfo) {
        AdType type;
        int iCode;
        String keyword;
        if (adInfo.isAvailable()) {
            iCode = adInfo.getAdTypeCode();
            type = AdType.fromCode(iCode);
            switch (type) {
                case DFP:
                    showAdType(type);
                    loadDfpAd(adInfo);
                    break;
                case DFPWEB:
                    // dfp web is not handled
                    break;
                case COUPON:
                    keyword = null;
                    loadCouponAd(type, adInfo, keyword);
                    break;
                case SEARCHCOUPON:
                    keyword = searchWord;
                    loadCouponAd(type, adInfo, keyword);
                    break;
                case OTHERS:
                    hideAllAds();
                    break;
            }
        } else {
            // no ad available
            if (listener != null) {
                listener.onAdFailed(this, "All ads are not available", 1002);
            }
        }
    }

    /**
     * Shows at most one child: OTHERS shows the default banner, and DFPWEB leaves all three
     * hidden.
     */
    private void showAdType(final AdType adType) {
        if (dfpAdView != null) {
            setDFPShow(adType == AdType.DFP);
        }
        if (couponBannerView != null) {
            couponBannerView.setShow(adType == AdType.COUPON || adType == AdType.SEARCHCOUPON);
        }
        if (defaultBannerView != null) {
            defaultBannerView.setShow(adType == AdType.OTHERS);
        }
    }

    /**
     * Makes the whole view visible, tells the host, then posts a JSON body such as
     * {"adId":"…","locationId":"top","signIn":true,"type":1}. Putting a null locationId removes
     * the key, so it is left out.
     */
    private void reportImpression(final AdType type) {
        setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onAdLoaded(this);
        }
        String msg = "Ad Impression API URL is invalid";
        try {
            ApiUrlBuilder urlBuilder = new ApiUrlBuilder();
            urlBuilder.setHost(ApiProperties.getInstance()
                           .get("rewardadapihost"));
            urlBuilder.setPort(ApiProperties.getInstance()
                          .get("rewardadapiport"));
            urlBuilder.addPath(ApiProperties.getInstance()
                           .get("rewardsdkadsdkimpression"));
            urlBuilder.addPath(URLEncoder.encode(appCode));
            urlBuilder.addPath(RakutenReward.getInstance()
                                      .getVersion());
            urlBuilder.addPath(ApiProperties.getInstance()
                          .get("rewardadsdkplatform"));
            final String url = urlBuilder.build();
            final AdImpressionRequest impresstionRequest = new AdImpressionRequest(UUID.randomUUID()
                                                                                       .toString(),
                    this, this);
            pendingRequests.put(impresstionRequest.getRequestId(), impresstionRequest);
            final JSONObject body = new JSONObject();
            if (advertisingId != null) {
                body.put("adId", advertisingId);
            }
            body.put("locationId", locationId);
            body.put("signIn",
                    RakutenReward.getInstance()
                                 .getUser()
                                 .isSignin());
            body.put("type", type.getCode());
            impresstionRequest.sendWithBody(url, HttpMethod.POST, RequestDefaults.get(), body.toString());
            // Returns on success so the warning below is skipped.
            return;
        } catch (JSONException e) {
            msg = "Jsonbody format is invalid";
        } catch (ApiException e) {
        }
        // The message still holds the URL text for an ApiException and the JSON text for a
        // JSONException.
        Log.w("RADBannerView", msg);
    }

    /**
     * Posts the same body shape as reportImpression to the click endpoint; the click listeners
     * call it before opening the URL.
     */
    private void reportClick(final AdType type) {
        String msg = "Ad Click API URL is invalid";
        try {
            ApiUrlBuilder urlBuilder = new ApiUrlBuilder();
            urlBuilder.setHost(ApiProperties.getInstance()
                           .get("rewardadapihost"));
            urlBuilder.setPort(ApiProperties.getInstance()
                          .get("rewardadapiport"));
            urlBuilder.addPath(ApiProperties.getInstance()
                           .get("rewardsdkadsdkclick"));
            urlBuilder.addPath(URLEncoder.encode(appCode));
            urlBuilder.addPath(RakutenReward.getInstance()
                                      .getVersion());
            urlBuilder.addPath(ApiProperties.getInstance()
                          .get("rewardadsdkplatform"));
            final String url = urlBuilder.build();
            final AdClickRequest clickRequest = new AdClickRequest(UUID.randomUUID()
                                                      .toString(), this, this);
            pendingRequests.put(clickRequest.getRequestId(), clickRequest);
            final JSONObject body = new JSONObject();
            if (advertisingId != null) {
                body.put("adId", advertisingId);
            }
            body.put("locationId", locationId);
            body.put("signIn",
                    RakutenReward.getInstance()
                                 .getUser()
                                 .isSignin());
            body.put("type", type.getCode());
            clickRequest.sendWithBody(url, HttpMethod.POST, RequestDefaults.get(), body.toString());
            return;
        } catch (JSONException e) {
            msg = "Json body format is invalid";
        } catch (ApiException e) {
        }
        Log.w("RADBannerView", msg);
    }

    /**
     * sets dfp view to visible or invisible
     *
     * @param show whether the dfp view is shown and enabled
     */
    private void setDFPShow(final boolean show) {
        // adView
        dfpAdView.setVisibility(show ? VISIBLE : INVISIBLE);
        // The enabled flag is what isDfpAdEnabled and DFPAdListener check to tell whether DFP is
        // still the selected ad.
        dfpAdView.setEnabled(show);
    }

    /**
     * Needs both the enabled flag and real visibility, which comes only after onAdLoaded.
     */
    private boolean isDfpAdVisible() {
        return dfpAdView != null && dfpAdView.isEnabled() && dfpAdView.getVisibility() == VISIBLE;
    }

    public RADBannerViewListener getListener() {
        return listener;
    }

    public void setListener(final RADBannerViewListener listener) {
        this.listener = listener;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(final String locationId) {
        this.locationId = locationId;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(final String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * Reads the advertising ID again, replacing the value read during construction.
     */
    public void setup(final Context context) {
        advertisingId = AdvertisingIdProvider.getAdvertisingId(context.getApplicationContext());
    }

    /**
     * Delay 0 sends the first request at once, then every 60000 ms (60 s). The null check stops a
     * second timer from starting on repeated focus gains.
     */
    private void startRefreshTimer() {
        if (AutoRefreshSetting.isDisabled() != true && refreshTimer == null && locationId != null) {
            TimerTask refreshTask = new TimerTask() {
                @Override
                public void run() {
                    requestAdInfo();
                }
            };
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 0, 60000);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled and the next start
     * builds a new one.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    /**
     * Stops the timer so it no longer sends requests for a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRefreshTimer();
    }

    /**
     * Refreshing runs only while the window has focus; losing focus stops it and regaining it
     * starts a fresh timer with an immediate request.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            startRefreshTimer();
        } else {
            stopRefreshTimer();
        }
    }

    /**
     * The entry is removed after parsing; a result that is not an AdInfo is dropped without
     * telling the host.
     */
    @Override
    public void onAdInfoReceived(final String requestId, final JSONObject response) {
        AdRequest base = pendingRequests.get(requestId);
        if (base != null) {
            final Object adInfo = base.parseResponse(response);
            pendingRequests.remove(requestId);
            if (adInfo instanceof AdInfo) {
                handleAdInfo((AdInfo) adInfo);
            }
        }
    }

    /**
     * Only known request IDs are handled; the ApiError details are not passed on, only a fixed
     * message with code 1001.
     */
    @Override
    public void onAdInfoFailed(final String requestId, final ApiError error) {
        if (pendingRequests.get(requestId) != null) {
            pendingRequests.remove(requestId);
            if (listener != null) {
                listener.onAdFailed(this, "Ad Info API failed", 1001);
            }
        }
    }

    /**
     * Called by the coupon or default banner once its content is ready; it swaps the visible
     * child, then reports the impression.
     */
    @Override
    public void onAdReady(final AdType adType) {
        showAdType(adType);
        reportImpression(adType);
    }

    /**
     * Passes every error to the host; only code 1003 also falls back to the default banner.
     */
    @Override
    public void onAdError(final AdType type, final String info, final int errorCode) {
        if (listener != null) {
            listener.onAdFailed(this, info, errorCode);
        }
        if (errorCode == 1003) {
            hideAllAds();
        }
    }

    /**
     * Acts only when a coupon item is loaded and the coupon view is enabled and visible, so taps
     * on a hidden coupon do nothing.
     */
    class CouponClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            if (couponBannerView != null && couponBannerView.getCouponItem() != null && couponBannerView.isEnabledAndVisible()) {
                // report click
                reportClick(couponBannerView.getAdType());
                // open url
                ClickTracker.getInstance()
                            .open(getContext(), couponBannerView.getCouponItem()
                                                             .getUrl());
            }
        }
    }

    /**
     * Same checks as the coupon listener, for the default banner's current item, always reported
     * as OTHERS.
     */
    class DefaultBannerClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            if (defaultBannerView != null && defaultBannerView.getCurrent() != null && defaultBannerView.isEnabledAndVisible()) {
                // report click
                reportClick(AdType.OTHERS);
                // open url
                ClickTracker.getInstance()
                            .open(getContext(), defaultBannerView.getCurrent()
                                                              .getUrl());
            }
        }
    }

    /**
     * Every callback checks the enabled or visible state first, so events from a DFP ad that is no
     * longer selected are ignored.
     */
    class DFPAdListener extends AdListener {

        @Override
        public void onAdFailedToLoad(final int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Example: if a later info reply switched to COUPON, setDFPShow(false) disabled the
            // view, so a late DFP failure neither reports an error nor triggers the fallback.
            if (isDfpAdEnabled()) {
                onAdError(AdType.DFP, "Failed to load DFP",
                        1004);
                hideAllAds();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Reveals the loaded ad only if DFP is still selected; otherwise it stays hidden and
            // no impression is sent.
            dfpAdView.setVisibility(dfpAdView.isEnabled() ? VISIBLE : INVISIBLE);
            if (isDfpAdVisible()) {
                reportImpression(AdType.DFP);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (isDfpAdVisible()) {
                reportClick(AdType.DFP);
            }
        }
    }
}
