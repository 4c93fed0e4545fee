package jp.co.quadevel.RecipeSearch_2012_02;

import static jp.co.quadevel.RecipeSearch_2012_02.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import jp.co.quadevel.RecipeSearchLib.Parola;

import org.junit.BeforeClass;

import standin.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;


/** The star of the result list and PavView, the saved searches. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SavedSearchScreenTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void searchIsSavedRunAgainAndDeleted() throws Exception {
		final RecipeSearchPhoneActivity main = search("curry");
		int found = main.aryList.size();
		click(main, R.id.btnFav);
		assertEquals(1, new Parola(main).getNumberOfParola());
		main.onMenuItem(R.string.menu_bookmark);
		idle();
		click(main, R.id.btnPavView);
		assertTrue(top(main) instanceof PavView);
		assertTrue(((TextView) row(main, 0).findViewById(R.id.labelTitle)).getText().toString().contains("curry"));
		main.clearResult();
		clickIn(row(main, 0), R.id.rowbookmark);
		until(() -> top(main) instanceof listView && main.aryList.size() == found);
		main.onMenuItem(R.string.menu_bookmark);
		idle();
		click(main, R.id.btnPavView);
		click(main, R.id.btnTableView);
		clickIn(row(main, 0), R.id.btnButton);
		assertEquals(0, new Parola(main).getNumberOfParola());
		assertEquals(0, rows(main));
	}
}
