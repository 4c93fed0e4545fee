// Stand-in for the i-mobile ad SDK (ImobileSdkAd): shows no ad. h() is the name the code calls
// at the end of a screen that held its ads; the stand-in holds none, so it has nothing to release.
package jp.co.imobile.sdkads.android;

public final class ImobileSdkAd {
	private ImobileSdkAd() {
	}

	public static void h() {
	}
}
