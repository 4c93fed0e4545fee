/*
 * Reports an ad event to the trial endpoint as a signed JSON POST. reportAdEvent builds
 * timestamped signature headers and a body with the ad and session ids. sendRequest then picks the
 * host and posts through a client chosen by whether the calling thread has a Looper.
 */
package com.vm5.network;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.vm5.utils.AdLog;
import com.vm5.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class AdplayRequestClient {

    private static AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443);
    private static AsyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

    /**
     * A thread without a Looper cannot receive the async client's callbacks, so those callers get
     * the synchronous client, which runs the request and its handler on the calling thread.
     */
    private static AsyncHttpClient getClient(){
        // Return the synchronous HTTP client when the thread is not prepared
        if (Looper.myLooper() == null)
            return syncClient;
        return asyncClient;
    }
    
    private static void sendRequest(boolean betaMode, Context context, Header[] headers, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
    	String url = "http://api.adserver.example/v3/trial";
    	// Beta mode only swaps the host; the path and the HTTPS conversion stay the same.
    	if (betaMode) {
    		url = url.replace("api.adserver.example", "mock.adserver.example");
    		AdLog.logDebugTagged("AdplayRequestClient", "URL replaces to: " + url);
    	}
        getClient().setUserAgent(Utils.getUserAgent());
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        getClient().post(context, Utils.toHttps(url), headers, entity, "application/json", responseHandler);
    }

    private static Header[] buildHeaders(String userID, String adToken, String cid) {
        // The same timestamp goes into the signature and the header so the receiver can recompute
        // it; for example, token abc, time 1000 and cid 7 sign the string abc10007.
        long tsNow = System.currentTimeMillis();
        // signature: MD5 of token, timestamp and cid
        String sig = Utils.getMd5String(adToken + tsNow + cid);
        List<Header> headers = new ArrayList<>();
        headers.add(new BasicHeader("VM5-Client-Type", "Android-SDK"));
        headers.add(new BasicHeader("VM5-Trial-Auth-Method", "Sig-v1"));
        headers.add(new BasicHeader("VM5-User-Id", userID));
        headers.add(new BasicHeader("VM5-Cid", cid));
        headers.add(new BasicHeader("VM5-Timestamp", String.valueOf(tsNow)));
        headers.add(new BasicHeader("VM5-Signature", sig));

        return headers.toArray(new Header[headers.size()]);
    }

    public static void reportAdEvent(boolean betaMode, Context context, String userID, String adToken, String adID, String cid, String sid, AsyncHttpResponseHandler responseHandler) {
        Header[] headers = buildHeaders(userID, adToken, cid);

        // The body holds ad_id and sid. On either exception the request is not sent and the
        // handler is never called; a stack trace is printed only when error logging is on.
        JSONObject json = new JSONObject();
        try {
            json.put("ad_id", adID);
            json.put("sid", sid);
            StringEntity body = new StringEntity(json.toString());

            sendRequest(betaMode, context, headers, body, responseHandler);
        } catch (UnsupportedEncodingException e) {
            if (AdLog.isErrorEnabled()) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            if (AdLog.isErrorEnabled()) {
                e.printStackTrace();
            }
        }
    }
}
