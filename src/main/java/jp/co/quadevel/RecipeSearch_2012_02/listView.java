/*
 * Shows the recipe search rows held by the hosting RecipeSearchPhoneActivity in a ListView, with
 * ad rows mixed in wherever a row's "adflag" is "1". onCreate copies the activity's rows and, when
 * MiscClass.isFBADOK is false, starts native ad loaders whose ads collect in gadadv and refresh
 * the adapter as they arrive. onStart finds the activity's views, builds listingAdaptor over
 * aryLists, adds the optional banner header and "more" footer, and restores saved state. Scroll
 * position and the paging offset iStart are recorded on pause and on save. onResume and
 * onRestoreInstanceState use them to restore the list, and onMoreClicked uses iStart to ask
 * main.doSearch for the next page.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventListener;
import com.google.android.gms.ads.search.SearchAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.quadevel.RecipeSearchLib.AsyncDown;
import jp.co.quadevel.RecipeSearchLib.AsyncView;
import jp.co.quadevel.RecipeSearchLib.AsyncViewCallback;
import jp.co.quadevel.RecipeSearchLib.CodeConvert;
import jp.co.quadevel.RecipeSearchLib.GANWrapper;
import jp.co.quadevel.RecipeSearchLib.GetContent;
import jp.co.quadevel.RecipeSearchLib.ImgCache;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.Parola;
import jp.co.quadevel.RecipeSearchLib.Sitten;
import jp.co.quadevel.RecipeSearchLib.TagHandling;

/**
 * Registered as its own click listener for the back and favorite buttons, and as the
 * AsyncViewCallback delegate of thumbnail loads so that AsyncDownFinished can refresh the adapter;
 * the CustomEvent listener callbacks only log.
 */
