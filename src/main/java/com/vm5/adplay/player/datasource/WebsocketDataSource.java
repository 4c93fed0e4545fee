/*
 * Base for the websocket sources: wraps a java-websocket client, forwards its open,
 * binary-message, close and error callbacks to overridable hooks, and posts events to an Android
 * Handler. connect builds a client that carries device and SDK headers, start opens it and then
 * calls onConnect, write sends a buffer's backing array, and release closes the socket and drops
 * the context and handler. Subclasses supply the hooks and, where they queue data, nextChunk.
 */
package com.vm5.adplay.player.datasource;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vm5.adplay.player.DataChunk;
import com.vm5.utils.AdLog;
import com.vm5.utils.Utils;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public abstract class WebsocketDataSource implements DataSource {

	protected Context context;
	/**
	 * Null until connect, and null again once release has seen the socket close.
	 */
	protected WebSocketClient client = null;
	protected final String url;
	/**
	 * Cleared by release, after which sendEvent and sendJsonEvent do nothing.
	 */
	protected Handler handler;

	public WebsocketDataSource(Context ctx, String url, Handler handler) {
		this.context = ctx;
		this.url = url;
		this.handler = handler;
	}

	/**
	 * Headers sent with the handshake: app package, SDK version string, user agent, device id and
	 * network type.
	 */
	private Map<String, String> buildHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("vm5_package_name", Utils.getAppPackageName(context));
		headers.put("vm5_version", "SDK_AD_App11_android_2.0");
		headers.put("vm5_user_agent", Utils.getUserAgent());
		headers.put("vm5_client_id", Utils.getDeviceUuid(context));
		headers.put("vm5_network_type", Utils.getNetworkType(context));
		return headers;
	}

	// Creates the client; the connection itself is opened in start().
	public void connect() {
		// An earlier client that is still open gets client.close() before it is replaced.
		if (client != null && client.getConnection().isOpen())
			client.close();

		// URI.create throws IllegalArgumentException for a malformed url, and the client field
		// then keeps the earlier client.
		URI uri = URI.create(url);
		Map<String, String> headers = buildHeaders(context);
		// Draft_17 selects the RFC 6455 handshake; the callbacks below run on the client's own
		// thread, not the Handler's.
		client = new WebSocketClient(uri, new Draft_17(), headers, 0) {
			@Override
			public void onOpen(ServerHandshake handshakedata) {
				WebsocketDataSource.this.onOpen();
			}

			// Text frames are dropped; only binary frames reach onMessage.
			@Override
			public void onMessage(String message) {
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				WebsocketDataSource.this.onMessage(bytes);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				WebsocketDataSource.this.onClose(code, reason, remote);
			}

			@Override
			public void onError(Exception e) {
				WebsocketDataSource.this.onError(e);
			}

		};
	}

	/**
	 * Sends data.array() in full, ignoring position and limit; a send on an unopened or closed
	 * socket is logged and dropped instead of thrown.
	 */
	public void write(ByteBuffer data) {
		if (client == null || data == null) {
			AdLog.logErrorTagged("WebsocketDataSource", "writeDate: invalid.");
			return;
		}
		try {
			byte[] bytes = data.array();
			client.send(bytes);
		} catch (NotYetConnectedException e) {
			AdLog.logErrorTagged("WebsocketDataSource", "writeDate: NotYetConnectedException.");
		} catch (WebsocketNotConnectedException e) {
			AdLog.logErrorTagged("WebsocketDataSource", "writeDate: WebsocketNotConnectedException.");
		}
	}

	/**
	 * The hooks are no-ops here, so subclasses override only the ones they need.
	 */
	protected void onOpen() {
	}

	protected void onMessage(ByteBuffer bytes) {
	}

	protected void onError(Exception e) {
	}

	protected void onClose(int code, String reason, boolean remote) {
	}

	protected void onConnect() {
	}

	/**
	 * Posts an empty message carrying the given code.
	 */
	protected void sendEvent(int what) {
		if (this.handler != null) {
			this.handler.sendEmptyMessage(what);
		}
	}

	protected void sendJsonEvent(int what, JSONObject extra) {
		if (this.handler != null) {
			// The JSON object travels in Message.obj.
			Message m = this.handler.obtainMessage(what, extra);
			this.handler.sendMessage(m);
		}
	}

	// NOTE @release and close WebSocket physical connection;
	public void release() {
		// Blocks the caller in steps of about one second until client.isClosed() is true.
		// client.closeConnection(1000, ...) is called between tries.
		if (client != null) {
			while (true) {
				// close() starts the closing handshake; the sleep gives it time to finish before
				// isClosed is checked.
				client.close();
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e1) {
					if (AdLog.isErrorEnabled())
						e1.printStackTrace();
				}
				if (client.isClosed()) {
					AdLog.logInfoTagged("WebsocketDataSource", "mWebSocketClient is closed!");
					client = null;
					break;
				} else {
					AdLog.logDebugTagged("WebsocketDataSource", "mWebSocketClient is closing: " + client.getReadyState());
					// If the handshake hasn't finished, the connection is closed directly with
					// code 1000 and the loop tries again.
					client.closeConnection(1000, "Force closing");
					AdLog.logDebugTagged("WebsocketDataSource", "mWebSocketClient is forced to close: "
							+ client.getReadyState() + "/" + client.isClosed());
				}
			}
		}

		// From here on, events from this source are no longer posted.
		context = null;
		handler = null;
	}

	@Override
	public void start() {
	    if (client != null) {
	        // onConnect fires right after client.connect(), not when the socket opens. onOpen reports
	        // the open.
	        client.connect();
	        this.onConnect();
	    }
	}

	@Override
	public boolean isConnected() {
		// isOpen turns true only after the handshake, so the renderers' isReady stays false
		// between start and onOpen.
		return client != null && client.isOpen();
	}

	@Override
	public DataChunk nextChunk() {
		// Returns null here; the audio and video subclasses return their queued chunks.
		return null;
	}
}
