package jp.co.quadevel.RecipeSearch_2012_02;

import static jp.co.quadevel.RecipeSearch_2012_02.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;

import org.junit.BeforeClass;

import standin.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** WeberView: a result opened from the list, its share menu and the calendar reminder. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrowserScreenTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	static RecipeSearchPhoneActivity openFirst() throws InterruptedException {
		RecipeSearchPhoneActivity main = search("curry");
		clickIn(row(main, 0), R.id.rowrow);
		return main;
	}

	static WebView web(RecipeSearchPhoneActivity main) {
		return (WebView) top(main).getView().findViewById(R.id.webberView);
	}

	@Test
	public void resultOpensWithItsUrlAndTheShareMenuActsOnIt() throws Exception {
		RecipeSearchPhoneActivity main = openFirst();
		String url = main.aryList.get(0).getAsString("url");
		assertEquals(url, shadowOf(web(main)).getLastLoadedUrl());
		click(main, R.id.btnSafari);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(url, ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		click(main, R.id.btnSafari);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + url, i.getAction() + " " + i.getDataString());
	}

	/** The device's calendars: one Google calendar. */
	public static class Calendars extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name", "account_name", "account_type" });
			c.addRow(new Object[] { 3, "home", "cook@gmail.com", "com.google" });
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void reminderOpensTheCalendarEditorForTheRecipe() throws Exception {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		ProviderInfo info = new ProviderInfo();
		info.authority = CalendarContract.AUTHORITY;
		Robolectric.buildContentProvider(Calendars.class).create(info);
		RecipeSearchPhoneActivity main = openFirst();
		click(main, R.id.btnReminder);
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_EDIT, i.getAction());
		assertEquals(main.aryList.get(0).getAsString("title"), i.getStringExtra(CalendarContract.Events.TITLE));
	}
}
