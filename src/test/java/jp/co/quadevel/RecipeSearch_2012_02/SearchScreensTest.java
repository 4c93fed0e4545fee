/*
 * Runs searches through the main screen's search box, with Japanese resources unless a test sets
 * English, and checks the result rows, paging and the site and group options. search() types a
 * keyword, sends the IME search action and waits in done() for the R.id.cover fragment to leave.
 * rows() and more() then lay out the result ListView themselves before they read its children.
 * setUp builds a fresh activity for each test, so options chosen on the option screens last only
 * within one test.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.quadevel.RecipeSearchLib.CodeConvert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Recipe and video searches from the main screen's search box against the search stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class SearchScreensTest {
	private RecipeSearchPhoneActivity a;

	@Before
	public void setUp() throws Exception {
		StandIn.start(); // here, not before the class: its TLS then comes from the test's providers
		a = Robolectric.buildActivity(RecipeSearchPhoneActivity.class).setup().get();
	}

	/** Runs the main looper until the waiting cover is gone. */
	private void done() throws Exception {
		// One idle before the first check lets a cover posted by the search appear, so the loop
		// does not end before the search has started.
		idle();
		// Waits at most 500 × 10 ms, about 5 s; the assert after the loop then fails instead of
		// letting the test read old rows.
		for (int i = 0; i < 500 && a.getFragmentManager().findFragmentById(R.id.cover) != null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNull(a.getFragmentManager().findFragmentById(R.id.cover));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void search(String kw) throws Exception {
		a.sa_chi_bar.setText(kw);
		a.sa_chi_bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		done();
	}

	/** The list view, laid out tall enough to hold all its rows. */
	private ListView list(int id) {
		// A ListView makes child views only for rows that fit its height, so the exact 480 × 20000
		// px layout lets getChildCount cover every row these tests produce.
		ListView lv = (ListView) a.findViewById(id);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		return lv;
	}

	/** The titles of the result rows, each with "+" when its row shows a photo. */
	private List<String> rows() {
		ListView lv = list(R.id.listView1);
		List<String> t = new ArrayList<String>();
		// Children with no labelTitle, such as the footer, are skipped; a row that has one must
		// also have a thumbnail, or this throws a NullPointerException.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView title = (TextView) lv.getChildAt(i).findViewById(R.id.labelTitle);
			if (title != null) t.add(title.getText() + (lv.getChildAt(i).findViewById(R.id.thumbnail).getVisibility() == View.VISIBLE ? "+" : ""));
		}
		return t;
	}

	/** Clicks the "more" footer; false when there is none. */
	private boolean more() throws Exception {
		ListView lv = list(R.id.listView1);
		if (lv.getFooterViewsCount() == 0) return false;
		// The footer is taken to be the last child, which holds only while all rows fit the 20000
		// px height.
		lv.getChildAt(lv.getChildCount() - 1).performClick();
		done();
		return true;
	}

	private void assertAllOn(String host) {
		// Each url must start with https, the host and a slash, so a longer host that shares the
		// prefix fails; the url doubles as the failure message.
		for (int i = 0; i < a.aryList.size(); i++)
			assertTrue(a.aryList.get(i).getAsString("url"), a.aryList.get(i).getAsString("url").startsWith("https://" + host + "/"));
	}

	@Test
	public void recipeRowsInBothLayoutsAndMoreUntilTheEnd() throws Exception {
		search("カレー");
		List<String> r = rows();
		assertEquals(10, r.size());
		assertEquals("基本のチキンカレー+", r.get(0)); // the listing type's default: photos
		// The test expects listing(0) to drop the photo mark; listing(2) is the layout the paging
		// below runs in.
		a.listing(0);
		assertEquals("基本のチキンカレー", rows().get(0));
		a.listing(2);
		// One page of 10 and a last page of 2: after the click there are 12 rows and the footer is
		// gone, so the next more() is false.
		assertTrue(more());
		r = rows();
		assertEquals(12, r.size());
		assertEquals("カレー南蛮そば+", r.get(11));
		assertFalse(more());
	}

	@Test
	public void anEmptyBoxDoesNothingAndNoMatchShowsNoRows() throws Exception {
		search("");
		assertNull(a.getFragmentManager().findFragmentById(R.id.screens));
		search("xyzzy");
		assertTrue(a.getFragmentManager().findFragmentById(R.id.screens) instanceof listView);
		assertEquals(0, rows().size());
		assertFalse(more());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoRowsWithTheirNextPage() throws Exception {
		a.btnYouTube.performClick();
		search("カレー");
		List<String> r = rows();
		assertEquals(15, r.size());
		assertEquals("簡単チキンカレーのレシピ+", r.get(0));
		assertTrue(more());
		assertEquals(17, rows().size());
		// The greedy .*= drops everything up to the last '=', leaving the id of the 16th row, the
		// first of page two.
		assertEquals("vCurry0016", a.aryList.get(15).getAsString("url").replaceFirst(".*=", ""));
		assertFalse(more());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void aSiteChosenInTheOptionsNarrowsTheResults() throws Exception {
		search("curry"); // the sites of the results make the list of sites
		// Four results with no site chosen, two with one site, and four again after Select all.
		assertEquals(4, a.aryList.size());
		a.findViewById(R.id.btnSites).performClick();
		idle();
		ListView sites = list(R.id.TagEditView);
		for (int i = 0; i < sites.getChildCount(); i++) {
			TextView t = (TextView) sites.getChildAt(i).findViewById(R.id.text1);
			if (t != null && t.getText().toString().equals("cookpad.com")) t.performClick(); // one of three: Sitten gives no site: terms for all but one
		}
		a.findViewById(R.id.btnBackT).performClick();
		idle();
		search("curry");
		assertEquals(2, a.aryList.size());
		assertAllOn("cookpad.com");
		assertTrue(((TextView) a.findViewById(R.id.lblSearchOpt)).getText().toString().contains("cookpad.com"));
		// "Select all" reads all the sites again, and the option text says so
		a.findViewById(R.id.btnSites).performClick();
		idle();
		a.findViewById(R.id.btnEditT).performClick();
		idle();
		assertFalse(((TextView) a.findViewById(R.id.lblSearchOpt)).getText().toString().contains("cookpad.com"));
		search("curry");
		assertEquals(4, a.aryList.size());
	}

	/**
	 * Returns the first laid-out group label that starts with the name, so a label with more text
	 * after it still matches.
	 */
	private TextView proGroup() {
		ListView l = list(R.id.TagEditView);
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(R.id.text1);
			if (t != null && t.getText().toString().startsWith("プロ監修のレシピ")) return t;
		}
		throw new AssertionError("no built-in group プロ監修のレシピ");
	}

	@Test
	public void aGroupChosenInTheOptionsNarrowsTheResults() throws Exception {
		a.findViewById(R.id.btnSites).performClick();
		idle();
		// the start-up's built-in groups, in no fixed order when made in different seconds; the
		// first one's site list closes back to one group screen
		proGroup().performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // its sites
		idle();
		assertTrue(a.getFragmentManager().findFragmentById(R.id.screens) instanceof GrpGruppeView);
		a.findViewById(R.id.btnEditT).performClick();
		idle();
		assertTrue(a.getFragmentManager().findFragmentById(R.id.screens) instanceof GruppeView);
		assertEquals(1, a.getFragmentManager().getBackStackEntryCount());
		proGroup().performLongClick();
		// clickOnItem calls the dialog's item listener at once; the looper is idled only after
		// btnEditT leaves the group screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // set
		a.findViewById(R.id.btnEditT).performClick();
		idle();
		search("カレー");
		assertEquals(4, a.aryList.size());
		assertAllOn("www.kyounoryouri.jp");
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void theYouTubeKeywordsScreenStoresItsTwoWords() throws Exception {
		a.displayTubeWorld();
		idle();
		((EditText) a.findViewById(R.id.kw1)).setText("easy");
		((EditText) a.findViewById(R.id.kw2)).setText("dinner");
		a.findViewById(R.id.btnSave).performClick();
		// A new CodeConvert on the same activity must give back the two words in the order kw1,
		// kw2.
		String[] kw = new CodeConvert(a).GetKWY();
		assertEquals("easy", kw[0]);
		assertEquals("dinner", kw[1]);
	}
}
