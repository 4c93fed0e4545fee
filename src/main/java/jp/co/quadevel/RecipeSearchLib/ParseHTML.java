/*
 * Turns one page of search-result HTML into at most one page of ContentValues rows, each holding
 * url, title, description, site, criteris, image and adflag. The constructor sizes the result
 * array and loads site and URL-alias settings through CodeConvert. LetParse then cuts the page
 * into result blocks with one regex and runs ordered fallback regexes inside each block, using
 * getSubstitute to let stored preferences override each default pattern and getFindString for
 * every single match. After the loop it sets the end-of-results, next-page and total-count state,
 * which the accessors at the bottom report and which are only meaningful after LetParse has run.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 検索結果HTMLを読み込んでリストを返すクラス
 */
public class ParseHTML {
	// 検索キーワードに問題がある場合の案内文
	private static final String BAD_KW1 = "検索キーワードに記号がたくさん含まれている場合は、記号を削除してみてください";
	private static final String BAD_KW2 = "検索キーワードを短くしてみてください";
	/**
	 * The newline-free input with everything up to the last closing head tag and every script
	 * block that has a nonce removed; all result blocks are matched against this.
	 */
	private String strHTML;
	/**
	 * The input with newlines removed, which lets the regexes in LetParse span what were separate
	 * lines.
	 */
	private String strHTML2;
	/**
	 * Either empty or a site URL wrapped in parentheses, so that it can be used directly as a
	 * regex whose group 1 exists when a result URL is filtered in LetParse.
	 */
	private String strSiteURL = "";
	/**
	 * Stays null until a count is parsed, and is not cleared when LetParse runs again.
	 */
	private Integer TTLCount;
	/**
	 * LetParse resets this to true at its start, and only the next-page checks after its loop set
	 * it to false.
	 */
	private boolean EOFflag = true;   // 検索結果の最終ページ判定
	/**
	 * This flag, nextNaviFlag and wrongKWFlag are only ever set to true in this class, so once set
	 * they stay set for any later LetParse call on the same instance.
	 */
	private boolean KWTooMuchflag = false; // 検索キーワードが多すぎるクエリー判定
	private boolean pictFlag = false; // サムネ表示判定
	/**
	 * Chooses between the recommended-site filter and host registration, and picks the language of
	 * the end-of-results notice and of the total-count text.
	 */
	private boolean ja = false;
	private boolean nextNaviFlag = false; // 次ページナビあり
	private boolean wrongKWFlag = false; // 検索キーワードの記号過多・過長判定
	/**
	 * Holds one slot per result for a single inquiry; LetParse writes into this same array on
	 * every call and returns it.
	 */
	private ContentValues[] ary;
	/**
	 * The index of the last row stored in ary, so -1 means no row yet; LetParse increments it
	 * before each store.
	 */
	private Integer iCtr;
	private static final String TAG = "ParseHTML";
	/**
	 * LetParse reads only key 12 from this map and the one below.
	 */
	private HashMap<Integer, String> mapURL;    // サイト固有URL補正マップ(正規表現)
	private HashMap<Integer, String> mapDest;   // 補正後の置換先
	private Context _context;

	/**
	 * The array is sized once here, so a page with more accepted results than COUNT_PAR_INQUIRE
	 * returns cannot store the extra rows.
	 */
	public ParseHTML(Context context) {
		super();
		_context = context;
		// 1回の問い合わせ件数分の配列要素確保
		ary = new ContentValues[GetContent.COUNT_PAR_INQUIRE(true, context)];
		for (int ictr = 0; ictr < ary.length; ++ictr) {
			ary[ictr] = null;
		}
		ja = MiscClass.isPrefLangJapanese();
		CodeConvert tsitten = new CodeConvert(_context);
		Integer site = 0;
		// If the stored site cannot be parsed as an integer, site stays 0 and no site filter is
		// set.
		try {
			site = Integer.valueOf(tsitten.GetTmpSite());
		} catch (Exception g) {
		}
		// The filter is set only for a positive site that is not a recommended one, and only when
		// its URL is non-empty. Because the URL becomes a regex, any dot in it matches any
		// character.
		if (site > 0 && !tsitten.isRecommendedSite(site)) {
			strSiteURL = tsitten.getSiteURL(site);
			if (!strSiteURL.equals("")) {
				strSiteURL = "(" + strSiteURL + ")";
			}
		}
		// The constructor stores these maps as they are, so LetParse uses whatever entries they
		// hold when it runs.
		mapURL = tsitten.mapURLAlias;
		mapDest = tsitten.mapURLAliasB;
	}

	/**
	 * 正規表現に文字列にマッチさせる。
	 * マッチしなければnull,マッチすればマッチ文字列（グルーピングがあればそれも可）を返す
	 * @param st_pattern 正規表現
	 * @param st_content マッチ対象文字列
	 * @param nGroup     取り出すグループ番号
	 * @return マッチ文字列、またはnull
	 */
	private String getFindString(String st_pattern, String st_content, int nGroup) {
		// A null or empty pattern, a null or empty input, or a negative group number gives null
		// without compiling anything.
		if ((st_pattern == null) || st_pattern.equals("")) return null;
		if ((st_content == null) || st_content.equals("")) return null;
		if (nGroup < 0) return null;
		int phase = 0;
		try {
			Pattern regex = Pattern.compile(st_pattern);
			phase = 1;
			Matcher mch  = regex.matcher(st_content);
			phase = 2;
			// Only the first match is used, so callers that need a later occurrence must make the
			// pattern itself skip ahead.
			if (mch.find()) {
				phase = 3;
				// A group number higher than the pattern's group count throws here; the catch logs
				// phase 3 and returns null, so callers treat it the same as no match.
				return mch.group(nGroup);
			}
			MiscClass.isDebuggable(_context);
			return null;
		} catch (Exception e) {
			// The phase value tells where the failure happened: 0 means the pattern did not
			// compile, 1 means the matcher failed, 3 means the group lookup failed.
			MiscClass.crash_log(TAG, "getTTLCnt error:" + String.valueOf(phase));
			MiscClass.crash_log(TAG, e.getMessage());
			return null;
		}
	}

