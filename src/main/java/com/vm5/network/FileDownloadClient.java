package com.vm5.network;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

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
     * Sets no user agent, unlike the other clients. The timeout and retry settings are reapplied to the
     * shared client on every call.
     */
    public static void download(String url, AsyncHttpResponseHandler responseHandler) {
		FileDownloadClient.getClient().setTimeout(3000);
        FileDownloadClient.getClient().setMaxRetriesAndTimeout(3, 1000);
        FileDownloadClient.getClient().get(url, responseHandler);
    }
}
