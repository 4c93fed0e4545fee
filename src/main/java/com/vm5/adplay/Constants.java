/*
 * Shared ARGB colors with alpha first; translucentGray is solidGray at alpha 130, and the debug
 * overlay uses it with textWhite.
 */
package com.vm5.adplay;

import android.graphics.Color;

public final class Constants {
	
	public final static int highlightRed = Color.argb(230, 217, 0, 27);
	public final static int textWhite = Color.argb(210, 255, 255, 255);
	public final static int solidGray = Color.argb(255, 74, 74, 74);
	public final static int translucentGray = Color.argb(130, 74, 74, 74);
	public final static int END_PAGE_BG_COLOR = Color.argb(255, 255, 255, 255);
}
