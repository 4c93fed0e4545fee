/*
 * Fetches recommended recipes as one UTF-8 text over HTTP GET and delivers it to a
 * GetRecommendCallBack. getResults starts a retreiveSearch task, which reads MiscClass's recommend
 * URL while holding the context's monitor and stores the body in the task's own result field.
 * doInBackground then returns an empty string, and onPostExecute reads that field to choose
 * between the done and failure callbacks. cancel(true) stops a running task. Creating an instance
 * also replaces the static CodeConvert shared by all instances.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*
 * おすすめレシピを取得するクラス
 * 
 */

public class GetRecommend{

	public static final int ADDITIONAL_COUNT = 0;
	/**
	 * With ADDITIONAL_COUNT at 0, this is 15.
	 */
	public static final int COUNT_PAR_INQUIRE = 15 + ADDITIONAL_COUNT;		//検索のたびに増やしていく数
	static final int MAX_GET_COUNT = 1000;
	//**********************************************************************************************************************************************************
	static CodeConvert codeconvert;					//ＪＳＯＮ変換のため追加
	Context _context;
	private GetRecommendCallBack backing;

	//**********************************************************************************************************************************************************
	static final String TAG = "GetRecommend";

	int iCnt = 0;
	Boolean NoSimilarSearch = true;						//似ているものを検索しない場合
	String result = "";

	private retreiveSearch rsch = null;
	int i;
	public static final String __SPOOF_UA_IPAD2__ = "Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53";

	//**********************************************************************************************************************************************************
	//コンストラクタ
	public GetRecommend(Context context, GetRecommendCallBack Backing) {
		_context				= context;
		// codeconvert is static, so each new GetRecommend replaces the converter seen by every
		// other instance.
		codeconvert 			= new CodeConvert(_context);			//ＪＳＯＮ変換のため追加
		backing 				= Backing;

	}
	/**
	 * Only a true argument has any effect: it cancels the task with interruption allowed and drops
	 * the reference, so a later getResults starts fresh.
	 */
	public void cancel(Boolean Hard) {
		if (Hard == true)
			if (rsch != null) {
				rsch.cancel(true);
				rsch = null;
				System.gc();
			}
	}
	//**********************************************************************************************************************************************************
	// Webアクセス部分は独自にＳＵＢクラスを作る。
	// 時間が掛かるので非同期(Task)で。時間が掛かっても応答なしが出ないように。
	//**********************************************************************************************************************************************************
	public String getResults() {
		// Each call starts a new task and overwrites rsch, so cancel reaches only the most recent
		// task.
		rsch = new retreiveSearch(_context,  backing);
		rsch.execute();
		// The task writes to its own result field, which shadows this one, so the fetched text
		// reaches the caller only through the callback.
		return result;
	}
	//**********************************************************************************************************************************************************
	private class retreiveSearch extends AsyncTask<Void, Void, String>  {
		String result = "";
		private GetRecommendCallBack backing;
		Context _context;

		public retreiveSearch(Context mainActivity, GetRecommendCallBack  listener){
			backing = listener;
			_context = mainActivity;
		}
		//--------------------------------------------------------------------------------------------------------------
		@Override
		protected String doInBackground(Void... params) {
			//--------------------------------------------------------------------------------------------------------------
    		if( isCancelled() == true ) {
    			// A task cancelled before it runs returns at once, and AsyncTask then skips
    			// onPostExecute, so no callback fires.
    			return "";
    		}
	//--------------------------------------------------------------------------------------------------------------
    		String targetURL = MiscClass.getRecommendURL(_context); 			//検索URL
    		URL url = null;
    		HttpURLConnection conn = null;
			int phase = 0;  //Get通信の段階
			try {
				url = new URL(targetURL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.d("GetRecommend:(URL)", e.getLocalizedMessage() + "\n"+targetURL+"\nphase="+ String.valueOf(phase) + "\nclass="+e.getClass().toString());
	    		return result;
			}
			// Locks the Context that was passed in, so fetches sharing that object, including
			// GetRank's, run one at a time.
			synchronized(_context) {				//別動作が終るまで待たせる。
				try {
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
						result = MiscClass.readItt(conn.getInputStream(), "utf-8");
					} else {
						Log.e("GetRecommend", "Status="+String.valueOf(status));
			    		// A non-200 status leaves result empty, so the caller gets
			    		// onGetRecommendDone with an empty string rather than a failure.
			    		return result;
					}
				} catch (Exception ex) {
					Log.e("GetRecommend:retrieveSe", ex.getLocalizedMessage() + "\n"+targetURL+"\nphase="+ String.valueOf(phase) + "\nclass="+ex.getClass().toString());
					return result;
				} finally {
        			if( conn != null ) {
					conn.disconnect();
    			}
    			url = null;
    			conn = null;
				}
			}
			
			// result holds only what readItt returned, so this branch and the failure callback
			// fire only when the body itself starts with the marker.
			if (result.startsWith("!!!ERROR!!!")) {
				Log.e(TAG, result);
			}

			return "";

		}
		//*******************************************************************************************************************************************************
		@Override
		protected void onPostExecute(String s) {
			// 取得結果はフィールドのresultに保持されている
			if (result.startsWith("!!!ERROR!!!")) {
				backing.onGetRecommendFailure( result );
				return;
			}
			else {
				backing.onGetRecommendDone(result);
			}
		}
		//--------------------------------------------------------------------------------------------------------------
		@Override
		protected void onPreExecute() {
		};
		//--------------------------------------------------------------------------------------------------------------
		protected void onProgressUpdate() {
		}
	}
}
