/*
 * Scrapes a recipe web page in the background and saves it as a favorite. doInBackground checks
 * the URL, then parsingHTML downloads the page with Jsoup and fills the shared ContentValues c
 * with url, title, desc, photo, author and, outside Japanese mode, site. It tries microformat
 * classes first, then itemprop microdata, then v: properties, then Open Graph tags, and finally
 * the page title, meta description and a list of image selectors. put2Favori turns c into a Favori
 * entry and may register the site name through Sitten, then onPostExecute shows an OK or NG toast.
 * Cancellation is checked between stages, and onCancelled clears c and shows a long toast.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Silences the lint warning for the default-locale toLowerCase and String.format calls used
 * throughout the class.
 */
@SuppressLint("DefaultLocale")
public class GetFavInfo extends AsyncTask<String, Integer, String> implements
        DialogInterface.OnCancelListener {

    private static final String TAG = "GetFavInfo";
    private Activity _act;
    private Context _ctx = null;
    /**
     * Shared result map written by parsingHTML and SearchTAGS and read by put2Favori; it is
     * cleared when parsing starts, after saving and on cancel.
     */
    private ContentValues c = null;
    private boolean debuggable = false;
    /**
     * When true, selects the Japanese no-title label and skips both the og:site_name scrape and
     * the Sitten registration.
     */
    private boolean ja = true;
    /**
     * Set in onPreExecute and reset on every return path of doInBackground except the invalid-URL
     * one, and in onPostExecute and onCancelled; read through isInProgress.
     */
    private boolean inProgress = false;

    /**
     * Defaults for the UI strings; doInBackground replaces each one with a non-null optional
     * parameter at index 1 to 4.
     */
    String app_name = "RecipeSearch(Android)";
    String RegisteredOK = "OK";
    String RegisteredNG = "NG";
    String inprogresss = "Working....";

    /**
     * Dismissed and cleared in onPostExecute when it has been set.
     */
    private ProgressDialog al = null;

    /**
     * The Activity is kept for Favori, while the application context serves toasts, Sitten and the
     * debuggable check that gates verbose logging.
     */
    public GetFavInfo(Activity act, boolean is_Japan) {
        _act    = act;
        _ctx    = act.getApplicationContext();
        c = new ContentValues();
        debuggable = MiscClass.isDebuggable(_ctx);
        ja = is_Japan;
    }

    /**
     * JavaScript expressions that return the whole document's HTML and the head's inner HTML when
     * evaluated in a page.
     */
    public static final String __GETHTML__ = "document.getElementsByTagName('html')[0].outerHTML";
    public static final String __GETHEADR__ = "document.head.innerHTML";

    /**
     * Tries each comma-separated selector in order and takes only the first matching element. It
     * returns that element's text, else its get_val attribute, else its def attribute; if none of
     * these apply it moves to the next selector. A blank get_val or def disables that fallback,
     * and no usable match gives "". For example, a meta og:image tag has no text, so with "src"
     * and "content" it yields the content attribute.
     */
    private String SearchTAG(Document doc, String search_query,
                             String get_val, String def) {
        int i;
        String result = "";

        // A null or blank query returns "" without touching the document.
        if (search_query == null || search_query.trim().equals("")) {
            if (debuggable) {
                Log.d(TAG + "/SearchTAG","none!");
            }
            return "";
        }
        // Splitting on commas means a single selector cannot itself contain a comma.
        String[] sq = search_query.split(",");
        boolean g_can_do = (get_val != null && !get_val.trim().equals(""));
        boolean def_can_do = (def != null && !def.trim().equals(""));

        for (i = 0; i < sq.length; i++) {
            if (debuggable) {
                Log.d(TAG, sq[i]);
            }
            Element el = doc.select(sq[i]).first();
            if (debuggable) {
                Log.d(TAG, (doc.select(sq[i])==null?"?":""+doc.select(sq[i]).size()));
            }
            if (el == null) {
                continue;
            }
            if (debuggable) {
                Log.d(TAG, sq[i]);
                Log.d(TAG, "el="+el.html());
            }
            if (el.hasText()) {
                result = el.text();
                break;
            } else {
                if (g_can_do && el.hasAttr(get_val)) {
                    result = el.attr(get_val);
                    if (debuggable) Log.d(TAG, result);
                    break;
                } else {
                    if (def_can_do && el.hasAttr(def)) {
                        result = el.attr(def);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /* SEARCHで見つかったTAGの値をContentValuesにセットしていく*/
    private void SearchTAGS(Document doc, String search_query,
                            String item_name, String get_val, String def) {
        int i;
        if (search_query == null || search_query.trim().equals("")) {
            return;
        }

        if (item_name == null || item_name.trim().equals("")) {
            return;
        }

        String[] sq = search_query.split(",");
        boolean g_can_do = (get_val != null && !get_val.trim().equals(""));
        boolean def_can_do = (def != null && !def.trim().equals(""));

        for (i = 0; i < sq.length; i++) {
            Element el = doc.select(sq[i]).first();
            if (el == null) {
                continue;
            }
            if (debuggable) {
                Log.d(TAG, sq[i]);
            }
            if (el.hasText()) {
                c.put(item_name, el.text());
                break;
            } else {
                if (g_can_do && el.hasAttr(get_val)) {
                    c.put(item_name, el.attr(get_val));
                    break;
                } else {
                    if (def_can_do && el.hasAttr(def)) {
                        c.put(item_name,
                                el.attr(def));
                        break;
                    }
                }
            }
        }
    }

    private String getPartialURL(String purl, Boolean use_path) {
        if (purl != null) {
            String pat = use_path?
                "^([Hh][Tt][Tt][pP][sS]?:\\/\\/.+\\/)":             // get whole path
                "^([Hh][Tt][Tt][pP][sS]?:\\/\\/.+?)\\/";            // get only a domain
            String result = MiscClass.getFindString(pat, purl, 1);
            return (result != null)?result:purl + "/";

        } else {
            return null;
        }
    }

    private String getURL(String photoURL, String basePATH) {
        String result = "";

        StringBuffer url = new StringBuffer("");
        if (photoURL != null && !photoURL.trim().equals("")) {        /* not null & not blank */
            if (photoURL.toLowerCase().startsWith("http://") ||
                    photoURL.toLowerCase().startsWith("https://")) {    /* starts with "http[s]://" */
                url.append(photoURL);
                Log.d(TAG,photoURL + "\n=>" + basePATH);
            } else {
                if (photoURL.startsWith("/")) {
                    url.append(getPartialURL(basePATH,false));      // domain of basePath is added
                } else {
                    url.append(getPartialURL(basePATH,true));       // whole basePath is added
                }
                boolean has_slash = (url.toString().endsWith("/"));

                if (photoURL.startsWith("/")) {
                    url.append(has_slash?photoURL.substring(1):photoURL);
                } else {
                    if (photoURL.startsWith("./")) {
                        url.append(photoURL.substring(has_slash?2:1));
                    } else {
                        url.append(has_slash?"":"/");
                        url.append(photoURL);
                    }
                }

                if (debuggable) Log.d(TAG,String.format("hotoURL=%s",photoURL));

                Log.d(TAG,photoURL + "\n=>" + basePATH + "\n=>" + url.toString());

            }
            result = url.toString();
        } else {
            Log.d(TAG,photoURL + "\n==>" + basePATH);
            result = photoURL;
        }
        return result;
    }

    /* main entry */
    private boolean parsingHTML(String url) {
        // Clearing first keeps values from an earlier run out of this result.
        c.clear();
        if (url == null &&
                (!url.toLowerCase().startsWith("http://") &&
                        !url.toLowerCase().startsWith("https://"))) {
            return false;
        }
        if (debuggable) {
            Log.d(TAG,"url=" + url);
        }
        Document doc;
        try {
            // Blocking HTTP GET run on the worker thread; any IOException ends parsing with false
            // before "url" is stored.
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            Log.d(TAG + "/parsingHTML", "error" + e.getMessage());
            return false;
        }

        c.put("url", url);
        String desc;
        String photo;
        String auth;

        if (isCancelled()) {
            return false;
        }

        // First pass uses microformat class names; the order title, description, photo, author is
        // relied on by the indexes below.
        String[] sq = "*.fn,*.summary,*.photo,*.author".split(",");
        if (sq.length < 4) {
            Exception e = new Exception("sq.length<4");
            Log.e(TAG, "sq.length<4");
            e.printStackTrace();
            return false;
        }
        // A title is required before the rest of the same scheme is read; "content" covers
        // elements such as meta tags that carry no text.
        String _nm = SearchTAG(doc, sq[0], "content", "");
        boolean found = false;
        if (_nm != null && !_nm.equals("")) {
            c.put("title", _nm);
            found = true;
        }
        if (found) {
            desc = SearchTAG(doc, sq[1], "content", "");
            if (desc != null && !desc.equals("")) {
                c.put("desc",desc);
            }
            photo = SearchTAG(doc, sq[2], "src", "");
            if (photo != null && !photo.equals("")) {
                // Photo references are resolved to absolute URLs against the page before they are
                // stored.
                c.put("photo",getURL(photo,url));
            }
            auth = SearchTAG(doc, sq[3], "content", "");
            if (auth != null && !auth.equals("")) {
                c.put("author", auth);
            }
        }

        if (isCancelled()) {
            return false;
        }
        // Second pass, schema.org itemprop microdata, runs only when the first pass found no
        // title.
        if (!found) {
            sq = "*[itemprop=name],*[itemprop=summary],img[itemprop=photo],*[itemprop=author]"
                    .split(",");
            if (sq.length < 4) {
                Exception e = new Exception("sq.length<4");
                Log.e(TAG,"sq.length<4:*[itemprop=name],*[itemprop=summary],img[itemprop=photo],*[itemprop=author]");
                e.printStackTrace();
                return false;
            }
            _nm	= SearchTAG(doc, sq[0],"content", "");
            if (_nm != null && !_nm.equals("")) {
                c.put("title", _nm);
                found = true;
            }
            if (found) {
                desc	= SearchTAG(doc, sq[1],"content", "");
                if (desc != null && !desc.equals("")) {
                    c.put("desc",desc);
                }
                photo = SearchTAG(doc, sq[2],"src", "");
                if (photo != null && !photo.equals("")) {
                    c.put("photo",getURL(photo,url));
                }
                auth = SearchTAG(doc, sq[3],"content", "");
                if (auth != null && !auth.equals("")) {
                    c.put("author", auth);
                }
            }
        }

        if (isCancelled()) {
            return false;
        }

        // Third pass, v: vocabulary properties, runs only when neither earlier pass found a title.
        if (!found) {
            sq = "*[property=v:name],*[property=v:summary],*[property=v:photo],*[property=v:author]"
                    .split(",");
            if (sq.length < 4) {
                Exception e = new Exception("sq.length<4");
                Log.e(TAG,"sq.length<4:*[itemprop=name],*[itemprop=summary],img[itemprop=photo],*[itemprop=author]");
                e.printStackTrace();
                return false;
            }
            _nm = SearchTAG(doc, sq[0], "content", "");
            if (_nm != null && !_nm.equals("")) {
                c.put("title", _nm);
                found = true;
            }
            if (found) {
                desc = SearchTAG(doc, sq[1], "content", "");
                if (desc != null && !desc.equals("")) {
                    c.put("desc",desc);
                }
                photo = SearchTAG(doc, sq[2], "src", "");
                if (photo != null && !photo.equals("")) {
                    c.put("photo", photo);
                }
                auth = SearchTAG(doc, sq[3], "content", "");
                if (auth != null && !auth.equals("")) {
                    c.put("author",auth);
                }
            }
        }

        if (isCancelled()) {
            return false;
        }

        // An Open Graph title replaces any title found earlier, whereas the OG description and
        // author below only fill keys that are still missing. found is reset so that only og:title
        // gates them.
        String _title = SearchTAG(doc, "meta[property=og:title]", "content", "");
        found = false;
        if (_title != null && !_title.equals("")) {
            c.put("title", _title);
            found = true;
        }
        if (isCancelled()) {
            return false;
        }
        if (found) {
            desc  = SearchTAG(doc, "meta[property=og:description]", "content", "");
            if (!c.containsKey("desc") && desc != null && !desc.equals("")) {
                c.put("desc",desc);
            }
            auth  = SearchTAG(doc, "meta[property=og:author]", "content", "");
            if (!c.containsKey("author") && auth != null && !auth.equals("")) {
                c.put("author",auth);
            }
            if (isCancelled()) {
                return false;
            }
            // The site name is captured only in non-Japanese mode, where put2Favori passes it to
            // Sitten.
            if (!ja) {
                SearchTAGS(doc, "meta[property=og:site_name]", "site", "content", "");
            }
        }

        if (isCancelled()) {
            return false;
        }

        // Ensures "title" is always present, since the final check at the end reads it with
        // getAsString and trims it.
        if (!c.containsKey("title")) {
            c.put("title", (doc.title() != null) ? doc.title() : "");
        }

        if (isCancelled()) {
            return false;
        }

        // Likewise guarantees a "desc" key, possibly "", taken from the standard meta description.
        if (!c.containsKey("desc")) {
            StringBuffer strbuf = new StringBuffer("");
            strbuf.append(SearchTAG(doc, "meta[name=description]", "content", ""));
            if (debuggable) Log.d(TAG,"desc=" + strbuf.toString());
            c.put("desc", (!strbuf.toString().equals(""))? strbuf.toString() : "");
        }

        if (isCancelled()) {
            return false;
        }

        if (!c.containsKey("photo")) {
            // Tried in order until one gives a non-empty src, or content for the og:image meta
            // tag. The ~= form is a regex match on the attribute, so "photos?" accepts class
            // "photo" or "photos".
            String[] htts = "img[class~=photos?],img[class~=articles?(-|_)images?],img.sp_recipe_img,img[data_original],div.recipe-image>img,img#mainCatchImage,img[class~=recipes?(-|_)images?],img[class~=foods?(-|_)images?],meta[property=og:image]".split(",");
            int _i;
            for (_i = 0; _i < htts.length; _i++) {
                _nm = SearchTAG(doc, htts[_i], "src", "content");
                if (_nm != null && !_nm.equals("")) {
                    if (debuggable) {
                        Log.d(TAG, "capture by " + htts[_i]);
                    }
                    desc = getURL(_nm, url);
                    c.put("photo", desc);
                    break;
                }
            }
        }
        if (isCancelled()) {
            return false;
        }
        // Debug builds only: when photo or description is still missing, every img or meta tag is
        // logged to help write new selectors.
        if (debuggable) {
            Log.d(TAG,"done");
            if (!c.containsKey("photo")) {
                Elements elements = doc.getElementsByTag("img");
                int iii = 0;
                while (iii<elements.size()) {
                    Log.d(TAG,(iii++) + ":" + elements.get(iii-1).toString());
                }
            }
            if (isCancelled()) {
                return false;
            }
            if (!c.containsKey("desc")) {
                Elements metaTags = doc.getElementsByTag("meta");
                int jj = 0;
                while (jj<metaTags.size()) {
                    Log.d(TAG,(jj++) + ":" + metaTags.get(jj-1).toString());
                }

            }
        }

        System.gc();

        // Both keys exist at this point, so the page counts as found when either the title or the
        // description is non-blank.
        return (c.getAsString("title").trim().equals("") &&
                c.getAsString("desc").trim().equals(""))?false:true;
    }

    /* favoriにsave */
    private savedStatus_t put2Favori() {

        // Placeholder stored when the scraped title is blank; the language is chosen by ja.
        String no_title	= (ja)?"?^?C?g?????":"NO TITLE";

        String photo_url = "";

        if (c.containsKey("photo") && c.getAsString("photo") != null) {
            photo_url = c.getAsString("photo");
        }

        String title = "";

        if (c.containsKey("title") && c.getAsString("title") != null) {
            title = c.getAsString("title");
        }

        String url = "";

        if (c.containsKey("url") && c.getAsString("url") != null) {
            url = c.getAsString("url");
        }

        String desc = "";

        if (c.containsKey("desc") && c.getAsString("desc") != null) {
            desc = c.getAsString("desc");
        }

        Favori favo = new Favori(_act);
        if (debuggable) {
            Log.d(TAG,">>" + photo_url);
        }
        // The last argument is always passed as ""; a return value of zero or more counts as
        // success.
        int inserted = favo.SetFavoriteMisc((title.trim().equals(""))?no_title:title,
                url.trim(),
                photo_url.trim(),
                desc.trim(),
                "");
        // Host-to-site-name registration runs only in non-Japanese mode and only when a site name
        // was scraped. An unknown host (Sitten answers -1) inserts a new entry and a positive result
        // replaces the existing one.
        if (!ja) { // sitten registration for non-JA only
            String site = "";
            if (c.containsKey("site")) {
                site = c.getAsString("site");
            }
            if (site != null && !site.trim().equals("")) {
                URL pageUrl = null;
                try {
                    pageUrl = new URL(url);
                } catch (Exception e) {
                    Log.w(TAG,"can't extract url");
                    e.printStackTrace();
                }
                // The Sitten key is the host of the saved page URL after Sitten.removePrefix.
                String host = Sitten.removePrefix(pageUrl.getHost());
                if (host != null && !host.trim().equals("")) {
                    int sittenId = Sitten.isAnySitten(host, _ctx);
                    if (sittenId < 0) { // not known
                        int inse = Sitten.setSitten(host, site.trim(), _ctx);
                        if (debuggable) {
                            Log.d(TAG, String.format("inserted=%d",inse));
                        }
                    } else if (sittenId > 0) {
                        int updated = Sitten.replaceSittenNameWithURL(host, site, _ctx);
                        if (debuggable) {
                            Log.d(TAG, String.format("updated=%d", updated));
                        }
                    } else {
                        if (debuggable) {
                            Log.d(TAG, String.format("sitten returns %d,why ?",sittenId));
                        }
                    }
                }
            }
        }

        if (debuggable) {
            Log.d(TAG,String.format("done@put2Favori"));
        }
        return (inserted < 0)?savedStatus_t.failure:savedStatus_t.success;
    }

    /**
     * Runs on the UI thread before the worker starts.
     */
    @Override
    protected void onPreExecute() {
        inProgress = true;
        if (debuggable) {
            Log.d(TAG, "onPreExecute");
        }
    }

    /**
     * Runs on the UI thread in place of onPostExecute once the task is cancelled, so the result is
     * discarded and a long CANCELLED toast is shown.
     */
    @Override
    protected void onCancelled() {
        c.clear();

        if (debuggable) {
            Log.d(TAG, "onCancelled");
        }

        msgbox("CANCELLED",true);

        inProgress = false;
    }

    /**
     * Index 0 is the required page URL, and indexes 1 to 4 optionally override app_name,
     * RegisteredOK, RegisteredNG and inprogresss. Return codes: null for a non-http(s) URL, "1"
     * cancelled before scraping, "2" scraping failed, "3" cancelled after scraping, "5" save
     * failed, "0" saved.
     */
    @SuppressLint("DefaultLocale")
    @Override
    protected String doInBackground(String ... url) {
        if (debuggable) {
            Log.d(TAG, "doInBackGround");
        }

        String pageURL = url[0];										// 必須項目

        if (url.length > 1 && url[1] != null) {
            app_name = url[1];											// optional
        }
        if (url.length > 2 && url[2] != null) {
            RegisteredOK = url[2];										// optional : do
        }
        if (url.length > 3 && url[3] != null) {
            RegisteredNG = url[3];										// optional : undo
        }
        if (url.length > 4 && url[4] != null) {
            inprogresss = url[4];										// optional : working
        }
        if (pageURL != null &&
                (pageURL.toLowerCase().startsWith("http://") ||
                        pageURL.toLowerCase().startsWith("https://"))) {
            /*
             * 第1段階 : canceledの確認
             */
            if (isCancelled()) {
                inProgress = false;
                return "1";
            }
            /*
             * 第1.2段階 : scraping
             */
            if (!parsingHTML(pageURL)) {
                inProgress = false;
                return "2";
            }
            /*
             * 第2.0段階 : canceledの確認
             */
            if (isCancelled()) {
                inProgress = false;
                return "3";
            }
            /*
             * 第3段階 : favoriにsave
             */
            savedStatus_t ret = put2Favori();
            // The scraped values are dropped once saved, so getResult is empty after a completed
            // run.
            c.clear();
            inProgress = false;
            return (ret != savedStatus_t.failure)?"0":"5";
        } else {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer ... progress) {
    }

    /**
     * Only "0" counts as success; every other code, including null, shows the NG message.
     */
    @Override
    protected void onPostExecute(final String result) {
        if (debuggable) {
            Log.d(TAG, "onPostExecute:" + ((result==null)?"":result) + "#");
        }
        if (al != null) {
            al.dismiss();
            al = null;
        }
        msgbox(((result!=null&&result.equals("0"))?RegisteredOK:RegisteredNG),false);
        inProgress = false;
    }

    /**
     * Uses the application context; longterm selects LENGTH_LONG, otherwise LENGTH_SHORT.
     */
    private void msgbox(String message,boolean longterm) {
        Toast.makeText(_ctx, message, (longterm)?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the live map itself, whose content depends on when it is read, because the task
     * clears it after saving and on cancel.
     */
    public ContentValues getResult() {
        return c;
    }

    /**
     * True from onPreExecute until the task finishes or is cancelled.
     */
    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Lets the task act as a dialog's cancel listener. cancel(true) marks the task cancelled and
     * may interrupt the worker; the isCancelled checks then stop the work, and onCancelled runs
     * instead of onPostExecute.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        cancel(true);
    }

}
