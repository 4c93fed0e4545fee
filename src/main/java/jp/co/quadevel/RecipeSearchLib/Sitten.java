/*
 * Keeps a SQLite table of sites, each with a url, display name, sort position (list), selected
 * flag and delete flag, and answers lookups and edits against it. The nested helper creates the
 * table and its two indexes. Most operations are static: each one gets the database path from
 * MiscClass, opens its own connection, runs one or two statements and closes it again. Methods
 * that change the selection or delete a row end by calling setSiteN, which stores a summary of the
 * selection in the "Site_N_Category" preference. GetSite and GetSite2 read that summary back, and
 * the name and URL helpers turn selected ids into labels or "site:" search terms.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class Sitten{
	private static final String TAG = "Sitten";
	/**
	 * Stored by the constructor and used only to read the debuggable flag; every static method
	 * takes its own Context instead.
	 */
	private Context _context = null;
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "RecipeSearch.DB";
	/**
	 * Upper limit on the row count that setSitten enforces by pruning unnamed, unselected rows.
	 */
	private  static final int MAX_OF_SITTEN = 500;
	public   static final String TBL_NAME = "tbl_site_n";
	private Boolean debuggable = false;

	/**
	 * Index on name, which isAnySittenWithName filters on.
	 */
	private static final String SQLBUN_CREATE_IDX = "CREATE INDEX  IF NOT EXISTS " +
			"tbl_site_n_idx on tbl_site_n (name asc)";
	/**
	 * Index on (list, id), which matches the "order by list, id" sort used by GetSitten.
	 */
	private static final String SQLBUN_CREATE_IDX2 = "CREATE INDEX  IF NOT EXISTS " +
			"tbl_site_n_idx2 on tbl_site_n (list asc, id asc)";
	
	/**
	 * url is UNIQUE, so inserting an existing url fails; setSitten calls isAnySitten first so that
	 * it never tries. RegDate defaults to the insert time and is refreshed by check, uncheck and
	 * rename.
	 */
	private static final String SQLBUN_CREATE_TBL = "CREATE TABLE  IF NOT EXISTS '"+TBL_NAME+"'" +
			" ('id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT null  UNIQUE  " + 
			"DEFAULT 0, 'list' integer default 0,'del_flag' Integer not null default 0,"+
			"'selected' integer not null default 0,"+
			"'url' VARCHAR NOT null  UNIQUE  " +
			"DEFAULT ' ','name' VARCHAR NOT null DEFAULT ' ',  'RegDate' DATETIME NOT null  " +
			"DEFAULT CURRENT_TIMESTAMP)";
	
	private  DB_Helper dbhlp;
	
	/**
	 * Owns schema creation for DB_NAME; apart from the constructor check and VacuumSitten, the
	 * rest of the class reaches the same file through MiscClass connections.
	 */
	class DB_Helper extends SQLiteOpenHelper {
		public DB_Helper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		/**
		 * Returns -1 if the connection is closed or read-only and 0 if nothing ran. It counts
		 * tables named TBL_NAME in sqlite_master and, when the count is under 2, reruns onCreate,
		 * which is harmless because every statement uses IF NOT EXISTS. With isUpgrade false it
		 * also calls onUpgrade, which re-enters with isUpgrade true and returns 1; that flag is
		 * what stops the recursion, and the outer call then returns 2.
		 */
		private int checkTBL(SQLiteDatabase db, Boolean isUpgrade) {

			long cnt = 0;
			if (!db.isOpen())
				return -1;

			if (db.isReadOnly())
				return -1;

			int retCode = 0;

			Cursor c = null;

			// The table name is bound as a parameter, and count(*) always yields one row.
			String MyQR = "SELECT count(*) as cnt FROM sqlite_master WHERE type='table' AND (name=?);";

			c= db.rawQuery(MyQR, new String[]{TBL_NAME});

			if (c.moveToFirst()) {
				cnt = c.getLong(c.getColumnIndex("cnt"));
			} else
				cnt = 0;

			c.close();
			c = null;


			if (cnt < 2) {
				
				this.onCreate(db);
				// Only the outer call triggers onUpgrade; the inner call, which comes from
				// onUpgrade, must not call it again.
				if (!isUpgrade) {
					this.onUpgrade(db, 1, 1);
					retCode = 2;
				} else
					retCode = 1; 
			}
			return retCode;
		}

		/**
		 * getWritableDatabase runs the framework's onCreate/onUpgrade when needed, then checkTBL
		 * reruns the idempotent DDL. The connection is closed right away.
		 */
		public void checkTBLS() {

			SQLiteDatabase sqlDB = getWritableDatabase();
			this.checkTBL(sqlDB, false);

			sqlDB.close();

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQLBUN_CREATE_TBL);
			db.execSQL(SQLBUN_CREATE_IDX);
			db.execSQL(SQLBUN_CREATE_IDX2);
		}

		/**
		 * Both the real version bump and checkTBL's forced onUpgrade(db, 1, 1) end up here. The
		 * version numbers are ignored and the table check simply repeats.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			this.checkTBL(db, true);
		}

	}

	/**
	 * Pass bSkipCheck true to avoid opening the database at construction. The schema is then not
	 * ensured until something else creates it.
	 */
	public Sitten(Context context, boolean bSkipCheck) {
		
		dbhlp = new DB_Helper(context, DB_NAME, null, DB_VERSION);
		if (!bSkipCheck) {
			dbhlp.checkTBLS();
		}

		_context = context;

		debuggable = MiscClass.isDebuggable(_context);

	}

	/**
	 * Counts every row, including ones with del_flag set. Returns -1 when MiscClass gives an empty
	 * path and -2 when the connection can't be opened, so callers that compare counts must rule
	 * out these negatives.
	 */
	public static int GetNumberOfSitten(Context context) {
		
		int cnt = -1;
		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return cnt;
		SQLiteDatabase sqlDB = MiscClass.getOpenDBR(DBPath);
		if(sqlDB == null ) return -2;

		Cursor c;
		String sqls = "select count(*) as cnt from "+TBL_NAME+" ;";
		
		c = sqlDB.rawQuery(sqls, new String[] {});
		if (c.moveToNext()) cnt = c.getInt(0);
		c.close();
		sqlDB.close();
		sqlDB = null;
		return cnt;
	}

	/**
	 * Reports the library version from sqlite_version() as text, with "-1" or "-2" for the same
	 * path and open failures as GetNumberOfSitten.
	 */
	public static String GetSQLVer(Context context) {
		String sqlVer = "-1"; 
		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return sqlVer;
		SQLiteDatabase sqlDB = MiscClass.getOpenDBR(DBPath);
		if(sqlDB == null ) return "-2";

		Cursor c;
		String sqls = "select sqlite_version() as cnt;";

		c = sqlDB.rawQuery(sqls, new String[] {});
		if (c.moveToNext()) sqlVer = c.getString(0);
		c.close();
		sqlDB.close();
		sqlDB = null;
		return sqlVer;

	}

	/**
	 * Returns the stored selection summary unchanged, unless it is "-1" (several sites selected,
	 * per setSiteN). In that case it rebuilds a comma list of the selected, non-deleted, named
	 * ids, so selected ids 3 and 7 give "3,7". Returns "" if the database is unavailable or
	 * nothing matches.
	 */
	public static String GetSite2(Context context){
		StringBuffer sites = new StringBuffer(GetSite(context));
 		SQLiteDatabase sqlDB;
		Cursor c;
		String sqls;
		if(sites.toString().equals("-1")){

			String DBPath = MiscClass.getDBPath(context);
			if (DBPath.equals("")) return "";
			sqlDB = MiscClass.getOpenDBR(DBPath);
			if (sqlDB == null) return "";

			sqls = "select id from "+TBL_NAME+" where del_flag=0 and selected"+
					"=1 and name<>'' and name is not null;";
			c = sqlDB.rawQuery(sqls, null);
			// The buffer still holds "-1" at this point and has to be emptied before the ids are
			// appended.
			sites.delete(0, sites.length());
			while (c.moveToNext()){
				int columnIndex = c.getColumnIndex("id");
				if (columnIndex >= 0) {
					Integer id = c.getInt(columnIndex);
					if (!sites.toString().equals("")) sites.append(",");
					sites.append(String.valueOf(id).trim());
				}
			}

			c.close();
			c = null;

			sqlDB.close();
			sqlDB = null;
		}
		return sites.toString();

	}

	/**
	 * Returns "" for ids of 0 or less, for an unknown id and for a row with del_flag 1; otherwise
	 * it returns the stored name untrimmed.
	 */
	public static String GetSiteName(int id,Context context){
		if (id <= 0) return "";
		String siteName = "";
		StringBuffer siteN = new StringBuffer(siteName);

		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return "";
		SQLiteDatabase sqlDB = MiscClass.getOpenDBR(DBPath);
		if (sqlDB == null) return "";

		Cursor c;
		String sqls;
		sqls = "select name from "+TBL_NAME+" where id=? and del_flag<>1;";

		c = sqlDB.rawQuery(sqls, new String[] {String.format("%d",id)});
		if (c.moveToNext()) siteN.append(c.getString(0));
		c.close();
		c = null;

		sqlDB.close();
		sqlDB = null;
		return siteN.toString();
	}
	
	/**
	 * -9999 is the sentinel that GetSitten(int, Context) reads as "all rows".
	 */
	public static ContentValues[] GetSitten(Context context){

		return GetSitten(-9999,context);
	}
	/**
	 * The value is saved as a String by SetTmpSite, but if an int was stored under the same key,
	 * getString throws a ClassCastException. The catch then reads it as an int and returns its
	 * text, or "-1" when absent.
	 */
	public static String GetTmpSite(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String siteCat="";
		try {
			siteCat = pref.getString("TMP_SiteCategory", "");
		} catch(Exception e) {

			siteCat=String.valueOf(pref.getInt("TMP_SiteCategory", -1));

		}
		return siteCat;
	}
	/**
	 * Copies the current Site_N_Category summary into the temporary slot so that it can be
	 * restored later.
	 */
	public static void SetTmpSite(Context context) {
		SetTmpSite(GetSite(context), context);
	}

	/**
	 * Marks one row selected and refreshes RegDate, skipping soft-deleted rows, then recomputes
	 * the stored summary. The id goes into the SQL through %d, so only digits reach the IN list.
	 */
	public static void checkSite(int id,Context context){
		if(id <0 ) return;

		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return ;
		SQLiteDatabase sqlDBW = MiscClass.getOpenDB(DBPath);
		if (sqlDBW == null) return ;

		sqlDBW.execSQL(
				"update "+TBL_NAME+
				" set selected=1, "+
				"RegDate"+
				"=CURRENT_TIMESTAMP where "+
				"del_flag<>1 and id in (##NOMBRE##);".
						replace("##NOMBRE##",String.format("%d",id)));
		sqlDBW.close();

		setSiteN(id, context);

	}

	/**
	 * Hard-deletes the row whatever its del_flag and returns true once the statement has run, even
	 * if no row matched. It then recomputes the summary so that a deleted selected site drops out
	 * of it.
	 */
	public static Boolean deleteSittenWithIndex(int id, Context context) {
		if (id < 0) return false;

		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return false;
		Boolean ret = false;
		SQLiteDatabase sqlDBW = MiscClass.getOpenDB(DBPath);
		if (sqlDBW == null) return ret;

		sqlDBW.execSQL(
				"delete from '"+TBL_NAME
				+"' where id=?;",
				new String[]{String.format("%d",id)});
		sqlDBW.close();
		ret = true;

		setSiteN(id, context);

		return ret;
	}
	
	/**
	 * Logs every row, deleted ones included, but only when MiscClass reports a debuggable build;
	 * otherwise it doesn't open the database.
	 */
	public static void dumping(Context context){
		if(MiscClass.isDebuggable(context)){
			String DBPath = MiscClass.getDBPath(context);
			if (DBPath.equals("")) return ;
			SQLiteDatabase sqlDB = MiscClass.getOpenDBR(DBPath);
			if (sqlDB == null) return ;

			Cursor c;
			String sqls;

			Log.d("Sitten",String.format("----tbl_Site_n-----------------"));
			sqls = "select id,url,name,list,RegDate,selected from  '"+TBL_NAME+"';";
			c = sqlDB.rawQuery(sqls, new String[] {});
			while(c.moveToNext()){
				int id = c.getInt(0);
				String url= c.getString(1);
				String name= c.getString(2);
				int list= c.getInt(3);
				String reg_date= c.getString(4); 
				int selected= c.getInt(5);
				Log.d("Sitten",String.format("%d,%s,%s,%d,%s,%d",id,url,name,
						list,reg_date,selected));
			}
			c.close();
			sqlDB.close();
		}
	}
	
	/**
	 * Comma list of selected ids in id order, built with a trailing comma that is then cut off, so
	 * rows 2 and 5 give "2,5,", returned as "2,5". Unlike GetSite2 it accepts any del_flag other
	 * than 1 and allows empty names.
	 */
	public static String getIDsAtari(Context context){
		String ids = "";
		Cursor c;
		String sqls;
		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return ids;
		SQLiteDatabase sqlDB = MiscClass.getOpenDBR(DBPath);
		if (sqlDB == null) return ids;
		StringBuffer idss = new StringBuffer(ids);
		sqls = "SELECT id from "+TBL_NAME+" where del_flag<>1 and name is not null and selected=1 order by id;";
		c = sqlDB.rawQuery(sqls,new String[] {});
		while(c.moveToNext()){
			idss.append(c.getString(0));
			idss.append(",");
		}

		c.close();
		c =null;
		sqlDB.close();
		sqlDB=null;

		if (idss.toString().trim().equals("")) return "";
 
		int pExclude = idss.length()-1;
		ids = idss.toString().substring(0,pExclude);

		idss = null;
		return ids;
	}	

	/**
	 * Maps url to name for every row, deleted or not. Two YouTube host keys get a default label
	 * only when the table has no entry for them, so stored names take precedence.
	 */
	public static HashMap<String, String>  getSiteAliases(Context context
			){
		
		ContentValues[] cvss = Sitten.GetSitten(context);
		
		HashMap<String, String> kvs = new HashMap<String,String>();

		for(int i = 0 ; i < cvss.length ; i++) {
			ContentValues cvs = cvss[i];
			kvs.put(cvs.getAsString("url"), cvs.getAsString("name"));
		}

		if(!kvs.containsKey("m.youtube.com")) kvs.put("m.youtube.com","YouTube");
		if(!kvs.containsKey("youtube.com")) kvs.put("youtube.com","YouTube");
		return kvs;
	}
	

