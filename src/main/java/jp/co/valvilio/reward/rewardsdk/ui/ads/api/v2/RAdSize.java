/*
 * Lists the supported ad sizes, each with a width, height and lowercase label. The ad view
 * compares its adSize string against these labels, for example to keep fullscreen ads from
 * refreshing.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

public enum  RAdSize {

    BANNER(320, 50, "banner"),
    LARGEBANNER(320, 100, "largebanner"),
    RECTANGLE(300, 250, "rectangle"),
    FULLSCREEN(300, 400, "fullscreen");

    private int width;
    private int height;
    private String label;

    RAdSize(int width, int height, String label) {
        this.width  = width;
        this.height = height;
        this.label  = label;
    }

    /**
     * Matches the uppercase constant names exactly. Null, lowercase or unknown names such as
     * "banner" or "SQUARE" all fall back to BANNER.
     */
    public static RAdSize fromName(String adSizeName) {
        RAdSize returnSize = BANNER;
        if(adSizeName == null || adSizeName.equals("BANNER")) {
            returnSize = BANNER;
        } else if (adSizeName.equals("LARGEBANNER")) {
            returnSize = LARGEBANNER;
        } else if (adSizeName.equals("RECTANGLE")) {
            returnSize =  RECTANGLE;
        } else if (adSizeName.equals("FULLSCREEN")) {
            returnSize = FULLSCREEN;
        }
        return returnSize;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getLabel() {
        return label;
    }

}
