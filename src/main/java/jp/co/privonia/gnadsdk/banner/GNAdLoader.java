/*
 * Collects ad-request settings, turns them into a GET query URL, and fetches and parses banners on
 * a background task. The setters only write into the params map or fields. requestUrl changes only
 * when buildUrl or rebuildUrl runs, and fetchAdvertisingId also calls rebuildUrl, so callers must
 * rebuild after changing settings. load starts an APITask that looks up the advertising id once
 * and requests requestUrl off the main thread. It parses the body with GNBanner.parseBanners into
 * the shared banners list and notifies the listener on the main thread. The requested flag stops a
 * second load from starting while one is pending.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 広告取得APIのくくり.
 */
class GNAdLoader {

	//カスタム広告リクエストURL
	private boolean useCustomUrl = false;
	private String customUrl = null;
	private String zoneId = null;
	/**
	 * Each key is the exact query name buildUrl sends, and the HashMap's iteration order decides
	 * the order of the parameters in the URL.
	 */
	private final HashMap<String, String> params = new HashMap<String, String>();
	private ArrayList<GNBanner> banners = null;
	/**
	 * Stays empty until buildUrl runs, so a request made before any build uses an empty URL.
	 */
	private String requestUrl = "";
	/**
	 * Set by load and cleared in onPostExecute; while it is true, further load calls do nothing.
	 */
	private boolean requested = false;
	// SetGeoLocationのための変数
	private String latitude = "";
	private String longitude = "";
	/**
	 * Set after the first lookup whether or not an id was obtained, so the lookup runs at most
	 * once per loader.
	 */
	private boolean adIdFetched = false;

	private Context context = null;
	/**
	 * Sent as the HTTP User-Agent header, unlike the ua query parameter that setUserAgentParam
	 * stores.
	 */
	private String userAgent = null;

	/**
	 * Holds the ad_blank choice from the last buildUrl call, so rebuildUrl can reuse it.
	 */
	private boolean blankAd = false;

	// ロガー
	private final GNAdLogger logger;

	/**
	 * コンストラクタ.
	 */
	protected GNAdLoader(GNAdLogger logger, Context context) {
		this.logger = logger;
		this.banners = new ArrayList<GNBanner>();
		this.context = context;
	}

	/**
	 * 広告のゾーンIDをセットする.
	 * @param zoneId ゾーンID
	 */
	protected void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * SDKのバージョン.
	 */
	private static final String SDK_VERSION = "2.2.7";

	/**
	 * リクエスト先のベースURL（カスタムURLまたはデフォルトAPIアドレス）.
	 */
	private final String getBaseUrl() {
		// If custom URLs are enabled but none is stored, the base is empty and the request URL
		// starts directly with ?ver=.
		if (useCustomUrl && customUrl != null) {
			return customUrl;
		} else if (useCustomUrl && customUrl == null) {
			return "";
		}
		return "http://a-mobile.genieesspv.jp/yie/ld/ms";
	}

	/**
	 * ロケールIDをセットする.
	 * @param localeId ロケールID
	 */
	protected void setLocaleId(String localeId) {
		// Only two-character ids are kept: ja is stored, while jpn or null is ignored and any
		// earlier value stays.
		if (localeId != null && localeId.length() == 2) {
			this.params.put("LocaleID", localeId);
		}
	}

	/**
	 * 国コード（ISO-3166-1-alpha-2）.
	 * @param location 国コード（ISO-3166-1-alpha-2）
	 */
	protected void setLocation(String location) {
		if (location != null && location.length() > 0) {
			this.params.put("Location", location);
		}
	}

	/**
	 * 言語指定をセットする.
	 * @param language 言語（ISO-639-1）
	 */
	protected void setLanguage(String language) {
		if (language != null && language.length() > 0) {
			this.params.put("lan", language);
		}
	}

	/**
	 * 端末情報をセットする.
	 * @param deviceModel デバイス名
	 */
	protected void setDeviceModel(String deviceModel) {
		if (deviceModel != null && deviceModel.length() > 0) {
			this.params.put("dv_model", deviceModel);
		}
	}

	/**
	 * 端末の広告IDをセットする.
	 * @param advertisingId デバイスID
	 */
	protected void setAdvertiserId(String advertisingId) {
		if (advertisingId != null && advertisingId.length() > 0) {
			this.params.put("a_adid", advertisingId);
		}
	}

	/**
	 * 端末のAndroid広告IDをセットする.
	 * @param androidAdId デバイスID
	 */
	protected void setAndroidAdId(String androidAdId) {
		if (androidAdId != null && androidAdId.length() > 0) {
			this.params.put("i_adid", androidAdId);
		}
	}

	/**
	 * 端末のAD TRACKINGフラグをセットする.
	 * @param adTracking 広告トラッキング制限の有無
	 */
	protected void setAdTracking(boolean adTracking) {
		// The flag is inverted in the query: true, as passed from isLimitAdTrackingEnabled, sends
		// ad_track=0, and false sends 1.
		if (adTracking) {
			this.params.put("ad_track", "0");
		} else {
			this.params.put("ad_track", "1");
		}
	}

