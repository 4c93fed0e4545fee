/*
 * Hosts an ad in a WebView and drives its lifecycle. While the window has focus, a timer calls
 * requestAdInfo, which registers an AdRequest under a random UUID in pendingRequests and fetches
 * ad info. onRequestSucceeded matches that id and loads the returned ad URL, and the first page
 * finish afterwards sends an impression and tells the listener. Taps on special URLs send a click,
 * then open the in-app browser activity or a system intent. App code, advertising id and sign-in
 * state are set during construction and attached to every request; subclasses supply initLayout
 * and must have webView set before setupWebView runs.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.RakutenRewardAds;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardBrowserActivity;
import jp.co.valvilio.reward.rewardsdk.api.js.RakutenRewardSDKJS;
import jp.co.valvilio.reward.rewardsdk.location.LocationProvider;
import jp.co.valvilio.reward.rewardsdk.config.AppConfig;
import jp.co.valvilio.reward.rewardsdk.config.RequestDefaults;
import jp.co.valvilio.reward.rewardsdk.model.ad.response.AdInfo;
import jp.co.valvilio.reward.rewardsdk.exception.ApiException;
import jp.co.valvilio.reward.rewardsdk.exception.api.ApiError;
import jp.co.valvilio.reward.rewardsdk.util.ConnectivityUtils;
import jp.co.valvilio.reward.rewardsdk.network.api.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.api.request.AdClickRequest;
import jp.co.valvilio.reward.rewardsdk.network.api.request.AdRequestBase;
import jp.co.valvilio.reward.rewardsdk.network.api.request.ad.AdRequest;
import jp.co.valvilio.reward.rewardsdk.network.event.listener.AdEventListener;
import jp.co.valvilio.reward.rewardsdk.network.event.listener.AdRequestListener;
import jp.co.valvilio.reward.rewardsdk.identifier.AdvertisingIdProvider;
import jp.co.valvilio.reward.rewardsdk.ui.ads.AdType;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.helpers.RakutenAdAPIURLFactory;
import jp.co.valvilio.reward.rewardsdk.ui.base.BaseAdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView for displaying ad.
 */
public abstract class RakutenAdCommonView extends BaseAdView implements AdRequestListener, AdEventListener {

    /**
     * Receives load and failure callbacks. Every call site checks for null, so leaving it unset is
     * allowed.
     */
    public RakutenAdViewListener listener;

    /**
     * Ad placement id, from the locationId XML attribute or setLocationId. It is sent in ad,
     * impression and click requests and in the ad page URL.
     */
    protected String locationId;

    /**
     * Captured once in initIdentifiers and passed into the ad page URL; the POST bodies read
     * sign-in afresh instead.
     */
    protected boolean signedIn = false;

    // WebView control
    protected WebView webView;

    // advertisement identifier info
    protected String appCode;
    /**
     * May start null and be filled later by the background thread in fetchAdvertisingId, so
     * requests made before that finishes go out without it.
     */
    protected String advertisingId;

    /**
     * Compared with RAdSize labels such as "fullscreen"; it must be set before the window gains
     * focus, since startRefreshTimer calls equals on it.
     */
    protected String adSize;

    /**
     * Refresh period in seconds, multiplied by 1000 for the Timer, so 60 gives a request every
     * 60000 ms.
     */
    protected int refreshInterval = 60;

    protected  String searchWord;

    /**
     * Type code reported with impressions and clicks. It starts as the DFPWEB code and is replaced
     * by each AdInfo's type in loadAdResponse.
     */
    protected int adType = AdType.DFPWEB.getCode();
    /**
     * Set when an ad request is issued and cleared by the first page load afterwards, so one
     * impression is sent per request rather than per page finish.
     */
    private boolean impressionPending = false;

    /**
     * In-flight requests keyed by UUID, holding both ad-info requests and impression or click
     * posts. Entries are added from the Timer thread as well as the UI thread.
     */
    private Map<String, AdRequestBase> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Non-null exactly while refreshing is active. The null check in startRefreshTimer keeps
     * repeated focus gains from starting a second timer.
     */
    private Timer refreshTimer;

