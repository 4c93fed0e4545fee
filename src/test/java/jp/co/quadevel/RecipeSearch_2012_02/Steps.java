package jp.co.quadevel.RecipeSearch_2012_02;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps a user takes, shared by the screen tests of results, bookmarks, tags, memos and saved searches. */
final class Steps {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds (AsyncTasks run on a real thread); fails after 15 s. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue(done.getAsBoolean());
	}

	/** The start command's activity with the results of a search typed in its search box. */
	static RecipeSearchPhoneActivity search(String kw) throws InterruptedException {
		final RecipeSearchPhoneActivity main = Robolectric.buildActivity(RecipeSearchPhoneActivity.class).setup().get();
		main.sa_chi_bar.setText(kw);
		main.sa_chi_bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		until(() -> top(main) instanceof listView && main.aryList.size() > 1);
		return main;
	}

	static Fragment top(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.screens);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Row i of the screen's list, as its adapter makes it. */
	static View row(Activity a, int i) {
		ListView l = (ListView) a.findViewById(a.findViewById(R.id.TagEditView) != null ? R.id.TagEditView : R.id.listView1);
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	static int rows(Activity a) {
		ListView l = (ListView) a.findViewById(a.findViewById(R.id.TagEditView) != null ? R.id.TagEditView : R.id.listView1);
		int n = 0;
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			n += l.getAdapter().getView(i, null, l).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	static void clickIn(View row, int id) {
		row.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types text into the latest input dialog and presses OK. */
	static void input(String text) {
		AlertDialog d = dialog();
		((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(1)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
