/*
 * Robolectric tests of AdplayManager status codes. initialize unpacks the materials into the app's
 * files, and getStatus then answers according to the active network, starting AdplayActivity when
 * it returns 0. setNetwork sets the shadow's active network, where a negative type means no
 * network at all.
 */
package com.vm5.adplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.vm5.adplay.core.AdplayCentralController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AdplayManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	private void setNetwork(int type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void initializeUnpacksTheMaterialsAndGetStatusOpensTheReadyAd() throws Exception {
		AdplayManager m = AdplayManager.getInstance();
		setNetwork(ConnectivityManager.TYPE_MOBILE, 2); // EDGE
		m.initialize(app, "standin", "key");
		int status = -5;
		// Starts from -5, the value the second test gets right after a valid init, and waits up to
		// 400 rounds of 50 ms for it to change, idling the main looper each time.
		for (int i = 0; i < 400 && status == -5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			status = m.getStatus();
		}
		// On a mobile network of subtype 2 the ready ad answers -7. The materials sit under
		// adplay_res with version 1, and the archive has been removed.
		assertEquals(-7, status);
		File res = new File(app.getFilesDir(), "adplay_res");
		assertEquals("1", new String(Files.readAllBytes(new File(res, "version.txt").toPath())));
		assertTrue(new File(res, "portrait/en/exit_buttonup.png").exists());
		assertFalse(new File(res, "android.zip").exists());
		// With no active network the answer becomes -6.
		setNetwork(-1, 0);
		assertEquals(-6, m.getStatus());

		// On Wi-Fi getStatus returns 0 and starts AdplayActivity.
		setNetwork(ConnectivityManager.TYPE_WIFI, 0);
		assertEquals(0, m.getStatus());
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(AdplayActivity.class.getName(), shown.getComponent().getClassName());
		// the ad screen shows its view through resume; frames wait for the clock, as the intro spins without end
		ShadowChoreographer.setPaused(true);
		AdplayActivity ad = Robolectric.buildActivity(AdplayActivity.class, shown).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(ad.isFinishing());
		ArrayList<View> views = new ArrayList<View>();
		ad.getWindow().getDecorView().findViewsWithText(views, "game_view", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(1, views.size());
		// Once the ad screen is up, the status reads -4.
		assertEquals(-4, m.getStatus());
	}

	@Test
	public void getStatusAnswersErrorsBeforeTheAdIsReady() {
		AdplayCentralController c = new AdplayCentralController();
		// Before any init show answers -1, after an init with "bad id" -3, and after a valid init
		// -5.
		assertEquals(-1, c.show());
		c.init(app, "bad id", "key");
		assertEquals(-3, c.show());
		c.init(app, "standin", "key");
		assertEquals(-5, c.show());
	}
}