/**
 * Matches the url case-insensitively and ignores rows whose name still equals their url, since
 * those were inserted without a real name. If nothing is found, it retries with one known host
 * prefix removed. If neither lookup finds a name, it returns the url itself; it returns "" only
 * for blank input or an unavailable database.
 */
public static String getSiteName(String url,Context context){
	
	if(url == null || url.trim().equals(""))
		return "";

	if(MiscClass.isDebuggable(context)) Log.d("SittenGetSiteName", "site="+url);

	String DBPath = MiscClass.getDBPath(context);
	if (DBPath.equals("")) return "";

	SQLiteDatabase sqlDBR = MiscClass.getOpenDBR(DBPath);
	if(sqlDBR == null) return "";
 	StringBuffer name = new StringBuffer("");
 	Cursor c;
	String sqls;
	sqls = "select name from "+TBL_NAME+" where lower(url)=lower(?) and " +
			"del_flag<>1 and url<>name;"; 
	c = sqlDBR.rawQuery(sqls,new String[] {url});
	if(c.moveToNext()){
		name.append(c.getString(0));
	}
	c.close();
	c = null;
	// retry without a leading "www."/"m."-style prefix
	if(name.toString().trim().equals("")){
 		c = sqlDBR.rawQuery(sqls,new String[] {removePrefix(url)});
		if(c.moveToNext()){
			name.append(c.getString(0));
		}
		c.close();
		c = null;
	}
 	sqlDBR.close();
	sqlDBR = null;
	return !name.toString().equals("")? name.toString():url;
}

