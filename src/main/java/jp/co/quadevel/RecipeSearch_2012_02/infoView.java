/*
 * Fragment that shows one of three panes: a notice page or a shop page rendered as HTML in a
 * WebView, or a keyword ranking in a ListView, switched by image buttons. Each pane's content is
 * fetched once and cached in a field (strNoticeHTML, strSHOPHTML, aryList). The loaders and the
 * getNotice and GetRanks callbacks follow one pattern: hide one view, show the other, and load
 * either the content or a fallback page. The public dispRank field picks the first pane shown by
 * onResume, and onStart must run before any loading because it binds the views from the host
 * activity. Tapping a ranking row runs a search in the host RecipeSearchPhoneActivity.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.quadevel.RecipeSearchLib.CodeConvert;
import jp.co.quadevel.RecipeSearchLib.GANWrapper;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.getNotice;
import jp.co.quadevel.RecipeSearchLib.getNoticeCallBack;
import jp.co.quadevel.RecipeSearchLib.setParm2Pref;

public class infoView extends Fragment implements  getNoticeCallBack,View.OnClickListener,GetRanksCallBack {
	private RecipeSearchPhoneActivity _main = null;
	public enum dispType{
		info,	//通常のお知らせ
		rank,	//ランキング
		shop	//ショップ
	}
	static final String TAG = "InfoView";
	private Context _context = null;
	private String strNoticeHTML = "";
	private ListView listview1 = null;
	private WebView lblNotice = null;
	private TextView lblHeader = null;
	private ImageButton btnBack = null;
	private ImageButton btnInfo = null;
	private ImageButton btnKeyWord = null;
	private ImageButton btnAd1 = null;
	/**
	 * Cached ranking: element 0 is the label used in the list header and elements 1 onward are
	 * keywords, so n keywords give a length of n+1.
	 */
	private String[] aryList = null;
	private LinearLayout Header_Info = null;
	private android.widget.ArrayAdapter<String> rankAdapter = null;
    /**
     * Stays true until a notice or shop page has been rendered, and onResume loads the initial
     * pane only while it is true; the ranking path never clears it, so with dispRank set to rank
     * every onResume loads the ranking pane again.
     */
    private Boolean FirstTimeFlag = true;
    /**
     * Starts true from FirstTimeFlag's initial value and is replaced in onCreate by the language
     * preference; true enables the keyword tab and the shop pane.
     */
    private Boolean ja = FirstTimeFlag;
    private dispType btnInfoKeyWordSelector = dispType.info;
	// Debuggableの時に、ログ表示
    private boolean debuggable = false;
    /**
     * Set when a ranking search runs or the shop button is pressed, and cleared in onResume and
     * onDestroy.
     */
    private boolean inAdFlag = false;
	 private GANWrapper ganWrap = null;

    public infoView() {
    	// dispRank is public so the creator can choose the first pane before the fragment resumes;
    	// info is the default.
    	dispRank = dispType.info; //デフォルト
	}

    /**
     * Resets all three tab buttons to unselected and enabled, then selects and disables the one
     * matching v so the active tab cannot be pressed again; for any other view, such as btnBack,
     * every tab ends up enabled and unselected.
     */
    private void btnSelector(View v){
    	synchronized(v){
    		btnInfo.setSelected(false);
    		btnKeyWord.setSelected(false);
    		btnAd1.setSelected(false);
    		btnInfo.setEnabled(true);
    		btnKeyWord.setEnabled(true);
    		btnAd1.setEnabled(true);
    		switch(v.getId()){
    		case(R.id.btnInfo):
    			btnInfo.setSelected(true); //選択
    			btnInfo.setEnabled(false);
    			break;
    		case(R.id.btnKeyword):
    			btnKeyWord.setSelected(true); //選択
    			btnKeyWord.setEnabled(false);
    			break;
    		case(R.id.btnAd1):
    			// Without Japanese the shop tab has no pane, so the highlight falls back to
    			// btnInfo.
    			if (ja){
    				btnAd1.setSelected(true); //選択
    				btnAd1.setEnabled(false);
    			}
    			else{
    				btnInfo.setSelected(true); //選択
    				btnInfo.setEnabled(false);
    				btnAd1.setSelected(false);
    				btnAd1.setEnabled(true);
    			}
    		}
    		
    	}
    }

	
	protected void coverScreen() {
		_main.CoverScreen();
	}
	
	protected void showDetail(int position) {
		// ListView positions count the header view added in onGetRanksDone. So position i maps
		// straight onto aryList[i], and row "No.1" arrives as position 1; position 0 is the header.
		if (position >= 1 && aryList.length > position){
			String word = aryList[position];
			if (word != null && !word.trim().equals("")){
				CodeConvert codeConv = new CodeConvert(this.getActivity());
				//まずあたりまえに変換用のクリア
				codeConv.clearTmps();
				// The keyword is copied into the host's search bar before Querying runs the
				// search.
				_main.sa_chi_bar.setText(word);
					boolean res  =  _main.Querying(word,true);
					inAdFlag = true;
					// Only a successful query closes the fragments through onBtnBackClick.
					if(res){
				        this.onBtnBackClick(btnBack);
					}
				}
				
		}
	}

	/**
	 * ショップを呼び出す
	 */
	public void ToGetShop() {
		// The fetch runs only while the cache is null or empty, so a result starting with
		// !!!ERROR!!! is kept as well and later calls show the fallback page without fetching
		// again.
		if (strSHOPHTML == null || (strSHOPHTML.equals(""))){
			getNotice gnt = new getNotice(_context,this);
    	    strSHOPHTML = gnt.GetSHOP();
    	   
		}
		if (!(strSHOPHTML == null || (strSHOPHTML.equals("")))){
			if (! strSHOPHTML.startsWith("!!!ERROR!!!")){
				listview1.setVisibility(View.GONE);
				lblNotice.setVisibility(View.VISIBLE);
				// Shop HTML loads against the shop base URL so its relative links resolve there;
				// error and empty results both get the same No Information page.
				lblNotice.loadDataWithBaseURL("https://www.recipesearch.app/shop/", strSHOPHTML, "text/html", "UTF-8", null);
			}
			else {
				listview1.setVisibility(View.GONE);
				lblNotice.setVisibility(View.VISIBLE);
				lblNotice.loadDataWithBaseURL(null, "<HTML><HEAD></HEAD><body><H1>No Information</h1></body></html>","text/html", "UTF-8", null);
			}
			}
		else{
			listview1.setVisibility(View.GONE);
			lblNotice.setVisibility(View.VISIBLE);
    		lblNotice.loadDataWithBaseURL(null, "<HTML><HEAD></HEAD><body><H1>No Information</h1></body></html>","text/html", "UTF-8", null);
    	}
    	// Clearing FirstTimeFlag stops onResume from loading this pane again.
    	this.FirstTimeFlag = false;
	}
	
	/**
	 * お知らせを呼び出す
	 */
	public void ToGetNotice() {
		// Same caching as ToGetShop. The fetch runs only while strNoticeHTML is null or empty.
		if (strNoticeHTML == null || (strNoticeHTML.equals(""))){
			getNotice gnt = new getNotice(_context,this);
    	    strNoticeHTML = gnt.GetNotice();
    	   
		}
		if (!(strNoticeHTML == null || (strNoticeHTML.equals("")))){
			if (! strNoticeHTML.startsWith("!!!ERROR!!!")){
				listview1.setVisibility(View.GONE);
				lblNotice.setVisibility(View.VISIBLE);
				// Notice HTML uses its own base URL; the three branches otherwise mirror
				// ToGetShop.
				lblNotice.loadDataWithBaseURL("http://www.medc.jp/", strNoticeHTML, "text/html", "UTF-8", null);
			}
			else {
				listview1.setVisibility(View.GONE);
				lblNotice.setVisibility(View.VISIBLE);
				lblNotice.loadDataWithBaseURL(null, "<HTML><HEAD></HEAD><body><H1>No Information</h1></body></html>","text/html", "UTF-8", null);
			}
			}
		else{
			listview1.setVisibility(View.GONE);
			lblNotice.setVisibility(View.VISIBLE);
    		lblNotice.loadDataWithBaseURL(null, "<HTML><HEAD></HEAD><body><H1>No Information</h1></body></html>","text/html", "UTF-8", null);
    	}
    	this.FirstTimeFlag = false;
	}

	public void onClick(View v) {
		// Focus leaves the search bar and the tab highlight is updated before dispatch; btnBack
		// also passes through btnSelector, which leaves every tab unselected.
		_main.OffFocusFromSa_chi_bar();
		btnSelector(v);
		switch (v.getId()) {
		case R.id.btnInfo:
			onBtnInfoClick(v);
			break;
		case R.id.btnKeyword:
			onBtnKeyWordClick(v);
			break;
		case R.id.btnAd1:
			onBtnAd1Click(v);
			break;
		case R.id.btnBack:
			_main.openOptionsMenu2(v);
			break;
		}

	}
	
	/**
	 * GetRanking is asked to fetch only while aryList is null, and it reports back through
	 * onGetRanksDone or onGetRanksFailure.
	 */
	private void onBtnKeyWordClick(View v) {
		//自分のランキングを抜き出す
		if (aryList == null){
			//ランキング行け！
			_main.GetRanking(this);
		}
		else{
			// With ranks cached, onGetRanksDone gets a copy of the array instead of a new fetch.
			this.onGetRanksDone(aryList.clone());
		}
		btnInfoKeyWordSelector = dispType.rank;
	}
	private void onBtnInfoClick(View v) {
		this.ToGetNotice();
		btnInfoKeyWordSelector = dispType.info;
	}
	/**
	 * In Japanese the shop pane loads between crash-log markers; otherwise only a toast appears
	 * and the pane does not change.
	 */
	private void onBtnAd1Click(View v) {
		inAdFlag = true;
		if (ja){
			//ショップ
			btnInfoKeyWordSelector = dispType.shop;
			if (debuggable) Log.d(TAG,"onBtnAd1Click"); //$NON-NLS-1$
			this.btnSelector(btnAd1);
			 Libs.crash_log("InfoView/onBtnAd1Click","start");
			this.ToGetShop();
			 Libs.crash_log("InfoView/onBtnAd1Click","done");
		}else{
			MiscClass.toast("under construction", true,_context);
		}
	}
	/**
	 * Closes every fragment through the host; showDetail also calls it after a successful search.
	 */
	private void onBtnBackClick(View v) {
		_main.unloadAll();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		// The host activity must be a RecipeSearchPhoneActivity or this cast throws
		// ClassCastException.
		this._main = (RecipeSearchPhoneActivity) getActivity();
		_context = getActivity();
	    // Read here, before onStart, which uses ja to decide whether the keyword tab is wired or
	    // hidden.
	    this.ja = MiscClass.isPrefLangJapanese();
	    this.btnInfoKeyWordSelector = dispType.info ;
		debuggable = MiscClass.isDebuggable(_context);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        // Only inflates; the views are bound later in onStart through the activity.
        return inflater.inflate(R.layout.infoview, container, false);
	}
	
    @Override
	public void onDestroy() {
	    // Dropping the cached ranks and adapter makes a recreated fragment fetch the ranking
	    // again.
	    aryList = null;
	    rankAdapter = null;
	    ImobileSdkAd.h();
		super.onDestroy();
        Log.d(TAG,"onDestroy");
		if (inAdFlag || _main == null || !setParm2Pref.getAdProbability("DEF_ADPROB", getActivity())) Log.d(TAG,"main is null");
		inAdFlag = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * The result replaces the cache and is rendered as in ToGetNotice, then the host's covering
	 * overlay is removed.
	 */
	public void onGetNoticeDone(String result) {
		strNoticeHTML = result;
		if (!(result == null || (result.equals("")))){
			if (! result.startsWith("!!!ERROR!!!")){
				listview1.setVisibility(View.GONE);
				lblNotice.setVisibility(View.VISIBLE);
				lblNotice.loadDataWithBaseURL("http://www.medc.jp/", result, "text/html", "UTF-8", null);
			}
			else {
				listview1.setVisibility(View.GONE);
				lblNotice.setVisibility(View.VISIBLE);
				lblNotice.loadDataWithBaseURL(null, "<HTML><HEAD></HEAD><body><H1>No Information</h1></body></html>","text/html", "UTF-8", null);
			}
			}
		else{
			listview1.setVisibility(View.GONE);
			lblNotice.setVisibility(View.VISIBLE);
    		lblNotice.loadDataWithBaseURL(null, "<HTML><HEAD></HEAD><body><H1>No Information</h1></body></html>","text/html", "UTF-8", null);
    	}
    	this.FirstTimeFlag = false;
		_main.UncoverScreen();
	}

	public void onGetNoticeFailure(String result) {
		if (debuggable) Log.d(TAG,"failure=" + result); //$NON-NLS-1$
		// The failure text is cached like a result, so while it is non-empty ToGetNotice does not
		// fetch again.
		strNoticeHTML = result;
		listview1.setVisibility(View.GONE);
		// lblRankinger loads the fallback page on the UI thread and uncovers the screen.
		this.lblRankinger(dispType.info);
	}

	/**
	 * Example: {"A","egg","curry"} gives a header reading Aのランキング followed by the tap hint, and
	 * rows No.1:egg and No.2:curry.
	 */
	public void onGetRanksDone(String[] result) {
        if (debuggable) Log.d(TAG,"GETRANK DONE");
		//返ってきたランキングをセット
		aryList = result;
		if (aryList == null) {
			listview1.setVisibility(View.GONE);
			lblNotice.setVisibility(View.VISIBLE);
			lblNotice.loadDataWithBaseURL(null, "<HTML><HEAD></HEAD><body><h1>No Ranking Information.</h1></body></html>","text/html", "UTF-8", null);
		}
		else{
		// A non-null but empty array gets the same message as null.
		if (aryList.length < 1){
			listview1.setVisibility(View.GONE);
			lblNotice.setVisibility(View.VISIBLE);
			lblNotice.loadDataWithBaseURL(null, "<HTML><HEAD></HEAD><body><h1>No Ranking Information.</h1></body></html>","text/html", "UTF-8", null);
		}else {
			//成功
			if ( rankAdapter == null){
				rankAdapter = new ArrayAdapter<String>(_context, R.layout.row_ranks);
				// Index 0 is skipped because it labels the header, not a keyword.
				for (int i = 1; i < aryList.length; i++ ){
					rankAdapter.add("No." + i + ":" + aryList[i]);
				}
				LayoutInflater inflater2=(LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				TextView headerRank = (TextView) inflater2.inflate(R.layout.row_ranks, null);
				headerRank.setText(aryList[0]+ "のランキング\n各キーワードをタップすると、検索ができます。");
				headerRank.setBackgroundColor(Color.WHITE);
				// The header is added before setAdapter, which ListView requires on older Android
				// versions.
				listview1.addHeaderView(headerRank);
				listview1.setAdapter(rankAdapter);
				//アダプタとリスナをセット
				listview1.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
	
					public void onItemClick(android.widget.AdapterView<?> parent,View view, int position, long id) {
						// The screen is covered before the search so the overlay is already up
						// while the query runs.
						coverScreen();
						showDetail(position);
					}});
			}
			listview1.setVisibility(View.VISIBLE);
			lblNotice.setVisibility(View.GONE);
		}
		}
	
	}

	/**
	 * The failure array is cached as aryList; if it is non-null, the next keyword tap replays it
	 * through onGetRanksDone instead of fetching.
	 */
	public void onGetRanksFailure(String[] result) {
		//失敗
		aryList = result;
		listview1.setVisibility(View.GONE);
		this.lblRankinger(dispType.rank);
	}

	//各表示
	public dispType dispRank = dispType.info;
	
	/**
	 * Picks the fallback message by pane type, treating any value other than info and rank as
	 * shop, and posts the WebView update through runOnUiThread; nothing happens if the fragment is
	 * detached.
	 */
	private void lblRankinger(final dispType DispType){
		String strHTML = "";
		if (DispType == dispType.info) strHTML = "<HTML><HEAD></HEAD><body><h1>No Information.</h1></body></html>";
		else if (DispType == dispType.rank) strHTML = "<HTML><HEAD></HEAD><body><h1>No Ranking Information.</h1></body></html>";
		else {
			//DispType == dispType.shop
			strHTML = "<HTML><HEAD></HEAD><body><h1>No Shop Information.</h1></body></html>";
		}
		if (getActivity() != null){
		
			final String strHTMLs = strHTML;
			getActivity().runOnUiThread(new Runnable(){
				public void run() {
					lblNotice.setVisibility(View.VISIBLE);
					lblNotice.loadDataWithBaseURL(null,strHTMLs,"text/html", "UTF-8", null);
		        	//更新(CallBackはUIスレッドから呼び出す事）
		        	if (DispType == dispType.info || DispType == dispType.shop) _main.UncoverScreen();
				}});
			
		}
	
		
	}
	
    @Override
	public void onResume() {
		super.onResume();
        inAdFlag = false;  //広告表示フラグ
        Libs.setCrashUI("InfoView/onResume");
        
		// Loads the pane chosen by dispRank only until FirstTimeFlag is cleared.
		if (FirstTimeFlag == true){
			//初回なので、呼び出す
	        if (dispRank == dispType.info){
	        	this.ToGetNotice();
	        }
	        else if (dispRank == dispType.rank) {
	        	this.onBtnKeyWordClick(btnKeyWord);
	        }else {
	        	this.ToGetShop();
	        }
			}
		_main.OffFocusFromSa_chi_bar();
		_main.offFocus2();
		
	    if (ganWrap != null) {
			if (ganWrap.isTracking() == false){
				ganWrap.start();
			}
			ganWrap.sendTrackEvent("start", " ", " ", 0, "InfoView"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String screenName = "Info"; //デフォルト
	        if (dispRank == dispType.info) screenName = "Ranking";
			ganWrap.sendScreenName(screenName,_main);
			
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		Libs.setCrashUI2("InfoView/onStart");
		
        //リストビュー
        listview1 = (ListView) getActivity().findViewById(R.id.listView1);
        // The list starts hidden; each loader decides which of the list and the WebView is
        // visible.
        listview1.setBackgroundColor(Color.WHITE);
        listview1.setVisibility(View.GONE);
		//WebView
		lblNotice = (WebView) getActivity().findViewById(R.id.lblNotices);
		lblNotice.clearHistory(); //醜いバックを隠す
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        lblNotice.setWebViewClient(new WebViewClient());
        //ズームコントロールを追加
        lblNotice.getSettings().setBuiltInZoomControls(true);
        lblNotice.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        // 常に画面サイズにフィットさせる
        lblNotice.getSettings().setLoadWithOverviewMode(true);
        lblNotice.getSettings().setUseWideViewPort(true);
        lblNotice.getSettings().setJavaScriptEnabled(true);
        lblNotice.setBackgroundColor(Color.WHITE); //背景色
        lblNotice.getSettings().setPluginState(WebSettings.PluginState.ON); //flash予行
        // File access is off in all three scopes while JavaScript stays on for the loaded HTML.
        lblNotice.getSettings().setAllowFileAccess(false);
        lblNotice.getSettings().setAllowFileAccessFromFileURLs(false);
        lblNotice.getSettings().setAllowUniversalAccessFromFileURLs(false);
    lblNotice.setWebChromeClient(new WebChromeClient());
        Header_Info = (LinearLayout) getActivity().findViewById(R.id.header_info);
        // A clickable header with a null listener absorbs taps so they do not fall through to
        // views beneath it.
        Header_Info.setClickable(true);
        Header_Info.setOnClickListener(null);
        lblHeader = (TextView) getActivity().findViewById(R.id.textView1);
        lblHeader.setText(R.string.lblInfo);
        lblHeader.setVisibility(View.INVISIBLE);
        
        btnBack = (ImageButton) getActivity().findViewById(R.id.btnBack);
        btnAd1= (ImageButton) getActivity().findViewById(R.id.btnAd1);
        btnInfo = (ImageButton) getActivity().findViewById(R.id.btnInfo);
        btnKeyWord = (ImageButton) getActivity().findViewById(R.id.btnKeyword);
        btnBack.setOnClickListener(this);
        btnAd1.setOnClickListener(this);
        // Without Japanese the keyword tab is hidden and unwired, leaving only the info and shop
        // buttons.
        if(ja){
        	btnInfo.setOnClickListener(this);
            btnKeyWord.setOnClickListener(this);
        }
        else{
            btnInfo.setOnClickListener(this);
            btnKeyWord.setOnClickListener(null);
            btnKeyWord.setVisibility(View.GONE);
        }
        //補助ボタンの制御
        this.btnSelector((dispRank == dispType.info)? btnInfo:(dispType.rank == dispRank)? btnKeyWord:btnAd1);
        this.btnInfoKeyWordSelector = dispRank;
		System.gc();
        }
    
	@Override
	public void onGetShopDone(String result) {
		strSHOPHTML = result;
		if (!(result == null || (result.equals("")))){
			if (! result.startsWith("!!!ERROR!!!")){
				listview1.setVisibility(View.GONE);
				lblNotice.setVisibility(View.VISIBLE);
				lblNotice.loadDataWithBaseURL("https://www.recipesearch.app/shop/", result, "text/html", "UTF-8", null);
			}
			else {
				listview1.setVisibility(View.GONE);
				lblNotice.setVisibility(View.VISIBLE);
				lblNotice.loadDataWithBaseURL(null, "<HTML><HEAD></HEAD><body><H1>No SHOP Information</h1></body></html>","text/html", "UTF-8", null);
			}
			}
		else{
			listview1.setVisibility(View.GONE);
			lblNotice.setVisibility(View.VISIBLE);
    		lblNotice.loadDataWithBaseURL(null, "<HTML><HEAD></HEAD><body><H1>No SHOP Information</h1></body></html>","text/html", "UTF-8", null);
    	}
    	this.FirstTimeFlag = false;
		_main.UncoverScreen();
	}

	public void onGetShopFailure(String result) {
		if (debuggable) Log.d(TAG,"failure(SHOP)=" + result); //$NON-NLS-1$
		// Cached like onGetNoticeFailure; lblRankinger with shop shows the shop fallback and
		// uncovers the screen.
		strSHOPHTML = result;
		listview1.setVisibility(View.GONE);
		this.lblRankinger(dispType.shop);
	}
	
	//ショップデータリスト
	private String strSHOPHTML = "";

}
