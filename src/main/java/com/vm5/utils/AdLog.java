/*
 * Wraps android.util.Log behind two static switches that are both off by default. Debug and info
 * messages appear only when debugEnabled is true. Error messages appear when either flag is true.
 * Tagged variants append the given tag to a fixed prefix after a dot.
 */
package com.vm5.utils;

import android.util.Log;

/**
 * 일기출력
 * Desc.:  이 클라스를 이용하여 debug수준별 일기기록을 돕는다.
 * 	
 */
public final class AdLog {

	public static boolean debugEnabled = false;
	
	/**
	 * Turns on error output without debug output; debugEnabled alone also turns error output on.
	 */
	public static boolean errorEnabled = false;

	public static void logDebug(String message) {
		if ( isDebugEnabled() ) {
			Log.d("AdPlaySdk", message);
		}
	}

	public static void logDebugTagged(String tag, String message) { 
		if ( isDebugEnabled() ) {
			Log.d("AdPlaySdk." + tag, message);
		}
	}

	public static void logError(String message) {
		if ( isDebugEnabled() || isErrorEnabled() ) {
			Log.e("AdPlaySdk", message);
		}
	}

	public static void logErrorTagged(String tag, String message) {
		if ( isDebugEnabled() || isErrorEnabled() ) {
			Log.e("AdPlaySdk." + tag, message);
		}
	}

	public static void logInfo(String message) {
		if ( isDebugEnabled() ) {
			Log.i("AdPlaySdk", message);
		}
	}

	public static void logInfoTagged(String tag, String message) {
		if ( isDebugEnabled() ) {
			Log.i("AdPlaySdk." + tag, message);
		}
	}

	public static boolean isErrorEnabled() {
		return errorEnabled;
	}
	
	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

}
