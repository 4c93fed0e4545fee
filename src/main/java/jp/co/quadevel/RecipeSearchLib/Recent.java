package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.TimeZone;

/**
 * This class manages recent word list.
 *        
 */
@SuppressLint("DefaultLocale")
public class Recent {
	/**
	 * This is TAG of debugging log.
	 */
	private static final String	TAG = "REcent";

	/**
	 * Maximum number of recent keyword.
	 */
	private final int MAX_OF_RECENT = 50;									//This is const value


	/**
	 * This is database version.
	 */
	private final int DB_VERSION = 1;
	/**
	 * This is database name.
	 */
	private final String DB_NAME = "RecipeSearch.DB";
	/**
	 * This is table name.
	 */
	private final String TBL_NAME ="tbl_recent";
	//create table
	/**
	 * This is SQL statement to create table.
	 * <br>id: primary key
	 * <br>word: recent keyword
	 * <br>counter: the number of times the keyword was registered.
	 * <br>regdate: date of last registration.
	 */
	private final String SQLBUN_CREATE_TBL="CREATE TABLE  IF NOT EXISTS '" + TBL_NAME + "' " +
			"('id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT null  UNIQUE  DEFAULT 0, " +
			"'word' VARCHAR NOT null  UNIQUE  DEFAULT ' ', " +
			"counter Integer default 1," +
			"'RegDate' DATETIME NOT null  DEFAULT CURRENT_TIMESTAMP)";
	//create index
	/**
	 * This is SQL statement to create index of field RegDate
	 */
	private final String SQLBUN_CREATE_IDX2 = "CREATE INDEX  IF NOT EXISTS "+ TBL_NAME +"_idx2 on "+ TBL_NAME +" (RegDate desc,id)";
	/**
	 * This is SQL statement to create index.
	 */
	private final String SQLBUN_CREATE_IDX1 = "CREATE INDEX  IF NOT EXISTS "+ TBL_NAME +"_idx1 on "+ TBL_NAME +" (counter,RegDate desc,id)";
	//check column
	/**
	 * This is SQL statement to check column.
	 */
	private final String SQLBUN_CHECK_CLM = "SELECT count(*) as cnt,max(sql) as sql FROM sqlite_master where name='tbl_parola' and sql like ? ESCAPE '$';";
	//zap
	/**
	 * This is SQL statement to zap data.
	 */
	private final String SQLBUN_ZAP="delete  from ";
	//vacuum
	/**
	 * This is SQL statement to vacuum this table.
	 */
	private final String SQLBUN_VACUUM="vacuum;";

