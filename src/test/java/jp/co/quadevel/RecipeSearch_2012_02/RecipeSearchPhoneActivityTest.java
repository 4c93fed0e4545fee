/*
 * Walks one activity built by Robolectric through its screens and asserts, after each step, the
 * exact fragment class in the R.id.screens container. Steps come from the popup menu, from
 * clicking a view by id, or from calling the activity's display and intent methods directly. The
 * helpers share the field a, so each test builds the activity first. The steps keep their order
 * because later ones start from the screen and data that earlier ones left.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupMenu;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** Opens each screen from the menu, the buttons, a search result and the info link. */
@RunWith(RobolectricTestRunner.class)
public class RecipeSearchPhoneActivityTest {
	private RecipeSearchPhoneActivity a;

	/**
	 * Idles the main looper first, so fragment transactions posted by the last step are committed
	 * before the container is read.
	 */
	private Object top() {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getFragmentManager().findFragmentById(R.id.screens);
	}

	/**
	 * An id of 0 clicks nothing, so check(X, 0) only asserts the current top.
	 */
	private void check(Class<?> screen, int clickId) {
		if (clickId != 0) a.findViewById(clickId).performClick();
		assertEquals(screen, top().getClass());
	}

	/**
	 * findItem looks the item up by its id, so this relies on the menu items using the string
	 * resource ids as their item ids.
	 */
	private void menu(int label) {
		a.findViewById(R.id.btnMenu).performClick();
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(label));
	}

	@Test
	public void opensEachScreen() throws Exception {
		standin.StandIn.start();
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		a = Robolectric.buildActivity(RecipeSearchPhoneActivity.class).setup().get();
		// Paired by index: menu item i must show screens[i], e.g. R.string.lblInfo at i = 1 gives
		// infoView.
		int[] items = { R.string.menu_qr, R.string.lblInfo, R.string.menu_bookmark, R.string.menu_settings };
		Class<?>[] screens = { QR1242.class, infoView.class, FavView.class, SettingView.class };
		for (int i = 0; i < items.length; i++) {
			menu(items[i]);
			check(screens[i], 0);
		}
		check(TubeWorld.class, R.id.btnTubeWord);
		check(SettingView.class, R.id.btnBackT);
		check(WeberView.class, R.id.btnSupportSite);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		check(SettingView.class, 0);
		check(TagEditView.class, R.id.btnEditTag);
		check(GruppeView.class, R.id.btnSites);

		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		ContentValues r = new ContentValues();
		r.put("title", "Curry");
		r.put("url", "https://recipe.example/curry");
		rows.add(r);
		a.sa_chi_bar.setText("curry");
		a.onSearchingDone(rows, true, 0, false, false);
		check(listView.class, 0);
		check(listView.class, R.id.btnFav);	// saves the search, for the saved-search list below
		a.showDetail(0);
		check(WeberView.class, 0);
		menu(R.string.menu_bookmark);
		check(FavView.class, 0);
		// Kept because the display calls below take this bookmark screen as their last argument.
		FavView fav = (FavView) top();
		check(PavView.class, R.id.btnPavView);

		a.displayAddTag(1, "Curry", fav);
		check(AddTag.class, 0);
		a.displayMemo(1, fav);
		check(memoview.class, 0);
		a.displayFilterView("", fav);
		check(FilterView.class, 0);
		a.displayPrefMini(R.id.btnSite);
		check(PrefMini.class, 0);
		a.displayGrpGrp(1, 0, 0);
		check(GrpGruppeView.class, 0);

		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("recipeSearch:info=y")));
		check(infoView.class, 0);
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("recipeSearch:q=curry")));
		assertEquals("curry", a.sa_chi_bar.getText().toString());
		// The search result arrives later, so this polls up to 500 × 10 ms, about 5 s, and idles
		// the looper through top() on each pass.
		for (int i = 0; i < 500 && !(top() instanceof listView); i++) Thread.sleep(10);
		assertEquals(listView.class, top().getClass());
		// last: its list lands later, and the screen must still be there for it
		menu(R.string.shocknews);
		check(ShockNewsView.class, 0);
	}

	@Test
	public void aLinkWhoseKeywordHasABarePercentSearchesItAsItIs() {
		a = Robolectric.buildActivity(RecipeSearchPhoneActivity.class).setup().get();
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("recipeSearch:q=100%")));
		assertEquals("100%", a.sa_chi_bar.getText().toString());
	}
}
