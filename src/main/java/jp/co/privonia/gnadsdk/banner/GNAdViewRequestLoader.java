/*
 * Fetches the ad list from owner.request's URL, parses each entry into a GNBanner, and posts one
 * task through handler that asks owner to build views on success or reports failure when no banner
 * was parsed. owner and handler must be set before run is called.
 */
package jp.co.privonia.gnadsdk.banner;

import android.os.Handler;

import java.net.URLDecoder;
import java.util.ArrayList;

import jp.co.privonia.gnadsdk.common.GNUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the runnable class that request ad view request to the ad server,and receive listener if the view load in success.
 * 
 *
 */
class GNAdViewRequestLoader implements Runnable {

    GNAdViewRequest owner;

    Handler handler;

    @Override
    public void run() {

        final ArrayList<GNBanner> banners = new ArrayList<GNBanner>();

        try {

            final String url = owner.request.getUrl();
            owner.logger.info("GNAdViewRequest", "willStartLoadURL : " + url);
            final String result = GNUtil.getContent(url, 10, GNUtil.getUserAgent(null));
            owner.logger.info("GNAdViewRequest", "didReceiveResponse : " + result);
            // A null response leaves the list empty, which the posted task reports as a failure.
            if (result != null) {
                try {
                    // Expects an object with an "ads" array whose entries carry zoneid, cycle,
                    // browser_type, detectblank and a URL-encoded js_tag.
                    final JSONArray jsonAds = new JSONObject(result).getJSONArray("ads");

                    final int length = jsonAds.length();
                    for (int i = 0; i < length; i++) {

                        final JSONObject jsonAd = jsonAds.getJSONObject(i);

                        final String appId = jsonAd.getString("zoneid");
                        final int cycle = jsonAd.getInt("cycle");
                        final int browserType = jsonAd.getInt("browser_type");
                        final boolean detectBlank = jsonAd.getBoolean("detectblank");

                        // The doubled percent signs are format escapes for literal "%"; the
                        // decoded js_tag becomes the body of a page that fills the view and scales
                        // images to its width.
                        final String tag = String.format(
                                "<html><head><style type=\"text/css\">html, body{height: 100%%;} body{padding: 0px; margin: 0px;}img{width:100%%; height: auto;} </style></head><body>%s</body></html>",
                                URLDecoder.decode(jsonAd.getString("js_tag"), "UTF-8"));

                        if (tag.length() < 1) {
                            continue;
                        }

                        final GNBanner ad = new GNBanner(appId, cycle, browserType, tag, detectBlank);
                        banners.add(ad);
                    }

                } catch (JSONException e) {
                    owner.logger.warn("GNAdViewRequest", "json parse error : " + e.toString());
                }
            }
        } catch (Exception e) {
            owner.logger.error("GNAdViewRequest", "load error:", e);
        }

        // Posted on every path, error or not, so owner always gets exactly one callback on the
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (banners.size() > 0) {
                    owner.onLoadSucceeded(owner.createViews(banners));

                } else {
                    owner.onLoadFailed();
                }
            }
        });
    }
}
