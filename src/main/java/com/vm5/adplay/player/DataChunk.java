/*
 * Holds a byte array, a separate size count and the wall-clock time in milliseconds at which the
 * chunk was created.
 */
package com.vm5.adplay.player;

public class DataChunk {

    private byte[] data;
    private int size;
    private long timestamp;

    public DataChunk(byte[] data, int size) {
        this.data = data;
        this.size = size;
        this.timestamp = System.currentTimeMillis();
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return size;
    }
}
