/*
 * Renderer that drives a DataSource with no codec: prepare connects it, start starts it, isReady
 * asks whether it is connected, and release releases it. stop, setSurface and setEnabled do
 * nothing here, and sendMessage posts handler codes for subclasses.
 */
package com.vm5.adplay.player.renderer;

import android.os.Handler;
import android.view.Surface;

import com.vm5.adplay.player.datasource.DataSource;

public abstract class InputTrackRenderer implements TrackRenderer {

	private Handler handler;
	protected DataSource source;

	public InputTrackRenderer(DataSource source, Handler handler) {
		this.source = source;
		this.handler = handler;
	}

	// NOTE 连接到指定的数据源；
	@Override
	public void prepare() {
		if (source != null)
			source.connect();
	}

	protected void sendMessage(int what) {
		if (handler != null)
			handler.sendEmptyMessage(what);
	}

	// NOTE 关闭并释放数据源；
	@Override
	public void release() {
		if (source != null) {
			source.release();
		}
	}

	// NOTE 由数据源开始发送数据；
	@Override
	public void start() {
		if (source != null)
			source.start();
	}

	// NOTE 不需要处理，这是渲染器的事情；
	@Override
	public void stop() {
	}

	@Override
	public boolean isReady() {
		// Depends only on the source's open socket, not on whether prepare or start has run.
		return source != null && source.isConnected();
	}

	// NOTE 不需要设置，这是渲染器的事情；
	@Override
	public void setSurface(Surface surface) {
	}

	// NOTE 不需要设置，这是渲染器的事情；
	@Override
	public void setEnabled(boolean enabled) {
	}
}