/**
 * Builds a label for a selection string. Blank or unparsable input counts as 0 (one id), a leading
 * "#" gives -3 (no query), more than one item gives -2 (list query), and "-1" gives the selected
 * rows. With showCntForSiteNames the names are joined by "/", so three matches give "A/B/C";
 * without it one match shows its name and three show "3 sites". An empty result becomes the
 * localized "All" label.
 */
public static String getSiteNamesDetail(String sitteni,Boolean showCntForSiteNames,Context context) {
 	String DBPath = MiscClass.getDBPath(context);
	if (DBPath.equals("")) return "";

	SQLiteDatabase sqlDBR = MiscClass.getOpenDBR(DBPath);
	if(sqlDBR == null ) return "";

	StringBuffer sites = new StringBuffer("");
	 
	Cursor c = null;
	String sqls;
	
	int sittenno = 0;
	String[] idArgs = new String[] {};
	if(sitteni!=null && !sitteni.trim().equals("")){
		if(sitteni.startsWith("#")) sittenno = -3; else{
 			if(MiscClass.getNumberOfItem(sitteni)>1) sittenno = -2;
			else {
				try{
					sittenno = Integer.valueOf(sitteni);
				}
				catch(Exception e){
					sittenno = 0;
				}
			}
		}
	}

	// Only 0 and above, -1 and -2 reach a query; -3 and any other negative value fall through to
	// the "All" label.
	if(sittenno >= -2) {
 		if(sittenno >= 0)
			sqls = "select name from "+TBL_NAME+" where id=? and del_flag<>1;"; 
		else{
			if(sittenno == -1) {
				sqls = "select name from "+TBL_NAME+" where del_flag<>? and selected=1;"; 
				// Reusing sittenno as the bound argument turns the query into del_flag<>1, the
				// same filter the other branches use.
				sittenno = 1;
			}
			else{
				idArgs = splitIds(sitteni);
				sqls = "select name from "+TBL_NAME+" where "+
								"id in ("+placeholders(idArgs)+") and del_flag"+
								"<>1 ;";
				// Marks the list case so that the query below binds idArgs instead of a single
				// number.
				sittenno = -99999;
			}
		}
 
		
		if (sittenno > -99999)
			c = sqlDBR.rawQuery(sqls,new String[] {String.format("%d",sittenno)});
		else
			c = sqlDBR.rawQuery(sqls,idArgs);

		int i = 0;
		
		String bukken= "/";

		while(c.moveToNext()){
			
			if(showCntForSiteNames){
				if(i>0)
				sites.append(bukken);
				sites.append(c.getString(0).trim());
			}
			else
				if(i<=0) 
				sites.append(c.getString(0).trim());

			i++;

		}

		c.close();
		c =null;
		
		// Without name listing, more than one match is replaced by a count, so the first name
		// written above is thrown away.
		if(!showCntForSiteNames && i>1){
			sites.delete(0, sites.length());
			sites.append(String.format("%d sites",i));
		}
		
		sqlDBR.close();
		sqlDBR=null;
		
	}

	// The English label starts with a space, which the trim on return removes.
	if(sites.toString().trim().equals(""))
		sites.append(MiscClass.isPrefLangJapanese()? "全て":" All");

	return sites.toString().trim(); 
}


	/**
	 * Turns a selection ("-1" for all selected rows, or a comma list of ids) into host terms
	 * joined by " OR ". Backslashes are stripped from each url and everything from the first "/"
	 * on is cut, so "host/path" becomes "host", or "site:host" when addMxOrSite is set. Two ids
	 * give "site:h1 OR site:h2".
	 */
	@SuppressLint("DefaultLocale")
	public static String getSitesURLs(String sitteni,Boolean addMxOrSite,Context context){
		String sites="";
		if(sitteni == null || sitteni.trim().equals(""))return sites;

		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return "";

		SQLiteDatabase sqlDBR = MiscClass.getOpenDBR(DBPath);
		if(sqlDBR == null ) return "";

		StringBuffer siteN = new StringBuffer(sites);
		int cnt = 0;
		Cursor c;
		String sqls;
		String selects = "SELECT replace(url,'\\','') as urls from "+
				TBL_NAME+" where del_flag<>1 and " +
				"id in (##NOMBRE##) and "+
				"url is not null order by id;";

		String selectMx = "SELECT replace(url,'\\','') as urls from "+
				TBL_NAME+" where "+
				"selected=1 and "+
				"del_flag<>1 and "+
				"url is not null order by id;";

		// The list is bound through one "?" per id, so each part of sitteni is passed as a
		// parameter and never spliced into the SQL.
		String[] idArgs = sitteni.equals("-1")? new String[] {} : splitIds(sitteni);
		sqls =  sitteni.equals("-1")? selectMx:selects.replace("##NOMBRE##",placeholders(idArgs));

		c = sqlDBR.rawQuery(sqls,idArgs);

		while(c.moveToNext()){
			if(addMxOrSite) siteN.append ("site:");
			String url = c.getString(0);
			if(url.indexOf("/")>=0) siteN.append(url.substring(0,url.indexOf("/"))); else
				siteN.append(url);
			siteN.append(" OR ");
			cnt++;
		}

		c.close();
		c =null;

		sqlDBR.close();
		sqlDBR=null;

		// Returns "" when a list of ids matched all rows but one. A single id always gives its site.
		if(cnt>1 && 1==GetNumberOfSitten(context)-cnt)return "";
		if(siteN.toString().trim().equals("")) return "";

		// drop the trailing " OR "
		sites = siteN.substring(0, siteN.length() - 4);
		siteN=null;

		return sites;
	}

	/**
	 * Exact, case-sensitive match on the trimmed url across all rows, deleted ones included.
	 * Returns the first id found or -1.
	 */
	public static int  isAnySitten(String url,Context context){
		int cid = -1;
		if(url == null || url.trim().equals(""))return cid;

		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return cid;
		SQLiteDatabase sqlDBR = MiscClass.getOpenDBR(DBPath);
		if(sqlDBR == null ) return cid;

		Cursor c;
		String sqls;
		sqls = "select id as cnt from "+TBL_NAME+" where url=?;"; 
		c = sqlDBR.rawQuery(sqls,new String[] {url.trim()});
		if(c.moveToNext()){
			cid = c.getInt(0);
		}
		c.close();
		sqlDBR.close();
		c = null;
		sqlDBR = null;
		return  cid;
	}

	/**
	 * True only when a row with this id exists, whatever its del_flag. Negative ids return false
	 * without a query.
	 */
	public static Boolean isAnySittenWithIndex(int id, Context context) {
		Boolean ret = false;
		if (id < 0) return ret;
		String DBPath = MiscClass.getDBPath(context);
		if(DBPath.equals("")) return ret;
		SQLiteDatabase sqlDBR = MiscClass.getOpenDBR(DBPath);
		if(sqlDBR == null ) return ret;
		Cursor c;
		String sqls;
		sqls = "select count(*) as cnt from "+TBL_NAME+" where id=?;";
		c = sqlDBR.rawQuery(sqls,new String[] {String.format("%d", id)});
		if(c.moveToNext()){
			if (c.getInt(0) > 0) ret = true;
		}
		c.close();
		sqlDBR.close();
		c = null;
		sqlDBR = null;
		return  ret;
	}
	
	/**
	 * Like isAnySitten but matches the trimmed name exactly; returns -1 when nothing matches.
	 */
	public static int  isAnySittenWithName(String name,Context context){
		int cid = -1;
		if(name == null || name.trim().equals(""))return cid;

		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return cid;
		SQLiteDatabase sqlDBR = MiscClass.getOpenDBR(DBPath);
		if(sqlDBR == null ) return cid;

		Cursor c;
		String sqls;
		sqls = "select id as cnt from "+TBL_NAME+" where name=?;"; 
		c = sqlDBR.rawQuery(sqls,new String[] {name.trim()});
		if(c.moveToNext()){
			cid = c.getInt(0);
		}
		c.close();
		sqlDBR.close();
		c = null;
		sqlDBR = null;
		return cid;
	}

	/**
	 * Splits on commas and trims each part, so "3, 7" becomes ["3", "7"]. Empty parts are kept,
	 * not dropped.
	 */
	private static String[] splitIds(String list){
		String[] parts = list.split(",");
		for(int i=0;i<parts.length;i++) parts[i] = parts[i].trim();
		return parts;
	}

	/**
	 * One "?" per argument, comma-separated: two args give "?,?". It is paired with splitIds so
	 * that the placeholder count always equals the bound values.
	 */
	private static String placeholders(String[] args){
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<args.length;i++){
			if(i>0) sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}

	public static String removePrefix(String site){
		if(site == null || site.trim().equals(""))return "";

		String[] preFix = new String[]{"www.","mobile.","m.","s."};
		
		String siteS="";
		
		for(int i=0;i<preFix.length;i++){
			if(site.toLowerCase().startsWith(preFix[i])){
				siteS= site.substring(preFix[i].length(),site.length());
				break;
			}
			else siteS = site;
		}
		return siteS;
	}
	
	/**
	 * ar lists ids in their new display order, and each id's list is set to its array position, so
	 * [7, 3] puts id 7 at 0 and id 3 at 1. Each update runs on its own with no transaction, and
	 * ids missing from ar keep their old list value.
	 */
	public static Boolean reorderSittens(int[] ar,Context context){
		Boolean ret = false;
		if(ar == null || ar.length<1) return ret;
		int sittenNo = ar.length;
		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return ret;
		SQLiteDatabase sqlDBW = MiscClass.getOpenDB(DBPath);
		if(sqlDBW == null ) return ret;

		for(int i = 0;i<sittenNo;i++){
			sqlDBW.execSQL("update "+TBL_NAME+
					" set list=? where "+
					"id=?;",
					new String[]{String.format("%d",i),
							String.format("%d",ar[i])});
		}

		sqlDBW.close();
		ret = true;
		return ret;
	}
	
	/**
	 * Sets a trimmed name and a RegDate taken from MiscClass's time string. Returns 1 once the
	 * update runs, whether or not the id exists, and -1 for an id below 1, a blank name or an
	 * unavailable database.
	 */
	public static int replaceSittenNameWithIndex(int id,String name,Context context){
		if(id < 1)return -1;
		if(name == null || name.trim().equals(""))return -1;
		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return -1;
		SQLiteDatabase sqlDBW = MiscClass.getOpenDB(DBPath);
		if(sqlDBW == null ) return -1;

		 sqlDBW.execSQL(
				"update "+
						TBL_NAME+
						" set name=?,RegDate=?"+
						" where id=?;",
						new String[]{
						name.trim(),MiscClass.getCurrentTimeString()
						,String.format("%d",id)});
			 
		sqlDBW.close(); 
		return 1;
	}
	 
