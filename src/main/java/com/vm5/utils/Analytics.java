/*
 * Builds JSON analytics events for an ad session and posts them to a server through
 * AnalyticClient. The constructor gathers app, device, network and location details once and
 * creates a random session UUID. Each report method calls buildPayload to get a fresh
 * common/device envelope stamped with the current time, adds an event object with a type, a name
 * and an optional extra, and passes it to dispatch. dispatch hands the payload to a single-thread
 * executor, so sends start in the order they were reported. After shutdown the executor is gone,
 * and later events are dropped.
 */
package com.vm5.utils;

import android.content.Context;
import android.location.Location;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vm5.network.AnalyticClient;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 통계고찰
 * 목적/기능:
 * 		알옵SDK의 사건 및 통계자료들을 JSON형식으로 만들어 서버로 보낸다.
 * 
 */
public class Analytics {

	private String uid;
	private String aid;
	private String apk;
	private String adId;
	private String cmpId;
	private String sdkVersion; 
	private String uniqueId;
	private String gaid;
	private String sessionId;
	private String screenSize;
	private String locale;
	private String deviceId;
	private String androidId;
	private String macAddress;
	private String adSessionId;
	private String ip;
	private String os;
	private String osVersion;
	private String network;
	private String deviceModel;
	/**
	 * Sent as ctimezone. Being a primitive, it is put without a null check.
	 */
	private double timezone;

	private Location location;
	/**
	 * Guard flags for trackFirstClick, so each first-click state is reported at most once per
	 * instance.
	 */
	private boolean introClicked = false;
	private boolean playingClicked = false;

	/**
	 * Set to null by shutdown, after which dispatch drops payloads without any message.
	 */
	private ExecutorService executor = null;

	public Analytics(Context context, String uid, String apk, String adId, String cmpId, String adSessionId) {
		this.uid = uid;
		this.aid = Utils.getAppPackageName(context); 
		this.apk = apk;
		this.adId = adId;
		this.cmpId = cmpId;
		this.sdkVersion = "SDK_AD_App11_android_2.0";
		this.uniqueId = Utils.getDeviceUuid(context);
		this.sessionId = generateUuid();
		this.screenSize = Utils.getScreenSize(context);
		this.locale = currentLocale();
		this.deviceId = Utils.getDeviceId2(context);
		this.androidId = Utils.getAndroidId(context);
		this.macAddress = Utils.getMacAddress2(context);
		this.adSessionId = adSessionId;
		// Read once, so the lat and lng in every payload reflect construction time, not send time.
		this.location = Utils.getBestLastLocation(context);
		this.ip = Utils.getLocalIpAddress(context);
		this.os = "android";
		this.osVersion = Utils.getOsVersion();
		this.network = Utils.getNetworkType(context);
		this.deviceModel = Utils.getDeviceModel();
		this.executor = Executors.newSingleThreadExecutor(); // 순서보장

		this.timezone = Utils.getTimeZoneOffsetHours();
	}

	// Desc.: 사건추적
	private void sendEvent(Context context, String type, String name) {
		// Each event gets a fresh envelope, so ctime reflects this call; if a put throws, nothing
		// is sent.
		JSONObject package_ = buildPayload();
		JSONObject event = new JSONObject();
		try {
			event.put("type", type);
			event.put("name", name);

			package_.put("event", event);
			dispatch(context, package_);
		} catch (JSONException e) {
			if (AdLog.isErrorEnabled())
				e.printStackTrace();
		}
	}

	private void sendPerfEvent(Context context, String name, JSONObject extra) {
		JSONObject package_ = buildPayload();
		JSONObject event = new JSONObject();
		try {
			// Same shape as sendEvent, but the type is fixed to perf and the caller supplies an
			// extra object.
			event.put("type", "perf");
			event.put("name", name);
			event.put("extra", extra);

			package_.put("event", event);
			dispatch(context, package_);
		} catch (JSONException e) {
			if (AdLog.isErrorEnabled())
				e.printStackTrace();
		}
	}

