/*
 * Fetches a page as text over HTTP GET on a background AsyncTask and reports it through a
 * getHTMLCallBack. The constructor stores the context, URL and callback in static fields, so
 * whichever GetHTML was constructed last supplies the values that getHTML passes on. getHTML
 * checks the URL scheme and starts a geHTML task. The page body, or an error string beginning with
 * !!!ERROR!!!, arrives later in onGetHTMLDone on the UI thread, and failures are also reported
 * earlier through onGetHTMLFailure from the worker thread.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetHTML {
	private static Context _context;
	private static getHTMLCallBack backing;

	private static String _URL;
	static final String TAG = "getHTML";
	int iResponseCode = 0;

	/**
	 * These values go into fields shared by every GetHTML, so if two instances are built before
	 * either calls getHTML, both fetch the later URL and notify the later callback.
	 */
	public  GetHTML(Context context, String url, getHTMLCallBack Backing) {
		backing = Backing;
		_context = context;
		_URL = url;
	}
	//=========================================
    public String getHTML (){
    	// Always returns the empty string, because the fetched text is delivered only through the
    	// callback.
    	String rtn = "";
        if ( _URL == null )
        	return "";
        // Only http and https URLs, in any letter case, start a fetch; anything else returns at
        // once and no callback is called.
        if ( !(_URL.toLowerCase().startsWith("http://") || _URL.toLowerCase().startsWith("https://"))) {
        	return "";
        }

        try {
        	new geHTML(_context, backing).execute(_URL);
        } catch (Exception ex) {
			Log.d(TAG, "err=" + ex.getLocalizedMessage ());
			Log.d(TAG, "err=" + ex.getClass().getName());
		}
		return rtn;
    }
	//=========================================
	private class geHTML extends AsyncTask<String, String, String>{
		String result = "";
		private getHTMLCallBack backing;
		private Context __contexts;

    	public geHTML(Context context, getHTMLCallBack Backing) {
	        super();

	        this.backing = Backing;
	        this.__contexts = context;
    	}
    	protected void onPreExecute() {
    		if (MiscClass.isDebuggable(__contexts)) {
	    		Log.d(TAG, "読み込み中");
    		}
    		super.onPreExecute();
    	}
		@Override
		protected String doInBackground(String... params) {

			int phase;
			phase = 0;
    		String targetURL				= "";
    		if( params.length > 0 )
    			targetURL				= params[0];		//検索URL
    		else
    			targetURL				= "";

    		if( targetURL.equals("") ) {											//URLが指定されていない場合は終わる。
    			return "";
    		}
			// Returning an empty string here still reaches onPostExecute, so onGetHTMLDone
			// receives an empty string rather than an error marker.
			if (MiscClass.networkReachable(__contexts) == false) {					//ネットワークにアクセス出来なければ終了。
				return "";
			}
    		URL url = null;
    		HttpURLConnection conn = null;

			try {
				url = new URL(targetURL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.d("getHTML:(URL)", e.getLocalizedMessage() + "\n"+targetURL+"\nphase="+ String.valueOf(phase) + "\nclass="+e.getClass().toString());
				return result;
			}
			try {// HttpURLConnectionのインスタンス生成
		    	conn = (HttpURLConnection) url.openConnection();
		    	// タイムアウト設定
		    	conn.setConnectTimeout(10000);
		    	conn.setReadTimeout(10000);
		    	// phase records how far the request got and is written into each error message: 1
		    	// after the timeouts are set, 2 after connect, 3 after the status arrives, 11
		    	// while the body is read; a connect timeout, for example, reports phase=1.
		    	phase = 1;
		    	// リクエストメソッド
				conn.setRequestMethod("GET");
				// リダイレクトを自動で許可する設定
				conn.setDoInput(true);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty( "Content-Length", "0" );
				conn.setRequestProperty( "Content-type", "text/html;charset=utf-8" );

				// 接続
				conn.connect();
				phase = 2;
				// レスポンスを受け取る
				int status = conn.getResponseCode();
				phase = 3;
				if (HttpURLConnection.HTTP_OK == status) {
					phase = 11;
					result = MiscClass.readItt(conn.getInputStream(), "utf-8");
				} else {
					Log.e("getHTML", "Status="+String.valueOf(status));
					// A non-200 status becomes a marker string such as !!!ERROR!!!404, which the
					// callback receives in place of the page.
					result = "!!!ERROR!!!"+String.valueOf(status);
				}
			} catch (MalformedURLException e) {
				Log.d("GetNotice:(MALURL):",  e.getLocalizedMessage() + "\n"+targetURL+"\nphase="+ String.valueOf(phase) + "\nclass="+e.getClass().toString());
				result = "!!!ERROR!!!"+ e.getLocalizedMessage() + "\n"+targetURL+"\nphase="+ String.valueOf(phase) + "\nclass="+e.getClass().toString() + "\n" + e.toString();
			} catch (IOException e) {
				Log.d("GetNotice:(IOEXC):", e.getLocalizedMessage() + "\n"+targetURL+"\nphase="+ String.valueOf(phase) + "\nclass="+e.getClass().toString());
				result = "!!!ERROR!!!"+ e.getLocalizedMessage() + "\n"+targetURL+"\nphase="+ String.valueOf(phase) + "\nclass="+e.getClass().toString()+ "\n" + e.toString();
			} catch (Exception e) {
				Log.d("GetNotice:(?):",  e.getLocalizedMessage() + "\n"+targetURL+"\nphase="+ String.valueOf(phase) + "\nclass="+e.getClass().toString());
				result = "!!!ERROR!!!"+ e.getLocalizedMessage() + "\n"+targetURL+"\nphase="+ String.valueOf(phase) + "\nclass="+e.getClass().toString()+ "\n" + e.toString();
			} finally {
				// The connection is released on both the success and the error paths.
				if (conn != null)
					conn.disconnect();
				url = null;
				conn = null;
			}
			//==========================================
			if( result.startsWith("!!!ERROR!!!") ) {

				// This runs on the worker thread, before onPostExecute, so on failure the caller
				// is notified twice: here, and again in onGetHTMLDone with the same string.
				backing.onGetHTMLFailure( result );
			}

			return result;
		}
		protected void onPostExecute(String result) {
			if (MiscClass.isDebuggable(__contexts)) {
				Log.d(TAG, "読み込み");
			}

			backing.onGetHTMLDone(result); //呼び出し元に結果を通知
			super.onPostExecute(result);
		}
	}
}
