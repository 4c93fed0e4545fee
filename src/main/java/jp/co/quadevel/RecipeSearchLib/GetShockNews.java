/*
 * Downloads a tab-separated news feed in the background and hands the parsed rows to a callback.
 * GetShocks builds a locale-specific URL through getLang and getShockNewsURL, then starts a
 * getShock task. The task's doInBackground downloads the text, and its onPostExecute validates it
 * with checkData and parses it. It then calls onGetShockNewsDone or onGetShockNewsFailure. The
 * context and callback are static, so each construction overwrites what every instance's GetShocks
 * later reads. parse also saves the feed's first line in strDate, which is passed to the callback,
 * and may add a fixed ad row.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*食ログの速報を取得するクラス*/
@SuppressLint("DefaultLocale")
public class GetShockNews {

    static final String TAG = "getShockNews";
    /* フィールド */
    private static Context context = null;
    /**
     * Title field of the ad row built from adLine, public so it can be compared against row
     * titles.
     */
    public static final String __SHOCKNEWS_AD__ = "[[[レシピサーチお"+"すすめ]]]";
    /**
     * getShockNewsURL appends the getLang code, ".txt?" and a query string to this base.
     */
    private final String shockNewsUrlBase=
    "https://news.example/shoku-news/shoku-";
    /**
     * parse inserts the ad row mid-list only when its loop index equals this value, so shorter
     * feeds get it in the last slot instead.
     */
    private final int adLocation = 99990;
    /**
     * Uses the same tab-separated six-field layout as feed rows: date, url, an empty image field,
     * title, agent and desc.
     */
    private final String adLine=
            "2099/01/01 00:00:00\thttps://news.example/recommend/jp.asp"+
            "\t\t"+
            GetShockNews.__SHOCKNEWS_AD__+"\tRecipeSearch\t"+"お"+"すすめキッチングッズ";
    /**
     * Filled by parse from the feed's first line and passed as the second callback argument.
     */
    protected String strDate="";
    private static GetShockNewsCallback backing = null;

    private boolean debuggable = false;
    private boolean japanese = true;

    int iResponseCode = 0;

    /* コンストラクタ */
    public GetShockNews(Context context,GetShockNewsCallback cbg) {
        // Stored statically, so the most recent constructor call decides which callback and
        // context later requests use.
        backing = cbg;

        GetShockNews.context = context;
        debuggable = MiscClass.isDebuggable(context);
        japanese = MiscClass.isPrefLangJapanese();
        strDate="";
    }

    /*
    *----------------------------------------------
    * text内にregexpの文字列が含まれているかチェックする。
    *----------------------------------------------*/
    private Boolean containsText(String text,String regexp)
    {
        Boolean ret = false;

        // Null or empty input in either argument yields false; otherwise this is a plain substring
        // test, not a regular expression.
        if(text==null || regexp==null) return ret;
        if(text.equals("") || regexp.equals(""))
        {
            return ret;
        }

        ret = (text.contains(regexp));

        return ret;
    }

    /*
    *----------------------------------------------
    *　ネットワークから読み込んだデータの内容をチェックする。
    *----------------------------------------------*/
    private Boolean checkData(String record)
    {

        // Null comes from a task that had no URL, and "" from one with no network or a malformed
        // URL; both are rejected here.
        if(record==null || record.trim().equals(""))
        {
            return false;
        }

        // The character class accepts "/" or "-" as a separator, so "2024/05/01…" and "2024-11-…"
        // both match on year, separator, month and separator.
        Pattern pPronto = Pattern.compile("^20[0-9][0-9][\\///-][01]+[0-9][\\///-]");
        String strBuff = record;
        // One leading character is dropped when the text does not start with "20", matching the
        // same strip parse applies to strDate.
        if(!record.startsWith("20"))
        {
            strBuff = record.substring(1);
        }

        Matcher mchr = pPronto.matcher(strBuff);

        if (!mchr.find())
        {
            // Three leading digits are treated as an HTTP status text and logged as a request
            // error; any other mismatch is logged as invalid data, and both cases return false. An
            // "!!!ERROR!!!…" result becomes "!!ERROR!!!…" after the strip and so fails both tests.
            pPronto = Pattern.compile("^\\d{3}");
            Matcher mchr1 = pPronto.matcher(strBuff);
            if(mchr1.find())
            {
                Log.e(TAG,String.format("GetShockNews:HTTP Request Error=%s",strBuff));
                return false;
            }
            Log.d(TAG,"#"+strBuff.substring(0,Math.min(100,strBuff.length()))+"#");
            Log.d(TAG,"#"+strBuff.substring(0,Math.min(3,strBuff.length()))+"#");
            Log.d(TAG,"#"+strBuff.substring(0,Math.min(4,strBuff.length()))+"#");
            Log.e(TAG,String.format("GetShockNews:Response Data InValid =%s",strBuff));
        }
        else
        {
            return true;
        }

        return false;
    }   /*checkData*/

