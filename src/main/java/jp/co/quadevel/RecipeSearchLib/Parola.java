/*
 * Stores keyword entries, each with a title, URLs, start and expiry dates, an origin code, a QR
 * code and search settings, in the SQLite table tbl_parola. It also keeps one pending entry as a
 * set of TMP_ keys in the default SharedPreferences. The static getters read the pending entry
 * through MiscClass.GetXXX; setParolaTMP and setParolaTMPkw fill it from a table row or a
 * ContentValues, registTMP2BookMark writes it into the table, and ClearParolaTMP empties it.
 * setParola2 and registTMP2BookMark each insert a new row or refresh the matching one, then trim
 * the table to DB_MAX_CNT rows, keeping the newest by RegDate. The nested DB_Helper creates the
 * table and adds any columns an older schema lacks, and the constructor runs that check before any
 * query. Every method that opens the database closes it before returning.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Instance methods need the Context and helper set up by the constructor; the static TMP getters
 * need only a Context passed in.
 */
public class Parola
{
	/**
	 * Context kept from the constructor; instance methods use it to reach the default
	 * SharedPreferences holding the TMP_ keys.
	 */
	private Context _context;
	/**
	 * Helper that owns the database file; instance methods use it to obtain handles, and onDestroy
	 * closes it.
	 */
	private DB_Helper dbhlp;

	/**
	 * Values stored in the Origin column. Codes 1 to 3 mark QR-derived rows, which
	 * deleteParolaWithQR and registTMP2BookMark match on; code 0 rows are never touched by those
	 * two methods.
	 */
	final int PAROLA_ORIGIN_USER     = 0;
	final int PAROLA_ORIGIN_QR_GOOGLE= 1;
	final int PAROLA_ORIGIN_QR_LIST  = 2;
	final int PAROLA_ORIGIN_QR_URL   = 3;
	final int PAROLA_ORIGIN_OTHER    = 99;

	/**
	 * Raw zone offset in milliseconds, taken once in the constructor and subtracted from the
	 * current time before RegDate stamps are formatted.
	 */
	private int tzOffset;

	// デバーッグ用
	private Boolean debuggable = false;
	/**
	 * Chooses the Lang value written by setParola2: "0" when true, "1" when false.
	 */
	private Boolean ja = true;

	private static final String DB_NAME    = "RecipeSearch.DB";
	private static final String TBL_NAME   = "tbl_Parola";
	private static final int    DB_VERSION = 1;
	private static final String TAG = "Parola";


	// リストのカウントの制限 これ以上登録されると古いものから削除
	private static final int     DB_MAX_CNT = 3000;

	/**
	 * Counts tbl_parola entries in sqlite_master whose CREATE text contains a pattern; add_columns
	 * passes the pattern and uses '$' as the escape character so that '_' in a column name is
	 * matched literally.
	 */
	private static final String SQLBUN_CHECK_CLM="SELECT count(*) as cnt,max(sql) as sql FROM sqlite_master where name='tbl_parola' and sql like ? ESCAPE '$';";

	/**
	 * ALTER statements used by onUpgrade, one per column added after the first schema; each
	 * definition matches the one in SQLBUN_CREATE_TBL, so old and new files end up with the same
	 * columns.
	 */
	private static final String SQLBUN_ADD_CLM="AlTER TABLE tbl_Parola ADD COLUMN search_site  int  default 0 not null;";

    private static final String SQLBUN_ADD_CLM1="AlTER TABLE tbl_Parola ADD COLUMN \tTargetURL VARCHAR DEFAULT '' not null";
    private static final String SQLBUN_ADD_CLM2="AlTER TABLE tbl_Parola ADD COLUMN \t ExpDate DATETIME";
    private static final String SQLBUN_ADD_CLM3="AlTER TABLE tbl_Parola ADD COLUMN \t Origin int default 0 not null";
    private static final String SQLBUN_ADD_CLM4="AlTER TABLE tbl_Parola ADD COLUMN \t ADCONT int default 0 not null";
    private static final String SQLBUN_ADD_CLM5="AlTER TABLE tbl_Parola ADD COLUMN \t ACTION int default 0 not null";
    private static final String SQLBUN_ADD_CLM6="AlTER TABLE tbl_Parola ADD COLUMN \t E_URL VARCHAR DEFAULT '' not null";
    private static final String SQLBUN_ADD_CLM7="AlTER TABLE tbl_Parola ADD COLUMN \t L_URL VARCHAR DEFAULT '' not null";
    private static final String SQLBUN_ADD_CLM8="AlTER TABLE tbl_Parola ADD COLUMN \t ERR_URL VARCHAR DEFAULT '' not null";
    private static final String SQLBUN_ADD_CLM9="AlTER TABLE tbl_Parola ADD COLUMN \t StartDate DATETIME";
    private static final String SQLBUN_ADD_CLMA="AlTER TABLE tbl_Parola ADD COLUMN \t PROMO VARCHAR default '' not null";
    private static final String SQLBUN_ADD_CLMB="AlTER TABLE tbl_Parola ADD COLUMN \t QR_Code VARCHAR default '' not null";
    private static final String SQLBUN_ADD_CLMC="AlTER TABLE tbl_Parola ADD COLUMN \t BrowserFlag int default 0 not null";
    private static final String SQLBUN_ADD_CLMD="AlTER TABLE tbl_Parola ADD COLUMN \t Lang int default 0 not null";
    
    /**
     * This removes rows whose ExpDate is set and falls before 90 days ago. Rows
     * with a null or empty ExpDate are kept. The comparison is against date()'s yyyy-MM-dd text,
     * with slashes in ExpDate read as dashes.
     */
    private static final String SQLBUN_DEL_EXPIRED="delete from tbl_Parola where ExpDate is not null and ExpDate <> '' and replace(ExpDate,'/','-') < date('now','-90 days')";


    /**
     * The table name must be appended, as clearParola does, to form a statement that deletes every
     * row.
     */
    private static final String SQLBUN_ZAP    ="delete  from ";
	private static final String SQLBUN_VACUUM ="vacuum;";

