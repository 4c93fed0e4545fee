/*
 * Posts JSON log entries to a production or beta log endpoint, chosen by the static betaMode flag.
 */
package com.vm5.network;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.vm5.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class AnalyticClient {
    private static AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443);
    private static AsyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

    private static AsyncHttpClient getClient(){
        // Return the synchronous HTTP client when the thread is not prepared
        if (Looper.myLooper() == null)
            return syncClient;
        return asyncClient;
    }
    
    /**
     * Read on each sendLog call, so changing it redirects later logs from every caller.
     */
    public static boolean betaMode = false;
    
    public static void sendLog(Context context, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
    	String url = "http://log.example/prod-log";
    	if (betaMode) {
    		url = "http://log.example/beta-log";
    	}
        AnalyticClient.getClient().setUserAgent(Utils.getUserAgent());
        // These settings are reapplied to the shared client on each call: a 3 s timeout and up to
        // 3 retries spaced 1 s apart.
        AnalyticClient.getClient().setTimeout(3000);
        AnalyticClient.getClient().setMaxRetriesAndTimeout(3, 1000);
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        AnalyticClient.getClient().post(context, Utils.toHttps(url), entity, "application/json", responseHandler);
    }
}