/**
 * Renames only rows whose name still equals their url, the placeholder setSitten writes when no
 * name is given, so a name set earlier is never overwritten. Return codes: -1 bad input, -2 no
 * path, -3 open failed, 0 done. url and name are bound untrimmed.
 */
public static int replaceSittenNameWithURL(String url,String name,Context context){
	if(url == null || url.trim().equals(""))return -1;
	if(name == null || name.trim().equals(""))return -1;
	String DBPath = MiscClass.getDBPath(context);
	if (DBPath.equals("")) return -2;
	SQLiteDatabase sqlDBW = MiscClass.getOpenDB(DBPath);
	if(sqlDBW == null ) return -3;

	sqlDBW.execSQL(
			"update "+TBL_NAME+
			" set name=?,RegDate=CURRENT_TIMESTAMP "+
			"where url=? and url=name;",
			new String[]{name,url});
	
	sqlDBW.close();

	return 0;
}

/**
 * Clears every selection and then recomputes the summary, which stores "0" whenever at least two
 * rows exist.
 */
public static void resetSitten(Context context){
	String DBPath = MiscClass.getDBPath(context);
	if (DBPath.equals("")) return ;
	SQLiteDatabase sqlDBW = MiscClass.getOpenDB(DBPath);
	if(sqlDBW == null ) return ;

	sqlDBW.execSQL(
			"update "+TBL_NAME+
			" set selected=0 "+
			"where selected<>0;");
 
	sqlDBW.close();
	
	setSiteN(0, context);
}

