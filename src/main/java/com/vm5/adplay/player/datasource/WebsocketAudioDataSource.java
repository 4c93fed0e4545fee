/*
 * Queues each binary websocket message as a DataChunk for a decoder to poll through nextChunk, and
 * posts connection events to the handler: 1006 after start, 1007 on open, 1008 on the first
 * message, and 1009 on close with a JSON object of code, reason and the remote flag.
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

public class WebsocketAudioDataSource extends WebsocketDataSource {
	private ConcurrentLinkedQueue<DataChunk> chunks = null;
	private int totalBytes = 0;
	private int packetCount = 0;

	public WebsocketAudioDataSource(Context context, String url, Handler handler) {
		super(context, url, handler);
		chunks = new ConcurrentLinkedQueue<DataChunk>();
	}
	
	@Override
	protected void onOpen() {
		AdLog.logDebugTagged("WebsocketAudioDataSource", "onOpen");
		sendEvent(1007);
	}
	
	@Override
	protected void onMessage(ByteBuffer responseBytes) {
		// The chunk wraps the buffer's backing array directly, and its size is that array's
		// length.
		byte[] data = responseBytes.array();
		packetCount++;
		totalBytes += data.length;
		DataChunk chunk = new DataChunk(data, data.length);
		if (chunks != null) chunks.offer(chunk);
		// Sent once, when packetCount first reaches one, so the handler hears only of the first
		// message.
		if (packetCount == 1) sendEvent(1008);
	}
	
	@Override
	protected void onError(Exception e) {
		AdLog.logDebugTagged("WebsocketAudioDataSource", "onError: " + e.toString());
	}
	
	@Override
	protected void onClose(int code, String reason, boolean remote) {
	    AdLog.logDebugTagged("WebsocketAudioDataSource", "onClose: " + code + ", " + reason + ", " + remote);
	    JSONObject extra = new JSONObject();
        try {
            extra.put("code", code);
            extra.put("reason", reason);
            // The key "wasClean" carries the remote argument.
            extra.put("wasClean", remote);
        } catch (JSONException e) {
        }
        sendJsonEvent(1009, extra);
	}
	
	@Override
	protected void onConnect() {
		AdLog.logDebugTagged("WebsocketAudioDataSource", "OnConnect");
		sendEvent(1006);
	}
	
	/**
	 * Never blocks: returns null both when the queue is empty and after release has dropped it.
	 */
	public DataChunk nextChunk() {
		return chunks != null ? chunks.poll() : null;
	}

	public int getTotalBytes() {
		return totalBytes;
	}
	
	/**
	 * The base teardown runs first and blocks until the socket reports closed; the queue is then
	 * cleared and dropped, so later nextChunk calls return null.
	 */
	public void release() {
		super.release();
		chunks.clear();
		chunks = null;
	}
}
