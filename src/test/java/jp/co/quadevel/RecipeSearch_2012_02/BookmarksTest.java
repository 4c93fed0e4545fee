/*
 * Drives RecipeSearchPhoneActivity through its result list, page view, bookmark screens, tag
 * editor and saved searches, with the StandIn server started once for the whole class. Screens are
 * fragments in R.id.screens and are found by top(). Row buttons are clicked on views the list
 * adapter builds on demand. Every click idles the main looper so that fragment changes land before
 * the next check. Work that runs on background threads is awaited with until, and Favori, Parola
 * and Tagging read the stored data directly to check each outcome.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import jp.co.quadevel.RecipeSearchLib.Favori;
import jp.co.quadevel.RecipeSearchLib.Parola;
import jp.co.quadevel.RecipeSearchLib.Tagging;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.StandIn;

/** The result page, bookmarks with tags, filters and memos, the tag editor and saved searches, from the main activity against the search stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
	private RecipeSearchPhoneActivity main;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until done holds (AsyncTasks run on a real thread); fails after 15 s. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// 750 rounds of 20 ms make the 15 s limit. The final assert fails the test if done still
		// does not hold.
		for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private void start() {
		main = Robolectric.buildActivity(RecipeSearchPhoneActivity.class).setup().get();
	}

	/** Searches "curry" from the search box and waits for the result list. */
	private void search() throws InterruptedException {
		start();
		main.sa_chi_bar.setText("curry");
		main.sa_chi_bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// At least two results are awaited, because bookmark(2) later clicks rows 0 and 1.
		until(() -> top() instanceof listView && main.aryList.size() > 1);
	}

	/** Bookmarks the first n results with their row buttons. */
	private void bookmark(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			click(row(i), R.id.btnBookMarking);
			final int k = i + 1;
			// Each click waits until the stored count has grown by one, so the next click never
			// overlaps a save still in progress.
			until(() -> favs().length == k);
		}
	}

	private ContentValues[] favs() {
		return new Favori(main).getFavorites();
	}

	private Fragment top() {
		// Idling first lets a pending fragment transaction commit before the lookup.
		idle();
		return main.getFragmentManager().findFragmentById(R.id.screens);
	}

	private void menu(int label) {
		click(R.id.btnMenu);
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is called directly with the item whose id is the label's string resource
		// id, as a tap on that item would.
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(label));
		idle();
	}

	private void click(int id) {
		click(main.getWindow().getDecorView(), id);
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
		idle();
	}

	/** Row i of the screen's list as its adapter makes it; -1 is the header. */
	private View row(int i) {
		// The tag editor's list is used when it is on screen, otherwise the main list.
		ListView l = (ListView) main.findViewById(main.findViewById(R.id.TagEditView) != null ? R.id.TagEditView : R.id.listView1);
		// Header views are skipped, so i=0 is the first data row and i=-1 is the header.
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	private int rows() {
		ListView l = (ListView) main.findViewById(main.findViewById(R.id.TagEditView) != null ? R.id.TagEditView : R.id.listView1);
		int n = 0;
		// Only data rows whose view is visible are counted, so the filter checks below read what
		// the user would see.
		for (int i = 0; i < l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount(); i++) {
			n += row(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types text into the latest input dialog and presses OK. */
	private static void input(String text) {
		((EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(1)).setText(text);
		// OK is pressed only after the text is set, so the dialog's handler sees the new text.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void resultOpensWithItsUrlAndItsPageIsBookmarked() throws Exception {
		search();
		ContentValues r = main.aryList.get(0);
		click(row(0), R.id.rowrow);
		View page = top().getView();
		assertEquals(r.getAsString("url"), shadowOf((WebView) page.findViewById(R.id.webberView)).getLastLoadedUrl());
		click(page, R.id.btnFav);
		until(() -> favs().length == 1);
		ContentValues f = favs()[0];
		// The bookmark keeps all four fields, with the result's description stored under desc.
		assertEquals(r.getAsString("url") + r.getAsString("title") + r.getAsString("description") + r.getAsString("image"),
				f.getAsString("url") + f.getAsString("title") + f.getAsString("desc") + f.getAsString("image"));
		// Reopening the bookmark list shows the saved title on its first row.
		menu(R.string.menu_bookmark);
		assertEquals(r.getAsString("title"), text(row(0), R.id.labelTitle));
	}

	/** The device's calendars: one Google calendar. */
	public static class Calendars extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores every argument and always returns the same single calendar row. Any calendar
		 * lookup therefore finds exactly this one calendar.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name", "account_name", "account_type" });
			c.addRow(new Object[] { 3, "home", "cook@gmail.com", "com.google" });
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		/**
		 * The writes do nothing, because the test checks only the editor intent and not a saved
		 * event.
		 */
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
	public void pastTheLimitTheOldestBookmarkAndSavedSearchMakeRoom() throws Exception {
		search();
		// Creating a Parola and calling favs makes the tables exist before rows are inserted with
		// raw SQL.
		new Parola(main);
		favs();
		SQLiteDatabase db = main.openOrCreateDatabase("RecipeSearch.DB", 0, null);
		// One transaction keeps the 6000 inserts fast.
		db.beginTransaction();
		for (int i = 0; i < 3000; i++) {
			// 3000 old bookmarks and 3000 old searches, each with an old RegDate.
			db.execSQL("insert into tbl_favori (title,url,RegDate) values ('old','https://old.example/" + i + "','2020-01-01 00:00:00')");
			db.execSQL("insert into tbl_Parola (kw,RegDate) values ('old" + i + "','2020-01-01 00:00:00')");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		String url = main.aryList.get(0).getAsString("url");
		click(row(0), R.id.btnBookMarking);
		Favori saved = new Favori(main);
		// A Favori narrowed by setURL counts only the new bookmark, so the wait ends once that
		// bookmark is stored.
		saved.setURL(url);
		until(() -> saved.getNumberOfFavorites() == 1);
		// The total stays at 3000, so saving one more removed an old row.
		assertEquals(3000, new Favori(main).getNumberOfFavorites());
		click(R.id.btnFav);
		// Saving the search likewise leaves the saved-search count at 3000.
		assertEquals(3000, new Parola(main).getNumberOfParola());
	}

	@Test
	public void reminderOpensTheCalendarEditorForTheRecipe() throws Exception {
		// Calendar permissions are granted and the Calendars provider is registered under the
		// calendar authority, so the reminder has a calendar to use.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		ProviderInfo info = new ProviderInfo();
		info.authority = CalendarContract.AUTHORITY;
		Robolectric.buildContentProvider(Calendars.class).create(info);
		search();
		click(row(0), R.id.rowrow);
		click(R.id.btnReminder);
		// The editor must be started with an edit action that carries the recipe title.
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_EDIT, i.getAction());
		assertEquals(main.aryList.get(0).getAsString("title"), i.getStringExtra(CalendarContract.Events.TITLE));
	}

	@Test
	public void listFiltersByTagAndKeywordOpensAndDeletes() throws Exception {
		search();
		bookmark(2);
		// The tag must exist before AddTag can list it as row 0.
		new Tagging(main).addTag("weeknight");
		menu(R.string.menu_bookmark);
		assertEquals(2, rows());
		String older = main.aryList.get(0).getAsString("url");
		String tagged = text(row(1), R.id.labelTitle);
		// Tagging row 1 opens AddTag, where row 0 is the only tag, weeknight.
		click(row(1), R.id.btnAddTag);
		assertTrue(top() instanceof AddTag);
		click(row(0), R.id.text1);
		click(R.id.btnEditT);
		click(R.id.btnFilter);
		assertTrue(top() instanceof FilterView);
		// Picking the tag in FilterView leaves one visible row, the tagged bookmark.
		click(row(0), R.id.textboxxxx);
		assertEquals(1, rows());
		assertEquals(tagged, text(row(0), R.id.labelTitle));
		// Back on the list the filter is gone and both rows show again.
		click(R.id.btnListView);
		assertEquals(2, rows());
		// Row -1 is the header holding a search box. Enter there filters by the second result's
		// title.
		ViewGroup box = (ViewGroup) row(-1);
		((EditText) box.getChildAt(0)).setText(main.aryList.get(1).getAsString("title"));
		box.getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals(1, rows());
		click(row(0), R.id.rowbookmark);
		assertEquals(main.aryList.get(1).getAsString("url"), shadowOf((WebView) main.findViewById(R.id.webberView)).getLastLoadedUrl());
		// Coming back from the page keeps the keyword in the header box.
		click(R.id.btnPrev);
		assertEquals(main.aryList.get(1).getAsString("title"), ((EditText) ((ViewGroup) row(-1)).getChildAt(0)).getText().toString());
		// In table view, row 0's button asks before deleting. The negative button is the one that
		// deletes here, and only the first result's bookmark remains.
		click(R.id.btnTableView);
		click(row(0), R.id.btnButton);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, favs().length);
		assertEquals(older, favs()[0].getAsString("url"));
	}

	@Test
	public void memoIsSavedAndShownAgainAndAnEmptyOneClearsIt() throws Exception {
		search();
		bookmark(1);
		menu(R.string.menu_bookmark);
		click(row(0), R.id.btnMemo);
		((EditText) main.findViewById(R.id.memo)).setText("simmer longer");
		// btnEdits saves the memo and returns to FavView.
		click(R.id.btnEdits);
		assertTrue(top() instanceof FavView);
		click(row(0), R.id.btnMemo);
		EditText memo = (EditText) main.findViewById(R.id.memo);
		assertEquals("simmer longer", memo.getText().toString());
		memo.setText("");
		click(R.id.btnEdits);
		// An emptied memo is saved as an empty comment rather than being kept.
		assertEquals("", favs()[0].getAsString("comment"));
	}

	/**
	 * Tag names in stored order, joined by spaces for a one-line comparison.
	 */
	private String tags() {
		String s = "";
		for (ContentValues t : new Tagging(main).GetTagItem()) {
			s += t.getAsString("tag") + " ";
		}
		return s.trim();
	}

	@Test
	public void tagsAreRefusedWhenEmptyAddedRenamedReorderedAndDeleted() {
		start();
		menu(R.string.menu_settings);
		click(R.id.btnEditTag);
		for (String t : new String[] { "soup", "salad", "cake" }) {
			// btnClear opens the input dialog for a new tag.
			click(R.id.btnClear);
			input(t);
		}
		click(R.id.btnClear);
		input("  ");
		// A blank name is refused with the TagRegisteredNG message, and nothing is added.
		assertEquals(main.getString(R.string.TagRegisteredNG), shadowOf(dialog()).getMessage().toString());
		// The order matches newest first. A rename keeps the tag's place, as the next check shows.
		assertEquals("cake salad soup", tags());
		click(row(1), R.id.textboxxxx);
		input("stew");
		assertEquals("cake stew soup", tags());
		// Moving row 0 down swaps the first two tags.
		click(R.id.btnNew);
		click(R.id.btnNew);
		click(row(0), R.id.btnDown);
		assertEquals("stew cake soup", tags());
		click(R.id.btnNew);
		click(R.id.btnNew);
		// Deleting row 2 and confirming removes soup, and two rows remain on screen.
		click(row(2), R.id.btnDel);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("stew cake", tags());
		assertEquals(2, rows());
	}

	@Test
	public void searchIsSavedRunAgainAndDeletedAndTheListsSwitch() throws Exception {
		search();
		int found = main.aryList.size();
		bookmark(1);
		click(R.id.btnFav);
		// btnFav on the results screen saves the current search as one Parola entry.
		assertEquals(1, new Parola(main).getNumberOfParola());
		menu(R.string.menu_bookmark);
		// btnPavView and btnFavView switch between the saved-search list and the bookmark list.
		click(R.id.btnPavView);
		assertTrue(top() instanceof PavView);
		click(R.id.btnFavView);
		assertTrue(top() instanceof FavView);
		click(R.id.btnPavView);
		assertTrue(text(row(0), R.id.labelTitle).contains("curry"));
		// Results are cleared first, so the wait proves that tapping the saved search ran it again
		// and returned the same count.
		main.clearResult();
		click(row(0), R.id.rowbookmark);
		until(() -> top() instanceof listView && main.aryList.size() == found);
		menu(R.string.menu_bookmark);
		click(R.id.btnPavView);
		click(R.id.btnTableView);
		// Delete in table view removes the saved search at once, with no dialog, and no row
		// remains.
		click(row(0), R.id.btnButton);
		assertEquals(0, new Parola(main).getNumberOfParola());
		assertEquals(0, rows());
	}
}
