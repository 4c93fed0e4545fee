package jp.co.valvilio.reward.rewardsdk.ui.ads.listener.deprecated;

import jp.co.valvilio.reward.rewardsdk.ui.ads.AdType;

/** 広告読み込みとエラーに関する情報を表示するリスナー */
public interface RADViewListener {
    /**
     * 広告がロード完了されたと通知するコールバック関数
     *
     * @param adType 読み込んだ広告枠のタイプ
     */
    void onAdLoaded2(AdType adType);

    /**
     * 広告読み込みのエラーを通知するコールバック関数
     *
     * @param adType 読み込んだ広告枠のタイプ
     * @param reason ロード失敗の理由
     * @param reasonCode 詳細コード
     */
    void onAdError(AdType adType, String reason, int reasonCode);
}