	/**
	 * 設定された正規表現を取得する。
	 * @param strKey 判別用文字列
	 * @param strGivenFilter 設定がなければ既定値代入
	 * @return strKeyに相当する正規表現
	 */
	private String getSubstitute(String strKey, String strGivenFilter) {
		// Returns the stored preference for the key when one is set. An unset key, an empty value
		// or "*" all fall back to the default pattern given by the caller.
		boolean memberCheck;
		boolean debuggable = MiscClass.isDebuggable(_context);
		if (strKey.equals("DEF_TOOMUCHKEYWORDS") ||
				strKey.equals("DEF_INLINE2") || strKey.equals("DEF_INLINE") ||
				strKey.equals("DEF_THUMBNAIL") || strKey.equals("DEF_THUMBNAIL1") ||
				strKey.equals("DEF_THUMBNAIL2")) {
			// 固定キーはそのまま使う
		} else {
			// The pattern keys are short codes, so "1" is looked up as DEF_PATTERN1 and "6_0" as
			// DEF_PATTERN6_0, while the six fixed keys above are looked up unchanged.
			strKey = "DEF_PATTERN" + strKey;
		}
		String tname = MiscClass.GetXXX(strKey, "", _context);
		if ((tname == null) || tname.equals("") || tname.equals("*")) {
			memberCheck = true;
		} else {
			memberCheck = false;
		}
		if (memberCheck) {
			return strGivenFilter;
		} else {
			return MiscClass.GetXXX(strKey, "", _context);
		}
	}

