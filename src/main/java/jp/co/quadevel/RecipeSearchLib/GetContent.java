/*
 * Builds a web search URL from a keyword, a start offset and stored site, language and option
 * preferences, then fetches it on a background task and hands the page text to a callback. The
 * constructor reads preferences once (language, site category, search option, User-Agent) and
 * starts the analytics wrapper. getResults resolves the site filter and appends paging, result
 * count, language, keyword and site terms, then launches retreiveSearch. That task sends a GET
 * with the User-Agent from getUA and passes the body, empty text or an error string to
 * GetContentCallBack.onGetContentDone.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * レシピ検索クエリを実行する。
 */
@SuppressLint("DefaultLocale")
public class GetContent {
	public static final int ADDITIONAL_COUNT = 3;
	private final static boolean AHOOSEARCH = false;
	final static int MAX_GET_COUNT = 6000;
	
	private GANWrapper ganWrap = null;
	private int iStart=0;
	private int iSiteExcluded = 0;
	/**
	 * Site filter as text: "0" means no site, a number is one site, "-1" the recommended sites, a
	 * comma list several sites, and "#n" a group.
	 */
	private String iSiteCategory = "0";
	private Boolean NoSimilarSearch = true; // 類似ページ検索をしない
	private Boolean SearchRecipeFlag = true; // レシピか画像か?
	/**
	 * Starts equal to SearchRecipeFlag (true); the constructor replaces it, and getResults sets it
	 * to true when the search has no site restriction.
	 */
	private Boolean SearchOptionRegularFlag = SearchRecipeFlag;
	private String strUA = "";
	private GetContentCallBack backing;
	private Context _context;
	private final String GROUPING_MARK = "#";

	String GOOGLE_JP_URL = "https://www.google.co.jp/search?lr=lang_ja&hl=ja&tbs=lr:lang_1ja&safe=active";
	String GOOGLE_EN_URL = "https://www.google.com/search?lr=lang_en&tbs=lr:lang_1en&safe=active";

	String AHOO_JP_URL = "https://search.yahoo.co.jp/recipe/search?oq=&view=list";
	String AHOO_JP_URLN = "http://search.yahoo.co.jp/recipe/search?oq=&view=list";
	
	/**
	 * Selects the parameter style: when true, paging uses a one-based &b=, the query goes in &p=,
	 * and &filter and &num are left off; otherwise &start=, &q=, &filter=0 and &num= are used.
	 */
	private boolean ahooFlag = AHOOSEARCH;
	String IMGURL_EN = "https://www.google.com/search?as_st=y&hl=ja&sout=1&tbm=isch&safe=active";
	String IMGURL = "https://www.google.co.jp/search?as_st=y&hl=ja&sout=1&tbm=isch&safe=active";

	private Boolean ja; // 日本語圏か
	
	private String supplementalKW="";
	
	public final static String __SPOOF_UA_IPAD2__ = "Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53 RecipeSearch";
	
	Boolean debuggable = false;
	String result = "";
	
	/**
	 * Static, so it is shared by all instances; each constructor replaces it, and getResults
	 * recreates it if it is null.
	 */
	static CodeConvert codeconvert;
	
	static final String TAG = "GetContent";
	/**
	 * The running fetch task, kept so cancel can stop it; each getResults call replaces it.
	 */
	private retreiveSearch rsch = null;
	
	public GetContent(Activity pActivity, GetContentCallBack pInterface, final String gaId){
		_context = pActivity.getApplicationContext();
		debuggable = MiscClass.isDebuggable(_context);
		ja = MiscClass.isPrefLangJapanese();
		if (ja){
			ahooFlag = AHOOSEARCH;
		}else{
			ahooFlag = false;
		}
		codeconvert = new CodeConvert(_context);
		supplementalKW = codeconvert.getSupplimentalKW(codeconvert.GetLanguageDefaultCode());
		if (debuggable){ 
			String langCode = codeconvert.GetLanguageDefaultCode();
			Log.d(TAG, "code="+langCode+","+codeconvert.getSupplimentalKW(codeconvert.GetLanguageDefaultCode()));
		}
		// Japanese users take their site category from CodeConvert, others from Sitten.
		iSiteCategory = ja? codeconvert.GetSite2(true):Sitten.GetSite(_context);
		if (ja){
			// A stored DEF_SEARCHOPT of "1" turns the regular search option off; any other value
			// keeps it on.
			SearchOptionRegularFlag  = MiscClass.GetXXX("DEF_SEARCHOPT","0",_context).equals("1")?false:true;
		}else{
			SearchOptionRegularFlag  = true;
		}
		// For non-Japanese users every "ja-jp" in the built User-Agent becomes "en".
		strUA  = ja?getUA():getUA().replace("ja-jp", "en");
		NoSimilarSearch = false;
		backing = pInterface;
		iSiteExcluded = 0;
		if (debuggable) Log.d(TAG, "isitecategory()="+iSiteCategory);
		// The wrapper is a singleton, so tracking is started only if it is not already running.
		ganWrap = GANWrapper.getSingleton(pActivity, gaId);
		if (!ganWrap.isTracking()){
			ganWrap.start();
		}
	}
	
