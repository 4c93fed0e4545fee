/*
 * Declares no constants or methods; it is an empty interface.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

public interface RakutenAdErrorCode {
}
