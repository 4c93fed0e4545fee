/*
 * Stands in for the SDK's config store, which is not in the source: a map of strings kept in a
 * private file, encrypted with AES (the project's Aes helper) under the app key and salt when
 * they are set.
 */
package jp.dorretia.mediba;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.cyberagent.adtechstudio.libs.crypt.Aes;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigFile {
	private final File file;
	private String appKey;
	private String salt;
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	ConfigFile(Context context) {
		file = new File(context.getFilesDir(), "dorretia_config");
	}

	void setKeys(String appKey, String salt) {
		this.appKey = appKey;
		this.salt = salt;
	}

	/** Reads the file; a missing or unreadable one leaves the map empty. */
	void load() {
		values.clear();
		try {
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				for (int n = 0, r; n < data.length && (r = in.read(data, n, data.length - n)) > 0;) {
					n += r;
				}
			} finally {
				in.close();
			}
			String json = appKey == null ? new String(data, "UTF-8") : Aes.decrypt(data, appKey, salt);
			if (json == null) {
				return;
			}
			JSONObject o = new JSONObject(json);
			for (Iterator<String> i = o.keys(); i.hasNext();) {
				String k = i.next();
				values.put(k, o.getString(k));
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
	}

	LinkedHashMap<String, String> getValues() {
		return new LinkedHashMap<String, String>(values);
	}

	void save(Map<String, String> map) {
		values.clear();
		values.putAll(map);
		try {
			String json = new JSONObject(map).toString();
			byte[] data = appKey == null ? json.getBytes("UTF-8") : Aes.encrypt(json, appKey, salt);
			if (data == null) {
				return;
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}
}