    public RakutenAdCommonView(Context context) {
        super(context);
        // Only identifiers are set here. Unlike the attribute constructors, this path does not
        // create the cookie sync manager, read attributes or call initLayout.
        initIdentifiers(context);
    }

    public RakutenAdCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public RakutenAdCommonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    /**
     * True for non-empty URLs whose scheme is neither file nor http(s), e.g. "tel:123". handleUrl
     * hands such links to the system instead of loading them in the WebView.
     */
    private boolean isExternalUrl(String url) {
        return url != null &&
                !"".equals(url) &&
                !url.startsWith("file:") &&
                !url.startsWith("http") &&
                !url.startsWith("https");
    }

    private void initCookieManager() {
        // Before Lollipop, a CookieSyncManager instance must exist before the WebView cookie store
        // is used; later versions sync cookies themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getContext().getApplicationContext());
        }
    }

    // Methods belonging to a view operation
    protected abstract void initLayout();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops periodic requests once the view leaves the window, so the timer no longer fetches
        // ads for a detached view.
        stopRefreshTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Refresh runs only while the window has focus. Gaining focus starts the timer, which
        // fires at once, and losing focus cancels it.
        if (hasWindowFocus) {
            startRefreshTimer();
        } else {
            stopRefreshTimer();
        }
    }

    protected void onPageLoaded() {
        // Only the first page finish after requestAdInfo counts. Later finishes send no impression
        // and no onAdLoaded.
        if (impressionPending) {
            impressionPending = false;

            sendImpression(adType);

            if (this.listener != null) {
                this.listener.onAdLoaded();
            }
        }
    }

    private void startRefreshTimer() {
        // On Android 4 no timer starts, and the listener gets error 1007 on every focus gain.
        if (!ConnectivityUtils.isAndroid4()) {
            // Fullscreen ads are never refreshed. The comparison uses the lowercase label, not the
            // enum name.
            if (!adSize.equals(RAdSize.FULLSCREEN.getLabel()) && refreshTimer == null) {
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        // Runs on the Timer's own thread, not the UI thread.
                        requestAdInfo();
                    }
                };

                refreshTimer = new Timer();
                // A delay of 0 makes the first ad request immediate, then one follows every
                // refreshInterval seconds.
                refreshTimer.schedule(timerTask, 0L, refreshInterval * 1000);
            }
        } else {
            Log.i("RewardAdSDK", "Ad does not support Android 4");
            if (this.listener != null) {
                this.listener.onAdFailed("", 1007);
            }
        }
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            // cancel stops future runs and purge drops the cancelled task. Nulling the field lets
            // startRefreshTimer create a fresh timer later.
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    public RakutenAdViewListener getListener() {
        return listener;
    }

    public void setListener(RakutenAdViewListener listener) {
        this.listener = listener;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    // WebView settings and operations
    protected void setupWebView(Context context) {
        webView.clearCache(true);

        // Exposes a RakutenRewardSDKJS instance to page scripts under its simple class name.
        // JavaScript is switched on further down, before any ad URL is loaded.
        webView.addJavascriptInterface(new RakutenRewardSDKJS(context), RakutenRewardSDKJS.class.getSimpleName());

        webView.clearCache(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new AdSDKWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later block third-party cookies in a WebView by default; this allows
            // them for the ad page.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Append the SDK version to the custom user agent, or to the WebView's default one
        String userAgent = webView.getSettings().getUserAgentString();
        String developerUserAgent = RakutenReward.getInstance().getCustomUserAgent();
        // A custom agent from RakutenReward replaces the WebView default rather than being
        // combined with it.
        if (developerUserAgent != null) {
            userAgent = developerUserAgent;
        }
        // E.g. an agent "Mozilla/5.0 X" becomes "Mozilla/5.0 X RakutenRewardSDK/jp/" followed by
        // the SDK version.
        String customizedUserAgent = userAgent + " RakutenRewardSDK/jp/" + RakutenReward.getInstance().getVersion();
        webView.getSettings().setUserAgentString(customizedUserAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http sub-resources that the strict
            // default would block.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // Cookie setup, identifiers and the locationId attribute all run before the subclass's
        // initLayout, so those fields are already set when it runs.
        initCookieManager();
        initIdentifiers(context);
        initLocationFromAttributes(context, attrs);
        initLayout();
    }

    private void startIntentIfActivity(Intent intent) {
        // Without FLAG_ACTIVITY_NEW_TASK a start needs an Activity context, so with any other
        // context the intent is dropped silently, after the click has already been sent.
        if (getContext() instanceof Activity) {
            getContext().startActivity(intent);
        }
    }

    private void openExternalUrl(WebView view, String url) {
        // The click is reported before the intent, so it counts even when no app can open the URL.
        sendClick(adType);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK lets the start work from whatever context the WebView has. A missing handler
        // throws ActivityNotFoundException, which is caught and logged.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (Exception ex) {
            Log.w("RewardAdSDK", "Cannot open this URL style");
        }
    }

    private void openBrowserActivity(String url) {
        sendClick(adType);

        Intent intentFromProtocol = new Intent(getContext(), RakutenRewardBrowserActivity.class);
        intentFromProtocol.putExtra("weburl", url);
        startIntentIfActivity(intentFromProtocol);
    }

    private class AdSDKWebViewClient extends WebViewClient {

        /**
         * Substrings of URLs whose HTTP errors are not reported, so a failed favicon.ico fetch
         * never fails the ad.
         */
        private List<String> ignoredUrls = new ArrayList<>();

        public AdSDKWebViewClient() {
            ignoredUrls.add("favicon.ico");
        }

        /**
         * Matches a pattern anywhere in the URL, so any URL containing "favicon.ico" is skipped.
         */
        private boolean shouldIgnore(String url) {
            for (String ignorePattern : ignoredUrls) {
                if (url.contains(ignorePattern)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // True means the SDK consumed the tap and the WebView stays on the current page.
            // Otherwise the default lets http(s) links load in place.
            if (handleUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Every finish reaches onPageLoaded, which acts only while an impression is pending.
            onPageLoaded();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.w("RewardAdSDK", "WebView Receive Error");
            // From Android M the request-based overload is called instead, and its super
            // implementation forwards main-frame errors here. This guard keeps such an error from
            // being reported twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Only connection failures and timeouts fail the ad; other error codes are just
                // logged.
                if (errorCode == WebViewClient.ERROR_CONNECT ||
                        errorCode == WebViewClient.ERROR_TIMEOUT) {
                    if (listener != null) {
                        listener.onAdFailed("Failed to load advertisement", 1001);
                    }
                }
            }
        }

        @Override
        @TargetApi(23)
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.w("RewardAdSDK", "WebView Receive Error");
            // Sub-resource failures are ignored. Only a main-frame connect or timeout error fails
            // the ad with code 1001.
            if (request.isForMainFrame() &&
                    (error.getErrorCode() == WebViewClient.ERROR_CONNECT ||
                            error.getErrorCode() == WebViewClient.ERROR_TIMEOUT)) {
                if (listener != null) {
                    listener.onAdFailed("Failed to load advertisement", 1001);
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!shouldIgnore(request.getUrl().toString())) {
                    int statusCode = errorResponse.getStatusCode();
                    // Only exactly 400 or 500 fail the ad; for example, a 404 or 503 response
                    // passes without a callback.
                    if (statusCode == 400 || statusCode == 500) {
                        if (listener != null) {
                            listener.onAdFailed("Failed to load advertisement", 1001);
                        }
                    }
                }
            }

            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load, so a certificate problem stops
            // the page with no listener callback, only this log.
            super.onReceivedSslError(view, handler, error);
            Log.w("RewardAdSDK", "WebView Receive SSL Error : " + view.getUrl());
        }
    }

    // Methods to get ad info from API
    protected void requestAdInfo() {
        // Without a known location these stay null and are passed to the URL builder as null.
        String lat = null;
        String lng = null;

        if (LocationProvider.getInstance().getLocation() != null) {
            Location location = LocationProvider.getInstance().getLocation();
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
        }

        try {
            // Set before the request so the page load it leads to sends an impression. If the
            // request fails, it stays set and the next page finish sends it.
            impressionPending = true;
            String reqId = UUID.randomUUID().toString();
            AdRequest adRequest = new AdRequest(reqId, this, this);
            // Registered before request() so a callback for this id always finds its entry.
            pendingRequests.put(adRequest.getRequestId(), adRequest);
            // A malformed URL raises ApiException, which is only logged; the listener is not told.
            adRequest.request(RakutenAdAPIURLFactory.buildAdRequestUrl(appCode, adSize, locationId, advertisingId, lat, lng), HttpMethod.GET, RequestDefaults.getHeaders());
        } catch (ApiException ex) {
            Log.w("RewardAdSDK", "AdInfo URL is invalid");
        }
    }

    private boolean handleUrl(WebView view, String url) {
        // Both prefixes come from the settings store and are read again for every URL.
        String rewardProtocol = jp.co.valvilio.reward.rewardsdk.settings.data.store.SettingsStore.getInstance().getValue("rewardadsdkprotocol");
        String rewardExternalProtocol = jp.co.valvilio.reward.rewardsdk.settings.data.store.SettingsStore.getInstance().getValue("rewardadsdkexternalprotocol");

        if (url != null && !url.isEmpty()) {
            if (url.startsWith(rewardProtocol)) {
                openBrowserActivity(extractAfterPrefix(url, rewardProtocol));
                return true;
            } else if (url.startsWith(rewardExternalProtocol)) {
                openExternalIntent(extractAfterPrefix(url, rewardExternalProtocol));
                return true;
            } else if (isExternalUrl(url)) {
                openExternalUrl(view, url);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns everything after the first occurrence of prefix. Callers have already checked
     * startsWith, so the index is 0 and the result is never null there.
     */
    private String extractAfterPrefix(String s, String prefix) {
        int paramPosition = s.indexOf(prefix);
        return paramPosition >= 0 ? s.substring(paramPosition + prefix.length()) : null;
    }


    /**
     * Send HTTP POST request to notify API that impression event is occurred.
     */
    private void sendImpression(int adType) {
        String urlErrorMsg = "Ad Impression API URL is invalid";
        try {
            // Success returns at once; otherwise the exception type picks the message logged
            // below.
            sendPostRequest(RakutenAdAPIURLFactory.buildImpressionUrl(appCode), adType);
            return;
        } catch (JSONException ex) {
            urlErrorMsg = "Jsonbody format is invalid";
        } catch (ApiException ex) {
            // Error occurred. Use default error message.
        }
        Log.w("RewardAdSDK", urlErrorMsg);
    }

    /**
     * Send HTTP POST request to notify API that Click event is occurred.
     */
    private void sendClick(int adType) {
        String urlErrorMsg = "Ad Click API URL is invalid";
        try {
            // Uses the same POST body as impressions; only the URL differs.
            sendPostRequest(RakutenAdAPIURLFactory.buildClickUrl(appCode), adType);
            return;
        } catch (JSONException ex) {
            urlErrorMsg = "Json body format is invalid";
        } catch (ApiException ex) {
            // Error occurred. Use default error message.
        }
        Log.w("RewardAdSDK", urlErrorMsg);
    }

    private void openExternalIntent(String relativeUrl) {
        sendClick(adType);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The remainder after the external prefix is parsed as given and launched only from an
        // Activity context.
        intent.setData(Uri.parse(relativeUrl));
        startIntentIfActivity(intent);
    }

    /**
     * Asynchronously load AdvertisingId using Google Play Service Library.
     */
    private void fetchAdvertisingId(final Context context) {
        // Runs on a new thread because the Play services lookup blocks. The result is written into
        // advertisingId from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Probes for the Play services class first, so a missing library fails inside
                    // the try and is only logged.
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // When the user has limited ad tracking, no id is stored and requests carry
                    // none.
                    if (info != null && !info.isLimitAdTrackingEnabled()) {
                        advertisingId = info.getId();
                    }
                } catch (Exception ex) {
                    Log.w("RewardAdSDK", "Advertisement ID is not available");
                }
            }
        }).start();
    }

    /**
     * Initialize advertisement identifier info. (AppCode, AdvertisingId)
     * Use app code specified via RakutenRewardAds. In the case of not specified, SDK uses
     * the app code from the SDK configuration.
     *
     * @param context Context
     */
    private void initIdentifiers(Context context) {
        // App Identifier
        appCode = (RakutenRewardAds.getAppCode() == null) ?
                AppConfig.getInstance(context.getApplicationContext()).getAppCode() : RakutenRewardAds.getAppCode();

        // Advertisement Identifier
        advertisingId = AdvertisingIdProvider.getAdvertisingId(context.getApplicationContext());
        // Read once here, so later sign-in changes reach the POST bodies but not the ad page URL.
        signedIn = RakutenReward.getInstance().getUser().isSignin();

        // If the advertising ID is not yet known, fetch it asynchronously
        if (advertisingId == null) {
            // Only a null from AdvertisingIdProvider triggers the background fetch.
            fetchAdvertisingId(context);
        }
    }

    private void initLocationFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RakutenAdCommonView);

        String attrValue = a.getString(R.styleable.RakutenAdCommonView_locationId);
        // A missing attribute leaves locationId as it was, null unless it was set elsewhere.
        if (attrValue != null) {
            locationId = attrValue;
        }
    }

    /**
     * Load the ad page into the WebView.
     *
     * @param adInfo : ad info returned by the ad info API.
     */
    private void loadAdResponse(AdInfo adInfo) {
        try {
            // Stored first so the impression sent when this page finishes uses the new type.
            adType = adInfo.getAdType();
            // Halts any page still loading before switching to the new ad URL.
            webView.stopLoading();
            webView.loadUrl(RakutenAdAPIURLFactory.buildCommonUrl(adInfo.getAdUrl(), appCode, advertisingId, locationId, signedIn, searchWord, adInfo.getAdParams()));

        } catch (ApiException e) {
            Log.w("RewardAdSDK", "Ad SDK URL style is wrong");
        }
    }

    /**
     * Send HTTP POST request with POST parameters to the specified URL.
     *
     * @param url HTTP POST url
     * @throws JSONException
     */
    private void sendPostRequest(String url, int adType) throws JSONException {
        // Each post gets its own UUID entry so its success or failure callback can be matched.
        String reqId = UUID.randomUUID().toString();
        AdClickRequest adClickRequest = new AdClickRequest(reqId, this, this);
        pendingRequests.put(adClickRequest.getRequestId(), adClickRequest);

        JSONObject jsonBody = new JSONObject();
        if (advertisingId != null) {
            // adId is left out while the advertising id is unknown. A null locationId also drops
            // its key, since put with null removes the mapping.
            jsonBody.put("adId", advertisingId);
        }
        jsonBody.put("locationId", locationId);
        // Sign-in is read live here, unlike the signedIn field.
        jsonBody.put("signIn", RakutenReward.getInstance().getUser().isSignin());
        jsonBody.put("type", adType);
        adClickRequest.requestWithBody(url, HttpMethod.POST, RequestDefaults.getHeaders(), jsonBody.toString());
    }

    @Override
    public void onRequestFailed(String requestId, ApiError error) {
        // Unknown ids, such as a repeated callback after removal, are ignored.
        AdRequestBase apiRequestBase = pendingRequests.get(requestId);
        if (apiRequestBase != null) {
            pendingRequests.remove(requestId);

            // A failure of any tracked request, impression and click posts included, reports "Ad
            // Info API failed" with code 1001.
            if (listener != null) {
                listener.onAdFailed("Ad Info API failed", 1001);
            }
        }
    }

    @Override
    public void onRequestSucceeded(String requestId, JSONObject httpResult) {
        AdRequestBase apiRequestBase = pendingRequests.get(requestId);
        if (apiRequestBase != null) {
            // parseResponse decides the result type. Only an AdInfo loads a new ad; other results
            // just clear the entry.
            Object adEvent = apiRequestBase.parseResponse(httpResult);
            pendingRequests.remove(requestId);

            if (adEvent instanceof AdInfo) {
                loadAdResponse((AdInfo) adEvent);
            }
        }
    }

}
