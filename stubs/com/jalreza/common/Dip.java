/*
 * Stands in for the ad vendor's unit helper, which is not in the source: dp to pixels and back.
 */
package com.jalreza.common;

import android.content.Context;

public class Dip {

	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int pxToDip(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
