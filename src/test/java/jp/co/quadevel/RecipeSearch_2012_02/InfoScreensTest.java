/*
 * Drives RecipeSearchPhoneActivity's info screen and food news through its popup menu, reading the
 * fragment in R.id.screens, the lblNotices WebView and the listView1 list. StandIn is started once
 * for the class. One test replaces three routes with 404 handlers and calls InfoServer.register in
 * finally so later tests see the usual replies. Fetches finish on other threads, so every check
 * that depends on them goes through waitFor, which idles the main looper between polls.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.concurrent.Callable;

import jp.co.quadevel.RecipeSearchLib.Favori;
import jp.co.quadevel.RecipeSearchLib.GetShockNews;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.InfoServer;
import standin.StandIn;

/** The info screen (notice, shop, keyword ranking) and the food news, from the menu, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
	/**
	 * Set by open; page, list and top all read this activity.
	 */
	private RecipeSearchPhoneActivity a;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 300 rounds of idling plus 50 ms, about fifteen seconds; the final assert makes a
		// timeout fail here.
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	private Object open(int label) {
		// Builds a new activity on every call.
		a = Robolectric.buildActivity(RecipeSearchPhoneActivity.class).setup().get();
		a.findViewById(R.id.btnMenu).performClick();
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		// The menu listener is invoked directly with the item whose id is the given string
		// resource.
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(label));
		return top();
	}

	private Object top() {
		// Idles first so the fragment transaction posted by the click is committed before the
		// lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return a.getFragmentManager().findFragmentById(R.id.screens);
	}

	private String page() {
		ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) a.findViewById(R.id.lblNotices)).getLastLoadDataWithBaseURL();
		// Gives "" when nothing has been loaded yet, so contains checks inside waitFor keep
		// polling instead of throwing.
		return d == null ? "" : d.data;
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.listView1);
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void infoShowsNoticeShopAndRankingWhoseTapSearches() throws Exception {
		open(R.string.lblInfo);
		waitFor(() -> page().contains("ブックマークにタグを付けられるようになりました"));
		a.findViewById(R.id.btnAd1).performClick();
		waitFor(() -> page().contains("計量スプーンセット"));
		a.findViewById(R.id.btnKeyword).performClick();
		// 0 is View.VISIBLE.
		waitFor(() -> list().getVisibility() == 0 && list().getAdapter() != null);
		assertEquals("2024年5月1日のランキング\n各キーワードをタップすると、検索ができます。", ((TextView) list().getAdapter().getView(0, null, list())).getText().toString());
		assertEquals("No.1:肉じゃが", list().getAdapter().getItem(1));
		// The header row at position 0 plus five ranking rows gives 6.
		assertEquals(6, list().getAdapter().getCount());

		// A tap on the header leaves the info screen showing and the search bar empty.
		list().performItemClick(null, 0, 0); // the header line: no search
		assertTrue(top() instanceof infoView);
		assertEquals("", a.sa_chi_bar.getText().toString());
		// Row 1 "No.1:肉じゃが" puts only the keyword into the search bar and runs a search that ends
		// on the result list.
		list().performItemClick(null, 1, 1);
		assertEquals("肉じゃが", a.sa_chi_bar.getText().toString());
		waitFor(() -> top() instanceof listView);
		assertEquals("https://cookpad.com/recipe/1005", a.aryList.get(0).getAsString("url"));
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void infoShowsItsPlaceholdersWhenFetchesFail() throws Exception {
		// A one-element array lets the lambda count requests; only paths under /info/ are counted.
		final int[] notices = { 0 };
		StandIn.Handler gone = r -> {
			if (r.path.startsWith("/info/")) notices[0]++;
			// Every replaced route answers 404 with an empty body.
			return new StandIn.Reply(404, "text/plain", new byte[0]);
		};
		StandIn.route("log.app-vendor.example", "/info/info.asp", gone);
		StandIn.route("www.recipe-shop.example", "/shop/", gone);
		StandIn.route("log.app-vendor.example", "/dailyrank/dailyrank-Android.txt", gone);
		try {
			open(R.string.lblInfo);
			waitFor(() -> notices[0] == 1);
			// After the notice request is counted, ten more rounds let its failure reach the
			// screen before the tabs are switched.
			for (int i = 0; i < 10; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			a.findViewById(R.id.btnAd1).performClick();
			waitFor(() -> page().contains("No SHOP Information"));
			a.findViewById(R.id.btnKeyword).performClick();
			waitFor(() -> page().contains("No Ranking Information."));
			// 8 is View.GONE: the failed ranking shows its text in the WebView and hides the list.
			assertEquals(8, list().getVisibility());
			// the failed notice is kept: shown again with no new fetch
			a.findViewById(R.id.btnInfo).performClick();
			assertTrue(page().contains("<H1>No Information</h1>"));
			// The count is still 1, so showing the notice again used the kept failure rather than
			// a new request.
			assertEquals(1, notices[0]);
		} finally {
			// Puts the info routes back even when an assertion above fails.
			InfoServer.register();
		}
	}

	@Test
	public void newsListsTheItemsAndBookmarksOne() throws Exception {
		// open returns the top fragment, which is the news screen here.
		final ShockNewsView news = (ShockNewsView) open(R.string.shocknews);
		waitFor(() -> news.aryList != null);
		ListView l = (ListView) a.findViewById(R.id.listView1);
		// The news list has two items; the title checked is on the second row.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Keeping new potatoes fresh", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.labelTitle)).getText().toString());

		// The bookmark button of row 0 stores that item, so the first favourite carries its title.
		l.getAdapter().getView(0, null, l).findViewById(R.id.btnBookMarking).performClick();
		assertEquals("Spring asparagus dinner ideas", new Favori(a).getFavorites()[0].getAsString("title"));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void newsWithoutAFeedForTheLanguageSaysSoAndCloses() throws Exception {
		open(R.string.shocknews);
		// In the fr-rFR locale the fetch-failure toast appears and the screen is removed, leaving
		// no fragment in R.id.screens.
		waitFor(() -> a.getString(R.string.fetchFailure).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(top());
	}

	@Test
	@Config(qualifiers = "ar-rME")
	public void arabicInTheMiddleEastAsksForTheArabicNews() {
		// For Arabic with the ME region, getLang returns "ar-ar_me"; the second constructor
		// argument is null here.
		assertEquals("ar-ar_me", new GetShockNews(RuntimeEnvironment.getApplication(), null).getLang());
	}
}