	private void dispatch(Context context, JSONObject package_) {
		// A null context or payload drops the event.
		if (context != null && package_ != null) {
			AdLog.logDebugTagged("Analytics", "send: " + package_.toString());

			// The background task receives the application context, so it holds no reference to an
			// Activity that may close before the send runs.
			Context appContext = context.getApplicationContext();

			// 백그라운드 쓰레드에서 전송
			if (executor != null)
				executor.execute(new SendTask(appContext, package_));
		}
	}

	private class SendTask implements Runnable {
		private Context context;
		private JSONObject payload;

		public SendTask(Context context, JSONObject package_) {
			this.context = context;
			this.payload = package_;
		}

		@Override
		public void run() {
			StringEntity entity;
			try {
				// The StringEntity constructor declares UnsupportedEncodingException, which is
				// caught below.
				entity = new StringEntity(payload.toString());

				// Success is ignored and failure is only logged; no retry is made.
				AnalyticClient.sendLog(context, entity, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int resp, Header[] headers, byte[] body) {
					}

					@Override
					public void onFailure(int resp, Header[] headers, byte[] body, Throwable e) {
						AdLog.logErrorTagged("Analytics", "onFailure");
					}
				});
			} catch (UnsupportedEncodingException e1) {
				if (AdLog.isErrorEnabled())
					e1.printStackTrace();
			}
		}
	}

	private String currentTimestamp() {
		// A new formatter is created on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	// Desc.: JSON형식으로 통보자료들을 형성한다.
	private JSONObject buildPayload() {
		JSONObject object = new JSONObject();
		JSONObject common = new JSONObject();
		JSONObject device = new JSONObject();
		JSONObject cid = new JSONObject();
		JSONObject customerSpecific = new JSONObject();

		try {
			// Null fields become JSONObject.NULL so the key still appears as JSON null; putting a
			// plain null would remove the key instead.
			common.put("uid", uid == null? JSONObject.NULL : uid);
			common.put("aid", aid == null? JSONObject.NULL : aid);
			common.put("apk", apk == null? JSONObject.NULL : apk);
			common.put("ad_id", adId == null? JSONObject.NULL : adId);
			common.put("cmp_id", cmpId == null? JSONObject.NULL : cmpId);
			common.put("sdkvs", sdkVersion == null? JSONObject.NULL : sdkVersion);
			common.put("sid", sessionId == null? JSONObject.NULL : sessionId);
			common.put("adsid", adSessionId == null? JSONObject.NULL : adSessionId);
			common.put("ctimezone", timezone);

			// Device identifiers are grouped in a cid object nested inside common. gaid stays null
			// until setGaid is called.
			cid.put("android_unique_id", uniqueId == null? JSONObject.NULL : uniqueId);
			cid.put("android_gaid", gaid == null? JSONObject.NULL : gaid);
			cid.put("android_id", androidId == null? JSONObject.NULL : androidId);
			cid.put("android_device_id", deviceId == null? JSONObject.NULL : deviceId);
			cid.put("android_mac", macAddress == null? JSONObject.NULL : macAddress);
			
			common.put("cid", cid);

			device.put("ul", locale == null? JSONObject.NULL : locale);
			device.put("sr", screenSize == null? JSONObject.NULL : screenSize);
			// Without a last-known location, both lat and lng are sent as null.
			device.put("lat", location == null? JSONObject.NULL : location.getLatitude());
			device.put("lng", location == null? JSONObject.NULL : location.getLongitude());
			device.put("ip", ip == null? JSONObject.NULL : ip);
			device.put("os", os == null? JSONObject.NULL : os);
			device.put("osvs", osVersion == null? JSONObject.NULL : osVersion);
			device.put("net", network == null? JSONObject.NULL : network);
			device.put("term", deviceModel == null? JSONObject.NULL : deviceModel);

			object.put("common", common);
			object.put("device", device);
			// customer_specific is always an empty object here.
			object.put("customer_specific", customerSpecific);
			object.put("ctime", currentTimestamp());
		} catch (JSONException e) {
			if (AdLog.isErrorEnabled())
				e.printStackTrace();
		}

		// On a JSONException, the partly filled object is still returned and sent.
		return object;
	}

	public void shutdown() {
		if (executor != null) {
			// Already queued sends still run, but no new tasks are accepted.
			executor.shutdown();
			executor = null;
		}
	}

	private String generateUuid() {
		return UUID.randomUUID().toString();
	}

	public String getSessionId() {
		return sessionId;
	}
	
	private String currentLocale() {
		return Locale.getDefault().toString();
	}
	/**
	 * Adds sec to the caller's object itself, not a copy, then sends it as the extra of an
	 * intro_time_clock perf event.
	 */
	public void reportIntroTime(Context context, int sec, JSONObject param) { // 시간을 추가하여 전송
		JSONObject revisedExtra = param;
		try {
			revisedExtra.put("sec", sec);
		} catch (JSONException e) {}
		
		sendPerfEvent(context, "intro_time_clock", revisedExtra);
	}
	
	/**
	 * Same as reportIntroTime, but the event is named play_time_clock.
	 */
	public void reportPlayTime(Context context, int sec, JSONObject param) { // 시간을 추가하여 전송
		JSONObject revisedExtra = param;
		try {
			revisedExtra.put("sec", sec);
		} catch (JSONException e) {}
		
		sendPerfEvent(context, "play_time_clock", revisedExtra);
	}
	

	/**
	 * Wraps the reason string in an extra object under a state event.
	 */
	public void sendStateReason(Context context, String state, String reason) {
		JSONObject package_ = buildPayload();
		JSONObject event = new JSONObject();
		JSONObject extra = new JSONObject();

		try {
			extra.put("reason", reason);

			event.put("type", "state");
			event.put("name", state);
			event.put("extra", extra);

			package_.put("event", event);

			dispatch(context, package_);
		} catch (JSONException e) {
			if (AdLog.isErrorEnabled())
				e.printStackTrace();
		}
		
	}
	/**
	 * Like sendStateReason, but the caller supplies the whole extra; a null param makes put drop
	 * the extra key.
	 */
	public void sendStateWithExtra(Context context, String state, JSONObject param) {
		JSONObject package_ = buildPayload();
		JSONObject event = new JSONObject();

		try {
			event.put("type", "state");
			event.put("name", state);
			event.put("extra", param);

			package_.put("event", event);

			dispatch(context, package_);
		} catch (JSONException e) {
			if (AdLog.isErrorEnabled())
				e.printStackTrace();
		}
	}
	
	/**
	 * These three methods differ only in the event type; the given string becomes the event name.
	 */
	public void reportClose(Context context, String state) {
		sendEvent(context, "close", state);
	}
	
	public void reportState(Context context, String state) {
		sendEvent(context, "state", state);
	}
	
	public void reportToStore(Context context, String state) {
		sendEvent(context, "tostore", state);
	}

	/**
	 * Only these two names pass, each once. A second intro_first_click returns early because
	 * introClicked is already true, and any other name is never sent.
	 */
	public void trackFirstClick(Context context, String name) {
		if ((name.equals("intro_first_click") && introClicked == false)) {
			introClicked = true;
		} else if (name.equals("playing_first_click") && playingClicked == false) {
			playingClicked = true;
		} else {
			return;
		}
		reportState(context, name); // 처음 클릭징보
	}
	
	/**
	 * Setters affect only payloads built after they are called, since each event builds its
	 * envelope at report time.
	 */
	public void setApk(String param) {
		apk = param;
	}
	
	public void setCmpId(String param) {
		cmpId = param;
	}
	
	public void setGaid(String param) {
		gaid = param;
	}

	/**
	 * Replaces the value read from Utils; 1280 and 720 give 1280x720.
	 */
	public void setScreenSize(int width, int height) {
		screenSize = String.valueOf(width) + "x" + String.valueOf(height);
	}
}
