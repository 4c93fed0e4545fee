// Stand-in for Facebook Audience Network (AdSize): the size of a banner.
package com.facebook.ads;

public final class AdSize {
	public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(300, 250);

	private final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
