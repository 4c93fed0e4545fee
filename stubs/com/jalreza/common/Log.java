/*
 * Stands in for the ad vendor's logger, which is not in the source: logs a throwable.
 */
package com.jalreza.common;

public class Log {

	public static void e(Throwable t) {
		android.util.Log.e("jalreza", String.valueOf(t.getMessage()), t);
	}
}
