package com.vm5.network;

import android.os.Looper;

import com.ext.loopj.android.http.AsyncHttpClient;
import com.ext.loopj.android.http.AsyncHttpResponseHandler;
import com.ext.loopj.android.http.SyncHttpClient;

public class FileDownloadClient {
    private static AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443);
    private static AsyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

    private static AsyncHttpClient getClient(){
        // Return the synchronous HTTP client when the thread is not prepared
        if (Looper.myLooper() == null)
            return syncClient;
        return asyncClient;
    }

    /**
     * Sets no user agent, unlike the other clients. The p and q settings are reapplied to the
     * shared client on every call.
     */
    public static void download(String url, AsyncHttpResponseHandler responseHandler) {
		FileDownloadClient.getClient().p(3000);
        FileDownloadClient.getClient().q(3, 1000);
        FileDownloadClient.getClient().h(url, responseHandler);
    }
}
