// Stand-in for Firebase Crashlytics (crash-reporting service, not rebuilt): messages are only written to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return instance;
	}

	public void log(String msg) {
		Log.d("FirebaseCrashlytics", msg);
	}

	public void setCustomKey(String key, String value) {
		Log.d("FirebaseCrashlytics", key + "=" + value);
	}
}
