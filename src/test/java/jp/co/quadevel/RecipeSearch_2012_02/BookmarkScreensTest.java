package jp.co.quadevel.RecipeSearch_2012_02;

import static jp.co.quadevel.RecipeSearch_2012_02.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.quadevel.RecipeSearchLib.Favori;
import jp.co.quadevel.RecipeSearchLib.Tagging;

import org.junit.BeforeClass;

import standin.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;


/** FavView with AddTag, FilterView and memoview: bookmarks made from the result list. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BookmarkScreensTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/** Bookmarks the first n results with their row buttons and opens the bookmark list. */
	static RecipeSearchPhoneActivity bookmarked(int n) throws InterruptedException {
		final RecipeSearchPhoneActivity main = search("curry");
		for (int i = 0; i < n; i++) {
			clickIn(row(main, i), R.id.btnBookMarking);
			final int k = i + 1;
			until(() -> new Favori(main).getFavorites().length == k);
		}
		main.onMenuItem(R.string.menu_bookmark);
		idle();
		return main;
	}

	@Test
	public void bookmarkStoresTheTitleDescriptionAndPhotoOfThePage() throws Exception {
		RecipeSearchPhoneActivity main = bookmarked(1);
		ContentValues r = main.aryList.get(0), f = new Favori(main).getFavorites()[0];
		assertEquals(r.getAsString("url") + r.getAsString("title") + r.getAsString("description") + r.getAsString("image"),
				f.getAsString("url") + f.getAsString("title") + f.getAsString("desc") + f.getAsString("image"));
		assertEquals(r.getAsString("title"), ((TextView) row(main, 0).findViewById(R.id.labelTitle)).getText().toString());
	}

	@Test
	public void listFiltersByKeywordOpensAndDeletes() throws Exception {
		RecipeSearchPhoneActivity main = bookmarked(2);
		assertEquals(2, rows(main));
		String title = main.aryList.get(1).getAsString("title");
		ViewGroup box = (ViewGroup) row(main, -1);
		((EditText) box.getChildAt(0)).setText(title);
		box.getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals(1, rows(main));
		clickIn(row(main, 0), R.id.rowbookmark);
		WebView wv = (WebView) top(main).getView().findViewById(R.id.webberView);
		assertEquals(main.aryList.get(1).getAsString("url"), shadowOf(wv).getLastLoadedUrl());
		click(main, R.id.btnPrev);
		click(main, R.id.btnTableView);
		clickIn(row(main, 0), R.id.btnButton);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, new Favori(main).getFavorites().length);
		assertEquals(main.aryList.get(0).getAsString("url"), new Favori(main).getFavorites()[0].getAsString("url"));
	}

	@Test
	public void tagLinkedToABookmarkFiltersTheList() throws Exception {
		RecipeSearchPhoneActivity main = bookmarked(2);
		new Tagging(main).addTag("weeknight");
		clickIn(row(main, 0), R.id.btnAddTag);
		assertTrue(top(main) instanceof AddTag);
		clickIn(row(main, 0), R.id.text1);
		assertEquals(1, new Tagging(main).GetNumberOfFavTag());
		click(main, R.id.btnEditT);
		click(main, R.id.btnFilter);
		assertTrue(top(main) instanceof FilterView);
		clickIn(row(main, 0), R.id.textboxxxx);
		assertTrue(top(main) instanceof FavView);
		assertEquals(1, rows(main));
	}

	@Test
	public void memoIsSavedAndShownAgainAndAnEmptyOneClearsIt() throws Exception {
		RecipeSearchPhoneActivity main = bookmarked(1);
		clickIn(row(main, 0), R.id.btnMemo);
		((EditText) main.findViewById(R.id.memo)).setText("simmer longer");
		click(main, R.id.btnEdits);
		assertTrue(top(main) instanceof FavView);
		clickIn(row(main, 0), R.id.btnMemo);
		EditText memo = (EditText) main.findViewById(R.id.memo);
		assertEquals("simmer longer", memo.getText().toString());
		memo.setText("");
		click(main, R.id.btnEdits);
		assertEquals("", new Favori(main).getFavorites()[0].getAsString("comment"));
	}
}
