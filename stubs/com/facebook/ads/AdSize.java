// Stand-in for Facebook Audience Network (AdSize): the size of a banner.
package com.facebook.ads;

public final class AdSize {
	public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

	private AdSize() {
	}
}
