/*
 * Stores bookmarked pages in a SQLite table "tbl_favori" and reads them back, filtered by
 * keywords, a URL fragment and an optional tag. Construction opens the database through the inner
 * helper, creates the table or adds the "builtin" column if needed, and deletes rows whose URL is
 * not http or https. The setters setKW, setURL and setTagID hold filter state on the instance.
 * getNumberOfFavorites and getFavorites both use that state, as does the size check after each
 * save. makeWhere builds the SQL condition and makeValueForPlaceHolder builds its arguments, so
 * the two must produce matching placeholders in the same order.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Favori {
	private final static String TAG = "Favori";
	/**
	 * Static, so a value given to setAppName applies to every instance and is the name passed to
	 * the tracking wrapper on each save.
	 */
	private static String _AppName = "Tab";
	private static final String DB_NAME = "RecipeSearch.DB";
	private static final int 	DB_VERSION = 1;
	private static final String TBL_NAME = "tbl_favori";
	private static final String SQLBUN_CREATE_TBL =   "CREATE  TABLE  IF NOT EXISTS "
            +TBL_NAME
            +" (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , title VARCHAR NOT NULL  DEFAULT '', "
            +"url VARCHAR NOT NULL  DEFAULT '', image TEXT DEFAULT '', desc VARCHAR DEFAULT '', "
            +"kw VARCHAR DEFAULT '',"
            +"comment VARCHAR DEFAULT '', "
            +"RegDate DATETIME NOT NULL  DEFAULT CURRENT_TIMESTAMP)";
	private static final String SQLBUN_CREATE_IDX = "CREATE  INDEX if not exists tbl_"+"favori_idx ON "
            +TBL_NAME+" (RegDate DESC);";
	private static final String SQLBUN_CREATE_IDX2 = "create index if not exists tbl_"+"favori_idx2 on "
            +TBL_NAME+" (title,url);";
	private static final String SQLBUN_ZAP		= "delete  from ";
	/**
	 * The columns searched for each keyword; makeWhere emits one "like ?" per entry and
	 * makeValueForPlaceHolder adds one value per entry, in this order.
	 */
	private static final String __ITEMS__[] = {"title","desc","kw","comment"};
	/**
	 * Upper limit on stored rows; a save that pushes the filtered count above it deletes the
	 * oldest rows.
	 */
	private static final int 	DB_MAX_CNT = 3000;
	private int tzOffset;
	private int tag_id = -1;
	private Context 	_context;
	private DB_Helper dbhlp;
	private Activity	_act = null;
	private String strKeyWords = "";
	private String strURLs ="";
	
	/**
	 * Uses the application context when one exists, so the helper does not keep a reference to the
	 * Activity's own context.
	 */
	public Favori(Activity act) {
		if (act.getApplicationContext() == null)
			_context = act;
		else
			_context = act.getApplicationContext();
		
		_act = act;
		dbhlp = new DB_Helper(_context, DB_NAME, null, DB_VERSION);
		// create database
		dbhlp.checkTBLS();
		// Runs on every construction, deleting rows whose lowercased URL starts with neither
		// "http:" nor "https:".
		dbhlp.cleanseTBL();
		
		// The raw offset leaves out daylight saving; SetFavorites subtracts it so that an updated
		// RegDate is on the same UTC clock as SQLite's CURRENT_TIMESTAMP default.
		tzOffset = TimeZone.getDefault().getRawOffset();
	}

	/**
	 * Reports whether the table's stored CREATE statement contains a text pattern; '$' is the
	 * escape character in that pattern.
	 */
	private static final String SQLBUN_CHECK_CLM	= "SELECT count(*) as cnt,max(sql) as sql FROM sqlite_master "
													+"where name='"+TBL_NAME + "' "
													+"and sql like ? ESCAPE '$';";

	private static final String SQLBUN_ADD_CLM0	= "ALTER TABLE "+TBL_NAME+" ADD COLUMN 'builtin' INTEGER NOT NULL DEFAULT 1";
	private static final String SQLBUN_UPDATE	= "update "+TBL_NAME+" set builtin=1 where builtin is null;";
	private static final String SQLBUN_DEL		= "delete "+TBL_NAME+" where lower(url) not like 'http:%' or lower(url) not like 'https:%'";
	
	class DB_Helper extends SQLiteOpenHelper
	{
	
		public DB_Helper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQLBUN_CREATE_TBL);
			db.execSQL(SQLBUN_CREATE_IDX);
			db.execSQL(SQLBUN_CREATE_IDX2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			checkTBL(db,true);
		}

		/**
		 * Adds a column only when the table's CREATE text lacks its name, then runs the optional
		 * follow-up statement. For "builtin" the pattern is "%builtin%". An underscore would
		 * become "$_" so it matches literally rather than any single character.
		 */
		private void add_columns(final String col, final String sql, final SQLiteDatabase db,final String sql_update) {
			long cnt = -1L;
			Cursor cur = db.rawQuery(SQLBUN_CHECK_CLM,new String[] {"%" + col.replace("_", "$_") + "%"});
			if (cur.moveToFirst()) {
				cnt = cur.getLong(cur.getColumnIndex("cnt"));
			}
			cur.close();
			if (cnt < 1L) {
				db.execSQL(sql);
				if (sql_update != null && !sql_update.trim().equals("")){
					db.execSQL(sql_update);
				}
			}
		}
		
		private void checkTBL(SQLiteDatabase db,final Boolean doReCheck) {
			if (!db.isOpen())
				return;
			if (db.isReadOnly())
				return;
			long cnt = 0L;
			Cursor sr = db.rawQuery("SELECT count(*) as cnt FROM sqlite_master WHERE type='table' AND name=?;", new String[] {TBL_NAME});
			if (sr.moveToFirst()) {
				cnt = sr.getLong(sr.getColumnIndex("cnt"));
			}
			sr.close();
			// A table created here has no "builtin" column. On the first pass (doReCheck false),
			// onUpgrade runs checkTBL again, which now finds the table and adds the column.
			if (cnt < 1L) {
				onCreate(db);
				if (!doReCheck)
					onUpgrade(db,1,1);
			} else {
				add_columns("builtin",	SQLBUN_ADD_CLM0,db,SQLBUN_UPDATE);
			}
			db.close();
		}
	
		public void checkTBLS() {
			SQLiteDatabase db = getWritableDatabase();
			checkTBL(db,false);
			db.close();
		}

		public void cleanseTBL() {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(TBL_NAME, "(lower(url) not like 'https:%' and lower(url) not like 'http:%')", new String[]{});
			db.close();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private int SetFavorites(final String title, final String url,
		final String image, final String desc, final String kw, final int bf,final boolean kw_chk) {
		long rc = -1L;
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		Cursor sr ;
		if (!kw_chk)
			sr = db.rawQuery("select id from "+TBL_NAME+" where title=? and url=?", new String[] { title, url });
		else
			sr = db.rawQuery("select id from "+TBL_NAME+" where url=?", new String[] { url });
		if (sr.moveToFirst()) {
			rc = sr.getInt(sr.getColumnIndex("id"));
		}
		sr.close();
		ContentValues cv = new ContentValues();
		cv.clear();
		if (rc < 0L) {
			
			cv.put("title", title);
			cv.put("url", url);
			cv.put("image", image);
			cv.put("desc",desc);
			cv.put("kw", kw);
			cv.put("builtin", bf);
			db.insert(TBL_NAME,"",cv);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt1 = new Date();
			// For example, with a raw offset of 32400000 ms, the current time is moved back nine
			// hours before formatting.
			dt1 = new Date(dt1.getTime()-tzOffset); 
			cv.put("image", image);
			cv.put("desc",desc);
			cv.put("kw", kw);
			cv.put("RegDate",sdf.format(dt1));
			cv.put("builtin", bf);
			if (!kw_chk)
				rc = db.update(TBL_NAME, cv, "title=? and url=? and id=?",
					new String[] {title,url, String.valueOf(rc)});
			else
				rc = db.update(TBL_NAME, cv, " url=? and id=?",
						new String[] {url, String.valueOf(rc)});
			
			if (rc > 1L) {
				Log.d(TAG,"InValid Update cnt="+String.valueOf(rc));
			}
		}
		//----------------------------------------------------------
		// drop the oldest entries beyond the maximum count
		//----------------------------------------------------------
		if (getNumberOfFavorites() > DB_MAX_CNT) {
			// getNumberOfFavorites opens and closes its own handle, so the database is fetched
			// again before the delete.
			db = dbhlp.getWritableDatabase();
			db.beginTransaction();
			// LIMIT -1 with OFFSET 3000 selects every row after the newest 3000 by RegDate; with
			// 3005 rows, the 5 oldest are deleted.
			db.execSQL("delete from "+TBL_NAME+" where id in (" +
				"select id from "+TBL_NAME
				+" order by RegDate Desc LIMIT -1 offset "+String.valueOf(DB_MAX_CNT)+")");
			db.setTransactionSuccessful();
			db.endTransaction();
			db.execSQL(SQLBUN_VACUUM);
		}
		db.close();
		GANWrapper ga =  GANWrapper.getSingleton(_act,_AppName);
		if (!ga.isTracking()) {
			ga.start();
		}
		ga.sendTrackEvent("BookMark", url, title, 1, "BookMark");
		// Counted again after any trimming, so the caller sees the size that remains.
		rc = getNumberOfFavorites();
		return  (int)rc;
	}

	public Boolean clearFavorites() {
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.execSQL(SQLBUN_ZAP + " " + TBL_NAME);
		db.execSQL(SQLBUN_VACUUM);
		db.close();
		return true;
	}

	public Boolean deleteFavorite(final String title , final String url) {
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.beginTransaction();
		db.delete(TBL_NAME, "title=? and url=?", new String[]{title,url});
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return true;
	}
	
	public Boolean deleteFavoriteWithIndex(final int id) {
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.delete(TBL_NAME, "id=?", new String[]{String.valueOf(id)});
		db.close();
		return true;
	}

	
	private static final String SQLBUN_VACUUM	= "vacuum;";
	public void dumping() {
		if (!MiscClass.isDebuggable(_context)) {
			return;
		}
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		MiscClass.dumping(_context,TBL_NAME,db);
	}


	/**
	 * Returns null for a negative id, an empty ContentValues if no row has that id, and otherwise
	 * every field as a string plus "checked", the value from Tagging's GetNumberOfFavTag for the
	 * row.
	 */
	public ContentValues getFavoriWithIndex(final int idx) {
		if (idx < 0) 
			return null;
		
		String flds[] = new String[] {"id","title","url","image","desc","kw","comment","RegDate","builtin"};
		ContentValues data = new ContentValues();
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		Cursor c = db.rawQuery("select *,id as ids from "+TBL_NAME+" where id="+idx,null);
		data.clear();
		if (c.moveToFirst()) {
			int tagCnt = 0;
			Tagging tgg = new Tagging(_context);
			for (int i=0; i<flds.length; i++) {
				int fld = c.getColumnIndex(flds[i] );
				try {
					data.put(flds[i], c.getString(fld));
				} catch (OutOfMemoryError e) {
					Log.d("FAVORI","outofMemoryError:"+i+" fld:"+fld+" name:"+flds[i]);
					data.put(flds[i], "");
				}
			}
			// The "ids" alias holds tbl_favori's own id, which replaces the plain "id" value. In
			// the tag join, tbl_favtag's columns also come from "select *".
			int fid = c.getColumnIndex("ids");
			if (fid >= 0) {
				fid = c.getInt(fid);
				tagCnt = tgg.GetNumberOfFavTag(fid);
				if (data.containsKey("id")) {
					data.remove("id");
					data.put("id", String.valueOf(fid));
				}
				
			}
			data.put("checked", tagCnt);
		}
		c.close();
		db.close();
		return data;
	}
	/**
	 * Sizes the array from getNumberOfFavorites with the same filters. If the query then yields
	 * fewer rows, the tail holds nulls.
	 */
	public ContentValues[] getFavorites() {
		int cnt = getNumberOfFavorites();
		String flds[] = new String[] {"id","title","url","image","desc","kw","comment","RegDate","builtin"};
		ContentValues []pStat = new ContentValues[cnt];
		ContentValues data;
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		String sqls = "";
		if (tag_id < 0) {
			sqls = "select *,tbl_favori.id as ids from tbl_favori"
				  +" where (lower(url) like 'http:%' or lower(url) like 'https:%')";
		} else {
			sqls = "select *,tbl_favori.id as ids from tbl_favori"
				  +" inner join tbl_favtag on tbl_favtag.fav_id=tbl_favori.id "
				  +" where tbl_favtag.tag_id= "+String.valueOf(tag_id)
				  +" and (lower(tbl_favori.url) like 'http:%' or lower(tbl_favori.url) like 'https:%')";
		}
		// May be null when no keyword or URL filter is set, which leaves makeWhere empty, so the
		// query has no placeholders.
		String prm[] = makeValueForPlaceHolder(strKeyWords, strURLs);
		Cursor c = db.rawQuery(sqls + makeWhere(strKeyWords, strURLs) + " order by RegDate desc",
				 prm );
		int dpos = -1;
		boolean moreRecords = c.moveToFirst();
		Tagging tgg = new Tagging(_context);
		while (moreRecords) {
			dpos++;
			data = new ContentValues();
			data.clear();
			int tagCnt = 0;
			for (int i=0; i<flds.length; i++) {
				int fld = c.getColumnIndex(flds[i] );
				try {
					data.put(flds[i], c.getString(fld));
				} catch (OutOfMemoryError e) {
					Log.d("FAVORI","outofMemoryError:"+i+" fld:"+fld+" name:"+flds[i]);
					data.put(flds[i], "");
				}
			}
			int fid = c.getColumnIndex("ids");
			if (fid >= 0) {
				fid = c.getInt(fid);
				tagCnt = tgg.GetNumberOfFavTag(fid);
				if (data.containsKey("id")) {
					data.remove("id");
					data.put("id", String.valueOf(fid));
				}
				
			}
			data.put("checked", tagCnt);
			
			// Rows beyond the counted size are dropped rather than overflowing the array.
			if (dpos < cnt)
				pStat[dpos] = data;
			moreRecords = c.moveToNext();
		}
		c.close();
		db.close();
		return pStat;
	}

	public int getNumberOfFavorites() {
		String sqls ="";
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		if (tag_id < 0) {
			sqls = "select count(*) as cnt from tbl_favori"
				  +" where (lower(url) like 'http:%' or lower(url) like 'https:%')";
		} else {
			sqls = "select count(*) as cnt from tbl_favori"
				  +" inner join tbl_favtag on tbl_favtag.fav_id=tbl_favori.id "
				  +" where tbl_favtag.tag_id= "+String.valueOf(tag_id)
				  +" and (lower(tbl_favori.url) like 'http:%' or lower(tbl_favori.url) like 'https:%')";
		}
		String prm[] = makeValueForPlaceHolder(strKeyWords, strURLs); 

		Cursor		c = db.rawQuery(sqls + makeWhere(strKeyWords, strURLs),
				 prm );
		int cnt = 0;
		if (c.moveToFirst()) {
			cnt = c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		db.close();
		return cnt;
	}
	/**
	 * Gives four values per keyword, one for each searched column, then one lowercased URL value
	 * with backslashes removed. For "egg soup" and URL "Cook", the values are "%egg%" four times,
	 * "%soup%" four times and "%cook%". Returns null when there is nothing to match.
	 */
	public	String[] makeValueForPlaceHolder(String act,String tUrl) {
		int i;
		String kws[] ; 
		List<String> al = new ArrayList<String>();
		if (act != null && !act.trim().equals("")) {
			StringBuffer sbw = new StringBuffer("");
		 	sbw.append(act.replace("\ufffd@"," ").replaceAll("\\s+"," "));
		 	int jcnt = this.__ITEMS__.length ;
			kws = sbw.toString().split(" ");
			for (String kw : kws) {
				if (!kw.equals(""))  {
					for (int j=0; j < jcnt ; j++) {
						al.add(String.format("%%%s%%", kw.replace("%", "\\%").replace("_", "\\_")));
					}
				}
			}
		}
		
		if (tUrl != null && !tUrl.trim().equals(""))
			al.add(String.format("%%%s%%", tUrl.replace("\\", "").toLowerCase().replace("%", "\\%").replace("_", "\\_")));
		if (al.size() < 1)
			return null;
		kws = new String[al.size()];
		for (i=0; i<al.size(); i++)
			kws[i] = al.get(i);
		return kws;
	}
	
	/**
	 * Adds one group of four "like ?" conditions per non-empty word and one URL condition, each
	 * joined with "and". The words are split on runs of whitespace in the same way as
	 * makeValueForPlaceHolder, so the placeholder count matches.
	 */
	public	String makeWhere(String act,String tUrl) {
		int i;
		String kws[] ; 
		StringBuffer sbw = new StringBuffer("");
		if (act != null && !act.trim().equals("")) {
			StringBuffer str = new StringBuffer("");
		 	str.append(act.replace("\ufffd@"," ").replaceAll("\\s+"," "));
		 	String x = str.toString();
			kws = x.split(" ");
			if (kws.length != 0) {
				for (String kw : kws) {
					if (!kw.equals("")) {
						sbw.append(" and (");
						sbw.append(String.format("%s like ? ", this.__ITEMS__[0]));
						int jcnt = this.__ITEMS__.length ;
						for (i=1; i < jcnt ; i++) {
							sbw.append(String.format(" or %s like ? ", this.__ITEMS__[i]));
						}
						sbw.append(" ) ");
					}
				}
			}
		}
		
		if (tUrl != null && !tUrl.trim().equals("")) 
			sbw.append(" and (lower(url) like ?) ");
		return sbw.toString();
		
	}

	/**
	 * Returns false without writing when the text is null or the id is negative. An id that
	 * matches no row still returns true.
	 */
	public	Boolean setFavComment(final String txt,final int id) {
		if (txt == null || id < 0)
			return false;
		
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("comment", txt.trim());
		db.update(TBL_NAME, cv, " id = ? ", new String[] {String.valueOf(id)});
		db.close();
		return true;
		
	}
	
	/**
	 * Saves as built-in (builtin=1), treating title and url together as the identity of the row.
	 */
	public int SetFavorite(final String title, final String url,
			final String image, final String desc, final String kw) {
		return SetFavorites(title,url,image,desc,kw,1,false);
	}

	/**
	 * Saves with builtin=0, matching on url alone, so a new title overwrites nothing but is not
	 * stored either.
	 */
	public int SetFavoriteMisc(final String title, final String url,
			final String image, final String desc, final String kw) {
		Log.d(TAG,image);
		return SetFavorites(title,url,image,desc,kw,0,true);
	}


	protected void onDestroy() {
		dbhlp.close();
	}

	public void setAppName(final String appname) {
		if (appname != null)
			_AppName = appname; 
			
	}

	/**
	 * Null leaves the previous filter unchanged. The trimmed value is split into words when the
	 * queries are built.
	 */
	public void setKW(final String kw) {
		if (kw != null)
			strKeyWords = kw.trim();
	}
	/**
	 * A negative value means no tag filter. Any other value restricts counts and lists to rows
	 * joined to that tag in tbl_favtag.
	 */
	public void setTagID(final int tgg) {
		tag_id = tgg;
	}


	public void setURL(final String url) {
		if (url != null)
			strURLs = url.trim();
	}
	
}
