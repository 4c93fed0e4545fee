package jp.co.privonia.gnadsdk.banner;

import java.util.ArrayList;

/**
 * 広告ロードイベントリスナ.
 */
interface GNAdLoadEventListener {
	
	/**
	 * 広告のロード完了.
	 */
	void onAdLoaded(ArrayList<GNBanner> banners);
	
	/**
	 * 広告のロード失敗.
	 */
	void onAdFailed();
}
