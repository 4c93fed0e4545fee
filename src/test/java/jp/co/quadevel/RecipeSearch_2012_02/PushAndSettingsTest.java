/*
 * Tests push handling and the settings screen through RecipeSearchPhoneActivity. The activity is
 * driven by an ActivityController so that a tapped notification can be delivered with newIntent.
 * Before each test the Play services package is installed and the Firebase topic set is emptied,
 * so start() decides registration afresh. Messages are built as RemoteMessage bundles and passed
 * to the service class the manifest registers. Notifications are read back from the shadow
 * NotificationManager. Settings jobs that end in a message box are confirmed and awaited with
 * confirm().
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.quadevel.RecipeSearchLib.CodeConvert;
import jp.co.quadevel.RecipeSearchLib.Favori;
import jp.co.quadevel.RecipeSearchLib.Gruppe;
import jp.co.quadevel.RecipeSearchLib.Recent;
import jp.co.quadevel.RecipeSearchLib.Sitten;
import jp.co.quadevel.RecipeSearchLib.Tagging;
import jp.co.quadevel.RecipeSearchLib.InOutDB;
import jp.co.quadevel.RecipeSearchLib.PushNot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push notices and their links, and the settings screen, used from the start activity. */
@RunWith(RobolectricTestRunner.class)
public class PushAndSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = app.getSystemService(NotificationManager.class);
	/**
	 * Read by the tests to see which topics start-up subscribed to.
	 */
	private final Set<String> topics = FirebaseMessaging.getInstance().getTopics();
	private ActivityController<RecipeSearchPhoneActivity> ctl;
	private RecipeSearchPhoneActivity main;

	@Before
	public void setUp() {
		PackageInfo gms = new PackageInfo();
		// Installing com.google.android.gms makes Play services look present. One test removes it
		// again.
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		// Cleared so each test sees only the subscriptions its own start-up makes.
		topics.clear();
	}

	private void start() {
		ctl = Robolectric.buildActivity(RecipeSearchPhoneActivity.class).setup();
		main = ctl.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message goes to the first service the manifest names for the messaging event. */
	private void deliver(String... data) throws Exception {
		Bundle b = new Bundle();
		// sent_time set to now with a ttl of 60 keeps the message inside its lifetime. The expiry
		// test uses a sent_time 120 s old with the same ttl.
		b.putLong("sent_time", System.currentTimeMillis());
		b.putInt("ttl", 60);
		// data holds key, value pairs in turn.
		for (int i = 0; i < data.length; i += 2) b.putString(data[i], data[i + 1]);
		// Resolving the service from the manifest checks that the registration names a class
		// extending FirebaseMessagingService.
		List<ResolveInfo> ri = app.getPackageManager().queryIntentServices(
				new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
		Class<? extends FirebaseMessagingService> c = Class.forName(ri.get(0).serviceInfo.name)
				.asSubclass(FirebaseMessagingService.class);
		Robolectric.buildService(c).create().get().onMessageReceived(new RemoteMessage(b));
	}

	/** Taps the notification (it cancels itself): the activity it starts gets the intent. */
	private void tap() {
		// The PendingIntent's saved intent is handed to the running activity through newIntent, as
		// a tap would deliver it. cancelAll matches the notification cancelling itself.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		nm.cancelAll();
		ctl.newIntent(tap);
		idle();
	}

	@Test
	public void startUpRegistersAndAMessageTapSearchesOrOpensInfo() throws Exception {
		start();
		// Start-up creates the default channel, stores the messaging token as PushNot's device id
		// and subscribes to NoticeFromRecipeSearch.
		assertNotNull(nm.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
		assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), PushNot.getDID(app));
		assertTrue(topics.contains("NoticeFromRecipeSearch"));

		// A message with kw gives one notification. Its tap fills the search box and, once the
		// search finishes, shows the result list.
		deliver("message", "Today's pick", "kw", "curry");
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		tap();
		assertEquals("curry", main.sa_chi_bar.getText().toString());
		for (int i = 0; i < 500 && !(screen() instanceof listView); i++) {
			Thread.sleep(5);
			idle();
		}
		assertTrue(screen() instanceof listView);

		// A message with in=y opens infoView instead.
		deliver("in", "y");
		tap();
		assertTrue(screen() instanceof infoView);
	}

	@Test
	public void noNoticeWhenExpiredOrNotAllowedNorWithoutPlayServices() throws Exception {
		shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
		start();
		// Without Play services nothing is subscribed, and the device id is empty.
		assertTrue(topics.isEmpty());
		assertEquals("", PushNot.getDID(app));

		Bundle b = new Bundle();
		// Sent 120 s ago with a 60 s ttl, this message has expired. It is passed to
		// GCMBroadCastReceiver directly.
		b.putLong("sent_time", System.currentTimeMillis() - 120000);
		b.putInt("ttl", 60);
		b.putString("kw", "curry");
		Robolectric.buildService(GCMBroadCastReceiver.class).create().get().onMessageReceived(new RemoteMessage(b));
		// With notices turned off a fresh message is dropped as well, so neither message leaves a
		// notification.
		PushNot.setNotificationAllowed(false, app);
		deliver("kw", "curry");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	private android.app.Fragment screen() {
		return main.getFragmentManager().findFragmentById(R.id.screens);
	}

	private void openSettings() {
		main.findViewById(R.id.btnMenu).performClick();
		android.widget.PopupMenu p = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(R.string.menu_settings));
		idle();
		assertTrue(screen() instanceof SettingView);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/** Confirms the latest dialog and waits for the message box that ends the job. */
	private String confirm() throws Exception {
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits up to 500 rounds for a dialog other than the one just confirmed. Null is returned
		// if none appears.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == asked; i++) {
			Thread.sleep(2);
			idle();
		}
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		return told == asked ? null : shadowOf(told).getMessage().toString();
	}

	@Test
	public void pushOffAndOnChangeTheOptInAndTheTopicsAtTheNextStart() throws Exception {
		start();
		openSettings();
		// The radio buttons change the stored opt-in at once, but the topics change only at the
		// next start. Off leaves none; on subscribes NoticeFromRecipeSearch and nondebug.
		click(R.id.rOff);
		assertFalse(PushNot.isNotifyAllowed(app));
		start();
		assertTrue(topics.isEmpty());
		openSettings();
		click(R.id.rOn);
		assertTrue(PushNot.isNotifyAllowed(app));
		start();
		assertTrue(topics.containsAll(Arrays.asList("NoticeFromRecipeSearch", "nondebug")));
	}

	private int bookmarks() {
		return new Favori(main).getNumberOfFavorites();
	}

	@Test
	public void everyExportComesBackAfterClearingTheBookmarks() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		start();
		// One bookmark is stored so that each clear-and-import round has something to bring back.
		new Favori(main).SetFavorite("Curry", "http://recipe.example/curry", "", "", "curry");
		openSettings();
		InOutDB probe = new InOutDB(app);
		Set<Integer> keys = new HashSet<Integer>();
		// Rounds repeat, up to 200, until exports locked with each of the five keys have been
		// seen. Each round also checks that clearing and then importing brings the one bookmark
		// back.
		for (int round = 0; round < 200 && keys.size() < 5; round++) {
			click(R.id.btnExportDB);
			assertEquals(app.getString(R.string.SuccessInExport), confirm());
			// which of the export's five keys locked this zip (importing it again changes nothing)
			for (int k = 0; k < 5; k++)
				if (probe.importDB("RecipeSearchDB.zip", k == 0 ? -7 : -k)) keys.add(k);
			click(R.id.btnClearFav);
			confirm();
			assertEquals(0, bookmarks());
			click(R.id.btnImportDB);
			// The message carries the round and the keys seen so far, to show where a failing
			// import happened.
			assertEquals(round + " " + keys, app.getString(R.string.SuccessInImport), confirm());
			assertEquals(1, bookmarks());
		}
		assertEquals(5, keys.size());
	}

	@Test
	public void aZipThatIsNoExportIsRefusedAndWithoutPermissionItIsAskedFor() throws Exception {
		start();
		openSettings();
		// Without read permission, the import asks for READ_EXTERNAL_STORAGE first.
		click(R.id.btnImportDB);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
				shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// An empty SQLite database is zipped under the entry name SR4A.sqlite as
		// RecipeSearchDB.zip in Downloads. The import must fail with a validity error.
		File db = new File(app.getCacheDir(), "empty.sqlite");
		SQLiteDatabase.openOrCreateDatabase(db, null).close();
		File zip = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "RecipeSearchDB.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("SR4A.sqlite"));
		FileInputStream in = new FileInputStream(db);
		// Copies byte by byte, which is enough for the small file.
		for (int c; (c = in.read()) >= 0; ) out.write(c);
		in.close();
		out.close();
		click(R.id.btnImportDB);
		String msg = confirm();
		assertTrue(msg, msg.startsWith(app.getString(R.string.FailureInImport) + "\nValidity error:"));
	}

	@Test
	public void clearingResultsEmptiesThemAfterTheConfirmation() throws Exception {
		start();
		main.aryList.add(new ContentValues());
		openSettings();
		click(R.id.btnClearResult);
		// The added row stays until the dialog is confirmed, and only then is aryList emptied.
		assertEquals(1, main.aryList.size());
		confirm();
		assertTrue(main.aryList.isEmpty());
	}
}
