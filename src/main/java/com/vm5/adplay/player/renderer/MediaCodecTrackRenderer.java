/*
 * Base for codec-backed renderers: holds the DataSource, the MediaFormat, a MediaCodec and a plain
 * int state set by subclasses, and posts handler codes for them. prepare creates a decoder for the
 * format's MIME type and connects the source, start starts the codec and then the source, and
 * release stops and frees the codec, then releases and drops the source. isReady asks whether the
 * source is connected; stop, setSurface and setEnabled are no-ops for subclasses to override.
 */
package com.vm5.adplay.player.renderer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import com.vm5.adplay.player.datasource.DataSource;
import com.vm5.utils.AdLog;

public abstract class MediaCodecTrackRenderer implements TrackRenderer {
	private Handler handler;
	/**
	 * Set only by subclasses; isPrepared treats 1 as prepared.
	 */
	private int state;
	protected MediaCodec codec;
	protected DataSource source;
	protected MediaFormat format;

	public MediaCodecTrackRenderer(DataSource source, MediaFormat format, Handler handler) {
		this.source = source;
		this.format = format;
		this.handler = handler;
	}

	protected int getState() {
		return state;
	}

	protected boolean isPrepared() {
		return this.getState() == 1;
	}

	protected void setState(int state) {
		this.state = state;
	}

	// NOTE create codec, connect to the data source; 
	@Override
	public void prepare() {
		try {
			// On failure, codec stays null and the error is only logged; start and release both
			// skip a null codec.
			codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
		} catch (Exception e) {
			AdLog.logError("Exception found when createDecoderByType: " + e.getMessage());
		}
		if (source != null)
			source.connect();
	}

	protected void sendMessage(int what) {
		if (handler != null)
			handler.sendEmptyMessage(what);
	}

	//NOTE 1. release codec; 2. close/release data source;
	@Override
	public void release() {
		if (codec != null) {
			try {
				// stop and release each swallow exceptions, and the finally blocks null codec even
				// if both throw.
				codec.stop();
			} catch (Exception e) {
			} finally {
				try {
					codec.release();
				} catch (Exception e) {
				} finally {
					codec = null;
				}
			}
		}
		
		if (source != null) {
			source.release();
			// Nulled so that a second release doesn't release the source again.
			source = null;
		}
	}

	// NOTE 1. start codec; 2. start data source;
	@Override
	public void start() {
		if (codec != null) {
			try {
				codec.start();
			} catch (Exception e) {
				AdLog.logError("Exception found when starting mediacodec: " + e.getMessage());
			}
		}
		if (this.source != null)
			this.source.start();
	}

	@Override
	public boolean isReady() {
		return source != null && source.isConnected();
	}

	// NOTE doesn't need to set surface change; should be implemented by derived classes;
	@Override
	public void setSurface(Surface surface) {
	}

	@Override
	public void stop() { }
	
	@Override
	public void setEnabled(boolean enabled) { }
}
