/*
 * Fragment screen that lists recipe sites as checkbox rows on top of BaseView; ticking a row
 * includes a site and unticking it excludes the site. onCreate loads every site entry from
 * CodeConvert, derives each row's checked flag from its excluded value, drops null entries and
 * hands the array to BaseView. onStart then hides the editing controls and shows the recommend
 * button. Row toggles, the recommend button and the New button write through CodeConvert and set
 * UpdateFlag. onDestroy uses that flag to refresh the host's search option text and to warn when
 * too many sites are selected. The host activity must be a RecipeSearchPhoneActivity, because
 * onCreate casts it to that type.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.quadevel.RecipeSearchLib.CodeConvert;
import jp.co.quadevel.RecipeSearchLib.DialogCallBack;
import jp.co.quadevel.RecipeSearchLib.MiscClass;

// Activityを継承しない｡
public class PrefMini extends BaseView implements DialogCallBack {
	private static final String TAG="PrefMini" ;
	private Boolean japanese = true ;
	private ContentValues[] aryList = null ;
	private CodeConvert cv = null ;
	public int  FirstVisiblePosition = 0 ;
	public int  FirstVisiblePositionTop = 0 ;
	/**
	 * Set by any change to the site selection and read only in onDestroy, to decide whether the
	 * host needs refreshing.
	 */
	private Boolean UpdateFlag = false ;
	protected RecipeSearchPhoneActivity main ;
	private Bundle savedState = null ;

	

	/**
	 * Background for rows whose checked value is anything other than "0"; see setCellColor.
	 */
	final int SELECTED_COLOR = 0xFFCAE9FA ;
	// 推薦サイト選択｡
	private void onBtnRECOMMENDClick(View v) {
		// Switches the site options to all and checks every site, then clears the host's site
		// options and sets its option text to the site category. This local cv hides the field, so
		// the field is left as it was.
		CodeConvert cv = new CodeConvert(getActivity()) ;
		cv.setSiteOption2All() ; 
		cv.checkAllSite() ;
		Log.d(TAG, "btnRECOMMENDonColick") ;
		if ( main != null ){
			main.cleanupSiteOptions() ;
		}
		if ( main != null ){
			main.setSearchOptionsText2( "SiteCategory" ) ;
		}
		UpdateFlag = true ;
	}

	/**
	 * 初期表示が終わった段階で checked を復活させるのは、どうか？
	 */
	private void reCheckChecked(){
		// A row without "excluded" is shown unchecked; excluded "0" gives checked and any other
		// value gives unchecked. Null rows are counted here so that a compacted copy can be built
		// afterwards.
		int nukeFlag = 0 ; // null 要素の数
		for ( int i=0; i<aryList.length; ++i ){
			if ( aryList[i] == null ) { ++nukeFlag; continue ; }
			if ( ! aryList[i].containsKey("excluded")){
				aryList[i].put("checked", "0") ;
			} else {
				aryList[i].put("checked", aryList[i].getAsString("excluded").equals("0")?"1":"0") ;
			}
		}
		if ( nukeFlag>0 ){
			if (debuggable) Log.d(TAG, "nukeFlag="+nukeFlag) ;
			// Copies the non-null rows, in order, into a shorter array, so five entries with two
			// nulls become three. When no nulls are found, the original array is kept.
			ContentValues[] work = new ContentValues[aryList.length-nukeFlag] ;
			int j=0 ;
			for ( int i=0; i<aryList.length; ++i ){
				if ( aryList[i] == null ) continue ;
				work[j] = aryList[i] ;
				++j ;
			}
			aryList = null ;
			aryList = work.clone() ;
		}
	 }
	/**
	 * checkCount is the row index; negative values and values greater than the array length return
	 * without changing anything.
	 */
	protected void linkingRow(int checkCount, Boolean flag) {
		CodeConvert cv ;
		if ( checkCount < 0 ){
			return ;
		}
		
		if ( checkCount > aryList.length){
			return ;
		}
		cv = new CodeConvert(getActivity()) ;
		// recommedの時、なにが来る?
		if ( debuggable ) Log.d(TAG, "cv="+cv.GetSite(false) );
		// When the current site setting is the recommended set, setExcludeRecommended runs before
		// the single site is changed.
		if ( cv.isRecommendedSiteStr(cv.GetSite(false) )){
			cv.setExcludeRecommended() ;
		}
		int id = -1 ;
		ContentValues updateCols = null ;
		// Only rows carrying "nombre" have a site id. Without it, id stays -1 and no site changes,
		// although UpdateFlag is still set below.
		if ( aryList[checkCount].containsKey("nombre")){
			id = aryList[checkCount].getAsInteger("nombre") ;
			updateCols = aryList[checkCount] ;
		}
		if (debuggable) Log.d(TAG, String.format("id=%d,flag=", id )+flag );
		if ( id >= 0 ){
			cv =  new CodeConvert(getActivity()) ;
			// checked and excluded are kept as opposite strings, so reCheckChecked and
			// setCellColor read the same state next time.
			if ( flag ){ 
				cv.checkSite(id) ;
				aryList[checkCount].put("checked", "1") ;
				aryList[checkCount].put("excluded", "0") ;
			}else{ 
				cv.unCheckSite(id) ;
				aryList[checkCount].put("checked", "0") ;
				aryList[checkCount].put("excluded", "1") ;
			}
			// updateCols is the same object as aryList[checkCount], so reWriteRow receives one
			// ContentValues twice, already holding the new flags.
			if ( updateCols != null ){
				super.reWriteRow(checkCount, updateCols,aryList[checkCount]) ;
			}
		}
		// BaseView 要参照
		UpdateFlag = true ;
	}
	protected void swapOriginalRows(int from, int to) {
	}
	protected void reOrderRows(int[] recIDs) {
	}
	protected void deleteRow(int id, ContentValues saved) {
	}
	protected void editRow(int row) {
	}
	protected void reOrderArray(ContentValues[] aryWork) {
	}
	/**
	 * cursor is the default color and is returned unless the row has a non-null checked value
	 * other than "0"; for example, "1" gives SELECTED_COLOR.
	 */
	protected int setCellColor(int cursor, ContentValues aryList2) {
		int bkColor = cursor ;
		if ( aryList2.containsKey("checked")&&aryList2.getAsString("checked")!= null ){
			if ( ! aryList2.getAsString("checked").equals("0")){
				bkColor = SELECTED_COLOR ;
			}
		}
		return bkColor ;
	}
	protected void onBtnCloseClick(View v) {
	}
	protected void onBtnClearClick(View v) {
	}
	/**
	 * onStart relabels this button as close, so pressing it only drops focus from the search bar
	 * and unloads this screen.
	 */
	@Override
	protected void onBtnEditClick(View v){
		main.OffFocusFromSa_chi_bar() ;
		main.unloadTop() ;
	}
	/**
	 * Checks every site through the cv field, creating it if onCreate or onDestroy cleared it, and
	 * marks the change before unloading.
	 */
	@Override
	protected void onBtnNewClick(View v){
		
		if (cv  == null ) cv = new CodeConvert(getActivity()) ;
	    cv.checkAllSite() ;
	    UpdateFlag = true ;
		main.unloadTop() ;
	}
	/**
	 * The recommend button updates the sites before the screen unloads, btnGroup asks the host to
	 * display this screen again with R.id.btnGroup after unloading, and every other id is passed
	 * on to BaseView.
	 */
	@Override
	public void onClick(View v) {
		main.OffFocusFromSa_chi_bar() ;
		int aId = v.getId() ;
		switch (aId) {
			case R.id.btnGroup:
				main.unloadTop() ;
				main.displayPrefMini(R.id.btnGroup) ;
				break ;
			case R.id.btnRECOMMEND:
				onBtnRECOMMENDClick( v) ;
				main.unloadTop() ;
				break ;
			default: // super にまわす
				 super.onClick(v);
		}
	}

	public void DialogDoneCancel(String purpose,
			int requestCode) {
	}

	public void DialogDoneOK(String purpose, int requestCode) {
	}

	
	@Override
	protected void onLongClicked(int cursor,int psnSet,
			ContentValues saved, mode trackMode) {
		}

	public void onClick(DialogInterface dialog, int which) {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Configures BaseView for checkbox rows, with long press and reordering both turned off.
		rowType = rowTypes.checked ;
		useLongPressFlag = useReOrder = false ;
		menuItems = new String[] {
				 getResources().getString(R.string.edit)
				,getResources().getString(R.string.setted)
				,getResources().getString(R.string.cancelText)} ;
				msgDeleteID = R.string.msg7deleteGRP ;
				msgDeletedID = R.string.Cleared ;
		// Restores the list scroll from the public position fields, which stay 0 unless they are
		// set before onCreate.
		super.setSelectionPosition(FirstVisiblePosition,FirstVisiblePositionTop) ;
		japanese = MiscClass.isPrefLangJapanese() ;
		setHasOptionsMenu(false) ;
		main = (RecipeSearchPhoneActivity) getActivity() ;
		this.savedState = savedInstanceState ;
		cv = new CodeConvert(getActivity()) ;

		// reCheckChecked must run before the array is handed to BaseView, because it may replace
		// aryList with a compacted copy; cv is released right after loading.
		aryList = cv.GetAllEntryOfSitesNon() ;
		cv = null ;
		reCheckChecked() ;
		super.aryList = aryList ;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The host is refreshed only when something changed; cv may have been cleared in onCreate,
		// so a new one is made for the too-many-sites check.
		if ( main != null && UpdateFlag) {
			if ( cv == null ) cv = new CodeConvert( getActivity() ) ;
			main.setSearchOptionsText() ;
			if ( cv.isTooMuchSite() ){
				main.toast(R.string.toomuchSites,true) ;
			}
		}
		cv = null ;
	}
	@Override
	public void onPause(){
		super.onPause() ;
	}

	public void onResume(){
		super.onResume();
		// Records the current lifecycle step in the Crashlytics keys UI and UI2, so crash reports
		// show which screen step ran last.
		Libs.setCrashUI("PrefMini/onResume") ;
		main.OffFocusFromSa_chi_bar() ;
		main.offFocus2() ;
	}
	public void onStart(){
		super.onStart() ;
		Libs.setCrashUI2("PrefMini/onStart") ;
		// Turns BaseView's shared layout into a site picker: the clear, new, site and group
		// controls are hidden, the site and group buttons are disabled with their listeners
		// removed, and the recommend button is shown and wired to this class's onClick.
		btnClear.setVisibility(View.GONE) ;
		lblHeader.setVisibility(View.GONE) ;
		lblNotice.setVisibility(View.GONE ) ;
		lblNoticing.setVisibility(View.VISIBLE ) ;
		lblTitle.setVisibility(View.GONE) ;
		btnEdit.setText(R.string.close) ;
		btnNew.setVisibility(View.GONE) ;
		lblNotice.setBackgroundColor( getResources().getColor(R.color.greened)) ;
		btnRECOMMENDED.setVisibility(View.VISIBLE) ;
		btnRECOMMENDED.setClickable(true) ;
		btnRECOMMENDED.setOnClickListener(this) ;
		lblNoticing.setBackgroundColor( getResources().getColor(R.color.greened)) ;
		hyakki.setBackgroundColor( 0xFFFFFFFF ) ;
		header_fill.setVisibility(View.VISIBLE) ;
		btnSite.setVisibility(View.GONE) ;
		btnGroup.setVisibility(View.GONE) ;
		btnSite.setEnabled(false) ;
		btnGroup.setEnabled(false) ;
		btnSite.setOnClickListener(null ) ;
		btnGroup.setOnClickListener(null ) ;
		btnRECOMMENDED.setTextSize(18.0f ) ;
		// The cast assumes btnRECOMMENDED sits in a LinearLayout; only the top and bottom margins
		// change, to 10 pixels each.
		LinearLayout.LayoutParams args = (LinearLayout.LayoutParams)
				btnRECOMMENDED.getLayoutParams() ;
		args.setMargins(args.leftMargin, 10, args.rightMargin, 10) ;
		btnRECOMMENDED.setLayoutParams(args) ;
		btnRECOMMENDED.setBackgroundColor(0xFF444444) ;
		
	}
} ;
