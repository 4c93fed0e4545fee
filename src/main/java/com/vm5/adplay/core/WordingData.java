/*
 * Loads a JSON file of wording strings, keyed first by creative id and then by wording name, and
 * reads entries from it on request. The static helpers read a JSON file with the platform's
 * default charset, list its top-level keys, test a key against such a list and map locale strings
 * to wording language codes. Every read or parse failure is logged and turned into null, never
 * thrown.
 */
package com.vm5.adplay.core;

import com.vm5.utils.AdLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordingData {

    // json for adplay
    private JSONObject wordingJson = null;

    /**
     * A file that cannot be read or parsed leaves wordingJson null, and every getter then returns
     * null.
     */
    public WordingData(String adplayWordingsPath) {
        AdLog.logDebugTagged("WordingData", "WordingData path = " +adplayWordingsPath);

        wordingJson = readJsonFile(adplayWordingsPath);
    }

    /**
     * Returns null when the creative id or the wording name is absent, as well as when nothing was
     * loaded.
     */
    private String getWording(String crId, String name) {
        if (wordingJson == null) {
            return null;
        }

        try {
            JSONObject jsonObject = wordingJson.getJSONObject(crId);
            return jsonObject.getString(name);
        } catch (JSONException e) {
            if (AdLog.isErrorEnabled()) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns null when the path is null, the file is unreadable or a name cannot be read, and an
     * empty list when the JSON object has no keys.
     */
    public static ArrayList<String> readKeys(String path) {
        if (path == null)
            return null;

        JSONObject json = readJsonFile(path);
        if (json == null)
            return null;

        ArrayList<String> keys = new ArrayList<String>();

        JSONArray ja = json.names();
        if (ja == null)
            return keys;
        for (int i = 0; i < ja.length(); i++) {
            try {
                keys.add(ja.get(i).toString());
            } catch (JSONException e) {
                if (AdLog.isErrorEnabled()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        return keys;
    }

    public static boolean containsKey(String key, ArrayList<String> keys) {
        if (key == null || keys == null) {
            return false;
        }

        for (int i = 0; i < keys.size(); i++) {
            if (key.equals(keys.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps the whole file read-only and decodes it in one step, so a non-object or malformed file
     * yields null.
     */
    public static JSONObject readJsonFile(String path) {
        FileInputStream in = null;
        String jsonText = null;
        try {
            in = new FileInputStream(path);
            FileChannel channel = in.getChannel();
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            jsonText = Charset.defaultCharset().decode(buffer).toString();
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
                if (AdLog.isErrorEnabled()) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonText == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonText);
            return json;
        } catch (JSONException e) {
            if (AdLog.isErrorEnabled()) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * @param lang locale string, e.g. locale.toString()
     * @return normalized language code, or null if lang is null
     */
    public static String normalizeLanguage(String lang) {
        if (lang == null) {
            return null;
        }

        // Map locale strings (underscore or hyphen) to wording codes; "ja" becomes "jp".
        lang = lang.toLowerCase(Locale.ENGLISH);
        // Checked by prefix on the lowercased string: "en_US" becomes "en", "zh_CN" becomes "cn",
        // "zh_TW" becomes "zh-tw" and "ja_JP" becomes "jp". Any other value, such as "fr_FR",
        // comes back only lowercased as "fr_fr".
        if (lang.startsWith("en")) {
            lang = "en";
        } else if (lang.startsWith("zh_cn") || lang.startsWith("zh-cn")) {
            lang = "cn";
        } else if (lang.startsWith("zh_tw") || lang.startsWith("tw")) {
            lang = "zh-tw";
        } else if (lang.startsWith("ja")) {
            lang = "jp";
        }

        return lang;
    }

    /**
     * Returns null if this creative has no such entry.
     */
    public String getTrialAnimation1(String crId) {
        return getWording(crId, "trial_animation1");
    }

    public String getTrialAnimation2(String crId) {
        return getWording(crId, "trial_animation2");
    }
}
