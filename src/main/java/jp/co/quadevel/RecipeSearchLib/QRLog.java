/*
 * Queues log requests as GET URLs and sends them later; it also keeps campaign date ranges in the
 * default SharedPreferences. Callers take the one shared instance from getSingleton, which stores
 * the Context, a system string and a device id in static fields. LogStartEvent, LogQRRead and
 * LogAccessEvent build a digit record in setLogFormat, scramble it with fcCrypt using the tables
 * fcShuffleSet fills, and append a ContentValues holding "URL" and "QRCode" to aryRequest;
 * LogEvent appends an unscrambled URL. flush starts one QRLOGSearch AsyncTask per non-empty URL
 * and empties the queue; for qr_read and bc_read2 URLs the task turns the reply lines into
 * promotion data and reports through the QRLogCallBack delegate. setPromotionTerm downloads a
 * date-range file and stores it through setQRPromotionTerm, which prunes expired ranges with
 * vacuumPromotionTerm; isQrPromotionTerm tests the stored ranges against the current time.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQC20用 QRログクラス.
 */
@SuppressLint({ "DefaultLocale" })
public class QRLog {
	// Log tag used by dumpPromotionTerm; most other methods pass the same text as a literal
	// instead of this constant.
	private static final String TAG = "QRLog";

	// Replaced on every getSingleton call. setQRPromotionTermFrom, setLogFormat,
	// setPromoData2ContentValues and flush take no Context parameter and read this field, so
	// getSingleton must have run before any of them; until then the field is null.
	private static Context _context = null; // コンテキスト
	// Base that the log methods put in front of each endpoint name, for example base plus
	// "start.asp?id=...". The endpoint is appended with no separator, so the base has to end with
	// a slash. The constructor sets the default and setLogSite can replace it.
	private static String strURL = ""; // 接続先URL
	// Device id, fetched once by getSingleton through Mac2UniqID.getUniqID10FromMac and kept for
	// the life of the process. setLogFormat appends it to the record before scrambling, and
	// LogEvent sends it in plain text as the id parameter.
	private static String tuid = ""; // 端末ユニーク
	// Filled once by getSingleton: "TAB " when MiscClass.isApp4TAB is true, otherwise "Android
	// <app version>(<preferred language>)". Only LogEvent sends it, URL-encoded, as the v
	// parameter.
	private static String strSystem = ""; // システムST
	public static final String __QR_LOCAL_CTL_FIELD__ = "http://localhost/SR/PROMO_DATE_DEBUG.TXT"; // キャンペーンファイル(ローカルデバッグ用)
	public static final String __QR_PROMO_CTL_FILED__ = "https://qrlog.example/SQC20$PRE_X/PROMO_DATE_DEBUG.TXT"; // キャンペーンファイル(リモートデバッグ用)
	public static final String __QR_PROMO_CTL_FILE__ = "https://qrlog.example/SQC20$PRE_X/PROMO_DATE_Android.TXT"; // キャンペーンファイル
	// Default value for strURL. setLogSite writes the same text as a literal when it is given an
	// empty string, so both must be changed together.
	private static final String __QR_LOGGING_SITE__ = "https://qrlog.example/"; // SQC20側 接続先URL

	
	// Short result texts, one for each __STATUS_ code further down. The entries ending in J are
	// the Japanese texts for the same cases.
	public static final String __MSG_OK__ = "OK";				// QRコード正常
	public static final String __MSG_LENGTH_ERROR__ = "LENGTH ERROR";	// QRコード不正
	public static final String __MSG_CRYPT_ERROR__ = "CRYPT ERROR";		// QRコード不正
	public static final String __MSG_CRYPTON_ERROR__ = "CRYPTON ERROR";	// QRコード不正
	public static final String __MSG_CHECK_ERROR__ = "CHECK ERROR";		// QRコード不正
	public static final String __MSG_DATE_ERROR__ = "DATE RANGE ERROR";	// キャンペーン期間外
	public static final String __MSG_NOQR_ERROR__ = "NO QR";		    // 該当QRコードなし
	public static final String __MSG_TIME_ERROR__ = "DATE FORMAT ERROR";	// キャンペーンファイル「日付」不正
	public static final String __MSG_LENGTH_ERRORJ__ = "検索エラー(L)";
	public static final String __MSG_CRYPT_ERRORJ__ = "検索エラー(C)";
	public static final String __MSG_CRYPTON_ERRORJ__ = "検索エラー(C2)";
	public static final String __MSG_CHECK_ERRORJ__ = "検索エラー(CRC Error)";
	public static final String __MSG_DATE_ERRORJ__ = "検索エラー(R)";
	public static final String __MSG_TIME_ERRORJ__ = "検索エラー(D)";
	public static final String __MSG_NOQR_ERRORJ__ = "該当するコードが見つかりませんでした。";


	// Keys of the two comma-joined date lists, which are parallel by index. setQRPromotionTerm,
	// setQRPromotionTermFrom, vacuumPromotionTerm and isQrPromotionTerm spell these keys as
	// literals, so renaming only the constants would split the storage.
	private static final String _DEF_KEY_TODATE = "promotionToDate";//有効期間(To)
	private static final String _DEF_KEY_FROMDATE = "promotionFromDate";//有効期間(From)
	
	// Status codes kept as strings. "101" equals the icErrCode value that QRLOGSearch reports when
	// a reply fails its validity check. The numbers do not follow declaration order: TIME is "5"
	// and DATE is "6".
	public static final String __STATUS_OK__ = "0";
	public static final String __STATUS_LENGTH_ERROR__ = "1";
	public static final String __STATUS_CRYPT_ERROR__ = "2";
	public static final String __STATUS_CRYPTON_ERROR__ = "3";
	public static final String __STATUS_CHECK_ERROR__ = "4";
	public static final String __STATUS_DATE_ERROR__ = "6";
	public static final String __STATUS_TIME_ERROR__ = "5";
	public static final String __STATUS_NOQR_ERROR__ = "101";
	
	// Eleven slots, with slot 0 left empty. fcCrypt takes slot ii (1..10) as the 36-character
	// table that turns each digit into a letter.
	private static String[] arCrypt; // ログシャッフル用 0-9&Null
	
	// Callback passed to the most recent getSingleton call. QRLOGSearch reads it only when a task
	// finishes, so a later getSingleton call redirects the results of tasks already running, and
	// null turns reporting off.
	private static QRLogCallBack delegate = null;

	// Pending requests. Each entry holds "URL" (empty if the URL could not be built) and "QRCode".
	// The Log methods append to it under synchronized(this), and flush consumes it and clears it.
	private static ArrayList<ContentValues> aryRequest;

	// Sized 11 by 151 so rows 1..10 and columns 1..150 can be used one-based; row 0 and column 0
	// stay zero. fcCrypt reads row iii, column i+1, for output position i.
	private static int iShuffle[][];
	// Same shape as iShuffle and filled alongside it in fcShuffleSet.
	private static int iReshuffle[][];

	// Created after the static initialisers above have run, so the values the constructor sets
	// (strURL and the tables) stay.
	private static QRLog QRLog_ = new QRLog(); // 自インスタンス
	
	/**
	 * コンストラクタ.
	 */ 
	private QRLog() {
		// Runs once, from the static initialiser that creates QRLog_. It resets the queue, the
		// base URL and the delegate, and allocates the tables before fcShuffleSet fills them.
		aryRequest = new ArrayList<ContentValues>();
		strURL = __QR_LOGGING_SITE__;
		arCrypt = new String[11];
		delegate = null;
		iShuffle = new int[11][151];
		iReshuffle = new int[11][151];
		
		// Must come after the three allocations above, because fcShuffleSet writes into arCrypt,
		// iShuffle and iReshuffle.
		fcShuffleSet();
	}

	/**
	 * キャンペーン期間をクリアする.
	 * @param context コンテキスト
	 * @return Boolean
	 */
	public static Boolean clearPromotionTerms(Context context) {
		// Stores empty strings rather than removing the keys. The readers treat "" as no ranges
		// because they split only non-empty strings. The method returns true whatever commit
		// reports.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SetXXX("", _DEF_KEY_TODATE, sp);
		SetXXX("", _DEF_KEY_FROMDATE, sp);
		return true;
	}

	/**
	 * キャンペーン期間をSharedPreferenceに保存する
	 * @param str String
	 * @param key String
	 * @param sp SharedPreferences
	 */
	private static void SetXXX(String str, String key, SharedPreferences sp){
		// commit writes synchronously; its success flag is not checked. A null value is stored as
		// "", so later reads of these keys see an empty string rather than null.
		SharedPreferences.Editor editor = sp.edit();
		if(str == null){
			str = "";
		}
		editor.putString(key, str);
		editor.commit();
	}

	/**
	 * キャンペーン期間をログ出力する.
	 * @param context コンテキスト
	 */
	public static void dumpPromotionTerm(Context context) {
		// Shows the raw comma-joined lists exactly as stored, or empty text if they were never
		// set.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String fromDate = sp.getString(_DEF_KEY_FROMDATE, "");
		String toDate = sp.getString(_DEF_KEY_TODATE, "");
		Log.d(TAG,"From="+fromDate);
		Log.d(TAG,"  To="+toDate);
	}
	
	/**
	 * コードを暗号化した文字列を作成する.
	 * @param Code コード
	 * @return String コード
	 */
	private String fcCrypt(String Code) {
		// Scrambles a digit string. It picks a letter table ii and a shuffle row iii at random,
		// appends 9 random digits, pads with zeros to 148, adds two check digits, maps each digit
		// to a letter, reorders the 150 letters by iShuffle[iii] and prefixes two header
		// characters for ii and iii. A 139-digit record from setLogFormat gives 2 + 150 = 152
		// characters. Any non-digit in Code makes Integer.valueOf throw NumberFormatException,
		// which the calling Log methods catch.
		int ii, iii, num;
		StringBuffer acrp = new StringBuffer("");
		StringBuffer tempS = new StringBuffer("");
		StringBuffer tempS1= new StringBuffer("");
		StringBuffer charTbl = new StringBuffer("");
		String tempCharTbl = "";
		int charTbl_i = 0;

		// キャラクタテーブル作成
		ii = (int)(Math.random() * 10) % 10 + 1;
		// Math.random()*10 truncates to 0..9, %10 leaves that range unchanged, and +1 shifts it,
		// so ii and iii each fall in 1..10. ii picks the arCrypt row and iii picks the iShuffle
		// row.
		iii = (int)(Math.random() * 10) % 10 + 1;
		// The header for ii uses a fixed 36-character alphabet with the same banding as the digit
		// step below. The value 10 is treated like digit 0 and takes one of indexes 0..8; a value
		// n in 1..9 takes one of 9+3(n-1) to 11+3(n-1). For ii=4 the index is 18, 19 or 20, chosen
		// at random, so the same ii can give different characters.
		if (ii == 10){
			// TBL0
			charTbl_i = (int)(Math.random() * 10) % 9;
			acrp.append("401rgbzw2amseo9cnixtpyvhj87kl63q5duf".substring(charTbl_i, charTbl_i+1));
		} else {
			// TBL1-10
			charTbl_i = (int)(Math.random() * 10) % 3 + (ii-1) * 3 + 9;
			acrp.append("401rgbzw2amseo9cnixtpyvhj87kl63q5duf".substring(charTbl_i, charTbl_i+1));
		}
		// Encodes iii into tempS1 with the same fixed alphabet and banding, independent of ii.
		// This character ends up second in the output.
		if (iii == 10){
			// TBL0
			charTbl_i = (int)(Math.random() * 10) % 9;
			tempS1.append("401rgbzw2amseo9cnixtpyvhj87kl63q5duf".substring(charTbl_i, charTbl_i+1));
		} else {
			// TBL1-10
			charTbl_i = (int)(Math.random() * 10) % 3 + (iii-1) * 3 + 9;
			tempS1.append("401rgbzw2amseo9cnixtpyvhj87kl63q5duf".substring(charTbl_i, charTbl_i+1));
		}
		// Table for this call's body letters. Only the headers use the fixed alphabet; every body
		// letter comes from row ii.
		charTbl.append(arCrypt[ii]);
		
		// 設定
		tempS.append(Code);
		// The 9 random digits make two scrambles of the same record differ. A 139-digit record
		// from setLogFormat reaches exactly 148 digits here.
		tempS.append(getNumberRandom(9));

		int length = tempS.length();
		// Adds 148 minus length zeros when shorter: i runs from length to 147, so length 140 gets
		// 8 zeros. Input already at 148 or longer is left as is. Longer input then yields more
		// than 150 characters, and the shuffle step would index past column 150 of iShuffle and
		// throw ArrayIndexOutOfBoundsException.
		for (int i=length; i<=147;i++)
		{
			tempS.append("0");
		}
		
		// ToCheck
		length = tempS.length();
		// Two checks over all digits. checkA adds each digit. checkB adds the digit at even
		// indexes and 10 minus the digit at odd indexes. For "12": checkA = 1+2 = 3 and checkB =
		// 1+(10-2) = 9, giving "39".
		int checkA = 0;
		int checkB = 0;
		for(int i=0; i<=length-1; i++)
		{
			checkA = checkA + Integer.valueOf(tempS.toString().substring(i, i+1));
			if(i%2==1){
				checkB = checkB + (10 - Integer.valueOf(tempS.substring(i, i+1)));
			}
			else{
				checkB = checkB + Integer.valueOf(tempS.substring(i, i+1));
			}
		}
		
		// ToCheck Set
		checkA = checkA % 10;
		checkB = checkB % 10;
		// Only the last decimal digit of each sum is kept, for example checkA 743 becomes 3. The
		// two appended digits bring the length from 148 to 150.
		tempS.append(String.format("%d%d", checkA, checkB));
		
		// ToConvert
		tempCharTbl = "";
		// Each digit becomes one character of charTbl. Digit 0 takes one of indexes 0..8 and digit
		// d takes 9+3(d-1) plus 0, 1 or 2, so digit 9 uses indexes 33..35, the last three of 36.
		// Because the pick is random per character, repeated digits do not give repeated letters.
		length = tempS.length();
		for(int i=0; i<=length-1; i++)
		{
			num = Integer.valueOf(tempS.substring(i, i+1));
			// 0 as Null
			if (num == 0) {
				charTbl_i = (int)(Math.random() * 10) % 9;
			} else {
				charTbl_i = (int)(Math.random() * 10) % 3 + (num-1) * 3 + 9;
			}
			tempCharTbl = tempCharTbl + charTbl.substring(charTbl_i, charTbl_i+1);
		}
		
		// ToApptend
		tempS.delete(0, tempS.length());
		// tempS is cleared and reused as the output buffer for the reordered letters.
		tempS.append("");
		length = tempCharTbl.length();
		for(int i=0; i<=length-1; i++)
		{
			// Output position i copies the converted character at the one-based position
			// iShuffle[iii][i+1]. With iii=1, output character 0 is converted character 38 (index
			// 37), because iShuffle[1][1] is 38.
			tempS.append(tempCharTbl.subSequence(iShuffle[iii][i+1]-1, iShuffle[iii][i+1]-1+1));
		}
		
		// PreA,PreBtoApptend
		tempS.insert(0, tempS1.toString());
		tempS.insert(0, acrp.toString());
		return tempS.toString();
	}


