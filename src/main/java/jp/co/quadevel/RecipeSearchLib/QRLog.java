package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import java.util.ArrayList;

/**
 * SQC20用 QRログクラス.
 */
@SuppressLint({ "DefaultLocale" })
public class QRLog {
	private static final String TAG = "QRLog";

	// Created during class initialisation, so the constructor runs before the initializers of the
	// static fields declared below this one.
	private static QRLog QRLog_ = new QRLog(); // 自インスタンス
	private static Context _context = null; // コンテキスト
	private static String strURL = ""; // 接続先URL
	private static String tuid = ""; // 端末ユニーク
	private static String strSystem = ""; // システムST
	public static final String __QR_LOCAL_CTL_FIELD__ = "http://localhost/SR/PROMO_DATE_DEBUG.TXT"; // キャンペーンファイル(ローカルデバッグ用)
	public static final String __QR_PROMO_CTL_FILED__ = "https://qrlog.example/SQC20$PRE_X/PROMO_DATE_DEBUG.TXT"; // キャンペーンファイル(リモートデバッグ用)
	public static final String __QR_PROMO_CTL_FILE__ = "https://qrlog.example/SQC20$PRE_X/PROMO_DATE_Android.TXT"; // キャンペーンファイル
	private static final String __QR_LOGGING_SITE__ = "https://qrlog.example/"; // SQC20側 接続先URL

	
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


	private static final String _DEF_KEY_TODATE = "promotionToDate";//有効期間(To)
	private static final String _DEF_KEY_FROMDATE = "promotionFromDate";//有効期間(From)
	
	public static final String __STATUS_OK__ = "0";
	public static final String __STATUS_LENGTH_ERROR__ = "1";
	public static final String __STATUS_CRYPT_ERROR__ = "2";
	public static final String __STATUS_CRYPTON_ERROR__ = "3";
	public static final String __STATUS_CHECK_ERROR__ = "4";
	public static final String __STATUS_DATE_ERROR__ = "6";
	// Time error is 5 and date range error is 6, so the codes do not follow declaration order.
	public static final String __STATUS_TIME_ERROR__ = "5";
	public static final String __STATUS_NOQR_ERROR__ = "101";
	
	private static String[] arCrypt; // ログシャッフル用 0-9&Null
	
	private static QRLogCallBack delegate = null;

	private static ArrayList<ContentValues> aryRequest;

	private static int iShuffle[][];
	private static int iReshuffle[][];
	
	/**
	 * コンストラクタ.
	 */ 
	private QRLog() {
		aryRequest = new ArrayList<ContentValues>();
		strURL = __QR_LOGGING_SITE__;
		arCrypt = new String[11];
		delegate = null;
		iShuffle = new int[11][151];
		iReshuffle = new int[11][151];
		
		fcShuffleSet();
	}

