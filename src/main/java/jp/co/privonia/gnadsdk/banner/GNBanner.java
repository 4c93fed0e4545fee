/*
 * Holds one ad entry from the server: its HTML tag, refresh interval, browser type, blank
 * detection flag and optional app id, plus a tag type and mediation details read from markers
 * inside the tag. Both constructors and parseBanners go through init, which clamps the interval,
 * converts it to milliseconds and resets the marker-derived fields before reading them again.
 * parseBanners updates a caller's list in place, reusing existing objects by position so reused
 * banners keep their appId.
 */
package jp.co.privonia.gnadsdk.banner;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the helper class that parse from ad banner data (that get from the ad server) 
 *
 */
class GNBanner {

    String tag;

    /**
     * Milliseconds; 0 when the cycle was zero or negative.
     */
    int interval;

    GNBrowserType browserType;

    boolean detectBlank;

    private String className = "";

    private String parameter = "";

    private String label = "";

    /**
     * 0 when the tag has no marker, 1 for the ydn marker, 2 for the mediation marker.
     */
    private int tagType = 0;

    /**
     * 3 when the mediation class is the AdMob adapter class, otherwise 0.
     */
    private int mediationType = 0;

    String appId;

    protected GNBanner(final int intervalSeconds, final int browserType, final String tag, final boolean detectBlank) {

        init(intervalSeconds, browserType, tag, detectBlank);
    }

    /**
     * Rejects unreadable JSON or an empty ads array with GNAPIException. Example: a list of 3 and
     * a response of 2 re-initialises entries 0 and 1 and removes entry 2; a response of 4 also
     * appends one new banner.
     */
    static ArrayList<GNBanner> parseBanners(final String json, final ArrayList<GNBanner> banners) throws GNAPIException {

        final JSONArray jsonAds;

        try {
            final JSONObject jsonObject = new JSONObject(json);
            jsonAds = jsonObject.getJSONArray("ads");
        } catch (JSONException e) {
            throw new GNAPIException(GNAPIException.Type.INVALID_BANNER_DATA, e);
        }

        final int length = jsonAds.length();

        if (length < 1) {
            throw new GNAPIException(GNAPIException.Type.BANNER_EMPTY);
        }

        final int lengthBuf = banners.size();

        try {

            for (int i = 0; i < length; i++) {

                final JSONObject jsonAd = jsonAds.getJSONObject(i);

                final String tag = String.format(
                        "<html><head><style type=\"text/css\">html, body{height: 100%%;} body{padding: 0px; margin: 0px;}img{width:100%%; height: auto;} </style></head><body>%s</body></html>",
                        URLDecoder.decode(jsonAd.getString("js_tag"), "UTF-8"));
                final int intervalSeconds = jsonAd.getInt("cycle");
                final int browserType = jsonAd.getInt("browser_type");
                final boolean detectBlank = jsonAd.getBoolean("detectblank");

                if (i < lengthBuf) {
                    final GNBanner banner = banners.get(i);
                    banner.init(intervalSeconds, browserType, tag, detectBlank);
                } else {
                    final GNBanner banner = new GNBanner(intervalSeconds, browserType, tag, detectBlank);
                    banners.add(banner);
                }
            }

            // Removes from the end so earlier indexes stay valid. A failure partway through the
            // first loop leaves earlier entries already updated and skips this trimming.
            for (int i = lengthBuf; i > length; i--) {
                banners.remove(i - 1);
            }

        } catch (JSONException e) {
            throw new GNAPIException(GNAPIException.Type.INVALID_BANNER_DATA, e);
        } catch (UnsupportedEncodingException e) {
            throw new GNAPIException(GNAPIException.Type.INVALID_BANNER_DATA, e);
        }

        return banners;
    }

    /**
     * Reads the JSON between the first two mediation markers; when the split yields two or fewer
     * pieces, nothing changes.
     */
    private void parseMediation(final String tag) {
        String[] array = tag.split("privonia_sdk_tagtype_mediation");
        if (array.length <= 2) {
            return;
        }
        String mediationJson = array[1];
        JSONObject jsonObject = null;
        try {
            mediationJson = URLDecoder.decode(mediationJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.w("GNBanner", "error: urldecode mediation json!");
            mediationJson = null;
        }
        try {
            jsonObject = new JSONObject(mediationJson);
        } catch (JSONException e) {
            Log.w("GNBanner", "error: new mediation json object!");
        }
        if (null == jsonObject) {
            return;
        }
        // Each key is read on its own, so a missing class, parameter or label keeps the empty
        // value set by init.
        try {
            className = jsonObject.getString("class");
        } catch (JSONException e) {

        }
        try {
            this.setParameter(jsonObject.getString("parameter"));
        } catch (JSONException e) {

        }
        try {
            this.setLabel(jsonObject.getString("label"));
        } catch (JSONException e) {

        }
        // Tag type 2 is set once the JSON parses, even if it lacks a class.
        setTagType(2);
        String ADMOB_ADAPTER_CLASS = "jp.co.privonia.gnadsdk.mediation.GNAdMediationAdmobAdapter";
        if (className.equals(ADMOB_ADAPTER_CLASS)) {
            setMediationType(3);
        } else {
            setMediationType(0);
        }
    }

    private void init(final int intervalSeconds, final int browserType, final String tag, final boolean detectBlank) {

        // Example: cycle 5 becomes 15, 300 becomes 120, 0 stays 0, and -3 becomes 0; the result is
        // then multiplied by 1000.
        final int intervalMin = 15;
        final int intervalMax = 120;
        int intervalSecond = 0;

        if (intervalSeconds < 0) {

            intervalSecond = 0;

        } else if (intervalSeconds > 0 && intervalSeconds < intervalMin) {

            intervalSecond = intervalMin;

        } else if (intervalSeconds > intervalMax) {

            intervalSecond = intervalMax;

        } else {
            intervalSecond = intervalSeconds;
        }

        interval = (intervalSecond > 0) ? intervalSecond * 1000 : 0;// to msec.

        this.browserType = GNBrowserType.fromValue(browserType);
        this.tag = tag;
        this.detectBlank = detectBlank;

        // Reset here because parseBanners reuses objects, so values from a previous tag would
        // otherwise survive.
        this.className = "";
        this.parameter = "";
        this.label = "";

        this.tagType = 0;
        this.mediationType = 0;

        // Both markers are searched from the first "privonia_sdk_tagtype_" prefix, and the ydn
        // check runs first, so a tag holding both markers is treated as ydn.
        int searchIndex = tag.indexOf("privonia_sdk_tagtype_");
        String ydnSeparator = "privonia_sdk_tagtype_ydn";
        String mediationSeparator = "privonia_sdk_tagtype_mediation";
        if (searchIndex != -1) {
            if (tag.indexOf(ydnSeparator, searchIndex) != -1) {
                setTagType(1);
                setMediationType(0);
            } else if (tag.indexOf(mediationSeparator, searchIndex) != -1) {
                parseMediation(tag);
            }
        }

    }

    protected GNBanner(final String appId, final int intervalSeconds, final int browserType, final String tag, final boolean detectBlank) {

        this.appId = appId;

        init(intervalSeconds, browserType, tag, detectBlank);
    }

    public String getClassName() {
        return className;
    }

    public String getLabel() {
        return label;
    }

    public String getParameter() {
        return parameter;
    }

    public int getMediationType() {
        return mediationType;
    }

    public int getTagType() {
        return tagType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setMediationType(int mediationType) {
        this.mediationType = mediationType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }
}