	/**
	 * Fresh databases get every column here, so the later add_columns checks find each column
	 * already present and issue no ALTER.
	 */
	private static final String SQLBUN_CREATE_TBL = "CREATE TABLE IF NOT EXISTS tbl_parola (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE  DEFAULT 0,title VARCHAR DEFAULT '', image TEXT DEFAULT '', desc TEXT DEFAULT '', kw VARCHAR DEFAULT '', comment TEXT DEFAULT '', site INTEGER DEFAULT 0,cookingtime INTEGER DEFAULT 0, calory INTEGER DEFAULT 0,RegDate DATETIME Default CURRENT_TIMESTAMP ,search_site int default 0 not null,\tTargetURL VARCHAR DEFAULT '' not null,\t ExpDate DATETIME,\t Origin int default 0 not null,\t ADCONT int default 0 not null,\t ACTION int default 0 not null,\t E_URL VARCHAR DEFAULT '' not null,\t L_URL VARCHAR DEFAULT '' not null,\t ERR_URL VARCHAR DEFAULT '' not null,\t StartDate DATETIME,\t PROMO VARCHAR default '' not null,\t QR_Code VARCHAR default '' not null,\t BrowserFlag int default 0 not null,\t Lang int default 0 not null)";
	/**
	 * The RegDate DESC index serves the newest-first listing and the trim query, and the kw index
	 * serves keyword lookups and deletes.
	 */
	private static final String SQLBUN_CREATE_IDX = "CREATE  INDEX IF NOT EXISTS tbl_Parola_idx ON tbl_Parola (RegDate DESC);";
	private static final String SQLBUN_CREATE_IDX2= "create index IF NOT EXISTS tbl_Parola_idx2 on tbl_Parola (kw);";

	private static final String SQLBUN_RPL_1 ="update table tbl_Parola set site=68 where site=0;";

	private static final String DEF_PAROLA_URL = "ParolaURL" ;
	private static final String DEF_PAROLA_TITLE = "ParolaTitle" ;
	private static final String DEF_PAROLA_IMG = "ParolaIMG" ;
	private static final String DEF_PAROLA_KW = "ParolaKW" ;
	private static final String DEF_PAROLA_DESC = "ParolaDescription" ;
	private static final String DEF_PAROLA_ORIGIN= "ParolaOrigin" ;
	private static final String DEF_PAROLA_REGDATE = "ParolaRegDate" ;
	private static final String DEF_PAROLA_EXPIRED= "ParolaExpDate" ;
	private static final String DEF_PAROLA_CAROLIE= "ParolaCalorie" ;
	private static final String DEF_PAROLA_TIME   = "ParolaTime" ;
	private static final String DEF_PAROLA_SITE   = "ParolaSite" ;
	private static final String DEF_PAROLA_ADCONT   = "ParolaAdvControl" ;
	private static final String DEF_PAROLA_ACTION   = "ParolaActionType" ;
	private static final String DEF_PAROLA_E_URL   = "ParolaEarlyURL" ;
	private static final String DEF_PAROLA_L_URL   = "ParolaLateURL" ;
	private static final String DEF_PAROLA_ERR_URL   = "ParolaErrorURL" ;
	private static final String DEF_PAROLA_START   = "ParolaStartDate" ;
	private static final String DEF_PAROLA_PROMO   = "ParolaPromotionType" ;
	private static final String DEF_PAROLA_QR   = "ParolaQR" ;
	private static final String DEF_PAROLA_SAFARI   = "ParolaSAFARI" ;
	private static final String DEF_PAROLA_LANG   = "ParolaLang" ;

	/**
	 * Keys for the pending entry in the default SharedPreferences; the setters write them, the
	 * static getters read them, and ClearParolaTMP blanks each one.
	 */
	private static final String DEF_PAROLA_URL_TMP = "TMP_ParolaURL" ;
	private static final String DEF_PAROLA_TITLE_TMP = "TMP_ParolaTitle" ;
	private static final String DEF_PAROLA_IMG_TMP = "TMP_ParolaIMG" ;
	private static final String DEF_PAROLA_KW_TMP = "TMP_ParolaKW" ;
	private static final String DEF_PAROLA_DESC_TMP = "TMP_ParolaDescription" ;
	private static final String DEF_PAROLA_ORIGIN_TMP= "TMP_ParolaOrigin" ;
	private static final String DEF_PAROLA_REGDATE_TMP = "TMP_ParolaRegDate" ;
	private static final String DEF_PAROLA_EXPIRED_TMP= "TMP_ParolaExpDate" ;
	private static final String DEF_PAROLA_CAROLIE_TMP= "TMP_ParolaCalorie" ;
	private static final String DEF_PAROLA_TIME_TMP   = "TMP_ParolaTime" ;
	private static final String DEF_PAROLA_SITE_TMP   = "TMP_ParolaSite" ;
	private static final String DEF_PAROLA_ADCONT_TMP   = "TMP_ParolaAdvControl" ;
	private static final String DEF_PAROLA_ACTION_TMP   = "TMP_ParolaActionType" ;
	private static final String DEF_PAROLA_E_URL_TMP   = "TMP_ParolaEarlyURL" ;
	private static final String DEF_PAROLA_L_URL_TMP   = "TMP_ParolaLateURL" ;
	private static final String DEF_PAROLA_ERR_URL_TMP   = "TMP_ParolaErrorURL" ;
	private static final String DEF_PAROLA_START_TMP   = "TMP_ParolaStartDate" ;
	private static final String DEF_PAROLA_PROMO_TMP   = "TMP_ParolaPromotionType" ;
	private static final String DEF_PAROLA_QR_TMP   = "TMP_ParolaQR" ;
	private static final String DEF_PAROLA_SAFARI_TMP   = "TMP_ParolaSAFARI" ;
	private static final String DEF_PAROLA_LANG_TMP   = "TMP_ParolaLang" ;
    
    
    /**
     * Returns the trimmed value stored under the ADCONT temp key, or "" when it is empty;
     * getParolaTMPAdCtl parses this same string.
     */
    public static String getParolaTMPQR(Context context)
    {
    	StringBuffer strBuff = new StringBuffer("") ;
    	String tmp ;
    	tmp = MiscClass.GetXXX(DEF_PAROLA_ADCONT_TMP, "", context) ;
   	 	if (tmp.equals(""))
   	 	{
  
   	 	}
   	 	else
   	 	{
   	 		strBuff.append(tmp.trim()) ;
   	 	}        	
    	
    	return strBuff.toString() ;
    }    

    /**
     * The ADCONT temp value as a number (1 or 2), -1 when unset or not a number.
     */
    public static int getParolaTMPAdCtl(Context context)
    {
    	// A blank or non-numeric value throws NumberFormatException and yields -1; "2" yields 2.
    	try {
    		return Integer.parseInt(getParolaTMPQR(context));
    	} catch (NumberFormatException e) {
    		return -1;
    	}
    }

