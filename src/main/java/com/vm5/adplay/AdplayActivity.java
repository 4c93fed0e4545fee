/*
 * Hosts a full-screen streamed ad session, using settings taken from the shared central controller
 * in onCreate. A background thread builds the player and waits for the ad view's surface, while
 * the first system-UI visibility callback measures the screen, builds the UI flow and starts a
 * one-second intro timer. Player, UI and timer events arrive as Message codes on one handler and
 * are routed by numeric range; a start message switches to a trial timer that ends play after the
 * time limit. Every departure funnels into a one-time teardown in onStop that reports the close
 * code and stops streaming.
 */
package com.vm5.adplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vm5.adplay.core.AdplayCentralController;
import com.vm5.adplay.core.ResourceManager;
import com.vm5.adplay.player.Adplayer;
import com.vm5.adplay.player.DefaultRenderBuilder;
import com.vm5.adplay.player.ReportInfo;
import com.vm5.ui.AdplayView;
import com.vm5.ui.App11UiFlow;
import com.vm5.ui.UiFlow;
import com.vm5.utils.AdLog;
import com.vm5.utils.Analytics;
import com.vm5.utils.Utils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdplayActivity extends Activity {

	private static final String TAG = "AdplayActivity";

	private Context context = null;
	private AdplayCentralController centralController = null;
	private ResourceManager resourceManager = null;
	private Analytics analytics = null;

	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Read from the ad response in onCreate: 2 selects landscape and any other value portrait. It
	 * also decides whether height or width scales the ad view's corner radius.
	 */
	private int orientation = 1;

	/**
	 * Trial length in whole seconds as counted by the play timer. trialElapsed and introElapsed
	 * are incremented once per tick on scheduler threads.
	 */
	private int trialLength = 0;
	private int trialElapsed = 0;
	private int introElapsed = 0;
	/**
	 * Set on the first onStop so its teardown and exit report run only once; moveToStore also
	 * returns early once it is set.
	 */
	private boolean stopped = false;

	/**
	 * Close reason passed to the controller on exit. It is 0 when nothing was recorded, 1, 2 or 4
	 * from recordCloseReason, or 3 from moveToStore.
	 */
	private int closeCode = 0;

	private ActivityHandler handler = new ActivityHandler(this);

	private UiFlow uiFlow = null;
	private Adplayer player = null;

	private AdplayView adView = null;

	private ScheduledThreadPoolExecutor scheduler = null;
	private ScheduledFuture<?> playTimer = null;
	private ScheduledFuture<?> introTimer = null;

	/**
	 * Wall-clock time of the latest intro tick, used by startTimer to phase the trial timer; it
	 * stays 0 if no intro tick ran.
	 */
	private long lastIntroTick = 0;

	/**
	 * Holds the activity only weakly so delayed or queued messages do not keep a finished activity
	 * alive; once it is collected, messages are dropped. It is built with the no-argument
	 * constructor while the activity is constructed, so it uses the main thread's looper.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<AdplayActivity> activityRef;

		public ActivityHandler(AdplayActivity activity) {
			super();
			activityRef = new WeakReference<AdplayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AdplayActivity activity = activityRef.get();
			if (activity != null) {
				activity.dispatchMessage(msg);
			}
		}
	}

	@Override
	public void onBackPressed() {
		AdLog.logDebugTagged(TAG, "onBackPressed");
		// Back is honoured only after the UI flow exists and reports ready; before that the key is
		// swallowed. When honoured, it records close code 2 before finishing.
		if (uiFlow != null && uiFlow.isReady()) {
			recordCloseReason(10);
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "AdplayActivity onCreate enter");

		// Returning here leaves every field null; onStop and onDestroy null-check what they touch,
		// so teardown still runs.
		if (getIntent().getExtras() == null) {
			// Should finish immediately without loading anything.
			Log.e(TAG, "intent with null extras. Don't load anything");
			finish();
			return;
		}

		context = this;
		// resolveController returns the single controller held by AdplayManager, but only for this
		// class name and an AdplayActivity host; otherwise it returns null.
		centralController = (AdplayCentralController) AdplayManager
				.getInstance().resolveController(
						AdplayCentralController.class.getName(), this);
		resourceManager = centralController.getResourceManager();

		trialLength = centralController.getResponse().getTimeLimit();
		orientation = centralController.getResponse().getOrientation();

		debugEnabled = centralController.isDevMode();

		analytics = centralController.getAnalytics();

		if (orientation == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		resourceManager.buildResourceFromFileDefault(context,
				resourceManager.resolvePath("apk_bg.jpg", 0, null),
				-100);

		// Window features are requested before any setContentView, which only happens later in
		// initUiFlow. The player thread starts before the scheduler exists, but only the UI path
		// uses the scheduler.
		setupFullScreen();
		initPlayer();
		scheduler = new ScheduledThreadPoolExecutor(5);
		Log.d(TAG, "AdplayActivity onCreate leave");
	}

	@Override
	protected void onDestroy() {
		AdLog.logDebugTagged(TAG, "onDestroy");
		// Pending messages are dropped first so queued UI or player messages are not dispatched
		// into a released UI flow. shutdownNow then interrupts any timer tick in progress.
		handler.removeCallbacksAndMessages(null);
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		if (uiFlow != null) {
			uiFlow.release();
			uiFlow = null;
		}

		if (resourceManager != null) {
			resourceManager.recycleAll();
		}
		resourceManager = null;
		centralController = null;

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		AdLog.logDebugTagged(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AdLog.logDebugTagged(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Make sure onstop happens only once
		if (!stopped) {
			// onStop is also called directly from moveToExit, and this flag makes the later system
			// onStop go straight to super. Pending start-playing (2004) and to-store (2000)
			// messages are removed so they cannot act after teardown.
			stopped = true;
			reportExit(closeCode);
			AdLog.logDebugTagged(TAG, "onStop");
			handler.removeMessages(2004);
			handler.removeMessages(2000);
			stopStreaming();
			stopTimer();
			finish();
		}
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Routes by range of msg.what: below 300 ignored, 300–1099 load, 1100–1299 playback, 1300–1399
	 * status and 1400–2099 UI. Codes from 2100 up are dropped; for example, 1302 goes to
	 * handleStatusMessage.
	 */
	private void dispatchMessage(Message msg) {
		int what = msg.what;
		if (what < 300) { // ignore: 0->299
			handleIgnoredMessage(msg);
		} else if (what < 1100) { // load: 300->1099
			handleLoadMessage(msg);
		} else if (what < 1300) { // playback: 1100->1299
			handlePlaybackMessage(msg);
		} else if (what < 1400) { // status: 1300->1399
			handleStatusMessage(msg);
		} else if (what < 2100) { // ui: 1400->2099
			dispatchUiMessage(msg);
		}
	}

	private void dispatchUiMessage(Message msg) {
		switch (msg.what) {
		case 2005:
			onIntroClick(msg.what);
			break;
		case 2006:
			AdLog.logDebugTagged(TAG, "Received MSG_UI_FINISH");
			onPlayEnd();
			break;
		case 2001:
			AdLog.logDebugTagged(TAG, "MSG_UI_EXIT: mIsLeaving = "
					+ isLeaving);
			// isLeaving makes exit and to-store one-shot and mutually exclusive: whichever of 2001
			// or 2000 arrives first wins. arg1 carries the reason code.
			if (!isLeaving) {
				isLeaving = true;
				moveToExit(msg.arg1);
			}
			break;
		case 2000:
			AdLog.logDebugTagged(TAG, "MSG_UI_TOSTORE: mIsLeaving = "
					+ isLeaving);
			if (!isLeaving) {
				isLeaving = true;
				moveToStore(msg.arg1);
			}
			break;
		case 2002:
			// 2002 is the message that initUiFlow posts 400 ms after showing the UI.
			uiFlow.setProgress(1002);
			break;
		case 2004:
			tryToStartPlaying();
			break;
		default:
			break;
		}

	}

	/**
	 * Load-range codes report connect, get and first states for the video, audio and control
	 * streams to analytics. The three disconnect codes share the one-shot disconnect handling.
	 */
	private void handleLoadMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			analytics.reportState(context, "connect_video");
			break;
		case 1001:
			analytics.reportState(context, "get_video");
			break;
		case 1002:
			analytics.reportState(context, "first_video");
			break;
		case 1006:
			analytics.reportState(context, "connect_audio");
			break;
		case 1007:
			analytics.reportState(context, "get_audio");
			break;
		case 1008:
			analytics.reportState(context, "first_audio");
			break;
		case 1012:
			analytics.reportState(context, "connect_control");
			break;
		case 1013:
			analytics.reportState(context, "get_control");
			break;
		case 1003:
		case 1009:
		case 1015:
			// handleDisconnect casts msg.obj to JSONObject, so for these codes obj must be a
			// JSONObject or null.
			handleDisconnect(msg.what, msg.obj);
			break;
		default:
			break;
		}
	}

	private void handlePlaybackMessage(Message msg) {
		switch (msg.what) {
		case 1201:
		case 1203:
			// Codec errors go through reportError, so they also count as the single disconnect.
			reportError(msg.what);
			break;
		case 1205:
			analytics.trackFirstClick(context, "playing_first_click");
			break;
		default:
			break;
		}
	}

	private void handleStatusMessage(Message msg) {
		switch (msg.what) {
		case 1302:
			// An arg1 of 1 shows the poor-network state; any other value clears it.
			if (msg.arg1 == 1) {
				showPoorNetwork();
			} else {
				hidePoorNetwork();
			}
			break;
		case 1303:
			reportError(msg.what);
			break;
		case 1301:
			// obj must be a ReportInfo; updateInfo ignores null.
			updateInfo((ReportInfo) msg.obj);
			break;
		default:
			break;
		}
	}

	private void handleIgnoredMessage(Message msg) {
		// Do nothing
	}

	/**
	 * isLeaving guards the single exit or store departure, playStarted switches time reporting
	 * from intro to play, and disconnected lets only the first failure be handled.
	 */
	private boolean isLeaving = false;
	private boolean playStarted = false;
	private boolean disconnected = false;

	/**
	 * Maps a UI reason to closeCode: 1 gives 1 with top_exit, 6 gives 4 with no analytics, and 10
	 * (back key) gives 2 with system_back. Any other source leaves closeCode unchanged.
	 */
	private void recordCloseReason(int source) {
		switch (source) {
		case 1:
			analytics.reportClose(context, "top_exit");
			closeCode = 1;
			break;
		case 6:
			closeCode = 4;
			break;
		case 10:
			analytics.reportClose(context, "system_back");
			closeCode = 2;
			break;
		default:
			break;
		}
	}

	/**
	 * A code of 0 means no reason was recorded, so the leave is reported as system_out. Both
	 * references may be null when onCreate returned early.
	 */
	private void reportExit(int code) {
		if (code == 0) {
			if (analytics != null) {
				analytics.reportClose(context, "system_out");
			}
		}
		if (centralController != null) {
			centralController.notifyClose(code);
		}
	}

	/**
	 * Only reports to analytics, and unlisted codes report nothing. The pairs 4/7 and 5/8 share a
	 * label.
	 */
	private void reportStoreCode(int code) {
		switch (code) {
		case 1:
			analytics.reportToStore(context, "top_store");
			break;
		case 3:
			analytics.reportToStore(context, "end_b_store");
			break;
		case 4:
		case 7:
			analytics.reportToStore(context, "intro_exception_b_store");
			break;
		case 5:
		case 8:
			analytics.reportToStore(context, "badnet_b_store");
			break;
		case 6:
			analytics.reportToStore(context, "end_auto_store");
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void setupFullScreen() {
		Log.d(TAG, "setupFullScreen in");
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The new bits are ORed into the existing flags so other bits stay set; IMMERSIVE_STICKY
		// makes bars revealed by a swipe reappear only transiently.
		int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
		systemUiVisibility = systemUiVisibility
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		window.getDecorView().setSystemUiVisibility(systemUiVisibility);
		// The visibility-change callback drives the rest of setup, because onFullScreen measures
		// the decor view and builds the UI there.
		window.getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						onFullScreen();
					}
				});
		Log.d(TAG, "setupFullScreen out");
	}

	private void onFullScreen() {
		Log.d(TAG, "onFullScreen");
		// A width and height of 0 mean the UI is not built yet, so only the first callback with a
		// measured decor view builds it. If the view still measures 0×0, a later callback retries.
		if (screenWidth == 0 && screenHeight == 0) {
			Window window = getWindow();
			screenWidth = window.getDecorView().getWidth();
			screenHeight = window.getDecorView().getHeight();
			Log.d(TAG, "onFullScreen: " + window.getDecorView().getWidth()
					+ ", " + window.getDecorView().getHeight());
			analytics.setScreenSize(screenWidth, screenHeight);
			centralController.setUserId("com.vm5.ui.App11UiFlow");
			initUiFlow(centralController.getUserId());
		}
	}

	/**
	 * Builds the ad view and the optional debug view, hands both to the UI flow, then takes the
	 * content view from the flow. It posts 2002 after 400 ms and starts the intro timer, whose
	 * ticks later phase the trial timer.
	 */
	private void initUiFlow(String userId) {
		Log.d(TAG, "initUiFlow in");
		createAdView();
		createDebugView();
		uiFlow = new App11UiFlow(context, screenWidth, screenHeight, orientation, handler);

		uiFlow.setController(centralController);
		uiFlow.setAdView(adView);
		uiFlow.setContentView(debugView);
		uiFlow.setAdUrl(analytics.getSessionId());

		setContentView(uiFlow.getContentView());

		analytics.reportState(context, "shown");
		centralController.notifyAdShown();
		handler.sendEmptyMessageDelayed(2002, 400);
		startIntroTimer();
		Log.d(TAG, "initUiFlow out");
	}

	/**
	 * Stops the timers, reports the store reason and records close code 3, then opens the store
	 * link and finishes in every branch. A link starting with http or market is first converted by
	 * Utils.toMarketUrl. If no activity handles that, the raw link is tried, and if that also
	 * fails only a log line remains. A null or other link just finishes, and nothing happens once
	 * onStop has run.
	 */
	private void moveToStore(int reasonCode) {
		if (stopped) {
			return;
		}
		stopTimer();
		reportStoreCode(reasonCode);
		closeCode = 3;
		String link = centralController.getResponse().getStoreUrl();
		// One fixed link is treated as a destination that needs no intent and just finishes.
		if (link != null && link.equals("http://studio.example")) {
			AdLog.logDebugTagged(TAG, "Move to studio.example, finish it.");
			finish();
		} else if (link != null
				&& (link.startsWith("http") || link.startsWith("market"))) {
			String marketLink = Utils.toMarketUrl(link);
			AdLog.logDebugTagged(TAG, "mMarketLink = " + link
					+ ", newLink = " + marketLink);
			Intent intent;
			try {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(marketLink));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(link));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e2) {
					AdLog.logDebugTagged(TAG, "No activity for link: " + link);
				}
			}
			finish();
		} else {
			AdLog.logDebugTagged(TAG, "Move to some bad link, finish it.");
			finish();
		}
	}

	/**
	 * Records the reason, then runs the onStop teardown at once, which reports the close code and
	 * finishes.
	 */
	private void moveToExit(int reasonCode) {
		AdLog.logDebugTagged(TAG, "moveToExit: " + reasonCode);
		recordCloseReason(reasonCode);
		onStop();
	}

	/**
	 * Runs only once; a second call only logs. A player that is not both ready and resumable is
	 * reported as error 1305. The isStalled check chooses between error 1304 and starting
	 * playback, and each error goes through the one-shot disconnect handling.
	 */
	private void tryToStartPlaying() {
		if (!playStarted) {
			if (player.isReady() && player.isResumable()) {
				if (!player.isStalled()) {
					AdLog.logDebugTagged(TAG, "Not rendering");
					reportError(1304);
				} else {
					startPlayback();
				}
			} else {
				AdLog.logDebugTagged(TAG, "Adplayer is not ready or not qualified");
				reportError(1305);
			}
		} else {
			AdLog.logDebugTagged(TAG, "tryToStartPlaying twice?");
		}
	}

	private void stopStreaming() {
		AdLog.logDebug("stopStreaming");
		// The player stays null until the player thread creates it, so this check covers an exit
		// before then. This is called from onStop, onPlayEnd and handleDisconnect.
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	/**
	 * Playback starts muted, and setting playStarted switches updateInfo from intro time to play
	 * time.
	 */
	private void startPlayback() {
		uiFlow.setProgress(1008);
		player.setMuted(true);
		startTimer();
		analytics.reportState(context, "playing");
		playStarted = true;
	}

	private void stopIntroTimer() {
		if (introTimer != null) {
			// cancel(true) interrupts a tick in progress. Nulling the field makes repeated calls
			// from stopTimer and startTimer no-ops.
			introTimer.cancel(true);
			introTimer = null;

			AdLog.logDebugTagged(TAG, "stopIntroTimer cancel mIntroTimer");
		}
	}

	private void stopTimer() {
		stopIntroTimer();
		if (playTimer != null) {
			playTimer.cancel(true);
			playTimer = null;
			AdLog.logDebugTagged(TAG, "stopTimer cancel mPlayTimer");
		}
	}

	private void startIntroTimer() {
		AdLog.logDebugTagged(TAG, "startIntroTimer");
		// Runs every second starting at once; each tick increments introElapsed and stamps
		// lastIntroTick. Exceptions are caught because a throwing task would stop the executor
		// from running further ticks.
		introTimer = scheduler.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					AdLog.logDebugTagged(TAG, "mIntroTime = " + introElapsed);
					lastIntroTick = System.currentTimeMillis();
					introElapsed++;
				} catch (Exception e) {
					AdLog.logDebugTagged(TAG, "catch mIntroTimer exception: " + e);
					e.printStackTrace();
				}
			}
		}, 0, 1000, TimeUnit.MILLISECONDS);
	}

	private void startTimer() {
		AdLog.logDebugTagged(TAG, "startTimer: " + trialLength);
		stopIntroTimer();
		long currentTick = System.currentTimeMillis();
		// Keeps the intro's one-second cadence: if the last intro tick was 300 ms ago, the first
		// trial tick comes after 700 ms. If lastIntroTick is still 0 or over a second old, the
		// delay is negative and the executor runs the first tick at once.
		long initDelay = 1000 - (currentTick - lastIntroTick);
		AdLog.logDebugTagged(TAG, "initDelay = " + initDelay);
		playTimer = scheduler.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				AdLog.logDebugTagged(TAG, "mTrialTime = " + trialElapsed);
				trialElapsed++;
				// Example: with a trialLength of 30, the 30th tick sends 2006, and with 0 the
				// first tick sends it. The message repeats on each tick until onPlayEnd stops the
				// timer.
				if (trialElapsed >= trialLength) {
					handler.sendEmptyMessage(2006);
				}
			}
		}, initDelay, 1000, TimeUnit.MILLISECONDS);
	}

	private void onPlayEnd() {
		// Reached through 2006: notifies the controller, reports play_end, sets progress 1016,
		// then stops the timers and streaming.
		centralController.notifyAdOpened();
		analytics.reportState(context, "play_end");
		uiFlow.setProgress(1016);
		stopTimer();
		stopStreaming();
	}

	private SurfaceTexture surfaceTexture;
	private Surface surface;
	/**
	 * Released once the ad view's surface texture becomes available; the player thread waits on it
	 * before attaching the surface.
	 */
	private CountDownLatch surfaceReady = new CountDownLatch(1);

	private void handleDisconnect(int msgWhat, Object disconnectionDesc) {
		// Only the first failure counts, and later ones are logged and ignored. The code picks the
		// analytics state, with stream disconnects carrying their JSON description. Then the UI
		// shows the bad-network state and the timers and streaming stop. Codes 1201 to 1305 arrive
		// through reportError with no description.
		if (disconnected) {
			// Only determine the first disconnect
			AdLog.logDebugTagged(TAG, "onHandleDisconnect: ignore " + msgWhat);
			return;
		}
		disconnected = true;
		switch (msgWhat) {
		case 1003:
			analytics.sendStateWithExtra(context, "error_video",
					(JSONObject) disconnectionDesc);
			break;
		case 1009:
			analytics.sendStateWithExtra(context, "error_audio",
					(JSONObject) disconnectionDesc);
			break;
		case 1015:
			analytics.sendStateWithExtra(context, "error_control",
					(JSONObject) disconnectionDesc);
			break;
		case 1304:
			analytics.reportState(context, "intro_badrender");
			break;
		case 1303:
			analytics.reportState(context, "badnet");
			break;
		case 1305:
			analytics.reportState(context, "intro_badnet");
			break;
		case 1203:
			analytics.reportState(context, "audio_codec_error");
			break;
		case 1201:
			analytics.reportState(context, "video_codec_error");
			break;
		default:
			break;
		}
		showBadNetwork();
		stopTimer();
		stopStreaming();
	}

	private void showBadNetwork() {
		AdLog.logDebugTagged(TAG, "showBadNetwork");
		uiFlow.setProgress(1011);
	}

	private void hidePoorNetwork() {
		AdLog.logDebugTagged(TAG, "hidePoorNetwork");
		uiFlow.setProgress(1010);
	}

	private void reportError(int msgWhat) {
		handleDisconnect(msgWhat, null);
	}

	private void onIntroClick(int what) {
		switch (what) {
		case 2005:
			analytics.trackFirstClick(context, "intro_first_click");
			break;
		}
	}

	private TextView debugView = null;
	private boolean debugEnabled = false;

	private void createAdView() {
		// The radius scales with the height in landscape and the width otherwise. For example, a
		// portrait screen 1080 pixels wide gives round(2.592) = 3.
		int cornerRadius = (int) (orientation == 2 ? Math
				.round(screenHeight * 0.0024) : Math
				.round(screenWidth * 0.0024));
		adView = new AdplayView(context, screenWidth, screenHeight, orientation, cornerRadius);
		adView.setSurfaceTextureListener(surfaceTextureListener);
		adView.setContentDescription("game_view");
	}

	private void createDebugView() {
		// Only in dev mode; otherwise debugView stays null and the UI flow receives null as its
		// content view.
		if (debugEnabled) {
			debugView = new TextView(context);
			debugView.setTextSize(11.0F);
			debugView.setGravity(Gravity.CENTER);
			debugView.setBackgroundColor(Constants.translucentGray);
			debugView.setTextColor(Constants.textWhite);
		}
	}

	private void updateInfo(ReportInfo ri) {
		if (ri == null) {
			return;
		}
		// Before playback the intro seconds are reported, and afterwards the trial seconds, each
		// with the ReportInfo as JSON.
		if (!playStarted) {
			analytics.reportIntroTime(context, introElapsed,
					ri.toJson());
		} else {
			analytics.reportPlayTime(context, trialElapsed,
					ri.toJson());
		}
		if (debugEnabled && debugView != null) {
			StringBuilder sb = new StringBuilder();
			// Bandwidth values are divided by 1000 and labelled KB/s, so 250000 shows as 250KB/s.
			sb.append("Latency: ").append(ri.getLatency()).append(" ms\t")
					.append(" Wps: ").append(ri.getWps()).append("\t")
					.append(" Fps: ").append(ri.getFps()).append("\t")
					.append(" VBps: ").append(ri.getVideoBandwidth() / 1000)
					.append("KB/s\t").append(" ABps: ")
					.append(ri.getAudioBandwidth() / 1000).append("KB/s");
			debugView.setText(sb.toString());
		}
	}

	private void showPoorNetwork() {
		AdLog.logDebugTagged(TAG, "showPoorNetwork");
		uiFlow.setProgress(1009);
		analytics.reportState(context, "poornet");
	}

	/**
	 * Connects the ad view's surface to the player thread and passes every rendered frame to the
	 * player through reportStall.
	 */
	TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width,
				int height) {
			AdLog.logDebugTagged(TAG, "onSurfaceTextureAvailable: width = "
							+ width + ", height = " + height);
			surfaceTexture = st;
			// The Surface wraps the texture for the player, and counting down unblocks the waiting
			// player thread.
			surface = new Surface(surfaceTexture);
			surfaceReady.countDown();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width,
				int height) {
			AdLog.logDebugTagged(TAG, "onSurfaceTextureSizeChanged: width = "
					+ width + ", height = " + height);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			AdLog.logDebugTagged(TAG, "onSurfaceTextureDestroyed");
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			// Frames can arrive before the player thread has assigned player, hence the null
			// check.
			if (player != null) {
				player.reportStall();
			}
		}
	};

	private void initPlayer() {
		// Runs off the main thread: reads the stream URLs and video size from the response and
		// builds the render pipeline with H.264 and AAC formats. It then blocks until the surface
		// exists before preparing and starting the player. After that, touches on the ad view are
		// forwarded to the player's input renderer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String videoUrl = centralController.getResponse().getVideoWs();
				String audioUrl = centralController.getResponse().getAudioWs();
				String ctrlUrl = centralController.getResponse().getCtrlWs();
				int videoWidth = centralController.getResponse().getWidth();
				int videoHeight = centralController.getResponse()
						.getHeight();
				DefaultRenderBuilder renderBuilder = new DefaultRenderBuilder(
						videoUrl, audioUrl, ctrlUrl,
						createVideoFormat(videoWidth, videoHeight),
						createAacFormat());
				player = Adplayer.Factory.create(context, renderBuilder,
						handler);
				try {
					surfaceReady.await();
				} catch (InterruptedException e) {
				}
				player.setVideoSurface(surface);
				player.prepare();
				player.start();
				adView.setOnTouchListener((View.OnTouchListener) player
						.getInputRenderer());
			}
		}).start();
	}

	private MediaFormat createVideoFormat(int width, int height) {
		// video/avc is the H.264 MIME type.
		return MediaFormat.createVideoFormat("video/avc", width,
				height);
	}

	private MediaFormat createAacFormat() {
		AdLog.logDebugTagged(TAG, "initAACAudioFormat");
		// Mono AAC-LC at 11025 Hz; the same rate, channel count and MIME are set again on the
		// format afterwards.
		MediaFormat format = MediaFormat.createAudioFormat(
				"audio/mp4a-latm", 11025, 1);
		format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 11025);
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
		format.setInteger(MediaFormat.KEY_AAC_PROFILE,
				MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		byte[] aacCsd0 = new byte[] { 21, 8 };
		// csd-0 carries the codec-specific configuration handed to the decoder, and KEY_IS_ADTS
		// set to 1 marks the input as ADTS-framed.
		format.setByteBuffer("csd-0", ByteBuffer.wrap(aacCsd0));
		format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
		return format;
	}

}
