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

/** Recipe and video searches through Searchings against the search stand-in, Japanese locale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class SearchingsTest {
	private Activity act;
	private Searchings s;
	private ArrayList<ContentValues> rows;
	private Boolean eof;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		s = new Searchings(act, (d, e, n, tooMuch, wrong) -> {
			rows = new ArrayList<>(d);
			eof = e;
		});
	}

	private ArrayList<ContentValues> search(String kw, int start) throws Exception {
		rows = null;
		assertTrue(s.Searching(kw, start));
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
	public void recipeKeywordPagesUntilTheEnd() throws Exception {
		ArrayList<ContentValues> r = search("カレー", 0);
		assertEquals(10, r.size());
		assertEquals("基本のチキンカレー", r.get(0).getAsString("title"));
		assertEquals("https://cookpad.com/recipe/1001", r.get(0).getAsString("url"));
		assertEquals("https://cookpad.com/photo/1001.png", r.get(0).getAsString("image"));
		assertFalse(eof);
		r = search("カレー", 10);
		assertEquals(2, r.size());
		assertEquals("カレー南蛮そば", r.get(1).getAsString("title"));
		assertTrue(eof);
	}

	@Test
	public void noMatchAndEmptyKeyword() throws Exception {
		assertEquals(0, search("xyzzy", 0).size());
		assertTrue(eof);
		assertFalse(s.Searching("", 0));
		assertTrue(s.isEOF());
	}

	@Test
	public void videoSearchPagesByToken() throws Exception {
		s.setRecipeFlag(false);
		ArrayList<ContentValues> r = search("カレー", 0);
		assertEquals(15, r.size());
		assertEquals("https://www.youtube.com/watch?v=vCurry0001", r.get(0).getAsString("url"));
		assertFalse(eof);
		assertEquals("https://www.youtube.com/watch?v=vNiku00001", search("肉じゃが", 0).get(0).getAsString("url"));
		search("カレー", 0);
		r = search("カレー", 15);
		assertEquals("https://www.youtube.com/watch?v=vCurry0016", r.get(0).getAsString("url"));
		assertEquals(2, r.size());
		assertTrue(eof);
	}

	@Test
	public void siteOptionsNarrowTheResults() throws Exception {
		CodeConvert cc = new CodeConvert(act);
		cc.checkAllSite();
		cc.checkSite(2); // cookpad.com alone
		cc.clearTmps();
		ArrayList<ContentValues> r = search("カレー", 0);
		assertEquals(4, r.size());
		assertAllOn("cookpad.com", r);
		cc.checkSite(8); // and kyounoryouri.jp: a list of sites
		cc.clearTmps();
		r = search("カレー", 0);
		assertEquals(8, r.size());
		assertEquals(4, r.stream().filter(cv -> cv.getAsString("url").contains("kyounoryouri")).count());
		Gruppe g = new Gruppe(act, false);
		int grp = g.addGrp("おかず");
		g.linkSiteToGrp(16, grp); // orangepage.net
		g.checkSite(grp); // stores "#n" under SiteCategory
		cc.clearTmps();
		r = search("カレー", 0);
		assertEquals(4, r.size());
		assertAllOn("www.orangepage.net", r);
	}
}
