/*
 * Lets the user tick which tags belong to one favorite. onCreate loads every tag from Tagging with
 * a "checked" flag for fav_id, so setFavID must be called before then, or -1 is used. Tapping a
 * row links or unlinks the favorite and the tag in the database, stores "1" or "0" in the row and
 * redraws it. The clear button unlinks all tags and closes the screen. UpdateFlag records any
 * change so that onDestroy can tell the FavView given to setFavView to reload its list.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import jp.co.quadevel.RecipeSearchLib.Tagging;

public class AddTag extends BaseView {
	private static final String TAG = "AddTag";
	private ContentValues[] aryList = null;
	private ArrayList<ContentValues> arys=null;
	private FavView favview = null;
	private Tagging tagger = null;
	private int fav_id = -1;
	private String strTitle="";										// タイトル
	private final int SELECTED_COLOR=0xFFCAE9FA;	// タグが選択されていると着く色
    public int FirstVisiblePosition = 0;
    public int FirstVisiblePositionTop = 0;
    private Boolean UpdateFlag = false;
    
    void setFavID(int id){
    	 this.fav_id = id;				// お気に入りID
    }
    void setTitle(String t){
    	if(t==null){strTitle="";}else{strTitle=t;}
    }
    public void setFavView(FavView favview){
    	if(favview!=null){
    		this.favview = favview;
    	}
    }
	@Override
	protected void reOrderRows(int[] newindex) {
		// メニューから「並べ替え」を選び終了した
	}
	@Override
	protected void swapOriginalRows(int fromPos, int toPos) {
		// 行移動
	}
	@Override
	protected void reOrderArray(ContentValues[] aryValues){
		// 上記ReOrderEnd直後に呼ばれる
	}
	@Override
	protected void deleteRow(int position, ContentValues targetRow) {
	}
	@Override
	protected void editRow(int position) {
	}
	/**
	 * BaseView calls this with the row's new check state; the row's "id" is the tag ID, and a row
	 * without one changes nothing in the database.
	 */
	@Override
	protected void linkingRow(int position, Boolean _CurrentFlag) {
		// *************************************************************************************
		// チェックボックスがついている感じのモードで、該当行のflagをつけたり外したりする
		// 例）タグをチェックシタ／イチゴand/orブルーベリーの全データを抽出 など
		// *************************************************************************************
		if (position<0 | position>aryList.length) {return;}
		ContentValues sameRow_with_id = null;
		int tgid = -1;
		if(aryList[position].containsKey("id")) {
			tgid = aryList[position].getAsInteger("id");					// 該当行のタグID
			sameRow_with_id = aryList[position];
		}
		if(tgid>=0) {				// チェック対象となるタグが存在した
			// The Tagging handle is created on first use and shared with onBtnClearClick.
			if(tagger==null) {
				tagger = new Tagging(getActivity());
			}
			if(_CurrentFlag){
				tagger.linkFavToTag(fav_id, tgid);
				// setCellColor compares against the string "1" stored here when the row is drawn.
				aryList[position].put("checked", "1");
			}else{
				tagger.unlinkFavFromTag(fav_id, tgid);
				aryList[position].put("checked", "0");
			}
			if(sameRow_with_id!=null) {
				super.reWriteRow(position, sameRow_with_id, aryList[position]);				// 現在の表示上の色を再設定
			}
		}
		UpdateFlag=true;
	}
	@Override
	protected void onLongClicked(int position,int Longindex, ContentValues tgrow, mode btnd){
		// リストの項目が長押しにより選択された状態から、何らかのアクション(削除とか再表示とか)が選択された
	}
	/**
	 * Only a "checked" value equal to "1" gives the selected colour; "0", any other value or a
	 * missing key keep defColor.
	 */
	@Override
	protected int setCellColor(int defColor,ContentValues targetValues){
		// 初期描画時の色指定
		if (targetValues.containsKey("checked")){
			String flg = targetValues.getAsString("checked");
			if(flg.equals("1")){
				return SELECTED_COLOR;
			}else{
				return defColor;
			}
		}else{
			//  "checked"というアイテムを含んでいないデータだった デフォルトカラー描画させる
			Log.d(TAG,"hazure");
		}
		return defColor;
	}
	@Override
	protected void onBtnNewClick(View view) {
		// まるのボタンを押された
	}
	@Override
	protected void onBtnCloseClick(View view) {
		// 終了ボタンをクリックされた
	}
	@Override
	protected void onBtnClearClick(View view) {
		// 上のボタンをクリックされた
		if(tagger==null) {
			tagger = new Tagging(getActivity());
		}
		// タグのお気に入りひもつき全部削除する
		tagger.removeAllTagFromFav(fav_id);
		UpdateFlag = true;
		// 本画面を閉じて親画面戻る
		main.unloadTop();
	}
	@Override
	protected void onBtnEditClick(View view) {
		// 完了ボタンをクリック その画面を終了させる
		main.unloadTop();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.rowType = BaseView.rowTypes.checked;
		super.useLongPressFlag = super.useReOrder =false;	// 本画面では使用しないが呼ばれても問題なく動くべき
		super.menuItems = new String[]{};					// 本画面では使用しない（呼ばれても問題ないように／メニューは出さない）
		Tagging tg = new Tagging(getActivity());					// DBハンドラを使う
		// linkingRow and setCellColor later read the "id" and "checked" keys of these rows.
		aryList = tg.GetTagOfChecked(fav_id);				// 仮に該当のｉｄのひもをチェックを有効にしたタグデータを作る
		int i;
		// 登録日時を消す
		for(i=0;i<aryList.length;i++){
			if(aryList[i].containsKey("RegDate")) { aryList[i].remove("RegDate");}					// 日付を消す／同行比較時差分となるので
		}
		super.mainItem = "tag";
		super.aryList = aryList;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	@Override 
	public void onDestroy() {
		// システムにより破棄された場合のみならず自身からfinishで終えた場合もここへ来る
		super.onDestroy();
		
		// The favorites list is reloaded only when a tag link changed and a FavView was supplied.
		if(favview!=null){
			if(UpdateFlag) {
				favview.renewList();
			}
		}
		if(tagger!=null) {
			tagger = null;
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		Libs.setCrashUI2(TAG+"/onStart");			// デバッグ用
		String s;
		s = "⇒"+strTitle;
		lblTitle.setText(s);
		lblHeader.setText(R.string.lblHeaderAddTag);
		lblNotice.setText (R.string.lblNoticeAddTag);
		btnClear.setText(getResources().getString(R.string.textReleaseAll));
		btnEdit.setText(getResources().getString(R.string.close));
		btnEdit.setBackgroundDrawable(getResources().getDrawable(R.color.btnblack));
		btnNew.setVisibility(View.GONE);
		// With no tags there is nothing to release, so the clear button is hidden but still takes
		// up its space.
		if(aryList.length<1){
			btnClear.setVisibility(View.INVISIBLE);		// データが無ければ
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		Libs.setCrashUI(TAG+"/onResume");			// デバッグ用フラグを設定しておく
		main.OffFocusFromSa_chi_bar();
		main.offFocus2();
	}
}
