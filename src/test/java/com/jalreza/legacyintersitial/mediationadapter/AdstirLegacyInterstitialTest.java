/*
 * Robolectric tests for AdstirLegacyInterstitial: each one loads settings for a media and spot,
 * waits for the listener, then checks which screen a show call starts and with which extras.
 * events records the callbacks in order as text, so a single string comparison checks both which
 * ones fired and their order. Failing is an adapter named by class in a mediation entry; it
 * records the params it was given and always reports no ad.
 */
package com.jalreza.legacyintersitial.mediationadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalreza.legacyintersitial.AdstirLegacyInterstitial;
import com.jalreza.legacyintersitial.AdstirLegacyInterstitialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AdstirLegacyInterstitialTest {
	/** An adapter whose ad network has no ad. */
	public static class Failing extends AdapterBase {
		/**
		 * Static because the adapter is created from the entry's class name and the test holds no
		 * instance of it; it keeps the params of the last fetch.
		 */
		static HashMap<String, String> fetched;

		public Failing(HashMap<String, String> params) {
			super(params);
		}

		@Override
		public void fetch(Activity activity, AdapterListener listener) {
			fetched = params;
			// Failing at once lets the test check what the interstitial does when an adapter has
			// no ad.
			listener.onFailed();
		}
	}

	private Activity host;
	private final StringBuilder events = new StringBuilder();

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AdstirLegacyInterstitial load(String media, int spot) throws InterruptedException {
		AdstirLegacyInterstitial inter = new AdstirLegacyInterstitial(media, spot);
		inter.setListener(new AdstirLegacyInterstitial.AdstirLegacyInterstitialListener() {
			public void onReceiveSetting() {
				events.append("received ");
			}

			public void onFailedToReceiveSetting() {
				events.append("failed ");
			}
		});
		inter.load();
		// Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
		// posted callbacks run; it stops at the first event appended.
		for (int i = 0; i < 200 && events.length() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return inter;
	}

	/** Starts the screen that show asked for, which also frees the pending slot. */
	private AdstirLegacyInterstitialActivity started() {
		Intent intent = shadowOf(host).getNextStartedActivity();
		// The show call must have started exactly the interstitial screen; its intent is then used
		// to build that screen.
		assertEquals(AdstirLegacyInterstitialActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AdstirLegacyInterstitialActivity.class, intent).setup().get();
	}

	private static TextView find(View v, String text) {
		// Depth-first search for the first TextView whose text equals the given one; returns null
		// if there is none.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void loadedSettingsShowTheDialog() throws Exception {
		AdstirLegacyInterstitial inter = load("m1", 7);
		assertEquals("received ", events.toString());
		inter.setDialoglistener(new AdstirLegacyInterstitial.AdstirLegacyInterstitialDialogListener() {
			public void onCancel() {
				events.append("cancel");
			}

			public void onPositiveButtonClick() {
				events.append("positive");
			}

			public void onNegativeButtonClick() {
				events.append("negative");
			}
		});
		// showTypeA starts the screen with the web view media, width 300 and the icon spot, and no
		// full-screen media.
		assertTrue(inter.showTypeA(host));
		AdstirLegacyInterstitialActivity dialog = started();
		assertEquals("m1", dialog.getIntent().getStringExtra("wvMedia"));
		assertEquals(300, dialog.getIntent().getIntExtra("wvWidth", 0));
		assertEquals(7, dialog.getIntent().getIntExtra("iconSpot", 0));
		assertNull(dialog.getIntent().getStringExtra("fullMedia"));
		// Clicking Close finishes the screen and reports the positive button, not a cancel.
		find(dialog.getWindow().getDecorView(), "Close").performClick();
		assertTrue(dialog.isFinishing());
		assertEquals("received positive", events.toString());
	}

	@Test
	public void refusedSettingsAreReported() throws Exception {
		load("m1", 0);
		assertEquals("failed ", events.toString());
	}

	@Test
	public void showTypeCFallsBackToFullScreenOnce() throws Exception {
		AdstirLegacyInterstitial inter = load("m2", 3);
		// Both showTypeC calls return true, yet only one screen starts, the full-screen one with
		// media m2 and spot 3.
		assertTrue(inter.showTypeC(host));
		assertTrue(inter.showTypeC(host));
		AdstirLegacyInterstitialActivity full = started();
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals("m2", full.getIntent().getStringExtra("fullMedia"));
		assertEquals(3, full.getIntent().getIntExtra("fullSpot", 0));
		assertNull(full.getIntent().getStringExtra("wvMedia"));
	}

	@Test
	public void failedAdapterFallsBackToFullScreen() throws Exception {
		AdstirLegacyInterstitial inter = load("m3", 4);
		List<AdstirLegacyInterstitial.Mediation> list = new ArrayList<AdstirLegacyInterstitial.Mediation>();
		// The first entry names Failing with weight 1 and key k; the second names a class that
		// does not exist, with priority 1.
		list.add(AdstirLegacyInterstitial.Mediation.build(new JSONObject("{\"class\":\"AdstirLegacyInterstitialTest$Failing\",\"nid\":5,\"weight\":1,\"key\":\"k\"}")));
		list.add(AdstirLegacyInterstitial.Mediation.build(new JSONObject("{\"class\":\"Missing\",\"nid\":6,\"priority\":1}")));
		inter.showTypeMediation(list, host);
		// Failing received the entry's key among its params, the list was used up, and the
		// full-screen screen started with non-empty media.
		assertEquals("k", Failing.fetched.get("key"));
		assertTrue(list.isEmpty());
		assertFalse(started().getIntent().getStringExtra("fullMedia").isEmpty());
	}
}