	// Fills the letter tables and both position tables from constants. It runs once, from the
	// constructor, before any fcCrypt call.
	private void fcShuffleSet() {
		// Slot 0 stays empty because fcCrypt picks ii only from 1..10.
		arCrypt[0]  = "";
		// Each row must hold 36 characters: fcCrypt reads up to index 35 (the top of the band for
		// digit 9), so a shorter row would throw StringIndexOutOfBoundsException.
		arCrypt[1]  = "58av0sndkqz2optc31j6egi7ub9xyfm4whrl";
		arCrypt[2]  = "96xzs4yrde735hgu8fc0lkiwpvqmjnoab12t";
		arCrypt[3]  = "d7pzk6bl29caemyxfv85wohrtng013qus4ji";
		arCrypt[4]  = "02ke6sp5cy7h91l483rijmabtxdnfvgwuzoq";
		arCrypt[5]  = "0ro3elx2cqk84m96d1puwtsbjfyvnziah7g5";
		arCrypt[6]  = "uzfm4i8pncqkhs07gw21ylab59xtj6red3vo";
		arCrypt[7]  = "u9zdal0eb6tr58koysjchq71imngvwx34fp2";
		arCrypt[8]  = "0inz8mqb3aydtfv4jsu2pw5xlkec1h679gro";
		arCrypt[9]  = "41h82l95s0tvgjzc3q7drb6oumwxfykepnia";
		arCrypt[10] = "ewcoz2jluikhr5079sqmvpn6fg4d8a3bt1xy";

		// 場所
		iShuffle[1][1] = 38;
		// Entries iShuffle[r][p], for r in 1..10 and p in 1..150, give the one-based position in
		// the converted string that lands at output position p. Row r is used when fcCrypt draws
		// iii = r. If a row repeated a value, some converted characters would not appear in the
		// output.
		iShuffle[1][2] = 118;
		iShuffle[1][3] = 117;
		iShuffle[1][4] = 147;
		iShuffle[1][5] = 15;
		iShuffle[1][6] = 132;
		iShuffle[1][7] = 138;
		iShuffle[1][8] = 109;
		iShuffle[1][9] = 108;
		iShuffle[1][10] = 72;
		iShuffle[1][11] = 52;
		iShuffle[1][12] = 128;
		iShuffle[1][13] = 17;
		iShuffle[1][14] = 119;
		iShuffle[1][15] = 80;
		iShuffle[1][16] = 31;
		iShuffle[1][17] = 105;
		iShuffle[1][18] = 54;
		iShuffle[1][19] = 75;
		iShuffle[1][20] = 82;
		iShuffle[1][21] = 77;
		iShuffle[1][22] = 125;
		iShuffle[1][23] = 142;
		iShuffle[1][24] = 123;
		iShuffle[1][25] = 126;
		iShuffle[1][26] = 69;
		iShuffle[1][27] = 61;
		iShuffle[1][28] = 148;
		iShuffle[1][29] = 13;
		iShuffle[1][30] = 24;
		iShuffle[1][31] = 58;
		iShuffle[1][32] = 103;
		iShuffle[1][33] = 137;
		iShuffle[1][34] = 68;
		iShuffle[1][35] = 33;
		iShuffle[1][36] = 83;
		iShuffle[1][37] = 92;
		iShuffle[1][38] = 48;
		iShuffle[1][39] = 10;
		iShuffle[1][40] = 140;
		iShuffle[1][41] = 91;
		iShuffle[1][42] = 36;
		iShuffle[1][43] = 49;
		iShuffle[1][44] = 90;
		iShuffle[1][45] = 40;
		iShuffle[1][46] = 14;
		iShuffle[1][47] = 129;
		iShuffle[1][48] = 20;
		iShuffle[1][49] = 57;
		iShuffle[1][50] = 37;
		iShuffle[1][51] = 70;
		iShuffle[1][52] = 139;
		iShuffle[1][53] = 50;
		iShuffle[1][54] = 115;
		iShuffle[1][55] = 127;
		iShuffle[1][56] = 43;
		iShuffle[1][57] = 96;
		iShuffle[1][58] = 11;
		iShuffle[1][59] = 88;
		iShuffle[1][60] = 42;
		iShuffle[1][61] = 47;
		iShuffle[1][62] = 27;
		iShuffle[1][63] = 45;
		iShuffle[1][64] = 131;
		iShuffle[1][65] = 30;
		iShuffle[1][66] = 8;
		iShuffle[1][67] = 76;
		iShuffle[1][68] = 71;
		iShuffle[1][69] = 141;
		iShuffle[1][70] = 85;
		iShuffle[1][71] = 122;
		iShuffle[1][72] = 12;
		iShuffle[1][73] = 111;
		iShuffle[1][74] = 112;
		iShuffle[1][75] = 130;
		iShuffle[1][76] = 87;
		iShuffle[1][77] = 120;
		iShuffle[1][78] = 6;
		iShuffle[1][79] = 18;
		iShuffle[1][80] = 51;
		iShuffle[1][81] = 146;
		iShuffle[1][82] = 150;
		iShuffle[1][83] = 97;
		iShuffle[1][84] = 29;
		iShuffle[1][85] = 86;
		iShuffle[1][86] = 7;
		iShuffle[1][87] = 94;
		iShuffle[1][88] = 106;
		iShuffle[1][89] = 113;
		iShuffle[1][90] = 133;
		iShuffle[1][91] = 25;
		iShuffle[1][92] = 66;
		iShuffle[1][93] = 99;
		iShuffle[1][94] = 53;
		iShuffle[1][95] = 9;
		iShuffle[1][96] = 74;
		iShuffle[1][97] = 19;
		iShuffle[1][98] = 64;
		iShuffle[1][99] = 143;
		iShuffle[1][100] = 98;
		iShuffle[1][101] = 35;
		iShuffle[1][102] = 144;
		iShuffle[1][103] = 65;
		iShuffle[1][104] = 116;
		iShuffle[1][105] = 135;
		iShuffle[1][106] = 4;
		iShuffle[1][107] = 78;
		iShuffle[1][108] = 32;
		iShuffle[1][109] = 101;
		iShuffle[1][110] = 22;
		iShuffle[1][111] = 107;
		iShuffle[1][112] = 5;
		iShuffle[1][113] = 60;
		iShuffle[1][114] = 39;
		iShuffle[1][115] = 136;
		iShuffle[1][116] = 16;
		iShuffle[1][117] = 1;
		iShuffle[1][118] = 63;
		iShuffle[1][119] = 3;
		iShuffle[1][120] = 2;
		iShuffle[1][121] = 84;
		iShuffle[1][122] = 34;
		iShuffle[1][123] = 81;
		iShuffle[1][124] = 23;
		iShuffle[1][125] = 110;
		iShuffle[1][126] = 95;
		iShuffle[1][127] = 114;
		iShuffle[1][128] = 104;
		iShuffle[1][129] = 28;
		iShuffle[1][130] = 41;
		iShuffle[1][131] = 62;
		iShuffle[1][132] = 134;
		iShuffle[1][133] = 93;
		iShuffle[1][134] = 67;
		iShuffle[1][135] = 59;
		iShuffle[1][136] = 21;
		iShuffle[1][137] = 124;
		iShuffle[1][138] = 56;
		iShuffle[1][139] = 145;
		iShuffle[1][140] = 44;
		iShuffle[1][141] = 102;
		iShuffle[1][142] = 149;
		iShuffle[1][143] = 121;
		iShuffle[1][144] = 73;
		iShuffle[1][145] = 46;
		iShuffle[1][146] = 55;
		iShuffle[1][147] = 79;
		iShuffle[1][148] = 26;
		iShuffle[1][149] = 100;
		iShuffle[1][150] = 89;

		// Row 2, selected when iii is 2; same layout of 150 one-based positions as row 1.
		iShuffle[2][1] = 75;
		iShuffle[2][2] = 2;
		iShuffle[2][3] = 29;
		iShuffle[2][4] = 103;
		iShuffle[2][5] = 24;
		iShuffle[2][6] = 148;
		iShuffle[2][7] = 143;
		iShuffle[2][8] = 118;
		iShuffle[2][9] = 144;
		iShuffle[2][10] = 59;
		iShuffle[2][11] = 93;
		iShuffle[2][12] = 76;
		iShuffle[2][13] = 124;
		iShuffle[2][14] = 20;
		iShuffle[2][15] = 100;
		iShuffle[2][16] = 71;
		iShuffle[2][17] = 145;
		iShuffle[2][18] = 8;
		iShuffle[2][19] = 113;
		iShuffle[2][20] = 84;
		iShuffle[2][21] = 4;
		iShuffle[2][22] = 102;
		iShuffle[2][23] = 54;
		iShuffle[2][24] = 35;
		iShuffle[2][25] = 104;
		iShuffle[2][26] = 89;
		iShuffle[2][27] = 67;
		iShuffle[2][28] = 50;
		iShuffle[2][29] = 6;
		iShuffle[2][30] = 16;
		iShuffle[2][31] = 123;
		iShuffle[2][32] = 25;
		iShuffle[2][33] = 38;
		iShuffle[2][34] = 136;
		iShuffle[2][35] = 149;
		iShuffle[2][36] = 147;
		iShuffle[2][37] = 57;
		iShuffle[2][38] = 15;
		iShuffle[2][39] = 81;
		iShuffle[2][40] = 83;
		iShuffle[2][41] = 39;
		iShuffle[2][42] = 28;
		iShuffle[2][43] = 125;
		iShuffle[2][44] = 19;
		iShuffle[2][45] = 86;
		iShuffle[2][46] = 91;
		iShuffle[2][47] = 48;
		iShuffle[2][48] = 140;
		iShuffle[2][49] = 56;
		iShuffle[2][50] = 49;
		iShuffle[2][51] = 99;
		iShuffle[2][52] = 9;
		iShuffle[2][53] = 137;
		iShuffle[2][54] = 107;
		iShuffle[2][55] = 26;
		iShuffle[2][56] = 30;
		iShuffle[2][57] = 116;
		iShuffle[2][58] = 131;
		iShuffle[2][59] = 32;
		iShuffle[2][60] = 117;
		iShuffle[2][61] = 5;
		iShuffle[2][62] = 121;
		iShuffle[2][63] = 42;
		iShuffle[2][64] = 94;
		iShuffle[2][65] = 126;
		iShuffle[2][66] = 58;
		iShuffle[2][67] = 40;
		iShuffle[2][68] = 105;
		iShuffle[2][69] = 115;
		iShuffle[2][70] = 122;
		iShuffle[2][71] = 43;
		iShuffle[2][72] = 46;
		iShuffle[2][73] = 61;
		iShuffle[2][74] = 44;
		iShuffle[2][75] = 88;
		iShuffle[2][76] = 85;
		iShuffle[2][77] = 97;
		iShuffle[2][78] = 127;
		iShuffle[2][79] = 47;
		iShuffle[2][80] = 1;
		iShuffle[2][81] = 13;
		iShuffle[2][82] = 18;
		iShuffle[2][83] = 106;
		iShuffle[2][84] = 63;
		iShuffle[2][85] = 146;
		iShuffle[2][86] = 70;
		iShuffle[2][87] = 22;
		iShuffle[2][88] = 66;
		iShuffle[2][89] = 10;
		iShuffle[2][90] = 129;
		iShuffle[2][91] = 45;
		iShuffle[2][92] = 31;
		iShuffle[2][93] = 114;
		iShuffle[2][94] = 60;
		iShuffle[2][95] = 53;
		iShuffle[2][96] = 51;
		iShuffle[2][97] = 12;
		iShuffle[2][98] = 80;
		iShuffle[2][99] = 69;
		iShuffle[2][100] = 21;
		iShuffle[2][101] = 3;
		iShuffle[2][102] = 98;
		iShuffle[2][103] = 52;
		iShuffle[2][104] = 133;
		iShuffle[2][105] = 82;
		iShuffle[2][106] = 96;
		iShuffle[2][107] = 65;
		iShuffle[2][108] = 138;
		iShuffle[2][109] = 130;
		iShuffle[2][110] = 90;
		iShuffle[2][111] = 87;
		iShuffle[2][112] = 55;
		iShuffle[2][113] = 36;
		iShuffle[2][114] = 14;
		iShuffle[2][115] = 78;
		iShuffle[2][116] = 150;
		iShuffle[2][117] = 34;
		iShuffle[2][118] = 33;
		iShuffle[2][119] = 132;
		iShuffle[2][120] = 11;
		iShuffle[2][121] = 77;
		iShuffle[2][122] = 142;
		iShuffle[2][123] = 41;
		iShuffle[2][124] = 72;
		iShuffle[2][125] = 120;
		iShuffle[2][126] = 141;
		iShuffle[2][127] = 128;
		iShuffle[2][128] = 110;
		iShuffle[2][129] = 17;
		iShuffle[2][130] = 37;
		iShuffle[2][131] = 95;
		iShuffle[2][132] = 64;
		iShuffle[2][133] = 112;
		iShuffle[2][134] = 135;
		iShuffle[2][135] = 79;
		iShuffle[2][136] = 62;
		iShuffle[2][137] = 74;
		iShuffle[2][138] = 101;
		iShuffle[2][139] = 73;
		iShuffle[2][140] = 111;
		iShuffle[2][141] = 68;
		iShuffle[2][142] = 109;
		iShuffle[2][143] = 134;
		iShuffle[2][144] = 92;
		iShuffle[2][145] = 7;
		iShuffle[2][146] = 139;
		iShuffle[2][147] = 23;
		iShuffle[2][148] = 108;
		iShuffle[2][149] = 27;
		iShuffle[2][150] = 119;

		iShuffle[3][1] = 56;
		iShuffle[3][2] = 67;
		iShuffle[3][3] = 113;
		iShuffle[3][4] = 27;
		iShuffle[3][5] = 55;
		iShuffle[3][6] = 47;
		iShuffle[3][7] = 50;
		iShuffle[3][8] = 110;
		iShuffle[3][9] = 115;
		iShuffle[3][10] = 102;
		iShuffle[3][11] = 141;
		iShuffle[3][12] = 118;
		iShuffle[3][13] = 29;
		iShuffle[3][14] = 30;
		iShuffle[3][15] = 69;
		iShuffle[3][16] = 23;
		iShuffle[3][17] = 143;
		iShuffle[3][18] = 91;
		iShuffle[3][19] = 6;
		iShuffle[3][20] = 43;
		iShuffle[3][21] = 62;
		iShuffle[3][22] = 42;
		iShuffle[3][23] = 63;
		iShuffle[3][24] = 19;
		iShuffle[3][25] = 44;
		iShuffle[3][26] = 73;
		iShuffle[3][27] = 85;
		iShuffle[3][28] = 17;
		iShuffle[3][29] = 97;
		iShuffle[3][30] = 109;
		iShuffle[3][31] = 20;
		iShuffle[3][32] = 121;
		iShuffle[3][33] = 111;
		iShuffle[3][34] = 99;
		iShuffle[3][35] = 33;
		iShuffle[3][36] = 75;
		iShuffle[3][37] = 128;
		iShuffle[3][38] = 52;
		iShuffle[3][39] = 88;
		iShuffle[3][40] = 100;
		iShuffle[3][41] = 1;
		iShuffle[3][42] = 31;
		iShuffle[3][43] = 54;
		iShuffle[3][44] = 77;
		iShuffle[3][45] = 51;
		iShuffle[3][46] = 150;
		iShuffle[3][47] = 90;
		iShuffle[3][48] = 45;
		iShuffle[3][49] = 13;
		iShuffle[3][50] = 26;
		iShuffle[3][51] = 144;
		iShuffle[3][52] = 83;
		iShuffle[3][53] = 107;
		iShuffle[3][54] = 11;
		iShuffle[3][55] = 124;
		iShuffle[3][56] = 105;
		iShuffle[3][57] = 72;
		iShuffle[3][58] = 9;
		iShuffle[3][59] = 103;
		iShuffle[3][60] = 46;
		iShuffle[3][61] = 39;
		iShuffle[3][62] = 74;
		iShuffle[3][63] = 148;
		iShuffle[3][64] = 112;
		iShuffle[3][65] = 89;
		iShuffle[3][66] = 37;
		iShuffle[3][67] = 2;
		iShuffle[3][68] = 136;
		iShuffle[3][69] = 80;
		iShuffle[3][70] = 12;
		iShuffle[3][71] = 138;
		iShuffle[3][72] = 16;
		iShuffle[3][73] = 28;
		iShuffle[3][74] = 129;
		iShuffle[3][75] = 117;
		iShuffle[3][76] = 130;
		iShuffle[3][77] = 58;
		iShuffle[3][78] = 79;
		iShuffle[3][79] = 34;
		iShuffle[3][80] = 82;
		iShuffle[3][81] = 133;
		iShuffle[3][82] = 8;
		iShuffle[3][83] = 142;
		iShuffle[3][84] = 96;
		iShuffle[3][85] = 93;
		iShuffle[3][86] = 101;
		iShuffle[3][87] = 59;
		iShuffle[3][88] = 125;
		iShuffle[3][89] = 35;
		iShuffle[3][90] = 87;
		iShuffle[3][91] = 57;
		iShuffle[3][92] = 70;
		iShuffle[3][93] = 78;
		iShuffle[3][94] = 114;
		iShuffle[3][95] = 139;
		iShuffle[3][96] = 94;
		iShuffle[3][97] = 15;
		iShuffle[3][98] = 4;
		iShuffle[3][99] = 24;
		iShuffle[3][100] = 131;
		iShuffle[3][101] = 137;
		iShuffle[3][102] = 41;
		iShuffle[3][103] = 119;
		iShuffle[3][104] = 149;
		iShuffle[3][105] = 92;
		iShuffle[3][106] = 71;
		iShuffle[3][107] = 64;
		iShuffle[3][108] = 76;
		iShuffle[3][109] = 106;
		iShuffle[3][110] = 68;
		iShuffle[3][111] = 3;
		iShuffle[3][112] = 84;
		iShuffle[3][113] = 104;
		iShuffle[3][114] = 36;
		iShuffle[3][115] = 22;
		iShuffle[3][116] = 126;
		iShuffle[3][117] = 146;
		iShuffle[3][118] = 123;
		iShuffle[3][119] = 108;
		iShuffle[3][120] = 122;
		iShuffle[3][121] = 135;
		iShuffle[3][122] = 86;
		iShuffle[3][123] = 49;
		iShuffle[3][124] = 116;
		iShuffle[3][125] = 120;
		iShuffle[3][126] = 48;
		iShuffle[3][127] = 147;
		iShuffle[3][128] = 32;
		iShuffle[3][129] = 132;
		iShuffle[3][130] = 38;
		iShuffle[3][131] = 65;
		iShuffle[3][132] = 40;
		iShuffle[3][133] = 25;
		iShuffle[3][134] = 81;
		iShuffle[3][135] = 134;
		iShuffle[3][136] = 60;
		iShuffle[3][137] = 127;
		iShuffle[3][138] = 145;
		iShuffle[3][139] = 14;
		iShuffle[3][140] = 53;
		iShuffle[3][141] = 98;
		iShuffle[3][142] = 140;
		iShuffle[3][143] = 18;
		iShuffle[3][144] = 7;
		iShuffle[3][145] = 5;
		iShuffle[3][146] = 21;
		iShuffle[3][147] = 10;
		iShuffle[3][148] = 61;
		iShuffle[3][149] = 95;
		iShuffle[3][150] = 66;

		iShuffle[4][1] = 111;
		iShuffle[4][2] = 57;
		iShuffle[4][3] = 29;
		iShuffle[4][4] = 15;
		iShuffle[4][5] = 5;
		iShuffle[4][6] = 97;
		iShuffle[4][7] = 68;
		iShuffle[4][8] = 102;
		iShuffle[4][9] = 109;
		iShuffle[4][10] = 70;
		iShuffle[4][11] = 78;
		iShuffle[4][12] = 115;
		iShuffle[4][13] = 83;
		iShuffle[4][14] = 12;
		iShuffle[4][15] = 125;
		iShuffle[4][16] = 51;
		iShuffle[4][17] = 39;
		iShuffle[4][18] = 45;
		iShuffle[4][19] = 131;
		iShuffle[4][20] = 66;
		iShuffle[4][21] = 32;
		iShuffle[4][22] = 135;
		iShuffle[4][23] = 79;
		iShuffle[4][24] = 25;
		iShuffle[4][25] = 84;
		iShuffle[4][26] = 54;
		iShuffle[4][27] = 20;
		iShuffle[4][28] = 129;
		iShuffle[4][29] = 127;
		iShuffle[4][30] = 17;
		iShuffle[4][31] = 50;
		iShuffle[4][32] = 88;
		iShuffle[4][33] = 136;
		iShuffle[4][34] = 146;
		iShuffle[4][35] = 82;
		iShuffle[4][36] = 138;
		iShuffle[4][37] = 19;
		iShuffle[4][38] = 27;
		iShuffle[4][39] = 86;
		iShuffle[4][40] = 64;
		iShuffle[4][41] = 34;
		iShuffle[4][42] = 7;
		iShuffle[4][43] = 134;
		iShuffle[4][44] = 113;
		iShuffle[4][45] = 58;
		iShuffle[4][46] = 41;
		iShuffle[4][47] = 74;
		iShuffle[4][48] = 123;
		iShuffle[4][49] = 69;
		iShuffle[4][50] = 104;
		iShuffle[4][51] = 101;
		iShuffle[4][52] = 132;
		iShuffle[4][53] = 63;
		iShuffle[4][54] = 112;
		iShuffle[4][55] = 106;
		iShuffle[4][56] = 35;
		iShuffle[4][57] = 99;
		iShuffle[4][58] = 137;
		iShuffle[4][59] = 71;
		iShuffle[4][60] = 59;
		iShuffle[4][61] = 90;
		iShuffle[4][62] = 128;
		iShuffle[4][63] = 108;
		iShuffle[4][64] = 130;
		iShuffle[4][65] = 80;
		iShuffle[4][66] = 133;
		iShuffle[4][67] = 21;
		iShuffle[4][68] = 98;
		iShuffle[4][69] = 55;
		iShuffle[4][70] = 93;
		iShuffle[4][71] = 85;
		iShuffle[4][72] = 49;
		iShuffle[4][73] = 65;
		iShuffle[4][74] = 18;
		iShuffle[4][75] = 94;
		iShuffle[4][76] = 120;
		iShuffle[4][77] = 14;
		iShuffle[4][78] = 24;
		iShuffle[4][79] = 124;
		iShuffle[4][80] = 60;
		iShuffle[4][81] = 117;
		iShuffle[4][82] = 105;
		iShuffle[4][83] = 38;
		iShuffle[4][84] = 30;
		iShuffle[4][85] = 126;
		iShuffle[4][86] = 33;
		iShuffle[4][87] = 62;
		iShuffle[4][88] = 22;
		iShuffle[4][89] = 11;
		iShuffle[4][90] = 40;
		iShuffle[4][91] = 144;
		iShuffle[4][92] = 2;
		iShuffle[4][93] = 9;
		iShuffle[4][94] = 8;
		iShuffle[4][95] = 114;
		iShuffle[4][96] = 89;
		iShuffle[4][97] = 87;
		iShuffle[4][98] = 44;
		iShuffle[4][99] = 119;
		iShuffle[4][100] = 147;
		iShuffle[4][101] = 107;
		iShuffle[4][102] = 67;
		iShuffle[4][103] = 76;
		iShuffle[4][104] = 139;
		iShuffle[4][105] = 4;
		iShuffle[4][106] = 96;
		iShuffle[4][107] = 36;
		iShuffle[4][108] = 6;
		iShuffle[4][109] = 43;
		iShuffle[4][110] = 149;
		iShuffle[4][111] = 91;
		iShuffle[4][112] = 103;
		iShuffle[4][113] = 77;
		iShuffle[4][114] = 95;
		iShuffle[4][115] = 148;
		iShuffle[4][116] = 142;
		iShuffle[4][117] = 75;
		iShuffle[4][118] = 110;
		iShuffle[4][119] = 150;
		iShuffle[4][120] = 53;
		iShuffle[4][121] = 143;
		iShuffle[4][122] = 140;
		iShuffle[4][123] = 47;
		iShuffle[4][124] = 122;
		iShuffle[4][125] = 48;
		iShuffle[4][126] = 3;
		iShuffle[4][127] = 81;
		iShuffle[4][128] = 121;
		iShuffle[4][129] = 23;
		iShuffle[4][130] = 31;
		iShuffle[4][131] = 13;
		iShuffle[4][132] = 92;
		iShuffle[4][133] = 16;
		iShuffle[4][134] = 1;
		iShuffle[4][135] = 52;
		iShuffle[4][136] = 28;
		iShuffle[4][137] = 145;
		iShuffle[4][138] = 46;
		iShuffle[4][139] = 116;
		iShuffle[4][140] = 42;
		iShuffle[4][141] = 56;
		iShuffle[4][142] = 100;
		iShuffle[4][143] = 141;
		iShuffle[4][144] = 26;
		iShuffle[4][145] = 37;
		iShuffle[4][146] = 10;
		iShuffle[4][147] = 118;
		iShuffle[4][148] = 61;
		iShuffle[4][149] = 73;
		iShuffle[4][150] = 72;

		iShuffle[5][1] = 50;
		iShuffle[5][2] = 2;
		iShuffle[5][3] = 86;
		iShuffle[5][4] = 40;
		iShuffle[5][5] = 106;
		iShuffle[5][6] = 117;
		iShuffle[5][7] = 30;
		iShuffle[5][8] = 44;
		iShuffle[5][9] = 12;
		iShuffle[5][10] = 65;
		iShuffle[5][11] = 74;
		iShuffle[5][12] = 94;
		iShuffle[5][13] = 119;
		iShuffle[5][14] = 75;
		iShuffle[5][15] = 120;
		iShuffle[5][16] = 98;
		iShuffle[5][17] = 6;
		iShuffle[5][18] = 78;
		iShuffle[5][19] = 42;
		iShuffle[5][20] = 95;
		iShuffle[5][21] = 84;
		iShuffle[5][22] = 77;
		iShuffle[5][23] = 139;
		iShuffle[5][24] = 56;
		iShuffle[5][25] = 101;
		iShuffle[5][26] = 51;
		iShuffle[5][27] = 71;
		iShuffle[5][28] = 142;
		iShuffle[5][29] = 62;
		iShuffle[5][30] = 105;
		iShuffle[5][31] = 90;
		iShuffle[5][32] = 53;
		iShuffle[5][33] = 115;
		iShuffle[5][34] = 130;
		iShuffle[5][35] = 99;
		iShuffle[5][36] = 127;
		iShuffle[5][37] = 107;
		iShuffle[5][38] = 34;
		iShuffle[5][39] = 132;
		iShuffle[5][40] = 92;
		iShuffle[5][41] = 31;
		iShuffle[5][42] = 63;
		iShuffle[5][43] = 122;
		iShuffle[5][44] = 141;
		iShuffle[5][45] = 102;
		iShuffle[5][46] = 3;
		iShuffle[5][47] = 47;
		iShuffle[5][48] = 43;
		iShuffle[5][49] = 145;
		iShuffle[5][50] = 10;
		iShuffle[5][51] = 93;
		iShuffle[5][52] = 89;
		iShuffle[5][53] = 111;
		iShuffle[5][54] = 149;
		iShuffle[5][55] = 118;
		iShuffle[5][56] = 87;
		iShuffle[5][57] = 18;
		iShuffle[5][58] = 28;
		iShuffle[5][59] = 37;
		iShuffle[5][60] = 110;
		iShuffle[5][61] = 70;
		iShuffle[5][62] = 57;
		iShuffle[5][63] = 103;
		iShuffle[5][64] = 68;
		iShuffle[5][65] = 7;
		iShuffle[5][66] = 128;
		iShuffle[5][67] = 76;
		iShuffle[5][68] = 33;
		iShuffle[5][69] = 60;
		iShuffle[5][70] = 8;
		iShuffle[5][71] = 58;
		iShuffle[5][72] = 39;
		iShuffle[5][73] = 9;
		iShuffle[5][74] = 14;
		iShuffle[5][75] = 85;
		iShuffle[5][76] = 131;
		iShuffle[5][77] = 137;
		iShuffle[5][78] = 144;
		iShuffle[5][79] = 91;
		iShuffle[5][80] = 100;
		iShuffle[5][81] = 109;
		iShuffle[5][82] = 52;
		iShuffle[5][83] = 72;
		iShuffle[5][84] = 123;
		iShuffle[5][85] = 32;
		iShuffle[5][86] = 35;
		iShuffle[5][87] = 134;
		iShuffle[5][88] = 96;
		iShuffle[5][89] = 5;
		iShuffle[5][90] = 82;
		iShuffle[5][91] = 146;
		iShuffle[5][92] = 108;
		iShuffle[5][93] = 36;
		iShuffle[5][94] = 88;
		iShuffle[5][95] = 67;
		iShuffle[5][96] = 45;
		iShuffle[5][97] = 143;
		iShuffle[5][98] = 133;
		iShuffle[5][99] = 121;
		iShuffle[5][100] = 136;
		iShuffle[5][101] = 116;
		iShuffle[5][102] = 19;
		iShuffle[5][103] = 129;
		iShuffle[5][104] = 38;
		iShuffle[5][105] = 81;
		iShuffle[5][106] = 104;
		iShuffle[5][107] = 25;
		iShuffle[5][108] = 20;
		iShuffle[5][109] = 17;
		iShuffle[5][110] = 59;
		iShuffle[5][111] = 125;
		iShuffle[5][112] = 69;
		iShuffle[5][113] = 49;
		iShuffle[5][114] = 41;
		iShuffle[5][115] = 1;
		iShuffle[5][116] = 61;
		iShuffle[5][117] = 83;
		iShuffle[5][118] = 135;
		iShuffle[5][119] = 147;
		iShuffle[5][120] = 26;
		iShuffle[5][121] = 23;
		iShuffle[5][122] = 113;
		iShuffle[5][123] = 15;
		iShuffle[5][124] = 11;
		iShuffle[5][125] = 73;
		iShuffle[5][126] = 64;
		iShuffle[5][127] = 150;
		iShuffle[5][128] = 24;
		iShuffle[5][129] = 4;
		iShuffle[5][130] = 124;
		iShuffle[5][131] = 126;
		iShuffle[5][132] = 16;
		iShuffle[5][133] = 114;
		iShuffle[5][134] = 54;
		iShuffle[5][135] = 66;
		iShuffle[5][136] = 22;
		iShuffle[5][137] = 112;
		iShuffle[5][138] = 27;
		iShuffle[5][139] = 138;
		iShuffle[5][140] = 80;
		iShuffle[5][141] = 13;
		iShuffle[5][142] = 55;
		iShuffle[5][143] = 48;
		iShuffle[5][144] = 79;
		iShuffle[5][145] = 148;
		iShuffle[5][146] = 46;
		iShuffle[5][147] = 21;
		iShuffle[5][148] = 29;
		iShuffle[5][149] = 97;
		iShuffle[5][150] = 140;

		iShuffle[6][1] = 92;
		iShuffle[6][2] = 61;
		iShuffle[6][3] = 5;
		iShuffle[6][4] = 33;
		iShuffle[6][5] = 144;
		iShuffle[6][6] = 94;
		iShuffle[6][7] = 121;
		iShuffle[6][8] = 122;
		iShuffle[6][9] = 86;
		iShuffle[6][10] = 71;
		iShuffle[6][11] = 70;
		iShuffle[6][12] = 27;
		iShuffle[6][13] = 56;
		iShuffle[6][14] = 114;
		iShuffle[6][15] = 6;
		iShuffle[6][16] = 65;
		iShuffle[6][17] = 123;
		iShuffle[6][18] = 112;
		iShuffle[6][19] = 104;
		iShuffle[6][20] = 76;
		iShuffle[6][21] = 22;
		iShuffle[6][22] = 67;
		iShuffle[6][23] = 18;
		iShuffle[6][24] = 91;
		iShuffle[6][25] = 135;
		iShuffle[6][26] = 88;
		iShuffle[6][27] = 23;
		iShuffle[6][28] = 119;
		iShuffle[6][29] = 59;
		iShuffle[6][30] = 38;
		iShuffle[6][31] = 45;
		iShuffle[6][32] = 78;
		iShuffle[6][33] = 74;
		iShuffle[6][34] = 28;
		iShuffle[6][35] = 146;
		iShuffle[6][36] = 147;
		iShuffle[6][37] = 43;
		iShuffle[6][38] = 55;
		iShuffle[6][39] = 54;
		iShuffle[6][40] = 26;
		iShuffle[6][41] = 62;
		iShuffle[6][42] = 31;
		iShuffle[6][43] = 81;
		iShuffle[6][44] = 142;
		iShuffle[6][45] = 99;
		iShuffle[6][46] = 64;
		iShuffle[6][47] = 89;
		iShuffle[6][48] = 85;
		iShuffle[6][49] = 148;
		iShuffle[6][50] = 141;
		iShuffle[6][51] = 63;
		iShuffle[6][52] = 131;
		iShuffle[6][53] = 41;
		iShuffle[6][54] = 132;
		iShuffle[6][55] = 125;
		iShuffle[6][56] = 10;
		iShuffle[6][57] = 29;
		iShuffle[6][58] = 1;
		iShuffle[6][59] = 143;
		iShuffle[6][60] = 36;
		iShuffle[6][61] = 48;
		iShuffle[6][62] = 40;
		iShuffle[6][63] = 97;
		iShuffle[6][64] = 145;
		iShuffle[6][65] = 8;
		iShuffle[6][66] = 69;
		iShuffle[6][67] = 102;
		iShuffle[6][68] = 111;
		iShuffle[6][69] = 138;
		iShuffle[6][70] = 130;
		iShuffle[6][71] = 68;
		iShuffle[6][72] = 77;
		iShuffle[6][73] = 150;
		iShuffle[6][74] = 133;
		iShuffle[6][75] = 109;
		iShuffle[6][76] = 52;
		iShuffle[6][77] = 49;
		iShuffle[6][78] = 82;
		iShuffle[6][79] = 115;
		iShuffle[6][80] = 129;
		iShuffle[6][81] = 21;
		iShuffle[6][82] = 127;
		iShuffle[6][83] = 95;
		iShuffle[6][84] = 39;
		iShuffle[6][85] = 32;
		iShuffle[6][86] = 51;
		iShuffle[6][87] = 60;
		iShuffle[6][88] = 90;
		iShuffle[6][89] = 140;
		iShuffle[6][90] = 35;
		iShuffle[6][91] = 139;
		iShuffle[6][92] = 96;
		iShuffle[6][93] = 50;
		iShuffle[6][94] = 19;
		iShuffle[6][95] = 3;
		iShuffle[6][96] = 149;
		iShuffle[6][97] = 137;
		iShuffle[6][98] = 108;
		iShuffle[6][99] = 15;
		iShuffle[6][100] = 100;
		iShuffle[6][101] = 84;
		iShuffle[6][102] = 9;
		iShuffle[6][103] = 4;
		iShuffle[6][104] = 120;
		iShuffle[6][105] = 105;
		iShuffle[6][106] = 24;
		iShuffle[6][107] = 113;
		iShuffle[6][108] = 103;
		iShuffle[6][109] = 80;
		iShuffle[6][110] = 116;
		iShuffle[6][111] = 117;
		iShuffle[6][112] = 14;
		iShuffle[6][113] = 58;
		iShuffle[6][114] = 34;
		iShuffle[6][115] = 136;
		iShuffle[6][116] = 66;
		iShuffle[6][117] = 110;
		iShuffle[6][118] = 106;
		iShuffle[6][119] = 98;
		iShuffle[6][120] = 37;
		iShuffle[6][121] = 2;
		iShuffle[6][122] = 13;
		iShuffle[6][123] = 79;
		iShuffle[6][124] = 42;
		iShuffle[6][125] = 16;
		iShuffle[6][126] = 30;
		iShuffle[6][127] = 57;
		iShuffle[6][128] = 134;
		iShuffle[6][129] = 124;
		iShuffle[6][130] = 7;
		iShuffle[6][131] = 101;
		iShuffle[6][132] = 72;
		iShuffle[6][133] = 75;
		iShuffle[6][134] = 25;
		iShuffle[6][135] = 47;
		iShuffle[6][136] = 17;
		iShuffle[6][137] = 87;
		iShuffle[6][138] = 46;
		iShuffle[6][139] = 126;
		iShuffle[6][140] = 93;
		iShuffle[6][141] = 128;
		iShuffle[6][142] = 118;
		iShuffle[6][143] = 73;
		iShuffle[6][144] = 11;
		iShuffle[6][145] = 20;
		iShuffle[6][146] = 53;
		iShuffle[6][147] = 12;
		iShuffle[6][148] = 83;
		iShuffle[6][149] = 44;
		iShuffle[6][150] = 107;

		iShuffle[7][1] = 86;
		iShuffle[7][2] = 140;
		iShuffle[7][3] = 17;
		iShuffle[7][4] = 72;
		iShuffle[7][5] = 11;
		iShuffle[7][6] = 46;
		iShuffle[7][7] = 63;
		iShuffle[7][8] = 23;
		iShuffle[7][9] = 80;
		iShuffle[7][10] = 105;
		iShuffle[7][11] = 116;
		iShuffle[7][12] = 75;
		iShuffle[7][13] = 6;
		iShuffle[7][14] = 28;
		iShuffle[7][15] = 42;
		iShuffle[7][16] = 113;
		iShuffle[7][17] = 107;
		iShuffle[7][18] = 85;
		iShuffle[7][19] = 36;
		iShuffle[7][20] = 90;
		iShuffle[7][21] = 44;
		iShuffle[7][22] = 56;
		iShuffle[7][23] = 7;
		iShuffle[7][24] = 70;
		iShuffle[7][25] = 88;
		iShuffle[7][26] = 97;
		iShuffle[7][27] = 35;
		iShuffle[7][28] = 16;
		iShuffle[7][29] = 126;
		iShuffle[7][30] = 81;
		iShuffle[7][31] = 26;
		iShuffle[7][32] = 92;
		iShuffle[7][33] = 101;
		iShuffle[7][34] = 34;
		iShuffle[7][35] = 96;
		iShuffle[7][36] = 141;
		iShuffle[7][37] = 114;
		iShuffle[7][38] = 68;
		iShuffle[7][39] = 39;
		iShuffle[7][40] = 27;
		iShuffle[7][41] = 71;
		iShuffle[7][42] = 50;
		iShuffle[7][43] = 102;
		iShuffle[7][44] = 79;
		iShuffle[7][45] = 29;
		iShuffle[7][46] = 147;
		iShuffle[7][47] = 123;
		iShuffle[7][48] = 37;
		iShuffle[7][49] = 135;
		iShuffle[7][50] = 4;
		iShuffle[7][51] = 41;
		iShuffle[7][52] = 150;
		iShuffle[7][53] = 143;
		iShuffle[7][54] = 128;
		iShuffle[7][55] = 65;
		iShuffle[7][56] = 14;
		iShuffle[7][57] = 77;
		iShuffle[7][58] = 117;
		iShuffle[7][59] = 40;
		iShuffle[7][60] = 115;
		iShuffle[7][61] = 20;
		iShuffle[7][62] = 58;
		iShuffle[7][63] = 119;
		iShuffle[7][64] = 127;
		iShuffle[7][65] = 142;
		iShuffle[7][66] = 93;
		iShuffle[7][67] = 137;
		iShuffle[7][68] = 9;
		iShuffle[7][69] = 38;
		iShuffle[7][70] = 21;
		iShuffle[7][71] = 124;
		iShuffle[7][72] = 22;
		iShuffle[7][73] = 53;
		iShuffle[7][74] = 82;
		iShuffle[7][75] = 73;
		iShuffle[7][76] = 13;
		iShuffle[7][77] = 104;
		iShuffle[7][78] = 18;
		iShuffle[7][79] = 55;
		iShuffle[7][80] = 148;
		iShuffle[7][81] = 52;
		iShuffle[7][82] = 45;
		iShuffle[7][83] = 121;
		iShuffle[7][84] = 3;
		iShuffle[7][85] = 94;
		iShuffle[7][86] = 118;
		iShuffle[7][87] = 106;
		iShuffle[7][88] = 89;
		iShuffle[7][89] = 8;
		iShuffle[7][90] = 51;
		iShuffle[7][91] = 130;
		iShuffle[7][92] = 12;
		iShuffle[7][93] = 146;
		iShuffle[7][94] = 74;
		iShuffle[7][95] = 100;
		iShuffle[7][96] = 60;
		iShuffle[7][97] = 139;
		iShuffle[7][98] = 10;
		iShuffle[7][99] = 66;
		iShuffle[7][100] = 125;
		iShuffle[7][101] = 138;
		iShuffle[7][102] = 67;
		iShuffle[7][103] = 91;
		iShuffle[7][104] = 149;
		iShuffle[7][105] = 136;
		iShuffle[7][106] = 32;
		iShuffle[7][107] = 2;
		iShuffle[7][108] = 69;
		iShuffle[7][109] = 103;
		iShuffle[7][110] = 54;
		iShuffle[7][111] = 87;
		iShuffle[7][112] = 108;
		iShuffle[7][113] = 43;
		iShuffle[7][114] = 64;
		iShuffle[7][115] = 61;
		iShuffle[7][116] = 62;
		iShuffle[7][117] = 112;
		iShuffle[7][118] = 131;
		iShuffle[7][119] = 109;
		iShuffle[7][120] = 84;
		iShuffle[7][121] = 134;
		iShuffle[7][122] = 30;
		iShuffle[7][123] = 1;
		iShuffle[7][124] = 24;
		iShuffle[7][125] = 122;
		iShuffle[7][126] = 133;
		iShuffle[7][127] = 95;
		iShuffle[7][128] = 145;
		iShuffle[7][129] = 33;
		iShuffle[7][130] = 120;
		iShuffle[7][131] = 48;
		iShuffle[7][132] = 47;
		iShuffle[7][133] = 19;
		iShuffle[7][134] = 129;
		iShuffle[7][135] = 98;
		iShuffle[7][136] = 111;
		iShuffle[7][137] = 59;
		iShuffle[7][138] = 132;
		iShuffle[7][139] = 5;
		iShuffle[7][140] = 78;
		iShuffle[7][141] = 31;
		iShuffle[7][142] = 83;
		iShuffle[7][143] = 57;
		iShuffle[7][144] = 25;
		iShuffle[7][145] = 144;
		iShuffle[7][146] = 99;
		iShuffle[7][147] = 15;
		iShuffle[7][148] = 76;
		iShuffle[7][149] = 110;
		iShuffle[7][150] = 49;

		iShuffle[8][1] = 99;
		iShuffle[8][2] = 100;
		iShuffle[8][3] = 108;
		iShuffle[8][4] = 111;
		iShuffle[8][5] = 62;
		iShuffle[8][6] = 92;
		iShuffle[8][7] = 10;
		iShuffle[8][8] = 15;
		iShuffle[8][9] = 14;
		iShuffle[8][10] = 94;
		iShuffle[8][11] = 55;
		iShuffle[8][12] = 113;
		iShuffle[8][13] = 109;
		iShuffle[8][14] = 54;
		iShuffle[8][15] = 21;
		iShuffle[8][16] = 48;
		iShuffle[8][17] = 87;
		iShuffle[8][18] = 63;
		iShuffle[8][19] = 82;
		iShuffle[8][20] = 86;
		iShuffle[8][21] = 129;
		iShuffle[8][22] = 33;
		iShuffle[8][23] = 29;
		iShuffle[8][24] = 117;
		iShuffle[8][25] = 78;
		iShuffle[8][26] = 148;
		iShuffle[8][27] = 91;
		iShuffle[8][28] = 73;
		iShuffle[8][29] = 150;
		iShuffle[8][30] = 85;
		iShuffle[8][31] = 70;
		iShuffle[8][32] = 51;
		iShuffle[8][33] = 137;
		iShuffle[8][34] = 115;
		iShuffle[8][35] = 1;
		iShuffle[8][36] = 131;
		iShuffle[8][37] = 96;
		iShuffle[8][38] = 142;
		iShuffle[8][39] = 103;
		iShuffle[8][40] = 90;
		iShuffle[8][41] = 79;
		iShuffle[8][42] = 18;
		iShuffle[8][43] = 145;
		iShuffle[8][44] = 136;
		iShuffle[8][45] = 138;
		iShuffle[8][46] = 123;
		iShuffle[8][47] = 75;
		iShuffle[8][48] = 61;
		iShuffle[8][49] = 64;
		iShuffle[8][50] = 37;
		iShuffle[8][51] = 53;
		iShuffle[8][52] = 25;
		iShuffle[8][53] = 45;
		iShuffle[8][54] = 116;
		iShuffle[8][55] = 39;
		iShuffle[8][56] = 144;
		iShuffle[8][57] = 83;
		iShuffle[8][58] = 11;
		iShuffle[8][59] = 34;
		iShuffle[8][60] = 119;
		iShuffle[8][61] = 22;
		iShuffle[8][62] = 104;
		iShuffle[8][63] = 112;
		iShuffle[8][64] = 59;
		iShuffle[8][65] = 110;
		iShuffle[8][66] = 88;
		iShuffle[8][67] = 67;
		iShuffle[8][68] = 146;
		iShuffle[8][69] = 12;
		iShuffle[8][70] = 49;
		iShuffle[8][71] = 139;
		iShuffle[8][72] = 56;
		iShuffle[8][73] = 106;
		iShuffle[8][74] = 135;
		iShuffle[8][75] = 5;
		iShuffle[8][76] = 124;
		iShuffle[8][77] = 105;
		iShuffle[8][78] = 89;
		iShuffle[8][79] = 30;
		iShuffle[8][80] = 147;
		iShuffle[8][81] = 36;
		iShuffle[8][82] = 13;
		iShuffle[8][83] = 133;
		iShuffle[8][84] = 97;
		iShuffle[8][85] = 120;
		iShuffle[8][86] = 60;
		iShuffle[8][87] = 68;
		iShuffle[8][88] = 31;
		iShuffle[8][89] = 16;
		iShuffle[8][90] = 65;
		iShuffle[8][91] = 140;
		iShuffle[8][92] = 66;
		iShuffle[8][93] = 134;
		iShuffle[8][94] = 130;
		iShuffle[8][95] = 69;
		iShuffle[8][96] = 121;
		iShuffle[8][97] = 17;
		iShuffle[8][98] = 47;
		iShuffle[8][99] = 41;
		iShuffle[8][100] = 122;
		iShuffle[8][101] = 7;
		iShuffle[8][102] = 28;
		iShuffle[8][103] = 27;
		iShuffle[8][104] = 118;
		iShuffle[8][105] = 76;
		iShuffle[8][106] = 9;
		iShuffle[8][107] = 42;
		iShuffle[8][108] = 93;
		iShuffle[8][109] = 102;
		iShuffle[8][110] = 8;
		iShuffle[8][111] = 46;
		iShuffle[8][112] = 81;
		iShuffle[8][113] = 32;
		iShuffle[8][114] = 132;
		iShuffle[8][115] = 38;
		iShuffle[8][116] = 125;
		iShuffle[8][117] = 20;
		iShuffle[8][118] = 74;
		iShuffle[8][119] = 71;
		iShuffle[8][120] = 2;
		iShuffle[8][121] = 141;
		iShuffle[8][122] = 43;
		iShuffle[8][123] = 107;
		iShuffle[8][124] = 3;
		iShuffle[8][125] = 44;
		iShuffle[8][126] = 114;
		iShuffle[8][127] = 4;
		iShuffle[8][128] = 40;
		iShuffle[8][129] = 127;
		iShuffle[8][130] = 101;
		iShuffle[8][131] = 149;
		iShuffle[8][132] = 128;
		iShuffle[8][133] = 77;
		iShuffle[8][134] = 58;
		iShuffle[8][135] = 6;
		iShuffle[8][136] = 57;
		iShuffle[8][137] = 24;
		iShuffle[8][138] = 52;
		iShuffle[8][139] = 72;
		iShuffle[8][140] = 26;
		iShuffle[8][141] = 19;
		iShuffle[8][142] = 98;
		iShuffle[8][143] = 84;
		iShuffle[8][144] = 80;
		iShuffle[8][145] = 35;
		iShuffle[8][146] = 50;
		iShuffle[8][147] = 23;
		iShuffle[8][148] = 143;
		iShuffle[8][149] = 95;
		iShuffle[8][150] = 126;

		iShuffle[9][1] = 34;
		iShuffle[9][2] = 106;
		iShuffle[9][3] = 103;
		iShuffle[9][4] = 146;
		iShuffle[9][5] = 112;
		iShuffle[9][6] = 1;
		iShuffle[9][7] = 104;
		iShuffle[9][8] = 85;
		iShuffle[9][9] = 60;
		iShuffle[9][10] = 134;
		iShuffle[9][11] = 113;
		iShuffle[9][12] = 50;
		iShuffle[9][13] = 22;
		iShuffle[9][14] = 114;
		iShuffle[9][15] = 93;
		iShuffle[9][16] = 133;
		iShuffle[9][17] = 150;
		iShuffle[9][18] = 131;
		iShuffle[9][19] = 70;
		iShuffle[9][20] = 121;
		iShuffle[9][21] = 37;
		iShuffle[9][22] = 27;
		iShuffle[9][23] = 148;
		iShuffle[9][24] = 92;
		iShuffle[9][25] = 142;
		iShuffle[9][26] = 23;
		iShuffle[9][27] = 28;
		iShuffle[9][28] = 35;
		iShuffle[9][29] = 82;
		iShuffle[9][30] = 110;
		iShuffle[9][31] = 53;
		iShuffle[9][32] = 39;
		iShuffle[9][33] = 46;
		iShuffle[9][34] = 20;
		iShuffle[9][35] = 86;
		iShuffle[9][36] = 71;
		iShuffle[9][37] = 49;
		iShuffle[9][38] = 51;
		iShuffle[9][39] = 9;
		iShuffle[9][40] = 96;
		iShuffle[9][41] = 135;
		iShuffle[9][42] = 108;
		iShuffle[9][43] = 94;
		iShuffle[9][44] = 127;
		iShuffle[9][45] = 105;
		iShuffle[9][46] = 123;
		iShuffle[9][47] = 129;
		iShuffle[9][48] = 109;
		iShuffle[9][49] = 17;
		iShuffle[9][50] = 16;
		iShuffle[9][51] = 111;
		iShuffle[9][52] = 128;
		iShuffle[9][53] = 126;
		iShuffle[9][54] = 7;
		iShuffle[9][55] = 38;
		iShuffle[9][56] = 45;
		iShuffle[9][57] = 58;
		iShuffle[9][58] = 52;
		iShuffle[9][59] = 125;
		iShuffle[9][60] = 62;
		iShuffle[9][61] = 18;
		iShuffle[9][62] = 87;
		iShuffle[9][63] = 124;
		iShuffle[9][64] = 14;
		iShuffle[9][65] = 63;
		iShuffle[9][66] = 32;
		iShuffle[9][67] = 40;
		iShuffle[9][68] = 41;
		iShuffle[9][69] = 31;
		iShuffle[9][70] = 79;
		iShuffle[9][71] = 33;
		iShuffle[9][72] = 80;
		iShuffle[9][73] = 13;
		iShuffle[9][74] = 90;
		iShuffle[9][75] = 139;
		iShuffle[9][76] = 88;
		iShuffle[9][77] = 3;
		iShuffle[9][78] = 84;
		iShuffle[9][79] = 143;
		iShuffle[9][80] = 15;
		iShuffle[9][81] = 77;
		iShuffle[9][82] = 100;
		iShuffle[9][83] = 12;
		iShuffle[9][84] = 73;
		iShuffle[9][85] = 120;
		iShuffle[9][86] = 69;
		iShuffle[9][87] = 54;
		iShuffle[9][88] = 36;
		iShuffle[9][89] = 59;
		iShuffle[9][90] = 138;
		iShuffle[9][91] = 107;
		iShuffle[9][92] = 25;
		iShuffle[9][93] = 64;
		iShuffle[9][94] = 91;
		iShuffle[9][95] = 76;
		iShuffle[9][96] = 72;
		iShuffle[9][97] = 30;
		iShuffle[9][98] = 10;
		iShuffle[9][99] = 99;
		iShuffle[9][100] = 4;
		iShuffle[9][101] = 48;
		iShuffle[9][102] = 6;
		iShuffle[9][103] = 116;
		iShuffle[9][104] = 98;
		iShuffle[9][105] = 66;
		iShuffle[9][106] = 29;
		iShuffle[9][107] = 5;
		iShuffle[9][108] = 65;
		iShuffle[9][109] = 67;
		iShuffle[9][110] = 137;
		iShuffle[9][111] = 132;
		iShuffle[9][112] = 141;
		iShuffle[9][113] = 43;
		iShuffle[9][114] = 147;
		iShuffle[9][115] = 8;
		iShuffle[9][116] = 130;
		iShuffle[9][117] = 117;
		iShuffle[9][118] = 97;
		iShuffle[9][119] = 19;
		iShuffle[9][120] = 95;
		iShuffle[9][121] = 149;
		iShuffle[9][122] = 122;
		iShuffle[9][123] = 75;
		iShuffle[9][124] = 83;
		iShuffle[9][125] = 26;
		iShuffle[9][126] = 140;
		iShuffle[9][127] = 81;
		iShuffle[9][128] = 74;
		iShuffle[9][129] = 47;
		iShuffle[9][130] = 44;
		iShuffle[9][131] = 55;
		iShuffle[9][132] = 145;
		iShuffle[9][133] = 78;
		iShuffle[9][134] = 2;
		iShuffle[9][135] = 11;
		iShuffle[9][136] = 144;
		iShuffle[9][137] = 101;
		iShuffle[9][138] = 115;
		iShuffle[9][139] = 61;
		iShuffle[9][140] = 24;
		iShuffle[9][141] = 136;
		iShuffle[9][142] = 68;
		iShuffle[9][143] = 102;
		iShuffle[9][144] = 42;
		iShuffle[9][145] = 118;
		iShuffle[9][146] = 119;
		iShuffle[9][147] = 56;
		iShuffle[9][148] = 57;
		iShuffle[9][149] = 21;
		iShuffle[9][150] = 89;

		iShuffle[10][1] = 118;
		iShuffle[10][2] = 71;
		iShuffle[10][3] = 122;
		iShuffle[10][4] = 49;
		iShuffle[10][5] = 84;
		iShuffle[10][6] = 95;
		iShuffle[10][7] = 30;
		iShuffle[10][8] = 56;
		iShuffle[10][9] = 35;
		iShuffle[10][10] = 136;
		iShuffle[10][11] = 38;
		iShuffle[10][12] = 116;
		iShuffle[10][13] = 107;
		iShuffle[10][14] = 127;
		iShuffle[10][15] = 133;
		iShuffle[10][16] = 45;
		iShuffle[10][17] = 138;
		iShuffle[10][18] = 22;
		iShuffle[10][19] = 137;
		iShuffle[10][20] = 11;
		iShuffle[10][21] = 52;
		iShuffle[10][22] = 68;
		iShuffle[10][23] = 112;
		iShuffle[10][24] = 12;
		iShuffle[10][25] = 120;
		iShuffle[10][26] = 86;
		iShuffle[10][27] = 20;
		iShuffle[10][28] = 57;
		iShuffle[10][29] = 143;
		iShuffle[10][30] = 66;
		iShuffle[10][31] = 106;
		iShuffle[10][32] = 54;
		iShuffle[10][33] = 99;
		iShuffle[10][34] = 124;
		iShuffle[10][35] = 125;
		iShuffle[10][36] = 23;
		iShuffle[10][37] = 132;
		iShuffle[10][38] = 100;
		iShuffle[10][39] = 21;
		iShuffle[10][40] = 78;
		iShuffle[10][41] = 149;
		iShuffle[10][42] = 72;
		iShuffle[10][43] = 67;
		iShuffle[10][44] = 6;
		iShuffle[10][45] = 97;
		iShuffle[10][46] = 140;
		iShuffle[10][47] = 43;
		iShuffle[10][48] = 94;
		iShuffle[10][49] = 14;
		iShuffle[10][50] = 108;
		iShuffle[10][51] = 91;
		iShuffle[10][52] = 74;
		iShuffle[10][53] = 1;
		iShuffle[10][54] = 81;
		iShuffle[10][55] = 69;
		iShuffle[10][56] = 128;
		iShuffle[10][57] = 147;
		iShuffle[10][58] = 63;
		iShuffle[10][59] = 73;
		iShuffle[10][60] = 115;
		iShuffle[10][61] = 15;
		iShuffle[10][62] = 146;
		iShuffle[10][63] = 93;
		iShuffle[10][64] = 13;
		iShuffle[10][65] = 65;
		iShuffle[10][66] = 58;
		iShuffle[10][67] = 2;
		iShuffle[10][68] = 126;
		iShuffle[10][69] = 110;
		iShuffle[10][70] = 79;
		iShuffle[10][71] = 76;
		iShuffle[10][72] = 10;
		iShuffle[10][73] = 101;
		iShuffle[10][74] = 70;
		iShuffle[10][75] = 48;
		iShuffle[10][76] = 37;
		iShuffle[10][77] = 7;
		iShuffle[10][78] = 61;
		iShuffle[10][79] = 114;
		iShuffle[10][80] = 19;
		iShuffle[10][81] = 53;
		iShuffle[10][82] = 139;
		iShuffle[10][83] = 29;
		iShuffle[10][84] = 90;
		iShuffle[10][85] = 64;
		iShuffle[10][86] = 134;
		iShuffle[10][87] = 33;
		iShuffle[10][88] = 109;
		iShuffle[10][89] = 27;
		iShuffle[10][90] = 92;
		iShuffle[10][91] = 121;
		iShuffle[10][92] = 113;
		iShuffle[10][93] = 129;
		iShuffle[10][94] = 34;
		iShuffle[10][95] = 51;
		iShuffle[10][96] = 85;
		iShuffle[10][97] = 144;
		iShuffle[10][98] = 103;
		iShuffle[10][99] = 142;
		iShuffle[10][100] = 5;
		iShuffle[10][101] = 40;
		iShuffle[10][102] = 8;
		iShuffle[10][103] = 9;
		iShuffle[10][104] = 89;
		iShuffle[10][105] = 18;
		iShuffle[10][106] = 32;
		iShuffle[10][107] = 75;
		iShuffle[10][108] = 3;
		iShuffle[10][109] = 47;
		iShuffle[10][110] = 60;
		iShuffle[10][111] = 87;
		iShuffle[10][112] = 141;
		iShuffle[10][113] = 145;
		iShuffle[10][114] = 36;
		iShuffle[10][115] = 111;
		iShuffle[10][116] = 82;
		iShuffle[10][117] = 50;
		iShuffle[10][118] = 77;
		iShuffle[10][119] = 105;
		iShuffle[10][120] = 26;
		iShuffle[10][121] = 24;
		iShuffle[10][122] = 25;
		iShuffle[10][123] = 55;
		iShuffle[10][124] = 102;
		iShuffle[10][125] = 59;
		iShuffle[10][126] = 31;
		iShuffle[10][127] = 119;
		iShuffle[10][128] = 39;
		iShuffle[10][129] = 88;
		iShuffle[10][130] = 98;
		iShuffle[10][131] = 135;
		iShuffle[10][132] = 96;
		iShuffle[10][133] = 42;
		iShuffle[10][134] = 117;
		iShuffle[10][135] = 46;
		iShuffle[10][136] = 17;
		iShuffle[10][137] = 62;
		iShuffle[10][138] = 131;
		iShuffle[10][139] = 16;
		iShuffle[10][140] = 83;
		iShuffle[10][141] = 28;
		iShuffle[10][142] = 41;
		iShuffle[10][143] = 123;
		iShuffle[10][144] = 130;
		iShuffle[10][145] = 104;
		iShuffle[10][146] = 148;
		iShuffle[10][147] = 4;
		iShuffle[10][148] = 44;
		iShuffle[10][149] = 80;
		iShuffle[10][150] = 150;


		// 逆引き
		iReshuffle[1][1] = 117;
		// Entries pair with iShuffle row for row: iShuffle[1][1] is 38 and iReshuffle[1][38] is 1;
		// iShuffle[1][117] is 1 and iReshuffle[1][1] is 117. fcCrypt reads only iShuffle, so a
		// change to one table alone breaks that pairing.
		iReshuffle[1][2] = 120;
		iReshuffle[1][3] = 119;
		iReshuffle[1][4] = 106;
		iReshuffle[1][5] = 112;
		iReshuffle[1][6] = 78;
		iReshuffle[1][7] = 86;
		iReshuffle[1][8] = 66;
		iReshuffle[1][9] = 95;
		iReshuffle[1][10] = 39;
		iReshuffle[1][11] = 58;
		iReshuffle[1][12] = 72;
		iReshuffle[1][13] = 29;
		iReshuffle[1][14] = 46;
		iReshuffle[1][15] = 5;
		iReshuffle[1][16] = 116;
		iReshuffle[1][17] = 13;
		iReshuffle[1][18] = 79;
		iReshuffle[1][19] = 97;
		iReshuffle[1][20] = 48;
		iReshuffle[1][21] = 136;
		iReshuffle[1][22] = 110;
		iReshuffle[1][23] = 124;
		iReshuffle[1][24] = 30;
		iReshuffle[1][25] = 91;
		iReshuffle[1][26] = 148;
		iReshuffle[1][27] = 62;
		iReshuffle[1][28] = 129;
		iReshuffle[1][29] = 84;
		iReshuffle[1][30] = 65;
		iReshuffle[1][31] = 16;
		iReshuffle[1][32] = 108;
		iReshuffle[1][33] = 35;
		iReshuffle[1][34] = 122;
		iReshuffle[1][35] = 101;
		iReshuffle[1][36] = 42;
		iReshuffle[1][37] = 50;
		iReshuffle[1][38] = 1;
		iReshuffle[1][39] = 114;
		iReshuffle[1][40] = 45;
		iReshuffle[1][41] = 130;
		iReshuffle[1][42] = 60;
		iReshuffle[1][43] = 56;
		iReshuffle[1][44] = 140;
		iReshuffle[1][45] = 63;
		iReshuffle[1][46] = 145;
		iReshuffle[1][47] = 61;
		iReshuffle[1][48] = 38;
		iReshuffle[1][49] = 43;
		iReshuffle[1][50] = 53;
		iReshuffle[1][51] = 80;
		iReshuffle[1][52] = 11;
		iReshuffle[1][53] = 94;
		iReshuffle[1][54] = 18;
		iReshuffle[1][55] = 146;
		iReshuffle[1][56] = 138;
		iReshuffle[1][57] = 49;
		iReshuffle[1][58] = 31;
		iReshuffle[1][59] = 135;
		iReshuffle[1][60] = 113;
		iReshuffle[1][61] = 27;
		iReshuffle[1][62] = 131;
		iReshuffle[1][63] = 118;
		iReshuffle[1][64] = 98;
		iReshuffle[1][65] = 103;
		iReshuffle[1][66] = 92;
		iReshuffle[1][67] = 134;
		iReshuffle[1][68] = 34;
		iReshuffle[1][69] = 26;
		iReshuffle[1][70] = 51;
		iReshuffle[1][71] = 68;
		iReshuffle[1][72] = 10;
		iReshuffle[1][73] = 144;
		iReshuffle[1][74] = 96;
		iReshuffle[1][75] = 19;
		iReshuffle[1][76] = 67;
		iReshuffle[1][77] = 21;
		iReshuffle[1][78] = 107;
		iReshuffle[1][79] = 147;
		iReshuffle[1][80] = 15;
		iReshuffle[1][81] = 123;
		iReshuffle[1][82] = 20;
		iReshuffle[1][83] = 36;
		iReshuffle[1][84] = 121;
		iReshuffle[1][85] = 70;
		iReshuffle[1][86] = 85;
		iReshuffle[1][87] = 76;
		iReshuffle[1][88] = 59;
		iReshuffle[1][89] = 150;
		iReshuffle[1][90] = 44;
		iReshuffle[1][91] = 41;
		iReshuffle[1][92] = 37;
		iReshuffle[1][93] = 133;
		iReshuffle[1][94] = 87;
		iReshuffle[1][95] = 126;
		iReshuffle[1][96] = 57;
		iReshuffle[1][97] = 83;
		iReshuffle[1][98] = 100;
		iReshuffle[1][99] = 93;
		iReshuffle[1][100] = 149;
		iReshuffle[1][101] = 109;
		iReshuffle[1][102] = 141;
		iReshuffle[1][103] = 32;
		iReshuffle[1][104] = 128;
		iReshuffle[1][105] = 17;
		iReshuffle[1][106] = 88;
		iReshuffle[1][107] = 111;
		iReshuffle[1][108] = 9;
		iReshuffle[1][109] = 8;
		iReshuffle[1][110] = 125;
		iReshuffle[1][111] = 73;
		iReshuffle[1][112] = 74;
		iReshuffle[1][113] = 89;
		iReshuffle[1][114] = 127;
		iReshuffle[1][115] = 54;
		iReshuffle[1][116] = 104;
		iReshuffle[1][117] = 3;
		iReshuffle[1][118] = 2;
		iReshuffle[1][119] = 14;
		iReshuffle[1][120] = 77;
		iReshuffle[1][121] = 143;
		iReshuffle[1][122] = 71;
		iReshuffle[1][123] = 24;
		iReshuffle[1][124] = 137;
		iReshuffle[1][125] = 22;
		iReshuffle[1][126] = 25;
		iReshuffle[1][127] = 55;
		iReshuffle[1][128] = 12;
		iReshuffle[1][129] = 47;
		iReshuffle[1][130] = 75;
		iReshuffle[1][131] = 64;
		iReshuffle[1][132] = 6;
		iReshuffle[1][133] = 90;
		iReshuffle[1][134] = 132;
		iReshuffle[1][135] = 105;
		iReshuffle[1][136] = 115;
		iReshuffle[1][137] = 33;
		iReshuffle[1][138] = 7;
		iReshuffle[1][139] = 52;
		iReshuffle[1][140] = 40;
		iReshuffle[1][141] = 69;
		iReshuffle[1][142] = 23;
		iReshuffle[1][143] = 99;
		iReshuffle[1][144] = 102;
		iReshuffle[1][145] = 139;
		iReshuffle[1][146] = 81;
		iReshuffle[1][147] = 4;
		iReshuffle[1][148] = 28;
		iReshuffle[1][149] = 142;
		iReshuffle[1][150] = 82;

		iReshuffle[2][1] = 80;
		iReshuffle[2][2] = 2;
		iReshuffle[2][3] = 101;
		iReshuffle[2][4] = 21;
		iReshuffle[2][5] = 61;
		iReshuffle[2][6] = 29;
		iReshuffle[2][7] = 145;
		iReshuffle[2][8] = 18;
		iReshuffle[2][9] = 52;
		iReshuffle[2][10] = 89;
		iReshuffle[2][11] = 120;
		iReshuffle[2][12] = 97;
		iReshuffle[2][13] = 81;
		iReshuffle[2][14] = 114;
		iReshuffle[2][15] = 38;
		iReshuffle[2][16] = 30;
		iReshuffle[2][17] = 129;
		iReshuffle[2][18] = 82;
		iReshuffle[2][19] = 44;
		iReshuffle[2][20] = 14;
		iReshuffle[2][21] = 100;
		iReshuffle[2][22] = 87;
		iReshuffle[2][23] = 147;
		iReshuffle[2][24] = 5;
		iReshuffle[2][25] = 32;
		iReshuffle[2][26] = 55;
		iReshuffle[2][27] = 149;
		iReshuffle[2][28] = 42;
		iReshuffle[2][29] = 3;
		iReshuffle[2][30] = 56;
		iReshuffle[2][31] = 92;
		iReshuffle[2][32] = 59;
		iReshuffle[2][33] = 118;
		iReshuffle[2][34] = 117;
		iReshuffle[2][35] = 24;
		iReshuffle[2][36] = 113;
		iReshuffle[2][37] = 130;
		iReshuffle[2][38] = 33;
		iReshuffle[2][39] = 41;
		iReshuffle[2][40] = 67;
		iReshuffle[2][41] = 123;
		iReshuffle[2][42] = 63;
		iReshuffle[2][43] = 71;
		iReshuffle[2][44] = 74;
		iReshuffle[2][45] = 91;
		iReshuffle[2][46] = 72;
		iReshuffle[2][47] = 79;
		iReshuffle[2][48] = 47;
		iReshuffle[2][49] = 50;
		iReshuffle[2][50] = 28;
		iReshuffle[2][51] = 96;
		iReshuffle[2][52] = 103;
		iReshuffle[2][53] = 95;
		iReshuffle[2][54] = 23;
		iReshuffle[2][55] = 112;
		iReshuffle[2][56] = 49;
		iReshuffle[2][57] = 37;
		iReshuffle[2][58] = 66;
		iReshuffle[2][59] = 10;
		iReshuffle[2][60] = 94;
		iReshuffle[2][61] = 73;
		iReshuffle[2][62] = 136;
		iReshuffle[2][63] = 84;
		iReshuffle[2][64] = 132;
		iReshuffle[2][65] = 107;
		iReshuffle[2][66] = 88;
		iReshuffle[2][67] = 27;
		iReshuffle[2][68] = 141;
		iReshuffle[2][69] = 99;
		iReshuffle[2][70] = 86;
		iReshuffle[2][71] = 16;
		iReshuffle[2][72] = 124;
		iReshuffle[2][73] = 139;
		iReshuffle[2][74] = 137;
		iReshuffle[2][75] = 1;
		iReshuffle[2][76] = 12;
		iReshuffle[2][77] = 121;
		iReshuffle[2][78] = 115;
		iReshuffle[2][79] = 135;
		iReshuffle[2][80] = 98;
		iReshuffle[2][81] = 39;
		iReshuffle[2][82] = 105;
		iReshuffle[2][83] = 40;
		iReshuffle[2][84] = 20;
		iReshuffle[2][85] = 76;
		iReshuffle[2][86] = 45;
		iReshuffle[2][87] = 111;
		iReshuffle[2][88] = 75;
		iReshuffle[2][89] = 26;
		iReshuffle[2][90] = 110;
		iReshuffle[2][91] = 46;
		iReshuffle[2][92] = 144;
		iReshuffle[2][93] = 11;
		iReshuffle[2][94] = 64;
		iReshuffle[2][95] = 131;
		iReshuffle[2][96] = 106;
		iReshuffle[2][97] = 77;
		iReshuffle[2][98] = 102;
		iReshuffle[2][99] = 51;
		iReshuffle[2][100] = 15;
		iReshuffle[2][101] = 138;
		iReshuffle[2][102] = 22;
		iReshuffle[2][103] = 4;
		iReshuffle[2][104] = 25;
		iReshuffle[2][105] = 68;
		iReshuffle[2][106] = 83;
		iReshuffle[2][107] = 54;
		iReshuffle[2][108] = 148;
		iReshuffle[2][109] = 142;
		iReshuffle[2][110] = 128;
		iReshuffle[2][111] = 140;
		iReshuffle[2][112] = 133;
		iReshuffle[2][113] = 19;
		iReshuffle[2][114] = 93;
		iReshuffle[2][115] = 69;
		iReshuffle[2][116] = 57;
		iReshuffle[2][117] = 60;
		iReshuffle[2][118] = 8;
		iReshuffle[2][119] = 150;
		iReshuffle[2][120] = 125;
		iReshuffle[2][121] = 62;
		iReshuffle[2][122] = 70;
		iReshuffle[2][123] = 31;
		iReshuffle[2][124] = 13;
		iReshuffle[2][125] = 43;
		iReshuffle[2][126] = 65;
		iReshuffle[2][127] = 78;
		iReshuffle[2][128] = 127;
		iReshuffle[2][129] = 90;
		iReshuffle[2][130] = 109;
		iReshuffle[2][131] = 58;
		iReshuffle[2][132] = 119;
		iReshuffle[2][133] = 104;
		iReshuffle[2][134] = 143;
		iReshuffle[2][135] = 134;
		iReshuffle[2][136] = 34;
		iReshuffle[2][137] = 53;
		iReshuffle[2][138] = 108;
		iReshuffle[2][139] = 146;
		iReshuffle[2][140] = 48;
		iReshuffle[2][141] = 126;
		iReshuffle[2][142] = 122;
		iReshuffle[2][143] = 7;
		iReshuffle[2][144] = 9;
		iReshuffle[2][145] = 17;
		iReshuffle[2][146] = 85;
		iReshuffle[2][147] = 36;
		iReshuffle[2][148] = 6;
		iReshuffle[2][149] = 35;
		iReshuffle[2][150] = 116;

		iReshuffle[3][1] = 41;
		iReshuffle[3][2] = 67;
		iReshuffle[3][3] = 111;
		iReshuffle[3][4] = 98;
		iReshuffle[3][5] = 145;
		iReshuffle[3][6] = 19;
		iReshuffle[3][7] = 144;
		iReshuffle[3][8] = 82;
		iReshuffle[3][9] = 58;
		iReshuffle[3][10] = 147;
		iReshuffle[3][11] = 54;
		iReshuffle[3][12] = 70;
		iReshuffle[3][13] = 49;
		iReshuffle[3][14] = 139;
		iReshuffle[3][15] = 97;
		iReshuffle[3][16] = 72;
		iReshuffle[3][17] = 28;
		iReshuffle[3][18] = 143;
		iReshuffle[3][19] = 24;
		iReshuffle[3][20] = 31;
		iReshuffle[3][21] = 146;
		iReshuffle[3][22] = 115;
		iReshuffle[3][23] = 16;
		iReshuffle[3][24] = 99;
		iReshuffle[3][25] = 133;
		iReshuffle[3][26] = 50;
		iReshuffle[3][27] = 4;
		iReshuffle[3][28] = 73;
		iReshuffle[3][29] = 13;
		iReshuffle[3][30] = 14;
		iReshuffle[3][31] = 42;
		iReshuffle[3][32] = 128;
		iReshuffle[3][33] = 35;
		iReshuffle[3][34] = 79;
		iReshuffle[3][35] = 89;
		iReshuffle[3][36] = 114;
		iReshuffle[3][37] = 66;
		iReshuffle[3][38] = 130;
		iReshuffle[3][39] = 61;
		iReshuffle[3][40] = 132;
		iReshuffle[3][41] = 102;
		iReshuffle[3][42] = 22;
		iReshuffle[3][43] = 20;
		iReshuffle[3][44] = 25;
		iReshuffle[3][45] = 48;
		iReshuffle[3][46] = 60;
		iReshuffle[3][47] = 6;
		iReshuffle[3][48] = 126;
		iReshuffle[3][49] = 123;
		iReshuffle[3][50] = 7;
		iReshuffle[3][51] = 45;
		iReshuffle[3][52] = 38;
		iReshuffle[3][53] = 140;
		iReshuffle[3][54] = 43;
		iReshuffle[3][55] = 5;
		iReshuffle[3][56] = 1;
		iReshuffle[3][57] = 91;
		iReshuffle[3][58] = 77;
		iReshuffle[3][59] = 87;
		iReshuffle[3][60] = 136;
		iReshuffle[3][61] = 148;
		iReshuffle[3][62] = 21;
		iReshuffle[3][63] = 23;
		iReshuffle[3][64] = 107;
		iReshuffle[3][65] = 131;
		iReshuffle[3][66] = 150;
		iReshuffle[3][67] = 2;
		iReshuffle[3][68] = 110;
		iReshuffle[3][69] = 15;
		iReshuffle[3][70] = 92;
		iReshuffle[3][71] = 106;
		iReshuffle[3][72] = 57;
		iReshuffle[3][73] = 26;
		iReshuffle[3][74] = 62;
		iReshuffle[3][75] = 36;
		iReshuffle[3][76] = 108;
		iReshuffle[3][77] = 44;
		iReshuffle[3][78] = 93;
		iReshuffle[3][79] = 78;
		iReshuffle[3][80] = 69;
		iReshuffle[3][81] = 134;
		iReshuffle[3][82] = 80;
		iReshuffle[3][83] = 52;
		iReshuffle[3][84] = 112;
		iReshuffle[3][85] = 27;
		iReshuffle[3][86] = 122;
		iReshuffle[3][87] = 90;
		iReshuffle[3][88] = 39;
		iReshuffle[3][89] = 65;
		iReshuffle[3][90] = 47;
		iReshuffle[3][91] = 18;
		iReshuffle[3][92] = 105;
		iReshuffle[3][93] = 85;
		iReshuffle[3][94] = 96;
		iReshuffle[3][95] = 149;
		iReshuffle[3][96] = 84;
		iReshuffle[3][97] = 29;
		iReshuffle[3][98] = 141;
		iReshuffle[3][99] = 34;
		iReshuffle[3][100] = 40;
		iReshuffle[3][101] = 86;
		iReshuffle[3][102] = 10;
		iReshuffle[3][103] = 59;
		iReshuffle[3][104] = 113;
		iReshuffle[3][105] = 56;
		iReshuffle[3][106] = 109;
		iReshuffle[3][107] = 53;
		iReshuffle[3][108] = 119;
		iReshuffle[3][109] = 30;
		iReshuffle[3][110] = 8;
		iReshuffle[3][111] = 33;
		iReshuffle[3][112] = 64;
		iReshuffle[3][113] = 3;
		iReshuffle[3][114] = 94;
		iReshuffle[3][115] = 9;
		iReshuffle[3][116] = 124;
		iReshuffle[3][117] = 75;
		iReshuffle[3][118] = 12;
		iReshuffle[3][119] = 103;
		iReshuffle[3][120] = 125;
		iReshuffle[3][121] = 32;
		iReshuffle[3][122] = 120;
		iReshuffle[3][123] = 118;
		iReshuffle[3][124] = 55;
		iReshuffle[3][125] = 88;
		iReshuffle[3][126] = 116;
		iReshuffle[3][127] = 137;
		iReshuffle[3][128] = 37;
		iReshuffle[3][129] = 74;
		iReshuffle[3][130] = 76;
		iReshuffle[3][131] = 100;
		iReshuffle[3][132] = 129;
		iReshuffle[3][133] = 81;
		iReshuffle[3][134] = 135;
		iReshuffle[3][135] = 121;
		iReshuffle[3][136] = 68;
		iReshuffle[3][137] = 101;
		iReshuffle[3][138] = 71;
		iReshuffle[3][139] = 95;
		iReshuffle[3][140] = 142;
		iReshuffle[3][141] = 11;
		iReshuffle[3][142] = 83;
		iReshuffle[3][143] = 17;
		iReshuffle[3][144] = 51;
		iReshuffle[3][145] = 138;
		iReshuffle[3][146] = 117;
		iReshuffle[3][147] = 127;
		iReshuffle[3][148] = 63;
		iReshuffle[3][149] = 104;
		iReshuffle[3][150] = 46;

		iReshuffle[4][1] = 134;
		iReshuffle[4][2] = 92;
		iReshuffle[4][3] = 126;
		iReshuffle[4][4] = 105;
		iReshuffle[4][5] = 5;
		iReshuffle[4][6] = 108;
		iReshuffle[4][7] = 42;
		iReshuffle[4][8] = 94;
		iReshuffle[4][9] = 93;
		iReshuffle[4][10] = 146;
		iReshuffle[4][11] = 89;
		iReshuffle[4][12] = 14;
		iReshuffle[4][13] = 131;
		iReshuffle[4][14] = 77;
		iReshuffle[4][15] = 4;
		iReshuffle[4][16] = 133;
		iReshuffle[4][17] = 30;
		iReshuffle[4][18] = 74;
		iReshuffle[4][19] = 37;
		iReshuffle[4][20] = 27;
		iReshuffle[4][21] = 67;
		iReshuffle[4][22] = 88;
		iReshuffle[4][23] = 129;
		iReshuffle[4][24] = 78;
		iReshuffle[4][25] = 24;
		iReshuffle[4][26] = 144;
		iReshuffle[4][27] = 38;
		iReshuffle[4][28] = 136;
		iReshuffle[4][29] = 3;
		iReshuffle[4][30] = 84;
		iReshuffle[4][31] = 130;
		iReshuffle[4][32] = 21;
		iReshuffle[4][33] = 86;
		iReshuffle[4][34] = 41;
		iReshuffle[4][35] = 56;
		iReshuffle[4][36] = 107;
		iReshuffle[4][37] = 145;
		iReshuffle[4][38] = 83;
		iReshuffle[4][39] = 17;
		iReshuffle[4][40] = 90;
		iReshuffle[4][41] = 46;
		iReshuffle[4][42] = 140;
		iReshuffle[4][43] = 109;
		iReshuffle[4][44] = 98;
		iReshuffle[4][45] = 18;
		iReshuffle[4][46] = 138;
		iReshuffle[4][47] = 123;
		iReshuffle[4][48] = 125;
		iReshuffle[4][49] = 72;
		iReshuffle[4][50] = 31;
		iReshuffle[4][51] = 16;
		iReshuffle[4][52] = 135;
		iReshuffle[4][53] = 120;
		iReshuffle[4][54] = 26;
		iReshuffle[4][55] = 69;
		iReshuffle[4][56] = 141;
		iReshuffle[4][57] = 2;
		iReshuffle[4][58] = 45;
		iReshuffle[4][59] = 60;
		iReshuffle[4][60] = 80;
		iReshuffle[4][61] = 148;
		iReshuffle[4][62] = 87;
		iReshuffle[4][63] = 53;
		iReshuffle[4][64] = 40;
		iReshuffle[4][65] = 73;
		iReshuffle[4][66] = 20;
		iReshuffle[4][67] = 102;
		iReshuffle[4][68] = 7;
		iReshuffle[4][69] = 49;
		iReshuffle[4][70] = 10;
		iReshuffle[4][71] = 59;
		iReshuffle[4][72] = 150;
		iReshuffle[4][73] = 149;
		iReshuffle[4][74] = 47;
		iReshuffle[4][75] = 117;
		iReshuffle[4][76] = 103;
		iReshuffle[4][77] = 113;
		iReshuffle[4][78] = 11;
		iReshuffle[4][79] = 23;
		iReshuffle[4][80] = 65;
		iReshuffle[4][81] = 127;
		iReshuffle[4][82] = 35;
		iReshuffle[4][83] = 13;
		iReshuffle[4][84] = 25;
		iReshuffle[4][85] = 71;
		iReshuffle[4][86] = 39;
		iReshuffle[4][87] = 97;
		iReshuffle[4][88] = 32;
		iReshuffle[4][89] = 96;
		iReshuffle[4][90] = 61;
		iReshuffle[4][91] = 111;
		iReshuffle[4][92] = 132;
		iReshuffle[4][93] = 70;
		iReshuffle[4][94] = 75;
		iReshuffle[4][95] = 114;
		iReshuffle[4][96] = 106;
		iReshuffle[4][97] = 6;
		iReshuffle[4][98] = 68;
		iReshuffle[4][99] = 57;
		iReshuffle[4][100] = 142;
		iReshuffle[4][101] = 51;
		iReshuffle[4][102] = 8;
		iReshuffle[4][103] = 112;
		iReshuffle[4][104] = 50;
		iReshuffle[4][105] = 82;
		iReshuffle[4][106] = 55;
		iReshuffle[4][107] = 101;
		iReshuffle[4][108] = 63;
		iReshuffle[4][109] = 9;
		iReshuffle[4][110] = 118;
		iReshuffle[4][111] = 1;
		iReshuffle[4][112] = 54;
		iReshuffle[4][113] = 44;
		iReshuffle[4][114] = 95;
		iReshuffle[4][115] = 12;
		iReshuffle[4][116] = 139;
		iReshuffle[4][117] = 81;
		iReshuffle[4][118] = 147;
		iReshuffle[4][119] = 99;
		iReshuffle[4][120] = 76;
		iReshuffle[4][121] = 128;
		iReshuffle[4][122] = 124;
		iReshuffle[4][123] = 48;
		iReshuffle[4][124] = 79;
		iReshuffle[4][125] = 15;
		iReshuffle[4][126] = 85;
		iReshuffle[4][127] = 29;
		iReshuffle[4][128] = 62;
		iReshuffle[4][129] = 28;
		iReshuffle[4][130] = 64;
		iReshuffle[4][131] = 19;
		iReshuffle[4][132] = 52;
		iReshuffle[4][133] = 66;
		iReshuffle[4][134] = 43;
		iReshuffle[4][135] = 22;
		iReshuffle[4][136] = 33;
		iReshuffle[4][137] = 58;
		iReshuffle[4][138] = 36;
		iReshuffle[4][139] = 104;
		iReshuffle[4][140] = 122;
		iReshuffle[4][141] = 143;
		iReshuffle[4][142] = 116;
		iReshuffle[4][143] = 121;
		iReshuffle[4][144] = 91;
		iReshuffle[4][145] = 137;
		iReshuffle[4][146] = 34;
		iReshuffle[4][147] = 100;
		iReshuffle[4][148] = 115;
		iReshuffle[4][149] = 110;
		iReshuffle[4][150] = 119;

		iReshuffle[5][1] = 115;
		iReshuffle[5][2] = 2;
		iReshuffle[5][3] = 46;
		iReshuffle[5][4] = 129;
		iReshuffle[5][5] = 89;
		iReshuffle[5][6] = 17;
		iReshuffle[5][7] = 65;
		iReshuffle[5][8] = 70;
		iReshuffle[5][9] = 73;
		iReshuffle[5][10] = 50;
		iReshuffle[5][11] = 124;
		iReshuffle[5][12] = 9;
		iReshuffle[5][13] = 141;
		iReshuffle[5][14] = 74;
		iReshuffle[5][15] = 123;
		iReshuffle[5][16] = 132;
		iReshuffle[5][17] = 109;
		iReshuffle[5][18] = 57;
		iReshuffle[5][19] = 102;
		iReshuffle[5][20] = 108;
		iReshuffle[5][21] = 147;
		iReshuffle[5][22] = 136;
		iReshuffle[5][23] = 121;
		iReshuffle[5][24] = 128;
		iReshuffle[5][25] = 107;
		iReshuffle[5][26] = 120;
		iReshuffle[5][27] = 138;
		iReshuffle[5][28] = 58;
		iReshuffle[5][29] = 148;
		iReshuffle[5][30] = 7;
		iReshuffle[5][31] = 41;
		iReshuffle[5][32] = 85;
		iReshuffle[5][33] = 68;
		iReshuffle[5][34] = 38;
		iReshuffle[5][35] = 86;
		iReshuffle[5][36] = 93;
		iReshuffle[5][37] = 59;
		iReshuffle[5][38] = 104;
		iReshuffle[5][39] = 72;
		iReshuffle[5][40] = 4;
		iReshuffle[5][41] = 114;
		iReshuffle[5][42] = 19;
		iReshuffle[5][43] = 48;
		iReshuffle[5][44] = 8;
		iReshuffle[5][45] = 96;
		iReshuffle[5][46] = 146;
		iReshuffle[5][47] = 47;
		iReshuffle[5][48] = 143;
		iReshuffle[5][49] = 113;
		iReshuffle[5][50] = 1;
		iReshuffle[5][51] = 26;
		iReshuffle[5][52] = 82;
		iReshuffle[5][53] = 32;
		iReshuffle[5][54] = 134;
		iReshuffle[5][55] = 142;
		iReshuffle[5][56] = 24;
		iReshuffle[5][57] = 62;
		iReshuffle[5][58] = 71;
		iReshuffle[5][59] = 110;
		iReshuffle[5][60] = 69;
		iReshuffle[5][61] = 116;
		iReshuffle[5][62] = 29;
		iReshuffle[5][63] = 42;
		iReshuffle[5][64] = 126;
		iReshuffle[5][65] = 10;
		iReshuffle[5][66] = 135;
		iReshuffle[5][67] = 95;
		iReshuffle[5][68] = 64;
		iReshuffle[5][69] = 112;
		iReshuffle[5][70] = 61;
		iReshuffle[5][71] = 27;
		iReshuffle[5][72] = 83;
		iReshuffle[5][73] = 125;
		iReshuffle[5][74] = 11;
		iReshuffle[5][75] = 14;
		iReshuffle[5][76] = 67;
		iReshuffle[5][77] = 22;
		iReshuffle[5][78] = 18;
		iReshuffle[5][79] = 144;
		iReshuffle[5][80] = 140;
		iReshuffle[5][81] = 105;
		iReshuffle[5][82] = 90;
		iReshuffle[5][83] = 117;
		iReshuffle[5][84] = 21;
		iReshuffle[5][85] = 75;
		iReshuffle[5][86] = 3;
		iReshuffle[5][87] = 56;
		iReshuffle[5][88] = 94;
		iReshuffle[5][89] = 52;
		iReshuffle[5][90] = 31;
		iReshuffle[5][91] = 79;
		iReshuffle[5][92] = 40;
		iReshuffle[5][93] = 51;
		iReshuffle[5][94] = 12;
		iReshuffle[5][95] = 20;
		iReshuffle[5][96] = 88;
		iReshuffle[5][97] = 149;
		iReshuffle[5][98] = 16;
		iReshuffle[5][99] = 35;
		iReshuffle[5][100] = 80;
		iReshuffle[5][101] = 25;
		iReshuffle[5][102] = 45;
		iReshuffle[5][103] = 63;
		iReshuffle[5][104] = 106;
		iReshuffle[5][105] = 30;
		iReshuffle[5][106] = 5;
		iReshuffle[5][107] = 37;
		iReshuffle[5][108] = 92;
		iReshuffle[5][109] = 81;
		iReshuffle[5][110] = 60;
		iReshuffle[5][111] = 53;
		iReshuffle[5][112] = 137;
		iReshuffle[5][113] = 122;
		iReshuffle[5][114] = 133;
		iReshuffle[5][115] = 33;
		iReshuffle[5][116] = 101;
		iReshuffle[5][117] = 6;
		iReshuffle[5][118] = 55;
		iReshuffle[5][119] = 13;
		iReshuffle[5][120] = 15;
		iReshuffle[5][121] = 99;
		iReshuffle[5][122] = 43;
		iReshuffle[5][123] = 84;
		iReshuffle[5][124] = 130;
		iReshuffle[5][125] = 111;
		iReshuffle[5][126] = 131;
		iReshuffle[5][127] = 36;
		iReshuffle[5][128] = 66;
		iReshuffle[5][129] = 103;
		iReshuffle[5][130] = 34;
		iReshuffle[5][131] = 76;
		iReshuffle[5][132] = 39;
		iReshuffle[5][133] = 98;
		iReshuffle[5][134] = 87;
		iReshuffle[5][135] = 118;
		iReshuffle[5][136] = 100;
		iReshuffle[5][137] = 77;
		iReshuffle[5][138] = 139;
		iReshuffle[5][139] = 23;
		iReshuffle[5][140] = 150;
		iReshuffle[5][141] = 44;
		iReshuffle[5][142] = 28;
		iReshuffle[5][143] = 97;
		iReshuffle[5][144] = 78;
		iReshuffle[5][145] = 49;
		iReshuffle[5][146] = 91;
		iReshuffle[5][147] = 119;
		iReshuffle[5][148] = 145;
		iReshuffle[5][149] = 54;
		iReshuffle[5][150] = 127;

		iReshuffle[6][1] = 58;
		iReshuffle[6][2] = 121;
		iReshuffle[6][3] = 95;
		iReshuffle[6][4] = 103;
		iReshuffle[6][5] = 3;
		iReshuffle[6][6] = 15;
		iReshuffle[6][7] = 130;
		iReshuffle[6][8] = 65;
		iReshuffle[6][9] = 102;
		iReshuffle[6][10] = 56;
		iReshuffle[6][11] = 144;
		iReshuffle[6][12] = 147;
		iReshuffle[6][13] = 122;
		iReshuffle[6][14] = 112;
		iReshuffle[6][15] = 99;
		iReshuffle[6][16] = 125;
		iReshuffle[6][17] = 136;
		iReshuffle[6][18] = 23;
		iReshuffle[6][19] = 94;
		iReshuffle[6][20] = 145;
		iReshuffle[6][21] = 81;
		iReshuffle[6][22] = 21;
		iReshuffle[6][23] = 27;
		iReshuffle[6][24] = 106;
		iReshuffle[6][25] = 134;
		iReshuffle[6][26] = 40;
		iReshuffle[6][27] = 12;
		iReshuffle[6][28] = 34;
		iReshuffle[6][29] = 57;
		iReshuffle[6][30] = 126;
		iReshuffle[6][31] = 42;
		iReshuffle[6][32] = 85;
		iReshuffle[6][33] = 4;
		iReshuffle[6][34] = 114;
		iReshuffle[6][35] = 90;
		iReshuffle[6][36] = 60;
		iReshuffle[6][37] = 120;
		iReshuffle[6][38] = 30;
		iReshuffle[6][39] = 84;
		iReshuffle[6][40] = 62;
		iReshuffle[6][41] = 53;
		iReshuffle[6][42] = 124;
		iReshuffle[6][43] = 37;
		iReshuffle[6][44] = 149;
		iReshuffle[6][45] = 31;
		iReshuffle[6][46] = 138;
		iReshuffle[6][47] = 135;
		iReshuffle[6][48] = 61;
		iReshuffle[6][49] = 77;
		iReshuffle[6][50] = 93;
		iReshuffle[6][51] = 86;
		iReshuffle[6][52] = 76;
		iReshuffle[6][53] = 146;
		iReshuffle[6][54] = 39;
		iReshuffle[6][55] = 38;
		iReshuffle[6][56] = 13;
		iReshuffle[6][57] = 127;
		iReshuffle[6][58] = 113;
		iReshuffle[6][59] = 29;
		iReshuffle[6][60] = 87;
		iReshuffle[6][61] = 2;
		iReshuffle[6][62] = 41;
		iReshuffle[6][63] = 51;
		iReshuffle[6][64] = 46;
		iReshuffle[6][65] = 16;
		iReshuffle[6][66] = 116;
		iReshuffle[6][67] = 22;
		iReshuffle[6][68] = 71;
		iReshuffle[6][69] = 66;
		iReshuffle[6][70] = 11;
		iReshuffle[6][71] = 10;
		iReshuffle[6][72] = 132;
		iReshuffle[6][73] = 143;
		iReshuffle[6][74] = 33;
		iReshuffle[6][75] = 133;
		iReshuffle[6][76] = 20;
		iReshuffle[6][77] = 72;
		iReshuffle[6][78] = 32;
		iReshuffle[6][79] = 123;
		iReshuffle[6][80] = 109;
		iReshuffle[6][81] = 43;
		iReshuffle[6][82] = 78;
		iReshuffle[6][83] = 148;
		iReshuffle[6][84] = 101;
		iReshuffle[6][85] = 48;
		iReshuffle[6][86] = 9;
		iReshuffle[6][87] = 137;
		iReshuffle[6][88] = 26;
		iReshuffle[6][89] = 47;
		iReshuffle[6][90] = 88;
		iReshuffle[6][91] = 24;
		iReshuffle[6][92] = 1;
		iReshuffle[6][93] = 140;
		iReshuffle[6][94] = 6;
		iReshuffle[6][95] = 83;
		iReshuffle[6][96] = 92;
		iReshuffle[6][97] = 63;
		iReshuffle[6][98] = 119;
		iReshuffle[6][99] = 45;
		iReshuffle[6][100] = 100;
		iReshuffle[6][101] = 131;
		iReshuffle[6][102] = 67;
		iReshuffle[6][103] = 108;
		iReshuffle[6][104] = 19;
		iReshuffle[6][105] = 105;
		iReshuffle[6][106] = 118;
		iReshuffle[6][107] = 150;
		iReshuffle[6][108] = 98;
		iReshuffle[6][109] = 75;
		iReshuffle[6][110] = 117;
		iReshuffle[6][111] = 68;
		iReshuffle[6][112] = 18;
		iReshuffle[6][113] = 107;
		iReshuffle[6][114] = 14;
		iReshuffle[6][115] = 79;
		iReshuffle[6][116] = 110;
		iReshuffle[6][117] = 111;
		iReshuffle[6][118] = 142;
		iReshuffle[6][119] = 28;
		iReshuffle[6][120] = 104;
		iReshuffle[6][121] = 7;
		iReshuffle[6][122] = 8;
		iReshuffle[6][123] = 17;
		iReshuffle[6][124] = 129;
		iReshuffle[6][125] = 55;
		iReshuffle[6][126] = 139;
		iReshuffle[6][127] = 82;
		iReshuffle[6][128] = 141;
		iReshuffle[6][129] = 80;
		iReshuffle[6][130] = 70;
		iReshuffle[6][131] = 52;
		iReshuffle[6][132] = 54;
		iReshuffle[6][133] = 74;
		iReshuffle[6][134] = 128;
		iReshuffle[6][135] = 25;
		iReshuffle[6][136] = 115;
		iReshuffle[6][137] = 97;
		iReshuffle[6][138] = 69;
		iReshuffle[6][139] = 91;
		iReshuffle[6][140] = 89;
		iReshuffle[6][141] = 50;
		iReshuffle[6][142] = 44;
		iReshuffle[6][143] = 59;
		iReshuffle[6][144] = 5;
		iReshuffle[6][145] = 64;
		iReshuffle[6][146] = 35;
		iReshuffle[6][147] = 36;
		iReshuffle[6][148] = 49;
		iReshuffle[6][149] = 96;
		iReshuffle[6][150] = 73;

		iReshuffle[7][1] = 123;
		iReshuffle[7][2] = 107;
		iReshuffle[7][3] = 84;
		iReshuffle[7][4] = 50;
		iReshuffle[7][5] = 139;
		iReshuffle[7][6] = 13;
		iReshuffle[7][7] = 23;
		iReshuffle[7][8] = 89;
		iReshuffle[7][9] = 68;
		iReshuffle[7][10] = 98;
		iReshuffle[7][11] = 5;
		iReshuffle[7][12] = 92;
		iReshuffle[7][13] = 76;
		iReshuffle[7][14] = 56;
		iReshuffle[7][15] = 147;
		iReshuffle[7][16] = 28;
		iReshuffle[7][17] = 3;
		iReshuffle[7][18] = 78;
		iReshuffle[7][19] = 133;
		iReshuffle[7][20] = 61;
		iReshuffle[7][21] = 70;
		iReshuffle[7][22] = 72;
		iReshuffle[7][23] = 8;
		iReshuffle[7][24] = 124;
		iReshuffle[7][25] = 144;
		iReshuffle[7][26] = 31;
		iReshuffle[7][27] = 40;
		iReshuffle[7][28] = 14;
		iReshuffle[7][29] = 45;
		iReshuffle[7][30] = 122;
		iReshuffle[7][31] = 141;
		iReshuffle[7][32] = 106;
		iReshuffle[7][33] = 129;
		iReshuffle[7][34] = 34;
		iReshuffle[7][35] = 27;
		iReshuffle[7][36] = 19;
		iReshuffle[7][37] = 48;
		iReshuffle[7][38] = 69;
		iReshuffle[7][39] = 39;
		iReshuffle[7][40] = 59;
		iReshuffle[7][41] = 51;
		iReshuffle[7][42] = 15;
		iReshuffle[7][43] = 113;
		iReshuffle[7][44] = 21;
		iReshuffle[7][45] = 82;
		iReshuffle[7][46] = 6;
		iReshuffle[7][47] = 132;
		iReshuffle[7][48] = 131;
		iReshuffle[7][49] = 150;
		iReshuffle[7][50] = 42;
		iReshuffle[7][51] = 90;
		iReshuffle[7][52] = 81;
		iReshuffle[7][53] = 73;
		iReshuffle[7][54] = 110;
		iReshuffle[7][55] = 79;
		iReshuffle[7][56] = 22;
		iReshuffle[7][57] = 143;
		iReshuffle[7][58] = 62;
		iReshuffle[7][59] = 137;
		iReshuffle[7][60] = 96;
		iReshuffle[7][61] = 115;
		iReshuffle[7][62] = 116;
		iReshuffle[7][63] = 7;
		iReshuffle[7][64] = 114;
		iReshuffle[7][65] = 55;
		iReshuffle[7][66] = 99;
		iReshuffle[7][67] = 102;
		iReshuffle[7][68] = 38;
		iReshuffle[7][69] = 108;
		iReshuffle[7][70] = 24;
		iReshuffle[7][71] = 41;
		iReshuffle[7][72] = 4;
		iReshuffle[7][73] = 75;
		iReshuffle[7][74] = 94;
		iReshuffle[7][75] = 12;
		iReshuffle[7][76] = 148;
		iReshuffle[7][77] = 57;
		iReshuffle[7][78] = 140;
		iReshuffle[7][79] = 44;
		iReshuffle[7][80] = 9;
		iReshuffle[7][81] = 30;
		iReshuffle[7][82] = 74;
		iReshuffle[7][83] = 142;
		iReshuffle[7][84] = 120;
		iReshuffle[7][85] = 18;
		iReshuffle[7][86] = 1;
		iReshuffle[7][87] = 111;
		iReshuffle[7][88] = 25;
		iReshuffle[7][89] = 88;
		iReshuffle[7][90] = 20;
		iReshuffle[7][91] = 103;
		iReshuffle[7][92] = 32;
		iReshuffle[7][93] = 66;
		iReshuffle[7][94] = 85;
		iReshuffle[7][95] = 127;
		iReshuffle[7][96] = 35;
		iReshuffle[7][97] = 26;
		iReshuffle[7][98] = 135;
		iReshuffle[7][99] = 146;
		iReshuffle[7][100] = 95;
		iReshuffle[7][101] = 33;
		iReshuffle[7][102] = 43;
		iReshuffle[7][103] = 109;
		iReshuffle[7][104] = 77;
		iReshuffle[7][105] = 10;
		iReshuffle[7][106] = 87;
		iReshuffle[7][107] = 17;
		iReshuffle[7][108] = 112;
		iReshuffle[7][109] = 119;
		iReshuffle[7][110] = 149;
		iReshuffle[7][111] = 136;
		iReshuffle[7][112] = 117;
		iReshuffle[7][113] = 16;
		iReshuffle[7][114] = 37;
		iReshuffle[7][115] = 60;
		iReshuffle[7][116] = 11;
		iReshuffle[7][117] = 58;
		iReshuffle[7][118] = 86;
		iReshuffle[7][119] = 63;
		iReshuffle[7][120] = 130;
		iReshuffle[7][121] = 83;
		iReshuffle[7][122] = 125;
		iReshuffle[7][123] = 47;
		iReshuffle[7][124] = 71;
		iReshuffle[7][125] = 100;
		iReshuffle[7][126] = 29;
		iReshuffle[7][127] = 64;
		iReshuffle[7][128] = 54;
		iReshuffle[7][129] = 134;
		iReshuffle[7][130] = 91;
		iReshuffle[7][131] = 118;
		iReshuffle[7][132] = 138;
		iReshuffle[7][133] = 126;
		iReshuffle[7][134] = 121;
		iReshuffle[7][135] = 49;
		iReshuffle[7][136] = 105;
		iReshuffle[7][137] = 67;
		iReshuffle[7][138] = 101;
		iReshuffle[7][139] = 97;
		iReshuffle[7][140] = 2;
		iReshuffle[7][141] = 36;
		iReshuffle[7][142] = 65;
		iReshuffle[7][143] = 53;
		iReshuffle[7][144] = 145;
		iReshuffle[7][145] = 128;
		iReshuffle[7][146] = 93;
		iReshuffle[7][147] = 46;
		iReshuffle[7][148] = 80;
		iReshuffle[7][149] = 104;
		iReshuffle[7][150] = 52;

		iReshuffle[8][1] = 35;
		iReshuffle[8][2] = 120;
		iReshuffle[8][3] = 124;
		iReshuffle[8][4] = 127;
		iReshuffle[8][5] = 75;
		iReshuffle[8][6] = 135;
		iReshuffle[8][7] = 101;
		iReshuffle[8][8] = 110;
		iReshuffle[8][9] = 106;
		iReshuffle[8][10] = 7;
		iReshuffle[8][11] = 58;
		iReshuffle[8][12] = 69;
		iReshuffle[8][13] = 82;
		iReshuffle[8][14] = 9;
		iReshuffle[8][15] = 8;
		iReshuffle[8][16] = 89;
		iReshuffle[8][17] = 97;
		iReshuffle[8][18] = 42;
		iReshuffle[8][19] = 141;
		iReshuffle[8][20] = 117;
		iReshuffle[8][21] = 15;
		iReshuffle[8][22] = 61;
		iReshuffle[8][23] = 147;
		iReshuffle[8][24] = 137;
		iReshuffle[8][25] = 52;
		iReshuffle[8][26] = 140;
		iReshuffle[8][27] = 103;
		iReshuffle[8][28] = 102;
		iReshuffle[8][29] = 23;
		iReshuffle[8][30] = 79;
		iReshuffle[8][31] = 88;
		iReshuffle[8][32] = 113;
		iReshuffle[8][33] = 22;
		iReshuffle[8][34] = 59;
		iReshuffle[8][35] = 145;
		iReshuffle[8][36] = 81;
		iReshuffle[8][37] = 50;
		iReshuffle[8][38] = 115;
		iReshuffle[8][39] = 55;
		iReshuffle[8][40] = 128;
		iReshuffle[8][41] = 99;
		iReshuffle[8][42] = 107;
		iReshuffle[8][43] = 122;
		iReshuffle[8][44] = 125;
		iReshuffle[8][45] = 53;
		iReshuffle[8][46] = 111;
		iReshuffle[8][47] = 98;
		iReshuffle[8][48] = 16;
		iReshuffle[8][49] = 70;
		iReshuffle[8][50] = 146;
		iReshuffle[8][51] = 32;
		iReshuffle[8][52] = 138;
		iReshuffle[8][53] = 51;
		iReshuffle[8][54] = 14;
		iReshuffle[8][55] = 11;
		iReshuffle[8][56] = 72;
		iReshuffle[8][57] = 136;
		iReshuffle[8][58] = 134;
		iReshuffle[8][59] = 64;
		iReshuffle[8][60] = 86;
		iReshuffle[8][61] = 48;
		iReshuffle[8][62] = 5;
		iReshuffle[8][63] = 18;
		iReshuffle[8][64] = 49;
		iReshuffle[8][65] = 90;
		iReshuffle[8][66] = 92;
		iReshuffle[8][67] = 67;
		iReshuffle[8][68] = 87;
		iReshuffle[8][69] = 95;
		iReshuffle[8][70] = 31;
		iReshuffle[8][71] = 119;
		iReshuffle[8][72] = 139;
		iReshuffle[8][73] = 28;
		iReshuffle[8][74] = 118;
		iReshuffle[8][75] = 47;
		iReshuffle[8][76] = 105;
		iReshuffle[8][77] = 133;
		iReshuffle[8][78] = 25;
		iReshuffle[8][79] = 41;
		iReshuffle[8][80] = 144;
		iReshuffle[8][81] = 112;
		iReshuffle[8][82] = 19;
		iReshuffle[8][83] = 57;
		iReshuffle[8][84] = 143;
		iReshuffle[8][85] = 30;
		iReshuffle[8][86] = 20;
		iReshuffle[8][87] = 17;
		iReshuffle[8][88] = 66;
		iReshuffle[8][89] = 78;
		iReshuffle[8][90] = 40;
		iReshuffle[8][91] = 27;
		iReshuffle[8][92] = 6;
		iReshuffle[8][93] = 108;
		iReshuffle[8][94] = 10;
		iReshuffle[8][95] = 149;
		iReshuffle[8][96] = 37;
		iReshuffle[8][97] = 84;
		iReshuffle[8][98] = 142;
		iReshuffle[8][99] = 1;
		iReshuffle[8][100] = 2;
		iReshuffle[8][101] = 130;
		iReshuffle[8][102] = 109;
		iReshuffle[8][103] = 39;
		iReshuffle[8][104] = 62;
		iReshuffle[8][105] = 77;
		iReshuffle[8][106] = 73;
		iReshuffle[8][107] = 123;
		iReshuffle[8][108] = 3;
		iReshuffle[8][109] = 13;
		iReshuffle[8][110] = 65;
		iReshuffle[8][111] = 4;
		iReshuffle[8][112] = 63;
		iReshuffle[8][113] = 12;
		iReshuffle[8][114] = 126;
		iReshuffle[8][115] = 34;
		iReshuffle[8][116] = 54;
		iReshuffle[8][117] = 24;
		iReshuffle[8][118] = 104;
		iReshuffle[8][119] = 60;
		iReshuffle[8][120] = 85;
		iReshuffle[8][121] = 96;
		iReshuffle[8][122] = 100;
		iReshuffle[8][123] = 46;
		iReshuffle[8][124] = 76;
		iReshuffle[8][125] = 116;
		iReshuffle[8][126] = 150;
		iReshuffle[8][127] = 129;
		iReshuffle[8][128] = 132;
		iReshuffle[8][129] = 21;
		iReshuffle[8][130] = 94;
		iReshuffle[8][131] = 36;
		iReshuffle[8][132] = 114;
		iReshuffle[8][133] = 83;
		iReshuffle[8][134] = 93;
		iReshuffle[8][135] = 74;
		iReshuffle[8][136] = 44;
		iReshuffle[8][137] = 33;
		iReshuffle[8][138] = 45;
		iReshuffle[8][139] = 71;
		iReshuffle[8][140] = 91;
		iReshuffle[8][141] = 121;
		iReshuffle[8][142] = 38;
		iReshuffle[8][143] = 148;
		iReshuffle[8][144] = 56;
		iReshuffle[8][145] = 43;
		iReshuffle[8][146] = 68;
		iReshuffle[8][147] = 80;
		iReshuffle[8][148] = 26;
		iReshuffle[8][149] = 131;
		iReshuffle[8][150] = 29;

		iReshuffle[9][1] = 6;
		iReshuffle[9][2] = 134;
		iReshuffle[9][3] = 77;
		iReshuffle[9][4] = 100;
		iReshuffle[9][5] = 107;
		iReshuffle[9][6] = 102;
		iReshuffle[9][7] = 54;
		iReshuffle[9][8] = 115;
		iReshuffle[9][9] = 39;
		iReshuffle[9][10] = 98;
		iReshuffle[9][11] = 135;
		iReshuffle[9][12] = 83;
		iReshuffle[9][13] = 73;
		iReshuffle[9][14] = 64;
		iReshuffle[9][15] = 80;
		iReshuffle[9][16] = 50;
		iReshuffle[9][17] = 49;
		iReshuffle[9][18] = 61;
		iReshuffle[9][19] = 119;
		iReshuffle[9][20] = 34;
		iReshuffle[9][21] = 149;
		iReshuffle[9][22] = 13;
		iReshuffle[9][23] = 26;
		iReshuffle[9][24] = 140;
		iReshuffle[9][25] = 92;
		iReshuffle[9][26] = 125;
		iReshuffle[9][27] = 22;
		iReshuffle[9][28] = 27;
		iReshuffle[9][29] = 106;
		iReshuffle[9][30] = 97;
		iReshuffle[9][31] = 69;
		iReshuffle[9][32] = 66;
		iReshuffle[9][33] = 71;
		iReshuffle[9][34] = 1;
		iReshuffle[9][35] = 28;
		iReshuffle[9][36] = 88;
		iReshuffle[9][37] = 21;
		iReshuffle[9][38] = 55;
		iReshuffle[9][39] = 32;
		iReshuffle[9][40] = 67;
		iReshuffle[9][41] = 68;
		iReshuffle[9][42] = 144;
		iReshuffle[9][43] = 113;
		iReshuffle[9][44] = 130;
		iReshuffle[9][45] = 56;
		iReshuffle[9][46] = 33;
		iReshuffle[9][47] = 129;
		iReshuffle[9][48] = 101;
		iReshuffle[9][49] = 37;
		iReshuffle[9][50] = 12;
		iReshuffle[9][51] = 38;
		iReshuffle[9][52] = 58;
		iReshuffle[9][53] = 31;
		iReshuffle[9][54] = 87;
		iReshuffle[9][55] = 131;
		iReshuffle[9][56] = 147;
		iReshuffle[9][57] = 148;
		iReshuffle[9][58] = 57;
		iReshuffle[9][59] = 89;
		iReshuffle[9][60] = 9;
		iReshuffle[9][61] = 139;
		iReshuffle[9][62] = 60;
		iReshuffle[9][63] = 65;
		iReshuffle[9][64] = 93;
		iReshuffle[9][65] = 108;
		iReshuffle[9][66] = 105;
		iReshuffle[9][67] = 109;
		iReshuffle[9][68] = 142;
		iReshuffle[9][69] = 86;
		iReshuffle[9][70] = 19;
		iReshuffle[9][71] = 36;
		iReshuffle[9][72] = 96;
		iReshuffle[9][73] = 84;
		iReshuffle[9][74] = 128;
		iReshuffle[9][75] = 123;
		iReshuffle[9][76] = 95;
		iReshuffle[9][77] = 81;
		iReshuffle[9][78] = 133;
		iReshuffle[9][79] = 70;
		iReshuffle[9][80] = 72;
		iReshuffle[9][81] = 127;
		iReshuffle[9][82] = 29;
		iReshuffle[9][83] = 124;
		iReshuffle[9][84] = 78;
		iReshuffle[9][85] = 8;
		iReshuffle[9][86] = 35;
		iReshuffle[9][87] = 62;
		iReshuffle[9][88] = 76;
		iReshuffle[9][89] = 150;
		iReshuffle[9][90] = 74;
		iReshuffle[9][91] = 94;
		iReshuffle[9][92] = 24;
		iReshuffle[9][93] = 15;
		iReshuffle[9][94] = 43;
		iReshuffle[9][95] = 120;
		iReshuffle[9][96] = 40;
		iReshuffle[9][97] = 118;
		iReshuffle[9][98] = 104;
		iReshuffle[9][99] = 99;
		iReshuffle[9][100] = 82;
		iReshuffle[9][101] = 137;
		iReshuffle[9][102] = 143;
		iReshuffle[9][103] = 3;
		iReshuffle[9][104] = 7;
		iReshuffle[9][105] = 45;
		iReshuffle[9][106] = 2;
		iReshuffle[9][107] = 91;
		iReshuffle[9][108] = 42;
		iReshuffle[9][109] = 48;
		iReshuffle[9][110] = 30;
		iReshuffle[9][111] = 51;
		iReshuffle[9][112] = 5;
		iReshuffle[9][113] = 11;
		iReshuffle[9][114] = 14;
		iReshuffle[9][115] = 138;
		iReshuffle[9][116] = 103;
		iReshuffle[9][117] = 117;
		iReshuffle[9][118] = 145;
		iReshuffle[9][119] = 146;
		iReshuffle[9][120] = 85;
		iReshuffle[9][121] = 20;
		iReshuffle[9][122] = 122;
		iReshuffle[9][123] = 46;
		iReshuffle[9][124] = 63;
		iReshuffle[9][125] = 59;
		iReshuffle[9][126] = 53;
		iReshuffle[9][127] = 44;
		iReshuffle[9][128] = 52;
		iReshuffle[9][129] = 47;
		iReshuffle[9][130] = 116;
		iReshuffle[9][131] = 18;
		iReshuffle[9][132] = 111;
		iReshuffle[9][133] = 16;
		iReshuffle[9][134] = 10;
		iReshuffle[9][135] = 41;
		iReshuffle[9][136] = 141;
		iReshuffle[9][137] = 110;
		iReshuffle[9][138] = 90;
		iReshuffle[9][139] = 75;
		iReshuffle[9][140] = 126;
		iReshuffle[9][141] = 112;
		iReshuffle[9][142] = 25;
		iReshuffle[9][143] = 79;
		iReshuffle[9][144] = 136;
		iReshuffle[9][145] = 132;
		iReshuffle[9][146] = 4;
		iReshuffle[9][147] = 114;
		iReshuffle[9][148] = 23;
		iReshuffle[9][149] = 121;
		iReshuffle[9][150] = 17;

		iReshuffle[10][1] = 53;
		iReshuffle[10][2] = 67;
		iReshuffle[10][3] = 108;
		iReshuffle[10][4] = 147;
		iReshuffle[10][5] = 100;
		iReshuffle[10][6] = 44;
		iReshuffle[10][7] = 77;
		iReshuffle[10][8] = 102;
		iReshuffle[10][9] = 103;
		iReshuffle[10][10] = 72;
		iReshuffle[10][11] = 20;
		iReshuffle[10][12] = 24;
		iReshuffle[10][13] = 64;
		iReshuffle[10][14] = 49;
		iReshuffle[10][15] = 61;
		iReshuffle[10][16] = 139;
		iReshuffle[10][17] = 136;
		iReshuffle[10][18] = 105;
		iReshuffle[10][19] = 80;
		iReshuffle[10][20] = 27;
		iReshuffle[10][21] = 39;
		iReshuffle[10][22] = 18;
		iReshuffle[10][23] = 36;
		iReshuffle[10][24] = 121;
		iReshuffle[10][25] = 122;
		iReshuffle[10][26] = 120;
		iReshuffle[10][27] = 89;
		iReshuffle[10][28] = 141;
		iReshuffle[10][29] = 83;
		iReshuffle[10][30] = 7;
		iReshuffle[10][31] = 126;
		iReshuffle[10][32] = 106;
		iReshuffle[10][33] = 87;
		iReshuffle[10][34] = 94;
		iReshuffle[10][35] = 9;
		iReshuffle[10][36] = 114;
		iReshuffle[10][37] = 76;
		iReshuffle[10][38] = 11;
		iReshuffle[10][39] = 128;
		iReshuffle[10][40] = 101;
		iReshuffle[10][41] = 142;
		iReshuffle[10][42] = 133;
		iReshuffle[10][43] = 47;
		iReshuffle[10][44] = 148;
		iReshuffle[10][45] = 16;
		iReshuffle[10][46] = 135;
		iReshuffle[10][47] = 109;
		iReshuffle[10][48] = 75;
		iReshuffle[10][49] = 4;
		iReshuffle[10][50] = 117;
		iReshuffle[10][51] = 95;
		iReshuffle[10][52] = 21;
		iReshuffle[10][53] = 81;
		iReshuffle[10][54] = 32;
		iReshuffle[10][55] = 123;
		iReshuffle[10][56] = 8;
		iReshuffle[10][57] = 28;
		iReshuffle[10][58] = 66;
		iReshuffle[10][59] = 125;
		iReshuffle[10][60] = 110;
		iReshuffle[10][61] = 78;
		iReshuffle[10][62] = 137;
		iReshuffle[10][63] = 58;
		iReshuffle[10][64] = 85;
		iReshuffle[10][65] = 65;
		iReshuffle[10][66] = 30;
		iReshuffle[10][67] = 43;
		iReshuffle[10][68] = 22;
		iReshuffle[10][69] = 55;
		iReshuffle[10][70] = 74;
		iReshuffle[10][71] = 2;
		iReshuffle[10][72] = 42;
		iReshuffle[10][73] = 59;
		iReshuffle[10][74] = 52;
		iReshuffle[10][75] = 107;
		iReshuffle[10][76] = 71;
		iReshuffle[10][77] = 118;
		iReshuffle[10][78] = 40;
		iReshuffle[10][79] = 70;
		iReshuffle[10][80] = 149;
		iReshuffle[10][81] = 54;
		iReshuffle[10][82] = 116;
		iReshuffle[10][83] = 140;
		iReshuffle[10][84] = 5;
		iReshuffle[10][85] = 96;
		iReshuffle[10][86] = 26;
		iReshuffle[10][87] = 111;
		iReshuffle[10][88] = 129;
		iReshuffle[10][89] = 104;
		iReshuffle[10][90] = 84;
		iReshuffle[10][91] = 51;
		iReshuffle[10][92] = 90;
		iReshuffle[10][93] = 63;
		iReshuffle[10][94] = 48;
		iReshuffle[10][95] = 6;
		iReshuffle[10][96] = 132;
		iReshuffle[10][97] = 45;
		iReshuffle[10][98] = 130;
		iReshuffle[10][99] = 33;
		iReshuffle[10][100] = 38;
		iReshuffle[10][101] = 73;
		iReshuffle[10][102] = 124;
		iReshuffle[10][103] = 98;
		iReshuffle[10][104] = 145;
		iReshuffle[10][105] = 119;
		iReshuffle[10][106] = 31;
		iReshuffle[10][107] = 13;
		iReshuffle[10][108] = 50;
		iReshuffle[10][109] = 88;
		iReshuffle[10][110] = 69;
		iReshuffle[10][111] = 115;
		iReshuffle[10][112] = 23;
		iReshuffle[10][113] = 92;
		iReshuffle[10][114] = 79;
		iReshuffle[10][115] = 60;
		iReshuffle[10][116] = 12;
		iReshuffle[10][117] = 134;
		iReshuffle[10][118] = 1;
		iReshuffle[10][119] = 127;
		iReshuffle[10][120] = 25;
		iReshuffle[10][121] = 91;
		iReshuffle[10][122] = 3;
		iReshuffle[10][123] = 143;
		iReshuffle[10][124] = 34;
		iReshuffle[10][125] = 35;
		iReshuffle[10][126] = 68;
		iReshuffle[10][127] = 14;
		iReshuffle[10][128] = 56;
		iReshuffle[10][129] = 93;
		iReshuffle[10][130] = 144;
		iReshuffle[10][131] = 138;
		iReshuffle[10][132] = 37;
		iReshuffle[10][133] = 15;
		iReshuffle[10][134] = 86;
		iReshuffle[10][135] = 131;
		iReshuffle[10][136] = 10;
		iReshuffle[10][137] = 19;
		iReshuffle[10][138] = 17;
		iReshuffle[10][139] = 82;
		iReshuffle[10][140] = 46;
		iReshuffle[10][141] = 112;
		iReshuffle[10][142] = 99;
		iReshuffle[10][143] = 29;
		iReshuffle[10][144] = 97;
		iReshuffle[10][145] = 113;
		iReshuffle[10][146] = 62;
		iReshuffle[10][147] = 57;
		iReshuffle[10][148] = 146;
		iReshuffle[10][149] = 41;
		iReshuffle[10][150] = 150;
	}
	/**
	 * コンテキストを取得する
	 * コンテキストを設定すると同時に、端末IDを取得してグローバルに保管する
	 * このオブジェクトを使用するときは、必ずこのメソッドを通さなければならない
	 * @param c コンテキスト
     * @param delegate 失敗発生時のcallbackメソッドを実装したQRlogCallBackクラス
	 */
	public static QRLog getSingleton(Context c,QRLogCallBack delegate) {
		// The latest Context wins and stays in a static field for the life of the process; the
		// returned instance is always the same QRLog_.
		_context = c;

        // strSystem and tuid are computed only while empty, so later calls with another Context do
        // not refresh them.
        if (strSystem.equals("")) {
            if (MiscClass.isApp4TAB(_context)) {
                strSystem = "TAB ";
            } else {
                strSystem = String.format("Android %s(%s)",MiscClass.getAppVer(_context),MiscClass.getPreferredLanguage());
            }
        }
        // If the id source returns an empty string, this fetch runs again on every call, and
        // getTuID falls back to its fixed value.
        if (tuid.equals("")) {
            tuid = Mac2UniqID.getUniqID10FromMac(_context);
        }
        // Replaced on every call, so passing null silences both QRLogAction and QRLogActionFailure
        // for tasks that finish afterwards.
        QRLog.delegate = delegate;
		return QRLog_;
	}

