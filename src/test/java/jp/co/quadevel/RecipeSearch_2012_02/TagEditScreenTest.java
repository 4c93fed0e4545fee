package jp.co.quadevel.RecipeSearch_2012_02;

import static jp.co.quadevel.RecipeSearch_2012_02.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;

import jp.co.quadevel.RecipeSearchLib.Tagging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TagEditView, opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class TagEditScreenTest {
	static RecipeSearchPhoneActivity tagEditor() {
		RecipeSearchPhoneActivity main = Robolectric.buildActivity(RecipeSearchPhoneActivity.class).setup().get();
		main.onMenuItem(R.string.menu_settings);
		idle();
		click(main, R.id.btnEditTag);
		return main;
	}

	static String tags(RecipeSearchPhoneActivity main) {
		String s = "";
		for (ContentValues t : new Tagging(main).GetTagItem()) {
			s += t.getAsString("tag") + " ";
		}
		return s.trim();
	}

	@Test
	public void tagsAreAddedRenamedReorderedAndDeleted() {
		RecipeSearchPhoneActivity main = tagEditor();
		for (String t : new String[] { "soup", "salad", "cake" }) {
			click(main, R.id.btnClear);
			input(t);
		}
		assertEquals("cake salad soup", tags(main));
		clickIn(row(main, 1), R.id.textboxxxx);
		input("stew");
		assertEquals("cake stew soup", tags(main));
		click(main, R.id.btnEditT);
		click(main, R.id.btnEditTag);
		click(main, R.id.btnNew);
		click(main, R.id.btnNew);
		clickIn(row(main, 0), R.id.btnDown);
		assertEquals("stew cake soup", tags(main));
		click(main, R.id.btnNew);
		click(main, R.id.btnNew);
		clickIn(row(main, 2), R.id.btnDel);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("stew cake", tags(main));
		assertEquals(2, rows(main));
	}

	@Test
	public void anEmptyTagNameIsRefused() {
		RecipeSearchPhoneActivity main = tagEditor();
		click(main, R.id.btnClear);
		input("  ");
		assertEquals("", tags(main));
		assertEquals(main.getString(R.string.TagRegisteredNG), shadowOf(dialog()).getMessage().toString());
	}
}
