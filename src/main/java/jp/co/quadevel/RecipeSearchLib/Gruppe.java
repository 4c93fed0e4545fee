/*
 * Keeps named groups of recipe sites in a local SQLite database: a group table (name, display
 * order, built-in flag, app version, registration time) and a link table that pairs group ids with
 * site numbers. The constructor builds the helper and, unless asked not to, makes sure both tables
 * exist. initBuiltInGroup then creates three built-in groups and rebuilds their links by turning
 * each listed domain into a site code. Each public method opens a database through the shared
 * helper, runs parameterised SQL and closes it before returning, so no connection is held between
 * calls. Sites live in tbl_site, which this code only reads, matching link rows on its nombre
 * column and sometimes filtering on del_flag.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.TimeZone;

public class Gruppe {

	private final static String TAG = "Gruppe";
	private static final String DB_NAME = "RecipeSearch.DB";
	private static final int DB_VERSION = 1;
	public static final String TBL_NAME = "tbl_group";
	private static final String TBL_NAME2 = "tbl_groupsite";
	/**
	 * The name is UNIQUE and NOT NULL, so addGrp and replaceGrp look the name up with isAnyGrp
	 * before writing. list defaults to 0, and lists are ordered by list ascending then RegDate
	 * descending, so a new group appears among the list-0 groups, newest first.
	 */
	private static final String SQLBUN_CREATE_TBL = "CREATE TABLE  IF NOT EXISTS '" + TBL_NAME + "' ('id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT null  UNIQUE  DEFAULT 0, 'list' integer default 0,'name' VARCHAR NOT null  UNIQUE  DEFAULT ' ', 'system' Boolean NOT null  DEFAULT false,'app_ver' float default 0, 'RegDate' DATETIME NOT null  DEFAULT CURRENT_TIMESTAMP)";
	private static final String SQLBUN_CREATE_IDX = "CREATE INDEX  IF NOT EXISTS tbl_group_idx on " + TBL_NAME + " (name asc)";
	private static final String SQLBUN_CREATE_IDX2 = "CREATE INDEX  IF NOT EXISTS tbl_group_idx2 on " + TBL_NAME + " (list asc, id asc)";
	/**
	 * No constraint makes (group_id, site_id) unique. linkSiteToGrp keeps each pair to one row by
	 * counting first and refreshing RegDate when the pair already exists.
	 */
	private static final String SQLBUN_CREATE_TBL2 = "CREATE TABLE  IF NOT EXISTS '" + TBL_NAME2 + "' ('id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE  DEFAULT 0, 'group_id' INTEGER NOT NULL  DEFAULT 0, 'site_id' INTEGER NOT NULL  DEFAULT 0,'RegDate' DATETIME DEFAULT CURRENT_TIMESTAMP)";

	private static final String SQLBUN_CHECK_CLM = "SELECT count(*) as cnt,max(sql) as sql FROM sqlite_master where name='tbl_parola' and sql like ? ESCAPE '$';";

	private static final int MAX_OF_GRUPPE = 100;

	private Boolean debuggable = false;
	/**
	 * Raw offset of the default time zone in milliseconds, taken once at construction and
	 * excluding daylight saving.
	 */
	private int tzOffset;

	private DB_Helper dbhlp;
	private Context _context;
	private int grp_id;

	class DB_Helper extends SQLiteOpenHelper {

		public DB_Helper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		/**
		 * @return -1=失敗、0=OK（特に処理は無いです),1=OK（CREATE）,2=OK（UPGRADE実行)
		 */
		private int checkTBL(SQLiteDatabase database, Boolean upgrade) {
			// -1 means the database is closed or read-only, so no table check could run.
			int f_ret = -1;
			if (database.isOpen() == false)
				return f_ret;

			if (database.isReadOnly())
				return f_ret;

			f_ret = 0;
			// Counts how many of the two table names are present in sqlite_master; a result below
			// 2 means at least one table is missing.
			String sql = "SELECT count(*) as cnt FROM sqlite_master WHERE type='table' AND (name=? or name=?);";
			Cursor c = database.rawQuery(sql, new String[] { TBL_NAME, TBL_NAME2 });
			long cnt = 0;
			if (c.moveToFirst()) {
				cnt = c.getLong(c.getColumnIndex("cnt"));
			}
			c.close();

			// onCreate uses IF NOT EXISTS throughout, so running it when only one table is missing
			// leaves the existing table and its rows alone.
			if (cnt < 2) {
				onCreate(database);

				// Coming from checkTBLS (upgrade false), the code then calls onUpgrade, which
				// re-enters checkTBL with upgrade true. Both tables now exist, so that inner call
				// finds cnt 2, returns 0 and stops the recursion, and this call returns 2. Coming
				// from onUpgrade with a table missing, the result is 1.
				if (!upgrade) {
					onUpgrade(database, 1, 1);
					f_ret = 2;
				} else {
					f_ret = 1;
				}
			}
			return f_ret;
		}

		/**
		 * getWritableDatabase already runs onCreate for a brand-new file; checkTBL also covers a
		 * file that exists but lacks one of the tables.
		 */
		public void checkTBLS() {
			SQLiteDatabase db = getWritableDatabase();
			checkTBL(db, false);
			db.close();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQLBUN_CREATE_TBL);
			db.execSQL(SQLBUN_CREATE_IDX);
			db.execSQL(SQLBUN_CREATE_IDX2);
			db.execSQL(SQLBUN_CREATE_TBL2);

			return;
		}

		/**
		 * No migration is done here; the method only makes sure both tables exist.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			checkTBL(db, true);
		}
	}

	/** デバッグ用にSQLiteをダンプをはく */
	public void dumping() {
		// Writes every row of tbl_site, the group table and the link table to the debug log, then
		// the orphan link rows. The tbl_site query selects nombre as column 4, which is logged
		// last.
		String sql = "";
		String sql1 = "";
		String sql2 = "";
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		sql = "select id,name,RegDate,url,nombre from " + " 'tbl_site';";
		sql1 = "select id,group_id,Site_id,RegDate from " + " '" + TBL_NAME2 + "';";
		sql2 = "select id,name,RegDate,list,system,app_ver from " + " '" + TBL_NAME + "';";

		Log.d(TAG, String.format("----%s-----------------", "tbl_site"));
		Cursor c = db.rawQuery(sql, new String[] {});
		while (c.moveToNext()) {
			int idx = c.getInt(4);
			int i = c.getInt(0);
			String a = c.getString(1);
			String d = c.getString(2);
			String u = c.getString(3);
			Log.d(TAG, String.format("%d,%s,%s,%s,%d", i, a, d, u, idx));
		}
		c.close();

		Log.d(TAG, String.format("----%s-----------------\n", TBL_NAME));
		c = db.rawQuery(sql2, new String[] {});
		while (c.moveToNext()) {
			int i = c.getInt(0);
			String a = c.getString(1);
			String d = c.getString(2);
			int l = c.getInt(3);
			Log.d(TAG, String.format("%d,%s,%s,%d,%s,%f\n", i, a, d, l, (c.getInt(4) == 1 ? "SYS" : "NON"), c.getFloat(5)));
		}
		c.close();

		Log.d(TAG, String.format("----%s--------------", "tbl_GroupSite"));
		c = db.rawQuery(sql1, new String[] {});
		while (c.moveToNext()) {
			int i = c.getInt(0);
			int g = c.getInt(1);
			int s = c.getInt(2);
			String d = c.getString(3);
			Log.d(TAG, String.format("%d,Grp=%d,Site=%d,%s", i, g, s, d));
		}
		c.close();

		// Link rows whose group_id matches no group row, the same set the second delete in
		// deleteUkiSiteGrp removes.
		Log.d(TAG, String.format("-----NO link to tbl_group--------------"));
		sql = "select id,group_id,Site_id,RegDate from '" + TBL_NAME2 + "' where id not in " + "(select " + TBL_NAME2 + ".id from " + TBL_NAME2 + " inner join " + TBL_NAME + " on " + TBL_NAME + ".id=" + TBL_NAME2
				+ ".group_id);";
		c = db.rawQuery(sql, new String[] {});
		while (c.moveToNext()) {
			int i = c.getInt(0);
			int g = c.getInt(1);
			int s = c.getInt(2);
			String d = c.getString(3);
			Log.d(TAG, String.format("%d,Grp=%d,Site=%d,%s", i, g, s, d));
		}
		c.close();

		// Link rows whose Site_id matches no tbl_site.nombre, the same set the first delete in
		// deleteUkiSiteGrp removes.
		Log.d(TAG, String.format("-----NO link to %s   --------", "tbl_Site"));
		sql = "select id,group_id,Site_id,RegDate from " + TBL_NAME2 + " where id not in (select " + TBL_NAME2 + ".id from " + TBL_NAME2 + " inner join tbl_site on tbl_site.nombre=" + TBL_NAME2
				+ ".Site_id)";
		c = db.rawQuery(sql, new String[] {});
		while (c.moveToNext()) {
			int i = c.getInt(0);
			int g = c.getInt(1);
			int s = c.getInt(2);
			String d = c.getString(3);
			Log.d(TAG, String.format("%d,Grp=%d,Site=%d,%s", i, g, s, d));
		}
		c.close();

		db.close();
	}

	/**
	 * items and u are paired by index: the group name items[i] receives the comma-separated
	 * domains in u[i].
	 */
	public void initBuiltInGroup() {
		String u_tsukurepo = "kyounoryouri.jp,bob-an.com,allabout.co.jp,erecipe.woman.excite.co.jp,bh-recipe.jp,recipe.gnavi.co.jp,lettuceclub.net,food-sommelier.jp,abc-cooking.co.jp,cookeatshare.jp,1dp.jp,elle.co.jp,www.chefgohan.com";
		String u_toukou = "cookpad.com,recipe.valvilio.co.jp,recipe-blog.jp,allrecipes.jp,tabelatte.jp,kitchennote.jp,www.beeboo.co.jp";
		String u_proko = "ajinomoto.co.jp,www.ntv.co.jp,mizkan.co.jp,kikkoman.co.jp,asahibeer.co.jp,heinz.jp,nissui.co.jp,kewpie.co.jp,recipe.nestle.co.jp,maruha-nichiro.co.jp,bel-japon.com,takaki-bakery.co.jp,youki.co.jp,sapporobeer.jp,wakodo.co.jp,sagamiya-kk.co.jp,shu-mai-maruha-nichiro.jp,nagatanien.co.jp,asahiinryo.co.jp,www.meijibulgariayogurt.com,ajinomoto.co.jp/foodservice/recipepro/,oceans-nadia.com/usrs/,food.kurashiru.com/recipes/";
		int grp_id = -1;

		String a = "プロ監修のレシピ";
		String b = "投稿レシピ";
		String c = "食品メーカーレシピ";
		String items[] = { a, b, c };
		String u[] = { u_tsukurepo, u_toukou, u_proko };

		CodeConvert conv = new CodeConvert(_context);
		for (int i = 0; i < items.length; i++) {
			// An existing group is reused as it is, so its system flag is not changed; only a
			// missing group is created, with system set to true.
			grp_id = isAnyGrp(items[i]);
			if (grp_id < 0) {
				grp_id = addGrp(items[i], Boolean.valueOf(true));
			}

			if (grp_id >= 0) {
				// All of the group's links are removed first, so a domain dropped from its list
				// loses its link on the next run instead of staying linked.
				removeAllSiteFromGropu(grp_id);
				String s[] = u[i].split(",");
				for (String strSite : s) {
					// Codes of 0 or below are skipped, with a log line in debug builds.
					// linkSiteToGrp also refuses sites that are absent from tbl_site or have
					// del_flag set.
					int code = conv.GetSiteCodeFromURL(strSite);
					if (code > 0) {
						Boolean rc = linkSiteToGrp(code, grp_id);
						if (debuggable)
							Log.d(TAG, String.format("%d=>%s", code, rc ? "Y" : "N"));
					} else if (debuggable)
						Log.d(TAG, String.format("hazure=%s for %s", strSite, items[i]));
				}
			} else {
				if (debuggable)
					Log.d(TAG, String.format("add Site Failure(%s)=%d", items[i], grp_id));
			}
		}
	}

	/**
	 * Passing no_check_sqlite as true skips the table check, saving a database open when the
	 * tables are known to exist.
	 */
	public Gruppe(Context ctx, boolean no_check_sqlite) {
		dbhlp = new DB_Helper(ctx, DB_NAME, null, DB_VERSION);
		if (!no_check_sqlite) {
			dbhlp.checkTBLS();
		}

		TimeZone cal = TimeZone.getDefault();
		tzOffset = cal.getRawOffset();

		_context = ctx;
		// debuggable controls the extra log lines in initBuiltInGroup and swapGrp.
		debuggable = MiscClass.isDebuggable(ctx);
		grp_id = 0;
	}

	/**
	 * Returns the id of the group whose name equals the trimmed, reformatKW-normalised input, or
	 * -1 when the input is blank or no group matches.
	 */
	public int isAnyGrp(String grp) {
		if (grp == null || grp.trim().equals(""))
			return -1;

		int a = -1;
		StringBuffer grpx = new StringBuffer(MiscClass.reformatKW(grp.trim()));

		SQLiteDatabase db = dbhlp.getReadableDatabase();
		int cnt = 0;
		// An aggregate query always yields one row; with no match, ifnull(max(id),-1) turns the
		// empty max into -1. Because names are unique, at most one id can match.
		String sql = "select count(*) as cnt,ifnull(max(id),-1) as ide from " + TBL_NAME + " where name=?;";
		Cursor c = db.rawQuery(sql, new String[] { grpx.toString() });
		if (c.moveToNext()) {
			cnt = c.getInt(0);
			a = c.getInt(1);
		}
		c.close();
		db.close();
		return a;
	}

	/**
	 * Groups added through this public overload are stored with system 0, so ClearGrps and
	 * removeAllGrpFromSite treat them as user groups.
	 */
	public int addGrp(String grp) {
		return addGrp(grp, Boolean.FALSE);
	}

	/**
	 * @return 追加されたID
	 */
	private int addGrp(String grp, Boolean o2) {
		// If the normalised name already exists, its id is returned with no insert. Otherwise the
		// row is inserted and its id is read back by name.
		if (grp == null || grp.trim().equals(""))
			return -1;

		String app_ver = MiscClass.getAppVer(_context);
		StringBuffer grpx = new StringBuffer(MiscClass.reformatKW(grp));

		int id = isAnyGrp(grpx.toString());
		if (id >= 0)
			return id;

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		String sql = "insert into " + TBL_NAME + " (name,system,app_ver) values(?,?,?);";
		// system is written as "1" or "0", the values the delete statements compare against.
		// app_ver records the current app version.
		db.execSQL(sql, new String[] { grpx.toString(), o2.booleanValue() ? ("1") : ("0"), app_ver });

		db.close();

		// The new id is read back by name, so the result is the same one isAnyGrp gives for later
		// lookups.
		return isAnyGrp(grpx.toString());
	}

	/**
	 * Writes a link only after two checks pass: the group id exists, and a tbl_site row with
	 * nombre equal to site_id has del_flag 0. It then inserts the pair or refreshes its RegDate.
	 * Returns true when a row was written, and false for ids below 1 or when either check fails.
	 */
	public Boolean linkSiteToGrp(int site_id, int grp_id) {
		if (grp_id < 1 || site_id < 1)
			return false;

		Boolean rc = false;

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		String sql = "select count(*) from " + TBL_NAME + " where id=?;";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(grp_id) });

		int cnt = -1;
		if (c.moveToNext()) {
			cnt = c.getInt(0);
		}
		c.close();

		if (cnt > 0)
			rc = true;

		if (rc) {
			sql = "select count(*) from tbl_site where nombre=? and del_flag=0;";
			c = db.rawQuery(sql, new String[] { String.valueOf(site_id) });

			cnt = 0;
			if (c.moveToNext()) {
				cnt = c.getInt(0);
			}
			c.close();

			if (cnt > 0)
				rc = true;
			else
				rc = false;
		}

		if (rc) {
			sql = "select count(*) from " + TBL_NAME2 + " where Site_id=? and group_id=?;";
			c = db.rawQuery(sql, new String[] { String.valueOf(site_id), String.valueOf(grp_id) });
			cnt = -1;
			if (c.moveToNext()) {
				cnt = c.getInt(0);
			}
			c.close();

			// count(*) always returns one row, so cnt is at least 0 here and stays -1 only if the
			// cursor is empty.
			if (cnt >= 0)
				rc = true;
			else
				rc = false;

			if (rc) {
				// For example, pair (12, 3) already present gives cnt 1, so only its RegDate is
				// updated; a new pair gives cnt 0, so a row is inserted with the default RegDate.
				if (cnt > 0) {
					sql = "update " + TBL_NAME2 + " set RegDate=? where Site_id=? and group_id=?;";
					db.execSQL(sql, new String[] { MiscClass.getCurrentTimeString(), String.valueOf(site_id), String.valueOf(grp_id) });
				} else {
					sql = "insert into " + TBL_NAME2 + " (Site_id,group_id) values(?,?);";
					db.execSQL(sql, new String[] { String.valueOf(site_id), String.valueOf(grp_id) });
				}
			}
		}
		db.close();

		return rc;
	}

	/**
	 * @return =0 OK
	 */
	public int unlinkSiteFromGrp(int site_id, int grp_id) {
		// Returns -1 for ids below 1 and 0 otherwise, whether or not a row was deleted.
		if (grp_id < 1 || site_id < 1)
			return -1;

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		String sql = "delete from " + "'" + TBL_NAME2 + "'" + " where Site_id=? and group_id=?;";
		db.execSQL(sql, new String[] { String.valueOf(site_id), String.valueOf(grp_id) });
		db.close();
		return 0;
	}

	/**
	 * @return =0 OK
	 */
	public int removeAllGrpFromSite(int site_id) {
		// Removes the site's links to user groups but keeps its links to built-in groups
		// (system=1).
		if (site_id < 1)
			return -1;

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		String sql = "delete from " + "'" + TBL_NAME2 + "'" + " where Site_id=? and group_id not in (select id from " + TBL_NAME + " where system=1);";
		db.execSQL(sql, new String[] { String.valueOf(site_id) });
		db.close();
		return 0;
	}

	/**
	 * @return =0 OK
	 */
	public int removeAllSiteFromGropu(int grp_id) {
		// Removes every link of the group, built-in or not; initBuiltInGroup relies on this to
		// rebuild built-in groups from scratch.
		if (grp_id < 1)
			return -1;

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		String sql = "delete from " + "'" + TBL_NAME2 + "'" + " where group_id=?;";
		db.execSQL(sql, new String[] { String.valueOf(grp_id) });
		db.close();
		return 0;
	}

	/**
	 * Joins the site numbers into one comma-separated string, such as "12,40,57", counting only
	 * links whose group row exists and whose site is in tbl_site (del_flag is not checked).
	 * Returns "" for a negative id or a group with no such links.
	 */
	public String getSitesForGroup(int grp_id) {
		if (grp_id < 0)
			return "";

		StringBuffer a = new StringBuffer("");
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		String sql = "SELECT " + TBL_NAME2 + ".site_id" + " FROM " + TBL_NAME2 + " inner join " + TBL_NAME + " on " + TBL_NAME + ".id=" + TBL_NAME2 + ".group_id inner join tbl_site on "
				+ TBL_NAME2 + ".Site_id=tbl_site.nombre where " + TBL_NAME2 + ".group_id=? ;";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(grp_id) });

		int j = 0;
		while (c.moveToNext()) {
			if (j > 0)
				a.append(",");

			a.append(c.getString(0));
			j++;
		}
		c.close();
		db.close();
		return a.toString();
	}

	/**
	 * Returns the group's name, or "" when the id is negative or matches no row.
	 */
	public String getGrpNameWithID(int grp_id) {
		if (grp_id < 0)
			return "";

		StringBuffer a = new StringBuffer("");

		SQLiteDatabase db = dbhlp.getReadableDatabase();

		String sql = "SELECT name FROM " + TBL_NAME + " where id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.format("%d", grp_id) });
		if (c.moveToNext()) {
			a.append(c.getString(0));
		}
		c.close();
		db.close();

		return a.toString();
	}

	/**
	 * group毎、有効Siteのみソートして返す。
	 */
	public ContentValues[] GetSiteGrpItem() {
		// The array is sized by the total number of groups, but the inner joins drop groups with
		// no link to a tbl_site row. Slots past the last returned group therefore stay null, and
		// callers must allow for that.
		int max = GetNumberOfGrp();
		String colnames[] = { "id", "group", "list", "cnt" };

		SQLiteDatabase db = dbhlp.getReadableDatabase();
		Cursor ce;
		ContentValues[] lst = new ContentValues[max];
		ContentValues val;

		// max() wraps the group columns only because the query groups by id. cnt counts the
		// group's links that match a tbl_site row, and "group" is quoted because it is an SQL
		// keyword.
		String sql = "SELECT " + TBL_NAME + ".id," + "max(" + TBL_NAME + ".name) as \"group\"," + "max(" + TBL_NAME + ".list) as list," + "count( " + TBL_NAME2 + ".Site_id) as cnt " + "FROM " + TBL_NAME
				+ " inner join " + TBL_NAME2 + " on " + TBL_NAME + ".id=" + TBL_NAME2 + ".group_id " + "inner join tbl_site on " + TBL_NAME2 + ".Site_id=tbl_site.nombre "
				+ "group by " + TBL_NAME + ".id " + "order by max(" + TBL_NAME + ".list),max(" + TBL_NAME + ".Regdate) desc";

		ce = db.rawQuery(sql, null);
		int k = 0;
		for (boolean rc = ce.moveToFirst(); rc; rc = ce.moveToNext()) {
			val = new ContentValues();
			val.clear();

			for (int i = 0; i < colnames.length; i++) {
				int idx = ce.getColumnIndex(colnames[i]);
				// Every value is stored as a string, so callers must parse id, list and cnt
				// themselves.
				val.put(colnames[i], ce.getString(idx));
			}
			lst[k++] = val;
		}
		ce.close();
		db.close();
		return lst;
	}

	/**
	 * Returns one column for all groups in display order (list ascending, newest RegDate first),
	 * with SQL NULLs turned into "". col_name is pasted into the SQL text, so only the fixed
	 * column names passed by the four wrappers below reach it. A blank name gives null.
	 */
	private String[] GetGroupItem(String col_name) {
		if (col_name == null || col_name.trim().equals(""))
			return null;

		// The array length comes from a separate count query, and the rows are read by a second
		// query on a new connection.
		int max = GetNumberOfGrp();
		String[] l_return = new String[max];

		SQLiteDatabase db = dbhlp.getReadableDatabase();

		String sql = "select " + col_name + " from " + " '" + TBL_NAME + "'" + "  " + " order by list,RegDate desc;";
		Cursor c = db.rawQuery(sql, new String[] {});

		int i = 0;
		while (c.moveToNext()) {
			String a = c.getString(0);
			if (a == null)
				a = "";
			l_return[i++] = a;
		}
		c.close();
		db.close();

		return l_return;
	}

	public String[] GetGroupNames() {
		return GetGroupItem("name");
	}

	public String[] GetGroupRegDates() {
		return GetGroupItem("RegDate");
	}

	/**
	 * The system flag comes back as a string, "1" for built-in groups and "0" for the rest when
	 * added through addGrp.
	 */
	public String[] GetBuiltin() {
		return GetGroupItem("system");
	}

	public String[] GetGroupIDs() {
		return GetGroupItem("id");
	}

	/**
	 * Number of rows in the group table; -1 only if the count query returns no row.
	 */
	public int GetNumberOfGrp() {
		int cnt = -1;
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		String sql = "select count(*) as cnt from " + TBL_NAME + " ;";
		Cursor c = db.rawQuery(sql, new String[] {});
		if (c.moveToNext()) {
			cnt = c.getInt(0);
		}
		c.close();
		db.close();
		return cnt;
	}

	/**
	 * Number of distinct groups with at least one link whose site is in tbl_site and whose group
	 * row exists.
	 */
	public int GetNumberOfSiteGrp() {
		int cnt = -1;
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		String sql = "select count(distinct group_id) as cnt from " + TBL_NAME2 + " " + " inner join tbl_site on " + TBL_NAME2 + ".Site_id=tbl_site.nombre " + " inner join " + TBL_NAME
				+ " on " + TBL_NAME2 + ".group_id=" + TBL_NAME + ".id " + ";";
		Cursor c = db.rawQuery(sql, new String[] {});
		if (c.moveToNext()) {
			cnt = c.getInt(0);
		}
		c.close();
		db.close();

		return cnt;
	}

	/**
	 * Number of distinct sites linked to one group and present in tbl_site; -1 for a negative id.
	 */
	public int GetNumberOfGrpSite(int grp_id) {
		if (grp_id < 0)
			return -1;

		int cnt = -1;

		SQLiteDatabase db = dbhlp.getReadableDatabase();
		String sql = "select count(distinct site_id) as cnt from " + TBL_NAME2 + " " + " inner join tbl_site on " + TBL_NAME2 + ".Site_id=tbl_site.nombre " + " inner join " + TBL_NAME
				+ " on " + TBL_NAME2 + ".group_id=" + TBL_NAME + ".id " + " where " + TBL_NAME + ".id=?" + ";";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(grp_id) });
		if (c.moveToNext()) {
			cnt = c.getInt(0);
		}
		c.close();
		db.close();

		return cnt;
	}

	/**
	 * Same joins seen from the site side: the number of groups the site with this nombre belongs
	 * to.
	 */
	public int GetNumberOfSiteGrp(int site_id) {
		if (site_id < 0)
			return -1;

		int cnt = -1;

		SQLiteDatabase db = dbhlp.getReadableDatabase();
		String sql = "select count(distinct group_id) as cnt from " + TBL_NAME2 + " " + " inner join tbl_site on " + TBL_NAME2 + ".Site_id=tbl_site.nombre " + " inner join " + TBL_NAME
				+ " on " + TBL_NAME2 + ".group_id=" + TBL_NAME + ".id " + " where tbl_site.nombre=?" + ";";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(site_id) });
		if (c.moveToNext()) {
			cnt = c.getInt(0);
		}
		c.close();
		db.close();

		return cnt;
	}

	/**
	 * 全グループを返す。checkedは常に"0"。
	 */
	public ContentValues[] GetGrpOfChecked() {
		int max = GetNumberOfGrp();
		String[] colnames = { "id", "name", "title", "builtin", "count", "list" };
		ContentValues[] lst = new ContentValues[max];
		ContentValues val;

		// The left join keeps groups that have no links. Their count is 0 because the CASE adds 1
		// only for matched link rows, and these rows are not checked against tbl_site. title
		// repeats the name.
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		// 各グループのサイト数を計算
		String sql = "select " + TBL_NAME + ".id as id,max(" + TBL_NAME + ".name) as name,max(" + TBL_NAME + ".system) as builtin,"
				+ "sum(case when tbl_groupSite.group_id is null then 0 else 1 end) as count,max(" + TBL_NAME + ".list) as list,max(" + TBL_NAME + ".name) as title "
				+ "from  '" + TBL_NAME + "' left join tbl_groupSite on tbl_groupSite.group_id=" + TBL_NAME + ".id group by " + TBL_NAME + ".id   "
				+ "order by max(" + TBL_NAME + ".list),max(" + TBL_NAME + ".RegDate) desc;";
		Cursor ce = db.rawQuery(sql, new String[] {});

		int k = 0;
		while (ce.moveToNext()) {
			val = new ContentValues();
			val.clear();

			for (int i = 0; i < colnames.length; i++) {
				// A column is looked up by its exact name, then in upper case, then in lower case;
				// if none is found, "" is stored, so every entry has all six keys plus checked.
				int idx = ce.getColumnIndex(colnames[i]);
				if (idx < 0)
					idx = ce.getColumnIndex(colnames[i].toUpperCase());
				if (idx < 0)
					idx = ce.getColumnIndex(colnames[i].toLowerCase());

				if (idx >= 0)
					val.put(colnames[i], ce.getString(idx));
				else
					val.put(colnames[i], "");
			}
			val.put("checked", "0");
			lst[k++] = val;
		}
		ce.close();
		db.close();
		return lst;
	}

	/**
	 * @return id,group,RegDate,checkedが入ってくる。ただし、checkedは使えない！！
	 */
	public ContentValues[] GetGrpOfChecked(int curId) {
		int max = GetNumberOfGrp();
		// A negative curId, or a table with no groups, returns an empty array instead of null.
		if (curId < 0 || max < 1)
			return new ContentValues[0];

		int k = 0;
		String[] colnames = { "id", "group", "RegDate", "checked" };
		Cursor ce;
		ContentValues[] lst = new ContentValues[max];
		ContentValues val;

		SQLiteDatabase db = dbhlp.getReadableDatabase();
		// 各グループの選択数を計算

		String sql = "select tbl_group.id as id,tbl_group.name as \"group\",tbl_group.RegDate as RegDate, " + "sum(case when tbl_groupSite.group_id is null then 0 "
				+ "when tbl_groupSite.group_id=? then 1 " + "else 0 end)  as checked  " + "from tbl_group inner join tbl_GroupSite on tbl_GroupSite.group_id=tbl_group.id "
				+ "group by tbl_Group.id,tbl_Group.name,tbl_Group.RegDate,tbl_group.list " + "order by tbl_group.list,tbl_group.RegDate desc";

		ce = db.rawQuery(sql, new String[] { String.valueOf(curId) });

		// An exception while filling is logged and the entries filled so far are returned, with
		// the remaining slots null.
		try {
			k = 0;
			for (boolean rc = ce.moveToFirst(); rc; rc = ce.moveToNext()) {
				val = new ContentValues();
				val.clear();

				for (int i = 0; i < colnames.length; i++) {
					int idx = ce.getColumnIndex(colnames[i]);
					if (idx < 0)
						idx = ce.getColumnIndex(colnames[i].toUpperCase());
					if (idx < 0)
						idx = ce.getColumnIndex(colnames[i].toLowerCase());

					if (idx >= 0)
						val.put(colnames[i], ce.getString(idx));
					else
						val.put(colnames[i], "");
				}
				lst[k++] = val;
			}
		} catch (Exception e) {
			Log.d(TAG, String.format("error=%s", e.getMessage()));
		}
		ce.close();
		db.close();
		return lst;
	}

	/**
	 * Returns one entry per site in tbl_site that has del_flag 0, a non-zero nombre and a code
	 * other than '#'. checked counts that site's link rows with the given group, so it is "1" for
	 * a linked site and "0" otherwise, because linkSiteToGrp keeps pairs unique.
	 */
	public ContentValues[] GetSiteOfChecked(int group_id) {
		if (group_id < 0)
			return new ContentValues[0];

		CodeConvert a = new CodeConvert(_context);

		int k = 0;

		int max = a.getNumberOfSitesNon();
		if (max < 1)
			return new ContentValues[0];

		String[] colnames = { "id", "name", "checked", "title", };
		Cursor ce;
		ContentValues[] lst = new ContentValues[max - 1];
		ContentValues val;

		SQLiteDatabase db = dbhlp.getReadableDatabase();

		String sql = "select tbl_site.nombre as id,max(tbl_site.name) as name /*,max(" + TBL_NAME2 + ".RegDate) as RegDate*/, max(tbl_site.name) as title, "
				+ "sum(case when " + TBL_NAME2 + ".group_id is null then 0 " + "when " + TBL_NAME2 + ".group_id=? then 1 " + "else 0 end) as checked " + " from tbl_site left join " + TBL_NAME2
				+ " on " + TBL_NAME2 + ".site_id=tbl_site.nombre " + "where tbl_site.del_flag=0 and tbl_site.nombre<>0 and tbl_site.code<>'#' " + " group by tbl_site"
				+ ".nombre " + "order by tbl_site.nombre";

		ce = db.rawQuery(sql, new String[] { String.valueOf(group_id) });

		// As in GetGrpOfChecked, an exception while reading rows is logged and the partly filled
		// array is returned.
		try {
			k = 0;
			for (boolean rc = ce.moveToFirst(); rc; rc = ce.moveToNext()) {
				val = new ContentValues();
				val.clear();

				for (int i = 0; i < colnames.length; i++) {
					int idx = ce.getColumnIndex(colnames[i]);
					if (idx < 0)
						idx = ce.getColumnIndex(colnames[i].toUpperCase());
					if (idx < 0)
						idx = ce.getColumnIndex(colnames[i].toLowerCase());

					if (idx >= 0)
						val.put(colnames[i], ce.getString(idx));
					else
						val.put(colnames[i], "");
				}
				lst[k++] = val;
			}
		} catch (Exception e) {
			Log.d(TAG, "error=" + e.getMessage());

		}
		ce.close();
		db.close();
		return lst;
	}

	/**
	 * Renaming also refreshes RegDate, which moves the group to the top among groups with the same
	 * list value. Returns 1, or -1 for an id below 1, a blank name or a name used by another group.
	 */
	public int replaceGrp(int grp_id, String newGrp) {
		if (grp_id < 1)
			return -1;

		int rc = -1;
		if (newGrp == null || newGrp.trim().equals(""))
			return rc;

		// A match on grp_id itself is allowed, so renaming a group to its own name (after
		// normalising) still refreshes RegDate.
		int other = isAnyGrp(newGrp);
		if (other >= 0 && other != grp_id)
			return rc;

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		String sql = "update " + TBL_NAME + " set name=?,RegDate=? where id=?;";
		db.execSQL(sql, new String[] { MiscClass.reformatKW(newGrp), MiscClass.getCurrentTimeString(), String.valueOf(grp_id) });
		db.close();
		return rc = 1;
	}

	/**
	 * n lists group ids in the wanted display order, and position i becomes the list value. For
	 * example, {7,3,9} gives group 7 list 0, group 3 list 1 and group 9 list 2. Rows already at
	 * their position are skipped by list<>?. Returns false for null or empty input and true
	 * otherwise.
	 */
	public Boolean reorderGrps(int n[]) {
		if (n == null || n.length < 1)
			return false;
		int len = n.length;
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		for (int i = 0; i < len; i++) {
			String sql = "update " + TBL_NAME + " set list=? where id=? and list<>?" + ";";
			db.execSQL(sql, new String[] { String.valueOf(i), String.valueOf(n[i]), String.valueOf(i) });
		}
		db.close();

		return true;
	}

	public Boolean swapGrp(int id1, int id2) {
		Boolean rc = false;
		if (id1 < 0 || id2 < 0)
			return rc;

		// -9999 marks an id that was not found, so the positivity test below blocks the swap when
		// either group is missing.
		int i1 = -9999;
		int i2 = -9999;

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		String sql = "select list from " + " " + "'" + TBL_NAME + "'" + " where id=?;";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id1) });
		if (c.moveToNext()) {
			i1 = c.getInt(0);
		}
		c.close();

		sql = "select list from " + " " + "'" + TBL_NAME + "'" + " where id=?;";
		c = db.rawQuery(sql, new String[] { String.valueOf(id2) });
		if (c.moveToNext()) {
			i2 = c.getInt(0);
		}
		c.close();

		if (debuggable)
			Log.d(TAG, String.format("id=%d,%d,list=%d,%d", id1, id2, i1, i2));
		// The swap runs only when both list values are above 0, so a group still at the default
		// list 0 is never swapped.
		if (i1 > 0 && i2 > 0) {
			// The CASE gives id1 the other group's list value and id2 its own old value. For
			// example, id 4 at list 2 and id 6 at list 5 end with 4 at 5 and 6 at 2.
			sql = "update " + TBL_NAME + " set list=(case when id=? then ? else ? end) where id=? or id=?";
			db.execSQL(sql, new String[] { String.valueOf(id1), String.valueOf(i2), String.valueOf(i1), String.valueOf(id1), String.valueOf(id2) });
		}
		db.close();

		return rc;
	}

	/**
	 * Deletes the group row and then its links. Built-in groups get no protection here. Returns
	 * FALSE for a negative id and TRUE otherwise.
	 */
	public Boolean DeleteGrpWithIndex(int id) {
		if (id < 0)
			return Boolean.FALSE;

		Boolean st = Boolean.TRUE;
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		String sql = "delete from " + "'" + TBL_NAME + "'" + " where id=?;";
		db.execSQL(sql, new String[] { String.valueOf(id) });

		sql = "delete from " + "'" + TBL_NAME2 + "'" + " where group_id=?;";
		db.execSQL(sql, new String[] { String.valueOf(id) });

		db.close();

		return st;
	}

	/**
	 * With false, user groups are deleted first, so the later subquery finds only the surviving
	 * built-in ids and keeps their links. With true, both tables are emptied.
	 */
	private Boolean ClearGrps(Boolean delete_also_builtin) {
		SQLiteDatabase db = dbhlp.getWritableDatabase();

		String sql = "";
		if (delete_also_builtin == false)
			sql = "delete from " + TBL_NAME + " where system<>1;";
		else
			sql = "delete from " + "'" + TBL_NAME + "';";

		db.execSQL(sql);

		Boolean rc = true;
		if (delete_also_builtin == false)
			sql = "delete from " + "'" + TBL_NAME2 + "'" + " where group_id not in (select id from " + TBL_NAME + " where system=1);";
		else
			sql = "delete from " + "'" + TBL_NAME2 + "';";

		db.execSQL(sql);

		db.close();

		return rc;
	}

	/**
	 * The public form always keeps built-in groups and their links.
	 */
	public Boolean ClearGrps() {
		return ClearGrps(false);
	}

	/**
	 * Removes the links of every user group but keeps the group rows, so user groups remain with
	 * no sites.
	 */
	public Boolean resetGroup() {
		Boolean rc = true;

		SQLiteDatabase db = dbhlp.getWritableDatabase();

		String sql = "delete from " + "'" + TBL_NAME2 + "'" + " where group_id not in (select id from " + TBL_NAME + " where system=1);";

		db.execSQL(sql);

		db.close();

		return rc;
	}

	/**
	 * Stores "0" under the "SiteCategory" setting; the stored value does not depend on id.
	 */
	public void unCheckSite(int id) {
		MiscClass.SetXXX("0", "SiteCategory", _context);
	}

	/**
	 * Stores "#" followed by the id under "SiteCategory", for example "#5" for id 5.
	 */
	public void checkSite(int id) {
		MiscClass.SetXXX(String.format("#%d", id), "SiteCategory", _context);
	}

	/**
	 * Removes link rows whose site is not in tbl_site, then link rows whose group no longer
	 * exists.
	 */
	public void deleteUkiSiteGrp() {
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		String sql = "delete from " + "'" + TBL_NAME2 + "'" + " where id not in (select " + TBL_NAME2 + ".id from " + TBL_NAME2 + " inner join tbl_site on tbl_site.nombre=" + TBL_NAME2
				+ ".Site_id);";
		db.execSQL(sql);
		sql = "delete from " + "'" + TBL_NAME2 + "'" + " where id not in (select " + TBL_NAME2 + ".id from " + TBL_NAME2 + " inner join " + TBL_NAME + " on " + TBL_NAME + ".id=" + TBL_NAME2
				+ ".group_id);";
		db.execSQL(sql);
		db.close();
	}

	/**
	 * For each group in display order, returns its count of linked sites present in tbl_site as a
	 * string, so index i lines up with GetGroupNames and GetGroupIDs. Returns null when there are
	 * no groups, and runs one count query per group.
	 */
	public String[] GetNumbersOfSites() {
		String vals[] = null;

		int max = GetNumberOfGrp();
		if (max < 1)
			return null;

		vals = GetGroupIDs();
		String out[] = new String[max];
		for (int i = 0; i < max; i++) {
			int j = GetNumberOfGrpSite(Integer.valueOf(vals[i]));
			out[i] = String.format("%d", j);
		}
		return out;
	}
}