    /*
    *----------------------------------------------
    *　広告データを返す。
    *----------------------------------------------*/
    private ContentValues getAdLine()
    {
        // adLine has no trailing empty fields, so the split always yields all six parts. This row
        // is keyed "date", whereas feed rows from parse use "RegDate".
        ContentValues wanpakuAds = new ContentValues();
        String[] contents = adLine.split("\t");
        wanpakuAds.put("date", contents[0].trim());
        wanpakuAds.put("url", contents.length > 1 ? contents[1].trim() : "");
        wanpakuAds.put("image", contents.length > 2 ? contents[2].trim() : "");
        wanpakuAds.put("title", contents.length > 3 ? contents[3].trim() : "");
        wanpakuAds.put("agent", contents.length > 4 ? contents[4].trim() : "");
        wanpakuAds.put(
                "desc",
                contents.length > 5 ? contents[5].trim() : ""
        );

        return wanpakuAds;
    }

    /*
    *----------------------------------------------
    *　速報データ取得用のURLを生成する。
    *----------------------------------------------*/
    private String getShockNewsURL()
    {
        // Produces base + language code + ".txt?" + whatever MiscClass.reformParms returns for the
        // parameter template, e.g. "…/shoku-en-us.txt?…".
        StringBuffer 	strbuf = new StringBuffer();
        strbuf.append(shockNewsUrlBase);
        strbuf.append(getLang());
        strbuf.append(".txt?");
        strbuf.append(MiscClass.reformParms(context, "ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__"
                ,"ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__"));

        if(debuggable) Log.d(TAG, "url=" + strbuf.toString());
        return strbuf.toString();
    }   /*getShockNewsURL*/

    /*
    *----------------------------------------------
    *　ネットワークから速報ニュースデータを読み込む。
    *----------------------------------------------*/
    public String[] GetShocks()
    {
        // Returns null when the task starts and an empty array only if starting it throws; the
        // data itself arrives later through the callback. AsyncTask.execute must be called on the
        // UI thread.
        String url = getShockNewsURL();
        try
        {
            new getShock(context,backing).execute(url);
        } catch (Exception e)
        {
            Log.e(TAG, "err=" + e.getLocalizedMessage());
            Log.e(TAG,"err=" + e.getClass().getName());
            return (new String[0]);

        }
        return null;
    }

    /*
    *----------------------------------------------
    *　照会すべきショックニュースの言語を返す。
    *----------------------------------------------*/
    public String getLang()
    {
        // Maps the default locale's language and country to a feed suffix. For example, ja/JP
        // gives "ja-us", en/GB gives "en-uk" and fr/CA gives "fr-fr_CA". Region tests use
        // substrings, and unlisted languages fall back to "ja-us" or "en-us" depending on
        // MiscClass.isPrefLangJapanese.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        String region = Locale.getDefault().getCountry().toLowerCase();

        if(debuggable) Log.d(TAG, String.format("lang=%s,REGION=%s",lang,region));

        if(lang.equals("ja"))
        {
            // For Japanese, only a US or JP region gives "ja-us" directly; other regions follow
            // the preference check.
            if(containsText(region,"us") || containsText(region,"jp"))
            {
                lang = "ja-us";
            }
            else
            {
                if(MiscClass.isPrefLangJapanese())
                {
                    lang = "ja-us";
                }
                else
                {
                    lang = "en-us";
                }
            }
        }
        else
        if(lang.equals("en"))
        {
            if(	containsText(region,"gb") ||
                containsText(region,"au") ||
                containsText(region,"nz"))
            {
                lang = "en-uk";
            }
            else
            if(	containsText(region,"ca"))
            {
                lang = "en-ca";
            }
            else
            {
                lang = "en-us";
            }
        }
        else
        if(lang.equals("fr"))
        {

            if(	containsText(region,"ca"))
            {
                lang = "fr-fr_CA";
            }
            else
            {
                lang = "fr-fr";
            }
        }
        else
        if(lang.equals("de"))
        {
            lang = "de-de";
        }
        else
        if(lang.equals("it"))
        {
            lang = "it-it";
        }
        else
        if(lang.equals("es"))
        {
            if(	containsText(region,"ar"))
            {
                lang = "es-es_ar";
            }
            else
            {
                lang = "es-es";
            }
        }
        else
        if(lang.equals("ko"))
        {
            lang = "ko-kr";
        }
        else
        if(lang.equals("nl"))
        {
            lang = "nl-nl_nl";
        }
        else
        if(lang.equals("pt-pt"))
        {
            if(	containsText(region,"_br"))
            {
                lang = "pt-BR-pt-BR_br";
            }
            else
            {
                lang = "pt-PT-pt-PT_pt";
            }
        }
        else
        if(lang.equals("pt"))
        {
            if(	containsText(region,"br"))
            {
                lang = "pt-BR-pt-BR_br";
            }
            else
            {
                lang = "pt-PT-pt-PT_pt";
            }
        }
        else
        if(lang.equals("hi"))
        {
            lang = "hi-hi_in";
        }
        else
        if(lang.equals("no"))
        {
            lang = "no-no_no";
        }
        else
        if(lang.equals("ru"))
        {
            lang = "ru-ru_ru";
        }
        else
        if(lang.equals("sv"))
        {
            lang = "sv-sv_se";
        }
        else
        if(lang.equals("ar"))
        {
            // Arabic gets its own feed only when the region contains "me"; otherwise it falls back
            // like an unlisted language.
            if(	containsText(region,"me"))
            {
                lang = "ar-ar_me";
            }
            else
            {
                if(MiscClass.isPrefLangJapanese())
                {
                    lang = "ja-us";
                }
                else
                {
                    lang = "en-us";
                }
            }
        }
        else
        if(lang.equals("iw"))
        {
            lang = "iw-iw_il";
        }
        else
        if(containsText(lang,"zh"))
        {
            if(	containsText(region,"tw"))
            {
                lang = "zh-tw-tw";
            }
            else if(containsText(region,"cn"))
            {
                lang = "zh-CN-cn";
            }
            else
            {
                if(MiscClass.isPrefLangJapanese())
                {
                    lang = "ja-us";
                }
                else
                {
                    lang = "en-us";
                }
            }
        }
        else
        {
            if(MiscClass.isPrefLangJapanese())
            {
                lang = "ja-us";
            }
            else
            {
                lang = "en-us";
            }
        }

        return lang;
    }

