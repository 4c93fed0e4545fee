/*
 * Static helpers for a recipe-search app that ships as several package variants. isTAB and
 * isApp4TAB classify the running package by name, and that class drives font sizes in dialogs, the
 * layout of condition text and which help, support, notice or shop URL is built. Settings live in
 * the default SharedPreferences through the GetXXX/SetXXX overloads, and several methods share
 * keys there: SiteCategory, NoSearchOptionFlag and LastErrorWas. getKWFromURLScheme takes a
 * keyword from an incoming scheme URI and records the c=0 flag as a side effect. Other helpers
 * open the RecipeSearch.DB file, format times, check JAN codes and build share links.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"SdCardPath", "DefaultLocale", "SimpleDateFormat"})

public final class MiscClass {
    // Package-name fragments matched case-insensitively with contains() by isTAB and isApp4TAB, so
    // a package whose name extends one of these still counts as that variant.
    protected final static String PKG4PHONE = "jp.co.quadevel.RecipeSearch_2012_02"; // phone
    protected final static String PKG4TAB = "jp.co.quadevel.recipesearch_2012_01"; // Tablet Only
    protected final static String PKG4LITE = "jp.co.quadevel.recipesearch_2013_01"; //Lite
    protected final static String PKG4TV = "jp.co.quadevel.recipesearch_2016_01";
    private static final String TAG = "MiscClass"; // for Debug


    public static String getModelName() {
        return Build.MODEL;
    }

    // True on every device whose model string differs from this one fixed value; the support,
    // help, notice, shop and dummy-refer URL builders branch on it.
    private static boolean isSR4TAB() {
        return !"stih415b2020".equals(getModelName());
    }

    // Both the model and the brand must equal the fixed strings; either alone gives false.
    private static boolean isSR4KDDI() {
        return "SMARTTVBOX".equals(getModelName()) && "KDDI".equals(getBrandName());
    }

    public static String getBrandName() {
        return Build.BRAND;
    }

    // Synchronized on the class, so concurrent callers check one at a time. The active network
    // must be available, connected and connecting all at once before any further test runs.
    public static synchronized boolean networkReachable(Context appctx) {
        ConnectivityManager cm = (ConnectivityManager) appctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            // The TV package (isTAB 2) and any non-Wi-Fi transport are accepted as soon as the
            // active network passes the checks above; only Wi-Fi on other variants gets the deeper
            // test below.
            if (isTAB(appctx) == 2 || cm.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI) {
                return true; //ok;
            }

            // For Wi-Fi, the radio must be enabled by both state and flag, the supplicant must
            // have completed association and an address must be assigned; anything else falls
            // through to false.
            WifiManager mWifiManager = (WifiManager) appctx.getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && mWifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                isDebuggable(appctx);
                SupplicantState supState = wifiInfo.getSupplicantState();

                // A supplicant state other than COMPLETED is only logged (in debuggable builds)
                // and the method returns false; with COMPLETED, an IP of 0 still counts as
                // unreachable.
                if (supState != SupplicantState.COMPLETED) {
                    if (isDebuggable(appctx)) {
                        Log.d(TAG, "Invalid supplicant" + supState.toString() + supState);
                    }
                } else {
                    return (ip != 0);
                }
            }
        }
        return false;
    }

    // Returns format followed by the version name. A missing package or a version without a dot
    // falls back to "0.00": with format "Ver." a version "3.1" gives "Ver.3.1", while a version
    // "3" gives "Ver.0.00".
    public static String getAppV(String format,Context context){
        String versionName = "0.00";
        String packname = "";
        try{
            packname = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packname, PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;


        }catch(PackageManager.NameNotFoundException e){
            Log.e("MiscClass/getAppVer", "package can not be found");
            versionName = "0.00";
        }
        if(versionName.indexOf(".")<0){
            versionName = "0.00";
        }

        return (format + versionName);
    }

    // Unlike getAppV, returns the raw version name with no prefix or dot check, and the text
    // "error!" if the package cannot be found.
    public static String getAppVer(Context context) {
        String versionName = "error!";
        String packname = "";
        try {
            packname = context.getPackageName();
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(packname, PackageManager.GET_META_DATA);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MiscClass/getAppVer", "package can not be found");
            versionName = "error!";
        }
        return versionName;
    }

    public static String getOSVer() {
        return Build.VERSION.RELEASE;
    }

    // Builds the type label from the OS release string. "2.3" gives "AndroidPhone" and "3.2" gives
    // "AndroidTab". Any other release keeps only its first character, so "10" gives
    // "Android4orAbove1".
    public static String getType(Context context) {
        String osvstr = getOSVer();
        return "Android" + (  //friendly name
                osvstr.startsWith("2") ? "Phone" : (osvstr.startsWith("3") ? "Tab" : (osvstr.startsWith("1") ? "old phone" : "4orAbove" + osvstr.substring(0, 1))));
    }

    // Creates a throwaway WebView to read its default user agent, so it must be called on the UI
    // thread; the result is lowercased.
    public static String getDefaultUserAgent(Context context) {
        String str = new WebView(context).getSettings().getUserAgentString().toLowerCase();
        return str;
    }

    // Validates the stored SiteCategory, which defaults to "68" when unset. Lists, marked by '#'
    // or ',', are always reset to "0". A single positive number is reset only when CodeConvert
    // reports no such site. Blank or non-numeric values are left as stored.
    public static void clearSiteOption(Context context) {
        String site = MiscClass.GetXXX("SiteCategory", String.valueOf(68), context);
        if (site != null && !site.trim().equals("")) {
            if (!(site.contains("#") || site.contains(","))) {
                int nsite = 0;
                try {
                    nsite = Integer.valueOf(site);
                } catch (Exception e) {
                }
                CodeConvert codeconv = new CodeConvert(context);
                if (nsite > 0 && !codeconv.isSiteExisting(nsite)) {
                    SetXXX("0", "SiteCategory", context);
                }
            } else {
                SetXXX("0", "SiteCategory", context);
            }
        }
    }

    // Returns -1 for the phone package, 0 for the tablet package, 2 for the TV package and 1 for
    // anything else, the Lite package included. Checks run in that order, so the first fragment
    // contained in the package name wins. Callers treat 1 and 2 as the large-screen cases.
    protected static int isTAB(Context context) {
        if (context.getPackageName().toLowerCase().contains(PKG4PHONE.toLowerCase())) {
            return -1;
        } else if (context.getPackageName().toLowerCase().contains(PKG4TAB.toLowerCase())) {
            return 0;
        } else if (context.getPackageName().toLowerCase().contains(PKG4TV.toLowerCase())) {
            return 2;
        } else {
            return 1;
        }
    }

    // True for the tablet, Lite and TV packages, so it covers more than isTAB's tablet value 0.
    public static boolean isApp4TAB(Context context) {
        return context.getPackageName().toLowerCase().contains(PKG4TAB.toLowerCase())
                || context.getPackageName().toLowerCase().contains(PKG4LITE.toLowerCase()) || context.getPackageName().toLowerCase().contains(PKG4TV.toLowerCase());
    }

    // Shows a non-cancelable dialog with a single positive button that only closes it. A null
    // title falls back to "RecipeSearch", and a null or blank button title falls back to "OK".
    public static void msgbox(String title, String msg, String buttontitle, Context context) {
        float fontSize = 24;
        // Variant 1 gets 36-point text and the TV variant keeps 24; phone and tablet use the
        // platform title and message instead of the custom TextViews below.
        if (MiscClass.isTAB(context) == 1) fontSize = 24 + 12;
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        if (MiscClass.isTAB(context) == 1 || MiscClass.isTAB(context) == 2) {
            TextView mytv = new TextView(context);
            mytv.setTextColor(Color.WHITE);
            mytv.setTextSize(fontSize);
            mytv.setText((title == null ? "RecipeSearch" : title.trim()));
            alertDlg.setCustomTitle(mytv);
        } else {
            alertDlg.setTitle((title == null ? "RecipeSearch" : title.trim()));
        }

        if (MiscClass.isTAB(context) == 1 || MiscClass.isTAB(context) == 2) {
            TextView mytv = new TextView(context);
            mytv.setTextColor(Color.WHITE);
            mytv.setTextSize(fontSize);
            mytv.setText(msg);
            alertDlg.setView(mytv);
        } else {
            alertDlg.setMessage(msg);
        }
        alertDlg.setPositiveButton(((buttontitle == null || buttontitle.trim().equals("")) ? "OK" : buttontitle.trim()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDlg.setCancelable(false);
        AlertDialog alertDialog = alertDlg.create();

        // Button text size can only be set once the dialog is shown, because the buttons do not
        // exist before then. The negative-button branch never fires here, since this dialog sets
        // only a positive button.
        if (isTAB(context) == 1 || isTAB(context) == 2) {
            final float sSize = fontSize;
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AlertDialog alert = (AlertDialog) dialog;
                    Button posbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (posbutton != null) posbutton.setTextSize(sSize);
                    if (negbutton != null) {
                        negbutton.setTextSize(sSize);
                        negbutton.setTextColor(Color.RED);
                    }

                }
            });
        } //tab

        alertDialog.show();
    }

    // Keeps the language part of the default locale string, so "ja_JP" becomes "ja"; a locale
    // without an underscore is returned whole.
    public static String getPreferredLanguage() {
        String lang = Locale.getDefault().toString();
        final int i = lang.indexOf("_");
        if (i > 0) {
            lang = lang.substring(0, i);
        }
        return lang;
    }

    // Matches only the exact Japanese-in-Japan locale; a bare "ja" locale or another region
    // returns false.
    public static boolean isPrefLangJapanese() {
        return Locale.JAPAN.equals(Locale.getDefault());
    }

    //---------------------------------------

    public static void forceRecommend(Context context, CodeConvert codeconv) {
    }

    // Any stored value other than "1", including the default "0", selects recipe search.
    public static boolean isSearchTypeRecipe(Context context) {
        String sopt = MiscClass.GetXXX("DEF_SEARCHTYPE", "0", context);
        return !sopt.equals("1"); //default = rec. / 1=flow
    }

    // Off unless DEF_FBAD is exactly "1".
    public static boolean isFBADOK(Context context) {
        String sopt = MiscClass.GetXXX("DEF_FBAD", "0", context);
        return (sopt.equals("1")); //default = OFF / 1=ON
    }

    // Only ever true under the Japanese locale; there it is on by default and turned off when
    // DEF_NORKTN is "1".
    public static boolean isRakutenOK(Context context) {
        if (isPrefLangJapanese()) {
            String sopt = MiscClass.GetXXX("DEF_NORKTN", "0", context);
            return !(sopt.equals("1")); //default = ON / 1=OFF
        } else {
            return false;
        }
    }

    // True only for the exact string "true", which setNOSearchOptionFlag writes.
    public static boolean isNoSearchOptionFlag(Context context) {
        String f = MiscClass.GetXXX("NoSearchOptionFlag", "false", context);
        if (f.equals("true")) return true;
        else return false;
    }

    // Counts comma-separated items as separators plus one: "a,b,c" gives 3, while an empty or null
    // string has no separators and gives 1.
    public static int getNumberOfItem(String strs) {
        int nums = getNumberOfSep(strs, ",") + 1;
        if (nums < 0) nums = 0;
        return nums;
    }

    // Returns -1 when the separator is not exactly one character. Otherwise it counts occurrences
    // of that character, with 0 for null or empty input.
    private static int getNumberOfSep(String str, String sepStr) {
        if (sepStr == null || sepStr.equals("") || sepStr.length() != 1) {
            return -1;
        }
        int num = 0;
        if (str != null && !str.equals("")) {
            char[] cElems = str.toCharArray();
            char cToken = sepStr.charAt(0);
            int len = cElems.length;
            for (int i = 0; i < len; i++) {
                if (cElems[i] == cToken) {
                    num++;// カウントアップ
                }
            }
        }
        return num;
    }//getNumberOfSep

    // Compiles strParen on every call and returns group num of the first match, or null when the
    // arguments are blank, num is negative or nothing matches. A num larger than the pattern's
    // group count makes Matcher.group throw.
    public static String getFindString(String strParen, String strTarget, int num) {
        if (strParen == null || strParen.equals("") || strTarget == null || strTarget.equals("") || num < 0) {
            return null;
        }
        Pattern pattern = Pattern.compile(strParen);
        Matcher matcher = pattern.matcher(strTarget);
        boolean find = matcher.find();
        if (find) {
            String group = matcher.group(num);
            return group;
        } else {
            return null;
        }
    }//getFindString

    // Subtracts the zone's raw offset before formatting in local time, so the text shows UTC
    // wall-clock time. Daylight saving is not subtracted because only the raw offset is used.
    public static String getCurrentTimeString() {
        int tzoffs = TimeZone.getDefault().getRawOffset();
        SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentdate = new Date();
        Date updatedate = new Date(currentdate.getTime() - tzoffs);
        return sdf.format(updatedate);
    }

    // Reports whether the keyguard is restricting input, which covers a showing lock screen.
    public static boolean isDisplayLocked(Context context) {

        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            //ロックされているときの処理
            return true;
        } else {
            //ロックされていないときの処理
            return false;
        }
    }

    // Any orientation other than portrait, including an undefined one, is reported as landscape.
    public static boolean isLandScape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            return true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        } else {
            //undefined orientation
            return true;
        }
    }

    // Asks twice, first with HIDE_IMPLICIT_ONLY and then with HIDE_NOT_ALWAYS, using the window
    // token of v, so v must be attached to a window.
    public static void disappearKB(View v, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Opens url in a browser via ACTION_VIEW. startActivity sits outside the try, so a missing
    // handler activity throws to the caller.
    public static void CallBrowser(Activity activity, String url) {
        Uri uri = null;
        Intent i = new Intent();
        String uristr = "";
        i.setAction(Intent.ACTION_VIEW);
        try {
            uristr = (url == null || url.trim().equals("")) ? "" :
                    (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://")) ? url : "https://" + url;
            // An empty result is replaced by the fixed fallback address, so a blank url still
            // opens a page.
            uristr = (uristr == null || uristr.trim().equals("")) ? "https://ad.app-vendor.example/?bad" : uristr;
            uri = Uri.parse(uristr);
            i.setData(uri);
        } catch (Exception e) {
            Log.e(TAG+"/CallBrowser", e.getClass().toString() + "\nmsg=" + e.getMessage() + "\nURL=" + url + "#");
            crash_log(TAG+"/CallBrowser", e.getClass().toString() + "\nmsg=" + e.getMessage() + "\nURL=" + url + "#");
            uri = Uri.parse("https://www.google.co.jp/");
            i.setData(uri);
            return;
        }
        activity.startActivity(i);
    }

    public static String GetFQDN(String url) {
        String str = "";
        if (url.trim().equals("")) {
            str = url;
        } else {
            str = url.toLowerCase().replace("https://", "").toLowerCase().replace("http://", "");
            int loc = str.indexOf("/");
            if (loc > -1) {
                str = str.substring(0, loc);
            }
        }
        return str;
    }


    // Returns null instead of throwing when the file cannot be opened read-write; callers must
    // check for null and close the database.
    public static SQLiteDatabase getOpenDB(String dbpath) {
        SQLiteDatabase Database = null;

        try {
            Database = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            Log.e(TAG, "db not found+" + e.getMessage());
        }

        return Database;
    }

    // Read-only counterpart of getOpenDB with the same null-on-failure contract.
    @SuppressLint("SdCardPath")
    public static SQLiteDatabase getOpenDBR(String dbpath) {
        SQLiteDatabase Database = null;
        try {
            Database = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            Log.e(TAG, "db not found+" + e.getMessage());
        }

        return Database;
    }

    // Extracts a search keyword from a scheme URI. origstr must start with one of the two built-in
    // scheme prefixes or with uristr, compared case-insensitively; otherwise the method returns ""
    // and does not touch NoSearchOptionFlag. For "recipeSearch:?q=curry+rice&c=0" the keyword is
    // "curry rice" and the flag is stored as false.
    @SuppressLint("DefaultLocale")
    public static String getKWFromURLScheme(String origstr, String uristr, boolean rejectBlank,
                                            Context appctx) {
        String dstr = origstr;
        boolean rejected = true;

        if (dstr.toLowerCase().startsWith("recipeSearch:".toLowerCase())
                || dstr.toLowerCase().startsWith("recipeSearch-android:".toLowerCase())
                || dstr.toLowerCase().startsWith(uristr.toLowerCase())
                || origstr.startsWith("recipeSearch:") || origstr.startsWith(uristr)
                || origstr.startsWith("recipeSearch-android:")) {
            //ok-
            rejected = false;
        } else {
            //ng
            rejected = true;
            dstr = "";
        }

        if (rejected) return "";
        else {
            // Exact-case prefixes are tried before the case-insensitive ones. The substring length
            // is the same either way, so the right number of characters is removed even when the
            // case differs.
            if (dstr.startsWith("recipeSearch-android:")) {
                dstr = dstr.substring("recipeSearch-android:".length());
            } else if (dstr.startsWith("recipeSearch:")) {
                dstr = dstr.substring("recipeSearch:".length());
            } else if (dstr.toLowerCase().startsWith("recipeSearch-android:".toLowerCase())) {
                dstr = dstr.substring("recipeSearch-android:".length());
            } else if (dstr.toLowerCase().startsWith("recipeSearch:".toLowerCase())) {
                dstr = dstr.substring("recipeSearch:".length());
            } else if (dstr.toLowerCase().startsWith(uristr.toLowerCase())) {
                dstr = dstr.substring(uristr.length());
            }
            if (isDebuggable(appctx)) {
                Log.d(TAG, String.format("k=%s$", dstr));
            }
        }
        // Four patterns are tried in order, and the first that matches supplies the keyword. They
        // cover q= or an encoded q%3D, either after '/', '?' or '&' or at the very start, and
        // ending at '&' or at the end of the string. The later else branches only run while
        // nothing has been found.
        String str = getFindString("[\\/\\?&]q(%3[Dd]|\\=)(.+?)&", dstr.toString(), 2); //extract string between q= & ;

        StringBuffer buf = new StringBuffer("");
        if (str != null && !str.trim().equals(""))
            buf.append(str);
        else {
            str = getFindString("^q(%3[dD]|\\=)(.+?)&", dstr, 2);
        }
        if (buf.toString().equals("") && str != null) {
            buf.append(str);
        } else {
            str = getFindString("^q(%3[dD]|=)(.+?)$", dstr, 2);
        }
        if (buf.toString().equals("") && str != null) {
            buf.append(str);
        } else {
            str = getFindString("[\\/\\?&]q(%3[dD]|\\=)(.+?)$", dstr, 2);
        }
        if (buf.toString().equals("") && str != null) {
            buf.append(str);
        }

        // With rejectBlank false and no q parameter, the whole stripped string becomes the
        // keyword.
        if (buf.toString().equals("") && (rejectBlank == false)) {
            buf.append(dstr);
        }
        Log.d(TAG, "str=" + buf.toString());

        if (!buf.toString().equals("")) {
            String warg = buf.toString();
            // '+' is turned into a space before decoding, and a malformed escape that makes the
            // decoder throw leaves the text with only that replacement.
            warg = warg.replace("+", " ");
            try {
                warg = URLDecoder.decode(warg, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            buf.setLength(0);
            buf.append(warg);
        }
        // reformatKW then normalizes tabs, full-width spaces and repeated whitespace in the
        // decoded keyword.
        if (!buf.toString().equals("")) {
            try {
                String rstr = reformatKW(buf.toString());
                buf.setLength(0);
                buf.append(rstr);
            } catch (Exception e) {
                Log.e(TAG, "Error in okeshou");
            }
        }

        // Looks for a c=0 parameter at the start, between separators or as the last parameter.
        // Finding it stores NoSearchOptionFlag as false; its absence stores true.
        String str2 = getFindString("^(c\\=0)&", dstr, 1); //look for the c=0 parameter

        StringBuffer buf2 = new StringBuffer("");
        if (str2 != null && !str2.equals(""))
            buf2.append(str2);
        else {
            str2 = getFindString("[\\/\\?&](c\\=0)&", dstr, 1);
        }
        if (buf2.toString().equals("") && (str2 != null && !str2.equals(""))) {
            buf2.append(str2);
        } else {
            str2 = getFindString("&(c\\=0)$", dstr, 1);
        }
        if (buf2.toString().equals("") && (str2 != null && !str2.equals(""))) {
            buf2.append(str2);
        }
        setNOSearchOptionFlag(buf2.toString().equals(""), appctx);

        return buf.toString();
    }

    public static String getURLFromURLScheme(String str) {
        String wstr = "";
        int pos = -1;
        int epos = -1;
        int i = 0;
        String[] sps = {"&url=", ":url=", "/url=", "?url="};
        if (str != null && !str.trim().equals("")) {
            wstr = str.toLowerCase();
        } else {
            return "";
        }
        for (i = 0; i < 4; i++) {
            pos = wstr.indexOf(sps[i]);
            if (pos > -1) break;
        }
        if (pos < 0) return "";

        // Each marker is five characters long, so this moves pos to the first character of the
        // value.
        pos += 5;
        epos = wstr.indexOf("&", pos);
        epos = (epos < 0 ? str.length() : epos);

        if (epos <= -1 || pos <= -1 || epos < pos) return "";

        return str.substring(pos, epos);
    }

    // Sends a breadcrumb log line to Crashlytics, joining the two parts with "<>"; it does not
    // record an exception.
    public static void crash_log(String s1, String s2) {
        FirebaseCrashlytics.getInstance().log(s1 + "<>" + s2);

    }

    // Inserts ad marker rows (adflag "1") into pArray in place and returns the same list; the same
    // ContentValues instance is inserted at every ad position. Nothing changes when
    // firstInsertPoint is below 1 or val is below 2.
    public static List<ContentValues> insertInlineAdRecord(List<ContentValues> pArray, int firstInsertPoint, int val, boolean bInfeed) {
        if (firstInsertPoint < 1 || val < 2) {
            return pArray;
        }

        int cnt = pArray.size();
        ContentValues ads = new ContentValues();
        ads.put("adflag", "1");
        ads.put("kw", "");
        // A list shorter than firstInsertPoint gets a single ad appended at the end and no further
        // spacing.
        if (cnt < firstInsertPoint) {
            pArray.add(ads);
            cnt++;
        } else {
            // position of the last ad record already in the list
            int bforeAds = -1;
            // Scans backwards so that spacing continues from the last ad already present; this
            // lets repeated calls on a growing list add ads only to the new tail.
            for (int i = pArray.size() - 1; i >= 0; i--) {
                ContentValues recp = pArray.get(i);
                if (recp.containsKey("adflag") && recp.getAsString("adflag").equals("1")) {
                    bforeAds = i;
                    break;
                }
            }

            // With no ad yet, the first one goes to index firstInsertPoint-1.
            if (bforeAds < 0) {
                bforeAds = firstInsertPoint - 1;
                pArray.add(bforeAds, ads);
                cnt++;
            }

            // The loop advances by val plus the one row just inserted. Tracing 10 rows with
            // firstInsertPoint 3 and val 4: ads land at 2, 6 and 11, leaving 3 rows and then 4
            // rows between them; the loop stops once the next index passes the grown size of 13.
            for (int i = (bforeAds + val); i < cnt; i += val) {
                pArray.add(i, ads);
                cnt++;
                i++;
            }
        }

        return pArray;
    }

    // Clears the stored message to ""; getLastError then returns "" rather than its "(no error)"
    // default, which only applies when the key is absent.
    public static void clearLastError(Context context) {
        SetXXX("", "LastErrorWas", context);
        return;
    }

    // The stored text is the UTC-style timestamp from getCurrentTimeString, a ':' and the message.
    public static void setLastError(String msg, Context appctx) {
        SetXXX(getCurrentTimeString() + ":" + msg, "LastErrorWas", appctx);
        return;
    }

    public static String getLastError(Context appctx) {
        return GetXXX("LastErrorWas", "(no error)", appctx);
    }

    // Stored as the strings "true"/"false" so that isNoSearchOptionFlag and GetXXX can read it as
    // a string preference.
    public static void setNOSearchOptionFlag(boolean flag, Context appctx) {
        String v = (flag ? "true" : "false");
        SetXXX(v, "NoSearchOptionFlag", appctx);
        return;
    }

    // Writes are committed with apply(), which updates memory at once and writes to disk
    // asynchronously.
    public static void SetXXX(int value, String prefKey, SharedPreferences prefs) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(prefKey, value);
        prefsEditor.apply();
    }

    public static void ClearXXX(String prefKey, SharedPreferences prefs) {
        prefs.edit().remove(prefKey).apply();
    }

    public static void ClearXXX(String prefKey, Context appctx) {
        PreferenceManager.getDefaultSharedPreferences(appctx).edit().remove(prefKey).apply();
    }

    // A null value is stored as "" so string reads never return null for this key.
    public static void SetXXX(String value_, String prefKey, SharedPreferences prefs) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(prefKey, value_ == null ? "" : value_);
        prefsEditor.apply();
    }

    // Whole days from t1 to t2, truncated toward zero: 36 hours gives 1, and t2 before t1 gives a
    // negative count. A daylight-saving shift can make a full calendar day count as 0.
    public static long dateDiff(Date t1, Date t2) {
        return ((t2.getTime() - t1.getTime()) / (1000 * 60 * 60 * 24));
    }

    public static void SetXXX(String value_, String prefKey, Context appctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appctx);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(prefKey, (value_ == null ? "" : value_));
        prefsEditor.apply();
    }

    // Reads a string preference. If the key was stored as an int, getString throws a
    // ClassCastException and the int is read instead and returned as its decimal text.
    public static String GetXXX(String prefKey, String defautVal, Context appctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appctx);
        String vs = "";
        try {
            vs = prefs.getString(prefKey, defautVal);
        } catch (Exception e) {
            // stored as int
            int iv = prefs.getInt(prefKey, 0);
            vs = String.valueOf(iv);
        }
        return vs;
    }

    public static void SetXXX(int value, String prefKey, Context appctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appctx);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(prefKey, value);
        prefsEditor.apply();
    }

    // Reverse of the string reader: an int stored as a string is parsed, but a non-numeric string
    // makes Integer.valueOf throw out of this method.
    public static int GetXXX(String prefKey, int defautVal, Context appctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appctx);

        int dv = 0;
        try {
            dv = prefs.getInt(prefKey, defautVal);
        } catch (Exception e) {
            dv = Integer.valueOf(prefs.getString(prefKey, "0"));
        }
        return dv;
    }

    // Treats editDate as UTC and returns local time. '/' and '.' are normalized to '-' before
    // parsing, and the raw zone offset is added, so an input ending 03:00:00 comes back ending
    // 12:00:00 under a +9 hour raw offset.
    public static String getDateTimeFromUTC(String editDate) {

        String updateDate;
        Date enteredDate;
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        enteredDate = new Date();
        int tzoffs = TimeZone.getDefault().getRawOffset();
        try {
            enteredDate = sdf.parse(editDate.replace("/", "-").replace(".", "-"));

        } catch (Exception e) {
            //日付変換エラー
            Date tmpdate = enteredDate;
            enteredDate = new Date(tmpdate.getTime() - tzoffs);
            Log.d(TAG, "errorintimefromutc");
        }
        Date dateupdate2 = new Date(enteredDate.getTime() + tzoffs);
        updateDate = sdf.format(dateupdate2);
        return updateDate;
    }


    // Builds the detail text for a saved search row. Page 0 shows the tag-stripped and unescaped
    // description. Other pages look at QR_Code but add nothing for it, logging an invalid code in
    // debuggable builds. A registration time and, optionally, the condition labels are then
    // appended.
    public static String getSearchOpt(Context context, ContentValues vcnt, int pageno, boolean isWithLabel, boolean isMode2, TagHandling th) {
        int t_cnt = 0;
        StringBuffer buf = new StringBuffer("");
        if (pageno == 0) {
            buf.append(vcnt.containsKey("desc") ? th.DecodeURLEscapes(th.RemoveTags(vcnt.getAsString("desc"))) : "");

        } else {
            if (vcnt.containsKey("QR_Code")) {

                String qrstr = vcnt.getAsString("QR_Code");
                if (!(qrstr == null || qrstr.trim().equals(""))) {
                    if (MiscClass.isValidJANCode(qrstr.trim())) {
                        buf.append("");
                    } else {
                        if (MiscClass.isDebuggable(context)) {
                            Log.d(TAG, "qr=" + qrstr + "=");
                        }
                    }
                }
            }
        }

        // t_cnt records how far the date conversion got, so the error log shows which step failed.
        if (vcnt.containsKey("RegDate")) {
                t_cnt = 1;
                try {
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                    t_cnt = 2;
                    // Parsing with the minute-precision pattern ignores any trailing seconds, and
                    // the raw zone offset is added to turn the stored UTC time into local time.
                    Date ndate = sdf.parse((vcnt.getAsString("RegDate")).replace("/", "-"));
                    t_cnt = 3;
                    ndate = new Date(ndate.getTime() + TimeZone.getDefault().getRawOffset());
                    t_cnt = 4;
                    String st = sdf.format(ndate);
                    t_cnt = 5;
                    buf.append((MiscClass.isPrefLangJapanese() ? "\n登録日時:" : "\nReg:") + st);
                    t_cnt = 6;
                } catch (Exception e) {
                    Log.e(TAG, String.format("Phase=%d,%s", t_cnt, vcnt.getAsString("RegDate")));
                }
            }
            // Missing calory and cookingtime default to 0, and site and Lang default to "0" before
            // they are described by formatSearchCond.
            if (isWithLabel) {
                int cal = (vcnt.containsKey("calory") ? vcnt.getAsInteger("calory") : 0);
                int ctime = (vcnt.containsKey("cookingtime") ? vcnt.getAsInteger("cookingtime") : 0);
                String site = (vcnt.containsKey("site") ? vcnt.getAsString("site") : "0");
                String slang = vcnt.containsKey("Lang") ? vcnt.getAsString("Lang") : "0";
                buf.append(formatSearchCond(context, cal, ctime, site, slang, isMode2));
            }
        return buf.toString();
    }


    // Turns the search conditions into a label line. A site description is produced only when the
    // locale and slang agree: Japanese locale with slang "0", or a non-Japanese locale with
    // another slang; every other combination shows no site.
    private static String formatSearchCond(Context context, int cal, int ctime, String site, String slang, boolean isMode2) {
        String result = "";
        CodeConvert codeconv = new CodeConvert(context);
        String cals = codeconv.GetCaloryDescription(cal);
        String ctimes = codeconv.GetCookingTimeDescription(ctime);
        if (isPrefLangJapanese() && slang.equals("0")) {
            // Site "-1" means the search-option setting applies, and a site starting with '#'
            // names a group by its numeric ID. If that lookup throws, the "other" placeholder set
            // just before remains.
            if (!(site.trim().equals("-1"))) {
                if (site.startsWith("#")) {
                    Gruppe grp = new Gruppe(context, false);
                    result = "（その他）";
                    try {
                        result = grp.getGrpNameWithID(Integer.valueOf(site.substring(1)));
                    } catch (Exception e) {
                    }
                } else {
                    result = (!isMode2 ? codeconv.GetSiteName(site, false) : codeconv.GetSiteNamesDetail(site));
                    // A result that is just the all-sites label followed by a half- or full-width
                    // space is blanked, so no site segment is shown.
                    result = (result.equals("全て ") || result.equals("全て　") ? "" : result);
                }
            } else {
                result = "検索オプションに従う";
            }
        } else if (!isPrefLangJapanese() && !slang.equals("0")) {
            if (!(site.trim().equals("-1"))) {
                result = (!isMode2 ? Sitten.getSiteNamesDetail(site, false, context) : Sitten.getSiteNamesDetail(site, true, context));
            } else {
                result = "検索オプションに従う";
            }
        } else {
            result = "";
        }
        // An empty result fills the third %s with "" so no site label appears. Mode 2 puts each
        // condition on its own line; otherwise phone and tablet (isTAB below 1) put the site on a
        // second line and the other variants keep it on one line.
        return String.format(
                isMode2 ?
                        (result.equals("") ? (isPrefLangJapanese() ? "\n調理時間：%s\nカロリー：%s%s" : "\nCookingTime:%s\nCalory:%s%s") : (isPrefLangJapanese() ? "\n調理時間：%s\nカロリー：%s\nサイト:%s" : "\nCookingTime:%s\nCalory:%s\nSite:%s")) :
                        (result.equals("") ? (isPrefLangJapanese() ? "\n調理時間：%s　カロリー：%s%s" : "\nCookingTime:%s Calory:%s%s") : (isTAB(context) < 1 ? (isPrefLangJapanese() ? "\n調理時間：%s カロリー：%s\nサイト:「%s」" : "\nCookingTime:%s Calory:%s\nSite:[%s]") : (isPrefLangJapanese() ? "\n調理時間：%s カロリー：%s サイト:「%s」" : "\nCookingTime:%s Calory:%s Site:[%s]"))),

                ctimes, cals, result);
    }

    // Validates 8-, 12- and 13-digit codes by left-padding them with zeros to 13 digits and
    // checking the final check digit.
    public static boolean isValidJANCode(String JanCode) {

        String janStartStr = "00000";
        if (JanCode == null || JanCode.trim().equals("")) return false;
        if (!(JanCode.length() == 13 || JanCode.length() == 8 || JanCode.length() == 12)) return false;
        // Five zeros plus 8 digits is already 13, while 12 or 13 digits are cut back to the last
        // 13, so a 12-digit code keeps one leading zero.
        if ((janStartStr + JanCode).length() != 13) {
            JanCode = (janStartStr + JanCode).substring((janStartStr + JanCode).length() - 13);
        } else {
            JanCode = janStartStr + JanCode;
        }
        Pattern pattern = Pattern.compile("^\\d{13}$");
        Matcher matcher = pattern.matcher(JanCode);
        boolean valueStatus;
        if (!matcher.find()) valueStatus = false;
        else valueStatus = true;
        if (valueStatus) {
            int even = 0;
            int odd = 0;
            int j = 0;
            // Digits at odd indexes are weighted 3 and those at even indexes are weighted 1.
            // Tracing 4901234567894: the even-index sum is 24 and the odd-index sum is 34, and 24
            // + 102 = 126, which ends in 6, so the check digit is 10 - 6 = 4 and the code is
            // valid.
            for (int i = 0; i < 12; i++) {
                j = (13 - i) % 2 == 0 ? 1 : 3;
                if (j == 1) {
                    even += Integer.valueOf(JanCode.substring(i, i + 1));
                } else {
                    odd += Integer.valueOf(JanCode.substring(i, i + 1));
                }

            }
            int tDigit = (odd + 3 * even) % 10;
            // A sum ending in 0 gives check digit 0; otherwise the check digit is 10 minus the
            // last digit of the sum.
            tDigit = (tDigit == 0 ? tDigit : 10 - tDigit);
            valueStatus = (tDigit == Integer.parseInt(JanCode.substring(JanCode.length() - 1, JanCode.length() - 1 + 1)));
        }
        return valueStatus;
    }

    // Uses the FEATURE_CAMERA system feature. Any exception counts as no camera and returns false.
    public static boolean isCameraAvailable(Context ctx) {
        int valued = -1;
        try {
            valued = (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ? 1 : -1);
        } catch (Exception e) {
            e.getClass().toString();
            Log.e(TAG+"/Camera", "msg:" + e.getMessage());
        }
        if (valued < 1) {
            if (isDebuggable(ctx))
                Log.d(TAG, "no camera");
        }
        return (valued < 1 ? false : true);
    }

    // Picks the Japanese or English template by locale and fills the version, language, model and
    // type placeholders. Every space is then turned into %20, including spaces inside the filled
    // values, for example a model name with a space.
    protected static String reformParms(Context context,String str_JP,String str_US){
        String str =(!isPrefLangJapanese() ?  str_US : str_JP);
        return str.replace("__VER__", MiscClass.getAppVer(context))
                .replace("__LANG__", MiscClass.getPreferredLanguage())
                .replace("__DEVICE__", MiscClass.getModelName())
                .replace("__TYPE__", MiscClass.getType(context))
                .replace(" ","%20");
    }

    //--------------
    public static void dispInputView(String ttle, String label, String firstval, final int tag_number
            , Context context, final DialogCallBack parent) {

        // Builds a vertical layout with a label and a one-line edit box, and reports the text
        // through parent. OK and Enter call DialogDoneOK; Cancel calls DialogDoneCancel. Tapping
        // outside or pressing back cancels without any callback, since the dialog is cancelable.
        LinearLayout sv = new LinearLayout(context);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sv.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(10, 0, 10, 0); //l,t,r,b/
        TextView myTXT = new TextView(context);
        myTXT.setLayoutParams(lp);
        myTXT.setGravity(Gravity.LEFT);

        myTXT.setTextColor((MiscClass.isTAB(context) == 2 ? Color.BLACK : Color.WHITE));
        // Size offsets are added to the current text size: +16 for variant 1, -4 for TV and +4 for
        // the others.
        float fontSize = (MiscClass.isTAB(context) == 1 ? 12 : (MiscClass.isTAB(context) == 2 ? -8 : 0));
        fontSize += 4;
        myTXT.setTextSize(myTXT.getTextSize() + fontSize);

        final EditText myEDIT = new EditText(context);

        myEDIT.setLayoutParams(lp);
        sv.addView(myTXT);
        sv.addView(myEDIT);
        myEDIT.setText(firstval);
        // The edit box tag stores tag_number as decimal text; the callbacks receive the int
        // itself.
        myEDIT.setTag(String.format("%d",tag_number));
        myTXT.setText(label);

        myEDIT.setMaxLines(1);
        myEDIT.setLines(1);
        myEDIT.setTextSize(myEDIT.getTextSize() + fontSize);

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(ttle);
        b.setView(sv);

        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String ss = myEDIT.getText().toString();
                parent.DialogDoneOK(ss, tag_number);
            }
        });

        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String ss = myEDIT.getText().toString();
                parent.DialogDoneCancel(ss, tag_number);
            }
        });
        b.setCancelable(true);
        final AlertDialog alertDialog = b.create();

        myEDIT.setCursorVisible(true);
        myEDIT.requestFocus();
        myEDIT.setSelected(true);
        myEDIT.setSelection(myEDIT.getText().toString().length());


        // Enter submits without the OK button. ACTION_DOWN is consumed so that only the key-up
        // acts. An empty box swallows Enter without closing the dialog.
        myEDIT.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    if (KeyEvent.ACTION_UP == event.getAction()) {
                        if (myEDIT == null || myEDIT.length() == 0) {
                            return true;
                        }

                        String ss = myEDIT.getText().toString();
                        parent.DialogDoneOK(ss, tag_number);
                        alertDialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        { // kbd
            myEDIT.requestFocus();
            myEDIT.setSelected(true);
            myEDIT.setSelection(myEDIT.getText().toString().length());
        } // kbd

        // Only variants 1 and 2 enlarge the buttons (by 16 for variant 1, by 0 for TV) and force
        // the soft keyboard when the dialog shows, because the buttons exist only after show().
        if (MiscClass.isTAB(context) >= 1) {
            fontSize = 0;
            fontSize = (MiscClass.isTAB(context) == 1 ? 16 : 0);

            final float sSize = fontSize;
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AlertDialog alert = (AlertDialog) dialog;
                    Button posbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (posbutton != null) {
                        posbutton.setTextSize(posbutton.getTextSize() + sSize);
                    }
                    if (negbutton != null) {
                        negbutton.setTextSize(negbutton.getTextSize() + sSize);
                        negbutton.setTextColor(Color.RED);
                    }

                    InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(myEDIT, 0);
                }
            });

        } //tab
        alertDialog.show();
    }

    // Reads FLAG_DEBUGGABLE from the application info; any lookup error is logged and treated as
    // not debuggable.
    public static boolean isDebuggable(Context ctx) {
        boolean ret = false;
        try {
            ret = (0 != (ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), 0).flags &
                    ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, "debuggable error=" + e.getMessage().toString());
            } else {
                Log.e(TAG, "Debuggble error!!");
            }
            ret = false;
        }
        return ret;
    }

    // The Handler is bound to the calling thread's Looper, so the caller must be on a Looper
    // thread. The toast is shown on that thread; the extra thread only posts to it. longToast
    // selects LENGTH_LONG. With a null context the message is only logged.
    public static void toast(final String msg, final boolean longToast, final Context context) {
        if (context != null) {
            final Handler hHandle = new Handler();

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    hHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast t = Toast.makeText(context, msg, (longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
                            t.show();
                        }
                    });
                }
            });
            th.start();
        } else {
            Log.d(TAG+"/toast", msg);
        }
    }

    // Unlike toast, this builds and shows the toast on the calling thread, giving it a white
    // background with black text in any TextView children.
    public static void toastW(String msg, boolean longToast, Context context) {
        Toast result;
        result = Toast.makeText(context, msg, (longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
        View view = result.getView();
        view.setBackgroundColor(Color.rgb(255, 255, 255));
        if (view instanceof ViewGroup) {
            ViewGroup tvg = (ViewGroup) view;
            for (int j = 0; j < tvg.getChildCount(); j++) {

                View tv = tvg.getChildAt(j);
                if (tv instanceof TextView) {
                    ((TextView) tv).setTextColor(Color.BLACK);
                }
            }
        }
        result.show();
        return;
    }

    // Buckets density at 320 dpi and above as "large", 240 dpi and above as "middle" and anything
    // lower as "small"; every branch overwrites the initial value.
    public static String getDPI(Activity activity){
        String result="medium";
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dpi=metrics.densityDpi;
        Log.d(TAG,"dpi="+dpi);
        if(dpi>=DisplayMetrics.DENSITY_XHIGH){
            result="large";
        }else if(dpi>=DisplayMetrics.DENSITY_HIGH){
            result="middle";
        }else{
            result="small";
        }
        return result;
    }

    // Only logs a density label and returns nothing. Because 320 is tested first, it logs as
    // "xdpi"; unlisted densities log an empty label.
    public static void getDisplayDPI(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        StringBuffer sb = new StringBuffer("");
        int dpi = metrics.densityDpi;
        if (dpi == 320) {
            sb.append("xdpi");
        } else if (dpi == 240) {
            sb.append("hdpi");
        } else if (dpi == 320) {
            sb.append("xhdpi");
        } else if (dpi == 480) {
            sb.append("xxhdpi");
        } else if (dpi == 640) {
            sb.append("xxxhdpi");
        } else if (dpi == 160) {
            sb.append("mdpi");
        } else if (dpi == 120) {
            sb.append("ldpi");
        } else if (dpi == 213) {
            sb.append("tv");
        }
        Log.d(TAG, "density=" + sb.toString());
    }

    // Returns size and density joined by '-', for example "normal-xxhdpi" for a normal screen at
    // 420 dpi. An unlisted density gives an empty right part, and an unlisted size gives an empty
    // left part.
    public static String getScreenDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dpi = metrics.densityDpi;
        String dpiName;
        String sizeName = "";
        switch (dpi) {
            case 120:
                dpiName = "ldpi";
                break;
            case 160:
                dpiName = "mdpi";
                break;
            case 213:
                dpiName = "tvdpi";
                break;
            case 240:
                dpiName = "hdpi";
                break;
            case 320:
                dpiName = "xhdpi";
                break;
            case 420:
            case 480:
            case 560:
                dpiName = "xxhdpi";
                break;
            case 640:
                dpiName = "xxxhdpi";
                break;
            default:
                dpiName = "";
                break;
        }
        int layoutSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (layoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeName = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeName = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeName = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeName = "xlarge";
                break;
        }
        return sizeName + "-" + dpiName;
    }

    // Logs every row of tablename in debuggable builds only. With a null rdb it opens
    // RecipeSearch.DB read-only itself. The database is closed at the end either way, so a
    // database passed in cannot be used afterwards.
    public static void dumping(Context conext,String tablename,SQLiteDatabase rdb) {

        if (!isDebuggable(conext)) return;

        if (tablename == null || tablename.trim().equals("")) return;
        String work = "";
        SQLiteDatabase fDb = rdb;
        if (rdb == null) {
            work = MiscClass.getDBPath(conext);
            if (work.equals("")) {
                Log.d(TAG+"/dumping", "none DB");
                return;
            }
            fDb = MiscClass.getOpenDBR(work);
            if (fDb == null) {
                Log.d(TAG+"/dumping", "can't open DB");
                return;
            }
        }

        Cursor kidanai = fDb.rawQuery("select * from " + tablename + ";", new String[]{});
        StringBuffer sb = new StringBuffer("");
        int dbCols = -1;
        int nroww=0;
        Log.d(TAG,String.format("-----%s DUMP--------------",tablename));
        while(kidanai.moveToNext()){

            // Column names and count are taken from the first row only, so an empty table logs
            // just the start and end markers.
            if(nroww==0) {
                dbCols = kidanai.getColumnCount();
                String ccname[] = kidanai.getColumnNames();
                StringBuffer cnt = new StringBuffer("###");
                for (int yyy = 0; yyy < ccname.length; yyy++) {
                    cnt.append(ccname[yyy] + ", ");
                }
                Log.d(TAG,cnt.append("~~~").toString());
            }
            nroww++;
            sb.setLength(0);
            sb.append("#"+nroww+":");
            for(int j=0;j<dbCols;j++){
                String nw=kidanai.getString(j);
                sb.append( (nw==null ? "(null)":kidanai.getString(j))+"<>" );

            }//for
            Log.d(TAG,sb.toString());
        }
        kidanai.close();

        fDb.close();

        Log.d(TAG,"===========END OF DUMP===============");
        return;
    }

    // Opens RecipeSearch.DB read-only under the app's data directory and counts sqlite_master
    // entries of type table with that name. The name is passed as a bound argument, and a missing
    // directory, file or open failure gives false.
    public static boolean isAnyTable(String tablename, Context ctx) {
        boolean hasr = false;
        if (tablename == null || tablename.trim().equals("")) return false;
        String DB_PATH = "/data/data/" + ctx.getPackageName() + "/databases/";
        File fDir = new File(DB_PATH);
        if (!fDir.exists()) {
            return false;
        }

        File fDB = new File(DB_PATH + "RecipeSearch.DB");

        if (!fDB.exists()) {
            return false;
        }

        SQLiteDatabase Tdb = null;
        try {
            Tdb = SQLiteDatabase.openDatabase(DB_PATH + "RecipeSearch.DB", null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            Log.e(TAG, "db not found+" + e.getMessage());
        }
        if (Tdb == null) return false;

        String str = String.format("SELECT count(*) as cnt FROM sqlite_master WHERE type='table' AND (name=?);");


        Cursor cna = Tdb.rawQuery(str, new String[]{tablename.trim()});
        long cnt = 0;
        if (cna.moveToFirst()) {
            cnt = cna.getLong(cna.getColumnIndex("cnt"));
        }
        cna.close();

        Tdb.close();

        if (cnt > 0) {
            hasr = true;
        } else {
            hasr = false;
        }


        return hasr;
    }

    // Returns the full database file path, or "" when either the databases directory or the file
    // is missing, so callers can test with equals("").
    public static String getDBPath(Context ctx) {
        String ret = ctx.getDatabasePath("RecipeSearch.DB").getParent() + "/";
        File fDir = new File(ret);
        if (!fDir.exists()) {
            return "";
        }
        ret = ret + "RecipeSearch.DB";
        File fDB = new File(ret);
        if (!fDB.exists()) {
            return "";
        }
        return ret;
    }

    // Builds a feed-dialog share URL with URL-encoded title, description and link. The phone
    // package uses the other app ID and mobile redirect and adds display=touch. Any null argument
    // or encoding failure returns "".
    public static String getURL4F(String titleStr, String Desc,
                                  String urlStr, Context context) {
        if (titleStr == null || Desc == null || urlStr == null) return "";
        String fbURL_A = "http://www.facebook.com/dialog/feed?app_id=##APPID##&redirect_uri=##URI##&link=##URL##&caption=##TITLE##&description=##DESC####TOUCH##";


        String Rvalue = "";
        try {
            String APPID = "YOUR_FACEBOOK_APP_ID_TAB"; //from TAB
            String URI = "http://www.facebook.com/ExamplePage";
            if (!isApp4TAB(context)) {
                //PHONE
                APPID = "YOUR_FACEBOOK_APP_ID_PHONE";
                URI = "http://m.facebook.com/ExamplePage";
            }
            Rvalue = fbURL_A.replace("##APPID##", APPID).replace("##URI##", URLEncoder.encode(URI, "UTF-8"))
                    .replace("##URL##", URLEncoder.encode(urlStr.trim(), "UTF-8")).replace("##TITLE##", URLEncoder.encode(titleStr.trim(), "UTF-8"))
                    .replace("##DESC##", URLEncoder.encode(Desc.trim(), "UTF-8")).replace("##TOUCH##", (APPID.equals("YOUR_FACEBOOK_APP_ID_PHONE") ? "&display=touch" : ""));
            Rvalue = Rvalue.trim();
        } catch (Exception e) {
            Log.e(TAG+"/getURL4F", "class:" + e.getClass().toString() + "\nmsg:" + e.getMessage());
            return "";
        }

        return Rvalue;
    }

    // Joins title and URL with a space, trims the result and keeps at most 140 characters before
    // encoding, so a long title can cut the URL off. On failure the fixed fallback address is
    // returned.
    public static String getURL4T(String titleStr, String urlStr) {
        String Title = (titleStr == null ? "" : titleStr.trim()) +
                " " + (urlStr == null ? "" : urlStr.trim());

        Title = Title.trim();

        String tweetURL_A = "https://twitter.com/intent/tweet?text=##TWEET##&related=exampleaccount&hashtags=recipesearch";

        try {
            String Rvalue = "";
            int len = Title.length();
            Title = Title.substring(0, (len <= 140 ? len : 140));
            Rvalue = URLEncoder.encode(Title, "UTF-8");
            String Ret = tweetURL_A.replace("##TWEET##", Rvalue);
            Ret = Ret.trim();
            return Ret;
        } catch (Exception e) {
            Log.e(TAG+"/getURL4T", "class:" + e.getClass().toString() + "\nmsg:" + e.getMessage());
            return "http://ad.app-vendor.example/?bad2";
        }
    }

    // Reads stream line by line in the given encoding and ends each line with "\n", so the result
    // always ends with a newline when any line was read. The stream is closed afterwards.
    public static String readItt(InputStream stream, String encoding) throws IOException, UnsupportedEncodingException {
        StringBuffer b = new StringBuffer();
        String line = "";
        BufferedReader br = new BufferedReader(new InputStreamReader(stream, encoding));
        while ((line = br.readLine()) != null) {
            b.append(line + "\n");
        }
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b.toString();
    }

    // Variants counted by isApp4TAB on the single model for which isSR4TAB is false use one page
    // for both languages. Everything else uses the tablet or phone folder, with a separate English
    // index.
    public static String getSupportURL(Context context) {
        boolean isTabApp = isApp4TAB(context);
        boolean isSR1 = isSR4TAB();
        if (isTabApp && !isSR1) {
            // TV. and not Smart TV
            String str_JP = "http://www.app-vendor.example/recipe-search/htv/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
            String str_US = "http://www.app-vendor.example/recipe-search/htv/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";

            return (reformParms(context, str_JP, str_US));

        } else {
            String str_JP = (isTabApp ? "http://www.app-vendor.example/recipe-search/a_tab/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__" : "http://www.app-vendor.example/recipe-search/a/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__");
            String str_US = (isTabApp ? "http://www.app-vendor.example/recipe-search/a_tab/index_e.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__" : "http://www.app-vendor.example/recipe-search/a/index_e.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__");

            return (reformParms(context, str_JP, str_US));
        }
    }

    // Same device split as getSupportURL, pointing at the help pages, with an English help folder
    // outside the single-model case.
    public static String getHelpURL(Context context) {
        boolean isTabApp = isApp4TAB(context);
        boolean isSR1 = isSR4TAB();
        if (isTabApp && !isSR1) {
            // TV. and not Smart TV
            String str_JP = "http://www.app-vendor.example/recipe-search/htv/help/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
            String str_US = "http://www.app-vendor.example/recipe-search/htv/help/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";

            return (reformParms(context, str_JP, str_US));

        } else {
            String str_JP = (isTabApp ? "http://www.app-vendor.example/recipe-search/a_tab/help/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__" : "http://www.app-vendor.example/recipe-search/a/help/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__");
            String str_US = (isTabApp ? "http://www.app-vendor.example/recipe-search/a_tab/help_e/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__" : "http://www.app-vendor.example/recipe-search/a/help_e/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__");

            return (reformParms(context, str_JP, str_US));
        }
    }

    // The type placeholder is filled here before reformParms runs, so getType's label is not used.
    // The TV package gets "Android_TV", tablet-type packages on the single model "htv", and the
    // rest "Android_Tab" or "Android".
    public static String getNoticeURL(Context context) {
        if(isTAB(context)==2){
            String str_JP = "https://log.app-vendor.example/info/info.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
            String str_US = "https://log.app-vendor.example/info/info.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";

            return (reformParms(context, str_JP.replace("__TYPE__","Android_TV"), str_US.replace("__TYPE__","Android_TV")));

        }else {
            boolean isTabApp = isApp4TAB(context);
            boolean isSR1 = isSR4TAB();
            if (isTabApp && !isSR1) {
                // TV. and not Smart TV
                String str_JP = "https://log.app-vendor.example/info/info.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
                String str_US = "https://log.app-vendor.example/info/info.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";

                return (reformParms(context, (str_JP.replace("__TYPE__", "htv")), (str_US.replace("__TYPE__", "htv"))));
            } else {
                String str_JP = "https://log.app-vendor.example/info/info.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
                String str_US = "https://log.app-vendor.example/info/info.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";

                return (reformParms(context, (str_JP.replace("__TYPE__", (isTabApp ? "Android_Tab" : "Android"))), (str_US.replace("__TYPE__", (!isTabApp ? "Android" : "Android_Tab")))));
            }
        }
        
    }

    // Same type selection as getNoticeURL, applied to the shop page.
    public static String getSHOPURL(Context context) {
        if(isTAB(context)==2){
            String str_JP = "https://www.recipe-shop.example/shop/?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
            String str_US = "https://www.recipe-shop.example/shop/?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";

            return (reformParms(context, str_JP.replace("__TYPE__","Android_TV"), str_US.replace("__TYPE__","Android_TV")));

        }else {
            boolean isTabApp = isApp4TAB(context);
            boolean isSR1 = isSR4TAB();
            if (isTabApp && !isSR1) {
                // TV. and not Smart TV
                String str_JP = "https://www.recipe-shop.example/shop/?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
                String str_US = "https://www.recipe-shop.example/shop/?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";

                return (reformParms(context, (str_JP.replace("__TYPE__", "htv")), (str_US.replace("__TYPE__", "htv"))));
            } else {
                String str_JP = "https://www.recipe-shop.example/shop/?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
                String str_US = "https://www.recipe-shop.example/shop/?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";

                return (reformParms(context, (str_JP.replace("__TYPE__", (isTabApp ? "Android_Tab" : "Android"))), (str_US.replace("__TYPE__", (!isTabApp ? "Android" : "Android_Tab")))));
            }
        }

    }

    // Both language templates are identical, so only the placeholders differ between calls.
    public static String getRankURL(Context context) {
        String str_JP = "https://log.app-vendor.example/dailyrank/dailyrank-Android.txt?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
        String str_US = "https://log.app-vendor.example/dailyrank/dailyrank-Android.txt?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
        return (reformParms(context, str_JP, str_US));
    }

    public static String getRecommendURL(Context context) {
        String str_JP = "https://log.app-vendor.example/youtube/recommend_movie.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
        String str_US = "https://log.app-vendor.example/youtube/recommend_movie.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";
        return (reformParms(context, str_JP, str_US));
    }

    // Returns the rotation in degrees for the first back-facing camera, or camera 0 when none
    // faces back; the caller applies it. A back camera at 90 on a display rotated 90 gives 0. A
    // front camera at 270 with no display rotation gives 270, mirrored to 90.
    @SuppressLint("NewApi")
    public static int setCameraDisplayOrientation(Activity activity,
                                                  Camera camera) {
        int rotation = 0;
        int result = 0;
        int degrees = 0;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // discover the number of cameras available
        int mNumberOfCameras = android.hardware.Camera.getNumberOfCameras();

        // find the ID of the default (back-facing) camera
        int mDefaultCameraId = 0;
        for (int i = 0; i < mNumberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing ==
                    android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                mDefaultCameraId = i;
                break;
            }
        }
        android.hardware.Camera.getCameraInfo(mDefaultCameraId, info);

        rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing ==
                android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    // Here the htv path is chosen whenever isSR4TAB is true, for both languages. Only the single
    // model for which isSR4TAB is false gets the tablet or phone folder with a separate English
    // page.
    public static String getDummyRefer(Context context){
        boolean isTabApp = isApp4TAB(context);
        if(isSR4TAB()){
            String str=(isTabApp ? "http://www.app-vendor.example/recipe-search/htv/resolving.asp?ver=__VER__&lang=__LANG__" : "http://www.app-vendor.example/recipe-search/htv/resolving.asp?ver=__VER__&lang=__LANG__");
            return (reformParms(context,str,str));
        }else {
            String str_JP=(isTabApp ? "http://www.app-vendor.example/recipe-search/a_tab/resolving.asp?ver=__VER__&lang=__LANG__" : "http://www.app-vendor.example/recipe-search/a/resolving.asp?ver=__VER__&lang=__LANG__");
            String str_US=(isTabApp ? "http://www.app-vendor.example/recipe-search/a_tab/resolving_e.asp?ver=__VER__&lang=__LANG__" : "http://www.app-vendor.example/recipe-search/a/resolving_e.asp?ver=__VER__&lang=__LANG__");

            return (reformParms(context,str_JP,str_US));
        }
    }

    public static String reformatKW(String arg) {
        arg = arg.replace("\t", " ");
        arg = arg.replace("　", " ");
        arg = arg.trim();
        arg = arg.replaceAll("\\s+", " "); // collapse runs of whitespace
        return arg;
    }

    // Builds three label:count lines for favorites, parola and tags from the given string
    // resources. Under the Japanese locale it appends the names of the sites listed in
    // DEF_SEARCHRECOMMENDEDSITES.
    public static String getFavStat(Activity activity
            , int res_favTag, int res_parTag, int res_tagTag) {

        StringBuilder builder = new StringBuilder(activity.getResources().getText(res_favTag));
        builder.append(":");
        Favori fav = new Favori(activity);
        builder.append(fav.getNumberOfFavorites());
        builder.append("\n");
        builder.append(activity.getResources().getText(res_parTag));
        builder.append(":");
        Parola parola_l = new Parola(activity);
        builder.append(parola_l.getNumberOfParola());
        builder.append("\n");
        builder.append(activity.getResources().getText(res_tagTag));
        builder.append(":");
        Tagging tt = new Tagging(activity);

        builder.append(tt.GetNumberOfTag());
        if (isPrefLangJapanese()) {
            builder.append("\n");

            builder.append("オススメサイト一覧:");
            CodeConvert codeconvert = new CodeConvert(activity);

            builder.append(codeconvert.GetSiteNamesDetail(MiscClass.GetXXX("DEF_SEARCHRECOMMENDEDSITES", "", activity)));
        }
        return builder.toString();
    }

    // Returns "???" when URL parsing fails, which includes input without a scheme such as
    // "example.com/a".
    public static String getHost(String url) {
        String result = "???";
        try {
            URL u2 = new URL(url);
            result = u2.getHost();
        } catch (Exception e) {
            //error...
        }
        return result;
    }
}