/**
 * Summarizes the selection over non-deleted, named rows into "Site_N_Category". With exactly one
 * selected, or all but one selected, it stores the largest selected id; with none or all selected
 * it stores "0"; otherwise "-1". With 5 rows: 2 selected gives "-1", 1 selected (id 9) gives "9",
 * 4 selected (max id 12) gives "12". With one unselected row, all-but-one holds and the stored
 * value is the -1 from the max expression. With no rows, nothing is written.
 */
@SuppressLint("DefaultLocale")
public static void setSiteN(int id,Context context){
	int cntAll = -1;
	int cntD = -1;
	int idx = -1;

	String DBPath = MiscClass.getDBPath(context);
	if (DBPath.equals("")) return ;
	SQLiteDatabase sqlDBR = MiscClass.getOpenDBR(DBPath);
	if(sqlDBR == null ) return ;

	Cursor c;
	String sqls;
	sqls = "SELECT count(*) as cnt, sum(case when selected=1 then 1 else 0 end) as included,"+
			"max(case when selected=1 then id else -1 end) as id from "+TBL_NAME+" where del_flag<>1 and name is not null";
	c = sqlDBR.rawQuery(sqls,new String[] {});
	if(c.moveToNext()){

		cntAll = c.getInt(0);
		cntD = c.getInt(1);
		idx = c.getInt(2);
	}
	c.close();
	c =null;
	sqlDBR.close();
	sqlDBR=null;

	if(cntAll >= 1){
		if(cntD == 1 || (cntAll-1) == cntD){
			MiscClass.SetXXX(String.format("%d",idx), "Site_N_Category", context);
		}else{
			if(cntD == 0 || cntAll == cntD){
				 MiscClass.SetXXX("0", "Site_N_Category", context);
			}
			else{
				MiscClass.SetXXX("-1", "Site_N_Category", context);
			}
		}
	}
 
}// end of setSiteN

