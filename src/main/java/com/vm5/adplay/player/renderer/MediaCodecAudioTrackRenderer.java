/*
 * Decodes framed audio chunks from a DataSource with MediaCodec and plays the output as mono
 * 16-bit PCM through a streaming AudioTrack. prepare (via the base) creates the codec and connects
 * the source, then builds and plays the AudioTrack, configures the codec and sets state 1. start
 * starts codec and source, launches a decode thread and sets state 2. The thread polls nextChunk,
 * reads each chunk's frame length from its header, feeds one frame to the codec and writes the
 * output to the AudioTrack while playback is enabled. stop sets a flag that ends the loop; release
 * frees codec, source and track and sets state -1.
 */
package com.vm5.adplay.player.renderer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import com.vm5.adplay.player.DataChunk;
import com.vm5.adplay.player.datasource.DataSource;
import com.vm5.utils.AdLog;

import java.nio.ByteBuffer;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    
	/**
	 * Read by the decode loop on each pass; only stop sets it, and nothing clears it.
	 */
	private boolean stopRequested = false;
	private int sampleRate;
	private AudioTrack audioTrack;
	private Thread decodeThread;
	/**
	 * False until setEnabled(true), so decoded audio is dropped until then.
	 */
	private boolean playbackEnabled = false;

	public MediaCodecAudioTrackRenderer(DataSource source, MediaFormat format, Handler handler) {
		super(source, format, handler);
		sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
	    // State 0 before prepare; prepare sets 1, start sets 2, release sets -1, and start
	    // proceeds only from 1.
	    this.setState(0);
	}

	private class DecodeRunnable implements Runnable {
		@Override
		public void run() {
			try {
				decodeLoop();
			} catch (Exception e) {
				AdLog.logDebugTagged("MediaCodecAudioTrackRenderer", "Exception found in decodeThread: " + e.getMessage());
				// 1203 is posted on failure, and 1204 follows whenever the thread ends, normally
				// or not.
				sendMessage(1203);
			} finally {
				sendMessage(1204);
			}
		}
	}

	private void startDecodeThread() {
		decodeThread = new Thread(new DecodeRunnable());
		// A freshly built thread is always NEW, so this check always passes.
		if (decodeThread.getState() == Thread.State.NEW) {
			decodeThread.start();
		}
	}

	private void decodeLoop() {
		// Buffer arrays are fetched once; the output array is fetched again on
		// INFO_OUTPUT_BUFFERS_CHANGED.
		ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
		ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

		MediaCodec.BufferInfo outInfo = new MediaCodec.BufferInfo();
		long kTimeOutUs = 10000; // 10ms
		// Integer math: at 44100 Hz, 1000000 / 44100 = 22, halved to 11, which Thread.sleep takes
		// as milliseconds.
		long sleepTime = 1000000 / sampleRate / 2; // half of the duration;

		while (!stopRequested) {
			DataChunk chunk = source.nextChunk();
			// An empty queue is polled again after sleepTime; an interrupt only ends the sleep
			// early.
			if (chunk == null) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
				continue;
			}

			int remaining = chunk.getSize();
			if (remaining == 0) {
				continue;
			}

			byte[] mAudioData = chunk.getData();
			// Chunks under 7 bytes are logged and dropped before header bytes 3 to 5 are read.
			if (remaining < 7) {
				AdLog.logErrorTagged("MediaCodecAudioTrackRenderer", "mAudioData Pass => remaining = " + remaining);
				continue;
			}

			// frame length taken from the 13-bit field spanning bytes 3..5 of the header
			byte[] lengthByte = new byte[4];
			lengthByte[0] = 0x00;
			lengthByte[1] = 0x00;
			// E.g. bytes 3, 4, 5 of 0x00, 0x2E, 0x20 give 0x01 and 0x71 here, read big-endian as
			// 369.
			lengthByte[2] = (byte) (((mAudioData[3] & 0x3) << 5) | ((mAudioData[4] & 0xe0) >> 5));
			lengthByte[3] = (byte) (((mAudioData[4] & 0x1f) << 3) | ((mAudioData[5] & 0xe0) >> 5));
			ByteBuffer bb = ByteBuffer.wrap(lengthByte);
			int length = bb.getInt();
			// A chunk shorter than its stated length is dropped whole; otherwise only the first
			// length bytes are fed, and anything past them is discarded.
			if (remaining < length) {
				AdLog.logDebugTagged("MediaCodecAudioTrackRenderer", "mAudioData Pass 2 => remaining = " + remaining
						+ ", frameLen = " + length);
				continue;
			}
			// Waits up to 10 ms for an input buffer; if none frees up, the chunk is logged and
			// dropped, not retried.
			int inIndex = codec.dequeueInputBuffer(kTimeOutUs);
			if (inIndex >= 0) {
				ByteBuffer buffer = codecInputBuffers[inIndex];
				buffer.clear();
				if (length > buffer.remaining()) {
					AdLog.logDebugTagged("MediaCodecAudioTrackRenderer", "mAudioData Pass 3 => capacity = "
							+ buffer.remaining() + ", frameLen = " + length);
					// An oversized frame is dropped, but the buffer is still queued empty so it
					// goes back to the codec.
					codec.queueInputBuffer(inIndex, 0, 0, 0, 0);
					continue;
				}
				buffer.put(mAudioData, 0, length);
				codec.queueInputBuffer(inIndex, 0, length, 0, 0);

				// At most one output buffer is drained per input frame, with the same 10 ms wait;
				// other negative results such as try-again or format change are passed over.
				int outIndex = codec.dequeueOutputBuffer(outInfo, kTimeOutUs);
				if (outIndex >= 0) {
					ByteBuffer outBuffer = codecOutputBuffers[outIndex];
					final byte[] chunkBytes = new byte[outInfo.size];
					outBuffer.get(chunkBytes); // Read the buffer all at once
					outBuffer.clear();

					if (chunkBytes.length > 0) {
						// PCM is written only while enabled and the track is playing; otherwise it
						// is discarded, but the buffer is still released.
						if (playbackEnabled && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
							audioTrack.write(chunkBytes, 0, chunkBytes.length);
						}
					}
					codec.releaseOutputBuffer(outIndex, false);
				} else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					codecOutputBuffers = codec.getOutputBuffers();
					AdLog.logInfoTagged("MediaCodecAudioTrackRenderer", "output buffers have changed.");
				}
			} else {
				AdLog.logInfoTagged("MediaCodecAudioTrackRenderer", "mAudioCodec dequeueInputBuffer inIndex = " + inIndex);
			}
		}//end of while
	}

	@Override
	public void prepare() {
		AdLog.logDebugTagged("MediaCodecAudioTrackRenderer", "prepare: " + this.getState());
		super.prepare();

		// The track buffer is the platform minimum for mono 16-bit at the format's sample rate.
		int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
		// play() runs here, before any audio is decoded, so start only has to launch the decode
		// thread.
		playAudioTrack();

		codec.configure(format, null, null, 0);
		this.setState(1);
	}

	public void releaseAudioTrack() {
		if (audioTrack == null) {
			return;
		}
		audioTrack.pause();
		audioTrack.stop();
		audioTrack.release();
		audioTrack = null;
	}

	public void playAudioTrack() {
		if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			audioTrack.play();
		}
	}	

	@Override
	public void release() {
		// The decode thread is ended only by stop, not here.
		super.release();
		releaseAudioTrack();
		this.setState(-1);
	}

	// NOTE @start playback;
	@Override
	public void start() {
		// Only state 1 may start, so a call before prepare or a second call is logged and ignored.
		if (!this.isPrepared()) {
			AdLog.logErrorTagged("MediaCodecAudioTrackRenderer", "start invalid: not prepare yet: " + this.getState());
			return;
		}
		super.start();
		startDecodeThread();
		this.setState(2);
	}

	// NOTE @stop playback;
	@Override
	public void stop() {
		super.stop();
		// Only flags the loop, which finishes its current pass before exiting and posting 1204.
		if (decodeThread != null && decodeThread.isAlive()) {
			AdLog.logDebugTagged("MediaCodecAudioTrackRenderer", "stopStreaming: " + decodeThread.isAlive() 
					+ ", " + decodeThread.getState());
			stopRequested = true;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.playbackEnabled = enabled;
	}

}