    /**
     * A null or blank key returns "" without a lookup; otherwise the stored value is trimmed, so a
     * value of only spaces also returns "".
     */
    private static String getXXXX(String defName,  Context context)
    {
    	if ((defName == null) || (defName.trim().equals(""))) return "" ;

    	StringBuffer strBuff = new StringBuffer("") ;
    	String tmp ;
    	tmp = MiscClass.GetXXX(defName, "", context) ;
    	tmp = tmp.trim() ;
   	 	if (tmp.equals(""))
   	 	{
  
   	 	}
   	 	else
   	 	{
   	 		strBuff.append(tmp) ;
   	 	}        	
    	
    	return strBuff.toString() ;
    }    

    public static String getParolaTMPQRCODE(Context context)
    {
    	// The QR code of the pending entry; registTMP2BookMark refuses to save when this key is
    	// blank.
    	return getXXXX(DEF_PAROLA_QR_TMP, context).trim() ;
    }    

    public static String getParolaTMPStart(Context context)
    {
		String tmp = MiscClass.GetXXX(DEF_PAROLA_START_TMP, "", context) ;
	    // Guards against GetXXX returning null, so callers always get a trimmed, non-null string.
	    if (tmp == null)
	    {
	    	tmp = "" ;
	    }
	    else
	    {
	    	tmp = tmp.trim() ;
	    }
	    return tmp ;

    } 

    public static String getParolaTMPExpired(Context context)
    {
		String tmp = MiscClass.GetXXX(DEF_PAROLA_EXPIRED_TMP, "", context) ;
	    if (tmp == null)
	    {
	    	tmp = "" ;
	    }
	    else
	    {
	    	tmp = tmp.trim() ;
	    }
	    return tmp ;
    }    
    
    public static int getParolaTMPOrigin(Context context)
    {
		// Maps the stored text to an origin code: blank gives -1, "0" to "3" give themselves, and
		// any other number gives -4, so "7" returns -4.
		String tmp = MiscClass.GetXXX(DEF_PAROLA_ORIGIN_TMP, "", context).trim() ;
		int Result ;

		if (tmp.equals(""))
		{
			Result = -1 ;
		}
		else
		{
			int i = 0 ;
			// A non-numeric value such as "abc" leaves i at 0 and is reported as 0, the user
			// origin, not as an error.
			try
			{
				i = Integer.valueOf(tmp) ;
			}
			catch (Exception ex)
			{
				
			}
	    	if (i==0)
	    	{
	    		Result = 0 ;
	    	}
	    	else if (i==1)
	    	{
	    		Result = 1 ;
	    	}
	    	else if (i==2)
	    	{
	    		Result = 2 ;
	    	}
	    	else if (i==3)
	    	{
	    		Result = 3 ;
	    	}
	    	else
	    	{
	    		Result = -4 ;
	    	}	    		
		}
		return Result ;

    }     
    
    /**
     * 有効期間の判定
     * @return 0:有効期間内 -1:開始日前 1:終了日後 -99:終了日データなし 
     *         -100:開始日データなし -999:日付変換エラー
     */
    public static int isParolaTMPinPeriod(Context context)
    {
    	SimpleDateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
    	String sDate ;
    	String eDate ;
    	Date start_Date = null ;
    	Date end_Date = null ;
    	int Result ;
    	
    	// Both dates are read as yyyy/MM/dd strings; a value written with dashes fails to parse
    	// and ends at -999.
    	eDate = MiscClass.GetXXX(DEF_PAROLA_EXPIRED_TMP, "", context).trim() ;
    	sDate = MiscClass.GetXXX(DEF_PAROLA_START_TMP, "", context).trim() ;


    	// A missing end date is checked first, so with both dates blank the result is -99, not
    	// -100.
    	if (eDate.equals("")) 
		{
			Result = -99 ;
		}
    	else
		{
			// Stays -100 only when the start date is blank; every other path below overwrites it.
			Result = -100 ;
			if (!sDate.equals(""))
			{
				// Both dates are parsed before start_Date is set, so a failure in either one
				// leaves start_Date null and skips the comparison block.
				try {
					Date parsedStart = dFormat.parse(sDate);
					end_Date = dFormat.parse(eDate);
					Result = -101 ;
					start_Date = parsedStart ;
				} catch (Exception e) 
				{
					Log.e(TAG, "isParolaTMPinPeriod Error:" + e.getMessage() + " sDate=" + sDate + " EDate=" + eDate) ;
					Result = -999 ;
					end_Date = null ;
				}
				if (start_Date != null) 
				{
	                // After a successful parse, Result goes from -101 to -102, and the end-date
	                // branch always replaces it with -1, 0 or 1.
	                Result -- ;
	                if (end_Date != null) 
	                {
	                    // The end date parses to 00:00 of that day; adding 86400 seconds moves the
	                    // limit to 00:00 of the next day, so the whole end day still counts as
	                    // inside the period.
	                    Date today = new Date();
	                    Calendar hoge = Calendar.getInstance(Locale.JAPAN); 
	                    hoge.setTime(end_Date) ;
	                    // 終了日の当日中までを有効とする
	                    hoge.add(Calendar.SECOND, 86400) ;
	                	end_Date = hoge.getTime() ;
	                    
	                    // Ordering: before the start gives -1, after the extended end gives 1, and
	                    // anything between, including exactly the start instant, gives 0.
	                    if (today.before(start_Date)) 
	                    {
	                    	Result = -1 ;
	                    } 
	                    else if (today.after(end_Date)) 
	                    {
	                    	Result = 1 ;
	                    } 
	                    else 
	                    {
	                        // 有効期間内だということ
	                    	Result = 0 ;
	                    }
	                }
				}
			}
		}
    	return Result ;
    }
    
    /**
     * The selector values line up with isParolaTMPinPeriod: 0 picks the target URL, -1 (before
     * start) the early URL, and 1 (after end) the late URL. Any other value, such as -99 or -999,
     * picks the error URL. The result is trimmed, or "" when unset.
     */
    public static String getParolaTMPURL(int i, Context context)
    {
     	StringBuffer strBuff = new StringBuffer("") ;
    	StringBuffer strBuff2 = new StringBuffer("") ;
    	String tmp ;
    	if (i==0)
    	{
    		strBuff2.append(DEF_PAROLA_URL_TMP) ;
    	}
    	else if (i==1)
    	{
    		strBuff2.append(DEF_PAROLA_L_URL_TMP) ;
    	}
    	else if (i==-1)
    	{
    		strBuff2.append(DEF_PAROLA_E_URL_TMP) ;
    	}
    	else
    	{
    		strBuff2.append(DEF_PAROLA_ERR_URL_TMP) ;
    	}

    	tmp = MiscClass.GetXXX(strBuff2.toString(), "", context).trim() ;
   	 	if (tmp.equals(""))
   	 	{
  
   	 	}
   	 	else
   	 	{
   	 		strBuff.append(tmp) ;
   	 	}        	

    	return strBuff.toString() ;
    }    