/**
 * Inserts the url when it is new, with its name, or the url itself when the name is blank, and
 * list 99999 so that it sorts after the reordered rows. It returns the row's id, or -1 for a blank
 * url or an unavailable database. isAnySitten opens its own read connection while the write
 * connection stays open.
 */
@SuppressLint("DefaultLocale")
public static int setSitten(String url,String name,Context context){
	if(url == null || url.trim().equals(""))
		return -1;
	
	String DBPath = MiscClass.getDBPath(context);
	if(DBPath.equals("")) return -1;
	SQLiteDatabase sqlDBW = MiscClass.getOpenDB(DBPath);
	if(sqlDBW == null) return -1;

	Boolean insertAfterChecks = isAnySitten(url,context)<0?true:false;
	
	if(insertAfterChecks)
		sqlDBW.execSQL(
					"insert into "+TBL_NAME+" (url,name,list" +
					") values(?,?,?);",
					new String[]{
							url.trim(),
							name != null && !name.trim().equals("")?name.trim():url.trim(),
							String.format("%d", 99999)
				});

	// Above 500 rows it deletes unselected rows whose name still equals their url, keeping the 500
	// newest by RegDate (LIMIT -1 means no limit, so everything past offset 500 goes), and returns
	// -5 instead of an id. If 500 or fewer such rows exist, nothing is deleted but -5 is still
	// returned.
	if(GetNumberOfSitten(context) > MAX_OF_SITTEN){
		sqlDBW.execSQL(
				String.format("delete from "+
						TBL_NAME+
						" where id in (select id from "+
						TBL_NAME+
						" where selected"+
						"<>1 and name=url order by RegDate Desc LIMIT -1 offset %d )",
					MAX_OF_SITTEN));
		sqlDBW.close();
		return -5;
 	}
	sqlDBW.close();


	return isAnySitten(url,context);
 
}

