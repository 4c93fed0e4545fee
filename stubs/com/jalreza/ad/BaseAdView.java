/*
 * Plain stand-in for the ad vendor's base ad view, which is not in the source: an empty frame,
 * since the ad network behind it can't be had.
 */
package com.jalreza.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {

	public BaseAdView(Context context) {
		super(context);
	}
}
