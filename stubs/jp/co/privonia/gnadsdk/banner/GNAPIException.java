/*
 * Stands in for the ad SDK's API error, which is not in the source: why an ad answer was refused.
 */
package jp.co.privonia.gnadsdk.banner;

public class GNAPIException extends Exception {

	public enum Type {
		INVALID_BANNER_DATA, BANNER_EMPTY
	}

	public GNAPIException(Type type) {
		super(type.name());
	}

	public GNAPIException(Type type, Throwable cause) {
		super(type.name(), cause);
	}
}
