/*
 * Fetches a text resource from either a notice URL or a shop URL on a background AsyncTask, and
 * hands the body or an error string to a callback on the UI thread. The constructor stores the
 * context and callback in static fields, so the most recently built instance supplies them for all
 * later calls. GetNotice and GetSHOP set the shared flag, start a task and return at once. The
 * real result arrives only through the callback. Failures are marked by a "!!!ERROR!!!" prefix on
 * the string.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class getNotice {
	static final String TAG="getNotice";
	/**
	 * Static and replaced by each constructor call, but a running task keeps the callback it was
	 * given when created.
	 */
	private static getNoticeCallBack backing;
	private static Context _context;
	/**
	 * Static, so every instance shares it. Each task copies it when created, so the GetNotice or
	 * GetSHOP call that started a task decides which callbacks fire.
	 */
	private static boolean infoFlag = true;
	public getNotice(Context context,getNoticeCallBack b){
		backing = b;
		_context  = context;
		infoFlag=true;
	}
	int iResponseCode=0;
	@SuppressWarnings("unused")
    public String GetNotice() {
		 // Must be set before the task is constructed, because the task copies the flag in its
		 // field initializer.
		 infoFlag=true;
		String strRet="";
		String strURL=MiscClass.getNoticeURL(_context);
		try{
		getCONTENT fmg = new getCONTENT(_context,backing);
		fmg.execute(strURL);
		}catch  (Exception e) {
            Log.e(TAG, "err=" + e.getLocalizedMessage());
            Log.e(TAG, "err=" + e.getClass().getName());
        }
		return strRet;
	}
	public String GetSHOP() {
		 infoFlag=false;
		String strRet="";
		String strURL=MiscClass.getSHOPURL(_context);
		try{
		getCONTENT fmg = new getCONTENT(_context,backing);
		fmg.execute(strURL);
		}catch  (Exception e) {
            Log.e(TAG, "err=" + e.getLocalizedMessage());
            Log.e(TAG, "err=" + e.getClass().getName());
        }
		return strRet;
	}

    
    private class getCONTENT extends AsyncTask<String,String,String> {
    	String result = "";
    	private Context __contexts = null;
    	/**
    	 * Shadows the outer static field, so a later constructor call cannot redirect this task's
    	 * callbacks.
    	 */
    	private getNoticeCallBack backing = null;
    	private final boolean isInfo = infoFlag;
	    public getCONTENT(Context context,getNoticeCallBack b) {
	    	backing = b;
	    	__contexts = context;
	    }
	    @Override
		protected void onPreExecute() {
			if (MiscClass.isDebuggable(__contexts)) {
    			Log.d(TAG,"読み込み中");
    		}
			
			super.onPreExecute();
		}
    	@Override
	    protected String doInBackground(String... urls){
    		//開始
    		// 取得URL
    		String url = "";
	        if (urls.length>0){
	        	url = urls[0];
	        }
	        int phase=0;
	        // An empty URL or no network yields "", which has no error prefix, so only the Done
	        // callback fires and it receives an empty string.
	        if (url.equals("")) {
	        	return "";
	        }
	        if (!MiscClass.networkReachable(__contexts)) {
	    		return"";
	    	}
    		HttpURLConnection httpCon = null;
    		URL reqURL;
    		try {
    			reqURL = new URL(url);
    		} catch (MalformedURLException e1) {
    			e1.printStackTrace();
    			Log.d(TAG+":(URL)",e1.getLocalizedMessage() + "\n" + url + "\n" + "phase=" + String.valueOf(phase) + "\nclass=" + e1.getClass().toString());
				// Here result is still "", so a malformed URL also produces Done with an empty
				// string and no Failure.
				return result;
    		}
    		// Tasks sharing the same Context object run their requests one at a time.
    		synchronized (__contexts){
    			try {
					httpCon = (HttpURLConnection) reqURL.openConnection();
					// Connect and read each allow up to 10000 ms; a timeout surfaces as an
					// IOException.
					httpCon.setConnectTimeout(10000);
					httpCon.setReadTimeout(10000);
					// Phase records how far the request got and is included in the error text. For
					// example, a failure inside connect reports phase=1, and one in
					// getResponseCode reports phase=3.
					phase = 1;
					httpCon.setRequestMethod("GET");
					httpCon.setDoInput(true);
					httpCon.setInstanceFollowRedirects(true);
					httpCon.setRequestProperty("Content-Length", "0");
					httpCon.setRequestProperty("Content-type", "text/html;charset=utf-8");
					httpCon.connect();
					phase = 3;
					int status = httpCon.getResponseCode();
					phase = 4;
					switch(status){
						case HttpURLConnection.HTTP_OK:
							phase = 11;
							InputStream is = httpCon.getInputStream();
							// 戻り文字列
							String strRet=MiscClass.readItt(is,"utf-8");
							result = strRet;
							break;
						default:
							int iResponseCode = status;
							Log.e(TAG, "Status=" + String.valueOf(iResponseCode));
							// For example, a 404 response gives "!!!ERROR!!!404".
							result = "!!!ERROR!!!" + String.valueOf(iResponseCode);
							break;
					}
					
				} catch (MalformedURLException e) {
					Log.d("GetNotice:(MALURL):",e.getLocalizedMessage() + "\n" + url + "\n" + "phase=" + String.valueOf(phase) + "\nclass=" + e.getClass().toString());
					result = "!!!ERROR!!!" + e.getLocalizedMessage() + "\n" + url + "\n"  + "phase=" + String.valueOf(phase) + "\nclass=" + e.getClass().toString() + "\n"+ e.toString();
				} catch (IOException e) {
					Log.d("GetNotice:(IOEXC):",e.getLocalizedMessage() + "\n" + url + "\n" + "phase=" + String.valueOf(phase) + "\nclass=" + e.getClass().toString());
					result = "!!!ERROR!!!" + e.getLocalizedMessage() + "\n" + url + "\n"  + "phase=" + String.valueOf(phase) + "\nclass=" + e.getClass().toString() + "\n"+ e.toString();
				} catch (Exception e) {
					Log.d("GetNotice:(?):",e.getLocalizedMessage() + "\n" + url + "\n" + "phase=" + String.valueOf(phase) + "\nclass=" + e.getClass().toString());
					result = "!!!ERROR!!!" + e.getLocalizedMessage() + "\n" + url + "\n"  + "phase=" + String.valueOf(phase) + "\nclass=" + e.getClass().toString() + "\n"+ e.toString();
				} finally {
					if (httpCon != null){
						httpCon.disconnect();
	        		}
				}
    		}
	        return result;
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	if (MiscClass.isDebuggable(__contexts)) {
    			Log.d(TAG,"読み込み");
    		}
	    	// Runs on the UI thread. A failure is reported first; Done still follows with the same
	    	// string.
	    	if (result.startsWith("!!!ERROR!!!")){
	    		if(isInfo){
	    			backing.onGetNoticeFailure(result); 
	    		}else{
	    			backing.onGetShopFailure(result);
	    		}
	    	}
	    	if(isInfo){
				backing.onGetNoticeDone(result); 
			}else{
				backing.onGetShopDone(result);
			}
	    	super.onPostExecute(result);
	    }

    }
    
}