    public static String getParolaTMPimg(Context context)
    {
     	StringBuffer strBuff = new StringBuffer("") ;

    	String tmp ;
    	// Returns the trimmed image value of the pending entry, or "" when unset.
    	tmp = MiscClass.GetXXX(DEF_PAROLA_IMG_TMP, "", context).trim() ;
   	 	if (tmp.equals(""))
   	 	{
  
   	 	}
   	 	else
   	 	{
   	 		strBuff.append(tmp) ;
   	 	}        	

    	return strBuff.toString() ;
    }    
    

    public static String getParolaTMPTitle(Context context)
    {
     	StringBuffer strBuff = new StringBuffer("") ;

	    	String tmp ;
	    	// Returns the trimmed title of the pending entry, or "" when unset.
	    	tmp = MiscClass.GetXXX(DEF_PAROLA_TITLE_TMP, "", context).trim() ;
	   	 	if (tmp.equals(""))
	   	 	{
	  
	   	 	}
	   	 	else
	   	 	{
	   	 		strBuff.append(tmp) ;
	   	 	}
    	
    	return strBuff.toString() ;
    }    
    
    public static String getParolaTMPkw(Context context)
    {
     	StringBuffer strBuff = new StringBuffer("") ;

    	String tmp ;
    	// Returns the trimmed keyword of the pending entry, or "" when unset.
    	tmp = MiscClass.GetXXX(DEF_PAROLA_KW_TMP, "", context).trim() ;
   	 	if (tmp.equals(""))
   	 	{
  
   	 	}
   	 	else
   	 	{
   	 		strBuff.append(tmp) ;
   	 	}        	

    	return strBuff.toString() ;
    }    

