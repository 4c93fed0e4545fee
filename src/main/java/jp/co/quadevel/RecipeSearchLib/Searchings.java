/*
 * Runs a recipe or video search and reports the parsed rows to a SearchingCallBack. Searching
 * starts a fetch through GetContent or GetContentY, depending on SearchRecipeFlag. That fetcher
 * calls back into onGetContentDone or onGetContentYDone, which parse the response on a
 * ParseResultBack task that ends in backing.onSearchingDone. Parsing sets shared fields (EOF_Flag,
 * nextNaviFlag and the keyword flags), which onPostExecute passes on together with _iStart. Call
 * setRecipeFlag and setWarningFlag before Searching so that a search uses them.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class Searchings implements GetContentCallBack, GetContentYCallBack {
	
	/**
	 * Highest start offset Searching accepts; a larger offset returns false without fetching.
	 */
	private static final int MAX_GET_COUNT = 3000;
	private static final String TAG = "Searchings";

	private Context _context;
	private Activity _activity;
	/**
	 * Set on every parse and read through isEOF; true means no further page should be requested.
	 */
	private Boolean EOF_Flag=false;
	private Boolean debuggable = false;
	private Boolean nextNaviFlag = false;
	/**
	 * The no-result toast is shown only when this is 0, so it stays off until setWarningFlag(0) is
	 * called.
	 */
	private int WarningFlag = 1;
	private SearchingCallBack backing;
	private ArrayList<ContentValues> ary=new ArrayList<ContentValues>();
	/**
	 * Offset of the current request, handed back unchanged to onSearchingDone.
	 */
	private int _iStart=0;
	private GetContent getcontent=null;
	private GetContentY getcontenty=null;
	/**
	 * True selects GetContent with ParseHTML, false selects GetContentY with ParseXML; it is read
	 * again when the response is parsed.
	 */
	private Boolean SearchRecipeFlag=true;
	public String ua="";
	public String appName = "RecipeSearch";
	private boolean ja = true;
	/**
	 * Only the HTML path updates this, KWTOOMUCH_flag and nextNaviFlag; an XML parse leaves the
	 * values from the previous search.
	 */
	private boolean wrongKWFlag = false;
	private boolean KWTOOMUCH_flag = false;
	
	/**
	 * Parses one response string in doInBackground and delivers the rows from onPostExecute.
	 */
	private class ParseResultBack extends AsyncTask<String, Void, ArrayList<ContentValues>> {
		/**
		 * Toasts from doInBackground are posted through this handler, which is bound to the thread
		 * that constructed the task.
		 */
		private Handler handler = new Handler();   
		@Override
		protected void onPreExecute () {
	
		}
		@Override
		protected ArrayList<ContentValues>  doInBackground(String... strParams) {
			ArrayList<ContentValues> ary = new ArrayList<ContentValues>();
			String result;
			if(strParams.length< 1){
				result="";
			}
			else{
				result = strParams[0].trim();
			}
			
			if(debuggable == true){
				long start = System.currentTimeMillis();
				Log.d("Searchings/ParseResultBack","lenth=" + strParams.length);
				Log.d("Searchings/ParseResultBack"," start:"+start);
			}
			
			ContentValues[] ary2;
			int WFlag=0;
			int pictFlag = 0;
			// An empty body, or one starting with the error marker, ends paging with no rows; only
			// the marker sets WFlag, so an error toast replaces the no-result toast.
			if(result.equals("")){
				EOF_Flag = true;
				ary.clear();
			}else if(result.startsWith("!!!ERROR!!!")){
				EOF_Flag = true;
				WFlag = 1;
				ary.clear();
			}else{
				if(SearchRecipeFlag){
					ParseHTML ph = new ParseHTML(_context);
					ary2 = ph.LetParse(result);
					EOF_Flag = ph.isEOF();
					pictFlag = (ph.pictFlag()?1:0);
					if (debuggable)
						Log.d("Searchings", "pictFlag="+(pictFlag==1?"Y":"N")+",EOF="+(EOF_Flag?"Y":"N"));
					nextNaviFlag = ph.isNextNavi();
					KWTOOMUCH_flag = ph.isTooMuchKeyWords();
					wrongKWFlag = ph.isWrongKW();
				}else{
					ParseXML ph = new ParseXML(_context);
					ary2 = ph.LetParse(result,"");
					EOF_Flag = ph.isEOF();
				}
				int max = ary2.length;
				ary.clear();
				// The parser's array may hold fewer rows than its length; copying stops at the
				// first null, so any rows after a gap are dropped.
				for(int i=0;i<max;i++){
					if(ary2[i]!=null){
						ary.add(ary2[i]);
					}else{
						break;
					}
				}
			}
			// Fewer rows than a full page normally means the last page. Say countPerInq is 20: on
			// the first page (_iStart 0), 18 or 17 rows keep paging open, while 15 rows give EOF,
			// unless the page had no picture and showed next-page navigation, which reverses it.
			// On a later page every short count gives EOF, with the same reversal. pictFlag counts
			// as one row, so 19 rows plus a picture make a full page.
			if( EOF_Flag != true ){
				int countPerInq;
				if(SearchRecipeFlag) countPerInq=GetContent.COUNT_PAR_INQUIRE(SearchRecipeFlag,_context); else countPerInq = GetContentY.COUNT_PAR_INQUIRE;
				int newLine = ary.size();
				if(countPerInq > (pictFlag + newLine)){
					// & on booleans evaluates both comparisons and gives the same result as &&.
					if((_iStart != 0) || (((countPerInq - 2) != newLine) & ((countPerInq - 3) != newLine))){
						EOF_Flag=true;
						if( (pictFlag==0) && (nextNaviFlag == true)){
							EOF_Flag=false;
							if (debuggable)
								Log.d("Searchings", "reversed!");
						}
					}
				}
				if (debuggable)
					Log.d("Searchings", "EOF="+(EOF_Flag?"Y":"N")+",countPerInq="+countPerInq+"pict="+(pictFlag==1?"Y":"N")+",arySize="+ary.size()+"navi="+(nextNaviFlag == true?"Y":"N"));
			}
			
			if(ary.size() < 1){
				//0件の場合
				if(WFlag == 1){
					// The toast text ends with everything from the first "class=" in the response,
					// so "!!!ERROR!!! class=x" gives the suffix ":class=x"; a body without it
					// gives a bare ":".
					final int httpstart = result.indexOf("class=");
					// ERROR時の処理
					String suffix = "";
					if(httpstart >= 0){
						suffix = ":"+result.substring(httpstart);
					}else{
						suffix = ":";
					}
					final String errmsg = ((ja?"ネットワーク接続でエラーが発生しました":"Network error"))+suffix;
					handler.post(new Runnable() {
			        	public void run() {
			        	    Toast.makeText(_context,errmsg, Toast.LENGTH_LONG).show();
			        	}
			        });
				}else{
					if((WarningFlag == 0)){
						handler.post(new Runnable() {
				        	public void run() {
				        		Toast.makeText(_context,(ja?"検索条件に該当するレシピはありません":"No search result Found"), Toast.LENGTH_LONG).show();
				        	}
				        });
					}
				}
			}
			// This list belongs to this task alone, so the next Searching call does not touch it.
			return ary;
		}
		
		@Override
        protected void onPostExecute(ArrayList<ContentValues> ret) {
        	if (debuggable)
        		Log.d("Searchings/ParseResultBack","finish:"+System.currentTimeMillis());
        	backing.onSearchingDone(ret, EOF_Flag,_iStart,KWTOOMUCH_flag,wrongKWFlag);
		}
		protected void onProgressUpdate() {

        }

	}
	
	/**
	 * Keeps the activity for GetContent and analytics, and its application context for the parsers
	 * and toasts.
	 */
	public Searchings(Activity act,SearchingCallBack _backing){
		_activity = act;
		_context = act.getApplicationContext();
		backing = _backing;
		debuggable = MiscClass.isDebuggable(_context);
		ary.clear();
	}
	
	/**
	 * Synchronous form of ParseResultBack.doInBackground that fills the field ary, shows toasts
	 * through MiscClass.toast and calls backing on the caller's thread.
	 */
	private void ParseResult(String result){
		if(debuggable == true)
			Log.d("Searchings/parseResult", result);
		
		ContentValues[] ary2;
		int WFlag=0;
		int pictFlag = 0;
		if(result.equals("")){
			EOF_Flag = true;
			ary.clear();
		}else if(result.startsWith("!!!ERROR!!!")){
			EOF_Flag = true;
			WFlag = 1;
			ary.clear();
		}else{
			if(SearchRecipeFlag){
				ParseHTML ph = new ParseHTML(_context);
				ary2 = ph.LetParse(result);
				EOF_Flag = ph.isEOF();
				pictFlag = (ph.pictFlag()?1:0);
				if (debuggable)
					Log.d("Searchings", "pictFlag="+(pictFlag==1?"Y":"N")+",EOF="+(EOF_Flag?"Y":"N"));
				nextNaviFlag = ph.isNextNavi();
				KWTOOMUCH_flag = ph.isTooMuchKeyWords();
				wrongKWFlag = ph.isWrongKW();
			}else{
				ParseXML ph = new ParseXML(_context);
				ary2 = ph.LetParse(result,"");
				EOF_Flag = ph.isEOF();
			}
			int max = ary2.length;
			ary.clear();
			for(int i=0;i<max;i++){
				if(ary2[i]!=null){
					ary.add(ary2[i]);
				}else{
					break;
				}
			}
		}
		if( EOF_Flag != true ){
			int countPerInq;
			if(SearchRecipeFlag) countPerInq=GetContent.COUNT_PAR_INQUIRE(SearchRecipeFlag,_context); else countPerInq = GetContentY.COUNT_PAR_INQUIRE;
			int newLine = ary.size();
			if(countPerInq > (pictFlag + newLine)){
				if((_iStart != 0) || (((countPerInq - 2) != newLine) & ((countPerInq - 3) != newLine))){
					EOF_Flag=true;
					if( (pictFlag==0) && (nextNaviFlag == true)){
						EOF_Flag=false;
						if (debuggable)
							Log.d("Searchings", "reversed!");
					}
				}
				
			}
			if (debuggable)
				Log.d("Searchings", "EOF="+(EOF_Flag?"Y":"N")+",countPerInq="+countPerInq+"pict="+(pictFlag==1?"Y":"N")+",arySize="+ary.size()+"navi="+(nextNaviFlag == true?"Y":"N"));
		}
		
		if(ary.size() < 1){
			//0件の場合
			if(WFlag == 1){
				final int httpstart = result.indexOf("class=");
				// ERROR時の処理
				String suffix = "";
				if(httpstart >= 0){
					suffix = ":"+result.substring(httpstart);
				}else{
					suffix = ":";
				}
				MiscClass.toast(((ja?"ネットワーク接続でエラーが発生しました":"Network error"))+suffix, true, _context);
			}else{
				if((WarningFlag == 0)){
					MiscClass.toast((ja?"検索条件に該当するレシピはありません":"No search result Found"), true, _context);
				}
			}
		}
		
		backing.onSearchingDone(ary, EOF_Flag,_iStart,KWTOOMUCH_flag,wrongKWFlag);
	}
	
	/**
	 * Acts only when interrupt is true, and only on the GetContent fetch, whose reference it then
	 * drops; a GetContentY fetch is not cancelled here.
	 */
	public void cancel(Boolean interrupt){
		if(interrupt){
			if( getcontent != null){
				getcontent.cancel(interrupt);
				getcontent = null;
			}
		}
	}
	
	/**
	 * Returns true once a fetch has started, not when rows are found; the rows arrive later
	 * through onSearchingDone. False means no fetch: an empty keyword (which also sets EOF) or an
	 * iStart above MAX_GET_COUNT.
	 */
	public Boolean Searching(String keyword,int iStart,boolean ns_flag){
		ary.clear();
		_iStart = iStart;
		
		// Read on each call; it decides every toast text until the next call.
		ja = MiscClass.isPrefLangJapanese();
		//キーワードが空だった場合の処理
		if(keyword.equals("")){
			EOF_Flag=true;
			return false;
		}
		
		//ネットワーク接続できない場合処理
		if(!MiscClass.networkReachable(_context)){
			MiscClass.toast((ja?"ネットワークが使えないようです":"can't use network"), true, _context);
		}
		//追い出し対応のオプション指定
		if(iStart <=1 )MiscClass.setNOSearchOptionFlag(ns_flag,_context);
		if(iStart > MAX_GET_COUNT) return false;
		if(iStart==0) (new Recent(_context)).setRecent(keyword);
		
		String result;
		if(SearchRecipeFlag){
			getcontent=new GetContent(_activity,this,appName);
			result = getcontent.getResults(keyword, _iStart, false);
		}else{
			getcontenty=new GetContentY(_context,this);
			result = getcontenty.getResults(keyword, _iStart,false);
		}
		// getResults returns a string at once: a non-empty one is only logged, and an empty one
		// stores the keyword through CodeConvert. Parsing happens only in the callbacks.
		if(!result.trim().equals("")){
			if(debuggable)
				Log.d("Searchings", "GetContent returns "+result);
		}else{
			(new CodeConvert(_context)).setKeyWords(keyword);
		}
		
		if(SearchRecipeFlag){
			CodeConvert cs = new CodeConvert(_context);
			int siteNum = 0;
			// A missing or non-numeric site value leaves siteNum at 0, which sends an empty site
			// label.
			try{
				siteNum = Integer.parseInt(cs.GetSite(false));
			}catch(Exception e){
				
			}
		    String csite = "";
		    if( siteNum != 0 ){
		    	if(cs.isRecommendedSite(siteNum))
			    	csite = "recommend.medc.jp";
		    	else
		    		csite = cs.getSiteURL(siteNum);
		    }
			
		    // The tracker is a shared instance; it is started on first use, before the event is
		    // sent.
		    GANWrapper gan = GANWrapper.getSingleton(_activity,appName);
		    if(!gan.isTracking()){
	    	    gan.start();
	        }
		    gan.sendTrackEvent("Retrieve", csite, keyword, 1, "Retrieve");
		}else{
			GANWrapper gan = GANWrapper.getSingleton(_activity,appName);
			if(!gan.isTracking()){
		    	gan.start();
		    }
			gan.sendTrackEvent("YouTube", "www.youtube.com", keyword, 1, "YouTube");
		}
		
		return true;
	}
	
	public Boolean Searching(String keyword,int iStart){
		return Searching(keyword, iStart, false);
	}

	public Boolean isEOF(){
		return EOF_Flag;
	}
	
	@Override
	public void onGetContentDone(String result) {
		// A new task is made for each response, because an AsyncTask instance can run only once.
		new ParseResultBack().execute(result);
	}
	@Override
	public void onGetContentFailure(String result) {
		// A failure is only logged; backing gets no onSearchingDone call for it.
		if(debuggable)
			Log.d("Searchings", "onGetCOntentFailure="+result);
	}

	/**
	 * Read both when Searching starts a fetch and when the response is parsed, so changing it in
	 * between makes the parser differ from the fetcher.
	 */
	public void setRecipeFlag(Boolean _flag){
		SearchRecipeFlag=_flag;
	}
	
	public void setWarningFlag(int _flag){
		WarningFlag = _flag;
	}

	@Override
	public void onGetContentYDone(String result) {
		new ParseResultBack().execute(result);
	}
	@Override
	public void onGetContentYFailure(String result) {
	}

}
