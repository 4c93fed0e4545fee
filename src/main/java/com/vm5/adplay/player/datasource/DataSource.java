/*
 * Contract shared by the websocket sources and driven by the renderers: connect and start bring a
 * source up, nextChunk polls received data, write sends bytes, and release tears it down.
 */
package com.vm5.adplay.player.datasource;

import com.vm5.adplay.player.DataChunk;

import java.nio.ByteBuffer;

public interface DataSource {
    public void connect();

    public DataChunk nextChunk();
    
    public void write(ByteBuffer buffer);
    
    public void start();
	    
    public void release();
    
    public boolean isConnected();
}