	/**
	 * 渡されたHTMLを調査用に表示する。
	 * @param argHTML 調査対象のHTML
	 */
	private void printHTML_(String argHTML, boolean isSub, int nSF) {
		// Runs only on debuggable builds, and only logs. It gives readable output by breaking the
		// single-line HTML into pieces before each opening tag and after each closing tag.
		if (MiscClass.isDebuggable(_context)) {
			argHTML = argHTML.replace("<div", "<><><><><><><><><><>" + "<div");
			argHTML = argHTML.replace("</span>", "</span>" + "<><><><><><><><><><>");
			argHTML = argHTML.replace("</div>", "</div>" + "<><><><><><><><><><>");
			argHTML = argHTML.replace("<span", "<><><><><><><><><><>" + "<span");
			argHTML = argHTML.replace("<script", "<><><><><><><><><><>" + "<script");
			argHTML = argHTML.replace("</script>", "</script>" + "<><><><><><><><><><>");
			argHTML = argHTML.replace("<img ", "<><><><><><><><><><>" + "<img ");
			argHTML = argHTML.replace("</img>", "</img>" + "<><><><><><><><><><>");
			// The run of empty angle-bracket pairs serves only as a split marker, so any HTML that
			// already contains that run is split there as well.
			String aryHTML[] = argHTML.split("<><><><><><><><><><>");
			Log.d("ParseHTML/LetParse", "=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
			Log.d("ParseHTML/LetParse", "line=" + aryHTML.length);
			int nCnt = aryHTML.length;
			// For example, with nSF 500 and isSub true, pieces 500 through 999 are logged. With
			// isSub false, the upper limit is fixed before nSF is bumped, so nSF 0 logs pieces 1
			// through 499.
			int nSL = nSF + 500;
			if (!isSub) {
				nSF++;
			}
			for (int ictr = nSF; ictr < nCnt; ++ictr) {
				if (ictr >= nSL) break;
				String tmpstr = aryHTML[ictr];
				Log.d("ParseHTML/LetParse", tmpstr);
			}
		}
	}

	/**
	 * 主要行程
	 * 渡されたHTMLを分析して検索結果リストを返す。
	 * @param arg_strHTML 元のHTML
	 * @return バインド用ContentValues配列（分析できなければ配列要素はnull）
	 */
	@SuppressLint({"ParserError", "ParserError", "DefaultLocale"})
	public ContentValues[] LetParse(String arg_strHTML) {
		boolean  debuggable = MiscClass.isDebuggable(_context);
		// A null input is kept as null here so that the empty check below can return early.
		strHTML2 = (arg_strHTML == null) ? null : arg_strHTML.replace("\n", "");
		EOFflag = true;
		iCtr = 0;
		// For null or blank input the method returns null rather than the array, leaving iCtr at
		// -1 and EOFflag true.
		if ((strHTML2 == null) || strHTML2.trim().equals("")) {
			iCtr = -1;
			return null;
		}
		// Keeps the full text, including the head and script blocks, because inline thumbnail data
		// and the total count are searched for in this copy, not in the trimmed body.
		String strHTML0 = strHTML2;
		if (debuggable) {
			Log.d(TAG, "strHTML2.len=" + strHTML2.length());
		}
		// With newlines already removed, the greedy match runs from the start of the text to the
		// last closing head tag and deletes all of it. If there is no closing head tag, nothing is
		// removed.
		strHTML = strHTML2.replaceAll("^.+<\\/[Hh][Ee][Aa][Dd]>", "");
		// The lazy match removes each nonce script block separately instead of everything from the
		// first such block to the last closing script tag.
		strHTML = strHTML.replaceAll("<script nonce=.+?<\\/script>", "");
		if (debuggable) {
			Log.d(TAG, "strHTML .len=" + strHTML.length());
		}

		iCtr = -1;
		String patternKeyWordTooMuch =
				getSubstitute("DEF_TOOMUCHKEYWORDS",
						"<div class=\"std uc _n f ucm\"(>)");
		// Every pattern below first tries the stored preference for its key and falls back to the
		// literal shown; group 1 of each holds the captured text.
		String regPattern1 =
				getSubstitute("1",
						"<div data-hveid=.*?>(.+?)<\\/div><\\/div><\\/div><\\/div>");
		String regPattern2 =
				getSubstitute("2",
						"<[hH]3 class\\=\"?r\"?>(.+?)<\\/[hH]3>");
		String regPattern3 =
				getSubstitute("3",
						"<[aA] href=\"(.+?)\"( class=l)? onmousedown=.+\">");
		String regPattern3_1 =
				getSubstitute("3_1",
						"<[aA] href=\"\\/url\\?q=(.+?)\\&amp;sa\\=");
		String regPattern3_2 =
				getSubstitute("3_2",
						"<[aA] [hH][Rr][Ee][Ff]=\"(.+?)\"\\s+[Pp][Ii][Nn][gG]=");
		String regPattern4 =
				getSubstitute("4",
						"<[iI][Mm][Gg] .+ src=\"(.+?)\" [Bb][oO][Rr][Dd][Ee][Rr]=\".+?>");
		String regPattern5 =
				getSubstitute("5",
						"<[dD][iI][vV] class=\"f\">(.+?)<\\/[dD][iI][vV]>");
		String regPattern6_0 =
				getSubstitute("6_0",
						"<[sS][pP][aA][nN] class=\"?st\"?>(.+?)<\\/[sS][pP][aA][nN]>\\s*<\\/?[dD][iI][vV]");
		String regPattern6_1 =
				getSubstitute("6_1",
						"<\\/[dD][iI][vV]><[sS][pP][aA][nN] class=\"st\"?>(.+?)(<[Bb]>\\.?\\.?\\.?<\\/[bB]>)?<\\/[sS][pP][aA][nN]>");
		String regPattern6_2 =
				getSubstitute("6_2",
						"<[sS][pP][aA][nN] class=\"?st\"?>(.+?)<[bB][Rr]>\\s*<\\/[sS][pP][aA][nN]>\\s*<\\/?[uU][Ll]");
		String regPattern6 =
				getSubstitute("6",
						"<\\/[dD][iI][vV]><[sS][pP][aA][nN] class=\"st\"?><[sS][pP][aA][nN] class=\"f\">(.+?)(<[Bb]>\\.?\\.?\\.?<\\/[bB]>)?<\\/[sS][pP][aA][nN]><\\/[dD][iI][vV]>");
		String regPattern7 =
				getSubstitute("7",
						"<[dD][Ii][Vv] class=\"?f kv\"?><[Cc][iI][tT][Ee]>(.+?) .*<\\/[Cc][iI][tT][Ee]>.+<\\/[dD][Ii][Vv]>");
		String regPattern8 =
				getSubstitute("8",
						"<[dD][Ii][Vv] class=\"?f kv\"?><[Cc][iI][tT][Ee]>(.+?)<\\/[Cc][iI][tT][Ee]><span class=gl>?");
		String regPattern9 =
				getSubstitute("9",
						"<[Tt][Dd] [Vv][Aa][Ll][Ii][Gg][Nn]=\"?[Tt][Oo][Pp]\"?>(.+?)<[Bb][Rr]><[sS][pP][aA][nN] class=\"?f\"?>");
		String regPatternA =
				getSubstitute("A",
						"<[Dd][Ii][Vv]\\s+[Cc][Ll][Aa][Ss][Ss]=\"?s\"?>(.+?)<[Bb][Rr]><[sS][pP][aA][nN] class=\"?f\"?>");
		String regPatternB =
				getSubstitute("B",
						"<[dD][iI][vV] class=\"?s\"?>(.+?)<[Bb][Rr]><\\/?[dD][iI][vV]>");
		String regPatternC =
				getSubstitute("C",
						"<\\/[sS][pP][aA][nN]><\\/[sS][pP][aA][nN]><[Bb][Rr] ?\\/?>(.+?)<[Bb]>\\.?\\.?\\.?<\\/[bB]><[Bb][Rr] ?\\/?><[Cc][Ii][Tt][Ee]>");
		String regPatternD =
				getSubstitute("D",
						"><[sS][pP][aA][nN] class=\"?[ag]l\"?><\\/[sS][pP][aA][nN]><\\/?[dD][iI][vV]>(.+?)<[Bb]>\\.?\\.?\\.?<\\/[bB]><[Bb][Rr] ?\\/?>");
		String regPatternE =
				getSubstitute("E",
						"[Bb][Rr]\\/?><\\/[Dd][Ii][Vv]><[sS][pP][aA][nN] class=\"?st\"?>(.+?)<[Bb]>\\.?\\.?\\.?<\\/[bB]><[Bb][Rr] ?\\/?>");
		String regPatternG =
				getSubstitute("G",
						"><[Dd][iI][Vv] +class=\"?f\"?>(.+?)<[Bb][Rr] ?\\/?><\\/?[tT][Aa][Bb][Ll][Ee]");
		String regPatternH =
				getSubstitute("H",
						"><[sS][pP][aA][nN] class=\"?[ag]l\"?><\\/[sS][pP][aA][nN]><\\/?[dD][iI][vV]>(.+?)<[Bb][Rr] ?\\/?><\\/?[tT][aA][bB][lL][eE]");
		String regPatternI =
				getSubstitute("I",
						"><[sS][pP][aA][nN] class=\"?[ag]l\"?><\\/[sS][pP][aA][nN]><\\/?[dD][iI][vV]>(.+?)<\\/[Dd][Ii][Vv]><\\/?[tT][Aa][Bb][Ll][Ee]");
		String regPatternJ =
				getSubstitute("J",
						"><[sS][pP][aA][nN] class=\"?st\"?>(.+?)(<[Bb]>\\.?\\.?\\.?<\\/[bB]>)?<\\/[Ss][Sp][Aa][Nn]\\s*>");
		String regItem9 = getSubstitute("DEF_INLINE", "\\[\\s*\"%s\"\\s*,\\s*\"(data:image\\/[a-zA-Z0-9]{1,5};base64,[a-zA-Z0-9\\/\\\\\\+]+?)\"");
		String regItem10 = getSubstitute("DEF_INLINE2", "\"%s\":\"(https.*?)\"");
		String EOFMarker = getSubstitute("DEF_THUMBNAIL", "id=\"pnnext\"");
		String THUMBNAIL_MARKER =
				getSubstitute("DEF_THUMBNAIL1",
						"[Ii][Dd]=\"?([a-zA-Z_]+\\d{1,3})\"?\\s+?class=\"?(th )?([a-zA-Z_]+\\d{1,3})\"?");
		String THUMBNAIL_MARKER2 =
				getSubstitute("DEF_THUMBNAIL2",
						" [Ii][Dd]=\"?([a-zA-Z_]+\\d{1,3})\"?\\s+");
		// These literals repeat the defaults passed to getSubstitute above, and a change to a
		// default must be made in both places. When the syntax check fails, every stored override
		// is dropped together, not just the faulty one.
		if (!setParm2Pref.CheckPatternSyntax(_context)) {
			// 設定された正規表現に誤りがあれば既定値を使う
			patternKeyWordTooMuch = "<div class=\"std uc _n f ucm\"(>)";
			regPattern1 =
					"<div data-hveid=.*?>(.+?)<\\/div><\\/div><\\/div><\\/div>";
			regPattern2 =
					"<[hH]3 class\\=\"?r\"?>(.+?)<\\/[hH]3>";
			regPattern3 =
					"<[aA] href=\"(.+?)\"( class=l)? onmousedown=.+\">";
			regPattern3_1 =
					"<[aA] href=\"\\/url\\?q=(.+?)\\&amp;sa\\=";
			regPattern3_2 =
					"<[aA] [hH][Rr][Ee][Ff]=\"(.+?)\"\\s+[Pp][Ii][Nn][gG]=";
			regPattern4 =
					"<[iI][Mm][Gg] .+ src=\"(.+?)\" [Bb][oO][Rr][Dd][Ee][Rr]=\".+?>";
			regPattern5 =
					"<[dD][iI][vV] class=\"f\">(.+?)<\\/[dD][iI][vV]>";
			regPattern6_0 =
					"<[sS][pP][aA][nN] class=\"?st\"?>(.+?)<\\/[sS][pP][aA][nN]>\\s*<\\/?[dD][iI][vV]";
			regPattern6_1 =
					"<\\/[dD][iI][vV]><[sS][pP][aA][nN] class=\"st\"?>(.+?)(<[Bb]>\\.?\\.?\\.?<\\/[bB]>)?<\\/[sS][pP][aA][nN]>";
			regPattern6_2 =
					"<[sS][pP][aA][nN] class=\"?st\"?>(.+?)<[bB][Rr]>\\s*<\\/[sS][pP][aA][nN]>\\s*<\\/?[uU][Ll]";
			regPattern6 =
					"<\\/[dD][iI][vV]><[sS][pP][aA][nN] class=\"st\"?><[sS][pP][aA][nN] class=\"f\">(.+?)(<[Bb]>\\.?\\.?\\.?<\\/[bB]>)?<\\/[sS][pP][aA][nN]><\\/[dD][iI][vV]>";
			regPattern7 =
					"<[dD][Ii][Vv] class=\"?f kv\"?><[Cc][iI][tT][Ee]>(.+?) .*<\\/[Cc][iI][tT][Ee]>.+<\\/[dD][Ii][Vv]>";
			regPattern8 =
					"<[dD][Ii][Vv] class=\"?f kv\"?><[Cc][iI][tT][Ee]>(.+?)<\\/[Cc][iI][tT][Ee]><span class=gl>?";
			regPattern9 =
					"<[Tt][Dd] [Vv][Aa][Ll][Ii][Gg][Nn]=\"?[Tt][Oo][Pp]\"?>(.+?)<[Bb][Rr]><[sS][pP][aA][nN] class=\"?f\"?>";
			regPatternA =
					"<[Dd][Ii][Vv]\\s+[Cc][Ll][Aa][Ss][Ss]=\"?s\"?>(.+?)<[Bb][Rr]><[sS][pP][aA][nN] class=\"?f\"?>";
			regPatternB =
					"<[dD][iI][vV] class=\"?s\"?>(.+?)<[Bb][Rr]><\\/?[dD][iI][vV]>";
			regPatternC =
					"<\\/[sS][pP][aA][nN]><\\/[sS][pP][aA][nN]><[Bb][Rr] ?\\/?>(.+?)<[Bb]>\\.?\\.?\\.?<\\/[bB]><[Bb][Rr] ?\\/?><[Cc][Ii][Tt][Ee]>";
			regPatternD =
					"><[sS][pP][aA][nN] class=\"?[ag]l\"?><\\/[sS][pP][aA][nN]><\\/?[dD][iI][vV]>(.+?)<[Bb]>\\.?\\.?\\.?<\\/[bB]><[Bb][Rr] ?\\/?>";
			regPatternE =
					"[Bb][Rr]\\/?><\\/[Dd][Ii][Vv]><[sS][pP][aA][nN] class=\"?st\"?>(.+?)<[Bb]>\\.?\\.?\\.?<\\/[bB]><[Bb][Rr] ?\\/?>";
			regPatternG =
					"><[Dd][iI][Vv] +class=\"?f\"?>(.+?)<[Bb][Rr] ?\\/?><\\/?[tT][Aa][Bb][Ll][Ee]";
			regPatternH =
					"><[sS][pP][aA][nN] class=\"?[ag]l\"?><\\/[sS][pP][aA][nN]><\\/?[dD][iI][vV]>(.+?)<[Bb][Rr] ?\\/?><\\/?[tT][aA][bB][lL][eE]";
			regPatternI =
					"><[sS][pP][aA][nN] class=\"?[ag]l\"?><\\/[sS][pP][aA][nN]><\\/?[dD][iI][vV]>(.+?)<\\/[Dd][Ii][Vv]><\\/?[tT][Aa][Bb][Ll][Ee]";
			regPatternJ =
					"><[sS][pP][aA][nN] class=\"?st\"?>(.+?)(<[Bb]>\\.?\\.?\\.?<\\/[bB]>)?<\\/[Ss][Sp][Aa][Nn]\\s*>";
			regItem9 =
					"\\[\\s*\"%s\"\\s*,\\s*\"(data:image\\/[a-zA-Z0-9]{1,5};base64,[a-zA-Z0-9\\/\\\\\\+]+?)\"";
			regItem10 =
					"\"%s\":\"(https.*?)\"";
			EOFMarker =
					"id=\"pnnext\"";
			THUMBNAIL_MARKER =
					"[Ii][Dd]=\"?([a-zA-Z_]+\\d{1,3})\"?\\s+?class=\"?(th )?([a-zA-Z_]+\\d{1,3})\"?";
			THUMBNAIL_MARKER2 =
					" [Ii][Dd]=\"?([a-zA-Z_]+\\d{1,3})\"?\\s+";
			Log.d(TAG, "syntax error" + (debuggable ? "Y" : "N"));
		}
		if (debuggable) {
			Log.d(TAG, "regpattern1=" + regPattern1);
		}
		if ((strHTML != null) && !strHTML.equals("")) {
			// Only sets the flag when the pattern is found; it never clears it.
			Pattern chk = Pattern.compile(patternKeyWordTooMuch);
			if (chk.matcher(strHTML).find()) {
				KWTooMuchflag = true;
			}
		}
		if (debuggable) {
			Log.d(TAG, "INL =" + regItem9);
			Log.d(TAG, "INL2=" + regItem10);
		}
		// Set from the trimmed body, so markup inside the removed head or nonce scripts does not
		// count.
		pictFlag = strHTML.contains("class=\"iuth\"");
		if (debuggable) {
			Log.d(TAG, "pictFlag=" + ((pictFlag) ? "y" : "n"));
		}
		/////////////////////////////////////////////////////////////////////
		// パースの主要行程
		////////////////////////////////////////////////////////////////////
		float phase = 0;
		try {
			// パターンを事前にコンパイルしておき、実行する
			Pattern pattern = Pattern.compile(regPattern1);
			Matcher matcher = pattern.matcher(strHTML);
			int loopCount = 0;
			// パターンにマッチする限り繰り返す
			while (matcher != null && matcher.find()) {
				if (debuggable) {
					Log.d(TAG, "loopCount=" + loopCount);
				}
				loopCount++;
				phase = 1;
				// The whole match, group 0, is used as the block, so the patterns below search the
				// matched text including its enclosing div tags.
				String str1 = matcher.group();
				// Marks the page as having a problem keyword whenever any block contains either
				// advisory text. The block is still parsed like the others.
				if (str1.contains(BAD_KW1) || str1.contains(BAD_KW2)) {
					if (debuggable) {
						Log.d(TAG, strSiteURL);
					}
					wrongKWFlag = true;
				}
				/////////////////////////////////////////////////////////////////////
				phase = 2;
				if (debuggable) {
					Log.d(TAG, "===========Start===============" + loopCount);
					Log.d(TAG, regPattern4);
				}
				// タイトルとURLを取り出す
				String srcLI = null;
				Matcher matchLI = Pattern.compile(regPattern2).matcher(str1);
				// srcLI is the raw heading markup, not the plain title, because the URL patterns
				// below search it for an anchor tag.
				srcLI = getFindString(regPattern2, str1, 1);
				TagHandling objTag = new TagHandling();
				String title = objTag.RemoveTags(srcLI);
				if ((title == null) || title.equals("")) {
					// In this fallback srcLI is replaced as well, so the URL is then searched in
					// the text after the heading role instead of in the regPattern2 capture.
					srcLI = getFindString("role=\"heading\">(.+?)</", str1, 1);
					title = objTag.RemoveTags(srcLI);
				}
				if (debuggable) {
					if ((title == null) || title.equals("")) {
						Log.d(TAG, "TITLE NOT CAPTURERD\n--------------------");
						Log.d(TAG, "regPattern2:" + regPattern2);
					}
				}
				phase = 3;
				// The URL is tried against three anchor forms in order: with onmousedown, as a
				// redirect with q= and sa=, and with a ping attribute. If srcLI is null, all three
				// give null.
				String url = getFindString(regPattern3, srcLI, 1);
				if (url == null) {
					url = getFindString(regPattern3_1, srcLI, 1);
				}
				if (url == null) {
					url = getFindString(regPattern3_2, srcLI, 1);
				}
				if (url != null) {
					url = objTag.RemoveTags(url);
				}
				String strIMG = null;
				String strINLINE = null;
				String keyword = null;
				if (debuggable) {
					Matcher mcUrl = Pattern.compile(regPattern4).matcher(str1);
					String tmpString1;
					if (mcUrl.find()) {
						tmpString1 = mcUrl.group(0);
					} else {
						tmpString1 = "";
					}
					if (tmpString1 == null) {
						tmpString1 = "NULL";
					}
					Log.d(TAG, "urls:" + tmpString1);
				}
				// A block without an img tag gets an empty image. This is what the keys' "image"
				// value becomes unless the inline lookup below replaces it.
				Matcher mcUrl = Pattern.compile(regPattern4).matcher(str1);
				if (mcUrl.find()) {
					strIMG = mcUrl.group(1);
				} else {
					strIMG = "";
				}
				if (debuggable) {
					Log.d(TAG, "url:" + url + "\n:strIMG=" + ((strIMG == null) ? "--null--" : strIMG));
				}
				// http(s)以外の画像はインライン画像として本体から取り出す
				if (strIMG != null && !strIMG.equals("")
						&& !strIMG.toLowerCase().startsWith("http://")
						&& !strIMG.toLowerCase().startsWith("https://")) {
					// Only base64 data images go through the lookup. Any other non-http source
					// ends with an empty strINLINE and keeps its original strIMG.
					if (getFindString("^data\\:image\\/([a-zA-Z0-9_]+?);base64", strIMG, 1) != null) { // inline見つかり
						keyword = getFindString(THUMBNAIL_MARKER, str1, 1);
						String element2 = getFindString(THUMBNAIL_MARKER, str1, 3);
						if (debuggable) {
							Log.d(TAG, "e1=" + ((keyword == null) ? "##" : keyword) +
									"," + ((element2 == null) ? "##" : element2));
						}
						// This branch is used when the element id and the class suffix captured by
						// THUMBNAIL_MARKER differ, or when either one is missing. The id is then
						// taken from THUMBNAIL_MARKER2 instead.
						if ((keyword == null) || (element2 == null) ||
								(!keyword.equals(element2))) { // どうやら別の形式。
							keyword = getFindString(THUMBNAIL_MARKER2, str1, 1);
							if (debuggable) {
								Log.d(TAG, "e2=" + ((keyword == null) ? "##" : keyword));
							}
							if (debuggable) {
								Log.d(TAG, "THUMBNAIL_MARKER2=" + THUMBNAIL_MARKER2);
							}
							if ((keyword == null) || keyword.trim().equals("")) {
								strINLINE = "";
							} else {
								// The keyword goes into the pattern's %s or %@ placeholder. A
								// pattern with neither gets "(keyword)" appended, which adds a
								// second group, but group 1 is still the one read.
								String strExp2 = regItem9.contains("%s") ?
										regItem9.replace("%s", keyword) : regItem9.contains("%@") ?
										regItem9.replace("%@", keyword) : regItem9 + "(" + keyword + ")";
								// Searched in the untrimmed copy, because the image data sits in
								// script blocks that were removed from strHTML.
								strINLINE = getFindString(strExp2, strHTML0, 1);
								if (strINLINE == null) {
									if (debuggable) {
										Log.d(TAG, "1:INLINE2=" + regItem10);
									}
									if (debuggable) {
										Log.d(TAG, "2:element=" + keyword);
									}
									String tmpstr = regItem10.contains("%s") ?
											regItem10.replace("%s", keyword) : regItem10.contains("%@") ?
											regItem10.replace("%@", keyword) : regItem10 + "(" + keyword + ")";
									strINLINE = getFindString(tmpstr, strHTML0, 1);
									if (strINLINE == null) strINLINE = "";
								}
							}
						} else { // どうやらA型
							// Normalizes %@ to %s so that String.format can fill in element2; any
							// other format sequence in a stored pattern would make format throw
							// and end the whole parse through the outer catch.
							String strExp = regItem9.replace("%@", "%s");
							strExp = String.format(strExp, element2); // strINLINE用
							if (debuggable) {
								Log.d("TAG", "INLINE =" + strExp);
							}
							strINLINE = getFindString(strExp, strHTML0, 1);
							if (strINLINE == null) { // やっぱりB型
								String strExp2 = regItem10.replace("%@", "%s");
								strExp2 = String.format(strExp2, element2);
								if (debuggable) {
									Log.d("TAG", "0:INLINE2=" + strExp2);
								}
								strINLINE = getFindString(strExp2, strHTML0, 1);
								if (strINLINE == null) strINLINE = "";
							}
						}
					} else {
						strINLINE = "";
					}
					if (debuggable) {
						Log.d(TAG, "IMG=" + strIMG);
					}
					if (debuggable) {
						// strINLINE is non-null here on every path through the branches above,
						// since each null result is replaced by an empty string.
						Log.d(TAG, "tmp=" + ((strINLINE.length() < 40) ? strINLINE :
								strINLINE.substring(0, 40)));
					}
					// Undoes the escaped equals signs that the page's script strings contain, as
					// literal backslash sequences, and keeps the original strIMG when strINLINE
					// has neither prefix.
					if (strINLINE.toLowerCase().startsWith("https:")) {
						strIMG = strINLINE.replace("\\u003d", "=");
					} else if (strINLINE.toLowerCase().startsWith("data:")) {
						strIMG = strINLINE.replace("\\x3d", "=");
					}
					// Base64 GIF images are dropped and the row keeps an empty image.
					if (strIMG.toLowerCase().startsWith("data:image/gif;base64,")) {
						if (debuggable) {
							Log.d(TAG, "strIMG to null");
						}
						strIMG = "";
					}
					if (debuggable) {
						Log.d(TAG, "strIMG=" + strIMG);
					}
				}
				phase = 5;
				/////////////////////////////////////////////////////////////////////
				String criteris;
				String description = "";
				boolean shouldSkip = false;
				// Read before the promotional markup below is removed, like the title, URL and
				// image.
				criteris = getFindString(regPattern5, str1, 1);
				if (criteris == null) criteris = "";
				phase = 6;
				// If the first promotional div form is present, every occurrence of it is removed
				// from the block; the second form is checked only when the first is absent.
				if (getFindString("<div class=\"esc\" id=\"poS\\d{1,2}\" style=\"display:none\">(.+?)<a href=\"#\">(.+?)<\\/a><\\/div>", str1, 1) != null) {
					Pattern promotePattern1 = Pattern.compile("<div class=\"esc\" id=\"poS\\d{1,2}\" style=\"display:none\">(.+?)<a href=\"#\">(.+?)<\\/a><\\/div>");
					Matcher promoteMatcher1 = promotePattern1.matcher(str1);
					String promoteStripped = promoteMatcher1.replaceAll("");
					str1 = promoteStripped;
				} else if (getFindString("<div class=\"esc kb\" id=\"poS\\d{1,2}\" style=\"display:none\">(.+?)<a href=\"#\">(.+?)<\\/a><\\/div>", str1, 1) != null) {
					Pattern promotePattern2 = Pattern.compile("<div class=\"esc kb\" id=\"poS\\d{1,2}\" style=\"display:none\">(.+?)<a href=\"#\">(.+?)<\\/a><\\/div>");
					Matcher promoteMatcher2 = promotePattern2.matcher(str1);
					String promoteStripped = promoteMatcher2.replaceAll("");
					str1 = promoteStripped;
				}
				// Descriptions are tried from the most specific layout to the most general, and
				// the first pattern that matches wins. The order matters, because the looser
				// patterns further down would also match layouts meant for the earlier ones.
				description = getFindString(regPattern6, str1, 1);
				if (description == null) {
					description = getFindString(regPattern6_1, str1, 1);
				}
				if (description == null) {
					description = getFindString(regPattern6_2, str1, 1);
				}
				if (description == null) {
					description = getFindString(regPattern6_0, str1, 1);
				}
				if (description == null) {
					description = getFindString(regPattern9, str1, 1);
				}
				if (description == null) {
					description = getFindString(regPatternA, str1, 1);
				}
				// Only the URL decides between the E, H, G chain and pattern B. A null URL matches
				// none of the fragments and so falls to B.
				if (description == null) {
					String domain = null;
					// Each fragment is matched anywhere in the URL, not only in the host, and the
					// assignment in each test only ends the chain early; domain is not used
					// afterwards.
					if ((domain = getFindString("(kyounoryouri\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(cookpad\\.com\\/)", url, 1)) != null
							|| (domain = getFindString("(allrecipes\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(cookeatshare\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(goo\\.ne\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(recipe-blog\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(www\\.food-sommelier\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(recipe\\.rakuten\\.co\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(hotpepper\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(woman\\.excite\\.co\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(www\\.mizkan\\.co\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(www\\.youki\\.co\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(www\\.eiyoshi-web\\.com\\/)", url, 1)) != null
							|| (domain = getFindString("(www\\.uchimeshi\\.net\\/)", url, 1)) != null
							|| (domain = getFindString("(www\\.orangepage\\.net\\/)", url, 1)) != null
							|| (domain = getFindString("(www\\.abc-cooking\\.co\\.jp\\/)", url, 1)) != null
							|| (domain = getFindString("(ameblo\\.jp\\/immune-chef\\/)", url, 1)) != null
							) {
						description = getFindString(regPatternE, str1, 1);
						if (description == null) {
							description = getFindString(regPatternH, str1, 1);
						}
						if (description == null) {
							description = getFindString(regPatternG, str1, 1);
						}
					} else {
						description = getFindString(regPatternB, str1, 1);
					}
				}
				// These run whenever nothing has matched so far, including after the
				// domain-specific chain; H is tried here again for URLs that went to B.
				if (description == null) {
					description = getFindString(regPatternC, str1, 1);
				}
				if (description == null) {
					description = getFindString(regPatternD, str1, 1);
				}
				if (description == null) {
					description = getFindString(regPatternH, str1, 1);
				}
				if (description == null) {
					description = getFindString(regPatternI, str1, 1);
				}
				if (description == null) {
					description = getFindString(regPatternJ, str1, 1);
				}
				// The L and K patterns are fixed and cannot be overridden, and they log on every
				// build, not only on debuggable ones.
				if (description == null) {
					String regPatternL = "><span>(.*?<em>.*?)</span>";
					Log.d(TAG, "patternL=" + regPatternL);
					description = getFindString(regPatternL, str1, 1);
				}
				if (description == null) {
					String regPatternK = "><span class=.+?</span>(.*?)</div></div><span";
					Log.d(TAG, "patternK=" + regPatternK);
					description = getFindString(regPatternK, str1, 1);
				}
				if (description == null) {
					Log.d(TAG, "URL=" + url);
					Log.d(TAG, "DESCRIPTION NOT CAPUTURED!!\n------------------------------\n");
					Log.d(TAG, "\n-----------------------------\n");
					description = "";

					// http(s)以外のURLはスキップ対象とする
					if ((url == null) || url.equals("")) {
						shouldSkip = true;
					} else if (url.toLowerCase().startsWith("http://") ||
							url.toLowerCase().startsWith("https://")) {
						;
					} else {
						shouldSkip = true;
						if (debuggable) {
							Log.d(TAG, "Warning! Dangerous Site:" + url);
						}
					}
				}
				/////////////////////////////////////////////////////////////////////
				phase = 7;
				// Becomes the row's "site" value, taken from the cite text and cut at the first
				// space by regPattern7, or whole by regPattern8.
				String modalityFileType = getFindString(regPattern7, str1, 1);
				if (modalityFileType == null) {
					modalityFileType = getFindString(regPattern8, str1, 1);
					if (modalityFileType == null) modalityFileType = "";
				}
				/////////////////////////////////////////////////////////////////////
				boolean site_of_recommended = true;
				// With a site filter set, a URL that does not match it, including a null URL,
				// excludes the row. With no filter every row passes. For languages other than
				// Japanese the filter is not applied at all.
				if (ja) {
					if ((strSiteURL == null) || strSiteURL.equals("") ||
							(getFindString(strSiteURL, url, 1) != null)) {
						site_of_recommended = true;
					} else site_of_recommended = false;
				}
				// 日本語以外はURLより別途取得
				if (!ja) {
					// Registers the result's host, with its prefix removed, as a site entry
					// instead of filtering; blank hosts are not registered.
					String tmpurl2 = MiscClass.getHost(url);
					tmpurl2 = Sitten.removePrefix(tmpurl2);
					if ((tmpurl2 != null) && !tmpurl2.trim().equals("")) {
						Sitten.setSitten(tmpurl2, tmpurl2, _context);
					}
				}
				if ((url != null) && !url.trim().equals("")) {
					// URL別名の置換
					String keyString;
					String subString;

					// Only alias key 12 is applied. The whole trimmed URL must match the pattern,
					// while the replacement then runs on the untrimmed URL.
					keyString = mapURL.get(12);
					subString = mapDest.get(12);
					if (url.trim().matches(keyString)) {
						url = url.replaceAll(keyString, subString);
					}
				}
				// Rows that pass both checks get the next index; filtered or skipped blocks do not
				// change iCtr.
				if (site_of_recommended && (!shouldSkip)) {
					iCtr++;
					ContentValues tempcon = new ContentValues();
					TagHandling tag = new TagHandling();
					// 保存タイトルはデコード版にする
					tempcon.put("url", (url == null) ? "" : url);
					tempcon.put("title", (title == null) ? "" : tag.DecodeURLEscapes(title));
					// Unlike the title, the description is already non-null here, since every
					// failed lookup left it as an empty string.
					tempcon.put("description", tag.DecodeURLEscapes(description));
					tempcon.put("site", modalityFileType);
					tempcon.put("criteris", criteris);
					tempcon.put("image", strIMG == null || strIMG.trim().equals("") ? "" : strIMG);
					tempcon.put("adflag", false);

					// Once the array is full, each further accepted result is logged and dropped,
					// while iCtr keeps rising. For example, with 10 slots the eleventh row gets
					// iCtr 10 and is not stored.
					if (ary.length > iCtr) {
						ary[iCtr] = tempcon;
					} else {
						Log.e(TAG + "/LetParse", "out of bound!!" + iCtr + "<>" + ary.length);
					}

				} else {
					if (debuggable) {
						Log.d(TAG, String.format("not matched for %s,%s", strSiteURL, url));
					}
					if (debuggable) {
						Log.d(TAG, "site=" + site_of_recommended);
					}
					if (debuggable) {
						Log.d(TAG, "skip=" + shouldSkip);
					}
				}
				phase = 7;
			}// end while
			if (debuggable) {
				Log.d(TAG, "end of parseHTML loop");
			}
			// The end-of-results notice is searched in the language chosen by ja. Its presence
			// ends paging, and so does the fixed bottom marker checked below.
			String terminalDetectionRegex =
					(ja) ? "(<p id\\=ofr><i>最も的確な結果を表示するために、上の)" : "(<p id\\=ofr><i>In order to show you the most relevant results,)";
			String strEOF = getFindString(terminalDetectionRegex, strHTML, 1); // 末端判定
			if (strEOF != null) { // 末端の案内あり
				EOFflag = true;
			} else {
				// now, extract the true EOF marker
				strEOF = getFindString("<div id=\"botstuff\">\\s+<p id\\=ofr>", strHTML, 1);
				// Having neither marker is not enough to continue paging: EOFflag is cleared only
				// if a next-page anchor is also found; otherwise it stays true from the start of
				// the method.
				if (debuggable) {
					Log.d(TAG, "-0>strEOF=NULL:" + ((strEOF == null) ? "Y" : "N"));
				}
				if (strEOF != null) { // 最終判定
					EOFflag = true;
					if (debuggable) {
						Log.d(TAG, "1:EOF=TRUE");
					}
				} else {
					if (debuggable) {
						Log.d(TAG, "strEOF(E)==null<[aA] .*? href=['\"]\\/search\\?q=.+?['\"].*? id=[\"']pnnext[\"'].*?>");
					}
					// Group 0 is requested because the anchor pattern has no groups; any match
					// counts.
					String eof =
							getFindString("<[aA] .*? href=['\"]\\/search\\?q=.+?['\"].*? id=[\"']pnnext[\"'].*?>", strHTML, 0);
					if (debuggable) {
						Log.d(TAG, "eof(E)=" + ((eof == null) ? "?" : eof));
					}
					if (eof != null) {
						EOFflag = false;
						if (debuggable) {
							Log.d(TAG, "3+");
						}
					}
				}
			}
			if (debuggable) {
				Log.d(TAG, "3++:EOF=" + ((EOFflag) ? "Y" : "N"));
			}
			// The anchor-based result is checked again against EOFMarker on the raw input, which
			// still has its newlines. Only when both succeed is nextNaviFlag set.
			if (EOFflag == false) {
				if (debuggable) {
					Log.d(TAG, "--0>" + EOFMarker);
				}
				String eof = getFindString(EOFMarker, arg_strHTML, 0);
				if (debuggable) {
					Log.d(TAG, "pnnext=" +
							arg_strHTML.indexOf("id=\"pnnext\""));
				}

				if (eof != null) {
					if (debuggable) {
						Log.d(TAG, "5:EOF=FALSE");
					}
					EOFflag = false;
					nextNaviFlag = true;
				} else {
					if (debuggable) {
						Log.d(TAG, "4");
					}
					EOFflag = true;
				}
				// iCtr above 0 means at least two rows were stored. Otherwise TTLCount keeps
				// whatever value it had before this call.
				if (iCtr > 0) {
					// 全体件数は１件以上ある場合のみ取り出しておく。
					if (debuggable) {
						Log.d(TAG, "5:iCtr=" + iCtr);
					}
					// Reads the count text before the nobr tag from the untrimmed copy, since the
					// page may place it outside the trimmed body.
					String tmp1_found = getFindString("<[dD][iI][vV] id=resultStats>(.+)?<nobr>(.*)?<\\/nobr>", strHTML0, 1);
					if (tmp1_found != null) {
						// For example, "About 1,230 results" becomes "About1230results" here, and
						// the pattern below reduces it to "1230". For Japanese, the two count
						// characters are stripped as well, leaving just the digits.
						Matcher tmp2 = Pattern.compile("[\\s,]").matcher(tmp1_found);
						tmp1_found = tmp2.replaceAll("");
						if (ja) {
							tmp1_found = Pattern.compile("[\\s約件,]").matcher(tmp1_found).replaceAll("");
						} else {
							// 例: 100 results
							String patternS_result = "([0-9]+)\\s*result";
							if (getFindString(patternS_result, tmp1_found, 1) != null) {
								tmp1_found = getFindString(patternS_result, tmp1_found, 1);
							} else {
								tmp1_found = "0";
							}
						}
						if ((tmp1_found != null) && (!tmp1_found.trim().equals(""))) {
							try {
								// Any non-digit text left after the stripping makes valueOf throw,
								// and then the total is recorded as -1.
								TTLCount = Integer.valueOf(tmp1_found);
							} catch (Exception excpt) {
								Log.w(TAG, "failure of capturing total count:" + excpt.getMessage() + "," + excpt.getClass().toString());
								TTLCount = -1;
							}
						}
					}
				}
				if (debuggable) {
					Log.d(TAG, "loopcount=" + String.valueOf(loopCount));
				}
			}
		} catch (Exception e) {
			// Any exception ends the parse. Rows already stored stay in the array, and the last
			// phase reached is logged.
			if (debuggable) {
				Log.d(TAG, "exception");
			}
			MiscClass.crash_log("parseHTML", e.getMessage());
			Log.e(TAG, e.getMessage());
			Log.e(TAG, "phase=" + String.valueOf(phase));
			MiscClass.crash_log(TAG, "phase=" + String.valueOf(phase));
		}
		if (debuggable) {
			Log.d(TAG + "/LetParse", "len=" + ary.length);
		}
		// Slots this call did not write keep null, or whatever an earlier call on this instance
		// stored there, so callers must stop at the first null or track the count themselves.
		return ary; // 解析失敗時は配列内はnullであることに注意
	}

	/**
	 * HTMLを2行目から500行分表示する。
	 * @param arg_strHTML 表示するHTML
	 */
	private void printHTML(String arg_strHTML) {
		// Passes isSub false with 0, which logs pieces 1 through 499 and leaves out the text
		// before the first split point.
		printHTML_(arg_strHTML, false, 0);
	}

	/**
	 * HTMLを500行目から500行分表示する。
	 * @param arg_strHTML 表示するHTML
	 */
	private void printHTML2s(String arg_strHTML) {
		// Logs pieces 500 through 999.
		printHTML_(arg_strHTML, true, 500);
	}

	/**
	 * HTMLを先頭から500行分表示する。
	 * @param arg_strHTML 表示するHTML
	 */
	private void printHTMLs(String arg_strHTML) {
		// Logs pieces 0 through 499.
		printHTML_(arg_strHTML, true, 0);
	}

	public int getTTLCnt() {
		// TTLCount stays null without a next page or with fewer than two rows: no count, 0.
		return TTLCount == null ? 0 : TTLCount;
	}

	/**
	 * Reflects the last LetParse call: true when it found an end marker or failed to confirm a
	 * next-page link, and also when the input was empty.
	 */
	public Boolean isEOF() {
		return EOFflag;
	}

	/**
	 * True only when both the next-page anchor pattern and EOFMarker matched in some call on this
	 * instance.
	 */
	public boolean isNextNavi() {
		return nextNaviFlag;
	}

	/**
	 * True when the too-many-keywords marker was found in any parsed page on this instance.
	 */
	public Boolean isTooMuchKeyWords() {
		return KWTooMuchflag;
	}

	/**
	 * True when any result block contained either keyword advisory text.
	 */
	public boolean isWrongKW() {
		return wrongKWFlag;
	}

	/**
	 * True when the trimmed body of the last parsed page contains class="iuth".
	 */
	public boolean pictFlag() {
		return pictFlag;
	}
}