	//////////////////////////////////////////////////////////
	protected static String getFindString(String target,
			String pattern, int group) {
		// Returns null when target or pattern is null, group is negative, either string is empty,
		// or nothing matches. A group number above the pattern's group count makes m.group throw
		// IndexOutOfBoundsException. The pattern is compiled again on every call.
		String f = null;
		
		//Matcherオブジェクトの作成
		if(target != null && pattern != null && group>=0)
		{
			// Only the first match is used, because m.find is called once.
			if(!pattern.equals("")&&!target.equals("")){
				Matcher m =
						Pattern.compile(pattern).matcher(target);
	
				//正規表現にマッチするか調べる
				if (m.find()) {
					//第2引数で指定したグループ文字列を取り出す
					f = m.group(group);
				}
			}
		}
		return f;
	}
	
	
	
	
	// Turns a decimal coordinate string into a 25-character digit field: a sign digit (1 for "-",
	// otherwise 0), three integer digits, then the fraction, padded with zeros or cut to 25. Empty
	// or blank input gives 25 zeros. Text that is not a number with a dot gives just "2", one
	// character, so the field width then depends on the input. A null v throws
	// NullPointerException at trim.
	@SuppressWarnings("boxing")
	public static String getLatLongFormat(String v,Context _context) {
		StringBuffer format = new StringBuffer("");
		// The regex needs digits, a dot, and optional digits after it, so "12" without a dot takes
		// the "2" branch while "+12." is accepted with an empty fraction.
		if (!v.trim().equals("")) {
			if (v.trim().matches("^([+-]?)(\\d{1,3})\\.(\\d*)$")) {
                // Group 1 is the optional sign, so for an unsigned value it comes back as ""
                // rather than null and procFlag stays "0".
                String procFlag = "0";
                //取得した値は下記のような形で出てくるので、
                //順番にプロパティに格納する
                //$1:フラグ
                //$2:整数
                //$3:小数

                String a = getFindString(v.trim(),"^([+-]?)(\\d{1,3})\\.(\\d*)$",1);
                // Example: "12.5" gives a="", b="12" and c="5".
                String b = getFindString(v.trim(),"^([+-]?)(\\d{1,3})\\.(\\d*)$",2);
                String c = getFindString(v.trim(),"^([+-]?)(\\d{1,3})\\.(\\d*)$",3);
                if (a != null) {
                    procFlag = a.equals("-")?"1":"0";
                    // The integer part is left-padded to 3 digits: "7" becomes "007" and "12"
                    // becomes "012". Three digits stay as they are.
                    if (b.length() == 1) {
                        b = String.format("00%s",b);
                    } else if (b.length() == 2) {
                        b = String.format("0%s",b);
                    }
                    //符号1桁＋整数部3桁＋小数部を合わせて25桁に揃える
                    int le = 25;
                    // Continuing "12.5": the parts give "0"+"012"+"5" = "00125". The loop adds 20
                    // zeros to reach 25. For "-139.691706" the parts give "1139691706", padded
                    // with 15 zeros.
                    format.append(procFlag);
                    format.append(b);
                    format.append(c);
                    int fl = format.length();
                    if (fl < le) {
                        while (format.length() < le) {
                            format.append("0");
                        }
                    } else if (fl > le) {
                        // Cuts anything past 25 characters, so fraction digits beyond the 21st are
                        // dropped.
                        format.delete(le, format.length());
                    }
                } else {
                    // Reached only if getFindString returns null for group 1, which would need the
                    // second match to fail after matches succeeded.
                    format.append(String.format("%s","1"));
                }
			} else {
				format.append("2");
			}
		}
			
		// Reached for empty or blank input, because the branches above always append at least one
		// character.
		if (format.toString().equals("")) {
			//長さのチェックは行わない
			format.append("0000000000000000000000000");
		}
		
		MiscClass.isDebuggable(_context);
		return format.toString();
	}
	
