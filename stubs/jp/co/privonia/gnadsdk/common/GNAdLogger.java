/*
 * Stands in for the ad SDK's logger, which is not in the source: writes to the Android log each
 * message at or above its priority (android.util.Log levels).
 */
package jp.co.privonia.gnadsdk.common;

import android.util.Log;

public class GNAdLogger {
	private final String tag;
	private final int priority;

	public GNAdLogger(String tag, int priority) {
		this.tag = tag;
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	public void debug(String where, String msg) {
		log(Log.DEBUG, where, msg, null);
	}

	public void error(String where, String msg) {
		log(Log.ERROR, where, msg, null);
	}

	public void errorWithCause(String where, String msg, Exception cause) {
		log(Log.ERROR, where, msg, cause.getCause() != null ? cause.getCause() : cause);
	}

	private void log(int level, String where, String msg, Throwable t) {
		if (level >= priority) {
			Log.println(level, tag, where + ": " + msg + (t != null ? "\n" + Log.getStackTraceString(t) : ""));
		}
	}
}
