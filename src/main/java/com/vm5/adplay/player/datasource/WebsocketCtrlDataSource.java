/*
 * Control channel that posts connection events to the handler (1012 after start, 1013 on open,
 * 1015 on close with code, reason and remote flag) and measures round-trip latency with echo
 * packets. sendEcho stamps the send time into echoSentTime and writes it. onMessage reads the
 * echoed timestamp back when byte 1 is 0x01, stores now minus that stamp in lastLatency and clears
 * echoSentTime. getLatency reports the larger of the wait on an outstanding echo and the last
 * measured value. sendStatus writes a fixed 25-byte status record.
 */
package com.vm5.adplay.player.datasource;

import android.content.Context;
import android.os.Handler;

import com.vm5.utils.AdLog;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class WebsocketCtrlDataSource extends WebsocketDataSource {

    /**
     * Stays -1 until the first echo reply arrives.
     */
    private long lastLatency = -1L;
    /**
     * Nonzero only while an echo is awaiting its reply.
     */
    private long echoSentTime = 0L;

    public WebsocketCtrlDataSource(Context context, String url, Handler handler) {
        super(context, url, handler);
    }

    @Override
    protected void onOpen() {
        AdLog.logDebugTagged("WebsocketCtrlDataSource", "onOpen");
        sendEvent(1013);
    }

    @Override
    protected void onMessage(ByteBuffer responseBytes) {
        // Byte 1 selects the reply kind; for 0x01 the echoed timestamp is read as a long starting
        // at index 2.
        byte op = responseBytes.get(1);
        if (op == 0x01) {
            long startTime = responseBytes.getLong(2);
            long endTime = System.currentTimeMillis();
            // E.g. a stamp of 1000 received back at 1045 gives lastLatency 45.
            lastLatency = endTime - startTime;
            echoSentTime = 0L; // reset
        }
    }

    @Override
    protected void onError(Exception e) {
        AdLog.logDebugTagged("WebsocketCtrlDataSource", "onError: " + e.toString());
    }

    @Override
    protected void onClose(int code, String reason, boolean remote) {
        AdLog.logErrorTagged("WebsocketCtrlDataSource", "onClose: " + code + ", " + reason + ", " + remote);
        JSONObject extra = new JSONObject();
        try {
            extra.put("code", code);
            extra.put("reason", reason);
            extra.put("wasClean", remote);
        } catch (JSONException e) {
        }
        sendJsonEvent(1015, extra);
    }

    @Override
    protected void onConnect() {
        AdLog.logDebugTagged("WebsocketCtrlDataSource", "onConnect");
        sendEvent(1012);
    }

    /**
     * Echo packet layout:
     * {
     *     unsigned char opcode; // 0x08
     *     unsigned char flag; // 0x01
     *     long long timestamp; // epoch when echo packet is created
     * };
     */
    public void sendEcho() {
        // A new echo goes out when no latency has been measured yet or none is outstanding; while
        // lastLatency is still -1, repeated calls each send, even with one outstanding.
        if (lastLatency == -1L || echoSentTime == 0L) {
            echoSentTime = System.currentTimeMillis();
            // write sends the backing array whole, so the allocation must be exactly the packet
            // length; ByteBuffer.allocate defaults to big-endian.
            ByteBuffer buf = ByteBuffer.allocate(10);
            buf.put((byte) 0x08);
            buf.put((byte) 0x01);
            buf.putLong(echoSentTime);
            write(buf);
        } else {
            AdLog.logDebugTagged("WebsocketCtrlDataSource", "echo is in progress...Skip new echo");
        }
    }

    /**
     * 这里返回的 Latency 是上一次发送的 Echo Packet 的到当前时间点为止的时长。有可能它不是最近收到的 Echo Packet 的计算值，
     * 但是代表了 RTT 的最新值。
     */
    public long getLatency() {
        if (echoSentTime != 0L) {
            long x = System.currentTimeMillis() - echoSentTime;
            // With an echo outstanding, the wait so far already bounds the RTT from below; e.g.
            // lastLatency 40 and 120 ms waiting returns 120.
            return (x > lastLatency) ? x : lastLatency;
        } else {
            return lastLatency;
        }
    }
    
    /**
     * Status packet layout:
     * {
     *     unsigned char opcode; // 0x17
     *     unsigned char payload_codec; // 0x03
     *     unsigned char response; // 0
     *     long long timestamp; // current epoch
     *     unsigned short payload_type;
     *     unsigned int payload_length;
     *     unsigned int payload_offset;
     *     unsigned int payload_checksum;
     * }
     */
    public void sendStatus(short type, int length, int offset, int checksum) {
        // 1+1+1+8+2+4+4+4 = 25 bytes, every field written big-endian.
        ByteBuffer buf = ByteBuffer.allocate(25);
        buf.put((byte) 0x17);
        buf.put((byte) 0x03);
        buf.put((byte) 0x00);
        buf.putLong(System.currentTimeMillis());
        buf.putShort(type);
        buf.putInt(length);
        buf.putInt(offset);
        buf.putInt(checksum);
        write(buf);
    }
}
