/*
 * Stores tags and their links to favorites in an Android SQLite database: tbl_tag holds tag text
 * with a List ordering column, and tbl_favtag links tag ids to rows of tbl_favori, a table this
 * class queries but never creates. The constructor makes sure both tables exist and then removes
 * link rows whose favorite or tag is gone. Methods get a database from the shared DB_Helper, run
 * their statements and close it when done, so calls share no state beyond table contents. List
 * methods first count the rows to size their result array, then fill one ContentValues per cursor
 * row.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Tagging {
	private static final String DB_NAME = "RecipeSearch.DB";
	private static final int DB_VERSION = 1;
	private static final String TAG = "Tagging";
	private static final int DB_MAX_CNT = 3000;
	private static final String TBL_NAME = "tbl_tag";
	private static final String TBL_NAME2 = "tbl_favtag";
	/**
	 * Single helper used by every method to open the database; onDestroy closes it.
	 */
	private DB_Helper dbhlp;
	private Context _context;

	/**
	 * Order matters: the helper must exist before checkTBLS, and the orphan cleanup runs only
	 * after both tables are known to exist, so its DELETE statements have tables to work on.
	 */
	public Tagging(Context con) {
		dbhlp = new DB_Helper(con, DB_NAME, null, DB_VERSION);
		_context = con;
		dbhlp.checkTBLS();
		deleteUkiFavTag();
	}

	/**
	 * Open helper whose onCreate and onUpgrade both lead to table creation. checkTBL can also
	 * re-run creation for a file that already exists but lacks a table, a case the framework's
	 * onCreate callback does not cover.
	 */
	class DB_Helper extends SQLiteOpenHelper {
		private Context __context;

		public DB_Helper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {

			super(context, name, factory, version);
			__context = context;
		}
		/**
		 * Counts how many of tbl_tag and tbl_favtag appear in sqlite_master. A sum below 2 means
		 * at least one is missing, and onCreate's "if not exists" statements create only what is
		 * absent. isAlreadyCalled stops the loop between this method and onUpgrade, which calls
		 * back here with true.
		 */
		private void checkTBL(SQLiteDatabase db,Boolean isAlreadyCalled){
			long tblcnt = 0;
			// onCreate runs DDL, so closed or read-only handles are skipped.
			if(db.isOpen() == false){
				return;
			}
			if(db.isReadOnly() == true){
				return;
			}
			Cursor cr = db.rawQuery("SELECT count(*) as cnt FROM sqlite_master WHERE type='table' AND name=?;", new String[] { TBL_NAME });

			if(cr.moveToFirst() == true){

				tblcnt = cr.getLong(cr.getColumnIndex("cnt"));
			}
			cr.close();
			Cursor cr2 = db.rawQuery("SELECT count(*) as cnt FROM sqlite_master WHERE type='table' AND name=?;", new String[] { TBL_NAME2 });
			if(cr2.moveToFirst() == true){
				tblcnt += cr2.getLong(cr.getColumnIndex("cnt"));
			}

			cr2.close();

			// Example: only tbl_tag exists, so tblcnt is 1; onCreate adds tbl_favtag, then
			// onUpgrade calls checkTBL(true), which counts 2 and stops.
			if(tblcnt	<2){
				onCreate(db);
				if(isAlreadyCalled == false){
					onUpgrade(db,1,1);
				}
			}
		}
		/**
		 * getWritableDatabase triggers onCreate for a brand-new file; checkTBL then covers an
		 * existing file that is missing a table.
		 */
		public void checkTBLS()
		{
			SQLiteDatabase db = getWritableDatabase();
			checkTBL(db, false);
			db.close();
		}
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			//テーブル作成
			db.execSQL(SQLBUN_CREATE_TBL);
			//インデックス作成
			db.execSQL(SQLBUN_CREATE_IDX);
			db.execSQL(SQLBUN_CREATE_IDX2);

			db.execSQL(SQLBUN_CREATE2_TBL);
		}


		/**
		 * Apart from the framework's version-change callback, this is called from checkTBL with
		 * dummy versions 1 and 1.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion)
		{
			//テーブルの存在と整合性を確認する
			checkTBL(db,true);

		}
	}

	/**
	 * Empties both tables (SQLBUN_ZAP plus a table name gives "delete  from tbl_tag"), then runs
	 * VACUUM to shrink the file; it always returns true.
	 */
	public Boolean ClearTags(){
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.execSQL(SQLBUN_ZAP+" "+TBL_NAME);
		db.execSQL(SQLBUN_ZAP+" "+TBL_NAME2);
		db.execSQL(SQLBUN_VACUUM);
		db.close();
		return true;
	}
	/**
	 *指定したインデックスのタグを削除する
	 * @param Index
	 * @return Boolean
	 */
	public Boolean DeleteTagWithIndex(int Index){
		// Negative ids are rejected before any database access; zero is allowed through.
		if(Index < 0)
		{
			return false;
		}



		SQLiteDatabase db = dbhlp.getWritableDatabase();

		// Deletes the tag and then every link that points to it, so no tbl_favtag row is left
		// referring to the removed id.
		db.delete(TBL_NAME, "id=?", new String[] { String.valueOf(Index) });
		db.delete(TBL_NAME2, "tag_id=?", new String[] { String.valueOf(Index) });
		// VACUUM rebuilds the database file to reclaim the freed pages; SQLite refuses it inside
		// an open transaction.
		db.execSQL(SQLBUN_VACUUM);
		db.close();

		return true;
	}
	/**
	 * 事前に設定されたお気に入りタグをリストで取得する
	 * @return リストビューに表示するデータ
	 */
	public ContentValues[] GetFavTagItem(){
		// The array length comes from GetNumberOfFavTag, which counts distinct tag ids over the
		// same joins that this grouped query uses, so each result row has a slot.
		int maxlen = GetNumberOfFavTag();

		String[] cols = { "id","tag","list","cnt" };
		SQLiteDatabase db = dbhlp.getReadableDatabase();

		ContentValues[] ary = new ContentValues[maxlen];
		// The inner joins keep only links whose tag and favorite both exist. Grouping gives one
		// row per tag, with cnt counting distinct favorites. Example: tag 5 linked to favorites 2
		// and 3 plus a leftover link to deleted favorite 9 gives one row with cnt 2. Rows are
		// ordered by List, then newest RegDate.
		Cursor cr = db.rawQuery("SELECT tbl_tag.id as id,max(tag) as tag,max(list) as list,count(distinct fav_id) as cnt " +
				"FROM tbl_tag inner join tbl_favtag on tbl_tag.id=tbl_favtag.tag_id " +
				"inner join tbl_favori on tbl_favtag.fav_id=tbl_favori.id " +
				"group by tbl_tag.id order by max(tbl_tag.list),max(tbl_tag.Regdate) desc", null);

		Boolean blnNext = cr.moveToFirst();
		int indx = -1;
		// indx starts at -1, so the first row fills slot 0; every column is read as a string.
		while(blnNext==true){
			indx++;
			ContentValues cv = new ContentValues();
			cv.clear();
			for(int i=0;i<cols.length;i++){
				int inx = cr.getColumnIndex(cols[i]);
				cv.put(cols[i], cr.getString(inx));
			}
			ary[indx] = cv;
			blnNext = cr.moveToNext();
		}
		cr.close();
		db.close();
		return ary;
	}
	/**
	 * お気に入りにリンクされているタグの数を取得する
	 * @return　データ件数
	 */
	public int GetNumberOfFavTag(){
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		Cursor cr = db.rawQuery("select count(distinct tag_id) as cnt" +
				" from tbl_favtag " +
				" inner join tbl_favori on tbl_favtag.fav_id=tbl_favori.id " +
				" inner join tbl_tag on tbl_favtag.tag_id=tbl_tag.id ;",null);
		int cntval = -1;
		if (cr.moveToFirst() == true) {
			cntval = (int) cr.getLong(cr.getColumnIndex("cnt"));
		}
		cr.close();
		db.close();
		return cntval;
	}
	/**
	 * タグの総数を取得する
	 * @return　データ件数
	 */
	public int GetNumberOfTag(){
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		Cursor cr = db.rawQuery("select count(*) as cnt from tbl_tag ;",null);
		int cntval = -1;
		if (cr.moveToFirst() == true) {
			cntval = (int) cr.getLong(cr.getColumnIndex("cnt"));
		}
		cr.close();
		db.close();
		return cntval;
	}
	/**
	 * 登録されているタグをリストで取得する
	 * @return リストビューに表示するデータ
	 */
	public ContentValues[] GetTagItem(){
		// A count below 1 returns an empty array without opening the database.
		int maxlen = GetNumberOfTag();

		ContentValues[] ary;
		String[] cols = { "id","tag","RegDate","checked" };
		if(maxlen < 1){
			ary = new ContentValues[0];
			return ary;
		}
		ary = new ContentValues[maxlen];
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		// The literal '0' as checked gives every row a "0" flag, so the result has the same four
		// keys as GetTagOfChecked.
		Cursor cr = db.rawQuery("select id,tag,RegDate, '0' as checked from tbl_tag "
				+ "order by List,RegDate desc" ,
					null);
		try
		{

			Boolean blnNext = cr.moveToFirst();
			int indx = -1;
			while(blnNext==true){
				indx++;
				ContentValues cv = new ContentValues();
				cv.clear();
				for(int i=0;i<cols.length;i++){
					int inx = cr.getColumnIndex(cols[i]);
					// The lookup falls back to upper-case and then lower-case names, because the
					// schema declares mixed-case columns (TAG, RegDate, List). A column still not
					// found is stored as "".
					if(inx < 0){ inx = cr.getColumnIndex(cols[i].toUpperCase()); }
					if(inx < 0){ inx = cr.getColumnIndex(cols[i].toLowerCase()); }
					if(inx >= 0){
						cv.put(cols[i], cr.getString(inx));
					}else{
						cv.put(cols[i], "");
					}
				}
				ary[indx] = cv;

				blnNext = cr.moveToNext();
			}
		}
		catch(Exception lRetEx)
		{
			Log.d(TAG,"error="+lRetEx.getMessage());

		}
		cr.close();
		db.close();
		return ary;
	}

	/**
	 * 登録されているタグリストを取得し、指定されたお気に入りに対し
	 * リンクされているタグを示すチェックフラグを付ける
	 * @param favId
	 * @return checkedフラグ付きのContentValues[]データ
	 */
	public ContentValues[] GetTagOfChecked(int favId){
		int maxlen = this.GetNumberOfTag();

		ContentValues[] ary;
		String[] cols = { "id","tag","RegDate","checked" };
		if(maxlen < 1){
			ary = new ContentValues[0];
			return ary;
		}

		ary = new ContentValues[maxlen];
		SQLiteDatabase db = dbhlp.getReadableDatabase();

		// The left join keeps tags that have no links. The CASE adds 1 for each link row whose
		// fav_id equals favId. Example: tag 4 linked to favorites 7 and 8 with favId 8 sums 0+1 =
		// 1, and a tag with no links has a null fav_id and gets 0.
		String sqlbun_getTagChecked = "select "
				+ "tbl_tag.id as id, tbl_tag.tag as tag,tbl_tag.RegDate as RegDate,  "
				+ "sum(case when tbl_favtag.fav_id is null then 0 when tbl_favtag.fav_id="+SQLBUNREP_TAG_ID+" then 1 else 0 end) "
				+ " as checked "
				+ " from tbl_tag "
				+ " left join tbl_favtag on tbl_favtag.tag_id=tbl_tag.id "
				+ " group by tbl_tag.id,tbl_tag.tag,tbl_tag.RegDate,tbl_tag.list order by tbl_tag.list,tbl_tag.RegDate desc";

		// The favorite id goes into the SQL text by replacing the ##TAG_ID## placeholder, not
		// through a bind argument.
		sqlbun_getTagChecked=sqlbun_getTagChecked.replace(SQLBUNREP_TAG_ID, String.valueOf(favId));
		Cursor cr = db.rawQuery(sqlbun_getTagChecked,
					null);
		try
		{

			Boolean blnNext = cr.moveToFirst();
			int indx = -1;
			while(blnNext==true){
				indx++;
				ContentValues cv = new ContentValues();
				cv.clear();
				for(int i=0;i<cols.length;i++){
					int inx = cr.getColumnIndex(cols[i]);
					if(inx < 0){ inx = cr.getColumnIndex(cols[i].toUpperCase()); }
					if(inx < 0){ inx = cr.getColumnIndex(cols[i].toLowerCase()); }
					if(inx >= 0){
						cv.put(cols[i], cr.getString(inx));
					}else{
						cv.put(cols[i], "");
					}
				}
				ary[indx] = cv;
				blnNext = cr.moveToNext();
			}
		}
		catch(Exception lRetEx)
		{
			Log.d(TAG,"error="+lRetEx.getMessage());
		}
		cr.close();
		db.close();
		return ary;
	}

	/**
	 *新しいタグを登録する
	 *@param TagText
	 *@return int
	 *@return 0=既に同じタグは有り/1=成功/-1=TagTextがおかしい
	 */
	public int addTag(String TagText){
		int ret = 1;
		if(null == TagText){
			return -1;
		}
		if(TagText.trim().equals("")){
			return -1;
		}
		String txt =MiscClass.reformatKW(TagText.trim());
		// Any nonzero result from isAnyTag, including its -1, returns 0 without inserting.
		int cnt = isAnyTag(txt);
		if(cnt!=0){
			return 0;
		}

		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.execSQL("insert into "+TBL_NAME+" (tag) values(?);", new String[] {txt});
		db.close();
		return ret;
	}
	/**
	 * お気に入りまたはタグへのリンクが切れたレコードを削除する
	 */
	public void deleteUkiFavTag(){
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.execSQL("delete from '"+TBL_NAME2+"' where id not in (select tbl_favtag.id from tbl_favtag " +
				"inner join tbl_favori on tbl_favori.id=tbl_favtag.fav_id" +
				");");
		db.execSQL("delete from '"+TBL_NAME2+"' where id not in (select tbl_favtag.id " +
				"from tbl_favtag " +
				"inner join tbl_tag on tbl_tag.id=tbl_favtag.tag_id" +
				");");
		db.close();
	}
	/**
	 * Logs five result sets for inspection: the three tables, then links with no tag and links
	 * with no favorite. msgs[x] is the header for sqlbun[x], so both arrays must stay the same
	 * length.
	 */
	public void dumping(){
		String[] sqlbun ={"select id,title,RegDate from  'tbl_favori';",
				"select id,tag,RegDate,list from  '"+TBL_NAME+"';",
				"select id,tag_id,fav_id,RegDate from  '"+TBL_NAME2+"';",
				"select id,tag_id,fav_id,RegDate from "+
				"'"+TBL_NAME2+"' where id not in (select tbl_favtag.id from tbl_favtag " +
				"inner join tbl_tag on tbl_tag.id=tbl_favtag.tag_id" +
				");",
				"select id,tag_id,fav_id,RegDate from "+
				TBL_NAME2+" where id not in (select tbl_favtag.id from tbl_favtag " +
				"inner join tbl_favori on tbl_favori.id=tbl_favtag.fav_id" +
				")"
				};
		String[] msgs = {"----tbl_favori-----------------","----"+TBL_NAME+"-----------------\n","----"+TBL_NAME2+"--------------",
				"-----NO link to tbl_tag--------------","-----NO link to tbl_favori   --------"};
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		int x=0;
		while(x<sqlbun.length){
			Log.d(TAG,msgs[x]);
			Cursor cr = db.rawQuery(sqlbun[x],null);
			int colcnt = cr.getColumnCount();
			String tmp = "####";
			for(int i=0;i<colcnt;i++){
				String name = cr.getColumnName(i);
				tmp+=name+",";
			}
			Log.d(TAG,tmp);

			Boolean blnNext = cr.moveToFirst();
			int indx = 0;
			while(blnNext==true){
				indx++;
				tmp="";
				for(int i=0;i<colcnt;i++){

					tmp+=cr.getString(i)+",";
				}
				Log.d(TAG,tmp);
				blnNext = cr.moveToNext();
			}
			Log.d(TAG,"rec count="+String.valueOf(indx));
			cr.close();
			x++;

		}

		db.close();
	}
	/**
	 * 指定したタグのIDから文字列を取得する
	 * @param id
	 * @return String
	 */
	public  String getTagNameWithID(int id){
		if(id < 0){
			return "";
		}
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT TAG as tag FROM tbl_tag where id=?", new String[] {String.valueOf(id)});

		String s = "";
		if (cr.moveToFirst() == true) {
			s = cr.getString(cr.getColumnIndex("tag"));
		}
		cr.close();
		db.close();
		if(null == s){
			s="";
		}
		return s;
	}

	/**
	 * tbl_tagに同じタグの有無を確認する
	 * @param tag
	 * @return int
	 * @return 同じタグの数	重複無しの時は0
	 */
	public int isAnyTag(String tag){
		int cnt = -1;
		if(null == tag){
			return cnt;
		}
		if(tag.trim().equals("")){
			return cnt;
		}
		String txt =MiscClass.reformatKW(tag.trim());
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		Cursor cr = db.rawQuery("select count(*) as cnt from tbl_tag where tag=?;", new String[] {txt});
		if (cr.moveToFirst() == true) {
			cnt = (int) cr.getLong(cr.getColumnIndex("cnt"));
		}
		cr.close();
		db.close();
		return cnt;
	}
	/**
	 * tbl_tagのorderは正常か否かチェックをする
	 * @return Boolean
	 */
	public Boolean isTagOrderedNormal(){
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		Cursor cr = db.rawQuery("select list from tbl_tag group by list having count(list)>1;", new String[] {});
		Boolean ret = true;
		if (cr.moveToFirst() == true) {
			ret = false;
		}
		cr.close();
		db.close();
		return ret;
	}

	/**
	 * 指定したお気に入りに指定したタグをリンクさせる
	 *  (登録済みのときは登録日時を更新する)
	 * @param favoriId
	 * @param tagId
	 * @return Boolean
	 * @return True=登録成功 False=た登録に失敗
	 */
	public Boolean linkFavToTag(int favoriId, int tagId){
		Boolean ret=false;
		int currentlyLinked=-1;
		if( (favoriId < 1) || (tagId < 1)){
			return ret;
		}
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		//取り敢えずタグがあるかどうかチェック
		Cursor cr = db.rawQuery("select count(*) as cnt from tbl_tag where id=?;", new String[] {String.valueOf(tagId)});
		int cntval = -1;
		if (cr.moveToFirst() == true) {
			cntval = cr.getInt(cr.getColumnIndex("cnt"));
		}
		cr.close();
		ret =false;
		if(cntval >0){
			ret=true;
		}
		//続いてお気に入りレコードが実在しているかチェック
		if(ret==true){
			cr = db.rawQuery("select count(*) as cnt from tbl_favori where id=?;", new String[] {String.valueOf(favoriId)});
			if (cr.moveToFirst() == true) {
				cntval = cr.getInt(cr.getColumnIndex("cnt"));
			}
			cr.close();
			ret =false;
			if(cntval >0){
				ret=true;
			}
		}

		if(ret==true){
			cr = db.rawQuery("select count(*) as cnt from tbl_favtag where fav_id=? and tag_id=?;", new String[] {String.valueOf(favoriId),String.valueOf(tagId)});
			if (cr.moveToFirst() == true) {	currentlyLinked= cr.getInt(cr.getColumnIndex("cnt")); 	}
			cr.close();
		}

		if(ret==true){
			String sqlstr = "", datestr="";
			if(currentlyLinked > 0 ){
				sqlstr = "update "+TBL_NAME2+" set RegDate=? where fav_id=? and tag_id=?;";
				datestr = MiscClass.getCurrentTimeString();
			}else{
			 //リンクが登録されていないので新規登録する
				sqlstr = "insert into "+TBL_NAME2+" (fav_id,tag_id) values(?,?);";
			}
			// The argument array matches the placeholders. Example: for an existing link with
			// favorite 3 and tag 6 it is {now, "3", "6"} for the update; for a new link it is
			// {"3", "6"} for the insert.
			String[] strs;
			if(currentlyLinked > 0 ){
				strs = new String[3];
			}else{
				strs = new String[2];
			}
			int pos=0;
			if(currentlyLinked > 0 ){
				strs[pos++] = datestr;
			}
			strs[pos++] = String.valueOf(favoriId);
			strs[pos++] = String.valueOf(tagId);
			db.execSQL(sqlstr, strs);
		}
		db.close();
		return ret;
	}
	/**
	 *指定したお気に入りに登録されているタグ全てを解除する
	 *@param favoriId
	 *@return int
	 *@return 0=成功  これ以外は何かのエラー
	 */
	public int removeAllTagFromFav(int favoriId){
		int ret = -1;
		if(favoriId < 1){
			return ret;
		}
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.execSQL("delete from '"+TBL_NAME2+"' where fav_id=?;", new String[] {String.valueOf(favoriId)});
		db.execSQL(SQLBUN_VACUUM);
		db.close();
		ret = 0;
		return ret;
	}
	/**
	 * タグの並び順を引数に指定したとおりの順序に変更する
	 * @param tagIdAry
	 * @return Boolean
	 */
	public Boolean reorderTags( int[] tagIdAry) {
		if(tagIdAry == null){
			return false;
		}
		if(tagIdAry.length < 1){
			return false;
		}
		int indx=tagIdAry.length;
		SQLiteDatabase db = dbhlp.getWritableDatabase();

		for(int x=0;x<indx;x++){
			db.execSQL("update "+TBL_NAME+" set list=? where id=?;", new String[] {String.valueOf(x),String.valueOf(tagIdAry[x]) });
		}

		db.close();
		return true;
	}

	/**
	 * 指定したIDのタグの文字列を更新する
	 * @param tagId
	 * @param newTagString
	 * @return 0は既に同じ文字列のタグが他にある
	 *
	 */
	public int replaceTag(int tagId,String newTagString){
		if(tagId < 0){
			return -1;
		}
		if(newTagString == null){
			return -1;
		}
		if(newTagString.trim().equals("")){
			return -1;
		}
		String txt =MiscClass.reformatKW(newTagString.trim());
		int cnt2 = isAnyTag(tagId,txt);
		if(cnt2 >0){
			return 1;
		}
		int cnt = isAnyTag(txt);
		Log.d(TAG,"cnt2="+cnt);
		if( cnt>0 ){
			return 0;
		}
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.execSQL("update "+TBL_NAME+" set tag=? where id=?;", new String[] {txt,String.valueOf(tagId) });

		db.close();
		return 1;
	}
	/**
	 * Deletes every favorite link but keeps the tags themselves.
	 */
	public Boolean resetTagging( ) {

		Boolean ret = true;
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.execSQL("delete from '"+TBL_NAME2+"';");
		db.execSQL("vacuum;");
		db.close();
		return ret;
	}
	/**
	 * Swaps two tags' List values with one UPDATE, using CASE to give each id the other's value.
	 * Example: tag 3 at List 2 and tag 8 at List 5 end up at 5 and 2. Both values must be above 0,
	 * so a tag at position 0, or one not found (-9999), blocks the swap.
	 */
	protected Boolean swapTag(int tagId,int tagId2) {
		Boolean ret;

		if( (tagId < 0) || (tagId2 < 0)){
			return false;
		}
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		int lst1=-9999, lst2=-9999;
		Cursor cr	= db.rawQuery("select list from  '"+TBL_NAME+"' where id=?;", new String[] {String.valueOf(tagId)});
		// On a fresh cursor, moveToNext moves to the first row.
		if(cr.moveToNext() == true)
		{
			lst1= cr.getInt(0);
		}
		cr.close();

		cr	= db.rawQuery("select list from  '"+TBL_NAME+"' where id=?;", new String[] {String.valueOf(tagId2)});
		if(cr.moveToNext() == true)
		{
			lst2= cr.getInt(0);
		}
		cr.close();
		if(!((lst1 > 0) && (lst2 > 0))){

			ret = false;
		}else{
			ret = true;
			db.execSQL("update "+TBL_NAME+" set list=(case when id=? then ? else ? end) where id=? or id=?",
					new String[] {String.valueOf(tagId),String.valueOf(lst2), String.valueOf(lst1),String.valueOf(tagId),String.valueOf(tagId2)});
		}
		db.close();
		return ret;
	}
	/**
	 * タグの並び順を一つスワップさせる
	 * @param tagId
	 * @param tagId2
	 * @return Boolean
	 */
	public Boolean swapTagOrder(int tagId,int tagId2) {
		if( (tagId < 0) || (tagId2 < 0)){
			return false;
		}
		if(isTagOrderedNormal() == false){
			return false;
		}
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		int lst1=-1, lst2=-1;
		Cursor cr = db.rawQuery("select list from tbl_tag where id=?;", new String[] {String.valueOf(tagId)});
		if (cr.moveToFirst() == true) {
			lst1= cr.getInt(cr.getColumnIndex("list"));
		}
		cr.close();

		cr = db.rawQuery("select list from tbl_tag where id=?;", new String[] {String.valueOf(tagId2)});
		if (cr.moveToFirst() == true) {
			lst2= cr.getInt(cr.getColumnIndex("list"));
		}
		cr.close();


		if( (lst1 < 0) || (lst2<0) ){
			db.close();
			return false;
		}
		if(!(lst1!=lst2)){
			db.close();
			return false;
		}
		// The single UPDATE writes both rows, so the transaction commits the exchange as a whole.
		db.beginTransaction();
		db.execSQL("update "+TBL_NAME+" set list=(case when id=? then ? else ? end) where id=? or id=?",
				new String[] {String.valueOf(tagId),String.valueOf(lst2), String.valueOf(lst1),String.valueOf(tagId),String.valueOf(tagId2)});
		db.setTransactionSuccessful();
		db.endTransaction();

		db.close();
		return true;
	}
	/**
	 * タグとお気に入りを切り離す
	 * @param fav_id
	 * @param tag_id
	 * @return 0=成功
	 */
	public int unlinkFavFromTag(int fav_id,int tag_id){
		int ret = -1;
		if( (fav_id < 1) || (tag_id < 1)){
			return ret;
		}
		SQLiteDatabase db = dbhlp.getWritableDatabase();
		db.execSQL("delete from '"+TBL_NAME2+"' where fav_id=? and tag_id=?;", new String[] {String.valueOf(fav_id),String.valueOf(tag_id)});
		db.execSQL("vacuum;");
		db.close();
		ret = 0;
		return ret;
	}

	/**
	 * The argument is compared with tbl_favori.id, so this counts the distinct existing tags
	 * linked to that favorite. Example: favorite 2 linked to tags 4 and 5 gives 2.
	 */
	public int GetNumberOfFavTag(int tagid){

		SQLiteDatabase db = dbhlp.getReadableDatabase();
		Cursor cr = db.rawQuery("select count(distinct tag_id) as cnt" +
				" from tbl_favtag " +
				" inner join tbl_favori on tbl_favtag.fav_id=tbl_favori.id " +
				" inner join tbl_tag on tbl_favtag.tag_id=tbl_tag.id " +
				"where tbl_favori.id=?;" ,
				new String[] {String.valueOf(tagid)});
		int cntval = -1;
		if (cr.moveToFirst() == true) {
			cntval = (int) cr.getLong(cr.getColumnIndex("cnt"));
		}
		cr.close();
		db.close();
		return cntval;
	}
	/**
	 * tbl_tags同じタグの有無を確認する
	 * @param tagId
	 * @return int
	 * @return 同じタグの数	重複無しの時は0
	 */
	public int isAnyTag(int tagId, String tag){
		int cnt = -1;
		if(null == tag){
			return cnt;
		}
		if(tag.trim().equals("")){
			return cnt;
		}
		String txt =MiscClass.reformatKW(tag.trim());
		SQLiteDatabase db = dbhlp.getReadableDatabase();
		Cursor cr = db.rawQuery("select count(*) as cnt from tbl_tag where id=? and tag=?;", new String[] {String.valueOf(tagId),txt});
		if (cr.moveToFirst() == true) {
			cnt = (int) cr.getLong(cr.getColumnIndex("cnt"));
		}
		cr.close();
		db.close();
		return cnt;
	}
	protected void onDestroy() {
		dbhlp.close();

	}

	/////////////定数群///////////////
	private static final String SQLBUNREP_TAG_ID="##TAG_ID##";
	/**
	 * Used with a table name appended after a space.
	 */
	private static final String SQLBUN_ZAP="delete  from ";
	private static final String SQLBUN_VACUUM = "vacuum;";
	/**
	 * The TAG and List columns are referred to elsewhere as tag and list; SQLite column names
	 * ignore case.
	 */
	private static final String SQLBUN_CREATE_TBL = "CREATE TABLE if not exists tbl_tag  ( id  INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE  DEFAULT 0,  TAG  VARCHAR(40) NOT NULL  DEFAULT ' ' ,  RegDate  DATETIME NOT NULL  DEFAULT CURRENT_TIMESTAMP,  List  INTEGER NOT NULL  DEFAULT 0)";
	private static final String SQLBUN_CREATE_IDX = "CREATE INDEX if not exists tbl_tag_idx  ON  tbl_tag  ( TAG  ASC)";
	private static final String SQLBUN_CREATE_IDX2 = "CREATE INDEX if not exists tbl_tag_idx2 ON tbl_tag ( list desc ,id )";
	/**
	 * Nothing in the schema stops duplicate (fav_id, tag_id) pairs; linkFavToTag checks for an
	 * existing link before it inserts.
	 */
	private static final String SQLBUN_CREATE2_TBL = "CREATE TABLE if not exists tbl_favtag  ( id  INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 0,  fav_id  INTEGER NOT NULL  DEFAULT 0,  tag_id  INTEGER NOT NULL  DEFAULT 0,  RegDate  DATETIME NOT NULL  DEFAULT CURRENT_TIMESTAMP)";
}
