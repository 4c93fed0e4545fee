/*
 * Static helpers shared by the app's screens: a legacy clipboard copy, a size-and-density label
 * built from display metrics, background color setters, drawable lookup, Crashlytics breadcrumb
 * and custom-key calls, and a persisted origin flag stored as 0 or 1 through MiscClass. The class
 * holds no instance state. The one persisted value is read by isOriginLocal and written by
 * setOriginLocal under the key in DEF_SERVER_ORIGIN, so both must keep using that key. The
 * remaining members are constant strings for the app name, URL scheme, ad identifiers and keyword
 * recommendation URLs.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.quadevel.RecipeSearchLib.MiscClass;

public final class Libs {

	protected static final String AppName = "Recipe Search for Android Phones" ;
	protected static final String __QR_DEF_1ST_MSG__ = "QR1stMSG" ;
	protected static final String __URLSCHEME__ = "recipeSearch-Phone" ;
	private static final String TAG="Libs" ;

	/**
	 * Copies plain text through the legacy text clipboard service, so context must be a usable
	 * Context.
	 */
	public static void copyToClipBoard(String text, Context context){
		ClipboardManager  clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		}

	/**
	 * Builds a label of the form size-density, for example "normal-xxhdpi" for a normal-size
	 * screen at 480 dpi. The fragment must be attached to an activity, because the metrics are
	 * read through getActivity().
	 */
	public static String getScreenDensity(Fragment frg){
        DisplayMetrics metrics = new DisplayMetrics();
        frg.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String sresult ;
        
        switch(metrics.densityDpi){
        case 120: sresult = "ldpi" ; break ;
        case 160: sresult = "mdpi" ; break ;
        case 213: sresult = "tvdpi" ; break ; // googleTV
        case 240: sresult = "hdpi" ; break ;
        case 320: sresult = "xhdpi" ; break ;
        case 420: sresult = "xxxhdpi420" ; break ;
        case 480: sresult = "xxhdpi" ; break ;
        case 544: sresult = "xxxhdpi544" ; break ;
        case 560: sresult = "xxxhdpi560" ; break ;
        case 640: sresult = "xxxhdpi" ; break ;
       // Unlisted densities fall into three bands: above 640 gives "xxxhdpi+", 481 to 639 gives
       // "xxxhdpi" plus the number (600 gives "xxxhdpi600"), and anything lower gives "?" plus the
       // number (400 gives "?400").
       default:
    	   if (metrics.densityDpi >640 ){
    		   sresult = "xxxhdpi+" ;
    	   } else if ( metrics.densityDpi>480 ){
    		   sresult = "xxxhdpi"+metrics.densityDpi ;
    	   } else {
    		   sresult = "?"+metrics.densityDpi ;
    	   }
    	   break ;
       }
       // Only the size bits of screenLayout survive the mask, and a value matching no case gets an
       // empty prefix, as in "-hdpi".
       switch (frg.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
       case Configuration.SCREENLAYOUT_SIZE_SMALL: sresult = "small" + "-" +sresult ; break ;
       case Configuration.SCREENLAYOUT_SIZE_NORMAL: sresult = "normal" + "-" +sresult ; break ;
       case Configuration.SCREENLAYOUT_SIZE_LARGE: sresult = "large" + "-" +sresult ; break ;
       case Configuration.SCREENLAYOUT_SIZE_XLARGE: sresult = "xlarge" + "-" +sresult ; break ;
       case Configuration.SCREENLAYOUT_SIZE_MASK: sresult = "Mask" + "-" +sresult ; break ;
       case Configuration.SCREENLAYOUT_UNDEFINED: sresult = "notDefined" + "-" +sresult ; break ;
       default: sresult = ""+"-"+sresult ; break ;
       }
		return sresult ;
	}
	public static void setB(View fl){
		if ( fl == null ) return ;
		if ( Build.VERSION.SDK_INT > 1331 ){
			fl.setBackgroundColor(0xFF000000 );
		}
	}
	public static void setW(View fl){
		if ( fl == null ) return ;
		if ( Build.VERSION.SDK_INT > 1300 ){
			fl.setBackgroundColor(0xFFFFFFFF );
		}
	}
    /**
     * Sends one breadcrumb line joined by "<>", so ("Libs", "start") logs "Libs<>start"; the TAG
     * parameter hides the class field of the same name.
     */
    public static void crash_log(String TAG, String MES){
			FirebaseCrashlytics.getInstance().log( TAG + "<>" + MES );
    }
    /**
     * Passing a null theme resolves the drawable without theme attributes.
     */
    public static Drawable getdr(Resources res, int rid){
        return ResourcesCompat.getDrawable(res, rid, null);
    }
    public static final String __ADMOB_INTERSTITIAL_ID__ = "ca-app-pub-0000000000000000"+"/"+"0000000000";

    public static final String __IMOBILE_PUB_ID__ = "YOUR_IMOBILE_PUB_ID" ;
    public static final String __IMOBILE_MEDIA_ID__ = "YOUR_IMOBILE_MEDIA_ID" ;
    public static final String __IMOBILE_SPOT_ID__ = "YOUR_IMOBILE_SPOT_ID" ;

    /**
     * Both URLs end in the kw= query parameter, so a keyword can be appended directly.
     */
    public static final String __URL4PR__ = "http://recommend.example/recommend/jp.asp?kw=" ;
    public static final String __URL4PR_E__ = "http://recommend.example/recommend/en.asp?kw=" ;
    public static final String __NY_KW__ = "御節料理" ;
    public static final String __XMAS_KW__ = "クリスマス" ;

    /**
     * Any nonzero stored value counts as local, matching the 1 written by setOriginLocal.
     */
    public static boolean isOriginLocal(Context context) {
        return ( MiscClass.GetXXX(Libs.DEF_SERVER_ORIGIN, 0, context) != 0 ) ;
    }
    private static final String DEF_SERVER_ORIGIN = "DEF_SERVER_ORIGIN" ;
    /**
     * Stores true as 1 and false as 0, then returns the flag unchanged so the call can be used
     * inline.
     */
    public static boolean setOriginLocal(boolean flag, Context context) {
        MiscClass.SetXXX(flag?1:0, DEF_SERVER_ORIGIN,context )  ;
        return flag ;
    }
    /**
     * setCrashUI and setCrashUI2 use the fixed keys "UI" and "UI2", so each call replaces the
     * earlier value for that key instead of adding another.
     */
    public static void setCrashKey(String key, String value){
        FirebaseCrashlytics.getInstance().setCustomKey(key,value) ;
    }
    public static void setCrashUI(String val){
        setCrashKey("UI",val) ;
    }
    public static void setCrashUI2(String val){
        setCrashKey("UI2",val) ;
    }
} ;
