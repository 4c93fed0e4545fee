/*
 * Static helpers that read app and device details from an Android Context: the package name in
 * lower case, the app's label URL-encoded as UTF-8, the full display size and the SIM operator
 * code. getEncodedAppName calls getLowerPackageName for its lookup. On lookup or encoding failure,
 * it falls back to a name cut from the package name, or to an empty string.
 */
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class GNSTermUtil {

    /**
     * 小文字のパッケージ名取得
     *
     * @param context コンテキスト
     * @return 小文字に変換したアプリケーションのパッケージ名
     */
    public static String getLowerPackageName(Context context) {
        return context.getPackageName().toLowerCase();
    }


    public static String getEncodedAppName(Context context) {
        String appName = "";

        // The lowercased name is what gets looked up; when no installed package matches it,
        // NameNotFoundException leaves applicationInfo null and the fallback branch runs.
        String packageName = getLowerPackageName(context);
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            //[ignore]
        }

        if (applicationInfo != null) {
            appName = (String) pm.getApplicationLabel(applicationInfo);
        } else if (packageName != null && packageName.length() > 0) {

            // Keeps the text after the last dot, so "com.foo.bar" gives "bar"; with no dot the
            // index is -1 and the whole name is kept.
            int index = packageName.lastIndexOf('.');
            appName = packageName.substring(index + 1);

        }

        String retStr = "";
        try {
            // Spaces become "+" and non-ASCII characters become %XX bytes, so "My App" becomes
            // "My+App".
            retStr = URLEncoder.encode(appName, "utf-8");

        } catch (UnsupportedEncodingException e) {
            //[ignore]
        }

        // An empty label or a failed encoding ends here as an empty string.
        if (retStr != null && retStr.length() > 0) {
            return retStr;
        }

        return "";

    }

    /**
     * 実画面サイズを取得
     * (ステータスバー、ナビゲーションバーのサイズを踏まえた画面サイズ(端末の画面サイズと異なる場合がある))
     *
     * @return 画面サイズ
     */

    public static Point getRealDisplaySize(Context ctx) {

        // The size is filled by getRealSize, which Display may not have; a failed reflective call
        // leaves the Point at 0x0.
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();

        try {
            // Looking the method up by name at run time means a missing method throws
            // NoSuchMethodException into the catch instead of failing to link.
            Method realSize = Display.class.getMethod("getRealSize", Point.class);
            realSize.invoke(display, size);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }


    public static String getSimOperatorCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM's MCC+MNC digits as TelephonyManager reports them.
        return tm.getSimOperator();
    }

}
