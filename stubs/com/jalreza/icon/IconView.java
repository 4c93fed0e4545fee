/*
 * Plain stand-in for the ad vendor's icon ad view, which is not in the source. The icon ad
 * network can't be had, so once shown it tells its listener that no ad came.
 */
package com.jalreza.icon;

import android.content.Context;
import android.location.Location;

import com.jalreza.ad.AdListener;
import com.jalreza.ad.BaseAdView;

public class IconView extends BaseAdView {
	private AdListener listener;

	public IconView(Context context, String media, int spot, int count) {
		super(context);
	}

	public void setLocation(Location location) {
	}

	public void setInterval(long interval) {
	}

	public void setCenter(boolean center) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onFailed(this);
		}
	}
}
