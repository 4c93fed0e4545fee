/*
 * Keeps a running version number in the tbl_version table of the RecipeSearch.DB SQLite file. The
 * constructor has the inner SQLiteOpenHelper create the table if it is missing. After that,
 * getCurrentVer reads the highest ver, incVersion appends a row one higher, and clearVer removes
 * all rows. Each public method opens its own database handle and closes it before returning, so no
 * connection is held between calls.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.TimeZone;

public class tblVer {
	private final static String TAG = "tblVer";
	private int tzOffset;
	private Boolean debuggable = false;
	private Boolean isJapanese = true;
	private Context _context = null;
	private DB_Helper dbhlp = null;
	
	// TODO このクラス内のINT型のSQLITEでの扱いは全てINTEGER型で扱うこと
	private final static String DB_NAME = "RecipeSearch.DB";
	private final static int DB_VERSION = 1;
	public final static String TBL_NAME = "tbl_version";
	
	/**
	 * Counts the sqlite_master entries for this table whose CREATE text matches the LIKE pattern
	 * bound at run time, with $ as the escape character; both columns are aggregates, so one row
	 * comes back.
	 */
	private final static String SQLBUN_CHECK_CLM = "SELECT count(*) as cnt,max(sql) as sql FROM sqlite_master where name='"+ tblVer.TBL_NAME +"' and sql like ? ESCAPE '$';";
	private final static String SQLBUN_CREATE_TBL = "CREATE TABLE IF NOT EXISTS '" + TBL_NAME + "' (" +
		"id integer PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 0, " +
		"ver integer NOT NULL  DEFAULT 0, " +
		"RegDate DATETIME Default CURRENT_TIMESTAMP" +
		")";			// id:連番	ver:バージョン番号	RegDate:このバージョン登録日時
	private final static String SQLBUN_VACUUM = "vacuum;";
	private final static String SQLBUN_ZAP = "delete  from " ;
	
	public tblVer(Context context){
		// ***************************************
		//  コンストラクタ
		// ***************************************
		dbhlp = new DB_Helper(context, DB_NAME, null, DB_VERSION);
		dbhlp.checkTBLS();
		
		tzOffset = TimeZone.getDefault().getRawOffset();
		
		_context = context;
		debuggable = MiscClass.isDebuggable(context);
		isJapanese = MiscClass.isPrefLangJapanese();
	}
	class DB_Helper extends SQLiteOpenHelper {
		public DB_Helper(Context context, String name,	SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		/**
		 * A column counts as present if its name appears anywhere in the table's CREATE text, so
		 * _clm runs only when the count is zero or no row is read.
		 */
		private void add_columns(String _column, String _clm, SQLiteDatabase _db){
			// **********************************************************************
			// 存在しないカラムを検出・追加する
			// **********************************************************************
			// 念の為、一度目でカラムの存在を確認し、無ければalter文発行
			// Exists:該当のカラムが存在するか
			long findCount=-1;
			// 該当のカラムを含むSQL文を検索
			String sql = SQLBUN_CHECK_CLM;
			
			// Underscores are escaped because LIKE treats _ as any single character; for example
			// "reg_date" becomes the pattern "%reg$_date%".
			String[] selectionArgs = {"%"+_column.replace("_", "$_")+"%"};
			Cursor cursor = _db.rawQuery(sql, selectionArgs );
			if (cursor.moveToFirst()) {				
				findCount = cursor.getLong( cursor.getColumnIndex("cnt"));// 検索件数
				cursor.getColumnIndex("sql");					// 該当SQLの最大値
			}		
			cursor.close();
			if (findCount<1){
				_db.execSQL(_clm);							// 該当文が無いのでalter文で追加する
			}
		}
		/**
		 * _fromOnUpgrade breaks the cycle between this method and onUpgrade: onUpgrade always
		 * passes true, so a call from there creates the table but never calls onUpgrade again.
		 */
		private void checkTBL(SQLiteDatabase _db, Boolean _fromOnUpgrade){
			// **********************************************************************
			// バージョンテーブルが無ければ作成する
			// **********************************************************************
			if(!_db.isOpen()) {return;}
			if(_db.isReadOnly()) {return;}		// 書き込みが不可な状態では何もしない
	
			// バージョンテーブルの存在を確認し無ければ作る
			String sql="SELECT count(*) as cnt FROM sqlite_master WHERE type='table' AND name=?;";			
			long tbl_cnt = 0;		// バージョンテーブルの存在をこの変数で示す
			Cursor cursor = _db.rawQuery(sql, new String[]{ TBL_NAME });
			if (cursor.moveToFirst()) {
				tbl_cnt= cursor.getLong( cursor.getColumnIndex("cnt"));				
			}
			cursor.close();
			if(tbl_cnt<1){
				onCreate(_db);
				if(!_fromOnUpgrade){						// onUpgradeからこの関数が呼ばれている場合はonUpgradeへ行かない
					// When reached from checkTBLS, onUpgrade runs with equal versions and calls
					// back here with true; the table now exists, so that second check does
					// nothing.
					onUpgrade(_db,DB_VERSION,DB_VERSION);
				}
			}
		}
		public void checkTBLS(){
			// テーブルの存在を確認する
			SQLiteDatabase dbh = this.getWritableDatabase();
			checkTBL(dbh,false);
			dbh.close();
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(SQLBUN_CREATE_TBL);					// バージョンテーブル
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			checkTBL(_db,true);			// テーブルの存在を確認して無ければcreateする
		}
	}
	/**
	 * Returns true whenever it returns; a failing statement throws instead.
	 */
	public Boolean clearVer(){
		//**********************************************************************
		//	全てのバージョンレコードを削除する 
		//**********************************************************************
		// バージョンテーブルの全ての行を削除
		boolean retval=false;
		SQLiteDatabase _db=dbhlp.getWritableDatabase();

		_db.execSQL(SQLBUN_ZAP+" "+TBL_NAME);			// 全体レコード削除
		// Rebuilds the file so the space of the deleted rows is given back.
		_db.execSQL(SQLBUN_VACUUM);					// 空き領域を解放
		_db.close();
		
		retval = true;
		return retval;
	}
	/**
	 * Returns max(ver), or -1 when no row is read or the "version" column is not found.
	 */
	public int getCurrentVer(){
		// テーブルバージョンを返す
		int retval = -1;
		SQLiteDatabase dbh = dbhlp.getReadableDatabase();
		Cursor cursor=dbh.rawQuery("select max(ver) as version from "+TBL_NAME+";",null);
		if (cursor.moveToFirst()){
			int indx = cursor.getColumnIndex("version");
			if(indx>=0){ retval = cursor.getInt(indx); }
			else{
				indx = cursor.getColumnIndex("version".toLowerCase());
				if(indx>=0){ retval = cursor.getInt(indx); }
			}
		}
		dbh.close();		
		return retval;
	}
	/**
	 * Reads the current maximum with its own handle first, then inserts max+1 in a transaction; a
	 * maximum of 3 inserts 4, and -1 inserts 0. Returns false if the insert throws.
	 */
	public boolean incVersion(){
		int vr = getCurrentVer();
		if(vr<-1){ vr=-1;}
		vr++;
		String insSql = "insert into " + TBL_NAME + "(ver) values(" + String.valueOf(vr) + ");";
		boolean retval = true;
		// トランザクション開始
		SQLiteDatabase dbh = dbhlp.getWritableDatabase();
	    try {
	    	dbh.beginTransaction();								// トランザクション開始
	    	dbh.execSQL(insSql);								// ＳＱＬ実行
	    	dbh.setTransactionSuccessful();						// トランザクションが成功した印
	      } catch(Exception ex){
	        ex.printStackTrace();
	        retval = false;
	      } finally{
	    	// If setTransactionSuccessful was not reached, endTransaction rolls the insert back.
	    	dbh.endTransaction(); 
	      }
		dbh.close();

		return retval;
	}
}
