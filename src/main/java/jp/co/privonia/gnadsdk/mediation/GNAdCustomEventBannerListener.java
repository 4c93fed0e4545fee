package jp.co.privonia.gnadsdk.mediation;

import android.view.View;

/**
 * メディエーションのバナー広告イベントを通知するリスナー.
 **/
public interface GNAdCustomEventBannerListener {
    /**
     * サードパーティーへのリクエスト失敗時に発行します.
     *
     * @param errorCode エラーコード (1:設定ミス)
     */
    void onAdFailedToLoad(int errorCode);

    /**
     * サードパーティーへのリクエスト成功時に発行します.
     *
     * @param v 成功時のビュー
     */
    void onAdLoaded(View v);

    /**
     * クリック時に発行します.
     */
    void onAdClicked();

    /**
     * 広告クローズ時に発行します.
     */
    void onAdClosed();

    /**
     * 広告オープン時に発行します.
     */
    void onAdOpened();
}
