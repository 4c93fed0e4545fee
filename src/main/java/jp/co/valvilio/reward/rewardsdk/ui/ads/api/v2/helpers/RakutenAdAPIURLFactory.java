/*
 * Builds the URL strings for the reward ad API with ApiUrlBuilder. The ad request, click and
 * impression methods read host and port from AppConfig. They then append a configured endpoint
 * path, a URL-encoded identifier, the SDK version from the RakutenReward singleton and a
 * configured platform segment. buildCommonUrl instead starts from a caller-supplied URL and only
 * adds query parameters. Each call makes its own builder, so calls share no state, and any
 * ApiException from build reaches the caller.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.helpers;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.core.config.AppConfig;
import jp.co.valvilio.reward.rewardsdk.exception.ApiException;
import jp.co.valvilio.reward.rewardsdk.network.api.ApiUrlBuilder;
import jp.co.valvilio.reward.rewardsdk.util.KeyEncoder;

/**
 * Helper for build URL for the API-calls
 */
public class RakutenAdAPIURLFactory {

    /**
     * Resulting shape: host:port/<info path>/<appCode>/<version>/<platform>?size=..&signin=.. plus
     * optional parameters. locationId, latitude and longitude are added whenever non-null, even if
     * empty, while adId also needs a non-empty value. For example, locationId null and adid ""
     * give only size and signin.
     */
    public static String buildAdRequestUrl(String appCode, String size, String locationId,
                                           String adid, String lat, String lon)
            throws ApiException {

        ApiUrlBuilder apiUrlBuilder = new ApiUrlBuilder();

        apiUrlBuilder.setBaseUrl(AppConfig.getInstance().getValue("rewardadapihost"));
        apiUrlBuilder.setPort(AppConfig.getInstance().getValue("rewardadapiport"));
        apiUrlBuilder.appendPath(AppConfig.getInstance().getValue("rewardsdkadsdkinfov2"));
        // appCode is URL-encoded so characters such as '/' cannot split it into extra path
        // segments.
        apiUrlBuilder.appendPath(URLEncoder.encode(appCode));
        apiUrlBuilder.appendPath(RakutenReward.getInstance().getVersion());
        apiUrlBuilder.appendPath(AppConfig.getInstance().getValue("rewardadsdkplatform"));
        apiUrlBuilder.addParameter("size", size);

        // Sign-in state is read at build time and sent as "true" or "false".
        apiUrlBuilder.addParameter("signin", String.valueOf(RakutenReward.getInstance().getUser().isSignin()));
        if (locationId != null) {
            apiUrlBuilder.addParameter("locationId", locationId);
        }
        if (adid != null && !adid.isEmpty()) {
        	apiUrlBuilder.addParameter("adId", adid);
        }
        if (lat != null) {
            apiUrlBuilder.addParameter("latitude", lat);
        }
        if (lon != null) {
            apiUrlBuilder.addParameter("longitude", lon);
        }

        return apiUrlBuilder.build();
    }

    /**
     * Create a new URL string from a given URL and adding a set of parameters
     *
     * @param rawUrl Raw URL input
     * @param appCode application code
     * @param adid ad id
     * @param locationId location id
     * @param searchWord search keyword
     * @param extraParams additional query parameters
     * @param isAuth whether to mark the request as coming from a reward SDK user
     * @return The url encoded final url
     * @throws ApiException if the URL cannot be built
     */
    public static String buildCommonUrl(String rawUrl, String appCode, String adid, String locationId, boolean isAuth, String searchWord, Map<String, String> extraParams) throws ApiException {
        ApiUrlBuilder apiUrlBuilder = new ApiUrlBuilder();

        apiUrlBuilder.setBaseUrl(rawUrl);

        if (appCode != null) {
            // appCode goes through KeyEncoder first and is then URL-encoded; only null skips it,
            // so an empty string is still passed to both encoders.
            apiUrlBuilder.addParameter("appcode", URLEncoder.encode(KeyEncoder.encode(appCode)));
        }

        if (!KeyEncoder.isNullOrEmpty(adid)) {
            apiUrlBuilder.addParameter("adid", URLEncoder.encode(adid));
        }

        if (!KeyEncoder.isNullOrEmpty(locationId)) {
            apiUrlBuilder.addParameter("locationid", URLEncoder.encode(locationId));
        }

        // The parameter is written only when isAuth is true, so its value is always "true"; false
        // means the parameter is absent.
        if (isAuth) {
            apiUrlBuilder.addParameter("rewardsdkuser", URLEncoder.encode(String.valueOf(isAuth)));
        }

        if (!KeyEncoder.isNullOrEmpty(searchWord)) {
            // The search word is transformed by KeyEncoder.encodeSearchWord before URL encoding,
            // in the same order as appcode.
            apiUrlBuilder.addParameter("searchword", URLEncoder.encode(KeyEncoder.encodeSearchWord(searchWord)));
        }

        // Keys are added as given and only values are URL-encoded; parameter order follows the
        // map's keySet iteration order.
        if (extraParams != null) {
            Set<String> keys = extraParams.keySet();
            for (String key : keys) {
                apiUrlBuilder.addParameter(key, URLEncoder.encode(extraParams.get(key)));
            }
        }

        return apiUrlBuilder.build();
    }

    /**
     * Same path layout as the ad request but with the click endpoint path, the encoded ad space in
     * place of the app code, and no query parameters.
     */
    public static String buildClickUrl(String adSpace) throws ApiException {
        ApiUrlBuilder apiUrlBuilder = new ApiUrlBuilder();

        apiUrlBuilder.setBaseUrl(AppConfig.getInstance().getValue("rewardadapihost"));
        apiUrlBuilder.setPort(AppConfig.getInstance().getValue("rewardadapiport"));
        apiUrlBuilder.appendPath(AppConfig.getInstance().getValue("rewardsdkadsdkclick"));
        apiUrlBuilder.appendPath(URLEncoder.encode(adSpace));
        apiUrlBuilder.appendPath(RakutenReward.getInstance().getVersion());
        apiUrlBuilder.appendPath(AppConfig.getInstance().getValue("rewardadsdkplatform"));

        return apiUrlBuilder.build();
    }

    /**
     * Mirrors buildClickUrl, differing only in the configured impression endpoint path.
     */
    public static String buildImpressionUrl(String adSpace) throws ApiException {
        ApiUrlBuilder apiUrlBuilder = new ApiUrlBuilder();

        apiUrlBuilder.setBaseUrl(AppConfig.getInstance().getValue("rewardadapihost"));
        apiUrlBuilder.setPort(AppConfig.getInstance().getValue("rewardadapiport"));
        apiUrlBuilder.appendPath(AppConfig.getInstance().getValue("rewardsdkadsdkimpression"));
        apiUrlBuilder.appendPath(URLEncoder.encode(adSpace));
        apiUrlBuilder.appendPath(RakutenReward.getInstance().getVersion());
        apiUrlBuilder.appendPath(AppConfig.getInstance().getValue("rewardadsdkplatform"));

        return apiUrlBuilder.build();
    }
}
