/*
 * Wraps the ad server's JSON reply and returns its fields with fallbacks instead of exceptions. A
 * missing or unreadable field yields null for strings and 0 for ints, and size and orientation
 * fall back to fixed defaults. Stream addresses come from a nested "streams" object and dimensions
 * from a nested "size" object. isValid checks that the ten fields the controller needs are all
 * present.
 */
package com.vm5.adplay.core;

import com.vm5.utils.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdplayResponse {
	private JSONObject json;
	/**
	 * The moment the ad stops being usable, fixed at construction from the margin-reduced expire.
	 * With a null json or no "expire" field, it equals the construction time.
	 */
	private long mExpiredMillis = 0;
	
	public AdplayResponse(final JSONObject json) {
		this.json = json;
		mExpiredMillis = System.currentTimeMillis() + getExpireWithMargin() * 1000;
	}
	
	/**
	 * Returns null when json is null or when "streams" or the key is absent, because getJSONObject
	 * and getString throw rather than return null.
	 */
	private String getStream(final String key) {
		if(json == null) {
			return null;
		}
		
		try {
			JSONObject streams = json.getJSONObject("streams");
			if (streams != null) {
				return streams.getString(key);
			}
			return null;
		} catch (JSONException e) {
			if (AdLog.isErrorEnabled()) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	private JSONObject getSize() {
		if(json == null) {
			return null;
		}
		
		try {
			return json.getJSONObject("size");
		} catch (JSONException e) {
			if (AdLog.isErrorEnabled()) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public int getIntValue(final String key) {
		if(json == null) {
			return 0;
		}
		
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			if (AdLog.isErrorEnabled()) {
				e.printStackTrace();
			}
			return 0;
		}
	}
	
	public String getStringValue(final String key) {
		if(json == null) {
			return null;
		}
		
		try {
			return json.getString(key);
		} catch (JSONException e) {
			if (AdLog.isErrorEnabled()) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public int getOrientation() {
		String orientation = getStringValue("orientation");
		// Only the exact text "landscape" gives 2; any other value, including a missing field,
		// gives 1.
		if (orientation != null && orientation.equals("landscape")) {
			return 2;
		} else {
			return 1;
		}
	}
	
	public int getHeight() {
		int value;
		JSONObject size = getSize();
		// Falls back to 640 when the size object or its height is missing, or when the height is 0
		// or negative; getWidth falls back to 360 the same way.
		if (size == null) {
			return 640;
		} else {
			try {
				value = size.getInt("height");
				if (value > 0) {
					return value;
				}
			} catch (JSONException e) {
				if (AdLog.isErrorEnabled()) {
					e.printStackTrace();
				}
			}
			
			return 640;
		}
	}
	
	public int getWidth() {
		int value;
		JSONObject size = getSize();
		if (size == null) {
			return 360;
		} else {
			try {
				value = size.getInt("width");
				if (value > 0) {
					return value;
				}
			} catch (JSONException e) {
				if (AdLog.isErrorEnabled()) {
					e.printStackTrace();
				}
			}
			
			return 360;
		}
	}
	
	public String getApkId() {
		return getStringValue("apk_id");
	}
	
	public String getAudioWs() {
		return getStream("audio_ws");
	}
	
	public String getBackground() {
		return getStringValue("background");
	}
	
	public String getCampaignId() {
		return getStringValue("campaign_id");
	}
	
	public String getCtrlWs() {
		return getStream("ctrl_ws");
	}
	
	public int getExpire() {
		return getIntValue("expire");
	}
	
	public int getExpireWithMargin() {
		int margin = 10;
		int expire = getExpire();
		// Subtracts the 10 s margin only when the result stays positive: 60 gives 50, 10 stays 10
		// and 0 stays 0.
		return (expire > margin) ? expire - margin : expire;
	}
	
	public String getIcon() {
		return getStringValue("icon");
	}
	
	public String getLang() {
		return getStringValue("lang");
	}
	
	public String getStoreUrl() {
		return getStringValue("store_url");
	}
	
	public int getTimeLimit() {
		return getIntValue("time_limit");
	}
	
	public String getTitle() {
		return getStringValue("title");
	}
	
	public String getTutorial() {
		return getStringValue("tutorial");
	}
	
	public String getVideoWs() {
		return getStream("video_ws");
	}
	
	public boolean isValid() {
		// If any one of these fields is missing, the response is invalid, and onAdReceived reports
		// that as ERR_SERVER_ERROR.
		if (this.getLang() == null
				|| this.getApkId() == null
				|| this.getCampaignId() == null
				|| this.getBackground() == null
				|| this.getIcon() == null
				|| this.getTitle() == null
				|| this.getStoreUrl() == null
				|| this.getVideoWs() == null
				|| this.getAudioWs() == null
				|| this.getCtrlWs() == null) {
			return false;
		}
		return true;
	}
}