	/**
	 * Reads DEF_COUNTPARQUERY (default 10) and accepts only 10..50, otherwise 10. For example, 30
	 * gives 30 and 60 gives 10. kind true returns that value; false always returns 20. A failed
	 * read keeps 10.
	 */
	private static int count_par_inquire(Boolean kind,Context co){
		Boolean isEnoughSize = false;
		int iret = 10;
		int x = 10;
		try {
			x = MiscClass.GetXXX("DEF_COUNTPARQUERY",10,co);
		} catch (Exception e) {
		}
		boolean isJA = MiscClass.isPrefLangJapanese();
		if (x>=10 && x<=50) iret = x;
		if (isJA) Log.d(TAG, "y=>"+isEnoughSize);
		if (isJA) Log.d(TAG,String.format("default: %d=>%d", iret, kind?iret:20));
		if (MiscClass.isTAB(co)==-1){
			if (kind==true) return iret; else return 20;
		}else{
			if (kind==true) return iret; else return 20;
		}
	}
	//count_par_inquire
	
	private String getSubstitute(final String spKey, final String spDftURL){
		// Returns the preference under spKey when it is non-null and non-empty, else spDftURL.
		// getResults passes the field's current value as the default, so a substitute once applied
		// stays in that field for this instance.
		String rtn = spDftURL;
		Boolean isDefault = true;
		Boolean isDebug = MiscClass.isDebuggable(_context);
		if (!(MiscClass.GetXXX(spKey,"",_context)==null) && !MiscClass.GetXXX(spKey,"",_context).equals("")){
			isDefault = false;
		};
		if ((isDebug) && !isDefault) Log.d(TAG+"/getSubstitut","rtn="+MiscClass.GetXXX(spKey,"",_context));
		if (!isDefault){
			rtn = MiscClass.GetXXX(spKey,"",_context);
		}
		return  rtn;
	}
	
	/* User-Agent を組み立てる */
	private String getUA(){
		// Empty DEF_USERAGENT falls back to the built-in string, and "*" means the platform
		// default agent. Then " RecipeSearch/pad/<ver>" or " RecipeSearch/phone/<ver>" is appended
		// unless already present. Example: "*" on a phone gives the default agent plus "
		// RecipeSearch/phone/<ver>".
		StringBuffer uaBuff = new StringBuffer("");
		if (!(MiscClass.GetXXX("DEF_USERAGENT","",_context)==null) && !MiscClass.GetXXX("DEF_USERAGENT","",_context).trim().equals("")){
			uaBuff.append(MiscClass.GetXXX("DEF_USERAGENT","",_context).trim());
		}
		if (debuggable){
			Log.d(TAG,String.format("UA=%s", uaBuff.toString()));
		}
		if (uaBuff.toString().equals("")){
			uaBuff.append(__SPOOF_UA_IPAD2__);
		}else if (uaBuff.toString().equals("*")){
			uaBuff.setLength(0);
			uaBuff.append(MiscClass.getDefaultUserAgent(_context));
		}
		if (MiscClass.isApp4TAB(_context)){
			if (uaBuff.toString().contains(" RecipeSearch/pad/")){
			}else{
				uaBuff.append(" RecipeSearch/pad/"+MiscClass.getAppVer(_context));
			}
		}else{
			if (uaBuff.toString().contains(" RecipeSearch/phone/")){
			}else{
				uaBuff.append(" RecipeSearch/phone/"+MiscClass.getAppVer(_context));
			}
		}
		return uaBuff.toString();
	}
	
	/* サイトオプションを含んでいるかチェックする */
	private boolean hasSiteOption(final String tmpstr){
		if (debuggable){
			Log.d(TAG,"str:"+tmpstr);
		}
		// Case-insensitive and needs a leading space: "cake SITE:x" matches, but "site:x cake"
		// does not because the option starts the string.
		return tmpstr.toLowerCase().contains(" site:");
	}
	