	// Builds le random digits, each the last digit of a truncated value in 0..99, for example 57.3
	// gives 7. fcCrypt calls it with 9.
	private  String getNumberRandom(int le) {
		StringBuffer format = new StringBuffer("");
		for (int a=0;a<le;a++) {
			double d = Math.random() *100;
			int i = ((int)d)%10;
			format.append(i);
		}
		return format.toString();
	}

    // Stores one date range if it is not already present and returns true only when it added one.
    // The order of the arguments does not matter, because the earlier date becomes the start. The
    // stored text is day precision ("yyyy/MM/dd"), and vacuumPromotionTerm then runs whether or
    // not anything was added.
    public static Boolean setQRPromotionTerm(Date from,Date to,Context _c) {
        // Locale.JAPAN affects only the locale-dependent symbols, not the time zone. Parsing and
        // formatting use the default time zone, so the stored days are local days.
        SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        final Date fromDate;
        final Date toDate;
        // Equal dates also take this branch; swapping two equal values changes nothing.
        if (!from.before(to)) {
            fromDate = to;
            toDate = from;
        } else {
            fromDate = from;
            toDate = to;
        }

        // Reads the two keys as literals; they are the same keys as _DEF_KEY_FROMDATE and
        // _DEF_KEY_TODATE.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_c);
        String promotionFromDates = prefs.getString("promotionFromDate", "");
        String promotionToDates = prefs.getString("promotionToDate", "");

        if (MiscClass.isDebuggable(_c)) {
            Log.d("QRLog",promotionFromDates + ","+promotionToDates);
        }

        // The two lists are parallel: index i of the from list and index i of the to list form one
        // range.
        List<String> promoFromDateList = new ArrayList<String>();
        List<String> promoToDateList = new ArrayList<String>();

        // An empty stored string gives an empty list, because "".split(",") would otherwise yield
        // one empty element.
        if (!promotionFromDates.equals("")){
            String[] arr = promotionFromDates.split(",");
            for (int i=0;i<arr.length;i++) {
                promoFromDateList.add(arr[i]);
            }
        }

        if (!promotionToDates.equals("")){
            String[] arr = promotionToDates.split(",");
            for (int i=0;i<arr.length;i++) {
                promoToDateList.add(arr[i]);
            }
        }

        //新しく来たデータは以下の2通り
        //この範囲の期間が登録済みか、してないかの処理

        //未登録の項目を挿入

        int promoDates = promoFromDateList.size();

        int addDate = -1;
        try {
            // Stored entries parse to local midnight, and they are compared by Date.toString. A
            // match therefore needs the arguments to be midnight values too, as setPromotionTerm
            // passes. An argument with a time of day never matches, so the same day range is
            // appended again.
            for (int i=0;i<promoDates;i++) {
                Date fDate = yyyymmdd.parse(promoFromDateList.get(i));
                Date tDate = yyyymmdd.parse(promoToDateList.get(i));

                if (tDate.toString().equals(toDate.toString()) && fDate.toString().equals(fromDate.toString())) {
                        //両方合致した場合は登録済みと判断
                    addDate = i;
                    break;
                }
            }
        } catch(Exception e) {
            // Any parse failure, or a to list shorter than the from list
            // (IndexOutOfBoundsException), ends the search with addDate at -1. The range is then
            // appended even if it was already stored.
            Log.e("QRLog", "b:"+e.getMessage());
            addDate = -1;
        }

        // addDate stays -1 when no entry matched or when the search failed, and then both lists
        // get the new range at the end.
        if (addDate == -1) {
            promoToDateList.add(yyyymmdd.format(toDate));
            promoFromDateList.add(yyyymmdd.format(fromDate));

            // Both lists are rebuilt with pLen from the to list; this assumes both lists have the
            // same length.
            int pLen = promoToDateList.size();
            StringBuffer toStr = new StringBuffer("");
            for (int i=0;i<pLen;i++) {
                toStr.append(promoToDateList.get(i));
                if (i != pLen -1 ) {
                    toStr.append(",");
                }
            }

            StringBuffer frStr = new StringBuffer("");
            for (int i=0;i<pLen;i++) {
                frStr.append(promoFromDateList.get(i));
                if (i != pLen -1 ) {
                    frStr.append(",");
                }
            }

            // The to list is written first, then the from list, each as its own commit.
            SetXXX(toStr.toString(),"promotionToDate",prefs);
            SetXXX(frStr.toString(),"promotionFromDate",prefs);
        }
        MiscClass.isDebuggable(_c);
        // Runs even when nothing was added. A range whose end day is already past is appended and
        // then removed again in this call.
        vacuumPromotionTerm(_c);
        // true means a range was appended. This is the opposite meaning from
        // setQRPromotionTermFrom, which returns true when the range already existed.
        return addDate == -1;
    }