	/**
	 * UserAgentをセットする.
	 * @param userAgent User agent
	 */
	protected void setUserAgent(String userAgent) {
		if (userAgent != null && userAgent.length() > 0) {
			this.userAgent = userAgent;
		}
	}

	/**
	 * カスタムURLの有効化.
	 * @param useCustomUrl カスタムの有効化
	 */
	public void setCustomUrlEnabled(boolean useCustomUrl) {
		this.useCustomUrl = useCustomUrl;
	}

	/**
	 * カスタムURLをセットする.
	 * @param customUrl カスタムURL
	 */
	public void setCustomUrl(String customUrl) {
		// Ignored unless setCustomUrlEnabled(true) was called first, so the enable call must come
		// before this one.
		if (this.useCustomUrl && customUrl != null && customUrl.length() > 0) {
			this.customUrl = customUrl;
		}
	}

	/**
	 * UserAgentをセットする.
	 * @param ua User agent
	 */
	protected void setUserAgentParam(String ua) {
		if (ua != null && ua.length() > 0) {
			this.params.put("ua", ua);
		}
	}

	/**
	 * 位置情報をセットする.
	 * @param latitude 緯度
	 * @param longitude 経度
	 * @return リクエストURLの更新有無
	 */
	protected boolean setGeoLocation(String latitude, String longitude) {
		if (latitude != null && longitude != null
				&& latitude.length() > 0 && longitude.length() > 0) {
			// A repeated pair returns false so the caller can skip a rebuild; the URL is never
			// rebuilt here, even when this returns true.
			if (latitude.equals(this.latitude) && longitude.equals(this.longitude)) {
				return false;
			} else {
				this.latitude = latitude;
				this.params.put("geo_lat", latitude);
				this.longitude = longitude;
				this.params.put("geo_lng", longitude);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * アプリ名を取得する.
	 * @return アプリ名
	 */
	protected String getApName() {
		return this.params.get("ap_name");
	}

	/**
	 * アプリ名をセットする.
	 * @param apName アプリ名
	 */
	protected void setApName(String apName) {
		if (apName != null && apName.length() > 0) {
			this.params.put("ap_name", apName);
		}
	}

	/**
	 * アプリIDを取得する.
	 * @return アプリID
	 */
	protected String getApId() {
		return this.params.get("ap_id");
	}

	/**
	 * アプリIDをセットする.
	 * @param apId アプリID
	 */
	protected void setApId(String apId) {
		if (apId != null && apId.length() > 0) {
			this.params.put("ap_id", apId);
		}
	}

	/**
	 * キャリア情報をセットする.
	 * @param carrier キャリア情報
	 */
	protected void setCarrier(String carrier) {
		if (carrier != null && carrier.length() > 0) {
			this.params.put("carrie", carrier);
		}
	}

	/**
	 * ゾーンIDを取得する.
	 * @return ゾーンID
	 */
	protected String getZoneId() {
		return this.zoneId;
	}

	/**
	 * 性別IDを取得する.
	 * @return 性別ID
	 */
	protected int getGenderId() {
		String ret = this.params.get("GenderID");
		// Parses the stored string and gives 0 when it is unset. setGenderId always stores its
		// value, so an explicit 0 still appears as GenderID=0 in the query.
		return (ret != null) ? Integer.valueOf(ret) : 0;
	}

	/**
	 * 性別IDをセットする.
	 * @param genderId 性別ID
	 */
	protected void setGenderId(int genderId) {
		this.params.put("GenderID", String.valueOf(genderId));
	}

	/**
	 * 年代IDを取得する.
	 * @return 年代ID
	 */
	protected int getGenerationId() {
		String ret = this.params.get("GenerationID");
		return (ret != null) ? Integer.valueOf(ret) : 0;
	}

	/**
	 * 年代IDをセットする.
	 * @param genId 年代ID
	 */
	protected void setGenerationId(int genId) {
		this.params.put("GenerationID", String.valueOf(genId));
	}

	/**
	 * ロケールIDを取得する.
	 * @return ロケールID
	 */
	protected String getLocaleId() {
		return this.params.get("LocaleID");
	}

	/**
	 * 国コードを取得する.
	 * @return 国コード
	 */
	protected String getLocation() {
		return this.params.get("Location");
	}

	/**
	 * Advertisement IDを取得する
	 */
	public void fetchAdvertisingId() {
		AdvertisingIdClient.Info info = null;
		try {
			// This call blocks and throws IllegalStateException on the main thread; every failure
			// is only logged and leaves info null.
			info = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {
			logger.error("GNAdLoader", e.toString());
		} catch (GooglePlayServicesNotAvailableException e) {
			logger.error("GNAdLoader", e.toString());
		} catch (IllegalStateException e) {
			logger.error("GNAdLoader", e.toString());
		} catch (GooglePlayServicesRepairableException e) {
			logger.error("GNAdLoader", e.toString());
		} catch (Exception e) {
			logger.error("GNAdLoader", e.toString());
		}

		if (info != null) {
			String adId = info.getId();
			boolean isLat = info.isLimitAdTrackingEnabled();

			// The URL is rebuilt only when an id arrived, so a failed lookup keeps the existing
			// requestUrl.
			if (adId != null && adId.length() > 0) {
				setAndroidAdId(adId);
				setAdTracking(isLat);
				rebuildUrl();
			}
		}

		this.adIdFetched = true;
	}

	/**
	 * GNAdLoaderの保持しているバナー情報配列を取得する.
	 *
	 * @return バナー情報配列
	 */
	protected ArrayList<GNBanner> getBanners() {
		return banners;
	}

	/**
	 * APIからバナー情報を取得するためのタスク.
	 */
	class APITask extends AsyncTask<Void, Void, ArrayList<GNBanner>> {

		/**
		 * appId is taken from zoneId when load creates the task, so a later setZoneId does not
		 * affect a running request.
		 */
		GNAdLoadEventListener listener;
		String appId;

		public APITask(GNAdLoadEventListener listener, String appId) {
			this.listener = listener;
			this.appId = appId;
		}

		@Override
		protected ArrayList<GNBanner> doInBackground(Void... params) {
			try {
				return requestBanners(appId);
			} catch (GNAPIException e) {
				logger.errorWithCause("GNAdLoader", "Failed load Ad tag", e);
				return null;
			}
		}

		private ArrayList<GNBanner> requestBanners(String appId) throws GNAPIException {
			//AppIdがセットされていない場合には、エラーを返す.
			if (appId == null || "".equals(appId)) {
				// A null or empty zone id fails before any network work, and onPostExecute then
				// calls onAdFailed.
				logger.error("GNAdLoader", "AppId is required.[W001].");
				return null;
			}

			//広告IDが未取得なら取得する.
			if (!adIdFetched) {
				// This runs before requestUrl is read, so a newly obtained ad id is already in the
				// URL.
				fetchAdvertisingId();
			}

			logger.debug("GNAdLoader", "willStartLoadURL : " + requestUrl);
			HttpGet hg = new HttpGet(requestUrl);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// The connect timeout is 1 s and the read timeout 10 s; a timeout comes back as an
			// IOException and a null result.
			HttpConnectionParams.setConnectionTimeout(params, 1000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			if (userAgent != null) {
				params.setParameter("http.useragent", userAgent);
			}

			try {
				HttpResponse hr = httpClient.execute(hg);
				// The status code is not checked, so any body that comes back is handed to the
				// parser.
				String load = EntityUtils.toString(hr.getEntity());
				logger.debug("GNAdLoader", "didReceiveResponse : " + load);
				return GNBanner.parseBanners(load, getBanners());
			} catch (ClientProtocolException e) {
				logger.error("GNAdLoader", "load banner NETWORK_ERROR.[W004]." + e.toString());
				return null;
			} catch (IOException e) {
				logger.error("GNAdLoader", "load banner NETWORK_ERROR.[W004]." + e.toString());
				return null;
			} catch (ParseException e) {
				logger.error("GNAdLoader", "load banner INVALID_BANNER_DATA.[W002]." + e.toString());
				return null;
			} catch (Exception e) {
				logger.error("GNAdLoader", e.toString());
				return null;
			} finally {
				// Each request builds its own client; shutting its connection manager here frees
				// the connections on every path, including returns from the catch blocks.
				httpClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<GNBanner> result) {
			if (listener != null) {
				// requested is cleared only when a listener exists, so a load started with a null
				// listener makes later load calls do nothing.
				requested = false;
				if (result != null) {
					listener.onAdLoaded(result);
				} else {
					listener.onAdFailed();
				}
			}
		}
	}

	/**
	 * リクエストURLを更新する.
	 */
	protected void rebuildUrl() {
		// Rebuilds with the previous ad_blank choice, which is false before any buildUrl call.
		buildUrl(blankAd);
	}

	/**
	 * リクエストURLを生成する.
	 */
	protected void buildUrl(boolean enableAdBlankFlag) {
		blankAd = enableAdBlankFlag;
		// zoneId fills both zoneid and app_id without encoding; param values go through
		// encodeParam, and keys are sent as they are. Example: base B, zone 12, no blank flag and
		// params {lan=ja} give B?ver=2.2.7&zoneid=12&app_id=12&yield=1&lan=ja.
		requestUrl = getBaseUrl() + "?ver=" + SDK_VERSION
				+ "&zoneid=" + zoneId
				+ "&app_id=" + zoneId
				+ "&yield=1"
				+ (enableAdBlankFlag ? "&ad_blank=1" : "");

		if (params != null) {
			for (Map.Entry<String, String> e : this.params.entrySet()) {
				requestUrl += "&" + e.getKey() + "=" + encodeParam(e.getValue());
			}
		}
	}

	/**
	 * パラメータ値をURLエンコードする.
	 */
	private static String encodeParam(String value) {
		try {
			// Java always supports UTF-8, so the fallback is not reached; a space becomes + and &
			// becomes %26.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 広告API実行
	 * @param listener リスナー
	 */
	protected void load(GNAdLoadEventListener listener) {
		// A call made while a request is pending starts no task and never reaches the listener.
		if (!requested) {
			requested = true;

			APITask task = new APITask(listener, this.zoneId);
			task.execute();
		}
	}
}
