/*
 * Plain stand-in for the ad vendor's MRAID web ad view, which is not in the source: an empty
 * frame, since the ad server behind it can't be had.
 */
package com.jalreza.webview;

import android.content.Context;
import android.location.Location;

import com.jalreza.ad.BaseAdView;

public class AdstirMraidView extends BaseAdView {

	public static class AdSize {
		public static final AdSize SizeFullScreen = new AdSize(-1, -1);

		public AdSize(int width, int height) {
		}
	}

	public interface Listener {
		void onDismissAdScreen(AdstirMraidView view);

		void init(AdstirMraidView view);

		void onLeaveApplication(AdstirMraidView view);

		void onPresentAdScreen(AdstirMraidView view);
	}

	public AdstirMraidView(Context context, String media, int spot, AdSize size, long interval) {
		super(context);
	}

	public void setLocation(Location location) {
	}

	public void setListener(Listener listener) {
	}
}