    // Same storage as setQRPromotionTerm, but it reads prefs through the static _context and does
    // not prune. Unreadable stored entries are skipped one by one. It returns true when an equal
    // range is already stored and false when it appended one.
    public static Boolean setQRPromotionTermFrom(Date from,Date to) {
        final Date fromDate;
        final Date toDate;
        if (!from.before(to)) {
            fromDate = to;
            toDate = from;
        } else {
            fromDate = from;
            toDate = to;
        }

        SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        List<String> promoToDateList = new ArrayList<String>();
        List<String> promoFromDateList = new ArrayList<String>();
        // Holds the method's result: true means the range was already stored.
        boolean dateExists = false;

        // Needs getSingleton to have set _context; with a null Context, PreferenceManager cannot
        // return preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        {
            String promotionFromDates = prefs.getString("promotionFromDate", "");
            String promotionToDates = prefs.getString("promotionToDate", "");
            if (!promotionFromDates.equals("")){
                String[] arr = promotionFromDates.split(",");
                for (int i=0;i<arr.length;i++) {
                    promoFromDateList.add(arr[i]);
                }
            }

            if (!promotionToDates.equals("")){
                String[] arr = promotionToDates.split(",");
                for (int i=0;i<arr.length;i++) {
                    promoToDateList.add(arr[i]);
                }
            }

            int promoDates = promoFromDateList.size();

            int addDate = -1;
            // Indexing the to list with the from list's size assumes both lists have the same
            // length; a shorter to list throws IndexOutOfBoundsException, which this method does
            // not catch.
            for (int i=0;i<promoDates;i++) {
                Date fDate;
                Date tDate;
                // A ParseException skips only that entry, unlike setQRPromotionTerm, which
                // abandons the whole search.
                try {
                    fDate = yyyymmdd.parse(promoFromDateList.get(i));
                    tDate = yyyymmdd.parse(promoToDateList.get(i));
                } catch(ParseException e) {
                    //読めない項目は飛ばして次を調べる
                    e.printStackTrace();
                    continue;
                }

                // Date.equals compares milliseconds, so only midnight arguments can match the
                // midnight values that parse returns.
                if (tDate.equals(toDate) && fDate.equals(fromDate)) {
                    //両方合致した場合は登録済みと判断
                    addDate = i;
                    break;
                }
            }

            if (addDate == -1) {
                promoToDateList.add(yyyymmdd.format(toDate));
                promoFromDateList.add(yyyymmdd.format(fromDate));

                int pLen = promoToDateList.size();
                StringBuffer toStr = new StringBuffer("");
                for (int i=0;i<pLen;i++) {
                    toStr.append(promoToDateList.get(i));
                    if (i != pLen -1 ) {
                        toStr.append(",");
                    }
                }

                StringBuffer frStr = new StringBuffer("");
                for (int i=0;i<pLen;i++) {
                    frStr.append(promoFromDateList.get(i));
                    if (i != pLen -1 ) {
                        frStr.append(",");
                    }
                }
                SetXXX(toStr.toString(),"promotionToDate",prefs);
                SetXXX(frStr.toString(),"promotionFromDate",prefs);

            }
            // dateExists is true when the loop broke on a match, which is also the case where
            // nothing was written.
            dateExists = addDate != -1;
        }

