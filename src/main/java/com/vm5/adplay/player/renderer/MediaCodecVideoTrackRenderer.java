/*
 * Decodes an H.264 video stream onto a Surface with MediaCodec on a background thread. Callers
 * must set a surface, then prepare, which configures the codec, then start, which launches the
 * decode thread. stop only raises a flag that the loop checks before each chunk. The loop pulls
 * chunks from the data source, splits each one at four-byte start codes, and queues every piece as
 * its own input buffer, releasing one output buffer per queued piece.
 */
package com.vm5.adplay.player.renderer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import com.vm5.adplay.player.DataChunk;
import com.vm5.adplay.player.datasource.DataSource;
import com.vm5.utils.AdLog;
import com.vm5.utils.KMPMatch;

import java.nio.ByteBuffer;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

	private Surface surface=null;
	
	private Thread decodeThread;
	/**
	 * Set by stop and read by the decode thread between chunks, so a chunk already being split is
	 * finished first.
	 */
	private boolean stopRequested=false;

	public MediaCodecVideoTrackRenderer(DataSource source, MediaFormat format,
			Handler handler) {
		super(source, format, handler);
		setState(0);
	}
	
	/**
	 * Reports message 1201 when the loop throws, and 1202 whenever it ends, whether by stop or by
	 * exception.
	 */
	private class DecodeRunnable implements Runnable {

		@Override
		public void run() {
			try {
				decodeLoop();
			} catch (Exception e) {
				AdLog.logDebugTagged("MediaCodecVideoTrackRenderer", "Exception found in decodeThread: " + e.getMessage());
				sendMessage(1201);
			} finally {
				sendMessage(1202);
			}
		}
	}

	private void startDecodeThread() {
		decodeThread = new Thread(new DecodeRunnable());
		if (decodeThread.getState() == Thread.State.NEW) {
			decodeThread.start();
		}
	}
	
	private void decodeLoop() {
		ByteBuffer[] buffers = codec.getInputBuffers();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		
		int inIndex=-1;
		int outIndex=-1;
		
		byte[] h264HeaderBytes = new byte[] { 0, 0, 1, 32 };
		byte[] realH264HeaderBytes = new byte[] { 0, 0, 0, 1 };
		// After the first chunk arrives, this four-byte chunk is fed to the codec whenever the
		// source has no new data.
		DataChunk h264HeaderDataChunk = null;
		DataChunk dataChunk = null;
		
		while (true) {
			
			if (stopRequested) {
				break;
			}
			
			dataChunk = source.nextChunk();
			if (dataChunk == null) {
				if (h264HeaderDataChunk == null) {
					// no data on the stream yet: wait briefly
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
					}
					continue;
				}
				
				// no new data: feed the header chunk instead
				dataChunk = h264HeaderDataChunk;
			}
			
			int dataSize = dataChunk.getSize();
			byte[] data = dataChunk.getData();
			
			if (h264HeaderDataChunk == null) {
				h264HeaderDataChunk = new DataChunk(h264HeaderBytes, 4);
			}

			int pos = 0;
			while (true) {
				if (dataSize == 0 || pos >= dataSize) {
					break;
				}
				
				// The search starts at pos+2 so the start code at the current position is not
				// matched again; with no further start code, the rest of the chunk is one piece.
				int nextIndexOf = KMPMatch.indexOf(data, realH264HeaderBytes, pos+2, dataSize);
				int segLen = nextIndexOf == -1 ? dataSize : nextIndexOf-4;
				
				// Waits up to 10 ms for an input buffer; on timeout the error is logged and the
				// same piece is retried, since pos does not advance.
				inIndex = codec.dequeueInputBuffer(10000L);
				if (inIndex >= 0) {
					// Fill input buffer
					ByteBuffer inputBuffer = buffers[inIndex];
					inputBuffer.clear();
					inputBuffer.put(data, pos, segLen - pos);

					codec.queueInputBuffer(inIndex, 0, segLen - pos, 0, 0);
					
					// Get output buffer
					outIndex = codec.dequeueOutputBuffer(info, 10000L);
					if (outIndex >= 0) {
						// Empty output buffers are released without rendering; the others are
						// drawn to the configured surface.
						boolean doRender = (info.size != 0);
						
						// Render output buffer
						codec.releaseOutputBuffer(outIndex, doRender);
					}
					
					pos = segLen;

				} else {
					// dequeueInputBuffer failure
					AdLog.logErrorTagged("MediaCodecVideoTrackRenderer", "Video codec: dequeueInputBuffer inIndex = " + inIndex);
				}
			}
		}
	}


	@Override
	public void prepare() {
		// Without a surface the codec is not configured and the state stays unchanged, so
		// setSurface must come first.
		if (surface == null) {
			AdLog.logDebugTagged("MediaCodecVideoTrackRenderer", "prepare invalid: need setSurface first");
			return;
		}
		
		super.prepare();
		codec.configure(format, surface, null, 0);
		setState(1);
	}

	@Override
	public void setSurface(Surface surface) {
		if (this.surface == surface) {
			return;
		}
		
		this.surface = surface;
	}
	
	@Override
	public void release() {
		super.release();
		setState(-1);
	}

	@Override
	public void start() {
		if (!isPrepared()) {
			AdLog.logErrorTagged("MediaCodecVideoTrackRenderer", "start invalid: not prepare yet: " + getState());
			return;
		}

		super.start();		
		startDecodeThread();
		setState(2);
	}
	
	@Override
	public void stop() {
		super.stop();
		if (decodeThread != null && decodeThread.isAlive()) {
			AdLog.logDebugTagged("MediaCodecVideoTrackRenderer", "stopStreaming: " + decodeThread.isAlive() + ", " + decodeThread.getState());
			stopRequested = true;
		}
	}

}
