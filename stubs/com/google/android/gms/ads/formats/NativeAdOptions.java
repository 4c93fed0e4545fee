// Stand-in for Google Mobile Ads (NativeAdOptions, old native-ad API): options of a native ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
	public static final int ADCHOICES_TOP_RIGHT = 1;

	private NativeAdOptions() {
	}

	public static final class Builder {
		/**
		 * Every setter discards its value, unlike the real builder.
		 */
		public Builder setAdChoicesPlacement(int placement) {
			return this;
		}

		public Builder setRequestMultipleImages(boolean multiple) {
			return this;
		}

		public Builder setVideoOptions(VideoOptions options) {
			return this;
		}

		public NativeAdOptions build() {
			return new NativeAdOptions();
		}
	}
}
