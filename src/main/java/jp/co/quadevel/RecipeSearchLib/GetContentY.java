/*
 * Builds a YouTube Data API search URL for a keyword and fetches it off the UI thread, reporting
 * the raw response body through a GetContentYCallBack. getResults picks the Japanese or English
 * base URL, either of which a stored setting can replace. It adds the stored page token when
 * paging, a page size and a region, then puts the encoded keyword, optionally narrowed by up to
 * two site terms, in place of MARKER. The retreiveSearch task performs the GET and passes the
 * text, or an error string starting with "!!!ERROR!!!", to the callback in onPostExecute. cancel
 * stops the task started by the latest getResults call.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class GetContentY {

    final static int MAX_GET_COUNT = 1000;

    /**
     * getResults replaces this placeholder in the base URL with the URL-encoded keyword; any URL
     * taken from settings must contain it, because its index goes to replace without a check.
     */
    final static String MARKER = "##KW##";
    
    public final static String __SPOOF_UA_IPAD2__ = "Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53";

    final static String TAG = "GetContentY";
    
    /**
     * Sent as maxResults, so each request asks for at most 15 videos per page.
     */
    public final static int COUNT_PAR_INQUIRE = 15;
    public final static int ADDITIONAL_COUNT = 0;
    
    /**
     * Static, so constructing another instance replaces the converter that all instances share.
     */
    static CodeConvert codeconvert;
    int iCnt = 0;
    int iResponseCode = 0;
    int iCalories = 0;
    int iCookTime = 0;
    int iStart = 0;
    int iSiteExcluded = 0;
    String iSiteCategory = "0";
    Boolean NoSimilarSearch = true;
    boolean debuggable = false;
    String YOUTUBE_JP_URL = "https://www.googleapis.com/youtube/v3/search?"
    		+ "q=##KW##" 
    		+ "&part=snippet" 
    		+ "&order=relevance" 
    		+ "&regionCode=JP"
    		+ "&safeSearch=strict" 
    		+ "&type=video";

    String YOUTUBE_EN_URL = "https://www.googleapis.com/youtube/v3/search?"
    		+ "q=##KW##" 
    		+ "&part=snippet" 
    		+ "&order=relevance"
    		+ "&safeSearch=strict" + "&type=video";
    int phase;
    Context _context;

    String result = "";
    /**
     * The task started by the latest getResults call; cancel uses it, and each new search
     * overwrites it without cancelling the previous one.
     */
    private retreiveSearch rsch = null;

    private GetContentYCallBack backing;

    /**
     * Reads the calorie, cooking-time and site categories from CodeConvert only once, so later
     * preference changes need a new instance.
     */
    public GetContentY(Context context, GetContentYCallBack _backing) {
        this._context = context;
        codeconvert = new CodeConvert(_context);
        iCalories = codeconvert.GetCaloryCategory();
        iCookTime = codeconvert.GetCookingTimeCategory();
        iSiteCategory = codeconvert.GetSite(true);
        NoSimilarSearch = false;
        backing = _backing; // 呼び出し元を保存
        iSiteExcluded = 0;
        debuggable = MiscClass.isDebuggable(_context);
    }

    /**
     * Returns the stored setting named gettarget when it is non-null and non-empty, otherwise
     * staticdesignate; for example, with no "DEF_URLYTJA" setting the built-in Japanese URL stays
     * in use.
     */
    private String getSubstitute(String gettarget, String staticdesignate) {
        Boolean bf = true;

        Boolean bdebug = MiscClass.isDebuggable(_context);

        if (MiscClass.GetXXX(gettarget, "", _context) != null && (!(MiscClass
                .GetXXX(gettarget, "", _context).equals("")))) {
            bf = false;
        }

        if ((bdebug) && (!bf)) {
            Log.d("GetContentY/getSubstitu", "rtn="
                    + MiscClass.GetXXX(gettarget, "", _context));
        }
        if (!bf) {
            return MiscClass.GetXXX(gettarget, "", _context);
        }
        return staticdesignate;

    }

    /**
     * Does nothing unless bFroce is true; then it cancels the running request with interruption
     * and drops the reference.
     */
    public void cancel(Boolean bFroce) {
        if (bFroce) {
            if (rsch != null) {
                rsch.cancel(true);
                rsch = null;
                System.gc();
            }
        }
    }

    /**
     * Starts the request asynchronously and returns at once with the outer result field; the
     * response reaches the caller only through the callback.
     */
    public String getResults(String serchKeyword, int startrslt, Boolean ParamJP) {
        StringBuilder sb = new StringBuilder("");

        if (!serchKeyword.equals("")) {
            String redefine = MiscClass.reformatKW(serchKeyword);
            if (!redefine.equals("")) {
                serchKeyword = redefine;
            }
        }

        iStart = startrslt;

        // A negative start is treated as a new search, so the page token below is skipped as well.
        if (iStart < 0) {
            iStart = 0;
        }

        // The substituted value is written back to the field, so later calls fall back to the
        // previously substituted URL rather than the built-in one.
        YOUTUBE_JP_URL = getSubstitute("DEF_URLYTJA", YOUTUBE_JP_URL);
        YOUTUBE_EN_URL = getSubstitute("DEF_URLYTEN", YOUTUBE_EN_URL);

        Boolean bJP = MiscClass.isPrefLangJapanese();

        // The Japanese URL is used whenever the preferred language is Japanese; otherwise ParamJP
        // chooses between it and the English URL.
        if (bJP) {
            sb.append(YOUTUBE_JP_URL);
        } else {
            if (ParamJP) {
                sb.append(YOUTUBE_JP_URL);
            } else {
                sb.append(YOUTUBE_EN_URL);
            }
        }

        // The stored page token selects the next page; a new search (start 0) takes the first page, not the last search's next one.
        if (iStart > 0 && !getNextToken().equals("")) {
            sb.append("&pageToken=" + getNextToken());
        }
        
        sb.append("&maxResults=" + String.valueOf(COUNT_PAR_INQUIRE));
        
        // Under a non-Japanese preference, the region from CodeConvert is added unless it is
        // empty.
        if (!bJP) {
        	String sRegion = codeconvert.getDefaultRegionCode();
        	if (!(sRegion.equals(""))) {
        		sb.append("&regionCode=");
        		sb.append(sRegion);
        	}
        	
        }

        int iReplace = sb.toString().indexOf(MARKER);

        String sep = "";

        // GetKWY must return at least two entries, since both indexes are read without a length
        // check.
        String[] ytsite = codeconvert.GetKWY();

        try {
            String ajustsep = "";
            if (!ytsite[0].trim().equals("")) {
                ajustsep += ytsite[0].trim();
            }

            // the second site is joined to the first with "|"
            if (!ytsite[1].trim().equals("")) {
                sep = ((ajustsep.equals("")) ? "" : "|") + ytsite[1];
                sep = sep.trim();
            }

            // Example: keyword "curry" with sites "a" and "b" becomes "curry (a|b)"; with only "b"
            // it becomes "curry (b)"; with neither, the keyword is sent trimmed.
            if (ajustsep.equals("") && sep.equals("")) {
               serchKeyword = serchKeyword.trim();
            } else {
               serchKeyword = serchKeyword + " (" + (" " + ajustsep + sep).trim() + ")";
               serchKeyword = serchKeyword.trim();
            }

            // Encoding keeps the spaces, parentheses and "|" from breaking the query string; a
            // space, for instance, becomes "+".
            sb.replace(iReplace, iReplace + MARKER.length(),
                    URLEncoder.encode(serchKeyword, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sb.append("&key=");
        sb.append("YOUR_GOOGLE_API_KEY");

        if (debuggable) {
            Log.d(TAG, sb.toString());
        }

        // A fresh task is made per call because an AsyncTask can be executed only once.
        rsch = new retreiveSearch(_context, backing);
        String[] sStr = { sb.toString() };
        rsch.execute(sStr);

        return result;
    }

	/**
	 * Reads the page token stored under "DEFNEXTTOKEN"; getResults sends it only when it is
	 * non-empty and the start is positive.
	 */
	private String getNextToken() {
		return MiscClass.GetXXX("DEFNEXTTOKEN", "", _context);
	}

    private class retreiveSearch extends AsyncTask<String, Void, String> {

        String result = "";
        Context _context;
        private GetContentYCallBack backing; // 呼び出し元保存

        public retreiveSearch(Context _context, GetContentYCallBack _backing) {

            backing = _backing; // 呼び出し元を保存
            this._context = _context;
        }

        /**
         * readLine drops line breaks, so the lines are joined without them, which still leaves
         * JSON parseable; the stream is closed afterwards and a close failure is only logged.
         */
        public String readIt(InputStream stream, String encode)
                throws IOException, UnsupportedEncodingException {
            StringBuffer sbuff = new StringBuffer();
            BufferedReader breader = new BufferedReader(
                    new InputStreamReader(stream, encode));

            for (String cuLine = ""; (cuLine = breader.readLine()) != null;) {
                sbuff.append(cuLine);
            }

            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();

            }

            return sbuff.toString();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strSearchRelatedURL) {
        	// Records how far the request got (0 before opening, 1 after timeouts, 3 after
        	// connect, 4 after the status, 11 while reading the body) so error text shows where it
        	// stopped.
        	int phase = 0;
        	
            String rtn = "";
            if (strSearchRelatedURL.length > 0) {
                rtn = strSearchRelatedURL[0];
            }
            // An empty or missing URL returns an empty string, which onPostExecute reports as a
            // completed search with no data.
            if (rtn.equals("")) {
                return rtn;
            }

            URL proxyurl = null;

            try {
                proxyurl = new URL(rtn);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();

                Log.d("GetContentYretrieve(URL", ex.getLocalizedMessage() + "\n" + rtn + "\n"
                        + "phase=" + String.valueOf(phase) + "\n" + "class=" + ex.getClass().toString());
                // Returns the task's result field, still empty at this point, so a malformed URL
                // also reaches the callback as an empty completion.
                return result;
            }

            // Locking on the context makes tasks that share it run their requests one at a time.
            synchronized (_context) {
                HttpURLConnection conn = null;
                try {

                    try {
                        conn = (HttpURLConnection) proxyurl.openConnection();

                        // Ten-second limits for connecting and for reading, so a stalled server
                        // ends in an error string rather than a hang.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);

                        phase = 1;
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();
                        phase = 3;
                        try {
                            int response = conn.getResponseCode();
                            phase = 4;
                            // Only status 200 counts as success; any other status logs the code
                            // and prefixes the body with the error marker.
                            if (HttpURLConnection.HTTP_OK == response) {
                                phase = 11;
                                result = readIt(conn.getInputStream(), "UTF-8");
                            } else {
                                Log.d("GetContentY", "Status=" + String.valueOf(response));
                                result = "!!!ERROR!!! " + readIt(conn.getInputStream(), "UTF-8");
                            }
                        } catch (Exception ex) {
                            Log.d("GetContentY:retrieveSea", ex.getLocalizedMessage() + "\n" + rtn + "\n"
                                    + "phase=" + String.valueOf(phase) + "\n" + "class=" + ex.getClass().toString());
                            result = "!!!ERROR!!!" + ex.getLocalizedMessage() + "\n" + rtn + "\n"
                                    + "phase=" + String.valueOf(phase) + "\n" + "class=" + ex.getClass().toString();

                        }

                    } catch (Exception e) {

                        Log.d("GetContentY:retrieveSea", e.getLocalizedMessage() + "\n"
                                + rtn + "\n" + "phase=" + String.valueOf(phase)
                                + "\n" + "class=" + e.getClass().toString());
                        result = "!!!ERROR!!!" + e.getLocalizedMessage() + "\n" + rtn + "\n"
                                + "phase=" + String.valueOf(phase) + "\n" + "class=" + e.getClass().toString();
                    }

                } finally {
                    // Disconnect runs on success and failure alike, releasing the connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Failures are reported by onPostExecute, which still reports Done with the same
                // error text.
                return result;
            }
        }

        @Override
        protected void onPostExecute(final String result) {

            // Reads the task's own field, which holds the same text doInBackground returned; the
            // error prefix alone decides whether the failure call is made.
            if (this.result.startsWith("!!!ERROR!!!")) {
                backing.onGetContentYFailure(this.result);
            }
            backing.onGetContentYDone(this.result);

            super.onPostExecute(result);

        }
    }

}
