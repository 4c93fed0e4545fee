/*
 * Lifecycle contract shared by track renderers: prepare, start, stop and release, plus surface and
 * enable controls.
 */
package com.vm5.adplay.player.renderer;

import android.view.Surface;

public interface TrackRenderer {
	
	void prepare();
	boolean isReady();
	void start();
	void stop();
	void setSurface(Surface surface);
	void setEnabled(boolean enabled);	
	void release();
}
