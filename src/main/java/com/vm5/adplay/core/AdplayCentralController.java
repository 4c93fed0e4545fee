/*
 * Drives one ad through init, resource download, ad request, readiness, expiry, show and close,
 * reporting each step to analytics and to the listener. init validates input and starts the common
 * resource download. The ResourceLoader posts its results to this class's own handler thread,
 * where handleMessage issues the ad request, and onAdReceived then queues the ad's own assets.
 * Readiness, expiry and analytics shutdown all arrive as messages on that thread. mState holds 0
 * after a reset, 2 when ready and 3 while showing, and show launches AdplayActivity only from
 * state 2.
 */
package com.vm5.adplay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.vm5.adplay.AdplayActivity;
import com.vm5.adplay.AdplayCloseCode;
import com.vm5.adplay.AdplayErrorCode;
import com.vm5.adplay.AdplayListener;
import com.vm5.utils.AdLog;
import com.vm5.utils.Analytics;
import com.vm5.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AdplayCentralController implements Handler.Callback{
	Context context;
	/**
	 * Analytics for the init phase. Message 104 shuts it down and nulls it, after which
	 * AdIdRetriever no longer updates it.
	 */
	private Analytics mInitAnalytics = null;
	/**
	 * Analytics for the ad session. It is created when common resources are ready, or lazily in
	 * show, and message 105 shuts it down and nulls it.
	 */
	Analytics mAnalytics = null;
	AdplayResponse mResponse = null;
	String mAppId = null;
	String mAppKey = null;
	private String mLang = null;
	private String mResolvedLanguage = null;
	String mDeviceId = null;
	String mPlacement = null;
	private String mGaid = null;
	private AdplayListener mListener = null;
	// dev and mock modes
	private boolean mDevMode = false;
	boolean mMockMode = false;
	// status
	private boolean mInitialized = false;
	/**
	 * 0 after a reset, 2 once ad resources are ready, 3 while showing; isAdReady and show compare
	 * against these values.
	 */
	private int mState = 0;
	
	private ResourceLoader mAssetLoader = null;
	private WordingData mWording = null;
	private String mUid = null;
	
	private HandlerThread mHandlerThread;
	private Handler mHandler;
	
	private static final String TAG = "AdplayCentralController";

	public AdplayCentralController(){
		// handleMessage runs on this dedicated thread, not the caller's. Fields it writes are
		// therefore also read from whatever thread calls init and show.
		mHandlerThread = new HandlerThread(getClass().getSimpleName() + ":Handler", -16);
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper(), this);
	}
	
	/**
	 * Chooses the SDK-set language if the bundled wording file lists it, else the device locale if
	 * listed, else the response's language without checking the list. For example, with mLang null
	 * and the locale listed, the locale wins over the response.
	 */
	private String resolveLanguage(final String buysdkLanguage, final String responseLanguage){
		String language = WordingData.normalizeLanguage(buysdkLanguage);
		String responseLang = WordingData.normalizeLanguage(responseLanguage);
		String osLang = WordingData.normalizeLanguage(Utils.getLocale());
		
		ArrayList<String> support_list = WordingData.readKeys(
				mAssetLoader.getResourceManager().resolveResPath("adplay_wording.json"));
		AdLog.logDebugTagged(TAG, "support_list = " + support_list.toString());
		
		if(language != null && WordingData.containsKey(language, support_list)){
			return language;
		}else if(osLang != null && WordingData.containsKey(osLang, support_list)){
			return osLang;
		}else{
			return responseLang;
		}
	}
	
	private void failWithError(final AdplayErrorCode error) {
		notifyError(mPlacement, error);
		resetInitState();
	}
	
	/**
	 * Init and show failures pass the literal "INIT" or "SHOW" here in place of a placement.
	 */
	final void notifyError(final String placement, final AdplayErrorCode error) {
		if (mListener != null) {
			mListener.onAdError(placement, error);
		}
	}
	
	/**
	 * Called by AdRequestTask on success. A null or invalid response is reported as
	 * ERR_SERVER_ERROR and resets the state. Otherwise the language and campaign data are recorded
	 * and the ad's assets are queued for download.
	 */
	final void onAdReceived() {
		if (null == mResponse) {
			AdLog.logErrorTagged(TAG, "onAdReceived: null response");
			mAnalytics.sendStateReason(this.context, "prepare_server_error", "null-response");
			notifyError(mPlacement, AdplayErrorCode.ERR_SERVER_ERROR);
			resetInitState();
			return;
		}
		
		if (!mResponse.isValid()) {
			AdLog.logErrorTagged(TAG, "onAdReceived: invalid mResponse. ");
			mAnalytics.sendStateReason(this.context, "prepare_server_error", "invalid-response");
			notifyError(mPlacement, AdplayErrorCode.ERR_SERVER_ERROR);
			resetInitState();
			return;
		}
		
		mAnalytics.reportState(this.context, "ad_response");
		
		mResolvedLanguage = resolveLanguage(mLang, mResponse.getLang());
		mAnalytics.setApk(mResponse.getApkId());
		mAnalytics.setCmpId(mResponse.getCampaignId());
		
		String bg = mResponse.getBackground();
		String icon =  mResponse.getIcon();
		//append tutorial page if there is tutorial element
		String tutorialPage = mResponse.getTutorial();
		// These keys become resource ids in ResourceLoader, which sends message 201 once each one
		// has downloaded. isValid requires a background and an icon, so this map is never empty
		// and startResourceDownload does not return early.
		HashMap<Integer, String> assetsUrls = new HashMap<Integer, String>();
		if (null != bg) {
			assetsUrls.put(-100, bg);
		}
		
		if (null != icon) {
			assetsUrls.put(-102, icon);
		}
		
		if(tutorialPage != null){
			assetsUrls.put(-103, tutorialPage);
		}
		
		mAssetLoader.startResourceDownload(assetsUrls);
	}
	
	private void onAdReady() {
		int expire = mResponse.getExpireWithMargin();
		// Expiry uses the margin-reduced lifetime: an expire of 60 s queues message 106 after
		// 50000 ms, and an expire of 0 queues it at once. Message 106 then fails the ad with
		// ERR_EXPIRED.
		mHandler.sendEmptyMessageDelayed(106, expire * 1000);
		AdLog.logDebugTagged(TAG, "onAdReady: schedule ad expired time = " + expire);
		
		mAnalytics.reportState(this.context, "prepare_ready");
		setState(2);
		if (mListener != null) {
			mListener.onAdReady(mPlacement);
		}
	}
	
	/**
	 * Returns to state 0 and retires the session analytics through message 105 on the handler
	 * thread, so work already queued ahead of it still sees mAnalytics.
	 */
	final void resetInitState() {
		AdLog.logDebugTagged(TAG, "resetInitState");
		setState(0);
		// destroy analytics delay
		mHandler.sendEmptyMessage(105);
	}
	
	/**
	 * Called first in init and show, so a pending expiry from an earlier ad cannot fire after a
	 * new cycle has started.
	 */
	private void removeExpiredMessage() {
		if (mHandler.hasMessages(106)) {
			AdLog.logDebugTagged(TAG, "removeQueuingExpiredMessage");
		}
		mHandler.removeMessages(106);
	}
	
	
	
	/**
	 * A null context only notifies the listener. Bad input or an unsupported OS clears the app id
	 * and key, so isInitialized stays false, and retires the init analytics through message 104.
	 * The valid path ends by starting the common download, whose completion (message 200)
	 * continues preparation.
	 */
	public void init(final Context newContext, final String appId, final String appKey) {
		removeExpiredMessage();
		
		if (newContext == null) {
			AdLog.logErrorTagged(TAG, "Invalid init Context.");
			notifyError("INIT", AdplayErrorCode.ERR_BAD_REQUEST);
		} else {
			// retrieve Google Ad Id on non-ui thread
			Thread thread = new Thread(new AdIdRetriever(newContext));
			thread.start();
			
			this.context = newContext;
			// the resources are loaded asynchronously, need to wait for message
			mInitialized = false;
			
			// log immediately after context set
			mInitAnalytics = createAnalytics(newContext, appId, null);
			// mGaid is usually still null here because the retriever thread has just started;
			// AdIdRetriever sets it on mInitAnalytics when it finishes.
			mInitAnalytics.setGaid(mGaid);
			mInitAnalytics.reportState(newContext, "init");
			
			// invalid input
			if (appId == null || appKey == null || appId.contains(" ")) {
				AdLog.logErrorTagged(TAG, "Invalid init input.");
				mInitAnalytics.reportState(newContext, "init_bad_request");
				notifyError("INIT", AdplayErrorCode.ERR_BAD_REQUEST);
				mAppId = null;
				mAppKey = null;
				// destroy analytics delay
				mHandler.sendEmptyMessage(104);
			} else if (!Utils.isEnabled()){
				AdLog.logErrorTagged(TAG, "Your device is not supported.");
				mInitAnalytics.reportState(newContext, "init_os_not_support");
				notifyError("INIT", AdplayErrorCode.ERR_OS_NOT_SUPPORT);
				mAppId = null;
				mAppKey = null;
				// destroy analytics delay
				mHandler.sendEmptyMessage(104);
			} else {
				// check if supporting dev mode and mock mode
				int index;
				// The combined suffix is tested first because "_vm5dev" also occurs inside it.
				// "abc_vm5dev_vm5mock" yields app id "abc" with both modes on, whereas testing
				// "_vm5dev" first would leave mock off.
				if (-1 != (index = appId.indexOf("_vm5dev_vm5mock"))) {
					mAppId = appId.substring(0, index);
					
					mDevMode = true;
					mMockMode = true;
				} else if (-1 != (index = appId.indexOf("_vm5dev"))) {
					mAppId = appId.substring(0, index);
					
					mDevMode = true;
					mMockMode = false;
				} else if (-1 != (index = appId.indexOf("_vm5mock"))) {
					mAppId = appId.substring(0, index);
					
					mDevMode = false;
					mMockMode = true;
				} else {
					mAppId = appId;
					
					mDevMode = false;
					mMockMode = false;
				}
				
				mAppKey = appKey;
				mDeviceId = Utils.getDeviceUuid(context);
				// ResourceLoader creates its inner handler on the calling thread, so init must run
				// on a thread that has a Looper.
				mAssetLoader = new ResourceLoader(newContext, mHandler);
				mAssetLoader.startCommonDownload();
				AdLog.logInfoTagged(TAG, "Init valid");
			}
		}
	}
	
	public void setLanguage(final String language) {
		if (language == null) {
			AdLog.logErrorTagged(TAG, "setLanguage null input");
		} else {
			mLang = language;
		}
	}
	
	/**
	 * Returns 0 when the activity is launched. Otherwise it returns the code of the first failed
	 * check: -1 null context, -3 not initialized, -4 already showing, -5 not ready, -6 no network,
	 * -7 slow network. Every failure after the null-context check also notifies the listener.
	 */
	public int show() {
		// removeQueuingExpiredMessage
		removeExpiredMessage();
		
		if (context == null) {
			AdLog.logErrorTagged(TAG, "show with null context.");
			notifyError("SHOW", AdplayErrorCode.ERR_BAD_REQUEST);
			return -1;
		} else if (mAnalytics == null) {
			AdLog.logErrorTagged(TAG, "show with null mAnalytics.");
			// The session analytics may already have been shut down by a reset, so a fresh one is
			// made and the show attempt can still be reported.
			mAnalytics = createAnalytics(context, mAppId, mPlacement);
			mAnalytics.setGaid(mGaid);
		}
		
		mAnalytics.reportState(context, "show");
		
		// Initialized here means the context, app id and key are all set. The showing check comes
		// before the readiness check because state 3 would also fail isAdReady.
		if (!isInitialized()) {
			AdLog.logErrorTagged(TAG, "show without initialization");
			mAnalytics.reportState(context, "show_init_invalid");
			notifyError(mPlacement, AdplayErrorCode.ERR_NO_INIT);
			return -3;
		} else if (3 == getState()) {
			AdLog.logErrorTagged(TAG, "call show under showing");
			mAnalytics.reportState(context, "show_under_showing");
			notifyError(mPlacement, AdplayErrorCode.ERR_UNDER_SHOWING);
			return -4;
		} else if (!isAdReady()) {
			AdLog.logErrorTagged(TAG, "Ad is not ready yet");
			mAnalytics.reportState(context, "show_not_ready");
			notifyError(mPlacement, AdplayErrorCode.ERR_NOT_READY);
			return -5;
		} else if (!Utils.isNetworkConnected(context)) {
			AdLog.logErrorTagged(TAG, "You did not connect to network.");
			mAnalytics.reportState(context, "show_no_network");
			notifyError(mPlacement, AdplayErrorCode.ERR_NETWORK_ERROR);
			return -6;
		} else if (!Utils.isHighSpeedNetwork(context)) {
			AdLog.logErrorTagged(TAG, "Your network is not good enough.");
			mAnalytics.reportState(context, "show_badnet");
			notifyError(mPlacement, AdplayErrorCode.ERR_NETWORK_ERROR);
			return -7;
		}
		
		// The state is set before the activity starts, so a second show call returns -4.
		setState(3);
		Intent intent = new Intent(context, AdplayActivity.class);
		intent.putExtra("SDK_AD_App11_android_2.0", "SDK_AD_App11_android_2.0");
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		
		context.startActivity(intent);
		return 0;
	}
	
	public void notifyAdShown() {
		if (mListener != null) {
			mListener.onAdShown(mPlacement);
		}
	}
	
	/**
	 * Maps close types 0 to 4 to AdplayCloseCode values; any other type is only logged. The reset
	 * runs even without a listener, leaving state 0, so show reports not ready until another ad is
	 * prepared.
	 */
	public void notifyClose(final int ctype) {
		if (mListener != null) {
			if (ctype == 3) {
				mListener.onAdClosed(mPlacement, AdplayCloseCode.CLOSE_TOSTORE);
			} else if (ctype == 0) {
				mListener.onAdClosed(mPlacement, AdplayCloseCode.CLOSE_SYSTEM_LEAVE);
			} else if (ctype == 2) {
				mListener.onAdClosed(mPlacement, AdplayCloseCode.CLOSE_SYSTEM_BACKKEY);
			} else if (ctype == 1) {
				mListener.onAdClosed(mPlacement, AdplayCloseCode.CLOSE_BUTTON);
			} else if (ctype == 4) {
				mListener.onAdClosed(mPlacement, AdplayCloseCode.CLOSE_TRIAL_END);
			} else {
				AdLog.logErrorTagged(TAG, "Should not enter here: close type = " + ctype);
			}
		}
		
		resetInitState();
	}
	
	public void notifyAdOpened() {
		if (mListener != null) {
			mListener.onAdShown(mPlacement);
		}
	}
	
	
	
	//-----------------------------------------
	private int getState() {
		return mState;
	}
	
	private Analytics createAnalytics(final Context newContext, final String appId, final String placement) {
		return newAnalytics(newContext, appId, placement, null);
	}
	
	private Analytics newAnalytics(
			final Context newContext,
			final String appId,
			final String placement,
			final String cmp) {
		
		return new Analytics(newContext, appId, null, placement, cmp, null);
	}
	
	private void setState(final int state) {
		mState = state;
	}
	
	private boolean isInitialized() {
		return ((context != null) && (mAppId != null) && (mAppKey != null));
	}
	
	public String getResolvedLanguage() {
		return mResolvedLanguage;
	}
	
	public ResourceManager getResourceManager() {
		return mAssetLoader.getResourceManager();
	}
	
	public String getUserId() {
		return mUid;
	}
	
	public WordingData getWording() {
		return mWording;
	}
	
	public boolean isDevMode() {
		return mDevMode;
	}
	
	public boolean isAdReady() {
		return (getState() == 2);
	}
	
	public void setUserId(String uid) {
		this.mUid = uid;
	}
	
	public AdplayResponse getResponse() {
		return mResponse;
	}
	
	public Analytics getAnalytics() {
		return mAnalytics;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any exception from a case is logged and the message still counts as handled, so the
		// handler thread's looper keeps running.
		try {
			switch (msg.what) {
			// Common resources are ready: the init analytics are retired, a new session analytics
			// is created, and the ad request runs directly on this thread through
			// AdRequestTask.run.
			case 200:
				AdLog.logDebugTagged(TAG, "MSG_COMMON_RESOURCE_READY is received");
				mInitialized = true;
				mWording = new WordingData(getResourceManager().resolveResPath("adplay_wording.json"));
				mInitAnalytics.reportState(context, "init_ready");
				// destroy analytics delay
				mHandler.sendEmptyMessage(104);
				
				AdLog.logInfoTagged(TAG, "Initialized");
				// prepare the ad: request it with a new session's analytics
				mAnalytics = createAnalytics(context, mAppId, mPlacement);
				mAnalytics.setGaid(mGaid);
				AdRequestTask request = new AdRequestTask();
				request.controller = this;
				request.run();
				return true;
			case 201:
				AdLog.logDebugTagged(TAG, "MSG_AD_RESOURCE_READY is received");
				onAdReady();
				return true;
			case 104:
				if(mInitAnalytics != null){
					mInitAnalytics.shutdown();
					mInitAnalytics = null;
				}
				return true;
			case 105:
				if (mAnalytics != null) {
					mAnalytics.shutdown();
					mAnalytics = null;
				}
				return true;
			case 106:
				AdLog.logDebugTagged(TAG, "MSG_AD_EXPIRED is received");
				mAnalytics.reportState(context, "expired");
				failWithError(AdplayErrorCode.ERR_EXPIRED);
				return true;
			// Common-download failures are only logged here, because ResourceLoader retries them
			// itself.
			case 202:
				AdLog.logDebugTagged(TAG, "MSG_COMMON_RESOURCE_ERROR is received");
				return true;
			case 203:
				AdLog.logDebugTagged(TAG, "MSG_AD_RESOURCE_ERROR is received");
				mAnalytics.reportState(context, "prepare_ad_resource_failed");
				failWithError(AdplayErrorCode.ERR_DOWNLOAD_ERROR);
				return true;
			default:
				return false;
			}
		} catch (Exception e) {
			AdLog.logErrorTagged(TAG, "handleMessage exception: " + e);
			return true;
		}
	}
	
	/**
	 * Runs on its own thread, started from init, and holds the application context rather than the
	 * given context. It writes mGaid, which later analytics instances receive through setGaid when
	 * they are created.
	 */
	private class AdIdRetriever implements Runnable {
		private Context appContext;
		
		public AdIdRetriever(final Context context) {
			appContext = context.getApplicationContext();
		}
		
		@Override
		public void run() {
			
			mGaid = Utils.getGoogleAdId(appContext);
			AdLog.logDebugTagged(TAG, "retrieveGoogleAdId = " + mGaid);
			
			// if analytics is instantiated, update it with current google ad id
			if(mInitAnalytics != null) {
				mInitAnalytics.setGaid(mGaid);
			}
			
		}
	}
	
}