    /*
    *----------------------------------------------
    *　非同期のスレッド
    *----------------------------------------------*/
    private class getShock extends AsyncTask<String, String, String>
    {
        String result="";
        /**
         * The callback is captured when the task is created, so a later GetShockNews construction
         * does not redirect a task already running.
         */
        private GetShockNewsCallback backing = null;
        private Context __contexts = null;

        /* コンストラクタ */
        public getShock(Context context,GetShockNewsCallback cbg)
        {
            this.backing = cbg;
            __contexts = context;
        }

        /**
         * 非同期で実行するタスクの前処理を実装します。<br>
         * タスクの開始前にUIスレッドで呼び出されます
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute()
        {
            if (debuggable) Log.d(TAG,"読み込み中");
            super.onPreExecute();
        }   /* onPreExecute */

        /**
         * 非同期で実行するタスクです。
         *
         * @param params 引数
         * @return 取得したデータを返却
         * @see android.os.AsyncTask#doInBackground(Object[])
         */
        @Override
        protected String doInBackground(String... params) {
            String url = "";
            HttpURLConnection urlConnection = null;
            URL rurl = null;
            int phase = 0;
            String result = "";

            // With no URL, null is returned, and onPostExecute then reports failure through
            // checkData.
            if(params.length>0) url = params[0];
            if (url.equals("")) return null;

            //ネットにつながるかどうか。
            if (!MiscClass.networkReachable(__contexts))
            {
                return "";
            }

            try
            {
                rurl = new URL(url);
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                Log.d(TAG + ":(URL)", e.getLocalizedMessage() + "\n" + url + "\n" +
                        "phase=" + String.valueOf(phase) + "\n" +
                        "class=" + e.getClass().toString());
                return result;
            }

            // Locks on the shared Context, so downloads from tasks holding the same Context object
            // run one at a time.
            synchronized (__contexts)
            {
                //同期ブロック。
                try
                {
                    urlConnection = (HttpURLConnection) rurl.openConnection();
                    // Each timeout is 10 seconds, for connecting and for reading.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    // phase records how far the request got (0 before opening, 1 configured, 2
                    // connected, 11 status read) and is included in the error text.
                    phase = 1;
                    urlConnection.setRequestMethod("GET");

                    urlConnection.setDoInput(true);

                    urlConnection.setInstanceFollowRedirects(true);

                    urlConnection.connect();
                    phase = 2;
                    int nStatus = urlConnection.getResponseCode();
                    phase = 11;
                    // Only status 200 reads the body, decoded as UTF-8. Any other status yields,
                    // e.g., "!!!ERROR!!!404".
                    if (200 == nStatus) {
                        result = MiscClass.readItt(urlConnection.getInputStream(), "utf-8");

                    } else
                    {
                        Log.e(TAG, "Status=" + String.valueOf(nStatus));
                        result = "!!!ERROR!!!" + String.valueOf(nStatus);
                    }
                }
                catch (MalformedURLException e)
                {
                    Log.e(TAG + "(MALURL):", e.getLocalizedMessage() + "\n" + url + "\n" +
                            "phase=" + String.valueOf(phase) + "\n" +
                            "class=" + e.getClass().toString());
                    result = "!!!ERROR!!!" + e.getLocalizedMessage() + "\n" + url + "\n" +
                            "phase=" + String.valueOf(phase) + "\n" +
                            "class=" + e.getClass().toString() + "\n" +
                            e.toString();
                } catch (IOException e)
                {
                    Log.e(TAG + ":(IOEXC):", e.getLocalizedMessage() + "\n" + url + "\n" +
                            "phase=" + String.valueOf(phase) + "\n" +
                            "class=" + e.getClass().toString());
                    result = "!!!ERROR!!!" + e.getLocalizedMessage() + "\n" + url + "\n" +
                            "phase=" + String.valueOf(phase) + "\n" +
                            "class=" + e.getClass().toString() + "\n" +
                            e.toString();
                } catch (Exception e)
                {
                    Log.e(TAG + ":(?):", e.getLocalizedMessage() + "\n" + url + "\n" +
                            "phase=" + String.valueOf(phase) + "\n" +
                            "class=" + e.getClass().toString());
                    result = "!!!ERROR!!!" + e.getLocalizedMessage() + "\n" + url + "\n" +
                            "phase=" + String.valueOf(phase) + "\n" +
                            "class=" + e.getClass().toString() + "\n" +
                            e.toString();

                } finally
                {
                    // Runs on success and on every caught exception, so the connection is always
                    // released.
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // The "!!!ERROR!!!" marker fails checkData, so onPostExecute reports the failure
                // on the UI thread.
            }
            return result;
        }
        /**
         * 非同期で実行するタスクの後処理を実装します。<br>
         * タスク完了時にUIスレッドで呼び出されます。<br>
         * タスクの返り値は本メソッドの引数に引き継がれます。
         * @param result 返り値
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(String result) {

            if (debuggable) Log.d(TAG, "読み込み終了");

            // Runs on the UI thread. Java evaluates arguments left to right, so parse(result) sets
            // strDate before strDate is read for the second argument.
            if (checkData(result))
            {
                backing.onGetShockNewsDone(parse(result), strDate);
            }
            else
            {
                // Failure always reports a null array and an empty string.
                backing.onGetShockNewsFailure(null,"");
            }
            super.onPostExecute(result);
        }   /* onPostExecute */

    }

