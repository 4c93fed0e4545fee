/*
 * Stands in for the ad vendor's mediation adapter base, which is not in the source. An adapter
 * is built with its settings entry and fetches one ad network's interstitial.
 */
package com.jalreza.legacyintersitial.mediationadapter;

import android.app.Activity;

import java.util.HashMap;

public abstract class AdapterBase {

	public interface AdapterListener {
		void onReceived();

		void onClosed();

		void onFailed();
	}

	protected final HashMap<String, String> params;

	public AdapterBase(HashMap<String, String> params) {
		this.params = params;
	}

	public abstract void fetch(Activity activity, AdapterListener listener);
}
