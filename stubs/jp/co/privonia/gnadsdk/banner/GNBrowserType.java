/*
 * Stands in for the ad SDK's browser type, which is not in the source: where a tapped ad opens,
 * from the answer's "browser_type"; 1 is taken as the device's browser, any other code as the
 * SDK's own.
 */
package jp.co.privonia.gnadsdk.banner;

public enum GNBrowserType {
	INTERNAL, EXTERNAL;

	public static GNBrowserType fromValue(int value) {
		return value == 1 ? EXTERNAL : INTERNAL;
	}
}
