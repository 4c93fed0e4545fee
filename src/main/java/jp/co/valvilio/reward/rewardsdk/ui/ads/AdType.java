/*
 * Lists the ad kinds the banner can show, each tied to an integer code; handleAdInfo reads codes
 * with fromCode, and impression and click reports send getCode.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads;

public enum AdType {
    DFP(0),
    COUPON(1),
    SEARCHCOUPON(2),
    DFPWEB(3),
    OTHERS(99);

    /**
     * Fixed per constant; OTHERS holds 99, and fromCode(99) still yields OTHERS through its
     * default.
     */
    private int code;

    AdType(int code) {
        this.code = code;
    }

    /**
     * Codes 0 to 3 map to their own types; any other code falls back to OTHERS.
     */
    public static AdType fromCode(final int code) {
        AdType type = OTHERS;
        switch (code) {
            case 0:
                type = DFP;
                break;
            case 1:
                type = COUPON;
                break;
            case 2:
                type = SEARCHCOUPON;
                break;
            case 3:
                type = DFPWEB;
                break;
        }
        return type;
    }

    public int getCode() {
        return code;
    }
}
