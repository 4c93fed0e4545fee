/*
 * Turns a video search reply in JSON into result rows and stores the reply's next page token in
 * the preferences under DEFNEXTTOKEN. LetParse does the parsing and sets the end flag, which isEOF
 * then reports for that last call; the second argument is never read.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a video search reply (JSON) into the rows the result list shows, and keeps the next
 * page token for GetContentY.
 */
public class ParseXML {
	private static final String TAG = "ParseXML";
	private Context _context;
	private boolean EOFflag = true;

	public ParseXML(Context context) {
		_context = context;
	}

	/**
	 * Items without an id.videoId or without a snippet are skipped, but the array keeps one slot
	 * per item, so it can end in null slots: three items where the second lacks a videoId give
	 * {row, row, null}. A JSONException thrown at the root leaves a zero-length array; one thrown
	 * mid-loop leaves the rows filled so far. Either way the token becomes "" and the end of
	 * results is reported.
	 */
	public ContentValues[] LetParse(String body, String unused) {
		ContentValues[] ary = new ContentValues[0];
		String next = "";
		try {
			JSONObject root = new JSONObject(body);
			JSONArray items = root.optJSONArray("items");
			int n = (items == null) ? 0 : items.length();
			ary = new ContentValues[n];
			int j = 0;
			for (int i = 0; i < n; i++) {
				JSONObject item = items.getJSONObject(i);
				JSONObject id = item.optJSONObject("id");
				JSONObject snippet = item.optJSONObject("snippet");
				String videoId = (id == null) ? "" : id.optString("videoId", "");
				if (videoId.equals("") || snippet == null) {
					continue;
				}
				String image = "";
				JSONObject thumbs = snippet.optJSONObject("thumbnails");
				if (thumbs != null) {
					JSONObject th = thumbs.optJSONObject("medium");
					// The medium thumbnail is preferred and default is the fallback; with neither,
					// image stays "".
					if (th == null) th = thumbs.optJSONObject("default");
					if (th != null) image = th.optString("url", "");
				}
				ContentValues cv = new ContentValues();
				cv.put("url", "https://www.youtube.com/watch?v=" + videoId);
				cv.put("title", snippet.optString("title", ""));
				cv.put("description", snippet.optString("description", ""));
				cv.put("image", image);
				cv.put("adflag", false);
				ary[j++] = cv;
			}
			next = root.optString("nextPageToken", "");
		} catch (JSONException e) {
			Log.d(TAG, "parse error:" + e.getMessage());
		}
		// An empty or missing token ends paging, and it is written even when empty, so no token
		// from an earlier query is left behind.
		EOFflag = next.equals("");
		MiscClass.SetXXX(next, "DEFNEXTTOKEN", _context);
		return ary;
	}

	public boolean isEOF() {
		return EOFflag;
	}
}