/**
 * Both ids must differ and exist. The CASE gives id2 the value list1 and id1 the value list2, so
 * callers pass each id's current position: id 4 at 0 and id 9 at 3 end with id 9 at 0 and id 4 at
 * 3. All values go in through %d.
 */
public static Boolean swapSittens(int id1, int id2, int list1,int list2,Context context) {
	Boolean ret = false;
	if (id1 < 0 || id2 < 0 ||
			id1 == id2 ||
			!isAnySittenWithIndex(id1, context) ||
			!isAnySittenWithIndex(id2, context)) return ret;

	String DBPath = MiscClass.getDBPath(context);
	if (DBPath.equals("")) return ret;
	SQLiteDatabase sqlDBW = MiscClass.getOpenDB(DBPath);
	if (sqlDBW == null) return ret;

	sqlDBW.execSQL(
			("update "+TBL_NAME+
					" set list"+
					"=(case when id=##ID2## then ##LIST1## else ##LIST2## end) "+
					"where id in (##ID1## ,##ID2##);").
							replace("##ID1##",String.format("%d",id1)).
							replace("##ID2##",String.format("%d",id2)).
							replace("##LIST2##",String.format("%d",list2)).
							replace("##LIST1##",String.format("%d",list1))
	);

	sqlDBW.close();

	ret = true;
	return ret;
}

/**
 * Mirror of checkSite: clears selected and refreshes RegDate for a non-deleted row, then
 * recomputes the stored summary.
 */