    /*
    *----------------------------------------------
    *　要求して帰ってきたネットワークデータを解析する。
    *----------------------------------------------*/
    protected ContentValues[] parse(String data)
    {
        // Null, empty or error-marked input yields an empty array instead of null.
        if(data==null || data.equals(""))
        {
            return new ContentValues[0];
        }
        String buff;
        String content[] = null;
        if(data.startsWith("!!!ERROR!!!"))
        {
            return new ContentValues[0];
        }
        buff=data;
        content = buff.split("\n");
        if(debuggable) Log.d(TAG,"hone="+ String.valueOf(content.length));

        if(content==null || content.length<1)
        {
            return new ContentValues[0];
        }

        // 1行目は日付、残りの行と末尾の広告枠の分を確保する
        ContentValues wanpaku[] = new ContentValues[content.length];
        // Strips one leading character unless the trimmed first line starts with "20", then trims,
        // e.g. " 2024/05/01 " becomes "2024/05/01".
        strDate = content[0].trim().startsWith("20")?content[0]:content[0].substring(1);
        strDate=strDate.trim();

        int adf=0;
        for(int i=0;i<content.length-1;i++)
        {
            if(i==adLocation)
            {
                wanpaku[i]=getAdLine();
                adf++;
            }
            // Blank lines leave null slots, so consumers must skip nulls. For example, "d\na\n\nb"
            // gives slots a, null, b, then the ad.
            if(content[i+1].trim().equals(""))
            {
                wanpaku[i+adf] = null;
                continue;
            }
            ContentValues wanpakuContents = new ContentValues();
            String[] contents = content[i+1].split("\t");
            wanpakuContents.put("RegDate", contents[0].trim());
            wanpakuContents.put("url", contents.length > 1 ? contents[1].trim() : "");
            wanpakuContents.put("image", contents.length > 2 ? contents[2].trim() : "");
            wanpakuContents.put("title", contents.length > 3 ? contents[3].trim() : "");
            wanpakuContents.put("agent", contents.length > 4 ? contents[4].trim() : "");
            wanpakuContents.put("desc",contents.length > 5 ? contents[5].trim() : "");

            wanpaku[i+adf] = wanpakuContents;
        }
        // Without the mid-list ad, Japanese users get the ad in the final slot; for others that
        // slot stays null.
        if(japanese && adf == 0)
        {
            wanpaku[wanpaku.length-1]=getAdLine();
        }

        return wanpaku;
    }

}
