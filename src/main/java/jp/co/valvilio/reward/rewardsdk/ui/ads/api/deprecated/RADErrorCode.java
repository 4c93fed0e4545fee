/*
 * Declares an empty interface with no constants or methods.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.deprecated;

public interface RADErrorCode {
}
