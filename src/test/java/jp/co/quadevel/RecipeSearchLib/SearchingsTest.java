/*
 * Exercises the search side of RecipeSearchLib (Searchings, CodeConvert, Gruppe, Recent, Sitten)
 * in the Japanese locale, with StandIn.start answering the requests. Each test gets a fresh
 * Activity and a Searchings whose callback copies the delivered rows into the shared rows field.
 * The search helper clears that field, starts a query and pumps the main looper until the rows
 * arrive. Tests then check row counts, hosts or stored ids.
 */
package jp.co.quadevel.RecipeSearchLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandIn;

/** Searchings against the search stand-in, Japanese locale: the site options, the recent words and the video page token. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class SearchingsTest {
	private Activity act;
	private Searchings s;
	private ArrayList<ContentValues> rows;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the callback's first argument is kept, copied into a new list; a search that never
		// calls back leaves rows null.
		s = new Searchings(act, (d, e, n, tooMuch, wrong) -> rows = new ArrayList<>(d));
	}

	private ArrayList<ContentValues> search(String kw, int start) throws Exception {
		// Cleared first so rows left by an earlier search can't end the wait loop at once.
		rows = null;
		assertTrue(s.Searching(kw, start));
		// Up to 500 rounds of idling the main looper plus 10 ms, about five seconds; on timeout it
		// returns null, so the caller fails on its own use of the list.
		for (int i = 0; i < 500 && rows == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return rows;
	}

	private void assertAllOn(String host, ArrayList<ContentValues> r) {
		for (ContentValues cv : r) {
			assertTrue(cv.getAsString("url"), cv.getAsString("url").startsWith("https://" + host + "/"));
		}
	}

	@Test
	public void aNewVideoSearchStartsAtTheFirstPage() throws Exception {
		s.setRecipeFlag(false);
		// The second query must begin at the first page, so its first row is the first video for
		// 肉じゃが.
		search("カレー", 0); // leaves a next-page token
		assertEquals("https://www.youtube.com/watch?v=vNiku00001", search("肉じゃが", 0).get(0).getAsString("url"));
	}

	@Test
	public void siteOptionsNarrowTheResults() throws Exception {
		CodeConvert cc = new CodeConvert(act);
		cc.checkAllSite();
		cc.checkSite(2); // cookpad.com alone
		cc.clearTmps();
		ArrayList<ContentValues> r = search("カレー", 0);
		// One site selected gives four rows here, all on cookpad.com.
		assertEquals(4, r.size());
		assertAllOn("cookpad.com", r);
		cc.checkSite(8); // and kyounoryouri.jp: a list of sites
		cc.clearTmps();
		r = search("カレー", 0);
		// Two sites give eight rows, four of them from kyounoryouri.
		assertEquals(8, r.size());
		assertEquals(4, r.stream().filter(cv -> cv.getAsString("url").contains("kyounoryouri")).count());
		Gruppe g = new Gruppe(act, false);
		int grp = g.addGrp("おかず");
		g.linkSiteToGrp(16, grp); // orangepage.net
		g.checkSite(grp); // stores "#n" under SiteCategory
		cc.clearTmps();
		r = search("カレー", 0);
		// Once the group is selected, only that group's site answers: four orangepage rows.
		assertEquals(4, r.size());
		assertAllOn("www.orangepage.net", r);
	}

	@Test
	public void aRecentWordIsFoundByItsIdAfterAnOlderOneIsDeleted() {
		Recent r = new Recent(act);
		r.setRecent("カレー");
		// setRecent returns the stored word's id, and deleting the older word must leave that id
		// pointing at 肉じゃが.
		int id = r.setRecent("肉じゃが");
		r.deleteRecentWithRecent("カレー");
		assertEquals("肉じゃが", r.getRecentKW(id));
	}

	@Test
	public void oneSiteOfTwoInTheSiteListGivesItsSiteTerm() {
		new Sitten(act, false);
		Sitten.setSitten("cookpad.com/recipe", "cookpad.com", act);
		int id = Sitten.setSitten("www.kyounoryouri.jp/recipe", "kyounoryouri.jp", act);
		assertEquals("site:www.kyounoryouri.jp", Sitten.getSitesURLs(String.valueOf(id), true, act));
	}
}
