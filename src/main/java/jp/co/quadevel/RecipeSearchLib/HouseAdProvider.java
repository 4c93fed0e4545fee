/*
 * Keeps a house-ad banner and its link URL, plus the previous pair as a fallback. The constructor
 * reads the stored banner and link URLs through MiscClass.GetXXX, with defaults. It shows the
 * resource image in two ImageViews and hands each to an AsyncDown task with the banner URL.
 * setAdPrefs moves the current pair to the fallback, stores the new URLs and re-downloads only the
 * current banner. getHouseAdView and getHouseAdURL return the current pair while its drawable is
 * non-null, and the fallback pair otherwise.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

public class HouseAdProvider {
    static final String TAG = "performEventHouseAd";
    /* プライベート定数 */
    private final String DEF_AD_BANNER = "DEF_AD_BANNER";
    private final String DEF_AD_URL = "DEF_AD_URL";
    private final String defaultUrl = "http://px.a8.net/svt/ejp?a8mat=A8MAT_PLACEHOLDER";
    private final String defaultBannerUrl = "http://www26.a8.net/svt/bgt?aid=AID_PLACEHOLDER&wid=001&eno=01&mid=MID_PLACEHOLDER&mc=1";

    /* プライベートフィールド */
    private Context _contexts;
    private ImageView banner = null;
    private ImageView banner0 = null;

    private boolean debuggabler = false;

    private AsyncDown asyncdown = null;
    private AsyncDown asyncdown0 = null;

	/* コンストラクタ */
    public HouseAdProvider(Context context,int resource) {
		super();
        _contexts = context;
        banner = new ImageView(_contexts);
        banner0 = new ImageView(_contexts);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        banner.setLayoutParams(params);
        banner.setImageResource(resource);
        banner0.setLayoutParams(params);
        banner0.setImageResource(resource);
        this.url = MiscClass.GetXXX(DEF_AD_URL,defaultUrl,_contexts);
        this.url0 = this.url;
        this.imageurl = MiscClass.GetXXX(DEF_AD_BANNER,defaultBannerUrl,_contexts);
        this.imageurl0 = this.imageurl;

        if (asyncdown == null)
        {
            asyncdown = new AsyncDown(banner);
        }

        asyncdown.setContext(_contexts);
        asyncdown.execute(imageurl);

        if (asyncdown0 == null)
        {
            asyncdown0 = new AsyncDown(banner0);
        }

        asyncdown0.setContext(_contexts);
        asyncdown0.execute(imageurl0);
    }	
	
    public void downImage()
    {
        // Reads the stored URL rather than taking a parameter, so setAdPrefs must save the new
        // value before calling this.
        String url = MiscClass.GetXXX(DEF_AD_BANNER,defaultBannerUrl,_contexts);

        // cancel(true) may interrupt the old task's thread before a fresh task, bound to banner,
        // is started.
        if(asyncdown != null) asyncdown.cancel(true);
        asyncdown = null;

        asyncdown = new AsyncDown(banner);
        asyncdown.setContext(_contexts);
        asyncdown.execute(url);
    }

    /*
    *----------------------------------------------
    *　広告制御設定の取り消し
    *----------------------------------------------*/
    protected boolean clearAdPrefs() {

        if(_contexts==null) return false;

        MiscClass.ClearXXX(DEF_AD_BANNER,_contexts);
        MiscClass.ClearXXX(DEF_AD_URL,_contexts);

        return true;
    }

    //バナー画像URLとリンク先URLを取得
    protected String[] getAdPrefs() {
        if(_contexts==null) return null;
        String strBanner = null,strURL=null;

        strBanner = MiscClass.GetXXX(DEF_AD_BANNER,defaultBannerUrl,_contexts);
        strURL = MiscClass.GetXXX(DEF_AD_URL,defaultUrl,_contexts);

        String[] ret = null;
        // Returns null unless both values are non-empty.
        if(!strBanner.equals("") && !strURL.equals(""))
        {
            ret = new String[2];
            ret[0]=strBanner;
            ret[1]=strURL;
        }

        return ret;
    }

    //バナー画像URLとリンク先URLを設定
    public boolean setAdPrefs(String surl,String link) {

        if(_contexts==null) return false;

        // The current URLs become the fallback before being replaced.
        this.url0 = this.url;
        this.url = link;
        this.imageurl0 = this.imageurl;
        this.imageurl = surl;

        // The fallback view takes the current image and the current view is cleared. Until a new
        // drawable reaches banner, getHouseAdView and getHouseAdURL therefore return the fallback
        // pair.
        banner0.setImageDrawable(banner.getDrawable());
        this.banner.setImageDrawable(null);

        // SetXXX takes the value first and the key second, unlike GetXXX.
        MiscClass.SetXXX(surl, DEF_AD_BANNER, _contexts);
        MiscClass.SetXXX(link,DEF_AD_URL, _contexts);

        if(this.debuggabler)
        {
            Log.d(TAG,"url="+link);
        }
        downImage();
        return true;
    }

    /*
    *----------------------------------------------
    *　広告URLを返す
    *----------------------------------------------*/
    public String getHouseAdURL() {
        // The URL chosen always matches the view getHouseAdView returns, because both test the
        // same drawable.
        return banner.getDrawable() != null ? url : url0;
    }

    private String url = "";
    private String url0 = "";
    private String imageurl = "";
    private String imageurl0 = "";
    public ImageView getHouseAdView() {
        return banner.getDrawable() != null ? banner : banner0;
    }
}