	/**
	 * This represents into debugging situation or not.
	 */
	private Boolean debuggable = false;
	/**
	 * This represents whether the preferred language is Japanese.
	 */
	private Boolean ja =true;

	
	/**
	 * Helper for the "RecipeSearch.DB" file. onCreate builds the recent table and both indexes,
	 * and onUpgrade only makes sure the table exists, so no columns are ever migrated.
	 */
	class DB_Helper extends SQLiteOpenHelper {
	    public DB_Helper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
	        super(context, name, factory, version);
	        return;
	    }
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQLBUN_CREATE_TBL);
			db.execSQL(SQLBUN_CREATE_IDX1);
			db.execSQL(SQLBUN_CREATE_IDX2);
		}
		private void add_columns(String strCOL, String strSqlBun, SQLiteDatabase db){
			String strcolumn="";
			long nCNT=-1;
			Cursor cur;
			cur = db.rawQuery(SQLBUN_CHECK_CLM,new String[]{"%"+strCOL.replace("_","$_")+"%"});
			if(cur.moveToFirst()){
				nCNT=cur.getLong(cur.getColumnIndex("cnt"));
				strcolumn=cur.getColumnIndex("sql")+"";
			}
			cur.close();
			if(nCNT<1){
				db.execSQL(strSqlBun);
			}			
			return;
		}
		/**
		 * Creates the table when sqlite_master has no entry for it. A closed or read-only handle
		 * is left untouched.
		 */
		private void checkTBL(SQLiteDatabase db,Boolean blTry){
			long nCntTbl=0;
			if(!db.isOpen()){
				return;
			}
			if(db.isReadOnly()){
				return;
			}
			Cursor cur = db.rawQuery("SELECT count(*) as cnt FROM sqlite_master WHERE type='table' AND name=?;",new String[]{TBL_NAME});
		    if(cur.moveToFirst()){
		    	nCntTbl=cur.getLong(cur.getColumnIndex("cnt"));
		    }
		    cur.close();
		    if(nCntTbl<1){
				onCreate(db);
				if(!blTry){
					// blTry is false only on this path. onUpgrade calls back with true, so the two
					// methods cannot keep calling each other.
					onUpgrade(db,1,1);
				}
	        }
		    return;
		}
		/**
		 * The table is also checked here because getWritableDatabase runs onCreate only for a
		 * brand-new file. A file that already existed without this table is repaired here instead.
		 */
		public void checkTBLS(){
			SQLiteDatabase db = this.getWritableDatabase();
			checkTBL(db,false);
			db.close();
			return;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
			checkTBL(db,true);
			return;
			}
	}

	/**
	 * Instance of helper class
	 */
	private DB_Helper dbhlp;

	/**
	 *  Offset against UTC.
	 */
	private int		tzOffset;
	
	/**
	 * This is context to keep out.
	 */ 
	private Context _context=null;
	//++++++++ constructor++++++++++++++

	/**
	 * @param context This is context.
	 */
	public Recent(Context context){
		// The table must exist before any other method runs a query, so checkTBLS is called in the
		// constructor.
		dbhlp = new DB_Helper(context, DB_NAME, null, DB_VERSION);
		dbhlp.checkTBLS();
		// Raw offset in milliseconds; daylight saving time is not included. For example,
		// Asia/Tokyo gives 32400000 (9 h).
		tzOffset=TimeZone.getDefault().getRawOffset();
		this._context=context;
		debuggable = MiscClass.isDebuggable(context);
		ja=MiscClass.isPrefLangJapanese();
		return;
	}
	
	/**
	 * This function clears table for "recent"
	 * @return always true
	 */
	public boolean ClearRecent(){
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		// VACUUM rebuilds the whole database file, not only this table.
		db.execSQL(SQLBUN_ZAP + " " + TBL_NAME);
		db.execSQL(SQLBUN_VACUUM);
		db.close();
		return true;
	}
	
	/**
	 * This function get number of recent record.
	 * @return numnber
	 */
	public int GetNumberOfRecent(){
		int nRet=0;
		
		SQLiteDatabase db = dbhlp.getReadableDatabase();
	
		Cursor cur= db.rawQuery("select count(*) as cnt from "+ TBL_NAME +";",null);
		if(cur.moveToFirst()){
			nRet = cur.getInt(cur.getColumnIndex("cnt"));
		}
		cur.close();
		db.close();
		
		return nRet;
	}
	
	/**
	 * This function get recent list in ContentValues
	 * @return all of recent records they are ContentValues{id,word,RegDate,counter,desc}
	 */
	public ContentValues[] GetRecent(){ 
		String[] strCLM={"id","word","RegDate","counter","desc"}; 
		int nLen=0;
		int nClmIdx=-1,  nCol=0;
	    
	    // The array length comes from a separate count. With no rows the result is an empty array,
	    // never null.
	    nLen = this.GetNumberOfRecent();
		ContentValues[] cvRet=new ContentValues[nLen];
	    SQLiteDatabase db = dbhlp.getReadableDatabase();
		// Used as the write index. It starts at -1 and is incremented before use, so the first row
		// lands in slot 0.
		nLen=-1;
	    // Newest first. RegDate only has one-second resolution, so words stored in the same second
	    // are ordered by id ascending.
	    Cursor cur = db.rawQuery("select id,word,RegDate,counter,word as desc from "+ TBL_NAME +" order by RegDate desc,id",null);
	    if(cur.moveToFirst()){
	    	do{
	    		nLen++;
	    		ContentValues values = new ContentValues();
	    		values.clear();
	    		for(nCol=0;nCol<5;nCol++){
	    			// Looks up each column by its exact name, then by its lowercase name. If
	    			// neither is found the value is "". Every value, including counter, is stored
	    			// as a string. "desc" is a second copy of word.
	    			nClmIdx = cur.getColumnIndex(strCLM[nCol]);
					if(nClmIdx>=0){
						values.put(strCLM[nCol], cur.getString(nClmIdx));
					}else{
			    		nClmIdx = cur.getColumnIndex(strCLM[nCol].toLowerCase());
			    		if(nClmIdx>=0){
			    			values.put(strCLM[nCol], cur.getString(nClmIdx));
			    		}else{
			    			values.put(strCLM[nCol], "");
			    		}
					}	    			
	    		}
	       		cvRet[nLen]=values;
	       	}while(cur.moveToNext());
	    }
	    cur.close();
	    db.close();
	    return cvRet;
	}
	/**
	 * This function get recent list in String 
	 * @return all of recent records they are String{word}
	 */
	public String[] GetRecents(){ 
		String[] strCLM={"word"}; 
		int nLen=0;
		int nClmIdx=-1,  nCol=0;
	    
	    nLen = this.GetNumberOfRecent();
		String[] strRet=new String[nLen];
	    SQLiteDatabase db = dbhlp.getReadableDatabase();
		nLen=-1;
	    // Same order as GetRecent, so index i in both results refers to the same row.
	    Cursor cur = db.rawQuery("select word from "+ TBL_NAME +" order by RegDate desc,id",null);
	    if(cur.moveToFirst()){
	    	do{
	    		nLen++;
	    		for(nCol=0;nCol<1;nCol++){
	    			nClmIdx = cur.getColumnIndex(strCLM[nCol]);
					if(nClmIdx>=0){
			    		strRet[nLen]=cur.getString(nClmIdx);
					}else{
	    			   	nClmIdx = cur.getColumnIndex(strCLM[nCol].toLowerCase());
			    		if(nClmIdx>=0){
			    			strRet[nLen]=cur.getString(nClmIdx);
			    		}else{
			    			strRet[nLen]="";
			    		}
					}	    			
	    		}
	       	}while(cur.moveToNext());
	    }
	    cur.close();
	    db.close();
	    return strRet;
	}
	/**
	 * This function deletes the recent with argument.
	 * @param recentID id of recent that will be deletes.
	 * @return always true
	 */
	public Boolean deleteRecentWithIndex(int recentID){
		SQLiteDatabase db = dbhlp.getWritableDatabase();

		db.delete(TBL_NAME,"id=?", new String[] {String.valueOf(recentID)}) ;
		db.close();
		
		return true;
	}
	
	/**
	 * This function delete the recent with keyword
	 * @param recent keyword that deleted from database.
	 * @return always false
	 */
	public Boolean deleteRecentWithRecent(String recent){
		if(recent==null || recent.trim().equals("")){
			return false;
		}
		String s=recent.trim();
		// Normalised with reformatKW because setRecent stores words in that form, and the match
		// below uses plain equality.
		s = MiscClass.reformatKW(s);
		if(s.equals("")){
			return false;
		}
		
		SQLiteDatabase db = dbhlp.getWritableDatabase();
	
		db.delete(TBL_NAME,"word=? ", new String[]{s});
		db.close();
		
		return false; 
	}

	/**
	 * This function dumping recent table, this is used for only debugging.
	 * 
	 */
	public void dumping(){
		// Does nothing unless the app is debuggable.
		if(!debuggable){
			return;
		}
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		String[] strCLM={"id","word","RegDate","counter"}; 
		int nClmIdx=-1,  nCol=0;
		String strTBL=TBL_NAME;
		
		Log.d(TAG,"----"+strTBL+"-----------------");
		
		Cursor cur = db.rawQuery("select id,word,RegDate,counter from  '" + strTBL + "';",null);
		boolean blCont=cur.moveToFirst(); 
		int nLen=-1;
		StringBuffer strbuf=null;
		while(blCont){
			strbuf=new StringBuffer("");
			nLen++;
			for(nCol=0;nCol<4;nCol++){
				nClmIdx=cur.getColumnIndex(strCLM[nCol]);
				if(nClmIdx>=0){
					strbuf.append(cur.getString(nClmIdx) != null ? cur.getString(nClmIdx):"(NULL)");
					strbuf.append("<>");
				}else{
					nClmIdx=cur.getColumnIndex(strCLM[nCol].toLowerCase());
					if(nClmIdx>=0){
						strbuf.append(cur.getString(nClmIdx) != null ? cur.getString(nClmIdx):"(NULL)");
						strbuf.append("<>");
					}else{
						strbuf.append("<>");
					}
				}
			}
			Log.d(TAG,nLen + ":" +strbuf.toString());
			blCont=cur.moveToNext();
		}
		cur.close();
		db.close();
		Log.d(TAG,"===========END OF DUMP==============");
	}
	
	/**
	 * This function get recent keyword with id in database.
	 * @param recentID id of recent keyword
	 * @return recent keyword
	 */
	public String getRecentKW(int recentID){
		if(debuggable){
			Log.d(TAG,"RecentID="+recentID);
		}
	    String strRet="";
	    if(recentID>=0){
		    SQLiteDatabase db = dbhlp.getReadableDatabase();
		    Cursor cur = db.rawQuery("select word from "+ TBL_NAME +" where id=?;",new String[]{String.valueOf(recentID)});
		    // If there is no row, or word is NULL, the result stays "".
		    if(cur.moveToNext() && cur.getString(0)!=null){
		        strRet=cur.getString(0);
		    }
		    cur.close();
		    db.close();
		    if(debuggable){
		    	Log.d(TAG,"recentKW=" + strRet+":");
		    }
	    }
	    return strRet;
	}
	
	/**
	 * This function regist recent keyword to database.
	 * @param recentKW This is recent keyword.
	 * @return If it is value of plus, it is id of "recent". or it 
	 * <br> 	-1,that invalied keyword , 
	 * <br>	-4,that already exists , 
	 * <br>	-5,that recent records over maximum.
	 * !caution!
	 * return value is not "number of recent". return value is return id of recent keyword.
	 */
	public int setRecent(String recentKW){
		// Returns the new row's id for a new word, -4 for a known word (its RegDate is refreshed
		// and counter goes up by one), -5 when the insert pushed the table past MAX_OF_RECENT, and
		// -1 for a null or blank word.
		int nRet=-1;
		if(recentKW==null || recentKW.trim().equals("")){
			return -1;
		}else if(debuggable){
			Log.d(TAG,":"+MiscClass.reformatKW(recentKW));
		}

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		// Runs on the same open handle before the insert, so the existence check and the insert
		// use one connection.
		nRet=this.isAnyRecent(recentKW,db);
		if(nRet<0){
			String strQue =  "insert into " + TBL_NAME + " (word) values(?);";
			String[] strAru ={ MiscClass.reformatKW(recentKW)};
			db.execSQL(strQue,strAru);
			// Uses the overload that leaves db open. The no-argument version closes the database
			// it gets from this helper.
			if(this.GetNumberOfRecent(db)>MAX_OF_RECENT){
				// In SQLite, LIMIT -1 means no limit. This keeps the 50 newest rows by RegDate and
				// deletes the rest. For example, 51 rows after the insert means the 1 oldest row
				// is removed.
				db.execSQL(String.format("delete from " + TBL_NAME +
						" where id in (select id from " + TBL_NAME +
						" order by RegDate desc LIMIT -1 offset %d );", MAX_OF_RECENT));
				db.close();
				return -5;	//MAX!
			}else{
				// Looked up again to get the id that AUTOINCREMENT just assigned.
				nRet=isAnyRecent(recentKW,db);
				db.close();
				return nRet;	//sucess
			}
		}
		// datetime('now') is UTC, like the CURRENT_TIMESTAMP default. Updated and newly inserted
		// rows therefore sort on the same clock.
		String strQue = "update " + TBL_NAME + " set RegDate=datetime('now')";
		strQue+=",counter=counter+1";
		strQue+=" where id=? ;";
		String[] strAru ={String.valueOf(nRet)}; 
		db.execSQL(strQue,strAru);
		db.close();
		return -4;		//sucess for update
	}
	
	/**
	 * This function get the number of recent table.
	 * @param db This is instance of database.
	 * @return This is number of recent table.
	 */
	public int GetNumberOfRecent(SQLiteDatabase db){
		int nRet=0;

		Cursor cur= db.rawQuery("select count(*) as cnt from "+ TBL_NAME +";",null);
		if(cur.moveToFirst()){
			nRet = cur.getInt(cur.getColumnIndex("cnt"));
		}
		cur.close();
		return nRet;
	}

	/**
	 * This function judge this keyword to exist in recent table or not. 
	 * @param recentKW This is key word.
	 * @param db This is instance of database.
	 * @return plus id if exist, or minus if not exist.
	 */
	private int isAnyRecent(String recentKW, SQLiteDatabase db){
		// Returns the matching row's id, or -1 when the word is absent, null or blank. The column
		// alias "cnt" holds the id, not a count.
		int nRet=-1;
		Cursor cur;
		
		if(recentKW!=null && !recentKW.trim().equals("")){
			cur = db.rawQuery("select id as cnt from "+TBL_NAME+" where word=?;", new String[]{(new StringBuffer(MiscClass.reformatKW(recentKW))).toString()});
			if(cur.moveToNext()){
				nRet=cur.getInt(0);
			}
			cur.close();
		}
		return nRet;
	}

}