	/**
	 * キャンペーン期間をクリアする.
	 * @param context コンテキスト
	 * @return Boolean
	 */
	public static Boolean clearPromotionTerms(Context context) {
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
		SharedPreferences.Editor editor = sp.edit();
		// A null value is stored as an empty string, so the key always holds a String.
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
		int ii, iii, num;
		StringBuffer acrp = new StringBuffer("");
		StringBuffer tempS = new StringBuffer("");
		StringBuffer tempS1= new StringBuffer("");
		StringBuffer charTbl = new StringBuffer("");
		String tempCharTbl = "";
		int charTbl_i = 0;

		// キャラクタテーブル作成
		ii = (int)(Math.random() * 10) % 10 + 1;
		// ii and iii each fall in 1..10. ii picks the character table arCrypt[ii] and iii picks
		// the shuffle row iShuffle[iii].
		iii = (int)(Math.random() * 10) % 10 + 1;
		if (ii == 10){
			// TBL0
			charTbl_i = (int)(Math.random() * 10) % 9;
			acrp.append("401rgbzw2amseo9cnixtpyvhj87kl63q5duf".substring(charTbl_i, charTbl_i+1));
		} else {
			// TBL1-10
			charTbl_i = (int)(Math.random() * 10) % 3 + (ii-1) * 3 + 9;
			// For ii 1..9 the marker comes from positions 9+3(ii-1)..11+3(ii-1). For example, ii=4
			// gives 18..20, and ii=9 reaches 35, the last of the 36 characters.
			acrp.append("401rgbzw2amseo9cnixtpyvhj87kl63q5duf".substring(charTbl_i, charTbl_i+1));
		}
		if (iii == 10){
			// TBL0
			charTbl_i = (int)(Math.random() * 10) % 9;
			tempS1.append("401rgbzw2amseo9cnixtpyvhj87kl63q5duf".substring(charTbl_i, charTbl_i+1));
		} else {
			// TBL1-10
			charTbl_i = (int)(Math.random() * 10) % 3 + (iii-1) * 3 + 9;
			tempS1.append("401rgbzw2amseo9cnixtpyvhj87kl63q5duf".substring(charTbl_i, charTbl_i+1));
		}
		// arCrypt[ii] is indexed with the same position scheme, so it needs at least 36
		// characters.
		charTbl.append(arCrypt[ii]);
		
		// 設定
		tempS.append(Code);
		tempS.append(getNumberRandom(9));

		int length = tempS.length();
		// Pads with zeros up to 148 digits; a longer input is left as is.
		for (int i=length; i<=147;i++)
		{
			tempS.append("0");
		}
		
		// ToCheck
		length = tempS.length();
		int checkA = 0;
		int checkB = 0;
		for(int i=0; i<=length-1; i++)
		{
			// Every character must be a decimal digit, or Integer.valueOf throws
			// NumberFormatException.
			checkA = checkA + Integer.valueOf(tempS.toString().substring(i, i+1));
			if(i%2==1){
				// Odd positions add the tens complement. For "12", checkA = 3 and checkB = 1 +
				// (10-2) = 9.
				checkB = checkB + (10 - Integer.valueOf(tempS.substring(i, i+1)));
			}
			else{
				checkB = checkB + Integer.valueOf(tempS.substring(i, i+1));
			}
		}
		
		// ToCheck Set
		checkA = checkA % 10;
		checkB = checkB % 10;
		// The two check digits bring a padded body to 150 digits.
		tempS.append(String.format("%d%d", checkA, checkB));
		
		// ToConvert
		tempCharTbl = "";
		length = tempS.length();
		for(int i=0; i<=length-1; i++)
		{
			num = Integer.valueOf(tempS.substring(i, i+1));
			// 0 as Null
			if (num == 0) {
				charTbl_i = (int)(Math.random() * 10) % 9;
			} else {
				// Digit 0 uses table positions 0..8 and digit n uses 9+3(n-1)..11+3(n-1). The
				// random pick lets the same digit map to different characters.
				charTbl_i = (int)(Math.random() * 10) % 3 + (num-1) * 3 + 9;
			}
			tempCharTbl = tempCharTbl + charTbl.substring(charTbl_i, charTbl_i+1);
		}
		
		// ToApptend
		tempS.delete(0, tempS.length());
		tempS.append("");
		length = tempCharTbl.length();
		for(int i=0; i<=length-1; i++)
		{
			// Shuffle entries are 1-based and read from column 1. The 151-column row limits the
			// body to 150 characters, and entries must lie within 1..length.
			tempS.append(tempCharTbl.subSequence(iShuffle[iii][i+1]-1, iShuffle[iii][i+1]-1+1));
		}
		
		// PreA,PreBtoApptend
		tempS.insert(0, tempS1.toString());
		// Inserting acrp last puts the ii marker first and the iii marker second, giving 152
		// characters for a 150-digit body.
		tempS.insert(0, acrp.toString());
		return tempS.toString();
	}

}
