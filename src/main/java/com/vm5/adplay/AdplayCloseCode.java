/*
 * Enumerates why an ad was closed, each value pairing an int code from 0 to 4 with a description
 * that toString renders as "code : description".
 */
package com.vm5.adplay;

/**
 * This class lists the ad close reason.
 *
 */
public enum AdplayCloseCode {
	CLOSE_SYSTEM_LEAVE(0, "System leave such as home key is pressed"), 
	CLOSE_SYSTEM_BACKKEY(1, "Leave by Back key"), 
	CLOSE_TOSTORE(2, "Leave and to store"),
	CLOSE_BUTTON(3, "Leave by Exit button"),
	CLOSE_TRIAL_END(4, "Trial is finished");
	private final int code;
	private final String description;

	private AdplayCloseCode(int code, String description) {
		this.code = code;
		this.description = description;
	}

	@Override
	public String toString() {
		return code + " : " + description;
	}
}
