/*
 * Fetches text over HTTP on a background AsyncTask and passes its first two lines to a
 * GetAffiliateCallBack. GetAffiliates builds the request URL through MiscClass.reformParms and
 * starts the task; results arrive only through the callback, never through its return value.
 * doInBackground returns the response body on HTTP 200, or a string starting with "!!!ERROR!!!"
 * after a bad status or exception. onPostExecute splits that result into trimmed lines with
 * parseAffiliate before calling the callback.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetAffiliate {
    static final String TAG = "GetAffiliate";
    private final String AffiUrl = "http://affiliate.example/houseAd/ad.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__";

    int iResponseCode = 0;

    /**
     * Static, so each new GetAffiliate overwrites these for all instances, and GetAffiliates
     * always uses the callback and Context from the most recent constructor.
     */
    private static GetAffiliateCallBack backing = null;
    private static Context _context;

    public GetAffiliate(Context context, GetAffiliateCallBack _backing) {
        backing = _backing;
        _context = context;
    }

    /**
     * Returns null once the task is started, because the lines arrive later through the callback;
     * it returns a zero-length array only if creating or starting the task throws.
     */
    public String[] GetAffiliates() {
        int iIdx = 0;
        // The template is passed as both of reformParms' string arguments.
        String AffiUrlRef = MiscClass.reformParms(_context, AffiUrl, AffiUrl);
        try {
            new getAffiliate(_context, backing).execute(new String[]{AffiUrlRef});
        } catch (Exception e) {
            Log.d(TAG, "err=" + e.getLocalizedMessage());
            Log.d(TAG, "err=" + e.getClass().getName());
            String[] strM = new String[iIdx];
            return strM;
        }
        return null;
    }

    /**
     * Gives an empty array for null, empty or error-prefixed input. Otherwise, "a\r\nb \n" splits
     * into "a\r" and "b " (split drops the trailing empty piece), then trims to "a" and "b".
     */
    protected String[] parseAffiliate(String strData) {
        String[] strMessage = {};
        // The single-pass loop lets each rejected case break straight to the one return.
        do {
            if (strData == null) {
                break;
            }
            if (strData.equals("")) {
                break;
            }
            if (strData.startsWith("!!!ERROR!!!")) {
                break;
            }
            String[] its = strData.split("\n");
            for (int i = 0; i < its.length; i++) {
                its[i] = its[i].trim();
            }
            strMessage = its;
        } while(false);
        return strMessage;
    }


    private class getAffiliate extends AsyncTask<String, String, String> {

        /**
         * Starts empty and is returned unchanged when the URL cannot be parsed, so that case
         * reaches onPostExecute as an empty string rather than an error.
         */
        String result = "";
        private GetAffiliateCallBack backing;
        private Context __contexts = null;
        public getAffiliate(Context contexts, GetAffiliateCallBack backings) {
            this.backing = backings;
            this.__contexts = contexts;
        }
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "Reading");
            super.onPreExecute();
        }
        // Non-UI Thread
        protected String doInBackground(String... parms) {
            String strMessage = "";
            HttpURLConnection http = null;
            URL url = null;
            String strURL = "";
            int iPhase = 0;
            if (parms.length > 0) {
                strURL = parms[0];
            }
            if (strURL.equals("")) {
                return null;
            }

            if (!MiscClass.networkReachable(__contexts)) {
                // 通信可能かチェック
                return (strMessage);
            }
            try {
                url = new URL(strURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d(TAG + ":(URL)",
                        e.getLocalizedMessage() + "\n" + strURL
                                + "\nphase=" + String.valueOf(iPhase)
                                + "\nclass=" + e.getClass().toString());
                return result;
            } // 接続
            // Locking on the Context object makes tasks that share the same Context run their
            // requests one at a time.
            synchronized (__contexts) {
                try {
                    do {
                        http = (HttpURLConnection) url.openConnection();
                        // Connecting and reading each give up after 10 seconds, and a timeout ends
                        // in the IOException branch.
                        http.setConnectTimeout(10 * 1000);
                        http.setReadTimeout(10 * 1000);
                        // iPhase reaches 1, 3, 4 and 11 as the steps succeed and is written into
                        // the error text; for example phase=3 means connect succeeded but reading
                        // the status failed.
                        iPhase++; //1
                        http.setRequestMethod("GET");
                        http.setDoInput(true);
                        http.setInstanceFollowRedirects(true);			// うけきりリダイレクト
                        http.connect();
                        iPhase += 2; //3
                        int iStatus = http.getResponseCode();
                        iPhase++; //4
                        if (HttpURLConnection.HTTP_OK == iStatus) {
                            iPhase += 7; //11
                            result = MiscClass.readItt(http.getInputStream(),
                                    "utf-8");
                            break;
                        }
                        Log.e(TAG, "Status=" + String.valueOf(iStatus));
                        // Any status other than 200 becomes an error string, e.g. 404 gives
                        // "!!!ERROR!!!404", which parseAffiliate then turns into an empty array.
                        result = "!!!ERROR!!!" + String.valueOf(iStatus);

                        break;
                    } while (false);
                } catch (MalformedURLException e) {
                    Log.d("GetAffi:(MALURL):",
                            e.getLocalizedMessage() + "\n" + strURL
                                    + "\nphase=" + String.valueOf(iPhase)
                                    + "\nclass=" + e.getClass().toString());
                    result = "!!!ERROR!!!" + e.getLocalizedMessage() + "\n" + strURL
                            + "\nphase=" + String.valueOf(iPhase)
                            + "\nclass=" + e.getClass().toString() + "\n" + e.toString();
                } catch (IOException e) {
                    Log.d("GetAffi:(IOEXC):",
                            e.getLocalizedMessage() + "\n" + strURL
                                    + "\nphase=" + String.valueOf(iPhase)
                                    + "\nclass=" + e.getClass().toString());
                    result = "!!!ERROR!!!" + e.getLocalizedMessage() + "\n" + strURL
                            + "\nphase=" + String.valueOf(iPhase)
                            + "\nclass=" + e.getClass().toString() + "\n" + e.toString();
                } catch (Exception e) {
                    Log.d("GetAffi:(?):",
                            e.getLocalizedMessage() + "\n" + strURL
                                    + "\nphase=" + String.valueOf(iPhase)
                                    + "\nclass=" + e.getClass().toString());
                    result = "!!!ERROR!!!" + e.getLocalizedMessage() + "\n" + strURL
                            + "\nphase=" + String.valueOf(iPhase)
                            + "\nclass=" + e.getClass().toString() + "\n" + e.toString();
                } finally {
                    // Runs on every path, including after a successful read, so each connection is
                    // closed before the result is returned.
                    if (http != null) {
                        http.disconnect();
                    }
                }

                // An error result is reported by onPostExecute on the UI thread, which still calls
                // onGetAffiliateDone with empty strings for the same error.
                return result;
            }
        }
        /**
         * Runs on the UI thread. Only the first two lines are used, as strZip then strMsg. Fewer
         * than two lines give two empty strings. An error result calls onGetAffiliateFailure first.
         */
        protected void onPostExecute(final String strResult) {
            String[] sRet;

            Log.d(TAG, "READ");
            sRet = parseAffiliate(strResult);
            // A null result skips the failure callback but still reaches onGetAffiliateDone with
            // two empty strings.
            if (strResult != null && strResult.startsWith("!!!ERROR!!!")) {
                backing.onGetAffiliateFailure("", "");
            }
            if (sRet.length >= 2) {
                backing.onGetAffiliateDone(sRet[0], sRet[1]);
            } else {
                backing.onGetAffiliateDone("", "");
            }
            super.onPostExecute(strResult);
        }
    }
}
