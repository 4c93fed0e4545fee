/*
 * Keeps per-type reward counters (daily visit, search, bookmark) in the default SharedPreferences
 * and decides when a Kiip moment may be saved. The add methods raise a counter. The isAchieved
 * methods compare it with a threshold and check the stored recent-reward date. The startKiip
 * methods check those results, save the moment through the Kiip singleton, then record the reward
 * and lower the counter by its threshold. All state lives in preference keys shared by every
 * method, apart from currentThreashold, which isAchieved refreshes from storage. Counters are
 * zeroed on the next add once the last counting date is missing, malformed or at least 31 days
 * old.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragment;
import me.kiip.sdk.Poptart;

/**
 * KIIPラッパークラス
 * （ユーザのお祝いへの貢献）
 */
public class KiipWrapper {
	final static String TAG = "KiipWrapper";
	private Context _context = null;
	/**
	 * フラグメント
	 */
	private KiipFragment fragment = null;
	/**
	 * フラグメント2
	 */
	private KiipFragment fallbackFragment = null;

	/**
	* デバッグ情報出力可否
	*/
	private boolean debuggable=false;

	/*----- Kiip関係の設定開始-----*/

    /*------KIIP用　Const------*/
    private static final int DEF_KIIP_DAY_PT_INIT = 10;		// 日数精算閾値の初期値
    /**
     * Thresholds used when no threshold is stored under the DEFKIIP...THREASHOLD keys: a counter
     * must reach 10 days, 20 searches or 10 bookmarks.
     */
    private static final int DEF_KIIP_SCH_PT_INIT = 20;		// 検索閾値の初期値
    private static final int DEF_KIIP_BKM_PT_INIT = 10;		// お気に入り閾値の初期値
    private static final String DEF_KIIP_DAY_PT="DEFKIIPDAYCOUNTINGTHREASHOLD";	// 日数閾値のSetttings上のキー
    /**
     * Both keys hold the last reward: a yyyy-MM-dd date string and an int recorded alongside it.
     */
    private static final String DEF_KIIP_RECENT_ACHIEVED="DEIFKIIPRECENTACHIEVED";
    private static final String DEF_KIIP_RECENT_ACHIEVED_C="DEIFKIIPRECENTACHIEVEDC";
    private static final String DEF_KIIP_SCH_PT="DEFKIIPSCHCOUNTINGTHREASHOLD";		// 検索閾値のSetttings上のキー
    private static final String DEF_KIIP_BKM_PT="DEFKIIPBKMCOUNTINGTHREASHOLD";		// お気に入り閾値のSetttings上のキー
    private static final String DEF_KIIP_LASTDATE = "DEFKIIPLASTDATING";		// KIIP最終チェック日のSetting上のキー
	private static final String DEF_KIIP_COUNT = "DEFKIIPCOUNTING";			// 今日のKIIPカウントのSetting上のキー
	private static final String DEF_KIIP_COUNT_SCH = "DEFKIIPCOUNTINGSEARCH";			// 検索KIIPカウントのSetting上のキー
	private static final String DEF_KIIP_COUNT_BKM = "DEFKIIPCOUNTINGBOOKMK";			// お気に入りKIIPカウントのSetting上のキー

	/**
	 * IDと値の対応表
	 */
	final String[] achievementTable ={
			"id_5","1",
			"id_10","15",
			"id_20","30",
			"id_50","45",
			"id_100","60",
			"id_120","90",
			"id_140","120",
			"id_160","150",
			"id_180","180"
	};
	/**
	 * 種別キーとIDの対応表
	 */
	final String[] counterKeyTable={
			"Day_pt",	"day",
			"Search_pt","sch",
			"Book_pt","bkm"
	};
	/**
	 * 有効日控除
	 */
	final int __THREASHOLD__ = 5;

	/**
	 * Kiipを保持可能な日数
	 */
	final int __MAX_KEEP_DAYS__ = 31;// 31日までもつ

	/**
	 * KIIPの増分
	 */
	final int __KIIP_STEP__=5; // 5ポイントづつあげてみる

	/**
	 * KIIPを日本語使用者以外に表示するかどうか
	 */
	final Boolean __KIIP_ONLY_FOR_JAPANESE__=false;

