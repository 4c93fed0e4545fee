/*
 * Manages the ad player's downloadable resources under an app-private folder, and decodes them
 * into density-scaled drawables cached by negative integer ids. requestMaterialInfo compares the
 * server's material version with version.txt. When the server's is newer, it wipes the folder and
 * downloads android.zip. On completion, sendResultMessage unzips the archive, verifies every file
 * listed in filelist.txt by MD5, records the version and posts message 100 to the handler. Single
 * downloads post 101 and failures post 102, with the resource id in arg1. Decoded drawables stay
 * cached until recycleDrawable or recycleAll frees their bitmaps.
 */
package com.vm5.adplay.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.vm5.network.FileDownloadClient;
import com.vm5.network.MaterialRequestClient;
import com.vm5.utils.AdLog;
import com.vm5.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {

    /**
     * Kept for loadDrawable and updateCommonResource, which have no context argument of their own.
     */
    private Context context;

    private String resPath; // <files dir>/adplay_res
    private String portraitPath; // portrait
    private String landscapePath; // landscape
    private String commonPath;

    /**
     * Version announced by the server for the archive now being fetched; 0 means no update is
     * pending, and writeLocalVersion then writes nothing.
     */
    private int pendingVersion = 0;

    /**
     * Holds only BitmapDrawables built by buildResourceFromFile; recycleAll and recycleDrawable
     * rely on that when they cast.
     */
    private HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();
    /**
     * Rebuilt on every checksum pass; keys are absolute paths under resPath, not bare names.
     */
    private HashMap<String, String> checksums = new HashMap<String, String>(); // filename, checksum

    /**
     * Receives what 100 (common resources ready), 101 (one resource ready) and 102 (failure)
     * signal; a null handler silences all results from sendResultMessage.
     */
    private Handler handler;

    /**
     * Parallel to resourceIds by index, so both arrays must be edited together;
     * getResourceFileName pairs entry i with id i.
     */
    private String[] resourceFileNames = new String[] {
            "exit_buttondown.png",
            "exit_buttonup.png",
            "badnet_wording.png",
            "trial_now_wording.png",
            "intro_exception_wording.png",
            "poornet_wording.png",
            "oops.png",
            "adplay_logo.png",
            "powerby_adplay.png",
            "adplay_wording.json",
            "android.zip"
    };

    private int[] resourceIds = new int[] {
            -1,
            -2,
            -3,
            -4,
            -5,
            -6,
            -7,
            -8,
            -9,
            -98,
            -99 // android.zip
    };

    /**
     * Settles resPath before deriving the three orientation folders from it. If adplay_res exists
     * as a plain file, the app's files folder itself becomes the resource root.
     */
    public ResourceManager(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;

        File resDir = new File(context.getFilesDir(), "adplay_res");
        if (resDir.exists()) {
            if (resDir.isDirectory()) {
                resPath = resDir.getAbsolutePath();
            } else {
                resPath = context.getFilesDir().getAbsolutePath();
            }
        } else {
            resDir.mkdirs();
            resPath = resDir.getAbsolutePath();
        }

        portraitPath = resPath + "/portrait";
        landscapePath = resPath + "/landscape";
        commonPath = resPath + "/common";

        AdLog.logDebugTagged(TAG, "mAdplayResAbsPath = " + resPath);
        AdLog.logDebugTagged(TAG, "mAdplayResAbsPortraitPath = " + portraitPath);
        AdLog.logDebugTagged(TAG, "mAdplayResAbsLandscapePath = " + landscapePath);
        AdLog.logDebugTagged(TAG, "mAdplayResAbsCommonPath = " + commonPath);
    }

    /**
     * Returns 0 when version.txt is missing or empty, so any server version of 1 or more counts as
     * newer.
     */
    private int readLocalVersion() {
        String filename = resolveResPath("version.txt");
        File file = new File(filename);
        if (!file.exists()) {
            return 0;
        }

        FileInputStream in = null;
        BufferedReader reader = null;
        int localVer = 0;
        try {
            in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in));
            String line = reader.readLine();
            if (line != null ) {
                localVer = Integer.parseInt(line);
            }
        } catch (FileNotFoundException e) {
            if (AdLog.isErrorEnabled()) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (AdLog.isErrorEnabled()) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return localVer;
    }

    /**
     * For the archive id -99, success is reported only after the unzipped contents pass
     * checkCommonResourceChecksum. The version is written after that check, so a failed or partial
     * update is retried on the next request. The zip is deleted only on that success path.
     */
    private void sendResultMessage(int resId, boolean success) {
        Message message = null;
        if (handler == null)
            return;
        if (success) {
            if (resId == -99) { // common resource

                AdLog.logDebug("Starting to unzip the android.zip...");
                String zipPath = resolveResPath(getResourceFileName(-99));
                // Extracts only when every entry resolves inside resPath; if not, nothing is
                // unzipped and the checksum pass below fails unless files from before are still
                // present.
                if (isZipContained(zipPath, resPath)) {
                    Utils.unzip(zipPath, resPath);
                } else {
                    AdLog.logErrorTagged(TAG, "Invalid entry path in " + zipPath);
                }

                if (checkCommonResourceChecksum()) {
                    // 100: common resource finished
                    message = handler.obtainMessage(100);
                    handler.sendMessage(message);

                    writeLocalVersion();

                    File zip = new File(zipPath);
                    Utils.deleteRecursively(zip);
                    AdLog.logDebug("CommonResourceFinished...");
                } else {
                    // 102: resource failed
                    message = handler.obtainMessage(102, resId, 0);
                    handler.sendMessage(message);
                }
            } else {
                // 101: single resource finished
                message = handler.obtainMessage(101, resId, 0);
                handler.sendMessage(message);
            }
        } else {
            // 102: resource failed
            message = handler.obtainMessage(102, resId, 0);
            handler.sendMessage(message);
        }
    }


    private static final String TAG = "ResourceManager";

    /**
     * Resolves each entry name against destDir canonically, so "../" segments and symbolic links
     * are followed before the comparison. For example, with destDir /d the entry "a/b.png" gives
     * /d/a/b.png and passes, while "../x" gives /x and returns false. Any read error also returns
     * false.
     */
    private boolean isZipContained(String zipPath, String destDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            String base = new File(destDir).getCanonicalPath();
            // Adds the separator so a sibling such as /d2 is not taken as lying inside /d.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String target = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(prefix)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            if (AdLog.isErrorEnabled()) {
                e.printStackTrace();
            }
            return false;
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Fetches the server's material description and acts on it asynchronously. Both failure
     * overloads report id -99 as failed, so the caller sees a failed common-resource load either
     * way.
     */
    public void requestMaterialInfo() {
        MaterialRequestClient.fetchMaterials(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                AdLog.logDebugTagged(TAG, "MaterialRequestClient get success: " + response.toString());

                int local_ver = readLocalVersion();
                int latest_ver = 0;
                String pack_url = null;

                // If either field is absent, latest_ver stays 0, so no update starts unless
                // version.txt holds a negative number.
                try {
                    latest_ver = response.getInt("material_version");
                    pack_url = response.getString("pack_url");
                } catch (JSONException e) {
                    if (AdLog.isErrorEnabled()) {
                        e.printStackTrace();
                    }
                }

                AdLog.logDebugTagged(TAG, "latest_ver: " +latest_ver+ ", local_ver: "+local_ver);

                // Example: server 5 and local 3 starts a download of version 5; server 3 and local
                // 3 re-verifies the files on disk, and a failed check posts nothing here.
                if (latest_ver > local_ver) {
                    updateCommonResource(pack_url, latest_ver);
                } else {
                    if (checkCommonResourceChecksum()) {
                        Message message = handler.obtainMessage(100);
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable,
                    JSONObject errorResponse) {
                AdLog.logErrorTagged(TAG, "MaterialRequestClient get failed: " + statusCode);
                sendResultMessage(-99, false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    java.lang.String response,
                    java.lang.Throwable throwable) {
                AdLog.logErrorTagged(TAG, "MaterialRequestClient get failed: " + response);
                sendResultMessage(-99, false);
            }
        });
    }

    /**
     * The order matters: pendingVersion is set first so the later success path can record it, and
     * the whole resource folder is deleted before the new archive is fetched into its root.
     */
    private void updateCommonResource(String url, int ver) {
        AdLog.logDebugTagged(TAG, "updateCommonResource: url = " + url + ", ver = " + ver);

        pendingVersion = ver;
        cleanResourceFiles();
        fetchResource(context, url, -99, null, getResourceFileName(-99));
    }

    /**
     * Overwrites version.txt with the pending version as plain decimal text, matching what
     * readLocalVersion parses.
     */
    private void writeLocalVersion() {
        if (pendingVersion == 0) {
            return;
        }

        String filename = resolveResPath("version.txt");

        File file = new File(filename);
        FileWriter writer = null;

        try {
            writer = new FileWriter(file);
            writer.write(String.valueOf(pendingVersion));
        } catch (IOException e) {
            if (AdLog.isErrorEnabled()) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void cleanResourceFiles() {
        AdLog.logDebugTagged(TAG, "cleanResourceFiles");

        File resDir = new File(resPath);
        if (resDir.exists() && resDir.isDirectory()) {
            Utils.deleteRecursively(resDir);
        }
    }

    /**
     * Each line of filelist.txt is taken as a name, a space, then the expected MD5, split at the
     * first space; names resolve under resPath. Returns false when the list is missing or at the
     * first mismatch.
     */
    private boolean checkCommonResourceChecksum() {
        AdLog.logDebug("Starting check common resource checksum...");

        checksums.clear();

        String filename = resolveResPath("filelist.txt");
        File file = new File(filename);
        if (!file.exists()) {
            AdLog.logError("Missing File list: " + filename);
            return false;
        }

        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in));

            String line;
            while ((line = reader.readLine()) != null) {
                String fname = resolveResPath(line.substring(0, line.indexOf(' ')));
                String chksum = line.substring(line.indexOf(' ') + 1, line.length());
                checksums.put(fname, chksum);

                AdLog.logDebug("filename = " + fname + ", checksum = " + chksum);

                if (!Utils.isMd5Matched(chksum, fname)) {
                    AdLog.logErrorTagged(TAG, "MD5 mismatch: " + fname);
                    return false;
                }
            }
        } catch (FileNotFoundException e) {
            if (AdLog.isErrorEnabled()) {
                e.printStackTrace();
            }
            return false;
        } catch (IOException e) {
            if (AdLog.isErrorEnabled()) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }

        return true;
    }

    /**
     * Asynchronously downloads a resource file.
     */
    private class FetchImageTask {
        Context context;
        int resId;
        String url;
        String subDir;
        String fileName;

        public FetchImageTask(Context context, String url, int resId, String subDir, String fileName) {
            this.context = context;
            this.resId = resId;
            this.url = url;
            this.subDir = subDir;
            this.fileName = fileName;
            AdLog.logDebug("FetchImageTask resid: " +resId+ ", url: " + url);
        }

        /**
         * Writes to resPath, or to resPath/subDir when subDir is given, never to an orientation
         * folder. The false flag makes the handler overwrite the target file instead of appending
         * to it.
         */
        public void execute() {
            if (context == null || url == null || fileName == null) {
                AdLog.logErrorTagged(TAG, "FetchImageTask will not execute.");
                return;
            }

            File file = new File(resolvePath(fileName, 0, subDir));
            FileDownloadClient.download(url, new FileAsyncHttpResponseHandler(file, false) {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, File file) {
                    AdLog.logError("FileDownloadClient failed: " + url + ", " + statusCode +
                            ", " + throwable.getMessage());
                    sendResultMessage(resId, false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    AdLog.logDebug("FileDownloadClient success: " + file.getAbsolutePath());
                    sendResultMessage(resId, true);
                }
            });
        }
    }

    /**
     * A cached drawable short-circuits the download and reports success immediately; for -99 that
     * still runs the unzip and checksum path.
     */
    public void fetchResource(Context context, String url, int resId, String subDir, String fileName) {
        Drawable dr = drawableCache.get(resId);
        if (dr == null) {
            FetchImageTask loader = new FetchImageTask(context, url, resId, subDir, fileName);
            loader.execute();
        } else {
            sendResultMessage(resId, true);
        }
    }

    /**
     * Decodes a resource file into a drawable scaled with screen density and caches it under the given id.
     */
    public void buildResourceFromFile(Context context, String file, int resid, int inSampleSize) {
        File fil = new File(file);
        if (!fil.exists()) {
            AdLog.logError("buildResourceFromFile non-existed: " + file);
            return;
        }

        // inSampleSize is passed to the decoder, so 2 decodes a 200x100 file as 100x50 before
        // density scaling.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap bmp = null;

        try {
            bmp = BitmapFactory.decodeFile(fil.getAbsolutePath(), options);
            if (bmp != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int originalX = bmp.getWidth();
                int originalY = bmp.getHeight();
                // Treats bitmap pixels as dp: at density 2.0 a 100x50 bitmap becomes 200x100,
                // while at density 1.0 the sizes match and the bitmap is used as is.
                int newX =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) originalX, metrics);
                int newY =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) originalY, metrics);

                if (newX == originalX && newY == originalY) {
                    BitmapDrawable dr = new BitmapDrawable(context.getResources(), bmp);
                    drawableCache.put(resid, dr);
                } else {
                    Bitmap newBmp = Bitmap.createScaledBitmap(bmp, newX, newY, true);
                    BitmapDrawable dr = new BitmapDrawable(context.getResources(), newBmp);
                    drawableCache.put(resid, dr);
                    // The unscaled original is no longer referenced once the scaled copy is
                    // cached, so its pixels are freed now.
                    bmp.recycle();
                }
            }
        } catch (Exception e) {
            if (AdLog.isErrorEnabled()) {
                AdLog.logError("buildResourceFromFile failed:");
                e.printStackTrace();
            }
        }
    }

    public void buildResourceFromFileDefault(Context context, String file, int resid) {
        buildResourceFromFile(context, file, resid, 1);
    }

    /**
     * Example: resolvePath("oops.png", 1, "x") gives resPath/portrait/x/oops.png; orientation 0
     * with null subDir gives resPath/oops.png.
     */
    public String resolvePath(String filename, int orientation, String subDir) {
        String dir = resPath;

        // 1: portrait, 2: landscape, 3: common, otherwise the resource root
        switch (orientation) {
            case 1:
                dir = portraitPath;
                break;
            case 2:
                dir = landscapePath;
                break;
            case 3:
                dir = commonPath;
                break;
            default:
                break;
        }

        if (subDir != null) {
            dir += "/" + subDir + "/";
        }

        File file = new File(dir, filename);
        return file.getAbsolutePath(); // full path with file name
    }

    public String resolveResPath(String filename) {
        return resolvePath(filename, 0, null);
    }

    public Drawable getDrawable(int resid, int orientation, String subDir) {
        return loadDrawable(resid, 1, orientation, subDir);
    }

    /**
     * Decodes from disk only on a cache miss and then reads the cache back, so the result is null
     * when the file is missing or cannot be decoded.
     */
    public Drawable loadDrawable(int resid, int inSampleSize, int orientation, String subDir) {
        if (hasDrawable(resid)) {
            Drawable dr = drawableCache.get(resid);
            return dr;
        }

        String filename = getResourceFileName(resid);
        final String path = resolvePath(filename, orientation, subDir);
        buildResourceFromFile(context, path, resid, inSampleSize);
        Drawable dr = drawableCache.get(resid);
        return dr;
    }

    public boolean hasDrawable(int resid) {
        Drawable dr = drawableCache.get(resid);
        return !(dr == null);
    }

    /**
     * The parallel arrays are searched first; ids -100, -102 and -103 map to fixed names; any
     * other id yields null.
     */
    public String getResourceFileName(int resId) {
        for (int i = 0; i < resourceIds.length; i++) {
            if (resourceIds[i] == resId) {
                return resourceFileNames[i];
            }
        }

        switch (resId) {
            case -100:
                return "apk_bg.jpg";
            case -102:
                return "apk_icon.png";
            case -103:
                return "apk_tutorial.gif";
            case -99:
                return "android.zip";
        }
        return null;
    }

    /**
     * Every cached bitmap is recycled and the cache emptied, so drawables handed out earlier must
     * no longer be drawn.
     */
    public void recycleAll() {
        BitmapDrawable bd;
        for (Map.Entry<Integer, Drawable> entry : drawableCache.entrySet()) {
            bd = (BitmapDrawable) entry.getValue();
            if (bd != null && bd.getBitmap() != null) {
                bd.getBitmap().recycle();
            }
        }

        drawableCache.clear();
        System.gc();
    }

    /**
     * Removes the entry before recycling so later lookups rebuild the drawable from disk.
     */
    public void recycleDrawable(int resid) {
        if (hasDrawable(resid) == false) {
            return;
        }
        BitmapDrawable bd = (BitmapDrawable) drawableCache.remove(resid);
        if (bd != null && bd.getBitmap() != null) {
            bd.getBitmap().recycle();
        }
    }
}
