/*
 * Fetches the common material list with a GET to a fixed URL, using the async client on Looper
 * threads and the synchronous one elsewhere.
 */
package com.vm5.network;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.vm5.utils.Utils;

public class MaterialRequestClient {
    private static AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443);
    private static AsyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

    private static AsyncHttpClient getClient(){
        // Return the synchronous HTTP client when the thread is not prepared
        if (Looper.myLooper() == null)
            return syncClient;
        return asyncClient;
    }

    public static void fetchMaterials(AsyncHttpResponseHandler responseHandler) {
        getClient().setUserAgent(Utils.getUserAgent());
        // No request parameters are sent, and the user agent is reset on the shared client before
        // each fetch.
        getClient().get(getMaterialUrl(), null, responseHandler);
    }

    private static String getMaterialUrl() {
        return Utils.toHttps("http://materials.example/v1/common/SDK_AD_App11_android_2.0"); 
    }
}
