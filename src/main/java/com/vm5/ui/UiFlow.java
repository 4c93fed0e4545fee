/*
 * Declares what a UI flow exposes to the playback controller: ad address, progress, content and ad
 * views, readiness and release.
 */
package com.vm5.ui;

import android.view.View;

import com.vm5.adplay.core.AdplayCentralController;

public interface UiFlow {
	public void release();
	public void setAdUrl(String url);
	public boolean isReady();
	public void setProgress(int msec);
	public void setController(AdplayCentralController controller);
	public void setContentView(View view);
	public View getContentView();
	public void setAdView(AdplayView adView);
}