public  class listView extends Fragment
	implements OnClickListener , CustomEventListener , CustomEventBannerListener,AsyncViewCallback {

	private TextView searchCond;
	private ImageButton btnPavView;
	private ImageButton btnFavView;
	private ImageButton btnBack;
	protected RecipeSearchPhoneActivity main;
	private TextView textView1;
	/**
	 * Set from MiscClass.isPrefLangJapanese in onCreate; it picks the search prefix text, how
	 * getView derives site names, the site list saved by onBtnFavClick and the native ad unit IDs.
	 */
	private Boolean isJapanese = true;
	private Boolean adForScpControl=false;
	/**
	 * Rows shown by the adapter, which is built over this list; it is refilled in place from
	 * main.aryList in onCreate and onStart and by setAryList, and is never reassigned.
	 */
	private ArrayList<ContentValues> aryLists=new ArrayList<ContentValues>();
	/**
	 * 0 selects row_text with six description lines; any other value selects row_listing with four
	 * lines and a thumbnail. It also picks the screen name sent in onResume.
	 */
	public int listingType=0;
	/**
	 * Set by setBannerURL and read only in onStart; a blank value means no header banner.
	 */
	private String strBannerURL="";
	/**
	 * Result offset that onMoreClicked hands to main.doSearch; it is saved and restored with the
	 * instance state.
	 */
	private int iStart=0;
	private int lvWidth=-1;
	/**
	 * Adapter position and pixel offset of the top row, captured in onPause and onMoreClicked and
	 * applied with setSelectionFromTop in onResume and resetADP.
	 */
	public int FirstVisiblePosition=0;
	public int FirstVisiblePositionTop=0;
	private GANWrapper ganWrap=null;
	private static final String TAG = "listView";
	private Button btnListView;
	private Button btnTableView;
	private ImageButton btnFav;
	private ImageButton btnFilter;
	private String strKeyWords="";
	private Boolean isOsVersion2=false;
	View moreView=null;
	View bannerView=null;
	/**
	 * getView sets this to NG before each getADVIEW2 call, so getADVIEW2 takes its AdMob branch on
	 * that path.
	 */
	private FBAD fbad =FBAD.UNKNOWN;
	/**
	 * Held from onCreate until onStart, because restoring writes into searchCond, which is only
	 * looked up in onStart.
	 */
	private Bundle savedBundle=null;
	listingAdaptor adp=null;
	private AsyncDown asyncdown=null;
	private Context contxt;
	private LinearLayout adView=null;
	public Boolean LargeScreenFlag=false;
	public AdView adViewx=null;
	public AdView adViewz=null;
	public Boolean debuggable=false;
	private ListView listvw;
	public Boolean fbadOK=false;
	private Boolean parolaKeywordMatched=false;
	public static final int CYCLIC_LAND=0;
	public static final int FIRST_LAND=0;

	public static final int CYCLIC_M=9;
	public static final int FIRST_M=4;
	public static final int CYCLIC_L=11;
	public static final int FIRST_L=4;

	/**
	 * Created at most once, by initFBAD, and destroyed in onDestroy.
	 */
	private com.facebook.ads.AdView advwFB=null;
	/**
	 * Ad row inflated by getADVIEW2, one per kind; every later ad row of the same kind is given
	 * this same view.
	 */
	private View advwAdRow2=null;
	private View advwAdRow3=null;

	/**
	 * Logs only the error's message, at debug level.
	 */
	@Override
	public void onAdFailedToLoad(@NonNull AdError adError) {
		// 広告の読み込みを失敗
		Log.d(TAG+ "/AdFailedToLoad",adError.getMessage());
	}

	enum FBAD
	{
		NG,UNKNOWN,OK
	}
	private final String FBUNITID="YOUR_FB_PLACEMENT_ID";

	/**
	 * Native ads delivered by the loaders in setUpAdvLdr, in arrival order; getADVIEW3 only checks
	 * whether this list is empty.
	 */
	private ArrayList<UnifiedNativeAd> gadadv=new ArrayList<UnifiedNativeAd> ();
	private int adCounter=-1;
	/**
	 * Counts setUpAdvLdr calls, which are capped at 8. Each reload in getADVIEW2 also bumps it, so
	 * those reloads use up the same budget.
	 */
	private int adReqCtr=0;
	/**
	 * NO_FILL failures since the last setUpAdvLdr run; each run resets it to 0.
	 */
	private int adErrCtr=0;
	/**
	 * Set to 1 once ad unit 1 has delivered an ad, after which setUpAdvLdr stops requesting that
	 * unit; adloadflag0 and adloadflag2 do the same for units 0 and 2.
	 */
	private int adloadflag1=0;
	private int adloadflag0=0;
	private int adloadflag2=0;


	/**
	 * Turns a Mobile Ads error code into log text. A code other than the four known ones comes
	 * back as "??:" plus the number, so 42 gives "??:42".
	 */
	private String getErrMsg(int err)
	{
		if(err==AdRequest.ERROR_CODE_INTERNAL_ERROR)
		{
			return "inertnal error";
		}
		else if(err==AdRequest.ERROR_CODE_INVALID_REQUEST)
		{
			return "invalid request";
		}
		else if(err==AdRequest.ERROR_CODE_NETWORK_ERROR)
		{
			return "network error";
		}
		else if(err== AdRequest.ERROR_CODE_NO_FILL)
		{
			return "No Fill, No Ads";
		}
		else
		{
			return "??:"+err;
		}
	}

	/**
	 * Does nothing unless msg is exactly "sch" or "bmk"; in those cases it calls
	 * main.isDisplayLocked and discards the result.
	 */
	private void StartKIIP(String msg) {
		if(msg.equals("sch")==false && msg.equals("bmk")==false){return;}
		main.isDisplayLocked();
	}

	/**
	 * Returns the banner ad row for adapter position seq, with the row kind chosen from seq modulo
	 * 134. Each kind's row is inflated and sent its first request only once. It is then stored in
	 * advwAdRow2 or advwAdRow3 and returned for every later ad position of that kind. A fresh
	 * request goes out only while that AdView is idle and adReqCtr is below 10.
	 */
	private View getADVIEW2(View vw,final rowAdvwHolder rha,final int seq) {

		View row;
			if(debuggable){
				Log.d(TAG,"");
			}
			AdRequest.Builder builder=
					new AdRequest.Builder();

			// 134行周期のこれらの位置の広告行はadvw2、それ以外はadvw3を使う
			int seq2=seq%134;

			// For example, seq 137 gives 137 % 134 = 3, an advw2 row, while seq 26 gives 26, an
			// advw3 row.
			boolean isadvw2=(seq2==3||seq2==25||seq2==48||seq2==70||seq2==92||seq2==115);
			int dispadvwx=R.string.tag6;
			if(isadvw2)
			{
				dispadvwx=R.string.tag5;
			}

			// vw must be the row view that getView passes in; a null vw is logged and then thrown
			// as a RuntimeException.
			if(vw==null)
			{
				Libs.crash_log("listView/getAdview2","vw is null");
				throw new RuntimeException("listView/getAdview2 vw is null");
			}

			// Reuses a holder already tagged on this row under the key for its kind.
			rowAdvwHolder rhax= (rowAdvwHolder)vw.getTag(dispadvwx);
			if(rhax!=null && rhax.rowrow!=null )
			{
				if(debuggable){
					Log.d(TAG,"already cached in rha!");
				}

				row=rhax.rowrow;
			}
			else
			{
				rhax=new rowAdvwHolder();
				// First ad row of this kind: inflate the layout and look up its AdView.
				if((isadvw2==true && advwAdRow2==null)||(isadvw2==false && advwAdRow3==null))
				{
					rhax.rowrow=
							getActivity().getLayoutInflater().inflate(isadvw2?R.layout.row_advw2:R.layout.row_advw3, null);
					final AdView adv=
							(com.google.android.gms.ads.AdView)rhax.rowrow.findViewById(
									 isadvw2?R.id.row_advw2:R.id.row_advw3);
					adv.setTag(isadvw2?R.string.tag5:R.string.tag6, rhax);
					if(debuggable){
						Log.d(TAG+"getAdview2","advw"+(isadvw2?"2":"3"));
					}
					if(debuggable)
					{
						Log.d(TAG,"new advw2!");
						Log.d(TAG,"fbad:"+(fbad==FBAD.NG?"NG":"not NG"));
					}
					// advw2 rows, and any row once Facebook ads are marked NG, get an AdMob
					// request; otherwise the AdMob view is hidden and initFBAD fills the row.
					if(isadvw2 || fbad==FBAD.NG)
					{
					if(debuggable)
					{
						Log.d(TAG+"/getAdvw2","isLoading:"+(adv.isLoading()?"Y":"N"));
					}
					// The listener logs closing, failure with readable error text and the unit ID,
					// and loading.
					adv.setAdListener(
							new AdListener() {
								@Override
								public void onAdClosed() {
									Log.d(TAG, "add closed");
									super.onAdClosed();
								}

								public void onAdFailedToLoad(int error) {
									// Code to be executed when an ad request fails.
									Log.d(TAG, "ad request failure:"+getErrMsg(error)+",adunitid="+adv.getAdUnitId());
								}

								@Override
								public void onAdLoaded() {
									// Code to be executed when an ad finishes loading.
									Log.d(TAG, "ADD LOADED");
									super.onAdLoaded();
								}
							});
					adv.loadAd(builder.build());

					// Cached so that later positions of this kind return this row instead of
					// inflating a new AdView.
					if(isadvw2)
					{
						advwAdRow2=rhax.rowrow;
					}
					else
					{
						advwAdRow3=rhax.rowrow;
					}
					}
					else
					{
						adv.setVisibility(View.GONE);
						initFBAD(rhax.rowrow,seq);
					}
				}
				else
				{
					if(isadvw2)
					{
						rhax.rowrow=advwAdRow2;
					}
					else
					{
						rhax.rowrow=advwAdRow3;
					}
					if(debuggable)
					{
						Log.d(TAG,isadvw2? "disp=advw2": "disp=advw3");
					}
					AdView cachedAdv=(com.google.android.gms.ads.AdView)rhax.rowrow.findViewById(isadvw2?R.id.row_advw2:R.id.row_advw3);
					if(debuggable && cachedAdv!=null)
					{
						Log.d(TAG+"/getAdvw2","isLoading:"+(cachedAdv.isLoading()?"Y":"N"));
					}

					// The shared AdView is reloaded only when it is not already loading and while
					// the shared counter allows, so repeated getView calls do not each fire a
					// request.
					if(cachedAdv!=null && adReqCtr<10 && cachedAdv.isLoading()==false)
					{
						cachedAdv.loadAd(builder.build());
						++adReqCtr;
					}
				}
				row=rhax.rowrow;
			}
		if(row==null)
		{
			Log.d( TAG+"/getADVIEW2","vw2 is null");
		}
		return row;
	}

	/**
	 * Returns the native ad row for position seq. While no native ad has arrived yet (gadadv
	 * empty), it inflates row_adv4 with its call-to-action button, title and content set
	 * INVISIBLE. The row therefore keeps its layout height but shows nothing. The seq modulo 134
	 * test mirrors getADVIEW2 and picks the tag key.
	 */
	private View getADVIEW3(View vw,final rowAdvAdHolder rha,final int seq) {
		View row;
		int nativeAdCount=this.gadadv.size();

			if(debuggable){
				Log.d(TAG,"getADVIEW3");
			}

		int seq2=seq%134;

		boolean isadvw2=(seq2==3||seq2==25||seq2==48||seq2==70||seq2==92||seq2==115);
		int dispadvwx=R.string.tag8;
		if(isadvw2)
		{
			dispadvwx=R.string.tag7;
		}

			if(vw==null)
			{
				Libs.crash_log("listView/getAdview3","vw is null");
				throw new RuntimeException("listView/getAdview3 vw is null");
			}
		if(nativeAdCount<1)
		{
			//ネイティブ広告のxml
			row = getActivity().getLayoutInflater().inflate(R.layout.row_adv4, null);

			//全て非表示
			Button btnCta = (Button)row.findViewById(R.id.btnCta);
			if(btnCta!=null)
			{
				btnCta.setVisibility(View.INVISIBLE);
			}
			TextView labelTitle=(TextView)row.findViewById(R.id.labelTitle);
			if(labelTitle!=null)
			{
				labelTitle.setVisibility(View.INVISIBLE);
			}
			TextView labelContent=(TextView)row.findViewById(R.id.labelContent);
			if(labelContent!=null)
			{
				labelContent.setVisibility(View.INVISIBLE);
			}
			return row;
		}

		rowAdvAdHolder rhax2= (rowAdvAdHolder)vw.getTag(dispadvwx);
		Log.d(TAG+"/getADVIEW3","vw2 is null");
		return null;
	}
	private static class rowAdViewHolder
	{
		LinearLayout rowrow;
	}
	/**
	 * Carries the inflated ad row from the tag lookup to the return in getADVIEW2.
	 */
	private static class rowAdvwHolder
	{
		protected View rowrow;
	}

	/**
	 * Prepares a row for a Facebook ad by hiding the AdMob container R.id.rowrow. If the row has
	 * an empty row_adfb layout and no Facebook view exists yet, it shows that layout and creates
	 * advwFB with the RECTANGLE_HEIGHT_250 size. If the row has no row_adfb, the AdMob container
	 * is shown again.
	 */
	private void initFBAD(View vw,int seq) {
		if(debuggable)
		{
			Log.d(TAG,"initFBAD");
		}
		LinearLayout fbAdLayout=(LinearLayout)vw.findViewById(R.id.row_adfb);

		View vwadmob=vw.findViewById(R.id.rowrow);
		if (vwadmob != null) {
			vwadmob.setVisibility(View.GONE);
		}
		else
		{
			if(debuggable)
			{
				Log.d(TAG,"vwadmob=null");
			}
		}

		if(fbAdLayout!=null) {
			if(fbAdLayout.getChildCount()<=0 && advwFB==null) {
				fbAdLayout.setVisibility(View.VISIBLE);
				advwFB=new com.facebook.ads.AdView(
						contxt,FBUNITID, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
			}
		}
		else
		{
			if(debuggable)
			{
				Log.d(TAG,"No FB AD layout");
			}
			if(vwadmob!=null) {
				vwadmob.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initADEXPVIEW() {
	}

	protected void dispADEXPVIEW() {
	}

	/**
	 * Always logged at error level, while the other ad callbacks here log at debug level; the code
	 * is named INTERNAL, INVALID, NETWORK, NOFILL or UNKNOWN.
	 */
	@Override
	public void onAdFailedToLoad(int errorCode) {
		if(debuggable)
		{
			Log.d(TAG,"Failure AD");
		}
		Log.e(TAG+"/Ad Failure","error="
				+(errorCode==AdRequest.ERROR_CODE_INTERNAL_ERROR?"INTERNAL"
				:errorCode==AdRequest.ERROR_CODE_INVALID_REQUEST?"INVALID"
				:errorCode==AdRequest.ERROR_CODE_NETWORK_ERROR?"NETWORK"
				:errorCode==AdRequest.ERROR_CODE_NO_FILL?"NOFILL":"UNKNOWN")+":");
	}

	/**
	 * The favorite button saves the pending QR entry as a bookmark when Parola reports a temporary
	 * origin above 0; otherwise it saves the current search condition.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnListView:
			main.listing(0);
			break;
		case R.id.btnTableView:
			main.listing(2);
			break;
		case R.id.btnBack:
			main.openOptionsMenu2(v);
			break;
		case R.id.btnFav:
			if(Parola.getParolaTMPOrigin(getActivity())>0)
			{
				onbtnQRBookMarkClick(v);
			}
			else
			{
				onBtnFavClick(v);
			}
			break;
		}
	}


	/**
	 * Saves the current search through Parola.setParola2: keywords, calorie, cooking time, site
	 * list, and 0 when main.SearchRecipeFlag is set or 1 otherwise. The site list comes from
	 * CodeConvert for Japanese and from Sitten otherwise. A return above 0 shows a success dialog
	 * whose OK calls StartKIIP; 0 or less shows the failure message.
	 */
	private void onBtnFavClick(View vw) {
		Parola p = new Parola(getActivity());
		CodeConvert cc = new CodeConvert(getActivity());

		long ret=p.setParola2(
				cc.getKeyWords(), cc.GetCalory(),
				cc.GetCookingTime(),
				isJapanese?cc.GetSite2(false):Sitten.GetSite2(getActivity()),
				main.SearchRecipeFlag?0:1);
				if(ret>0)
				{
				msgbox((String)getResources().getText(R.string.app_name),
						(String)getResources().getText(R.string.SORegisteredOK),
						"OK",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StartKIIP("bkm");
					}
				});
				}
				else
				{
					main.msgbox((String)getResources().getText(R.string.SORegisteredNG));
				}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(debuggable)
		{
			Log.d(TAG,"confi");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Libs.crash_log(TAG,"savedInstanceState start");
		super.onCreate(savedInstanceState);
		isJapanese=MiscClass.isPrefLangJapanese();
		setHasOptionsMenu(false);
		debuggable=MiscClass.isDebuggable(getActivity());
		// Both fields hold the same activity, and the cast requires the host to be a
		// RecipeSearchPhoneActivity.
		contxt=main = ((RecipeSearchPhoneActivity)
				getActivity());

		fbadOK=MiscClass.isFBADOK(getActivity());
		if (debuggable && fbadOK==false)
		{
			Log.d(TAG + "/onCreate", "call setupAdvLdr");
		}
		// Native ads are requested only when Facebook ads are not allowed. This runs after main
		// and debuggable are set, because the loaders use main as their context and log on
		// debuggable.
		if(fbadOK==false)
		{
			setUpAdvLdr();
		}
		// First copy of the activity's rows; onStart clears this list and copies the rows again.
		aryLists.addAll(main.aryList);

		if(savedInstanceState!=null){
			Libs.crash_log(TAG,"savedInstanceState not null");
			this.savedBundle=savedInstanceState;
		}
		else
		{
			this.savedBundle=null;
		}
		String osv=MiscClass.getOSVer();
		// An OS version starting with "2" makes getView put a line break after the site name.
		if(osv.startsWith("2")){
			isOsVersion2=true;
		}
		//トラッキングのための変数を取得
		if(ganWrap==null)			{

			// The tracker is fetched once per fragment instance and started only if it is not
			// already tracking.
			ganWrap = GANWrapper.getSingleton(getActivity(), "Recipe Search for Android Phones");

			if(ganWrap.isTracking()==false)
			{
				ganWrap.start();
			}
		}

		Libs.crash_log(TAG,"savedInstanceState done");
	}

	  /**
	   * Inflates R.layout.listview without attaching it; onStart later finds the widgets through
	   * the activity, not through this returned view.
	   */
	  @Override
	  public View onCreateView(
			    LayoutInflater inflater, ViewGroup container,
			    Bundle savedInstanceState) {

		  if(debuggable){
			  Log.d(TAG,"onCreateView");
			  }
		    super.onCreateView(inflater, container, savedInstanceState);

		    return inflater.inflate(R.layout.listview, container, false);
		  }
	/**
	 * Destroys the activity's banner adViewx, clears its listener and drops the reference; it also
	 * drops the adapter and destroys the Facebook view.
	 */
	@Override
	public void onDestroy() {
		if(debuggable){Log.d(TAG,"onDestroy");}
		if(adViewx!=null)
		{
			adViewx.destroy();
			adViewx.setAdListener(null);
			adViewx=null;
		}
		adp=null;
		if(asyncdown!=null)
		{
			asyncdown=null;
		}
		if(advwFB!=null){advwFB.destroy();}
		super.onDestroy();

	}
	/**
	 * Records the first visible position and the top child's pixel offset for onResume, using 1
	 * when there is no child. It then empties ImgCache, so thumbnails are fetched again on the
	 * next getView. listvw must already have been set by onStart.
	 */
	@Override
	public void onPause() {
		if(debuggable)
		{Log.d(TAG,"onPause");}

		MiscClass.crash_log(TAG, "onPause");
		FirstVisiblePosition=listvw.getFirstVisiblePosition();
		MiscClass.crash_log(TAG+"/onPause", "cache count="+ImgCache.getCount());
		if(debuggable){Log.d("listView/onPause","0count="+ImgCache.getCount());}
			ImgCache.clearCache();

			MiscClass.crash_log(TAG+"/onPause", "cache count="+ImgCache.getCount());
			if(debuggable){Log.d("listView/onPause","0count="+ImgCache.getCount());}

		if (listvw.getChildAt(0)!=null) {
			FirstVisiblePositionTop = listvw.getChildAt(0).getTop();
		} else {
			FirstVisiblePositionTop=1;
		}
		System.gc();
		super.onPause();
		MiscClass.crash_log(TAG+"/onPause", "finish");
		if(debuggable){Log.d(TAG+"/onPause", "finish");}
	}
	/**
	 * Restores the scroll recorded by onPause or the saved state, then reports "Recipe_Result" for
	 * the text listing or "Recipe_Result(PHOTO)" otherwise.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Libs.setCrashUI(TAG+"/onResume");
		listvw.setSelectionFromTop(FirstVisiblePosition,FirstVisiblePositionTop);
		main.OffFocusFromSa_chi_bar();
		main.offFocus2();
		if(debuggable)
		{
			Log.d(TAG,"onResume");
		}
		ganWrap.sendScreenName( this.listingType==0? "Recipe_Result":"Recipe_Result(PHOTO)",
				  main);
	}

	/**
	 * The keys written here must match those read in onRestoreInstanceState, and searchCond must
	 * already have been set by onStart.
	 */
	@Override
	public void onSaveInstanceState(Bundle arg0) {
		super.onSaveInstanceState(arg0);
		if(debuggable)
		{Log.d(TAG,"onSaveInstanceState");}
		MiscClass.crash_log(TAG,"onSaveInstanceState0:"+arg0.size());
			arg0.putInt("FirstVisiblePosition", FirstVisiblePosition);
			arg0.putInt("FirstVisiblePositionTop", FirstVisiblePositionTop);
			arg0.putInt("iStart", iStart);
			arg0.putInt("listingType", listingType);
			arg0.putString("searchCond", searchCond.getText().toString());
			arg0.putString("strKeyWords", this.strKeyWords);
		MiscClass.crash_log(TAG,"onSaveInstanceState1:"+arg0.size());
	}


	/**
	 * Runs on every start. It refreshes the rows from the activity and sets the title and search
	 * text. It then builds the ad banner, footer, header and adapter, and finally hides the
	 * toolbar buttons that are not used.
	 */
	@Override
	public void onStart() {
		if(debuggable)
		{Log.d(TAG,"onStart");
		}
		super.onStart();
		Libs.setCrashUI2(TAG+"/onStart");
		// Clearing first stops the rows from doubling up with the copy made in onCreate.
		aryLists.clear();
		aryLists.addAll(main.aryList);

		searchCond=(TextView)getActivity().findViewById(R.id.searchCond);
		textView1=(TextView)getActivity().findViewById(R.id.textView1);

		CodeConvert cc=new CodeConvert(getActivity() );
		strKeyWords=cc.getKeyWords();

		LinearLayout hmt=(LinearLayout)getActivity().findViewById(R.id.hyakki);
		hmt.setClickable(true);
		hmt.setOnClickListener(null);

		// QR mode is on when Parola reports a temporary origin above 0. If its keyword and QR code
		// are already registered, parolaKeywordMatched hides the favorite button further down.
		boolean QRParolaMode=(Parola.getParolaTMPOrigin(getActivity())>0);
		if(QRParolaMode)
		{
			String kw=Parola.getParolaTMPkw(getActivity()) ;
			String qr=Parola.getParolaTMPQRCODE(getActivity()).trim();
			Parola pr=new Parola(getActivity());
			boolean ret=pr.isAnyParolaKW(kw, qr);

			if(ret)
			{
				parolaKeywordMatched=true;
			}
		}
		if(QRParolaMode==false)
		{
			textView1.setText(strKeyWords);
		}
		else
		{
			String ktit=Parola.getParolaTMPTitle(getActivity());
			// A null or blank QR title falls back to the keywords.
			if(ktit==null||ktit.trim().equals("")){ktit=strKeyWords; }
			textView1.setText(ktit);
		}
		textView1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

		// A saved bundle restores position, paging offset, listing type and search text. A fresh
		// start shows "検索条件:" or "Search:" followed by the keywords.
		if(savedBundle!=null) {
			onRestoreInstanceState(savedBundle);
		}
		else
		{
			CodeConvert cc2 = new CodeConvert(
					getActivity());
			strKeyWords=cc2.getKeyWords();
				searchCond.setText((isJapanese
						? "検索条件:" : "Search:") + (strKeyWords));

		}

		adView=(LinearLayout)getActivity().findViewById(R.id.adViewn);
		// An ad control of 1 shows the activity's own adViewx. Any other value adds a new
		// BANNER-sized adViewz with unit admobmedID2 into the adViewn container. The container
		// itself is set GONE at the end of this block.
		int adctrl=Parola.getParolaTMPAdCtl(getActivity());
		adForScpControl=adctrl==1;
		adViewx=(com.google.android.gms.ads.AdView)getActivity().findViewById(R.id.advsc);
		adViewz=new com.google.android.gms.ads.AdView(getActivity());
		if(debuggable)
		{
			Log.d(TAG,"adctrl="+adctrl);
		}
		if(adView!=null){
			if(adViewx!=null)
			{
				if(adctrl!=1 )
				{
					adViewz.setVisibility(View.VISIBLE);
					adView.addView(adViewz);
					com.google.android.gms.ads.AdSize adsize = com.google.android.gms.ads.AdSize.BANNER;
					adViewz.setAdSize(adsize);
					adViewz.setAdUnitId(getResources().getString(R.string.admobmedID2));
				}
				else
				{
					adViewx.setVisibility(View.VISIBLE);
				}
			}

			if(debuggable)
			{
				Log.d(TAG,"AdView available");
			}
			adView.setClickable(true);
			adView.setOnClickListener(null);

			// listvw is assigned only here, inside the adView branch. onPause, onResume,
			// onMoreClicked and resetADP all dereference it.
			listvw=(ListView)getActivity().findViewById(R.id.listView1);
			adView.setVisibility(View.GONE);
		}

		if(listvw!=null )
		{
			adp=new listingAdaptor(getActivity(), R.layout.row_bookmark, aryLists, this);
			adp.setListView(this);
			adp.setDebuggable(debuggable);
			// The footer is added only while more results remain (EOF_Flag false), and only once,
			// because moreView stays set across restarts.
			if(main.EOF_Flag==false && moreView==null) {
				moreView = getActivity().getLayoutInflater().inflate(R.layout.row_more, null);
				moreView.setOnClickListener(new OnClickListener() {
									  @Override
									  public void onClick(View v) {
										  onMoreClicked(v);
									  }
								  }
				);
				listvw.addFooterView(moreView);
			}
			String bnerStr=strBannerURL;
			// Header banner only once per list view, for a non-blank banner string. http(s) values are
			// downloaded as an image with AsyncDown; other text is shown as a text banner.
			if(listvw.getHeaderViewsCount()==0 && bnerStr!=null&&bnerStr.trim().equals("")==false  )
			{
				String bnerstrLC=bnerStr.toLowerCase();
				LayoutInflater inflater = getActivity().getLayoutInflater();
				if(bnerstrLC.startsWith("http://")
					|| bnerstrLC.startsWith("https://"))
				{
					bannerView=inflater.inflate(R.layout.row_banner, null);
					ImageView imgView=(ImageView)bannerView.findViewById(R.id.bannering);
					asyncdown=new AsyncDown(imgView);
					asyncdown.execute(bnerStr);
					if(debuggable)
					{
						Log.d("listView","asyncdown:" + bnerStr);
					}
				}
				else
				{
					bannerView=inflater.inflate(R.layout.row_banners, null);
					TextView bnTxt=(TextView)bannerView.findViewById(R.id.labelContent);

					bnTxt.setText(strBannerURL.trim());
				}

				if(bannerView!=null)
				{
					listvw.addHeaderView(bannerView);
				}
			}
			adp._main=main;
			adp._parent=this;
			listvw.setAdapter(adp);
		}

		btnListView=(Button)getActivity().findViewById(R.id.btnListView);
		btnTableView=(Button)getActivity().findViewById(R.id.btnTableView);
		btnFavView=(ImageButton)getActivity().findViewById(R.id.btnFavView);
		btnPavView=(ImageButton)getActivity().findViewById(R.id.btnPavView);
		btnFav=(ImageButton)getActivity().findViewById(R.id.btnFav);
		btnBack=(ImageButton)getActivity().findViewById(R.id.btnBack);
		btnFilter=(ImageButton)getActivity().findViewById(R.id.btnFilter);

		// The list/table switches and the filter button are hidden and detached. The favorite
		// button is hidden only when a matched QR keyword is already registered.
		btnListView.setVisibility(View.GONE);
		btnTableView.setVisibility(View.GONE);
		btnFavView.setVisibility(View.GONE);
		btnPavView.setVisibility(View.GONE);
		btnFilter.setVisibility(View.GONE);
		btnListView.setOnClickListener(null);
		btnTableView.setOnClickListener(null);
		btnFilter.setOnClickListener(null);//disabled
		if(QRParolaMode && parolaKeywordMatched)
		{
			btnFav.setOnClickListener(null);
			btnFav.setVisibility(View.GONE);
		}
		else
		{
			btnFav.setOnClickListener(this);
			btnFav.setVisibility(View.VISIBLE);
		}
		btnBack.setOnClickListener(this);

		if(debuggable){
			adView.setBackgroundColor(Color.BLACK);
		}

		setBtnSwitch(listingType);

	}
	/**
	 * ImgCache is emptied here as well as in onPause.
	 */
	@Override
	public void onStop() {
		MiscClass.crash_log(TAG,"onStop");
		ImgCache.clearCache();
		super.onStop();
	}
	/**
	 * Reads the values written by onSaveInstanceState, where a missing int key gives 0. It then
	 * registers this fragment with the activity again through main.setLv.
	 */
	private void onRestoreInstanceState(Bundle savedInstanceState) {
		MiscClass.crash_log(TAG,"onRestoreInstanceState:"+savedInstanceState.size());
		if(debuggable)
		{Log.d(TAG,"onRestoreInstanceState");}
		FirstVisiblePosition=savedInstanceState.getInt("FirstVisiblePosition");
		FirstVisiblePositionTop=savedInstanceState.getInt("FirstVisiblePositionTop");
		iStart=savedInstanceState.getInt("iStart");
		listingType=savedInstanceState.getInt("listingType");
		searchCond.setText(savedInstanceState.getString("searchCond"));
		this.strKeyWords=				savedInstanceState.getString("strKeyWords");

		if(main!=null)
		{
			main.setLv(this);
		}
		else
		{
			Log.d(TAG,"can't restore lv");
		}
	}

	/**
	 * Holder stored on result rows under R.string.tag0, so recycled rows skip the findViewById
	 * lookups; AdRow marks a holder that came from an ad row.
	 */
	private static class rowViewHolder {
		ImageButton btnBookMarking;
		ImageButton btnGo;
		LinearLayout rowrow;

		ImageView tmpImgVw;
		ImageView tmpAdIcon;
		TextView tmpTitleVw;
		TextView tmpTxtVw;
		LinearLayout adVw;
		LinearLayout textbox;
		LinearLayout buttonLayout;
		Boolean adLoaded=false;
		SearchAdView advx=null;
		Boolean AdRow=false;
	}

	private static class rowAdvAdHolder {
		protected LinearLayout rowrowr;
		protected LinearLayout row_adfb;
		int ptr=-1;
	}

	/**
	 * 0 disables and highlights the list button and enables the table button; any other value does
	 * the reverse.
	 */
	private void setBtnSwitch(int listingType2) {
		if(listingType2==0)
		{
			btnListView.setEnabled(false);
			btnTableView.setEnabled(true);
			btnListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_on));
			btnTableView.setBackgroundDrawable(getResources().getDrawable(R.color.button_off));
		}
		else
		{
			btnListView.setEnabled(true);
			btnTableView.setEnabled(false);
			btnListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_off));
			btnTableView.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_on));
		}
	}


	/**
	 * Repeats the temporary-origin check, then copies the pending QR entry into the bookmarks and
	 * confirms with a dialog.
	 */
	private void onbtnQRBookMarkClick(View vw) {
		if(Parola.getParolaTMPOrigin(getActivity())>0)
		{
			Parola P=new Parola(getActivity());
			P.registTMP2BookMark();

			MiscClass.msgbox(main.getResources().getString(R.string.menu_bookmark),
					main.getResources().getString(R.string.RegisteredOK),"OK",getActivity());
		}

	}

	/**
	 * Loads the next page. It records the scroll position, which needs a visible child, and takes
	 * the temporary keywords or, if those are blank, strKeyWords. It then covers the screen and
	 * advances iStart by the page size from GetContent.COUNT_PAR_INQUIRE. It advances by 3 less
	 * when iStart is 0 and the list holds exactly page size + 3 rows. With a page size of 20:
	 * iStart 0 with 23 rows gives 17, iStart 0 with 20 rows gives 20, and iStart 20 gives 40.
	 */
	protected void onMoreClicked(View vw) {
		System.gc();
		FirstVisiblePosition=listvw.getFirstVisiblePosition();
		FirstVisiblePositionTop=listvw.getChildAt(0).getTop();

		CodeConvert cc=new CodeConvert(getActivity());
		String tmpKeyWords=cc.geTmpKeyWords();
		if(tmpKeyWords==null||tmpKeyWords.trim().equals(""))
		{
			tmpKeyWords=strKeyWords;
		}

		main.CoverScreen();
		this.iStart+=GetContent.COUNT_PAR_INQUIRE(true,getActivity())
				-((this.iStart==0 && (aryLists	.size()==(
						GetContent.COUNT_PAR_INQUIRE(true,getActivity()) +3)))?3:0);
		main.doSearch(tmpKeyWords,
				iStart);
	}

	/**
	 * Requests native ads from up to three units chosen by language, skipping any unit whose
	 * adloadflag is already 1. It returns early when the fragment is detached or not added, from
	 * the ninth call on (adReqCtr above 8), or once all three units have delivered. Each loader
	 * asks for muted video, AdChoices at top right and multiple images. A delivered ad is appended
	 * to gadadv and refreshes adp if adp exists.
	 */
	public void setUpAdvLdr() {
		if(debuggable)
		{
			Log.d(TAG+"/setUpAdvLdr","start");
		}
		if(isDetached())
		{
			MiscClass.crash_log(TAG+"/setUpAdvLdr","detached");
			return;
		}
		if(isAdded()==false)
		{
			MiscClass.crash_log(TAG+"/setUpAdvLdr","not Added");
			return;
		}
		if(++adReqCtr>8)
		{
			Log.d(TAG+"/setUpAdvLdr","max over");
			return;
		}
		if(adloadflag0>=1 && adloadflag1>=1 && adloadflag2>=1)
		{
			Log.d(TAG+"/setUpAdvLdr","max over(full)");
			return;
		}
		adErrCtr=0;
		String[] unitIds=new String[5];
		if(isJapanese)
		{
			unitIds[0]=getString(R.string.admobadvID1);
			unitIds[1]=getString(R.string.admobadvID2);
			unitIds[2]=getString(R.string.admobadvID3);
		}
		else
		{
			unitIds[0]=getString(R.string.admobadvID4);
			unitIds[1]=getString(R.string.admobadvID5);
			unitIds[2]=getString(R.string.admobadvID6);
		}
		unitIds[3]="ca-app-pub-3940256099942544/2247696110";
		unitIds[4]="ca-app-pub-3940256099942544/1044960115";

		AdRequest.Builder builder=new AdRequest.Builder();
		VideoOptions videoOptions=new VideoOptions.Builder().setStartMuted(true).build();

		if(adloadflag0!=1)
		{
			if(debuggable)
			{
				Log.d(TAG+"/setUpAdvLdr","load0:"+unitIds[0]);
			}
			new AdLoader.Builder(main,unitIds[0])
					.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
						@Override
						public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
							if(debuggable)
							{
								Log.d(TAG,"onUnifiedNativeAdLoaded0");
							}
							// Unit 0 is marked done as soon as its callback runs, before the null
							// check; units 1 and 2 are marked only for a non-null ad.
							adloadflag0=1;
							if(ad!=null)
							{
								if(debuggable)
								{
									Log.d(TAG,"0nativead="+ad.getHeadline());
								}
								gadadv.add(ad);
								if(adp!=null)
								{
									Log.d(TAG,"notifyDataset1");
									adp.notifyDataSetChanged();
								}
								else if(debuggable)
								{
									Log.d(TAG+"/setUpAdvLdr","adp is null");
								}
							}
							if(debuggable)
							{
								Log.d(TAG,"gadadv0="+gadadv.size());
							}
						}
					})
					.withAdListener(new AdListener() {
						public void onAdFailedToLoad(int errorCode) {
							Log.d(TAG,"ad request0:"+getErrMsg(errorCode));
							// Only NO_FILL counts toward a retry; any other error ends this unit's
							// attempt.
							if(errorCode==AdRequest.ERROR_CODE_NO_FILL)
							{
								adErrCtr++;
								if(debuggable)
								{
									Log.d(TAG+"/adloader0","ErrCtr="+adErrCtr+",");
								}
								// 未読込のユニットがすべてNO_FILLなら再要求する
								if(adErrCtr>=3-adloadflag1-adloadflag2)
								{
									setUpAdvLdr();
								}
							}
						}
					})
					.withNativeAdOptions(new NativeAdOptions.Builder()
							.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
							.setRequestMultipleImages(true)
							.setVideoOptions(videoOptions)
							.build())
					.build()
					.loadAd(builder.build());
		}
		if(adloadflag1!=1)
		{
			if(debuggable)
			{
				Log.d(TAG+"/setUpAdvLdr","load1:"+unitIds[1]);
			}
			new AdLoader.Builder(main,unitIds[1])
					.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
						@Override
						public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
							// This callback alone drops the ad when the fragment has been detached
							// or removed in the meantime.
							if(isDetached())
							{
								MiscClass.crash_log(TAG,"detached2");
								return;
							}
							if(isAdded()==false)
							{
								MiscClass.crash_log(TAG,"not added2");
								return;
							}
							if(debuggable)
							{
								Log.d(TAG,"onUnifiedNativeAdLoaded0");
							}
							if(ad!=null)
							{
								if(debuggable)
								{
									Log.d(TAG,"1nativead="+ad.getHeadline());
								}
								adloadflag1=1;
								gadadv.add(ad);
								if(adp!=null)
								{
									Log.d(TAG,"notifyDataset2");
									adp.notifyDataSetChanged();
								}
								else if(debuggable)
								{
									Log.d(TAG+"/setUpAdvLdr","adp is null");
								}
							}
							if(debuggable)
							{
								Log.d(TAG,"gadadv1="+gadadv.size());
							}
						}
					})
					.withAdListener(new AdListener() {
						public void onAdFailedToLoad(int errorCode) {
							Log.d(TAG,"ad request1:"+getErrMsg(errorCode));
							if(errorCode==AdRequest.ERROR_CODE_NO_FILL)
							{
								adErrCtr++;
								if(debuggable)
								{
									Log.d(TAG+"/adloader1","ErrCtr="+adErrCtr+",");
								}
								// A retry starts once every unit still pending has reported
								// NO_FILL. With unit 0 already filled and unit 2 not, 3 - 1 - 0 =
								// 2 failures call setUpAdvLdr, whose adReqCtr cap ends the
								// retries.
								if(adErrCtr>=3-adloadflag0-adloadflag2)
								{
									setUpAdvLdr();
								}
							}
						}
					})
					.withNativeAdOptions(new NativeAdOptions.Builder()
							.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
							.setRequestMultipleImages(true)
							.setVideoOptions(videoOptions)
							.build())
					.build()
					.loadAd(builder.build());
		}
		if(adloadflag2!=1)
		{
			if(debuggable)
			{
				Log.d(TAG+"/setUpAdvLdr","load2:"+unitIds[2]);
			}
			new AdLoader.Builder(main,unitIds[2])
					.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
						@Override
						public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
							if(debuggable)
							{
								Log.d(TAG,"onUnifiedNativeAdLoaded2");
							}
							if(ad!=null)
							{
								if(debuggable)
								{
									Log.d(TAG,"2nativead="+ad.getHeadline());
								}
								adloadflag2=1;
								gadadv.add(ad);
								if(adp!=null)
								{
									Log.d(TAG,"notifyDataset3");
									adp.notifyDataSetChanged();
								}
								else if(debuggable)
								{
									Log.d(TAG+"/setUpAdvLdr","adp is null");
								}
							}
							if(debuggable)
							{
								Log.d(TAG,"gadadv2="+gadadv.size());
							}
						}
					})
					.withAdListener(new AdListener() {
						public void onAdFailedToLoad(int errorCode) {
							Log.d(TAG,"ad request2:"+getErrMsg(errorCode));
							if(errorCode==AdRequest.ERROR_CODE_NO_FILL)
							{
								adErrCtr++;
								if(debuggable)
								{
									Log.d(TAG+"/adloader2","ErrCtr="+adErrCtr+",");
								}
								if(adErrCtr>=3-adloadflag0-adloadflag1)
								{
									setUpAdvLdr();
								}
							}
						}
					})
					.withNativeAdOptions(new NativeAdOptions.Builder()
							.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
							.setRequestMultipleImages(true)
							.setVideoOptions(videoOptions)
							.build())
					.build()
					.loadAd(builder.build());
		}
	}

	/**
	 * Adapter over aryLists with two view types. Result rows are bound to row_text or row_listing.
	 * Ad rows are handed to getADVIEW2 when fbadOK is true, or to getADVIEW3 otherwise.
	 */
	private class listingAdaptor extends ArrayAdapter<ContentValues> {
		private Resources res=getResources();
		private LayoutInflater inflator;
		private List<ContentValues> _aryList;
		public RecipeSearchPhoneActivity _main;
		private TagHandling t;
		private AdView advv=null;
		private Boolean reqFlag=false;
		private Context __context;
		private Boolean debuggable=reqFlag;
		public  listView _parent=null;
		private listView lv;
		private Drawable draw;
		/**
		 * Host-to-site-name aliases from CodeConvert, used by getView to name Japanese sites.
		 */
		private HashMap<String,String> urler;

		public listingAdaptor(Context context, int txtViewResource,
							  List<ContentValues> objects
				, listView lv) {
			super(context, txtViewResource, objects);
			this.__context=context;
			inflator=(LayoutInflater) context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			this._aryList=objects;
			this.t=new TagHandling();
			this.lv=lv;
			debuggable=MiscClass.isDebuggable(
					__context);
			CodeConvert cc=new CodeConvert(context);
			draw=getResources().getDrawable(R.drawable.photo_space_icon);
			urler=cc.getSiteAliases();
		}


		/**
		 * A row whose "adflag" equals "1" is type 1 (ad); a missing flag or any other value is
		 * type 0. The result must stay below the 2 returned by getViewTypeCount.
		 */
		@Override
		public int getItemViewType(int position) {
			ContentValues cv=_aryList.get(position);
			return (cv.containsKey("adflag") && cv.getAsString("adflag").equals("1"))?1:0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Builds or reuses the row for position i. A new row is inflated when there is no recycled
		 * view, or when the recycled view has no holder and this position is not an ad. Ad
		 * positions return straight from the ad helpers. Result rows then have every field set
		 * again, since a recycled row still carries the previous position's text, image and tags.
		 */
		@Override
		public View getView(final int i, View vw,
							ViewGroup vg) {
			rowViewHolder rvh = new rowViewHolder();
			rowAdvwHolder rha = new rowAdvwHolder();
			rowAdvAdHolder rhad = new rowAdvAdHolder();
			View row = null;
			ContentValues cv=_aryList.get(i);
			Boolean adrowadView = (cv.containsKey("adflag") && cv.getAsString("adflag").equals("1"));

			if (i < _aryList.size()) {
				boolean newRowFlag = false;
				if (vw != null) {
					rvh = (rowViewHolder) vw.getTag(R.string.tag0);
					if (rvh == null) {
						newRowFlag = (adrowadView == false);
					} else if (rvh.AdRow == true) {
						newRowFlag = false;
					}
				} else {
					newRowFlag = true;
				}

				if (newRowFlag) {
					row = inflator.inflate(listingType == 0 ? R.layout.row_text : R.layout.row_listing, null);

					LinearLayout temp = (LinearLayout) row.findViewById(R.id.textboxxxx);

					rvh.btnBookMarking =
							(ImageButton) row.findViewById(R.id.btnBookMarking);
					rvh.btnGo = (ImageButton) row.findViewById(R.id.btnGo);
					rvh.tmpImgVw = (ImageView) row.findViewById(R.id.thumbnail);
					rvh.tmpAdIcon = (ImageView) row.findViewById(R.id.ad_icon);
					rvh.tmpTitleVw = (TextView) row.findViewById(R.id.labelTitle);
					rvh.tmpTxtVw = (TextView) row.findViewById(R.id.labelContent);
					rvh.rowrow = (LinearLayout) row.findViewById(R.id.rowrow);
					rvh.buttonLayout = (LinearLayout) row.findViewById(R.id.ButtonLayout);
					rvh.adVw = (LinearLayout) row.findViewById( R.id.adView);

					// A new ad position passes the freshly inflated result row to the helper only
					// as a tag source; the helper returns its own row.
					if (adrowadView) {
						if (fbadOK) {
							fbad = FBAD.NG;
							row = getADVIEW2(row, rha, i);
							if (debuggable) {Log.d(TAG, "getADVIEW0");}
						}
						else
						{
							row = getADVIEW3(row, rhad, i);
							if (debuggable) {Log.d(TAG, "getADVIEW00");}
						}
						return row;
					}

					rvh.textbox = temp;
					rvh.advx = null;
					rvh.AdRow = adrowadView;
					rvh.adLoaded = false;
					row.setTag(R.string.tag0, rvh);

				} else {
					if (adrowadView) {
						if (fbadOK) {
							fbad = FBAD.NG;
							row = getADVIEW2(vw, rha, i);
							if (debuggable) {Log.d(TAG, "getADVIEW10");}
						} else {
							row = getADVIEW3(vw, rhad, i);
							if (debuggable) {Log.d(TAG, "getADVIEW11");}
						}
						return row;
					}
					rvh = (rowViewHolder) vw.getTag(R.string.tag0);
					row = vw;
				}

				if (adrowadView == false) {
					rvh.AdRow = false;
					ImageButton bookMarkingButton = rvh.btnBookMarking;
					ImageButton btnGo = rvh.btnGo;
					LinearLayout rowrow = rvh.rowrow;
					ImageView tmpImgVw = rvh.tmpImgVw;
					TextView tmpTitleVw = rvh.tmpTitleVw;
					TextView tmpTxtVw = rvh.tmpTxtVw;
					LinearLayout adVw = rvh.adVw;
					ImageView tmpAdIcon = rvh.tmpAdIcon;
					LinearLayout bview = rvh.buttonLayout;


					// Visibility is reset on every bind because the row may have been recycled.
					btnGo.setVisibility(View.GONE);
					bookMarkingButton.setVisibility(View.VISIBLE);
					tmpTitleVw.setVisibility(View.VISIBLE);
					tmpTxtVw.setVisibility(View.VISIBLE);
					if (listingType != 0) {
						tmpImgVw.setVisibility(View.VISIBLE);
						tmpAdIcon.setVisibility(View.GONE);
					}
					adVw.setVisibility(View.GONE);

					String recipeTitle = "";
					if (cv.containsKey("title")) {
						recipeTitle = cv.getAsString("title");
						tmpTitleVw.setText(t.DecodeURLEscapes(recipeTitle));
					}

					String url = "";
					if (cv.containsKey("url")) {
						url = cv.getAsString("url");
					}
					String siteName="";
					String slash="/";
					// For Japanese, the host is cut from the lowercased URL and looked up in
					// urler, dropping one leading label per retry for up to 10 retries. Host
					// "a.b.c" tries "a.b.c", "b.c" and "c", and if none match the full host is
					// shown.
					if (url.equals("") == false) {
						//ページ名解読
					if(isJapanese)
					{
						url=(url.toLowerCase().replace("https://","")
									.toLowerCase().replace("http://",""));
						int p=url.indexOf(slash);
						if(p>-1){
							url=url.substring(0,p);
						}
						siteName=urler.get(url);
						if(siteName!=null)
						{
							siteName=urler.get(url);
						}
						int startP=url.indexOf(".");
						int ctr=0;
						String oldURL=url;
						while(siteName==null && ctr<10&&startP>-1&&url.equals("")==false)
						{
							startP++;
							url=url.substring(startP);
							startP=url.indexOf(".");
							siteName=urler.get(url);
							++ctr;
						}
						if(siteName==null||siteName.equals("")){
							siteName=oldURL;
						}

					}
					else
					{
						// For other languages, Sitten derives the name from the host, and the host
						// itself is used when no name is found.
						url=Sitten.removePrefix(MiscClass.getHost(url));
						siteName=Sitten.getSiteName(url,__context);
						if(siteName==null||siteName.equals(""))
						{
							siteName=url;
						}
					}
					}
					// The text is the site name in 【】, a line break for OS version 2, then the
					// description with its tags removed and DecodeURLEscapes applied twice.
					String recipeMainDiscription =
							"" +
							"【" + siteName + "】"+(isOsVersion2?"\n":"");

					recipeMainDiscription += (cv.containsKey("description") ?
							t.DecodeURLEscapes(t.DecodeURLEscapes(t.RemoveTags
									(cv.getAsString("description"))))
							: "");
					tmpTxtVw.setText(recipeMainDiscription);
					tmpTxtVw.setLines(
							listingType == 0?6:4
					);
					// In photo mode the placeholder is set first, so a recycled row does not keep
					// an old image. A cached URL shows its bitmap at once. An http(s) or
					// data:image base64 URL starts AsyncView, whose delegate _parent refreshes the
					// adapter in AsyncDownFinished. Anything else shows nophoto100.
					if (listingType != 0 && tmpImgVw != null) {
						boolean imgLoadStarted = false;
						boolean imgcacheLoaded = false;
						tmpImgVw.setImageDrawable(draw);
						if (cv.containsKey("image")) {
							String imgURL = cv.getAsString("image").trim();
							if (ImgCache.hasImgCache(imgURL)) {
								tmpImgVw.setImageBitmap(ImgCache.getImage(imgURL));
								tmpImgVw.setTag(imgURL);
								tmpImgVw.setScaleType(ScaleType.CENTER_CROP);
								imgcacheLoaded = true;
								imgLoadStarted = false;
							} else if (imgURL.toLowerCase().startsWith("http://")
									|| imgURL.toLowerCase().startsWith("https://")
									|| (MiscClass.getFindString("^data:image\\/(.+?);base64,", imgURL,1))!=null
									) {
								imgLoadStarted = true;
							}
							if (imgcacheLoaded) {
							} else if (imgLoadStarted) {
								try {
									//QRコードの場合は、「data:image/png;base64,None」という文字列が入る。
									tmpImgVw.setTag(imgURL);
									AsyncView photoTask = new AsyncView(tmpImgVw,__context);
									photoTask.setDelegate(_parent);
									photoTask.setNGPhotoIDS(R.drawable.nophoto100,R.drawable.nophoto100);
									photoTask.execute(imgURL);

								} catch (Exception ex) {
									// If starting the load throws, the row shows ngphoto2 fitted
									// to the centre.
									Log.d(TAG, "PICT CAPTURE FAILURE"+ ex.getMessage());
									tmpImgVw.setImageDrawable(ResourcesCompat.getDrawable(res, R.drawable.ngphoto2, null));
									tmpImgVw.setScaleType(ScaleType.FIT_CENTER);
								}
							} else {
								tmpImgVw.setTag("");

								tmpImgVw.setImageDrawable(ResourcesCompat.getDrawable(res, R.drawable.nophoto100, null));

								tmpImgVw.setScaleType(ScaleType.FIT_CENTER);

							}

						}
					}

					// The button's tag carries the position, so the listener knows which row to
					// bookmark through main.setFav.
					bookMarkingButton.setTag(i);
					bookMarkingButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							main.setFav((Integer) arg0.getTag());
						}
					});

					// Tag R.string.tag1 holds the position read by both the tap handler
					// (showDetail) and the long-press handler.
					rowrow.setTag(R.string.tag1, i);
					rowrow.setClickable(true);

					rowrow.setBackgroundDrawable(ResourcesCompat.getDrawable(res, R.color.row_item_beige, null));
					rowrow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int i2 = (Integer) v.getTag(R.string.tag1);
							_main.showDetail(i2);
						}
					});


					rowrow.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// A long press offers open, bookmark and cancel: item 0 shows the
							// detail, 1 bookmarks and 2 just closes. The dialog title comes from
							// aryLists at the same index, or "menu" when that row has no title.
							final int idx = (int) v.getTag(R.string.tag1);

							final String[] MENUS = {getResources().getString(R.string.menu_open),
									getResources().getString(R.string.menu_bookmark),
									getResources().getString(R.string.cancelText)};

							AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
							ContentValues cvl = aryLists.get(idx);
							if (cvl.containsKey("title")) {
								b.setTitle(cvl.getAsString("title"));
							} else {
								b.setTitle("menu");
							}
							b.setCancelable(true);
							b.setItems(MENUS,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// ここに選択したときの処理を記す
											switch (which) {
												case 0:
													_main.showDetail(idx);
													break;
												case 1:
													_main.setFav(idx);
													break;
												default:
													break;
											}// switch
										}// onClick
									});
							b.show();
							return true;
						}
					});

					bview.setVisibility(View.VISIBLE);
				} else if (debuggable) {
					Log.d(TAG, "??");
				}

			} else {
				if (i == _aryList.size()) {
					if (i <= 0)
					{
						row = inflator.inflate(R.layout.row_none, null);
					}
					else if (main.EOF_Flag == false) {
						row = inflator.inflate(R.layout.row_more, null);
					}
				} else {
					if (debuggable) {
						Log.d(TAG, "???");
					}
					row = null;
				}
			}


			return row;
		}

		private View getADVIEW(final View vw,final rowAdViewHolder rha) {
			return vw;
		}

		public void setDebuggable(boolean debuggable2 ) {
			this.debuggable=debuggable2;
		}


		/**
		 * null is ignored, which keeps the view given to the constructor.
		 */
		public void setListView(listView lvx) {
			if(lvx!=null){lv=lvx;}

		}

	}

	/**
	 * Shows a non-cancelable dialog whose title is trimmed, or "RecipeSearch" when null. The
	 * button label is trimmed, or "OK" when null or blank.
	 */
	protected void msgbox(String msg, String msgbody, String okmsg
			,DialogInterface.OnClickListener listener) {
		AlertDialog.Builder aldalogExec = new AlertDialog.Builder(
				getActivity());
		aldalogExec.setTitle(msg!=null ? msg.trim():"RecipeSearch");
		aldalogExec.setMessage(msgbody);
		aldalogExec.setPositiveButton(okmsg!=null&&okmsg.trim().equals("")==false?okmsg.trim():"OK",listener);
		aldalogExec.setCancelable(false);
		aldalogExec.create().show();
	}

	/**
	 * Brings the "more" footer in line with main.EOF_Flag: it is added once while results remain
	 * and removed at the end. The method then re-attaches adp and restores the recorded scroll, so
	 * listvw must already be set.
	 */
	protected void resetADP() {
		if (main.EOF_Flag == false) {
			if(moreView==null) {
				moreView = getActivity().getLayoutInflater().inflate(R.layout.row_more, null);
				moreView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMoreClicked(v);
					}
				});
				if(listvw!=null) {
					listvw.addFooterView(moreView);
				}
			}
		} else {
			if(moreView!=null) {
				if(listvw!=null) {
					listvw.removeFooterView(moreView);
				}
			}
			moreView = null;
		}

			if(main!=null) {
				if(adp!=null) {
					adp._main = main;
				}
			}
			listvw.setAdapter(adp);
                listvw.setSelectionFromTop(FirstVisiblePosition,FirstVisiblePositionTop);
	}

	/**
	 * Replaces the contents in place, so the adapter built over aryLists sees the new rows on its
	 * next refresh.
	 */
	public void setAryList(ArrayList<ContentValues> ary ) {
		aryLists.clear();
		aryLists.addAll(ary);
	}

	/**
	 * null is ignored. The value is read only in onStart, and only while the list has no header
	 * yet.
	 */
	public void setBannerURL(String strBannerURLx) {
		if(strBannerURLx!=null   )
		{
			strBannerURL=strBannerURLx;
		}
	}

	/**
	 * Negative offsets are ignored.
	 */
	public void setIstart(int i) {
		if(i<0){return;}
		this.iStart=i;
	}


	/**
	 * These CustomEventListener callbacks only log, and only when debuggable.
	 */
	@Override
	public void onAdClicked() {
		if(debuggable)
		{
			Log.d(TAG,"onAdClicked");
		}
	}


	@Override
	public void onAdLoaded(View v) {
		if(debuggable)
		{
			Log.d(TAG,"onAdLoaded");
		}

	}


	@Override
	public void onAdClosed() {
		if(debuggable)
		{
			Log.d(TAG,"onAdClosed");
		}
	}

	@Override
	public void onAdLeftApplication() {
		if(debuggable)
		{
			Log.d(TAG,"onAdLeftApplication");
		}
	}


	@Override
	public void onAdOpened() {
		if(debuggable)
		{
			Log.d(TAG,"onAdOpened");
		}

	}

	/**
	 * null is ignored. onStart overwrites strKeyWords from CodeConvert, so a value set here lasts
	 * only until the next start.
	 */
	protected void setStrKeyWords(String strKeywrdsx) {
		if(strKeywrdsx!=null){
			this.strKeyWords=strKeywrdsx;
		}
	}


	/**
	 * Called when a thumbnail load started in getView finishes. flag and msg are ignored, and the
	 * adapter is told to redraw so visible rows are bound again.
	 */
	@Override
	public void AsyncDownFinished(boolean flag, String msg) {
		if(adp!=null)
		{
			adp.notifyDataSetChanged();
		}
		else
		{
			if(debuggable) {
				Log.d(TAG + "/AsyncDownFinis", "adp is null");
			}
		}
	}


}