	/**
	 * 褒章システムの上限閾値
	 */
	final int __MAX_POINT__=180+5;

	/**
	 * 褒章システムの下限閾値
	 */
	final int __MIN_POINT__=1;

	/**
	 * 内部閾値カウンタ
	 */
	private int	 	 currentThreashold=0;
	/**
	 * 動作状態
	 */
	private Boolean kiipReady=true;

	/**
	 * Kiip発現有効状態
	 */
	private boolean result;

	/**
	 * デバッグ実行中状態（InSession）
	 */
	private boolean inSession;

	/**
	 * IDテーブル
	 */
	private LinkedHashMap<String,String> idByType=new LinkedHashMap<>();

	/*----- Kiip関係の設定ここまで-----*/
	/**
	 * デフォルトのキー種別を取得
	 * @param type 種別
	 * @return 種別キー
	 */
	private String DEFKEY_TYPE(kiip_ctr type) {
		// Maps a counter type to the short key ("day", "sch", "bkm") that idByType uses to look up
		// the moment ID.
		String def;
		if (type == kiip_ctr.day) 	def = "day";
		else if (type == kiip_ctr.sch) def = "sch";
		else  def = "bkm";
		return def;

	}

	/**
	 * 種別ごとの閾値の初期値を取得
	 * @param type 種別
	 * @return 閾値の初期値
	 */
	private int DEFPOINT(kiip_ctr type)
	{
		// Returns 20 for sch and 10 otherwise, so day and bkm share the 10-point initial
		// threshold.
		int ret = DEF_KIIP_DAY_PT_INIT;
		if (type == kiip_ctr.day) 	ret = DEF_KIIP_DAY_PT_INIT;
		else if (type == kiip_ctr.sch) ret = DEF_KIIP_SCH_PT_INIT;
		return ret;
	}
	/**
	 * 種別ごとの閾値の設定用キーを取得
	 * @param type	kiip_ctrの具体種別
	 * @return　設定キー
	 */
	private String DEFPT_TYPE(kiip_ctr type) {
		String str ;
		// Preference key under which a per-type threshold override is read; nothing in this class
		// writes it.
		if (type == kiip_ctr.day) 	str  = DEF_KIIP_DAY_PT; // 日数確認Kiip
		else if (type == kiip_ctr.sch) str  = DEF_KIIP_SCH_PT; // 検索Kiip
		else str  = DEF_KIIP_BKM_PT; // ブックマークKiip
		return str;
	}
	/**
	 * 種別ごとにSettings上のキーを参照
	 * @param type	kiip_ctrの具体種別
	 * @return　Settings上のKEY
	 */
	private String DEFTYPE(kiip_ctr type) {
		String str;
		// Preference key holding the running count for the type.
		if (type == kiip_ctr.day) 	str = DEF_KIIP_COUNT; // 日数確認Kiip
		else if (type == kiip_ctr.sch) str = DEF_KIIP_COUNT_SCH; // 検索Kiip
		else  str = DEF_KIIP_COUNT_BKM; // おきにりKiip
		return str;
	}

	/**
	 * Kiip種別
	 */
	enum kiip_ctr{
		/**
		 * Counter types: daily visits, searches and bookmarks.
		 */
		day,sch,bkm
	}

	/**
	 * コンストラクタ
	 * @param c コンテキスト
	 * @param fg フラグメント
	 * @param fg2 フラグメント2
	 */
	public KiipWrapper(Context c,KiipFragment fg,KiipFragment fg2)
	{
		this._context = c;

		// Cached once for the short logging wrappers; most other methods call
		// MiscClass.isDebuggable again each time.
		debuggable= MiscClass.isDebuggable(c);

		inSession = false;
		result = true;
		currentThreashold = 0;

		kiipReady = true;
		// 設定IDテーブルの作成
		idByType = new LinkedHashMap<String,String>();

		//　設定表からIDのペアを取り出す
		for( int i=0;i<counterKeyTable.length;i=i+2){
			// The table lists ID before short key, so the pair is inverted here, giving
			// "day"→"Day_pt", "sch"→"Search_pt" and "bkm"→"Book_pt"; these values are the moment
			// IDs passed to Kiip.
			String key1 = counterKeyTable[i+1];
			String value = counterKeyTable[i];
			idByType.put(key1,value);
		}
		if(MiscClass.isDebuggable(c)) Log.d(TAG,"KiipWrapper Started");

		this.fragment = fg;
		this.fallbackFragment = fg2;
	}


