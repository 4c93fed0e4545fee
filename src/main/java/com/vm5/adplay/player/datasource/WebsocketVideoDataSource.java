/*
 * Queues each binary websocket message as a DataChunk for the video decoder to poll through
 * nextChunk, counting messages as frames and summing their bytes. Connection events go to the
 * handler: 1000 after start, 1001 on open, 1002 on the first frame, and 1003 on close with a JSON
 * object of code, reason and the remote flag.
 */
package com.vm5.adplay.player.datasource;

import android.content.Context;
import android.os.Handler;

import com.vm5.adplay.player.DataChunk;
import com.vm5.utils.AdLog;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class WebsocketVideoDataSource extends WebsocketDataSource {

	/**
	 * Filled by onMessage on the client's thread and drained by nextChunk on the decoder's, which
	 * is why a concurrent queue is used.
	 */
	private ConcurrentLinkedQueue<DataChunk> chunks = null;
	private int totalBytes = 0;
	private int frameCount = 0;

	public int getFrameCount() {
		return frameCount;
	}

	public WebsocketVideoDataSource(Context context, String url, Handler handler) {
		super(context, url, handler);
		chunks = new ConcurrentLinkedQueue<DataChunk>();
	}

	@Override
	protected void onOpen() {
		AdLog.logDebugTagged("WebsocketVideoDataSource", "onOpen");
		sendEvent(1001);
	}

	@Override
	protected void onMessage(ByteBuffer responseBytes) {
		// The chunk wraps the backing array directly, and its size is that array's length.
		byte[] data = responseBytes.array();
		frameCount++;
		totalBytes += data.length;
		DataChunk chunk = new DataChunk(data, data.length);
		if (chunks != null) chunks.offer(chunk);
		// Posted once, only for the first frame.
		if (frameCount == 1) sendEvent(1002);
	}

	@Override
	protected void onError(Exception e) {
		AdLog.logDebugTagged("WebsocketVideoDataSource", "onError: " + e.toString());
	}

	@Override
	protected void onClose(int code, String reason, boolean remote) {
	    AdLog.logDebugTagged("WebsocketVideoDataSource", "onClose: " + code + ", " + reason + ", " + remote);
	    JSONObject extra = new JSONObject();
        try {
            extra.put("code", code);
            extra.put("reason", reason);
            extra.put("wasClean", remote);
        } catch (JSONException e) {
        }
        sendJsonEvent(1003, extra);
	}

	@Override
	protected void onConnect() {
		AdLog.logDebugTagged("WebsocketVideoDataSource", "OnConnect");
		sendEvent(1000);
	}

	public int getTotalBytes() {
		return totalBytes;
	}

	@Override
	public DataChunk nextChunk() {
		// Never blocks: returns null when the queue is empty or after release.
		return chunks != null ? chunks.poll() : null;
	}
	
	/**
	 * The base teardown blocks until the socket reports closed; then the queue is emptied and
	 * dropped.
	 */
	public void release() {
		super.release();
		chunks.clear();
		chunks = null;
	}
}
