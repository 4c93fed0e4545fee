/*
 * Sends screen views and tracking events to Firebase Analytics through one shared instance
 * obtained from getSingleton. start turns tracking on and caches a system description string
 * (device type, model, app version and preferred language) that every later bundle carries as
 * "s1". stop logs a closing event and turns tracking off. sendTrackEvent does nothing while
 * tracking is off, but sendScreenName logs whether or not tracking is on. Each of the two send
 * methods logs a "screen_view" event first and then a second event with the app type, versions
 * and, for tracked events, a page path built from the category.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class GANWrapper {

	/**
	 * Screen-name values for the screen argument of sendScreenName and sendTrackEvent; Firebase
	 * receives them unchanged as the screen name.
	 */
	public static final String __GAN_SCREEN_PAVVIEW__          = "BM_List"              ; 
	public static final String __GAN_SCREEN_FAVVIEW__          = "BM_Recipe"            ; 
	public static final String __GAN_SCREEN_FAVVIEW_D__        = "BM_Recipe detail"     ; 
	public static final String __GAN_SCREEN_SPVIEW__           = "reflex"               ; 
	public static final String __GAN_SCREEN_INFOVIEW__         = "Info"                 ; 
	public static final String __GAN_SCREEN_LISTVIEW__         = "Recipe_Result"        ; 
	public static final String __GAN_SCREEN_WEBBERVIEW__       = "Recipe detail"        ; 
	public static final String __GAN_SCREEN_TBLVIEW__          = "Recipe_Result(PHOTO)" ; 
	public static final String __GAN_SCREEN_HOTOVIEW__         = "Recipe_Pic"           ; 
	public static final String __GAN_SCREEN_SHOCKNEWS__        = "News_Detail"          ; 
	public static final String __GAN_SCREEN_SHOCKNEWSVIEW__    = "News"                 ; 
	public static final String __GAN_SCREEN_YOUTUBE__          = "Recipe_Youtube"       ; 
	public static final String __GAN_SCREEN_SETTINGS__         = "Setting"              ; 
	public static final String __GAN_SCREEN_RANK__             = "Ranking"              ; 
	public static final String __GAN_SCREEN_RANK_RCP__         = "RankingRecipe"        ; 
	public static final String __GAN_SCREEN_RANK_BM__          = "RankingBookMark"      ; 
	public static final String __GAN_SCREEN_SHOP__             = "Shop"                 ; 
	public static final String __GAN_SCREEN_FIRST__            = "First"                ; 
	public static final String __GAN_SCREEN_NONE__             = ""                     ; 

	private static final String __PARM_APPVER__ = "AppVer";

	/**
	 * Refreshed from MiscClass.isDebuggable on every getSingleton call and gates every Log.d here;
	 * Log.e error output is written regardless.
	 */
	private static boolean debuggable;
	
    /**
     * Created on the first getSingleton call and never cleared, so every later caller shares it
     * and its FirebaseAnalytics handle.
     */
    private static GANWrapper GANWrapper_ = null;

    private static Activity _activity = null;
    private static Context  _context  = null;

	/**
	 * Default "Tab"; any non-null app type passed to getSingleton replaces it. It is sent as "an"
	 * in every bundle and picks strID in the constructor.
	 */
	private static String strAppType = "Tab";
	private static String strDevType = "";	
	private final String kGAIPage            = "dp";
	private final String kGAIAppName         = "an";
	private final String kGAIAppVersion      = "av";
	private final String kGAISessionControl  = "sc";
	private final int    kGANDispatchPeriodSec = 30 * 60;
	private final static String TAG = "GANWrapper";
	private String strID = "";

	private StringBuffer tuid       ;
	/**
	 * Filled once, while still empty, by start or sendTrackEvent; until then sendScreenName and
	 * stop send an empty "s1".
	 */
	private StringBuffer strSystem  ;
	private Boolean isTracking_ = false;

	private FirebaseAnalytics analytics;
	private HashMap<String,String> prm;
	/**
	 * Called only from getSingleton, so strID reflects strAppType as it is on that first call;
	 * later app-type changes still reach the "an" parameter but never strID.
	 */
	private GANWrapper(Activity activty) {
		if (debuggable) Log.d(TAG, "GANWrapper!");
		tuid       = new StringBuffer("");
		strSystem  = new StringBuffer("");
		_activity  = activty;
		_context = activty.getApplicationContext();
		analytics = FirebaseAnalytics.getInstance(_context);
		// Checked in this order on the lower-cased type: "SmartPhone" matches "phone", the default
		// "Tab" matches "tab", "TV" matches "tv", and anything matching none of them takes the
		// last ID.
		if (strAppType.toLowerCase().contains("phone"))
			strID = "UA-00000000-1";
		else if (strAppType.toLowerCase().contains("tab"))
			strID = "UA-00000000-2";
		else if (strAppType.toLowerCase().contains("tv"))
			strID = "UA-00000000-10";
		else
			strID = "UA-11111111-7";
    }
	/**
	 * The static fields and a non-null app type are updated before the null check, so even calls
	 * that reuse the existing instance change what later events report.
	 */
	static public GANWrapper getSingleton(Activity activity, String strNewAppType) {
		debuggable = MiscClass.isDebuggable(activity.getApplicationContext());
		strDevType = MiscClass.getType(activity.getApplicationContext());
		
		_context = activity.getApplicationContext();
		if(strNewAppType != null) {
			strAppType = strNewAppType;
		}
		if(GANWrapper_ == null) {
    		GANWrapper_ = new GANWrapper(activity);
			if (debuggable) Log.d(TAG, "new instance");
    	}
    	return GANWrapper_;
	}
	/**
	 * Returns false without logging for a null, empty or all-whitespace screen or a null activity;
	 * it returns false from the catch even though "screen_view" was already logged.
	 */
	public boolean sendScreenName(String screen, Activity activity) {
		if(screen == null || screen.trim().equals("") || activity == null) {
			return false;
		}
		Bundle bndle = new Bundle();
		bndle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
		bndle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, null);
		analytics.logEvent("screen_view", bndle);

   	   	// Exceptions raised while building, logging or debug-printing the second bundle land in
   	   	// the catch below and turn the result into false.
   	   	try {
   	   		Bundle bndle1 = new Bundle();
   	   		bndle1.putString(kGAIAppName,     strAppType);								// アプリ名
   	   		bndle1.putString("s1",  strSystem.toString());
			bndle1.putString(kGAIAppVersion,  MiscClass.getAppVer(_context));				// バージョン
			bndle1.putString("app_version",  MiscClass.getAppVer(_context));
			// The category "screen" separates these view events from start's and stop's, which
			// carry no item category.
			bndle1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,  "screen");  	// スクリーン名用
			bndle1.putString(FirebaseAnalytics.Param.ITEM_NAME,  screen);  			// スクリーン名出力用
			
			analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bndle1);
            if (debuggable) Log.d(TAG, "sendScreenName");

            if (debuggable) {
				for (String key : bndle1.keySet()) {
					if (key != null && key != "") {
						Log.d(TAG, "bndle(" + key + "):" + bndle1.get(key).toString());
					}
				}
			}
            if (debuggable) Log.d(TAG, "bndle:" + bndle1.toString());
   	   	} catch (Exception e) {
   	   		Log.e(TAG, String.format("GAD Err6=%s\n%s\n%s", e.getLocalizedMessage(), e.getMessage(), e.toString()));
   	   		return false;
   	   	}
        if (debuggable) Log.d(TAG, "sendScreenName");
		return true;
	}
	
	/**
	 * Returns false unless start has run with no stop since. Category becomes both the Firebase
	 * event name and the first segment of the page path.
	 */
	public Boolean sendTrackEvent(String Category, String action, String opt_label, int opt_value, String screen) {
		if(!isTracking_) { return false; }
		Bundle bnd0 = new Bundle();
		bnd0.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
		bnd0.putString(FirebaseAnalytics.Param.SCREEN_CLASS, null);
		analytics.logEvent("screen_view", bnd0);

		Bundle bndle = new Bundle();

		String strType = "";
		// The string is built once; for example type "Phone", model "X1", version "2.0" and
		// language "ja-JP" give "Phone(X1) 2.0(ja-JP)".
		if(strSystem.toString().equals("")) {
			strType = MiscClass.getType(_context);
			strSystem.append(strType);
			strSystem.append("(" + MiscClass.getModelName() + ") ");
			String strLangDtl = MiscClass.getPreferredLanguage();			// 詳細な言語
			strSystem.append(String.format("%s(%s)", MiscClass.getAppVer(_context), strLangDtl));
		}
	   	if(PrefCls.__GAN_UID__ && tuid.toString().equals("")) {
	   	}
   		// The path is "/" plus Category; only a "retrieve" category, in any letter case, gets a
   		// query part added.
   		StringBuffer strRefURI = new StringBuffer("/");
   		strRefURI.append(Category);

	   	// For example Category "Retrieve" with label "egg salad" gives "/Retrieve?q=egg+salad",
	   	// because URLEncoder encodes a space as "+".
	   	if(Category.toLowerCase().equals("retrieve")) {
			strRefURI.append("?q=");
			try {
				strRefURI.append(URLEncoder.encode(opt_label.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, String.format("GAD Err6=%s\n%s\n%s", e.getLocalizedMessage(), e.getMessage(), e.toString()));
				return false;
			}
		   	// The site is added only when action is non-empty and the preferred language is
		   	// Japanese, e.g. action "siteA" extends the path with "&site=siteA".
		   	if(!action.equals("")) {
		   		if (MiscClass.isPrefLangJapanese()) {
					// 日本語環境の時だけsite情報を送っている
					strRefURI.append("&site=");
					try {
						strRefURI.append(URLEncoder.encode(action, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						Log.e(TAG, String.format("GAD Err7=%s\n%s\n%s", e.getLocalizedMessage(), e.getMessage(), e.toString()));
						e.printStackTrace();
						return false;
					}
				}
	   		}
	   	} 
        bndle.putString(kGAIAppName,  strAppType);									// アプリ名
        bndle.putString("s1",  strSystem.toString());
        bndle.putString(kGAIAppVersion,  MiscClass.getAppVer(_context));			// バージョン
        bndle.putString("app_version",  MiscClass.getAppVer(_context));
        bndle.putString("hitType",  "appview");
		// The same path goes out under both "dp" and "page", so either key can be used to read it.
		bndle.putString(kGAIPage,  strRefURI.toString());
		bndle.putString("page",  strRefURI.toString());
		bndle.putString("action",  action);
		bndle.putString("label", opt_label);
		bndle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,  Category);
		// The int is sent as a string, so 0 becomes "0".
		bndle.putString(FirebaseAnalytics.Param.VALUE,  String.valueOf(opt_value));
		
		analytics.logEvent(Category, bndle);
        if (debuggable) Log.d(TAG, "sendTrackEvent");
        if (debuggable) {
            for (String key : bndle.keySet()) {
                if (key != null && key != "") {
                    Log.d(TAG, "bndle(" + key + "):" + String.valueOf(bndle.get(key)));
                }
            }
        }
		return true;
	}
	
	/**
	 * Returns true in every case; when tracking is already on, it sends nothing and leaves the
	 * cached strings unchanged.
	 */
	public Boolean start() {
		if(!this.isTracking_) {
		    // The flag is set before the synchronized block, so a second call made while the first
		    // is still inside the block skips it rather than waiting.
		    this.isTracking_ = true;
			synchronized(this) {
				Bundle bnd0 = new Bundle();
		   	   	String strType = MiscClass.getType(_context);
		        if (debuggable) Log.d(TAG, "ua="+strID);
		        if(strSystem.toString().equals("")) {
					strSystem.append(strType);
					strSystem.append("(" + MiscClass.getModelName() + ") ");
					String strLangDtl = MiscClass.getPreferredLanguage();			// 詳細な言語
					strSystem.append(String.format("%s(%s)", MiscClass.getAppVer(_context), strLangDtl));
		   	   	}
		   	   	// tuid is filled only when PrefCls.__GAN_UID__ is set and only once; the value
		   	   	// comes from Mac2UniqID.getUniqIDFromMac.
		   	   	if(PrefCls.__GAN_UID__ && tuid.toString().equals("")) {
		   	   		tuid.append(Mac2UniqID.getUniqIDFromMac(_context));
		   	   	}
				bnd0.putString(kGAIAppName,  strAppType);							// アプリ名
			    bnd0.putString("s1",  strSystem.toString());				    	// システム情報
				bnd0.putString(kGAIAppVersion,  MiscClass.getAppVer(_context));		// バージョン
				bnd0.putString("app_version",  MiscClass.getAppVer(_context));		// バージョン
				bnd0.putString("hitType",  "appview");
				analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM,bnd0);
	            if (debuggable) {
	                for (String key : bnd0.keySet()) {
	                    if (key != null && key != "") {
	                        Log.d(TAG, "(VIEW_ITEMstart)bndle(" + key + "):" + bnd0.get(key).toString());
	                    }
	                }
	            }
				this.isTracking_ = true;
			}
		}
		return true;
	}

	/**
	 * Always logs the closing event and clears the flag, even if start never ran; in that case
	 * "s1" is empty.
	 */
	public Boolean stop() {
        if (debuggable) Log.d(TAG, "closing..............................");
        Bundle bnd0 = new Bundle();
		bnd0.putString(kGAIAppName,  strAppType);							// アプリ名
		bnd0.putString("s1",  strSystem.toString());				    	// システム情報
		bnd0.putString(kGAIAppVersion,  MiscClass.getAppVer(_context));		// バージョン
		bnd0.putString("app_version",  MiscClass.getAppVer(_context));		// バージョン

		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bnd0);
		if (debuggable) {
			for (String key : bnd0.keySet()) {
				if (key != null && key != "") {
					Log.d(TAG, "(VIEW_ITEMstop)bndle(" + key + "):" + bnd0.get(key).toString());
				}
			}
		}
		this.isTracking_ = false;
		return true;
   	}
	
	/**
	 * Reads the flag under the same lock that start holds while it builds its bundle.
	 */
	public Boolean isTracking() { synchronized(this) { return this.isTracking_; } }
}