	/**
	 * 現在の閾値を取得
	 * @param type	種別
	 * @return 閾値
	 */
	private int getCurrentAchievement(kiip_ctr type)
	{
		int count=0;
		// The early return to -1 can happen only when __KIIP_ONLY_FOR_JAPANESE__ is true; with it
		// false, every language gets through.
		if(!MiscClass.isPrefLangJapanese() && __KIIP_ONLY_FOR_JAPANESE__) // 日本語じゃないなら表示しない設定の場合
			return -1;

		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);
		try
		{
			// A missing key yields the type's initial threshold rather than 0, so on a fresh
			// install the search counter reads 20. If the read throws, 0 is returned.
			count = st.getInt(DEFTYPE(type),DEFPOINT(type));
		}
		catch (Exception e) {
			Log.e(TAG, String.format("error at getCurrentAchievement:%s",e.getLocalizedMessage()));
		}
		finally {
		}

		return count;
	}


	/**
	 * KIIPのIDを取得する<br>
	 * 種別無しのもの
	 * @return　ID
	 */
	private String getID()
	{
		return getID( kiip_ctr.day);
	}


	/**
	 * 最後に獲得した褒章を取得
	 * @return「カウント,日付」
	 */
	private String getRecentAchievement()
	{
		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);
		// Builds "count,date", for example "1," when no date was recorded.
		int count = st.getInt(DEF_KIIP_RECENT_ACHIEVED_C,0);
		String  date = MiscClass.GetXXX(DEF_KIIP_RECENT_ACHIEVED,"",_context);
		if(date == null)  date = "";
		return String.format("%d,%s",count,date);
	}

	/**
	 * 最後に獲得したKIIPを記録しておく
	 * @param date	日付
	 */

	private void setResentAchievement(Date date)
	{
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		fmt.setTimeZone(TimeZone.getTimeZone("JST"));
		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);

		// Stores the currentThreashold field, so it reflects whatever the last isAchieved call
		// read.
		MiscClass.SetXXX(currentThreashold,DEF_KIIP_RECENT_ACHIEVED_C,st);
		MiscClass.SetXXX(fmt.format(date),DEF_KIIP_RECENT_ACHIEVED,st);

		st.edit().commit();
	}

	/**
	 * 獲得カウントのクリア
	 */
	public void ClearAchievement()
	{
		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);
		// Removes the counter, last-date and recent-reward keys, unlike ResetAchievementCount,
		// which only writes zeros and keeps the dates.
		MiscClass.ClearXXX(DEF_KIIP_COUNT,st );
		MiscClass.ClearXXX(DEF_KIIP_COUNT_SCH,st );
		MiscClass.ClearXXX(DEF_KIIP_COUNT_BKM,st);
		MiscClass.ClearXXX(DEF_KIIP_LASTDATE,st );
		MiscClass.ClearXXX(DEF_KIIP_RECENT_ACHIEVED,st );
		MiscClass.ClearXXX(DEF_KIIP_RECENT_ACHIEVED_C,st );
	}

	/**
	 * 全種別の獲得KIIPカウントを0にする
	 */
	public void ResetAchievementCount()
	{
		// Zeroes all three counters but leaves the last counting date and the recent reward
		// untouched.
		MiscClass.SetXXX(0,DEF_KIIP_COUNT,_context);
		MiscClass.SetXXX(0,DEF_KIIP_COUNT_SCH,_context);
		MiscClass.SetXXX(0,DEF_KIIP_COUNT_BKM,_context);
	}

	/**
	 * カウンタを減算する
	 * @param mode	カウンタ種別
	 * @param all	直前の褒章の記録も消去するか
	 */
	public void ResetAchievementCount2Zero(kiip_ctr mode,boolean all)
	{
		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);
		int count = st.getInt(DEFTYPE(mode),0);
		int threashold = st.getInt(DEFPT_TYPE(mode),0);
		// A missing or non-positive stored threshold falls back to the type's default.
		if ( threashold < 1)
		{
			switch( mode) {
				case day:
					threashold = DEF_KIIP_DAY_PT_INIT;
					break;

				case sch:
					threashold = DEF_KIIP_SCH_PT_INIT;
					break;
				default:
					threashold = DEF_KIIP_BKM_PT_INIT;
					break;
			}
		}
		boolean debug = MiscClass.isDebuggable(_context);
		// Subtracts one threshold's worth and floors at zero. With a search count of 23 and no
		// stored threshold, 23−20 leaves 3; with a day count of 7, 7−10 is clamped to 0.
		count -= threashold;
		if (count < 0) count = 0;
		MiscClass.SetXXX(count,DEFTYPE(mode),_context);
		// When all is true, the recent-reward date and value are removed, which also clears the
		// date gate in isAchieved.
		if( all)
		{
			st.edit().remove(DEF_KIIP_RECENT_ACHIEVED).commit();
			st.edit().remove(DEF_KIIP_RECENT_ACHIEVED_C).commit();
		}
		st.edit().commit();
	}
	/**
	 * カウントを追加する（日数カウントは一日に一回だけ）
	 * @param type 種別
	 * @return	カウント増加の成否
	 * 			true	増加成功
	 * 			false 	増加せず
	 */
	public Boolean addAchievement(kiip_ctr type)
	{
		int p=0;
		Boolean rc = true;
		// Returns true without counting when the Japanese-only flag blocks the user.
		if( !MiscClass.isPrefLangJapanese() && __KIIP_ONLY_FOR_JAPANESE__) // 日本語じゃない場合は何もしない
			return rc;
		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);


		StringBuffer dt = new StringBuffer(10);

		// Dates are zero-padded yyyy-MM-dd in Tokyo time, so plain string comparison orders them
		// by day.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		Date nt = new Date();
		String now = sdf.format(nt);

		try
		{
			// 前回日付から保持日数を過ぎているか（前回日付が無い場合も含む）
			boolean expired = true;
			// Without a stored last date, expired stays true, and the counters are reset before
			// this first increment.
			if( MiscClass.GetXXX(DEF_KIIP_LASTDATE,"",_context) != null) {
				if ( !MiscClass.GetXXX(DEF_KIIP_LASTDATE,"",_context).equals("") ) {
					p=100;
					dt.append(MiscClass.GetXXX(DEF_KIIP_LASTDATE,"",_context));
					if(dt != null) {
						if (MiscClass.isDebuggable(_context))
							Log.d(TAG, String.format("date(%s),nowi(%s)", dt, now));
						if (dt.equals("")) ; else {
							p=200;
							// Only a well-formed date starting with "20" is parsed; anything else
							// leaves expired true and resets all counters.
							Pattern pat = Pattern.compile("^20\\d\\d-(0[1-9]|1[0-2])-([012]\\d|3[01])$");
							Matcher m = pat.matcher(dt.toString());
							p=201;
							if ( m.matches())
							{
								// The stored date is within the keep window when dateDiff gives
								// 30; a result of 31 or more marks it expired.
								long diff = MiscClass.dateDiff(nt, sdf.parse(dt.toString()));
								if (diff < __MAX_KEEP_DAYS__) // 31日まで
								{
									expired = false;
								} else {
									expired = true;
								}
								p=300;
								// A day count is refused when the last counting date is today or
								// later. The check applies only while the date is unexpired,
								// because an expired date is in the past anyway.
								if (type == kiip_ctr.day && !expired)
								{
									// 日数カウントは同じ日に二度加算しない
									if (dt.toString().compareTo(now) >= 0)
									{
										rc = false;
									}
								}
							}
						}
					}
				}
			}
			// p records how far the try block got and is printed if an exception is caught.
			p=400;
			if(MiscClass.isDebuggable(_context)) Log.d(TAG,String.format("type=%s,Date(%s->%s)",DEFKEY_TYPE(type),now,(rc?"YES":"NO")));
			if (rc) {
				p=401;
				// Expiry clears all three counters, not only the one being added, so a day add
				// after 31 idle days also drops the search and bookmark progress.
				if (expired) {
					// 保持日数を過ぎていれば全カウントをリセット
					st.edit().putInt(DEF_KIIP_COUNT, 0).commit();
					st.edit().putInt(DEF_KIIP_COUNT_SCH, 0).commit();
					st.edit().putInt(DEF_KIIP_COUNT_BKM, 0).commit();
					st.edit().commit();
				}

				// The counter starts from 0 when absent, not from DEFPOINT. The last date is
				// updated on every successful add of any type, which keeps the window open for all
				// counters.
				int count = st.getInt(DEFTYPE(type), 0) + 1;
				st.edit().putInt(DEFTYPE(type), count).commit();
				st.edit().putString(DEF_KIIP_LASTDATE, now).commit();
				p=402;
				if (MiscClass.isDebuggable(_context))
				Log.d(TAG,String.format("Current Count=%d",st.getInt(DEFTYPE(type),-9324)));

			}
		}
		catch ( Exception e)
		{
			// Any parse or storage error turns the result into false; writes committed before the
			// error stay.
			Log.d(TAG,String.format("error in AddAchivement\n%s,phase=%d",e.getMessage(),p));
			rc = false;
		}

		return rc;
	}

	/**
	 * 現在の状態をデバッグ出力
	 */
	public String dumpAchievement()
	{
		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);
		// Each "(Null)" marks an empty or absent date.
		String log = String.format("Current=%d,Date=%s\nRecent=%d,Date=%s\nSch=%d,BKM=%d",st.getInt(DEFTYPE(kiip_ctr.day),0),
				st.getString(DEF_KIIP_LASTDATE,"").equals("")?"(Null)":st.getString(DEF_KIIP_LASTDATE,""),
				st.getInt(DEF_KIIP_RECENT_ACHIEVED_C,0),
				(!st.getString(DEF_KIIP_RECENT_ACHIEVED,"").equals(""))? st.getString(DEF_KIIP_RECENT_ACHIEVED,""):"(Null)",
				st.getInt(DEFTYPE(kiip_ctr.sch),0),st.getInt(DEFTYPE(kiip_ctr.bkm),0));

		StringBuffer bf = new StringBuffer(log);
		Iterator<String> ite = idByType.keySet().iterator();
		while(ite.hasNext())
		{
			String k=ite.next();
			bf.append("\nID("+k+")="+idByType.get(k));
		}
		for(kiip_ctr kind: kiip_ctr.values())
		{
			// Prints the threshold key name directly followed by the default value, for example
			// "threshold(sch)=DEFKIIPSCHCOUNTINGTHREASHOLD20", not the stored threshold.
			bf.append("\nthreshold("+DEFKEY_TYPE(kind)+")="+DEFPT_TYPE(kind)+DEFPOINT(kind));
		}

		return bf.toString();
	}

	public Boolean addAchievement()
	{
		return addAchievement( kiip_ctr.day);
	}
	public Boolean addAchievementBKM()
	{
		if(debuggable) Log.d(TAG,"AddBKM");
		return addAchievement( kiip_ctr.bkm);
	}
	public Boolean addAchievementSCH()
	{
		if(debuggable) Log.d(TAG,"AddSCH");
		return addAchievement( kiip_ctr.sch);
	}

	public int getCurrentAchivement()
	{
		return getCurrentAchievement(kiip_ctr.day);
	}
	public int getCurrentAchivementBKM()
	{
		return getCurrentAchievement(kiip_ctr.bkm);
	}
	public int getCurrentAchivementSCH()
	{
		return getCurrentAchievement(kiip_ctr.sch);
	}

	/**
	 * 閾値を超えて達成しているかどうか
	 * @param type 種別
	 * @return	-1:有効日前または対象外の場合<BR>
	 * 			0:閾値未満<BR>
	 * 			1:閾値到達
	 */
	public int isAchieved(kiip_ctr type)
	{
		int rc = -1;
		if(!MiscClass.isPrefLangJapanese() && __KIIP_ONLY_FOR_JAPANESE__) // 日本語が必要の場合で日本語でない場合
			return rc;

		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);
		String d="";
		int count = -1;
		try
		{
			d="";
			// A missing counter reads 0, so a fresh type is not achieved until it is added to.
			count = st.getInt(DEFTYPE(type),0);
			// Side effect: refreshes the shared field that setResentAchievement persists.
			currentThreashold=st.getInt(DEF_KIIP_RECENT_ACHIEVED_C,0);
			d = (MiscClass.GetXXX(DEF_KIIP_RECENT_ACHIEVED,"",_context) != null)?
													MiscClass.GetXXX(DEF_KIIP_RECENT_ACHIEVED,"",_context):"";
		}
		catch (Exception e) {
			Log.e(TAG, String.format("ki:(%s)%s", e.getClass().toString(), e.getMessage()));
		}
		finally {
			// With no recent reward, the date gate is open (rc 0). Otherwise rc becomes 0 only
			// when today is on or after the stored date, so a future date set through
			// setRecentAchievemen holds rewards back until that day.
			if(!d.equals(""))
			{
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				sdf.setTimeZone(TimeZone.getTimeZone("JST"));
				Date nt = new Date();
				if(debuggable) Log.d(TAG,String.format("date:nowi(%s)(%s)", sdf.format(nt),d));
				// 日付比較
				if(sdf.format(nt).compareTo(d) > 0 || sdf.format(nt).compareTo(d) == 0)
					rc = 0;//有効日にはいった！
			}
			else
				rc = 0;
			// rc still -1 means the date gate is closed, so the threshold is not checked.
			if (rc < 0)
				;
			else {
				int threashold = 999;
				String dpt=DEFPT_TYPE(type);
				try{
					// A stored threshold overrides the default. For example, a bkm count of 10
					// against the default 10 gives rc 1, and a count of 9 gives rc 0.
					threashold = st.getInt(dpt,DEFPOINT(type));
				}
				catch (Exception e1) 	{	}
				finally
				{

				}
				if(debuggable) Log.d(TAG,"t="+threashold);
				if (threashold <= count) {
					rc = 1;
				}
			}
		}
		return rc;
	}

	public int isAchieved()
	{
		return isAchieved(kiip_ctr.day);
	}
	public int isAchievedBKM()
	{
		if(debuggable) Log.d(TAG,"isBKM");
		return isAchieved(kiip_ctr.bkm);
	}
	public int isAchievedSCH()
	{
		if(debuggable) Log.d(TAG,"isSCH");
		return isAchieved(kiip_ctr.sch);
	}

	/**
	 * 褒章設定（日付指定）
	 * @param last	設定値
	 * @param date	設定日
	 */
	public void setAchievement(int last,Date date)
	{
		// Writes the day counter and the last counting date directly, bypassing the once-per-day
		// and expiry rules in addAchievement.
		setAchievement(last,date,kiip_ctr.day);
	}

	/**
	 * 直前の褒章を再設定
	 * @param last	設定値
	 * @param date	設定日
	 */
	public void setRecentAchievemen(int last,Date date)
	{
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		fmt.setTimeZone(TimeZone.getTimeZone("JST"));
		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);

		// Sets the recent-reward date that isAchieved gates on, plus the value stored beside it.
		st.edit().putString(DEF_KIIP_RECENT_ACHIEVED,fmt.format(date)).commit();
		st.edit().putInt(DEF_KIIP_RECENT_ACHIEVED_C,last).commit();
		st.edit().commit();
	}

	/**
	 * 直前の褒章を再設定②（重複）
	 * @param last	設定値
	 * @param date	設定日
	 */
	public void setRecentAchievement(int last,Date date)
	{
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		fmt.setTimeZone(TimeZone.getTimeZone("JST"));
		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);

		st.edit().putString(DEF_KIIP_RECENT_ACHIEVED,fmt.format(date)).commit();
		st.edit().putInt(DEF_KIIP_RECENT_ACHIEVED_C,last).commit();
	}
	/*
	 * KIIP起動
	 */
	public Boolean startKiip()
	{
		return startKiip(kiip_ctr.day);
	}
	public Boolean startKiipBKM()
	{
		return startKiip(kiip_ctr.bkm);
	}
	public Boolean startKiipSCH()
	{
		return startKiip(kiip_ctr.sch);
	}

	private String getID(kiip_ctr type)
	{
		// An ID is returned only while isAchieved reports 1, so an empty string also means the
		// threshold or date gate failed.
		if(isAchieved(type) < 1)
			return "";
		if(idByType.containsKey(DEFKEY_TYPE(type)))
			return idByType.get(DEFKEY_TYPE(type));
		else
			return "";
	}
	private void setAchievement(int last,Date date,kiip_ctr type)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		fmt.setTimeZone(TimeZone.getTimeZone("JST"));
		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);
		// Counting date is written in the same format that addAchievement validates with its
		// regex.
		st.edit().putString(DEF_KIIP_LASTDATE,fmt.format(date)).commit();
		st.edit().putInt(DEFTYPE(type),last).commit();
	}

	/**
	 * KIIPの開始
	 * @param type 種別
	 * @return true	成功
	 * 			false	失敗（有効日でない）
	 */
	private boolean startKiip(kiip_ctr type)
	{
		inSession = false;
		// getID runs isAchieved first, so all gating happens here; an empty ID ends the call with
		// false and no writes.
		String id =getID(type);
		if(MiscClass.isDebuggable(_context)) Log.d(TAG,id);
		if (id.equals("")) {
			result = false;
		}
		else {
			if (kiipReady == null)
				result = false;
			else {
				if(MiscClass.isDebuggable(_context))	Log.d(TAG,String.format("kiip setSharedInstance"));
				MiscClass.isDebuggable(_context);
				inSession = true;
				result = true;
				inSession = true;
				if(MiscClass.isDebuggable(_context)) {
					Log.d(TAG,String.format("startkiip!!!"));
					Log.d(TAG, (Kiip.getInstance() == null) ? "Null Kiip" : "Not Null Kiip");
				}

				Kiip.getInstance().saveMoment(id,new Kiip.Callback() {
					@Override
					public void onFinished(Kiip kiip, Poptart poptart) {
						if(MiscClass.isDebuggable(_context))Log.d(TAG,"Moment saved poptart=" + poptart);
						// Shown from the asynchronous Kiip callback, in the primary fragment when
						// one was given and otherwise in the fallback fragment.
						if (fragment != null)
						{
							fragment.showPoptart(poptart);
						}
						else
						{
							fallbackFragment.showPoptart(poptart);
						}
					}

					@Override
					public void onFailed(Kiip kiip, Exception e) {
						// Failure is only logged; the counters were already reduced when
						// saveMoment returned.
						Log.e(TAG,"Failed to save moment ", e);
					}
				});

			}
			if(MiscClass.isDebuggable(_context))		Log.d(TAG,String.format("success=%d",isAchieved(type)));
			// 条件をクリアしている場合は、条件分をリセットする
			if (result == true) {
				// Must run before the reset below: isAchieved still sees the full count and
				// returns 1, which is stored with today's date, and that date then keeps the gate
				// open on later days.
				setRecentAchievement(isAchieved(type),new Date());
				// Subtracts one threshold from this type's counter, so any surplus carries over (a
				// count of 25 against 20 leaves 5); the recent reward just written is kept.
				ResetAchievementCount2Zero(type,false);
			}
		}

		return result;
	}

	/**
	 * KIIPのリセット
	 * 種別で指定しないものならKIIP日数を選択
	 */
	private void ResetAchievementCount(int size,Boolean result)
	{
		// Negative sizes are ignored so the day counter is never set below zero.
		if(size < 0) return ; // 変な値をセットしない
		SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(_context);
		MiscClass.SetXXX(size,DEF_KIIP_COUNT,st);

		// When true, the recent reward is cleared as well, removing the date gate in isAchieved.
		if(result)
		{
			MiscClass.ClearXXX(DEF_KIIP_RECENT_ACHIEVED,st);
			MiscClass.ClearXXX(DEF_KIIP_RECENT_ACHIEVED_C,st);
		}
		st.edit().commit();
	}
}