public static void unCheckSite(int id,Context context){
	if(id <0 ) return;

	String DBPath = MiscClass.getDBPath(context);
	if (DBPath.equals("")) return ;
	SQLiteDatabase sqlDBW = MiscClass.getOpenDB(DBPath);
	if (sqlDBW == null) return ;

	sqlDBW.execSQL(
			"update "+TBL_NAME+
			" set selected=0, "+
			"RegDate"+
			"=CURRENT_TIMESTAMP where "+
			"del_flag<>1 and id in (##NOMBRE##);".
					replace("##NOMBRE##",String.format("%d",id)));
	sqlDBW.close();

	setSiteN(id, context);

}

	/**
	 * Deletes every row and returns true once the statement runs. Only the database path and open
	 * failures return false.
	 */
	public Boolean  ClearSitten(Context context){
		Boolean ret = true;
		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return false;
		SQLiteDatabase sqlDBW = MiscClass.getOpenDB(DBPath);
		if(sqlDBW == null ) return false;

		sqlDBW.execSQL("delete from '"+TBL_NAME+"';");

		 
		sqlDBW.close();
		 
		return ret;
	}

	public static void SetTmpSite(String siteCat,Context context) {
		MiscClass.SetXXX(siteCat, "TMP_SiteCategory", context); 

	}
	
	/**
	 * Returns the stored summary, or the string "68" when none has been saved.
	 */
	public static String GetSite(Context context) {
		return MiscClass.GetXXX("Site_N_Category", String.valueOf(68), context);
	}
	
	/**
	 * Runs VACUUM through the helper's own connection, which needs the dbhlp created in the
	 * constructor. It always returns true.
	 */
	public Boolean  VacuumSitten(){
		Boolean ret = true;
		SQLiteDatabase sqlDBW = dbhlp.getWritableDatabase();
 
		sqlDBW.execSQL("vacuum;");
		sqlDBW.close();
		 
		sqlDBW=null;

		return ret;
	}
	
	/**
	 * With -9999 it returns all rows ordered by list and id, and with an id of 0 or more only that
	 * row; any other negative id gives null. The array is sized to the total row count, so for a
	 * single id only index 0 is filled and the rest stay null. Every value is copied as a string,
	 * and selected appears under the key "checked".
	 */
	@SuppressLint("DefaultLocale")
	public static ContentValues [] GetSitten(int id,Context context){
		
		if(id <0 && id != -9999)return null;
		
		String sqls ;
		if(id == -9999){
			sqls = "select id,url,name,"+
				"RegDate,list,selected  as checked from  '"+TBL_NAME+"'   order by list,"+
					"id ;";
		}else{
			sqls = "select id,url,name,"+
				"RegDate,list,selected as checked from  '"+TBL_NAME+"' where id=?  order by list,"+
				"id desc;";
 		}

		// RegDate is selected but not copied, because only these keys are read from the cursor.
		String  [] reqCols = new String[]{
				"id","url","name","list","checked"
		};

		String DBPath = MiscClass.getDBPath(context);
		if (DBPath.equals("")) return null;
		SQLiteDatabase sqlDBR = MiscClass.getOpenDBR(DBPath);
		if (sqlDBR == null) return null;

		int   cnt = GetNumberOfSitten(context);
		ContentValues[] cvs = new ContentValues[cnt];
		
		Cursor c;
		c = null;
		 
		if(id != -9999)
			c = sqlDBR.rawQuery(sqls,new String[]{String.format("%d",id)});
		else{
			c = sqlDBR.rawQuery(sqls, new String[] {});
		}
		
		int idx = -1;
		
		while(c.moveToNext()){
			idx++;
			ContentValues cv=new ContentValues();
			cv.clear();
			int columnIndex = 0;
		
			// Each column is looked up as given, then upper-case, then lower-case; a missing
			// column is stored as "" so that every key is present.
			for(int j =0;j<reqCols.length;j++){
				columnIndex = c.getColumnIndex(reqCols[j]);
				if(columnIndex<0) columnIndex = c.getColumnIndex(reqCols[j].toUpperCase());
				if(columnIndex<0) columnIndex = c.getColumnIndex(reqCols[j].toLowerCase());
				if (columnIndex >= 0)
					cv.put(reqCols[j],c.getString(columnIndex));
				else
					cv.put(reqCols[j],"");
 			}
			
			cvs[idx] = cv;
			cv=null;
		}
		 
		c.close();
		sqlDBR.close();
		sqlDBR = null;
		c = null;
		return cvs;

	}
	
	/**
	 * Host of one site without the "site:" prefix, or "" if the id doesn't match a non-deleted
	 * row.
	 */
	public static String  getSiteURL(int id,Context context){
		return getSitesURLs(String.format("%d",id), false, context);
	}
	
	/**
	 * Instance wrapper around the static delete, so it also recomputes the stored summary.
	 */
	public Boolean  deleteSitttenWithIndex(int id, Context context) {
		return deleteSittenWithIndex(id, context);
	}

}