	public void cancel(Boolean rslt){
		// Only acts when rslt is true and a task exists; clearing rsch makes a second call do
		// nothing.
		if (rslt && rsch!=null){
			rsch.cancel(true);
			rsch = null;
			System.gc();
		}
	}
	
	/* メインの検索処理を実行します。 */
	@SuppressLint("DefaultLocale")
	public String getResults(final String query, final int nStart,final Boolean kind){
		String OtherURL;
		String q = query;
		String nq = null;
		// Reformatting is applied only to a non-empty query, and an empty reformatted result keeps
		// the original text.
		if (!q.equals("")){
			nq = MiscClass.reformatKW(q);
			if (!nq.equals("")){
				q = nq; nq = null;
			}
		}
		iStart = nStart;
		if (iStart<0){
			iStart = 0;
		}
		if (SearchRecipeFlag){
			GOOGLE_JP_URL = getSubstitute("DEF_URLJA",GOOGLE_JP_URL);
			GOOGLE_EN_URL = getSubstitute("DEF_URLEN",GOOGLE_EN_URL);
			// Japanese users always get the Japanese URL; for others, kind true picks the Japanese
			// URL and false the English one.
			if (ja){
				OtherURL = GOOGLE_JP_URL;
			}else{
				if (kind) OtherURL = GOOGLE_JP_URL; else OtherURL = GOOGLE_EN_URL;
			}
			if (debuggable) Log.d(TAG,"URL4Search="+OtherURL);
		}else{
			IMGURL = getSubstitute("DEF_URLIMGJ",IMGURL);
			IMGURL_EN = getSubstitute("DEF_URLIMGE",IMGURL_EN);
			OtherURL = ja?IMGURL:IMGURL_EN;
		}
		if (codeconvert==null) codeconvert = new CodeConvert(_context);
		// First page (nStart below 1): the site category is worked out and stored with SetTmpSite.
		// Later pages (the else branch) read the stored value back, so paging keeps the same site
		// filter.
		if (nStart<1){
			int calory = codeconvert.GetTmpCaloryCategory();
			if (MiscClass.isNoSearchOptionFlag(_context)){
				this.iSiteCategory = (ja && !hasSiteOption(q))?String.valueOf(codeconvert.GetRecommendedSiteNombre()):"0";
				// String comparison: "-1" sorts before "0" because '-' precedes '0', so negative
				// numbers become "0".
				if (this.iSiteCategory.compareTo("0")<0){
					if (ja) hasSiteOption(q);
					this.iSiteCategory = "0";
				}
				if (codeconvert.isRecommendedSiteStr(this.iSiteCategory)){
					this.iSiteCategory = codeconvert.GetSiteNombres(this.iSiteCategory);
				}
				// Category "68" is treated as no site.
				if (this.iSiteCategory.equals("68")) this.iSiteCategory ="0";
				codeconvert.SetTmpSite(this.iSiteCategory);
			}else{
				if (calory <0 )codeconvert.SetTmpCaloryCategory();
				if (codeconvert.GetTmpCookingTimeCategory()<0) codeconvert.SetTmpCookingTimeCategory();
				String xx = (ja)?codeconvert.GetTmpSite():Sitten.GetTmpSite(_context);
				if (debuggable) Log.d(TAG,"   iSiteCate="+this.iSiteCategory+","+iStart);
				// Comma lists and "#" groups are kept as stored. Otherwise the value must parse to
				// 0 or more, or to -1. Non-numeric text such as "abc" leaves ix at -9999, so the
				// current category is written back instead.
				if (xx.indexOf(",")>=0){
					this.iSiteCategory=xx;
				}else if (xx.startsWith("#")){
					this.iSiteCategory=xx;
				}else{
					int ix = -9999;
					try{
						ix = Integer.valueOf(xx);
					}catch(Exception ex){
					}if (ix>=0 || ix==-1){
						this.iSiteCategory = xx;
					}else{
						if (ja) codeconvert.SetTmpSite(this.iSiteCategory); else Sitten.SetTmpSite(_context);
					}
				}
				if (debuggable) Log.d(TAG,"xx="+xx+",isiteCate="+this.iSiteCategory);
				codeconvert.setTmpKeyWords(q);
			}
		}else{
			this.iSiteCategory = (ja)?codeconvert.GetTmpSite():Sitten.GetTmpSite(_context);
			if (debuggable) Log.d(TAG,"iSiteCate="+this.iSiteCategory+","+iStart);
		}
		// Worked out from the current site on every search, so nothing carries over from an
		// earlier search on the same instance.
		Boolean GroupingSiteFlag = false;
		Boolean MultiSite = false;
		if (this.iSiteCategory!=null && !this.iSiteCategory.trim().equals("")){
			if (this.iSiteCategory.startsWith(GROUPING_MARK)){
				GroupingSiteFlag = true;
			}else{
				if (this.iSiteCategory.indexOf(",")>=0) MultiSite = true;
			}
		}
		
		// Site URLs are produced only for Japanese users on default language "0" or for
		// non-Japanese users on a non-default language; other combinations leave tmpSite empty.
		Boolean isDefaultLANG = codeconvert.getTmpLang().equals("0");
		String tmpSite = ""; int siteNumber = 0;
		if (MultiSite){
			if (debuggable) Log.d(TAG,"    iSiteCategory="+this.iSiteCategory);
			if (ja && isDefaultLANG) tmpSite = codeconvert.getSitesURLs(this.iSiteCategory,true,SearchOptionRegularFlag);
			else if (!ja && !isDefaultLANG) tmpSite = Sitten.getSitesURLs(this.iSiteCategory,true,_context);
		}else{
			if (GroupingSiteFlag){
				/* グループキーの対処 */
				siteNumber = Integer.valueOf(this.iSiteCategory.substring(GROUPING_MARK.length()));
				// For "#3" the group number is 3, and the group's site list is turned into site
				// terms.
				String grouptitle = new Gruppe(_context, false).getSitesForGroup(siteNumber);
				if (!grouptitle.trim().equals("")){
					if (ja) tmpSite = codeconvert.getSitesURLs(grouptitle,true,SearchOptionRegularFlag);
					else tmpSite = Sitten.getSitesURLs(grouptitle,true,_context);
				}
				
			}else{
				// A non-numeric category becomes 0, which means no site term.
				try{
					siteNumber = Integer.valueOf(this.iSiteCategory);
				}catch(Exception ex){
					siteNumber = 0;
				}if (siteNumber==-1){
					if (ja && isDefaultLANG){
						int x = codeconvert.getSitesAtari();
						if (x>0) siteNumber = x;
					}else if (!ja && !isDefaultLANG) tmpSite = Sitten.getSitesURLs("-1",true,_context);
				}
				if (siteNumber>0){
					String targetURL = "";
					if (debuggable) Log.d(TAG,"Q"+((!ja || !isDefaultLANG)?"--":codeconvert.getSiteURL(siteNumber)));
					if (ja && isDefaultLANG){
						targetURL = codeconvert.getSiteURL(siteNumber);
						targetURL = codeconvert.init_subdir(targetURL,false);
						// An empty or null site URL adds nothing; otherwise "site:" is prefixed.
						tmpSite += ((targetURL==null || targetURL.trim().equals(""))?"":"site:"+targetURL.trim());
					}else if (!ja && !isDefaultLANG){
						/* Sittenオブジェクトから対象のサイトURLを取得 */
						String sttn = Sitten.getSitesURLs(String.format("%d", siteNumber),true,_context);
						if (!sttn.trim().equals("")) tmpSite += sttn;
					}
				}else if (siteNumber==-1){
					/* おすすめサイトIdからの検索（サイトサブリストに従って検索する） */
					tmpSite = ja?codeconvert.getSitesURLs(!SearchRecipeFlag?false:SearchOptionRegularFlag):Sitten.getSitesURLs("-1",true,_context);
				}
			}
		}
		// Example: iStart 20 appends &start=20, or &b=21 in the other parameter style.
		if (iStart>0){
			OtherURL += (ahooFlag?("&b="+String.valueOf(iStart+1)):("&start=" + String.valueOf(iStart)));
		}
		// The constructor sets NoSimilarSearch to false, so &filter=0 is added in the default
		// style.
		if (NoSimilarSearch == false) {
			OtherURL += (ahooFlag?"":"&filter=0"); // 類似ページ検索をしない
		}
		// &num is added only when the count differs from the service default of 10; for example,
		// DEF_COUNTPARQUERY 30 adds &num=30.
		if (SearchRecipeFlag && COUNT_PAR_INQUIRE(SearchRecipeFlag, _context)!=10 && COUNT_PAR_INQUIRE(SearchRecipeFlag, _context)>0)
			OtherURL += (ahooFlag?"":"&num="+String.valueOf(COUNT_PAR_INQUIRE(SearchRecipeFlag, _context)));
		if (!ja){
			String grc = codeconvert.converLangCode2GGL(codeconvert.GetLanguageDefaultCode());
			// "*" adds no language parameter; an empty code falls back to the code derived from
			// the device locale.
			if (!grc.equals("*")){
				OtherURL +="&lr=lang_";
				if (!grc.equals("")) OtherURL +=grc;
				else OtherURL += codeconvert.converLangCode2GGL(Locale.getDefault().toString());
			}
		}
		try {
			if (debuggable) Log.d(TAG,"strSite="+tmpSite);
			OtherURL += ((ahooFlag?"&p=":"&q=") + URLEncoder.encode(q, "UTF-8"));
			// Example: supplementalKW "recipe" encodes " recipe" to "+recipe" after a raw space,
			// which ends as "++recipe" once spaces become '+'. An empty keyword leaves one
			// trailing '+'.
			if (!ja || (ja && tmpSite.equals("") && !hasSiteOption(q))){
				OtherURL += " " + URLEncoder.encode(supplementalKW.trim().equals("")?"":" "+supplementalKW.trim(),"UTF-8");
			}
			String boolean_ander;
			// With no site restriction the regular flag is forced on. An OR list is encoded inside
			// parentheses, and a single site term is appended unencoded after '+'.
			if (tmpSite.equals("") && !hasSiteOption(q)){
				SearchOptionRegularFlag = true;
			}else if (tmpSite.contains(" OR ") || tmpSite.contains(" or ")){
				OtherURL += ("+(" + URLEncoder.encode(tmpSite,"UTF-8"));
				OtherURL += ")";
			}else{
				boolean_ander = "+";
				OtherURL += boolean_ander + tmpSite;
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		if (debuggable) Log.d(TAG,((SearchOptionRegularFlag)?"Y":"N")+(hasSiteOption(q)?"Y":"N")+((OtherURL.indexOf("&tbm=rcp&")==-1)?"N":"Y"));
		// Removes "&tbm=rcp&" (leaving "&") when a site term exists, the query has site:, or the
		// regular option is off, unless calorie or cooking-time filters are present.
		if ((!(SearchOptionRegularFlag && tmpSite.equals("") && !hasSiteOption(q)))
				&& OtherURL.indexOf("&tbm=rcp&")!=-1 
				&& OtherURL.indexOf(",rcp_cal:")==-1
				&& OtherURL.indexOf(",rcp_tt:")==-1
		){
			/* &tbm=rcp&の処置 */
			OtherURL = OtherURL.replace("&tbm=rcp&", "&");
		}
		
		// The excluded site is appended as "+-" plus the encoded URL; the minus sign is added raw
		// so it keeps its meaning as an exclusion operator.
		if (iSiteExcluded>0 && ja){
			String tmpSite2 = codeconvert.getSiteURL(iSiteExcluded);
			if (tmpSite2!=null && !tmpSite2.equals("")){
				OtherURL +="+-"; // マイナスはエンコーディングしない
				try {
					OtherURL +=URLEncoder.encode(tmpSite2.replace("\\.","."), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
				}
			}
			tmpSite2 = null;
		}
		// Collapses "++OR++" runs to "+OR+".
		if (OtherURL.contains("++OR++")){
			OtherURL = OtherURL.replace("++OR++", "+OR+");
			OtherURL = OtherURL.replace("++OR++", "+OR+");
			OtherURL = OtherURL.replace("++OR++", "+OR+");
		}
		// Raw spaces from the supplemental keyword and the unencoded site term become '+'.
		if (OtherURL.contains(" ")){
			OtherURL = OtherURL.replace(" ", "+");
		}
		if (debuggable) Log.d(TAG,"###site="+"\n"+OtherURL+"\nsupple="+this.supplementalKW);
		// The request runs asynchronously, so the outer result field is returned at once, and the
		// page arrives later through backing.onGetContentDone.
		rsch = new retreiveSearch(_context,backing);
		rsch.execute(OtherURL);
		return result;
	}
	
	/**
	 * Public entry point for the per-query count rule in count_par_inquire.
	 */
	public static int COUNT_PAR_INQUIRE(Boolean kind, Context co) {
		return count_par_inquire(kind, co);
	}
	
	/* GoogleAnalyticsへ送信するラッパ（ＵＡ） */
	protected void sendErr(int i){
		// Reports the HTTP status as the label of a "SearchErr" event.
		ganWrap.sendTrackEvent("SearchErr", " ", ""+i, 0, "");
	}
	
	/**
	 * Inner (non-static) class, so it uses the outer instance's strUA and sendErr.
	 */
	private class retreiveSearch extends AsyncTask<String, Void, String> {
		/**
		 * Stays "" and is returned as-is for a malformed URL or for statuses that do not assign
		 * it.
		 */
		String result = "";
		Context _context;
		private GetContentCallBack backing;
		
		public retreiveSearch(Context p, GetContentCallBack p0){
			backing = p0;
			_context = p;
		}
		
		@Override
		protected void onPreExecute() {
		}

		protected String doInBackground(String... strs) {
			HttpURLConnection conn = null;
			String urlStr = (strs.length>0?strs[0]:"");
			if (urlStr.equals("")) return "";
			
			// Phase marker included in error text: 0 while parsing the URL, 1 after the timeouts
			// are set, 3 after connecting, 4 after reading the status, 11 while reading a 200
			// body, and 12 or 13 for other statuses.
			int cnt = 0;
			URL url = null;
			try {
				url = new URL(urlStr);
			} catch (MalformedURLException e) {
				// 通常ここにくることはないはず
				e.printStackTrace();
				Log.d(TAG+":(URL)",e.getLocalizedMessage()+"\n"+urlStr+"\n"+"phase="+String.valueOf(cnt)+"\n"+"class="+e.getClass().toString());
				return result;
			}
			
			try{
				// URL先へ接続
				conn = (HttpURLConnection) url.openConnection();
				Log.d(TAG,"to connect");
				// Connect and read each give up after 10 seconds.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				cnt = 1;
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Length","0");
				conn.setRequestProperty("Content-type","text/html;charset=utf-8");
				conn.setRequestProperty("User-Agent", strUA);
				conn.connect();
				cnt = 3;
				int status = conn.getResponseCode();
				cnt = 4;
				if (HttpURLConnection.HTTP_OK == status){
					cnt = 11;
					result = MiscClass.readItt(conn.getInputStream(),"utf-8");
				}else{
					Log.e(TAG, "Status="+String.valueOf(status));
					/* 403: Forbidden / 503: Service Unvailable etc */
					cnt = 12;
					// For 403 or 503 the status is reported, and the error page and final URL are
					// saved under GGLERRHTML and GGLERRURL; result is not changed.
					if (status==403 || status==503){
						sendErr(status);
						MiscClass.SetXXX(MiscClass.readItt(conn.getInputStream(),"utf-8"),"GGLERRHTML",_context);
						MiscClass.SetXXX(conn.getURL().toString(),"GGLERRURL",_context);
					}else if (status==301 || status==302){
						// For 301 or 302 the response message, body and error stream are each
						// logged, and the error stream text is what ends up in result.
						cnt = 13;
						Log.d(TAG,"status2="+String.valueOf(status));
						result = conn.getResponseMessage();
						Log.d(TAG+"/Error3",result);
						result = MiscClass.readItt(conn.getInputStream(),"utf-8");
						Log.d(TAG+"/Error2",result);
						result = MiscClass.readItt(conn.getErrorStream(),"utf-8");
						Log.d(TAG+"/Error",result);
					}
				}
			}catch(Exception ex){
				Log.d(TAG+":retrieveSear","error:"+ex.getLocalizedMessage()+"\n"+urlStr+"\n"+"phase="+String.valueOf(cnt)+"\n"+"class="+ex.getClass().toString());
				MiscClass.setLastError(TAG+":retrieveSearch"+"error:"+ex.getLocalizedMessage()+"\n"+urlStr+"\n"+"phase="+String.valueOf(cnt)+"\n"+"class="+ex.getClass().toString(),_context);
				// Any exception yields text starting with "!!!ERROR!!!" plus the message, URL,
				// phase and exception class; the same text is saved with setLastError.
				result = "!!!ERROR!!!"+ex.getLocalizedMessage()+"\n"+urlStr+"\n"+"phase="+String.valueOf(cnt)+"\n"+"class="+ex.getClass().toString();
			}finally{
				// Runs on both success and failure, so the connection is released either way.
				if (conn!=null){
					conn.disconnect();
				}
			}
			return result;
		}
		
		protected void onPostExecute(String rst) {
			// Runs on the main thread and hands the task's result to the callback given to the
			// constructor.
			backing.onGetContentDone(rst);
		}
		
		protected void onProgressUpdate() {
		}
	}
}
