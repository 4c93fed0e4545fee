/*
 * Lists tags with the number of favorites under each, so the user can narrow the favorites list to
 * one tag. Tapping a row passes its tag ID to the FavView given through setFavView, reloads that
 * list and closes this screen. The clear button passes -1 to drop the filter. onCreate takes the
 * rows from Tagging.GetFavTagItem, and every row is drawn in SELECTED_COLOR.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.Tagging;

public class FilterView extends BaseView {
	private static final String TAG = "FilterView";
	public int FirstVisiblePosition = 0;
    public int FirstVisiblePositionTop = 0;			// 戻り時のリスト表示位置
    final int SELECTED_COLOR=0xFFCAE9FA;			// タグが選択されていると着く色
    private boolean debuggable = false;		// デバグ用
    private FavView favview = null;
	// タグ単位のお気にいり抽出 画面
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
	/**
	 * Reached on a plain row tap because rowType is regular; the row's "id" is the tag used as the
	 * filter.
	 */
	@Override
	protected void editRow(int position) {
		// 行がクリックされたからこのタグでのみひもつくお気に入りを抽出する
		final int tgid = aryList[position].getAsInteger("id");
		retrieveWithTag(tgid);
		
	}
	@Override
	protected void linkingRow(int position, Boolean _CurrentFlag) {
		// 選択モードでないので呼ばれない
	}
	@Override
	protected void onLongClicked(int position,int Longindex, ContentValues tgrow, mode btnd){
		// リストの項目が長押しにより選択された状態から、何らかのアクション(削除とか再表示とか)が選択された
	}
	@Override
	protected int setCellColor(int defColor,ContentValues targetValues){
		// 初期描画時の色指定
		return SELECTED_COLOR;
	}
	/**
	 * main.unloadTop runs even when no FavView was set, so the screen closes without changing the
	 * filter.
	 */
	private void retrieveWithTag(int id){
		// 親の空へ戻ること前提でしか作っていない
		if(favview!=null){
			favview.setTagID(id);						// お気に入り指定タグID
			favview.renewList();	
		}
		main.unloadTop();
	}
	
	@Override
	protected void onBtnNewClick(View view) {
		// 本画面では使用しない
	}
	@Override
	protected void onBtnCloseClick(View view) {
		// 本画面では使用しない
		
	}
	/**
	 * -1 is passed as the tag ID to mean no tag filter.
	 */
	@Override
	protected void onBtnClearClick(View view) {
		// タグ指定を解除する
		
		retrieveWithTag(-1);
	}
	@Override
	protected void onBtnEditClick(View view) {
		main.unloadTop();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.rowType = BaseView.rowTypes.regular;
		super.useLongPressFlag = super.useReOrder =false;	// 本画面では使用しないが呼ばれても問題なく動くべき
		// 選択のためのデータを作る
		aryList = (new Tagging(getActivity())).GetFavTagItem();					// タグデータを作る

		debuggable = MiscClass.isDebuggable(getActivity());

		super.mainItem = "tag";
		// countItem names the column in each row that holds the number of favorites for the tag.
		super.countItem = "cnt";		// お気に入り件数を表すカラム名
	}
	@Override
	public void onDestroy() {
		if(debuggable) { Log.d(TAG,"onDestroy");}
		// システムにより破棄された場合のみならず自身からfinishで終えた場合もここへ来る
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();
		Libs.setCrashUI2(TAG+"/onStart");			// デバッグ用
		// Later calls below override earlier ones: btnClear ends up visible with the release-all
		// text, and btnEdit ends up with the close text.
		btnClear.setVisibility(View.GONE);
		lblTitle.setVisibility(View.GONE);
		lblNotice.setVisibility(View.VISIBLE);
		lblNoticing.setVisibility(View.VISIBLE);
		lblHeader.setText(R.string.lblHeaderRetrieveTag);
		lblNotice.setText(R.string.lblNoticeRetrieveTag);
		btnEdit.setText(R.string.close);
		btnNew.setVisibility(View.GONE);
		lblHeader.setVisibility(View.VISIBLE);
		btnEdit.setText(getResources().getString(R.string.close));  
		btnClear.setText(getResources().getString(R.string.textReleaseAll2));
		btnClear.setVisibility(View.VISIBLE);
		// With no tags the close button is hidden but still takes up its space.
		if(aryList.length<1){
			btnEdit.setVisibility(View.INVISIBLE);		// データが無ければ
		}
	}
	public void setFavView(FavView favview){
		if(favview!=null){
			this.favview = favview;
		}
	}
}
