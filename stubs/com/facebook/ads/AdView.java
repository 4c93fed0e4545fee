// Stand-in for Facebook Audience Network (AdView): a banner view that shows no ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	/**
	 * placementId and adSize are ignored.
	 */
	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
	}

	public void destroy() {
	}
}