        return dateExists;
    }
	
	// Removes every stored range whose end day parses to a time before now minus 24 hours, and
	// writes the lists back only if something was removed. With end day D at local midnight, the
	// range is removed once the clock passes midnight at the start of D+1, which matches the point
	// where isQrPromotionTerm stops treating it as active.
	public static void vacuumPromotionTerm(Context _context) {
		final SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
		// 86400000 ms is 24 hours, so this is the same time of day on the previous day.
		final Date date = new Date(System.currentTimeMillis() - 86400000);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        String promotionFromDates = prefs.getString("promotionFromDate", "");
        String promotionToDates = prefs.getString("promotionToDate", "");
        List<String> promoFromDateList = new ArrayList<String>();
        List<String> promoToDateList = new ArrayList<String>();

        if (!promotionFromDates.equals("")){
            String[] arr = promotionFromDates.split(",");
            for (int i=0;i<arr.length;i++) {
                promoFromDateList.add(arr[i]);
            }
        }

        if (!promotionToDates.equals("")){
            String[] arr = promotionToDates.split(",");
            for (int i=0;i<arr.length;i++) {
                promoToDateList.add(arr[i]);
            }
        }

        // Counts removals, so the preferences are rewritten only when the lists changed.
        int removeDate=0;
        //排除するものは排除する
        int actFrom = promoFromDateList.size() -1;
        // Walks from the last index down, so removing an entry never shifts an index the loop has
        // yet to visit.
        try {
            for (;actFrom>=0;actFrom--) {
                // The test uses the end date, taken from the to list at the same index as the from
                // list. A to list shorter than the from list throws IndexOutOfBoundsException,
                // which the ParseException handler does not catch.
                Date fDate = yyyymmdd.parse(promoToDateList.get(actFrom));
                //終了日が前日より前の期間を削除
                if (fDate.before(date)) {
            		removeDate ++;
                    // Both lists drop the same index, so they stay parallel.
                    promoFromDateList.remove(actFrom);
                    promoToDateList.remove(actFrom);
                }
            }
        }  catch (ParseException e) {
            // A parse error stops the walk at that entry. Ranges already removed are still written
            // back below, because removeDate is then above zero.
            Log.e("QRLog/vacuumPromo", "format Error:"+promoToDateList.get(actFrom));
            Log.e("QRLog/vacuumPromo","class:"+e.toString());
            Log.e("QRLog/vacuumPromo","desc:"+e.getMessage());
        }
        // When nothing was removed, nothing is written, even after a parse error.
        if (removeDate> 0) {
	        int pLen = promoToDateList.size();
	        StringBuffer toStr = new StringBuffer("");
	        for (int i=0;i<pLen;i++) {
	            toStr.append(promoToDateList.get(i));
	            if (i != pLen -1 ) {
	                toStr.append(",");
	            }
	        }
	
	        StringBuffer frStr = new StringBuffer("");
	        for (int i=0;i<pLen;i++) {
	            frStr.append(promoFromDateList.get(i));
	            if (i != pLen -1 ) {
	                frStr.append(",");
	            }
	        }
	        SetXXX(toStr.toString(),"promotionToDate",prefs);
	        SetXXX(frStr.toString(),"promotionFromDate",prefs);
        };

    }

    // Returns true when at least one stored range covers the current time. That means its start is
    // before now and its end day parses to a time after now minus 24 hours, so an end day D counts
    // until the clock passes midnight at the start of D+1. A parse error, or a to list shorter
    // than the from list, ends the search and returns whatever was found up to that point, false
    // if nothing matched yet.
    public static Boolean isQrPromotionTerm(Context _c) {
        final Date date = new Date();
		String promotionFromDates;
		String promotionToDates;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_c);

        promotionFromDates = prefs.getString("promotionFromDate", "");
        promotionToDates = prefs.getString("promotionToDate", "");

        List<String> promoFromDateList = new ArrayList<String>();
        List<String> promoToDateList = new ArrayList<String>();

        //ここのパースエラーは無視しては返否とき処理が失敗故、ここでFALSEを返す

        SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        if (!promotionFromDates.equals("")){
            String[] arr = promotionFromDates.split(",");
            // Arrays.asList gives a fixed-size list, which is enough here because the lists are
            // only read.
            promoFromDateList = Arrays.asList(arr);
        }

        if (!promotionToDates.equals("")){
            String[] arr = promotionToDates.split(",");
            promoToDateList = Arrays.asList(arr);
        }

        int promoDates = promoFromDateList.size();

        int i = 0;
        boolean pActived = false;
        boolean pCheck;

        // yesterday is exactly 24 hours before now, the same cutoff vacuumPromotionTerm uses.
        Date yesterday = new Date(date.getTime()-86400000);
        Date fDate;
        Date tDate;
        try {
            while(i<promoDates) {
                fDate = yyyymmdd.parse(promoFromDateList.get(i));
                tDate = yyyymmdd.parse(promoToDateList.get(i));
                // The start is tested with before(now), so a range whose start day is today counts
                // as soon as that local day begins.
                pCheck = fDate.before(date) && tDate.after(yesterday) ;
                if (pCheck) {
                    pActived = true;
                    break;
                }
                i++;
            }

        } catch(Exception e) {
        };
        // false when nothing is stored, since promoDates is then 0 and the loop never runs.
        return pActived;
    }

	// Queues an access log whose URL is strURL + host + ".asp?id=<scrambled
	// record>&url=<invokeTo>&title=<invokeTitle>". invokeApp and DeviceControlFlg fill the
	// latitude and longitude slots of setLogFormat. The method returns false only for an empty
	// host; a null host or null string arguments throw before the try block catches anything.
	public Boolean LogAccessEvent(String host,String QRCodeId,String DeviceControlFlg,
			String invokeApp,String invokeTo,String invokeTitle) {
		// The lock is the single shared instance, so all Log methods and flush exclude each other.
		synchronized (this) {
			if (host.equals("")) return false;
			ContentValues cv = new ContentValues();
			StringBuffer sb = new StringBuffer("");
			try {
				// Only values that pass through getLatLongFormat as numbers keep the record at
				// fixed widths. For example, non-numeric invokeApp and DeviceControlFlg each add
				// just "2", and setLogFormat then pads the record with zeros to 70.
				sb.append(String.format("%s%s.asp?id=%s&url=%s&title=%s",
						strURL,host,
						URLEncoder.encode(fcCrypt(setLogFormat(QRCodeId, invokeApp,DeviceControlFlg)),"UTF-8"),
						
						URLEncoder.encode(invokeTo, "UTF-8"),
						URLEncoder.encode(invokeTitle,"UTF-8")
						));
				
			} catch (Exception e) {
				Log.d("QRLog", "exception="+e.getMessage());
				// On a build failure the entry is still queued with an empty URL, and flush skips
				// it without starting a task.
				sb.setLength(0);
			}
			// QRCode holds the raw code. QRLOGSearch passes it back to the delegate.
			cv.put("URL", sb.toString());
			cv.put("QRCode", QRCodeId);
			aryRequest.add(cv);
			return true;
		}
	}

	// Reads all lines and appends "\n" after each, so the text always ends with a newline unless
	// it is empty. If closing the stream fails, the whole result is discarded and "" is returned.
	public static String readItt(InputStream InputStream,String encode)
			throws IOException, UnsupportedEncodingException {
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();

		// The stream is closed below; the reader wrapping it is not closed separately.
		br = new BufferedReader(new InputStreamReader(InputStream, encode));
		String str = "";
		while ((str = br.readLine()) != null) {
			sb.append(str + "\n");
		}
		// Closing happens only after a full read; an IOException thrown by readLine leaves the
		// method before this point.
		try {
			InputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			sb.setLength(0);
		}
		return sb.toString();
	}
	
	// Builds the row that Parola stores for a scanned code. Each field is trimmed, so a null
	// argument throws NullPointerException. The method adds RegDate (the current local time) and
	// BrowserFlag.
	private ContentValues  setPromoData2ContentValues(String kw,String URL,String title,
				String image,String desc,String Origin,
				String expDate,String ADCont,String Action,
				String eSite,String lSite,String errSite,String startDate,String Promo,String QRCode) {

        // Read through MiscClass.GetXXX with default "0". QRLOGSearch may store "1" under this key
        // just before calling here, and flush resets it to "0" before the tasks start.
        String bFlg = MiscClass.GetXXX("LaunchSafari", "0", _context);
        ContentValues kc = new ContentValues();

		kc.put("kw", kw.trim());
		kc.put("TargetURL", URL.trim());
		kc.put("title", title.trim());
		kc.put("image", image.trim());
		kc.put("Description", desc.trim());
		kc.put("Origin", Origin.trim());
		kc.put("ExpDate", expDate.trim());
		kc.put("ADCONT",ADCont.trim());
		kc.put("ACTION",Action.trim());
		kc.put("E_URL", eSite.trim());
		kc.put("L_URL", lSite.trim());
		kc.put("ERR_URL", errSite.trim());
		kc.put("StartDate", startDate.trim());
		kc.put("PROMO", Promo.trim());
		kc.put("QR_Code",QRCode.trim());
		// RegDate uses a 24-hour, second-precision format, unlike the day-only format of the
		// campaign lists.
		SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
		Date date = new Date();
		kc.put("RegDate", yyyymmdd.format(date).toString());
        kc.put("BrowserFlag",bFlg);
        return kc;
	}

    // Downloads a campaign file and stores the first date range found in it. A null or blank
    // targetURL selects the debug or release file, depending on whether the build is debuggable.
    // Without a network it returns false and makes no request; otherwise it returns true whatever
    // the download gives.
    public static Boolean setPromotionTerm(final Context _context,String targetURL) {
        boolean isDebug = MiscClass.isDebuggable(_context);
        final String aURL;
        if (targetURL == null || "".equals(targetURL.trim())) {
            if (isDebug) {
                aURL = "https://promo-log.example/SQC20$PRE_X/PROMO_DATE_DEBUG.TXT";
            } else {
                aURL = "https://promo-log.example/SQC20$PRE_X/PROMO_DATE_Android.TXT";
            }
        } else {
            aURL = targetURL;
        }
		// The reachability check comes after the URL choice but before any request object is
		// built.
		if (!MiscClass.networkReachable(_context)) return false;

		// GetHTML hands the fetched body, or a failure message, to this callback. Error bodies
		// start with "!!!ERROR!!!".
		getHTMLCallBack ev = new getHTMLCallBack() {

			@Override
			public void onGetHTMLDone(String result) {
                boolean isDebug = MiscClass.isDebuggable(_context);
				String rs = result;
                // An empty or blank body ends the callback with only the debug log.
                if (rs != null && !rs.trim().equals("")) {
                    if (!rs.trim().startsWith("!!!ERROR!!!")) {
                        //例外発生時にどの段階で失敗したかを示す
                        int releaseNO = 0;
                        try {
                            // Matches two dates joined by a comma, with "/" or "-" separators, a
                            // year starting with 20, and one- or two-digit month and day, for
                            // example a line shaped like yyyy-M-d,yyyy/MM/dd. Only the first match
                            // is used.
                            Pattern pattern =
                                    Pattern.compile("(20\\d\\d[\\/-][012]?\\d[\\/-][0123]?\\d),(20\\d\\d[\\/-][012]?\\d[\\/-][0123]?\\d)", Pattern.MULTILINE);

                            // releaseNO records the last step reached, so the exception log shows
                            // where parsing stopped.
                            Matcher m = pattern.matcher(rs);
                            releaseNO = 1;
                            if (m.find()) {
                                releaseNO = 2;
                                String fromDate = m.group(1);
                                releaseNO = 3;
                                String toDatea = m.group(2);

                                releaseNO = 4;
									// Hyphens become slashes, so both separator styles fit the
									// single "yyyy/MM/dd" parser.
									String t1 = fromDate.replace("-", "/");
                                releaseNO = 5;
									String t2 = toDatea.replace("-", "/");

                                // SimpleDateFormat is lenient by default, so an out-of-range month
                                // or day rolls over instead of failing.
                                SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
                                releaseNO = 6;
                                Date dFrom = yyyymmdd.parse(t1);
                                releaseNO = 7;
                                Date dTo = yyyymmdd.parse(t2);
                                releaseNO = 99;
                                // Parsed values are at local midnight, so setQRPromotionTerm's
                                // duplicate check matches ranges it stored earlier.
                                setQRPromotionTerm(dFrom, dTo, _context);
                            } else {
                                if (isDebug) {
                                    Log.d("QRLog", "NOT Matched");
                                }
                            }
                        } catch (Exception e) {
                            Log.d("GetPROMOTERM:(x):",e.getLocalizedMessage() + "\nURL\n" + "phase=" + String.valueOf(releaseNO)+"\nclass="+e.getClass().toString());
                            // Replacing rs with an error text stops the setParm2Pref step below.
                            rs = "!!!ERROR!!!" + e.getLocalizedMessage() + "\nURL\n" + "phase=" + String.valueOf(releaseNO)+"\nclass="+e.getClass().toString()+"\n"+e.toString();
                        }

                        // Runs even when the file held no date match, as long as the body was not
                        // an error.
                        if (rs != null && !rs.trim().equals("") && !rs.startsWith("!!!ERROR!!!")) {
                            if (isDebug) {Log.d("QRLog","serv3:exec setParm2Pref");}
                            // Receives the whole original body, not only the matched range.
                            new setParm2Pref(_context).setParm2Prefs(result);

                        }
                    } else {
                        if (isDebug) {Log.d("QRLog","rs3="+rs);}
                    }
                }
                if (isDebug) {Log.d("QRLog","rs2="+(rs == null ? "--null--" : rs));}
			}

			@Override
			public void onGetHTMLFailure(String msg) {
				if (MiscClass.isDebuggable(_context)) {
					Log.d("QRLog", "onGetHTMLFailure" + msg);
				}
			}
		};

        String result;
		// The returned text is only logged; the stored range comes from the callback.
		result = new GetHTML(_context, aURL, ev).getHTML();
        if (isDebug) {
            Log.d("QRLog/(?)", ":"+result);
        }
        return true;
	}

	
	/**
	 * ログサイトをセットする
	 * @param psURL URL文字列
	 * @return 第１引数のURL文字列が非空の場合はTRUE,空ならFALSEを返す
	 */
	public Boolean setLogSite(String psURL) {
		// setLogSite takes the same lock as the Log methods. A site change therefore cannot
		// interleave with a URL being built.
		synchronized(this) {
			// An empty argument restores the default base and returns false; a null argument
			// throws NullPointerException.
			if ( psURL.equals("")) {
				// 空の場合は既定のログサイトを利用する
				strURL = "https://qrlog.example/";
				return false;
			} else {
				strURL = psURL;
				return true;
			}
		}
	}

	/**
	 * ログに必要なデータを整形する
	 * @param pData 入力データ
	 * @return 60桁超に整形したデータ
	 */
	protected String setLogFormat(String pData, String pLat, String pLng) {

		// Builds the plain digit record that fcCrypt scrambles. The layout is the code left-padded
		// with zeros to 20, latitude and longitude fields of 25 each, zeros up to 70, tuid, zeros
		// up to 120, a 5-digit app version and a 14-digit yyyyMMddHHmmss timestamp. With a code of
		// at most 20 digits and a tuid of at most 50 characters, that is 139 characters.
		StringBuffer sbPlain = new StringBuffer("");
		String strTemp;
		
		// A null or empty code becomes 20 zeros, which is what LogStartEvent gets.
		if (( pData == null) || pData.equals("")) {
			pData = "00000000000000000000";
		}
		sbPlain.append(pData);
		// Only left pads: "12345" becomes 15 zeros then "12345". A code longer than 20 is kept
		// whole and shifts every later field right.
		while ( sbPlain.length() < 20) {
			sbPlain.insert(0,"0");
		}
		// Uses the static _context for getLatLongFormat and for the MiscClass calls below, so
		// getSingleton must have run.
		strTemp = QRLog.getLatLongFormat(pLat, _context);
		sbPlain.append(strTemp);
		strTemp = QRLog.getLatLongFormat(pLng, _context);
		sbPlain.append(strTemp);

		// With two 25-character fields this adds nothing. It fills the gap when getLatLongFormat
		// returned its one-character "2".
		while ( sbPlain.length() < 70) {
			sbPlain.append("0");
		}
		// tuid is appended as it stands. fcCrypt later needs every character of the record to be a
		// digit.
		sbPlain.append(tuid.toString());

		// Fills to 120 after tuid. A tuid up to 50 characters fits; a longer one pushes the
		// version and timestamp further right.
		while (sbPlain.length() < 120) {
			sbPlain.append("0");
		}
		
		// アプリのバージョンを下５桁に揃える
		strTemp = "00000" + MiscClass.getAppVer(_context).replace(".", "");
		// Keeps the last five digits after the dots are removed: "1.2.3" becomes "00000123" and
		// then "00123".
		strTemp = strTemp.substring(strTemp.length() - 5,strTemp.length());
		sbPlain.append(strTemp);

		// The timestamp is local time to the second, 14 digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
		Date nowDate = new Date();
		sbPlain.append(sdf.format(nowDate));
		
		if ( MiscClass.isDebuggable(_context)) {
			Log.d("QRLog",sbPlain.toString());
		}
		return sbPlain.toString();
		
	}

    /**
     * STARTイベント これは、起動ごとに発行されなければならない
     */
    public Boolean LogStartEvent() {
		// Queues the start log, whose URL is strURL + "start.asp?id=<scrambled record>". The
		// record has an empty code, latitude and longitude, so it holds 20 zeros, two 25-zero
		// fields, tuid, version and time. QRLOGSearch skips reply parsing for start URLs.
		synchronized(this) {
			ContentValues	nvp = new ContentValues();
			String strPlain = "";
			// This first scramble runs outside the try block, so an exception here reaches the
			// caller.
			strPlain = setLogFormat("","","");
			
			strPlain = fcCrypt(strPlain);
			try {
				// Builds and scrambles a fresh record; the random part of fcCrypt makes it differ
				// from the one computed above. Only this value goes into the URL.
				strPlain = fcCrypt(setLogFormat("","",""));
				// The scrambled text is URL-encoded because the letter tables and headers are
				// passed through unchanged.
				nvp.put("URL", String.format("%sstart.asp?id=%s",strURL,URLEncoder.encode(strPlain,"UTF-8")));
			} catch (Exception ex) {
				Log.d("QRLog", "exception=" + ex.getMessage());
				nvp.put("URL", "");
			}
			
			// An empty QRCode marks the entry as having no code; failure callbacks for it receive
			// "".
			nvp.put("QRCode", "");   // QRコードは要らないのでブランク
			aryRequest.add(nvp);
			return true;

		}
    }

	/**
	 * QR読み取りログを発行する。失敗しても無視する。
	 */
	public Boolean LogQRRead(String pstrQRCode, String pstrLng, String pstrLat, Boolean pfFavorite, Boolean pfQRCode) {
		synchronized(this) {
			ContentValues	nvp = new ContentValues();
			String strPlain = "";

			// An empty code returns false and queues nothing; a null code throws
			// NullPointerException.
			if (pstrQRCode.equals("")) {
				return false;
			}
			
			try {
				String	logString = "";
				
				// Endpoint choice: a favourite always goes to bm_read. Otherwise a QR code goes to
				// qr_read and any other code to bc_read2. Only the qr_read and bc_read2 replies
				// are turned into promotion data by QRLOGSearch.
				if ( pfQRCode) {
					if ( pfFavorite == false) {
						logString = "%sqr_read.asp?id=%s";
					} else {
						logString = "%sbm_read.asp?id=%s";
					}
				} else {
					if ( pfFavorite == false) {
						logString = "%sbc_read2.asp?id=%s";
					} else {
						logString = "%sbm_read.asp?id=%s";
					}
				}

				// Non-digit characters in the code reach fcCrypt and make it throw. The handler
				// below then stores an empty URL, which flush skips.
				strPlain = setLogFormat(pstrQRCode, pstrLat, pstrLng);

				strPlain = fcCrypt(strPlain);

				// The pattern supplies both %s slots: the base URL and the encoded scrambled
				// record.
				nvp.put("URL", String.format(logString,strURL,URLEncoder.encode(strPlain,"UTF-8"))); 
			} catch (Exception ex) {
				Log.d("QRLog", "exception=" + ex.getMessage());
				nvp.put("URL", "");
			}
			// Stored even when the URL is empty, so the entry keeps its code.
			nvp.put("QRCode", pstrQRCode);
			aryRequest.add(nvp);
			return true;
		}
	}
	
	/**
	 * ロギング用関数を提供する<br>
	 * @param psCommand ログサイト上のコマンド
	 * @param psQRCode QRコード
	 * @param psExtra 付加情報
	 * @return コマンドが空ならFALSE
	 */
	
	public Boolean LogEvent(String psCommand,String psQRCode, String psExtra) {
		synchronized(this) {
			ContentValues	nvp = new ContentValues();
			// An empty command returns false; a null command or null psQRCode or psExtra throws,
			// because encode and equals run on them.
			if ( psCommand.equals("")) {
				return false;
			}
			try {
				// Unlike the other Log methods, nothing is scrambled: tuid goes in plain, and
				// psCommand is appended as a path with no suffix, so it carries its own extension.
				nvp.put("URL", String.format("%s%s?id=%s&v=%s&qr=%s&url=%s",strURL,psCommand,tuid.toString(),URLEncoder.encode(strSystem,"UTF-8"), URLEncoder.encode(psQRCode,"UTF-8"), URLEncoder.encode(psExtra,"UTF-8")));
			} catch (Exception ex) {
				Log.d("QRLog", "exception=" + ex.getMessage());
				nvp.put("URL", "");
			}
			nvp.put("QRCode", psQRCode);
			aryRequest.add(nvp);
			return true;
		}
	}

	// Same reading as readItt: each line gets "\n", and the result is emptied if close fails.
	// QRLOGSearch uses it for response bodies.
	protected String readIt(InputStream stream, String charset) throws IOException, UnsupportedEncodingException {
		StringBuffer buff = new StringBuffer();
		BufferedReader br = null;
		// The charset name is used as given. An unknown name throws UnsupportedEncodingException
		// before any reading.
		br = new BufferedReader(new InputStreamReader(stream,charset));;
		String	line = null;
		// Windows line ends still split correctly, since readLine strips "\r\n" as well as "\n".
		while ( (line = br.readLine()) != null) {
			buff.append(line + "\n");
		}
		// Runs only after the whole body is read. Failing to close discards the body, and
		// onPostExecute then sees "".
		try {
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			buff.setLength(0);
		}
		return buff.toString();
	}
	/**
	 * ログのエンドポイントへ非同期で接続する
	 */
	private class QRLOGSearch extends AsyncTask<String, Void, String> {
		/**
		 * Tag for this task's exception logs.
		 */
		final private String TAGS = "QRLOGSearch";
		/**
		 * Context passed by flush. doInBackground also uses it as a lock.
		 */
		Context	_context = null;
		SharedPreferences	preferences = null;
		/**
		 * The queue entry this task sends. onPostExecute reads its "URL" and "QRCode".
		 */
		ContentValues	nvp;

        /**
         * Runs on the thread calling flush, before aryClear. The task therefore keeps its own
         * reference to the entry after the queue is emptied.
         */
        public QRLOGSearch(Context context, int i,SharedPreferences preferences) {
        	this._context = context;
        	// i must be a valid index into aryRequest at construction time.
        	this.nvp = aryRequest.get(i);
        	this.preferences = preferences;
        }

		 @Override
        protected void onPreExecute() {
        }
		/**
		 * reset needs a stream that supports mark. On one that does not, it throws IOException
		 * before reading.
		 */
		protected String readItN(InputStream stream, String charset) throws IOException, UnsupportedEncodingException {
			stream.reset();
			StringBuffer buff = new StringBuffer();
			BufferedReader br = null;
			br = new BufferedReader(new InputStreamReader(stream,charset));;
			String	line = null;
			while ( (line = br.readLine()) != null) {
				buff.append(line + "\n");
			}
			return buff.toString();
		}

		/**
	     * ＵＲＬへHTTP接続を行う
	     */
	    @Override
		protected String doInBackground(String... aUrl) {
	        // Without a network the task returns "". onPostExecute treats that as a failure when a
	        // delegate is set.
	        if (!MiscClass.networkReachable(_context)) {
	            return "";
	        }

	        String			strRet = "";
	        InputStream			is = null;
	        URL					url = null;
	        String 				strURL = "";
	        Integer				response = -1;
	        int					phase = 0;

	        // Only the first URL argument is used; flush passes exactly one.
	        if (aUrl.length > 0) {
	        	strURL = aUrl[0].trim();
	        }
			// A blank URL returns "", which also counts as a failure in onPostExecute.
			if (strURL.equals("")) return "";
	        
			// A malformed URL returns "" with no "!!!ERROR!!!" prefix, so onPostExecute reports it
			// through QRLogActionFailure.
			try {
		        url = new URL(strURL);
			} catch (MalformedURLException muex) {
				muex.printStackTrace();
	        	Log.d(TAGS + ":" + "QRLOGSe(URL",muex.getLocalizedMessage() + '\n' + strURL + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + muex.getClass().toString());
	        	return strRet;
			}
	        
	    	// Tasks created with the same Context object wait for each other here, so their
	    	// requests do not overlap.
	    	synchronized(_context) {

	    		boolean fDebug = MiscClass.isDebuggable(_context);
	    		
		        HttpURLConnection conn = null;
		        try { 
		        	conn = (HttpURLConnection) url.openConnection();
		        	// Connect and read each time out after 10 seconds. A timeout lands in the
		        	// IOException handler as an "!!!ERROR!!!" text.
		        	conn.setConnectTimeout(10000);
		        	conn.setReadTimeout(10000);
			        phase = 1;

			        /**
			         * url connection (HTTP METHOD GET)<br>
			         */
			        conn.setRequestMethod("GET");
			        conn.setDoInput(true);
			        conn.connect();
			        phase = 3;
			        
					// The phase number shows how far the request got. For example, phase 3 in an
					// error text means connect succeeded but reading the status failed.
					response = conn.getResponseCode();
					phase = 4;
			        // Only 200 reads the body. Every other status becomes "!!!ERROR!!!" plus the
			        // code, for example "!!!ERROR!!!404".
			        if ( 200 == response) {
			        	
			        	phase = 11;
				        is = conn.getInputStream(); 
				        String cs = conn.getContentEncoding();
				        String he = conn.getHeaderFields().toString();
				        if (fDebug) {
				        	Log.d("QRLog","CHARSET=" + cs);
				        }
				        if (fDebug) {
				        	Log.d("QRLog","headers=" + he);
				        }
				        // The body is decoded as UTF-8 whatever the headers say. Content-Encoding
				        // is only logged.
				        strRet = readIt(is,"UTF-8");
			        }
			        else {
				        Log.e("QRLOGSearch","Status=" + String.valueOf(response));
			        	// Bodies with this prefix do not match any failure prefix in
			        	// onPostExecute. For a qr_read URL they fall through to line parsing and
			        	// are reported there with icErrCode -1.
			        	strRet = "!!!ERROR!!!" + String.valueOf(response);
			        }
			        
				} catch (MalformedURLException muex) {
		        	Log.d(TAGS + ":" + "(MALURL):",muex.getLocalizedMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + muex.getClass().toString());
		        	// The error text spans several lines: message, "(URL)", phase, class and the
		        	// exception string.
		        	strRet = "!!!ERROR!!!" + muex.getLocalizedMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + muex.getClass().toString() + '\n' + muex.toString();
			    } catch (IOException ioex) {
		        	Log.d(TAGS + ":" + "(IOEXC):",ioex.getLocalizedMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + ioex.getClass().toString());
		        	strRet = "!!!ERROR!!!" + ioex.getLocalizedMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + ioex.getClass().toString() + '\n' + ioex.toString();
			    } catch (Exception ex) {
		        	Log.d(TAGS + ":" + "(?):",ex.getMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + ex.getClass().toString());
		        	strRet = "!!!ERROR!!!" + ex.getLocalizedMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + ex.getClass().toString() + '\n' + ex.toString();
				} finally {
					// The connection is always released, whatever the outcome.
					if ( conn != null) conn.disconnect();
				}
			}
	        return strRet;
	    }

	    @Override
	    protected void onPostExecute(String strRet) {
			// -1 stays as the error code when the reply does not have 15 or 16 lines.
			int		icErrCode = -1;
			
			if ( MiscClass.isDebuggable(_context)) {
				Log.d("QRLog","got string=" + strRet);
			}
			
			// With a delegate set, a null or empty reply, one starting with "ERROR:", or one
			// starting with any digit 1 to 6 goes to QRLogActionFailure and nothing else runs. For
			// example, a body beginning "101" lands here. Without a delegate these replies
			// continue into the checks below.
			if (( delegate != null) && (( strRet == null) || strRet.equals("") || strRet.startsWith("ERROR:") ||
				 strRet.startsWith("4") ||
				 strRet.startsWith("2") ||
				 strRet.startsWith("3") ||
				 strRet.startsWith("6") ||
				 strRet.startsWith("5") ||
				 strRet.startsWith("1")
			)) {
				// Error code -1, the raw reply, and the entry's code and URL are passed on.
				delegate.QRLogActionFailure(-1,strRet,nvp.getAsString("QRCode"),nvp.getAsString("URL"));
				return;
			}
			// Start logs are excluded first. Of the rest, only qr_read and bc_read2 URLs are
			// parsed; bm_read and LogEvent replies end here with no callback.
			if ( nvp.getAsString("URL").contains("/start.asp?") == false) {
				//
				// コンテキスト依存（非QRコンテキスト）を除外
				//
				if ( nvp.getAsString("URL").contains("/qr_read.asp?") || 
						nvp.getAsString("URL").contains("/bc_read2.asp?") ) {

					// Without a delegate the reply is not parsed and Parola is left untouched.
					if ( delegate != null) {

						String	strQR = nvp.getAsString("QRCode");
						
						// String.split drops trailing empty strings, so the final "\n" that readIt
						// adds does not count as a line. A body of 15 lines gives count 15.
						String aryLines[] = strRet.split("\\n");
						int		count = aryLines.length;
						
						Log.d("QRLog","#" + String.valueOf(count) + "#");
						if (( count == 15) || ( count == 16)) {
							Log.d("QRLog","#" + aryLines[14] + "#");
							// 0から始まるのが正常系
							if ( aryLines[14].trim().startsWith("0") == false) {
								//
								// デバッグ時はテスト用のコードも有効とする
								//
								if ( MiscClass.isDebuggable(_context)) {
									// In a debuggable build this text is only logged; the user
									// sees nothing.
									Log.d("QRLog","QR CODE VALIDITY CHECK(DEBUG)" + '\n' + String.format("このQRコードはテスト用です。\nQR=%s", strQR) );
									icErrCode = 0;
								} else {
									// 101 is the value of __STATUS_NOQR_ERROR__.
									icErrCode = 101;
								}
							} else {
								icErrCode = 0;
							}
							if ( icErrCode == 0) {
								if (( count == 16) && ( aryLines[5].startsWith("1"))) {
									SetXXX("1", "LaunchSafari", preferences);
								}							
							}

						}

						// Parola receives either the new row or a clear, so a failed scan does not
						// leave the previous code's data in place.
						Parola	pclP = new Parola(_context);

						// URLデータをParsedDataと見做す
						if ( icErrCode == 0) {
							ContentValues		contentValues = null;

							contentValues = setPromoData2ContentValues(
									aryLines[7], aryLines[8],
									aryLines[1], aryLines[2],
									"based upon QR",
									aryLines[6],
									aryLines[13],
									aryLines[3],
									aryLines[4],
									aryLines[9], aryLines[10],
									aryLines[11], aryLines[12],
									aryLines[5],
									strQR);

							
							// A rejected row sets the code to 101 and clears Parola, just like a
							// failed line-14 check.
							Boolean	fRet = ParseQR.checkPromoData2(contentValues, _context);

							if ( MiscClass.isDebuggable(_context)) {
								Iterator<Map.Entry<String,Object>>	It = contentValues.valueSet().iterator();
								while ( It.hasNext()) {
									Map.Entry<String,Object> entry = It.next();
									Log.d("QRLog",String.format("key=%s,Value=%s", entry.getKey(), contentValues.getAsString(entry.getKey())));
								}
							}

							// Only an accepted row is stored as the temporary keyword entry.
							if ( fRet == true) {
								pclP.setParolaTMPkw(contentValues);
							} else {
								// 101 here has the same meaning as a failed line-14 check, from
								// the delegate's point of view.
								icErrCode = 101;
								pclP.ClearParolaTMP();
							}
						
						} else {
							// Reached for 101 and for -1 (a reply without 15 or 16 lines).
							pclP.ClearParolaTMP();
						}

						// On success the delegate gets 0, the raw reply and the code.
						if ( icErrCode == 0) {
							delegate.QRLogAction(icErrCode, String.format("%s",strRet),strQR);
						} else {
							if ( strRet.startsWith("ERROR:")) {
								delegate.QRLogAction(icErrCode, String.format("%s",strRet),strQR);
							} else if ( strRet.startsWith("101")) {
								delegate.QRLogAction(icErrCode, String.format("ERROR:%s",strRet),strQR);
							} else {
								// Failures get an "ERROR:<code> " prefix. For example, code 101
								// with body "xyz" gives "ERROR:101 xyz", and an error body from
								// doInBackground gives "ERROR:-1 !!!ERROR!!!...".
								delegate.QRLogAction(icErrCode, String.format("ERROR:%d %s", icErrCode, strRet),strQR);
							}
						}
					}
				}
			}
			
	        super.onPostExecute(strRet);
	    }
	}

	// Clears without the instance lock; flush calls it while already holding that lock.
	public void aryClear() {
		aryRequest.clear();
	}
	
	/**
	 * ログが存在するかどうかを返す
	 * @return ログが存在する場合はTRUE
	 */
	public Boolean isLogging() {
		// Same lock as the Log methods, so the size read cannot overlap an append.
		synchronized(this) {
			if ( aryRequest.size() >  0) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	// Starts one background request per queued entry with a non-empty URL, then empties the queue.
	// It returns false when nothing was queued. Tasks finish later and report through the
	// delegate; flush does not wait for them.
	public Boolean flush() {
		synchronized(this) {

			// isLogging takes the same lock; Java monitors are re-entrant, so this nested call
			// does not block.
			if ( isLogging() == false) {
				return false;
			}

			SharedPreferences	preferences = PreferenceManager.getDefaultSharedPreferences(_context);

			SetXXX("0", "LaunchSafari", preferences);

			// The size is read on every pass, but the Log methods need the lock this method holds,
			// so the queue cannot grow during the loop.
			for ( int i = 0; i < aryRequest.size(); i++) {
				
				// In a dry run URLs are only logged, and the entries are still dropped by aryClear
				// below.
				if ( PrefCls.__QR_DRYRUN__) {
					Log.d("QRLog",String.format("QR dry run=%s", aryRequest.get(i).getAsString("URL")));
				} else {
					if ( MiscClass.isDebuggable(_context)) {
						Log.d("QRLog",String.format("QR run=%d", i));
					}
					// Every Log method puts "URL", so this check only guards entries created some
					// other way.
					if ( aryRequest.get(i).containsKey("URL")) {
						// Entries whose URL could not be built get no task.
						if ( aryRequest.get(i).getAsString("URL").equals("") == false) {
							if ( MiscClass.isDebuggable(_context)) {
								Log.d("QRLog",String.format("QR run=%s", aryRequest.get(i).getAsString("URL")));
							}
							// The task reads its entry here, by index, before the queue is cleared
							// below.
							QRLOGSearch	qrsTask = new QRLOGSearch(_context, i, preferences);
							qrsTask.execute(aryRequest.get(i).getAsString("URL"));
						}
					}
				}
			}
			// Entries are dropped whether or not their requests succeed; nothing is retried.
			aryClear();
			return true;
		}
	}
	
	// Returns the base currently used for new log URLs. Entries already queued keep the base they
	// were built with.
	public String getLogSite() {
		synchronized(this) {
			return strURL;
		}
	}

	// Returns the device id, or a fixed 40-digit string while the id is null or empty. Unlike
	// getSingleton's cache check, it also handles a null tuid.
	public String getTuID() {
		if (( tuid == null) || ( tuid.equals(""))) {
			// The fallback is all digits, so a record built with it would still pass fcCrypt's
			// digit parsing.
			return "1830586337227967198101455773531435051904";
		}
		return tuid;
	}
	
	// Returns the help URL from MiscClass.reformParms. The same template, with __VER__, __LANG__,
	// __DEVICE__ and __TYPE__ placeholders, is passed as both of its URL arguments.
	public static String getHelp(Context context) {
		String sRet = "";
		
		// Both template arguments are identical, so the help URL is the same whichever of the two
		// reformParms picks.
		sRet = MiscClass.reformParms(context,
				     "http://help.example/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__" ,
				     "http://help.example/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__" );
		
		return sRet;
	}
}