	/**
	 * Blanks only the cooking time, calorie and site temp keys; the rest of the pending entry is
	 * left as it is.
	 */
	public static Boolean ClearParolaSHITA(Context context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context) ;
		MiscClass.SetXXX("" , DEF_PAROLA_TIME_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_CAROLIE_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_SITE_TMP, pref) ;
		return true ;
	}
			

	/**
	 * Writes "" to each of the 21 TMP_ keys declared above, so every static getter then returns ""
	 * or its blank-value code, for example -1 from getParolaTMPOrigin.
	 */
	public Boolean ClearParolaTMP()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context) ;

		MiscClass.SetXXX("" , DEF_PAROLA_URL_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_TITLE_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_IMG_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_DESC_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_KW_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_ORIGIN_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_REGDATE_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_EXPIRED_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_ADCONT_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_ACTION_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_E_URL_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_L_URL_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_ERR_URL_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_START_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_PROMO_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_QR_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_TIME_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_CAROLIE_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_SITE_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_SAFARI_TMP, pref) ;
		MiscClass.SetXXX("" , DEF_PAROLA_LANG_TMP, pref) ;
		System.gc() ;
		return true ;
	}
	
    /**
     * The index is a row id, not a list position. The result is "" for a negative id, a missing
     * row or a blank keyword, and otherwise the trimmed keyword.
     */
    public String GetParolaWithIndex(int index)
    {
        if (index < 0 ) return "" ;
        
        ContentValues temp = getParola(index) ;
        if (temp == null) return "" ; 
        if (temp.containsKey("kw") == false) return "" ;
        if (temp.getAsString("kw").trim().equals("")) return "" ;
        
        return temp.getAsString("kw").trim() ;
        
    }
    
	public Boolean VacuumParola()
	{
		// Rows whose ExpDate is more than 90 days past are deleted first, so the following VACUUM
		// can give their pages back to the file system.
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		
		db.execSQL(SQLBUN_DEL_EXPIRED) ;
		db.execSQL(SQLBUN_VACUUM) ;
		db.close() ;
		return true ;
	} 
	  
	public Boolean clearParola()
	{
		// Removes every row, then compacts the file; AUTOINCREMENT ids continue from their
		// previous maximum and do not restart.
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		
		db.execSQL(SQLBUN_ZAP + " " + TBL_NAME) ;
		db.execSQL(SQLBUN_VACUUM) ;
		db.close() ;
		return true ;
	} 
	
	/**
	 * Matches kw exactly as given, without reformatKW, so the caller must pass the stored form of
	 * the keyword.
	 */
	public Boolean deleteParola(String p_kw)
	{
		SQLiteDatabase db = dbhlp.getWritableDatabase();

		db.beginTransaction() ;
		db.delete(TBL_NAME, "kw=?", new String[] {p_kw}) ;
		db.setTransactionSuccessful() ;
		db.endTransaction() ;
		db.close() ;
		
		return true ;
	}
	
	public Boolean deleteParolaWithIndex(int index)
	{
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		// The index is matched against the row id, the same value that getParola(int) looks up.
		db.delete(TBL_NAME, "id=?", new String[] {String.valueOf(index)}) ;
		db.close() ;
		return true ;
	}

	public Boolean deleteParolaWithKW(String keyword)
	{
		if ((keyword == null) ||  (keyword.trim().equals("")) ) return false  ;
		// The keyword is normalised the same way setParola2 stores it, so a raw user keyword finds
		// its row; if normalising leaves nothing, no delete is run.
		String newKW = MiscClass.reformatKW(keyword.trim()) ;
		if (newKW.equals("")) return false ;

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.delete(TBL_NAME, "kw=? ",new String[] { newKW }) ;
		db.close() ;
		return false ;
	}
	
	public Boolean deleteParolaWithQR(String qrCode)
	{
		if ((qrCode == null) ||  (qrCode.trim().equals("")) ) return false  ;

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		// SQLite column names ignore case, so QR_CODE here refers to the QR_Code column. Only rows
		// with QR origins 1 to 3 are removed, and a user-origin row carrying the same code stays.
		db.delete(TBL_NAME, " QR_CODE=? and (origin=? or origin=? or origin=?)",
				new String[] {
							qrCode.trim(),
							String.valueOf(PAROLA_ORIGIN_QR_URL),
							String.valueOf(PAROLA_ORIGIN_QR_LIST),
							String.valueOf(PAROLA_ORIGIN_QR_GOOGLE)} ) ;
		db.close() ;
		return true ;
		
	}
	
	public int getNumberOfParola()
	{
		int Result = 0 ;
		 
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		// Each call opens and closes its own handle; callers that hold a handle from the same
		// helper must fetch it again afterwards.
		String SQL_ = "select count(*) as cnt from " + TBL_NAME + ";" ; 
		Cursor csr = db.rawQuery(SQL_, null) ;

		if (csr.moveToFirst()) 
		{
			int c = csr.getColumnIndex("cnt") ;
			Result = csr.getInt(c) ;        		 
		}
		csr.close() ;		
		db.close() ;

		return Result ;
	}
	
	public ContentValues[] getParola()
	{
		// The array is sized from a separate count query before the rows are read, so it has one
		// slot per row counted at that moment.
		int rCnt = getNumberOfParola() ;
		ContentValues[] Result = new ContentValues[rCnt];

		String ClmN[] = { "id",
							"title",
							"image",
							"desc",
							"kw",
							"comment",
							"RegDate",
							"cookingtime",
							"calory",
							"site",	// old clm
							
		                    "search_site",	// new clm
		                    "TargetURL",
		                    "ExpDate",
		                    "Origin",
		                    "ADCONT",
		                    "ACTION",
		                    "E_URL",
		                    "L_URL",
		                    "ERR_URL",
		                    "StartDate", 
		                    "PROMO",
		                    "QR_Code",
		                    "BrowserFlag",
		                    "Lang"
						} ;
		
		int rCount = -1 ;
				 
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		// Rows come newest first by RegDate, so index 0 of the result is the most recent entry.
		String SQL_ = "select * from " + TBL_NAME + " order by RegDate desc" ; 
		Cursor csr = db.rawQuery(SQL_, null) ;
		Boolean Sts ;
		
		ContentValues buf = null ;

		int rows=-1 ;
		int cols = ClmN.length ;
		Sts = csr.moveToFirst() ;
		rows=-1 ;
		
		while(Sts)
		{
			
			rCount = rCount + 1 ;
			buf = new ContentValues() ;
			buf.clear() ;
			for (rows=0; rows < cols ; rows++)
			{
				int c ;
				// Each listed column is looked up by name, then by its lower-case name, and
				// finally filled with "" when neither exists, so every returned map has the same
				// 24 keys.
				c = csr.getColumnIndex(ClmN[rows]) ;
				if (c >= 0)
				{
					buf.put(ClmN[rows], csr.getString(c)) ;
				}
				else
				{
					c = csr.getColumnIndex(ClmN[rows].toLowerCase()) ;
					if (c >= 0)
					{
						buf.put(ClmN[rows], csr.getString(c)) ;
					}
					else
					{
						buf.put(ClmN[rows], "") ;
					}
				}
			}
			
			// A site of "0" is shown as "68", the same substitution setParola2 applies when
			// writing.
			if (buf.containsKey("site")==true)
			{
				if (buf.getAsString("site").equals("0")==true)
				{
					buf.put("site", "68") ;
				}
			}
			
			Result[rCount] = buf ;
			Sts = csr.moveToNext() ;
		}
		
		csr.close() ;		
		db.close() ;
		return Result ;		
	}

	/**
	 * Builds "cookingtime,calory,site," with a trailing comma. A missing, null or blank time or
	 * calorie becomes "0", and a missing, null or blank site becomes "68". For example, a row with
	 * cookingtime 15, calory "" and site 0 gives "15,0,68,", since getParola already turned site 0
	 * into 68.
	 */
	public String getParolaSearchOption(int index)
	{
		ContentValues temp ;
		if (index < 0) return "" ;
		temp = getParola(index) ;
		if (temp == null) return "" ;
		
		StringBuffer strBuff = new StringBuffer("") ;
		
		if (temp.containsKey("cookingtime")==true)
		{
			if (temp.getAsString("cookingtime")==null)
			{
				strBuff.append("0") ;				
			}
			else
			{
				if (temp.getAsString("cookingtime").toString().trim().equals(""))
				{
					strBuff.append("0") ;
				}
				else
				{
					strBuff.append(temp.getAsString("cookingtime")) ;
				}
			}
		}
		else
		{
			strBuff.append("0") ;
		}
		strBuff.append(",") ;

		if (temp.containsKey("calory")==true)
		{
			if (temp.getAsString("calory")==null)
			{
				strBuff.append("0") ;				
			}
			else
			{
				if (temp.getAsString("calory").toString().trim().equals(""))
				{
					strBuff.append("0") ;
				}
				else
				{					
					strBuff.append(temp.getAsString("calory")) ;
				}
			}
		}
		else
		{
			strBuff.append("0") ;
		}
		
		strBuff.append(",") ;
		if (temp.containsKey("site")==true)
		{
			if (temp.getAsString("site")==null)
			{
				strBuff.append("68") ;				
			}
			else
			{
				if (temp.getAsString("site").toString().trim().equals(""))
				{
					strBuff.append("68") ;
				}
				else
				{
					strBuff.append(temp.getAsString("site")) ;
				}
			}
		}
		else
		{
			strBuff.append("68") ;
		}
		
		strBuff.append(",") ;
		
		return strBuff.toString() ;
	}
	
	public Boolean isAnyParolaKW(String keyword, String rnd)
	{
		Log.d(TAG,String.valueOf(keyword)) ;
		Boolean Result = false ;
		int c = -1 ;
		// Both the keyword and the QR code must be non-blank; otherwise the answer is false
		// without a query.
		if ( (keyword == null) ||  (keyword.trim().equals("")) ||
			 ((rnd == null) ||  (rnd.trim().equals(""))) )
		{
			return false ;
		}
		
		Log.d(TAG,rnd) ;		
		
		String newKW = MiscClass.reformatKW(keyword) ;
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		// True only when some row has both the normalised keyword and the trimmed QR code; if the
		// cursor is empty, c stays -1 and the answer is false.
		String SQL_ = "select count(*) as cnt from " + TBL_NAME + " where kw=? and QR_Code=?" ;
		Cursor csr = db.rawQuery(SQL_, new String[]{newKW, rnd.trim()}) ;

		if (csr.moveToFirst()) 
		{
			c = csr.getColumnIndex("cnt") ;
			c = csr.getInt(c) ;        		 
		}
		csr.close() ;		
		db.close() ;
		if (debuggable)
		{
			Log.d(TAG,"c=" + c) ;
		}
		if (c > 0 ) Result = true ;

		return Result ;
	
	}

	/**
	 * Saves the pending entry as a table row and returns the row count afterwards, or -1 when no
	 * pending QR code exists. A row with the same QR code and a QR origin is refreshed in place;
	 * otherwise a new row is inserted.
	 */
	public int registTMP2BookMark()
	{
		int Result ;
		long curID = -1 ;
		
		String rnd = null ;
		rnd = MiscClass.GetXXX(DEF_PAROLA_QR_TMP, "", _context).trim() ;
		if (rnd.equals(""))
		{
			return -1 ;
		}
		
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		
	 	// When several rows match, only the first id returned is updated.
	 	String SQL_ = "select id from tbl_Parola where QR_CODE=? and (origin=? or origin=? or origin=?)";
	 	
	 	String p2[] = new String[]{rnd.trim(),
					            	String.valueOf(PAROLA_ORIGIN_QR_URL),
					            	String.valueOf(PAROLA_ORIGIN_QR_LIST),
					            	String.valueOf(PAROLA_ORIGIN_QR_GOOGLE)
	 			                   } ;

		Cursor csr = db.rawQuery(SQL_, p2);
		if (csr.moveToFirst())
		{
			curID = csr.getInt(csr.getColumnIndex("id")) ;
		}
		csr.close() ;

		ContentValues cv = new ContentValues() ;
		cv.clear();
		
		
		// p3 is the fallback handed to GetXXX for ACTION: "3" when the pending entry has a URL but
		// no keyword, otherwise "1".
		String p3 = "1" ;
		if (
			 (!MiscClass.GetXXX(DEF_PAROLA_URL_TMP, "",    _context).equals("")) &&
		     (MiscClass.GetXXX(DEF_PAROLA_KW_TMP, "",    _context).equals("")) 
		    )
		{
			p3 = "3" ;
		}
		cv.put("kw",         MiscClass.GetXXX(DEF_PAROLA_KW_TMP, "",    _context)) ;
		cv.put("title",      MiscClass.GetXXX(DEF_PAROLA_TITLE_TMP, "", _context)) ;
		cv.put("TargetURL",  MiscClass.GetXXX(DEF_PAROLA_URL_TMP, "",    _context)) ;
		cv.put("desc",       MiscClass.GetXXX(DEF_PAROLA_DESC_TMP, "",  _context)) ;

		cv.put("image",      MiscClass.GetXXX(DEF_PAROLA_IMG_TMP,  "",  _context)) ;
		cv.put("ExpDate",    MiscClass.GetXXX(DEF_PAROLA_EXPIRED_TMP,  "", _context)) ;
		// Fallbacks passed to GetXXX: Origin 1, ADCONT 2, PROMO 99 and BrowserFlag 0; the cooking
		// time, calorie, site, Lang and search_site are fixed rather than read from the pending
		// entry.
		cv.put("Origin",     MiscClass.GetXXX(DEF_PAROLA_ORIGIN_TMP,  "1", _context)) ;
		cv.put("ADCONT",     MiscClass.GetXXX(DEF_PAROLA_ADCONT_TMP,  "2", _context)) ;
		cv.put("ACTION",     MiscClass.GetXXX(DEF_PAROLA_ACTION_TMP,  p3, _context)) ;                     
		cv.put("E_URL",      MiscClass.GetXXX(DEF_PAROLA_E_URL_TMP,   "", _context)) ;
		cv.put("L_URL",      MiscClass.GetXXX(DEF_PAROLA_L_URL_TMP,   "", _context)) ;
		cv.put("ERR_URL",    MiscClass.GetXXX(DEF_PAROLA_ERR_URL_TMP, "", _context)) ;
		cv.put("StartDate",  MiscClass.GetXXX(DEF_PAROLA_START_TMP,  "", _context)) ;
		cv.put("PROMO",      MiscClass.GetXXX(DEF_PAROLA_PROMO_TMP,  "99", _context)) ;
		cv.put("QR_Code",    MiscClass.GetXXX(DEF_PAROLA_QR_TMP,  "", _context)) ;
		cv.put("cookingtime",  "0") ;                     
		cv.put("calory",  "0") ;                     
		cv.put("site",  "68") ;                     
		// SQLite column names ignore case, so the key LANG fills the Lang column.
		cv.put("LANG", "0") ;							// 日本語固定
		cv.put("BrowserFlag", MiscClass.GetXXX(DEF_PAROLA_SAFARI_TMP, "0", _context)) ;
		
		cv.put("search_site", 0) ;
		
		// A new row gets RegDate from the column default CURRENT_TIMESTAMP, which SQLite writes as
		// UTC. An existing row is stamped by hand with the current time minus the raw zone offset,
		// which puts it on the same UTC-based scale.
		if (curID < 0)
		{
			db.insert(TBL_NAME, "", cv) ;
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			String d = sdf.format(new Date( date.getTime() - tzOffset)) ;

			cv.put("RegDate", d) ;
			int x = db.update(TBL_NAME, cv, "id=?", new String[] {String.valueOf(curID)});
			if (x>1)
			{
				Log.e("Parola/registTMPBookMar", "InValid Update cnt=" + String.valueOf(x)) ;
			}
		}		

		// 件数上限を超えたら古いものから削除
		if (getNumberOfParola() > DB_MAX_CNT)
		{
			// getNumberOfParola closes the database it opened through the same helper, so a handle
			// is fetched again before the trim runs.
			db = dbhlp.getWritableDatabase();
			db.beginTransaction() ;
			// LIMIT -1 OFFSET 3000 selects every row after the newest 3000 by RegDate; with 3001
			// rows, only the single oldest row is deleted.
			String SQL = "delete from " + TBL_NAME + " where id in (select id from " + TBL_NAME + " order by RegDate Desc LIMIT -1 offset " + String.valueOf(DB_MAX_CNT) +")" ;
			db.execSQL(SQL) ;
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
		}
		
		db.close() ;	

		// The count is taken after the handle is closed, through getNumberOfParola's own
		// connection.
		Result = getNumberOfParola() ;

		return Result ;
	}
	
	/**
	 * Records a search keyword with its calorie, cooking time, site and search-site settings and
	 * returns the new row count. The keyword is normalised with reformatKW, and a row with the
	 * same normalised keyword is updated in place of adding a duplicate.
	 */
	public int setParola2(String keyword, int calorie, int cooking, String site, int p_search)
	{	
		int Result ;
		String newKW = MiscClass.reformatKW(keyword) ;
		long curID = -1 ;
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		String SQL_ = "select id from " + TBL_NAME + " where kw=?" ; 
		Cursor csr = db.rawQuery(SQL_, new String[]{newKW}) ;

		if (csr.moveToFirst()) 
		{
			// curID first holds the column index and is then replaced with the id value; it stays
			// -1 when no row matches, which selects insert below.
			curID = csr.getColumnIndex("id") ;
			curID = csr.getInt((int) curID) ;        		 
		}
		csr.close() ;

		ContentValues cv = new ContentValues() ;
		cv.clear() ;

		// The stamp is the current time minus the raw zone offset, formatted as yyyy-MM-dd
		// HH:mm:ss, so it sorts with the CURRENT_TIMESTAMP values that inserts get.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String d = sdf.format(new Date( date.getTime() - tzOffset)) ;

		
		// A site of "0" is stored as "68", the same substitution the readers apply.
		cv.put("site", (site.equals("0")==true ? "68" : site)) ;
		cv.put("calory", calorie) ;
		cv.put("cookingtime", cooking) ;
		cv.put("kw", newKW) ;
		cv.put("search_site", p_search) ;
		cv.put("Lang", (ja==true)?"0":"1") ;

		// The title is the stamp followed by "-0", so it is rewritten on every save, whether the
		// row is new or updated.
		cv.put("title", d + "-0") ;
		if (curID < 0 )
		{
			db.insert(TBL_NAME, "" , cv  ) ;
		}
		else
		{
			cv.put("cookingtime", cooking) ;
			cv.put("kw", newKW) ;
			cv.put("RegDate", d) ;
			// The update matches both kw and the id found above, so it changes at most the row
			// that was selected; a count above one is only logged.
			int ret = (db.update(TBL_NAME, cv, "kw=? and id=?", new String[] {newKW, String.valueOf(curID)}));
			if (ret > 1)
			{
				Log.e(TAG, "InValid Update cnt=" + String.valueOf(ret)) ;
			}
		}

		// 件数上限を超えたら古いものから削除
		if (getNumberOfParola() > DB_MAX_CNT)
		{
			// getNumberOfParola closed the shared database, so a new handle is needed before the
			// trim runs.
			db = dbhlp.getWritableDatabase();
			db.beginTransaction() ;
			db.execSQL("delete from " + TBL_NAME + " where id in (select id from " + TBL_NAME + " order by RegDate Desc LIMIT -1 offset " + String.valueOf(DB_MAX_CNT) +")") ;
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			// VACUUM runs outside the transaction because SQLite refuses it inside one.
			db.execSQL(SQLBUN_VACUUM) ;
		}
		db.close() ;
		
		Result = getNumberOfParola() ; 
		return Result ; 		
	}

	/**
	 * Same as setParola2 with the site number turned into text, so 0 is stored as "68".
	 */
	public int setParola(String keyword, int calorie, int cooking, int site, int p_search)
	{
		return setParola2(keyword, calorie, cooking, String.valueOf(site), p_search) ;
	} 

	/**
	 * Copies the given values into the pending entry. Unlike setParolaTMP, RegDate is set to the
	 * current local time as yyyy/MM/dd HH:mm:ss rather than taken from the input.
	 */
	public Boolean setParolaTMPkw(ContentValues temp)
	{  	
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context) ;

		MiscClass.SetXXX(temp.getAsString("TargetURL"), DEF_PAROLA_URL_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("title"), DEF_PAROLA_TITLE_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("image"), DEF_PAROLA_IMG_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("Description"), DEF_PAROLA_DESC_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("kw"), DEF_PAROLA_KW_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("Origin"), DEF_PAROLA_ORIGIN_TMP, pref) ;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN) ;
		Date date = new Date();
		String d = sdf.format(date).toString() ;
		MiscClass.SetXXX(d, DEF_PAROLA_REGDATE_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("ExpDate"), DEF_PAROLA_EXPIRED_TMP, pref) ;
		
		MiscClass.SetXXX(temp.getAsString("ADCONT"), DEF_PAROLA_ADCONT_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("ACTION"), DEF_PAROLA_ACTION_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("E_URL"), DEF_PAROLA_E_URL_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("L_URL"), DEF_PAROLA_L_URL_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("ERR_URL"), DEF_PAROLA_ERR_URL_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("StartDate"), DEF_PAROLA_START_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("PROMO"), DEF_PAROLA_PROMO_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("QR_Code"), DEF_PAROLA_QR_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("BrowserFlag"), DEF_PAROLA_SAFARI_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("Lang"), DEF_PAROLA_LANG_TMP, pref) ;
		
		
		return true ;
	}
	
	/**
	 * Loads the row with this id and copies its fields, including its stored RegDate, into the
	 * TMP_ keys. Returns false for a negative id or a missing row, and leaves the pending entry
	 * untouched in those cases.
	 */
	public Boolean setParolaTMP(int index)
	{
		ContentValues temp ;
		if (index < 0) return false ; 
		temp = getParola(index) ;
		if (temp == null) return false ;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context) ;


		MiscClass.SetXXX(temp.getAsString("TargetURL"), DEF_PAROLA_URL_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("title"), DEF_PAROLA_TITLE_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("image"), DEF_PAROLA_IMG_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("Description"), DEF_PAROLA_DESC_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("kw"), DEF_PAROLA_KW_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("Origin"), DEF_PAROLA_ORIGIN_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("RegDate"), DEF_PAROLA_REGDATE_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("ExpDate"), DEF_PAROLA_EXPIRED_TMP, pref) ;
		
		MiscClass.SetXXX(temp.getAsString("ADCONT"), DEF_PAROLA_ADCONT_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("ACTION"), DEF_PAROLA_ACTION_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("E_URL"), DEF_PAROLA_E_URL_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("L_URL"), DEF_PAROLA_L_URL_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("ERR_URL"), DEF_PAROLA_ERR_URL_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("StartDate"), DEF_PAROLA_START_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("PROMO"), DEF_PAROLA_PROMO_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("QR_Code"), DEF_PAROLA_QR_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("BrowserFlag"), DEF_PAROLA_SAFARI_TMP, pref) ;
		MiscClass.SetXXX(temp.getAsString("Lang"), DEF_PAROLA_LANG_TMP, pref) ;
	
		return true ;
	}
	
	/**
	 * Reads one row by id with the same column fallback and site substitution as the list reader,
	 * and returns null when the id is negative or no row has it.
	 */
	public ContentValues getParola(int index)
	{

		if (index < 0) return null ;
		
		String ClmN[] = { "id",
				"title",
				"image",
				"desc",
				"kw",
				"comment",
				"RegDate",
				"cookingtime",
				"calory",
				"site",	// old clm
				
              "search_site",	// new clm
              "TargetURL",
              "ExpDate",
              "Origin",
              "ADCONT",
              "ACTION",
              "E_URL",
              "L_URL",
              "ERR_URL",
              "StartDate", 
              "PROMO",
              "QR_Code",
              "BrowserFlag",
              "Lang"
			}  ;
		ContentValues Result = new ContentValues() ;
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		String SQL_ = "select * from " + TBL_NAME + " where id=?" ; 
		Cursor csr = db.rawQuery(SQL_, new String[]{String.valueOf(index)}) ;
		Boolean Sts ;
		int rows=-1, cols ;
		cols = ClmN.length ;
		Sts = csr.moveToFirst() ;

		if (Sts) 
		{
			Result = new ContentValues() ;
			Result.clear() ;
			for (rows=0; rows < cols ; rows++)
			{
				int c ;
				c = csr.getColumnIndex(ClmN[rows]) ;
				if (c >= 0)
				{
					Result.put(ClmN[rows], csr.getString(c)) ;
				}
				else
				{
					c = csr.getColumnIndex(ClmN[rows].toLowerCase()) ;
					if (c >= 0)
					{
						Result.put(ClmN[rows], csr.getString(c)) ;
					}
					else
					{
						Result.put(ClmN[rows], "") ;
					}
				}
			}
			
			if (Result.containsKey("site")==true)
			{
				if (Result.getAsString("site").equals("0")==true)
				{
					Result.put("site", "68") ;
				}
			}
			
			// rows is reused as a found flag: 0 after a row was read, -1 when the cursor was
			// empty, and the return checks it.
			rows = 0 ;
		}
		else
		{
			rows = -1 ;
		}
		csr.close() ;		
		db.close() ;
		return ((rows < 0) ? null : Result) ;		
	}	

	/**
	 * Builds the helper and ensures the table and its columns exist before anything else touches
	 * the database. It then records the zone offset and the debug and language flags used by the
	 * other methods.
	 */
	public Parola(Context context)
	{
		dbhlp = new DB_Helper(context, DB_NAME, null, DB_VERSION);
		dbhlp.checkTBLS() ;
		TimeZone tz = TimeZone.getDefault() ;
		// getRawOffset excludes daylight saving, so the stored shift is the zone's standard
		// offset.
		tzOffset = tz.getRawOffset() ;
		_context = context ;
		
		debuggable = MiscClass.isDebuggable(context) ;
		ja = MiscClass.isPrefLangJapanese() ;
	}	

	/**
	 * Releases the helper's database connection.
	 */
	protected void onDestroy() { dbhlp.close(); }
	
    /**
     * Opens RecipeSearch.DB at version 1 and keeps the schema current by creating the table and
     * adding missing columns one by one, instead of relying on version numbers.
     */
    class DB_Helper extends SQLiteOpenHelper
    {

		public DB_Helper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version)
		{ super(context, name, factory, version); }
		
		private void add_columns(String cln, String v2,  SQLiteDatabase db)
		{
			// '_' is a single-character wildcard in LIKE, so it is escaped as '$_'; for example,
			// E_URL becomes the pattern %E$_URL%. The search is a substring test on the table's
			// CREATE text and ignores ASCII case.
			Cursor csr = db.rawQuery(SQLBUN_CHECK_CLM, new String[]{ "%" + cln.replace("_", "$_") + "%"}) ;
   			long i = -1 ;
   			if (csr.moveToFirst()) 
   			{
   				i = csr.getLong(csr.getColumnIndex("cnt")) ;
   				csr.getColumnIndex("sql") ;        		 
   			}
   			csr.close() ;
   			
   			// 列が未登録なら追加する
   			if (i < 1)
   			{
   				// ADD COLUMN updates the stored CREATE text, so a later check for the same column
   				// finds it and does not add it twice.
   				db.execSQL(v2);
   			} 
		}
		
		private void checkTBL(SQLiteDatabase db, Boolean upgradeFlg)
		{
			// A closed or read-only handle cannot create or alter the table, so the check is
			// skipped.
			if (db.isOpen()==false) return ;
			if (db.isReadOnly()) return ;
			final String SQLBUN_CHECK = "SELECT count(*) as cnt FROM sqlite_master WHERE type='table' AND name=?;" ;

	   		Cursor csr = db.rawQuery(SQLBUN_CHECK, new String[] { TBL_NAME }) ;
	   		long i = -1 ;
	   		if (csr.moveToFirst()) 
	   		{
	   			i = csr.getLong(csr.getColumnIndex("cnt")) ;
	   		}
	   		else
	   		{
	   			i = -1 ;
	   		}
	   		csr.close() ;
			
	   		if (i < 1) // テーブルが存在しないとき
   			{
   				// CREATE TABLE and CREATE INDEX use IF NOT EXISTS, so running onCreate on an
   				// existing table only makes sure the indexes exist.
   				onCreate(db) ;
   				// onUpgrade calls back into checkTBL with true, so this flag stops the two methods
   				// from calling each other in a loop.
   				if (upgradeFlg == false)
   				{
   				    onUpgrade(db, 1,1) ;
   				}
   			}  

	   		
		}

		public void checkTBLS()
		{
			Boolean modeSearch = false ;

			// Getting a writable database can itself trigger onCreate, or onUpgrade when the
			// stored version differs, before the explicit check runs.
			SQLiteDatabase db = getWritableDatabase() ;
			
			checkTBL(db, modeSearch) ;
			
			db.close() ;
		}
    	

        @Override
		public void onCreate(SQLiteDatabase db)
		{
        	// Builds the full current schema, table first and then both indexes, which need the
        	// table to exist.
        	db.execSQL(SQLBUN_CREATE_TBL) ;
        	db.execSQL(SQLBUN_CREATE_IDX) ;
        	db.execSQL(SQLBUN_CREATE_IDX2) ;
		} 

        @Override
        public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion)
        {
            // Makes sure the table exists before any ALTER runs against it.
            checkTBL(db, true) ;
            // Each column is checked and added on its own, so a schema missing any subset of these
            // columns is brought level, and repeated runs add nothing.
            add_columns("search_site", SQLBUN_ADD_CLM, db) ;

            add_columns("TargetURL", SQLBUN_ADD_CLM1, db) ;
            add_columns("ExpDate", SQLBUN_ADD_CLM2, db) ;
            add_columns("Origin", SQLBUN_ADD_CLM3, db) ;
            add_columns("ADCONT", SQLBUN_ADD_CLM4, db) ;
            
            add_columns("ACTION", SQLBUN_ADD_CLM5, db) ;
            add_columns("E_URL", SQLBUN_ADD_CLM6, db) ;
            add_columns("L_URL", SQLBUN_ADD_CLM7, db) ;
            add_columns("ERR_URL", SQLBUN_ADD_CLM8, db) ;
            add_columns("StartDate", SQLBUN_ADD_CLM9, db) ;
            add_columns("PROMO", SQLBUN_ADD_CLMA, db) ;
            add_columns("QR_Code", SQLBUN_ADD_CLMB, db) ;
            add_columns("BrowserFlag", SQLBUN_ADD_CLMC, db) ;
            add_columns("Lang", SQLBUN_ADD_CLMD, db) ;
        }
         
    }    

}
