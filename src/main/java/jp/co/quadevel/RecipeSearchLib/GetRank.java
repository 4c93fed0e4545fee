/*
 * Downloads a ranking list over HTTP GET on an AsyncTask and hands it to a GetRankCallBack as an
 * array of trimmed lines. GetRanks reads the ranking URL from MiscClass and starts a getRank task.
 * The task reads the response body as UTF-16 while holding the context's monitor, and
 * onPostExecute runs parseRanking on the text before calling onGetRankDone. Context and callback
 * live in static fields, so the last constructed GetRank supplies both. Any failure yields an
 * empty array, never null.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*
 * ランキングをHTTP GETで取得するためのクラス。
 * AsyncTaskを使ってGETアクセスを非同期で実行する。
 * 自身でAsyncTaskから派生させたgetRankクラスを作っている。
 */
public class GetRank {
	
	//静的メンバ定義
	private static Context _context;
	private static GetRankCallBack backing;
	
	static final String TAG = "getRank";
	int iResponseCode = 0;

	public  GetRank(Context context, GetRankCallBack Backing) {
		backing = Backing;
		_context = context;
	}
	//=========================================
    public String[] GetRanks (){
    	// Returns null once the task has started; only a failure to start it returns an empty
    	// array, and the ranking itself comes only through the callback.
    	String[] rtn = null;
        String rank_url = MiscClass.getRankURL(_context);
        try {
        	new getRank(_context, backing).execute(rank_url);

        } catch (Exception ex) {
			Log.d(TAG, "err=" + ex.getLocalizedMessage ());
			Log.d(TAG, "err=" + ex.getClass().getName());
			rtn = new String[0];
		}
		return rtn;
    }
	/**
	 * Splits on newline and trims each line, so CRLF line ends lose their trailing carriage
	 * return: "a \r\nb" gives ["a", "b"]. Null, empty and !!!ERROR!!! text give an empty array.
	 */
	protected String[] parseRanking(String rtn) {
		if (( rtn == null) || (rtn.equals(""))) {
			return new String[0];
		}
		if (rtn.startsWith("!!!ERROR!!!")) {
			return new String[0];
		}
		//まず改行コードで分解する。
		String[] rankList = rtn.split("\n");
		for(int i = 0; i < rankList.length; i++) {
			rankList[i] = rankList[i].trim();			//前後のスペースを取り除く
		}
		return rankList;
	}
	//=========================================
	private class getRank extends AsyncTask<String, String, String>{
		String result = "";
		private GetRankCallBack backing;
		private Context __contexts;

    	public getRank(Context context, GetRankCallBack Backing) {
	        super();

	        this.backing = Backing;
	        this.__contexts = context;
    	}
    	protected void onPreExecute() {
    		Log.d(TAG, "読み込み中");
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
    			// The null returned here is turned into an empty array by parseRanking.
    			return null;
    		}
			if (MiscClass.networkReachable(__contexts) == false) {					//ネットワークにアクセス出来なければ終了。
				return "";
			}
    		URL url = null;
    		HttpURLConnection conn = null;

			try {
				url = new URL(targetURL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.d("getRank:(URL)", e.getLocalizedMessage() + "\n"+targetURL+"\nphase="+ String.valueOf(phase) + "\nclass="+e.getClass().toString());
				return result;
			}
    		// Holding the monitor of the Context serializes this request with any other task that
    		// locks the same object, such as GetRecommend's fetch when it is given the same
    		// Context.
    		synchronized(__contexts) {
				try {// HttpURLConnectionのインスタンス生成
			    	conn = (HttpURLConnection) url.openConnection();
			    	// タイムアウト設定
			    	conn.setConnectTimeout(10000);
			    	conn.setReadTimeout(10000);

			    	phase = 1;
			    	// リクエストメソッド
					conn.setRequestMethod("GET");

					// リダイレクトを自動で許可する設定
					conn.setDoInput(true);
					conn.setInstanceFollowRedirects(true);

					// 接続
					conn.connect();
					phase = 3;
					// レスポンスを受け取る
					int status = conn.getResponseCode();
			    	phase = 4;
					if (HttpURLConnection.HTTP_OK == status) {
						phase = 11;
						// The ranking body is decoded as UTF-16, unlike the UTF-8 used by the
						// other fetches.
						result = MiscClass.readItt(conn.getInputStream(), "utf-16");
					} else {
						Log.e("getRank", "Status="+String.valueOf(status));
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
					if (conn != null)
						conn.disconnect();
					url = null;
					conn = null;
				}
				//==========================================
				if( result.startsWith("!!!ERROR!!!") ) {
					// Runs on the worker thread and passes an empty array, not the error text;
					// onGetRankDone then follows with an empty array too.
					backing.onGetRankFailure(new String[0] );
				}

				return result;
    		}
		}
		protected void onPostExecute(String result) {
			Log.d(TAG, "読み込み");
			backing.onGetRankDone(parseRanking(result)); //呼び出し元に結果を通知
			super.onPostExecute(result);
		}
	}
}
