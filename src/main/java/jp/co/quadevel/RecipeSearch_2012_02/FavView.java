/*
 * Shows the saved recipe entries that Favori returns as a scrollable list, filtered by a tag id, a
 * typed keyword and a URL string, with a keyword box as the list header. onCreate creates the
 * keyword and URL buffers, onStart finds the activity's widgets, runs the first query and attaches
 * listingAdaptor, and renewList re-runs the query whenever the tag, keyword or edit state changes.
 * The adapter turns each ContentValues row into a view and passes taps back to the fragment by
 * adapter position, which indexes aryList. Image downloads use this fragment as their AsyncView
 * delegate, and AsyncDownFinished redraws the rows. When hasSubClass is true, the header, the
 * query in onStart and the tag label handling are skipped.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import jp.co.quadevel.RecipeSearchLib.AsyncView;
import jp.co.quadevel.RecipeSearchLib.AsyncViewCallback;
import jp.co.quadevel.RecipeSearchLib.CodeConvert;
import jp.co.quadevel.RecipeSearchLib.Favori;
import jp.co.quadevel.RecipeSearchLib.GANWrapper;
import jp.co.quadevel.RecipeSearchLib.ImgCache;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.Parola;
import jp.co.quadevel.RecipeSearchLib.Sitten;
import jp.co.quadevel.RecipeSearchLib.TagHandling;
import jp.co.quadevel.RecipeSearchLib.Tagging;

public class FavView extends Fragment implements OnClickListener,
		AsyncViewCallback {
	private static final String TAG = "FavView";
	protected static final int adTag = 0x0915;
	/**
	 * Rows from the last query, in display order; positions stored in row tags index into it, and
	 * swapRows reorders it in place.
	 */
	protected ContentValues[] aryList;
	private ImageButton btnBack;
	protected Button btnEdit;
	protected ImageButton btnFavView;
	protected ImageButton btnFilter;
	protected ImageButton btnPavView;
	private Button btnRelease;
	private Favori fv;
	protected TextView labelTags;
	protected ListView listvw;
	protected RecipeSearchPhoneActivity main;
	private TextView searchCond;
	protected TextView textView1;
	/**
	 * Set in onCreate from the language preference; it picks the Japanese hint, labels, site alias
	 * table and delete image.
	 */
	protected Boolean ja = true;
	protected int nophotoid = R.drawable.nophoto100;
	/**
	 * 0 inflates row_text, 1 row_listing, any other value row_bookmark; 2 also selects btnAddTag
	 * and rowbookmark, and 0 turns off thumbnail loading.
	 */
	public int listingType = 2;
	/**
	 * The resizable list handed to the adapter in onStart; the adapter's add, remove and clear
	 * change this same list.
	 */
	protected ArrayList<ContentValues> arys = null;
	/**
	 * Toggled by onBtnEditClick; in edit mode getView shows the delete button and turns off row
	 * taps.
	 */
	private Boolean EditMode = false;
	/**
	 * True means the subclass fills the list itself, so onStart skips the query and header, and
	 * getView checks titles for the recommendation marker.
	 */
	protected boolean hasSubClass = false;
	private View moreView = null;
	protected listingAdaptor adp = null;
	/**
	 * -1 means no tag filter; setTagID changes it before start, and onBtnReleaseClick puts it back
	 * to -1.
	 */
	private int tag_id = -1;
	/**
	 * Stays -1 until the first inflated row reports its content text size in pixels; every later
	 * row reuses that size.
	 */
	protected float fontSize = -1.0f;
	private Tagging t = null;
	/**
	 * Scroll state saved in onPause and restored in onResume with setSelectionFromTop.
	 */
	public int FirstVisiblePosition = 0;
	public int FirstVisiblePositionTop = 0;
	/**
	 * Holds the adapter's own row object, so adp.remove in deleteFav can find it again.
	 */
	private ContentValues pendingDeleteRow = null;
	protected boolean debuggable = false;
	protected int viewWidth = 0;
	protected GANWrapper ganWrap = null;
	private LinearLayout sa_chi_box = null;
	private EditText sa_chi_bar = null;
	private Button btnReset = null;
	/**
	 * Created in onCreate; both buffers are passed to each Favori query as the keyword and URL
	 * filters.
	 */
	private StringBuffer strKeyWord = null;
	private StringBuffer strURL = null;
	/**
	 * When true, onStart shows the adViewx container sized from the activity's adsz height.
	 */
	public boolean showUnderlyingAdv = true;
	/**
	 * Read only by expandListPart, where any value below 1 falls back to a 40 px top.
	 */
	private int hdrtops = -1;

	/**
	 * Builds the keyword box and reset button once per view; onCreateView resets sa_chi_box to
	 * null so a new view gets the header again.
	 */
	private void addSearchHeader() {
		if (this.sa_chi_box != null) {
			if (debuggable) {
				Log.d(TAG, "no header again");
			}
			return;
		}
		LayoutParams lyprms;
		android.widget.LinearLayout.LayoutParams lyprms2;
		boolean ishdpi = false;
		int hh_hight = 100;
		String density = Libs.getScreenDensity(this);
		// The checks run from the most specific name down, because "xxhdpi" also contains "xhdpi"
		// and "hdpi": for "xxhdpi" all three flags are true, yet the height becomes 150, and
		// ishdpi still makes the text size 15.
		if (density.contains("hdpi") || (density.contains("tvdpi"))) {
			ishdpi = true;
		}
		boolean isxhdpi = (density.contains("xhdpi"));
		boolean isxxhdpi = (density.contains("xxhdpi"));
		boolean isxxxhdpi = (density.contains("xxxhdpi"));

		if (isxxxhdpi)
			hh_hight = 200;
		else if (isxxhdpi)
			hh_hight = 150;
		else if (isxhdpi || ishdpi)
			hh_hight = 100;
		else
			hh_hight = 50;
		sa_chi_box = new LinearLayout(getActivity());
		// AbsListView.LayoutParams is used because the box is added as a ListView header.
		lyprms = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		sa_chi_box.setLayoutParams(lyprms);
		sa_chi_box.setOrientation(LinearLayout.HORIZONTAL);
		sa_chi_box.setBackgroundColor(Color.WHITE);
		sa_chi_box.setVisibility(LinearLayout.VISIBLE);

		sa_chi_bar = new EditText(getActivity());
		// Width 0 with weight 1 lets the text field take all the width the reset button leaves.
		lyprms2 = new LinearLayout.LayoutParams(0, hh_hight, 1.0f);
		sa_chi_bar.setLayoutParams(lyprms2);
		sa_chi_bar.setText(strKeyWord.toString());
		if (sa_chi_bar != null)
			sa_chi_bar.setTextColor(Color.DKGRAY);
		sa_chi_bar.setInputType(InputType.TYPE_CLASS_TEXT);
		sa_chi_bar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Enter on key-down runs the search and is consumed; key-up and other keys fall through to
		// the field.
		sa_chi_bar.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (FavView.this.debuggable)
					Log.d(TAG, "key=" + keyCode);
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						FavView.this.onBtnSearchClick(FavView.this.sa_chi_bar);
						return true;
					}
				}
				return false;
			}

		});
		sa_chi_bar.setHint(R.string.gotakusen3);
		if (ishdpi)
			sa_chi_bar.setTextSize(15);
		else
			sa_chi_bar.setTextSize(12);
		sa_chi_box.addView(sa_chi_bar);
		if (ja) {
			// In Japanese the literal hint replaces the resource hint set just above.
			sa_chi_bar.setHint("キーワードを入力");
			sa_chi_bar.setHintTextColor(Color.LTGRAY);
		}

		btnReset = new Button(getActivity());
		lyprms = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		btnReset.setLayoutParams(lyprms);
		btnReset.setTextColor(Color.WHITE);
		btnReset.setText(R.string.reset);
		btnReset.setClickable(true);
		btnReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FavView.this.onBtnResetClick(v);
			}
		});
		sa_chi_box.addView(btnReset);
		// Row tags keep adapter positions, so this header doesn't shift the indexes used with
		// aryList.
		listvw.addHeaderView(sa_chi_box);

	}

	/**
	 * Empties both filter buffers and re-queries; the caller onBtnResetClick clears the text field
	 * itself.
	 */
	private void clearFilter() {
		if (!strKeyWord.toString().equals(""))
			strKeyWord.setLength(0);
		if (!strURL.toString().equals(""))
			strURL.setLength(0);
		renewList();
	}

	/**
	 * Runs after the delete dialog confirms. It deletes the row named by pendingDeleteRow,
	 * reloads the filtered list and takes the same row out of the adapter. An entry without "id"
	 * is deleted with index -1.
	 */
	private void deleteFav() {
		if (this.pendingDeleteRow == null)
			return;
		Favori favori = new Favori(getActivity());
		ContentValues v1 = this.pendingDeleteRow;
		long id = -1;
		if (v1.containsKey("id"))
			id = v1.getAsLong("id");

		// The id is cast to int for the Favori call; a missing id was already filtered out in
		// deleteFavrite.
		favori.deleteFavoriteWithIndex((int) id);
		favori.setTagID(this.tag_id);
		favori.setAppName("Recipe Search for Android Phones");
		favori.setKW(this.strKeyWord.toString());
		favori.setURL(this.strURL.toString());
		// The re-query uses the current tag, keyword and URL, so the remaining rows match what the
		// list showed before.
		this.aryList = favori.getFavorites();
		if (this.aryList.length > 0) {
			if (this.moreView != null) {
				btnEdit.setVisibility(ImageButton.INVISIBLE);
				listvw.removeFooterView(this.moreView);
			}
			moreView = null;
		} else
			btnEdit.setVisibility(ImageButton.INVISIBLE);
		// The adapter list, not aryList, is what the ListView draws, so the row is removed there
		// separately.
		adp.remove(this.pendingDeleteRow);
		adp.notifyDataSetChanged();
		listvw.invalidateViews();
		this.pendingDeleteRow = null;
		return;
	}

	/**
	 * Sizes the list part to the display height minus a header top and hides both ad containers.
	 * With a display height of 1920 and hdrtops at -1, top becomes 40 and the list gets 1880 px.
	 */
	private void expandListPart() {
		LinearLayout hyakkiLayout = (LinearLayout) getActivity().findViewById(
				R.id.hyakki);
		LinearLayout ad1 = (LinearLayout) getActivity().findViewById(
				R.id.adViewx);
		LinearLayout ad2 = (LinearLayout) getActivity().findViewById(
				R.id.adViewn);
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int top, h;
		h = display.getHeight();
		LinearLayout ll_list = (LinearLayout) hyakkiLayout
				.findViewById(R.id.listPart);
		top = hdrtops;

		LinearLayout llh = (LinearLayout) hyakkiLayout
				.findViewById(R.id.HeaderLayout);
		if (top < 1)
			top = 40;
		int hh = hyakkiLayout.getHeight();
		if (debuggable)
			Log.d(TAG, "hh=" + hh + "h=" + h + "," + top + "," + hdrtops);
		ll_list.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h - top));
		ad1.setVisibility(LinearLayout.GONE);
		ad2.setVisibility(LinearLayout.GONE);
	}

	private void onBtnEditClick(View view) {
		// The mode follows the button label: while it reads the edit string, a tap enters edit
		// mode and relabels it as finished; notifyDataSetChanged redraws rows with or without
		// delete buttons.
		if (btnEdit.getText().equals(
				this.getResources().getString(R.string.edit))) {
			this.EditMode = Boolean.valueOf(true);
			btnEdit.setText(this.getResources().getString(R.string.finished));
			adp.notifyDataSetChanged();
		} else {
			this.EditMode = Boolean.valueOf(false);
			btnEdit.setText(this.getResources().getString(R.string.edit));
			adp.notifyDataSetChanged();
		}
		// After each toggle focus is moved onto btnBack.
		btnBack.setFocusable(true);
		btnBack.setFocusableInTouchMode(true);
		btnBack.requestFocus();
	}

	private void onBtnFavViewClick(View view) {
		// Both view buttons cover the screen and hand the clicked button to the activity, which
		// decides what to show.
		main.CoverScreen();
		this.main.onBtnBookMarkClick(btnFavView);
	}

	private void onBtnPavViewClick(View view) {
		main.CoverScreen();
		this.main.onBtnBookMarkClick(btnPavView);
	}

	private void onBtnReleaseClick(View view) {
		// Does nothing when no tag filter is set; otherwise renewList re-queries and setTagName
		// hides the release button again.
		if (this.tag_id < 0)
			return;
		this.tag_id = -1;
		renewList();
	}

	private void onBtnResetClick(View view) {
		if (this.sa_chi_bar != null)
			this.sa_chi_bar.setText("");
		clearFilter();
	}

	private void onBtnSearchClick(EditText editText) {
		// The keyboard is hidden before the null checks, so it closes even when no text field is
		// given.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (editText == null)
			return;
		if (editText.getText() == null)
			return;
		// The trimmed text replaces the old keyword; an all-space entry gives an empty keyword,
		// the same as reset.
		String keyword = editText.getText().toString().trim();
		if (!this.strKeyWord.toString().equals(""))
			this.strKeyWord.setLength(0);
		this.strKeyWord.append(keyword);
		renewList();
	}

	/**
	 * Swaps two entries in aryList and rebuilds the adapter from it, so the shown order follows
	 * aryList; the next renewList replaces it with query order.
	 */
	private void swapRows(int src, int dst) {
		if (src < 0 || dst < 0 || src == dst)
			return;
		if (t == null)
			t = new Tagging(getActivity());
		ContentValues ctv = aryList[src];
		aryList[src] = aryList[dst];
		aryList[dst] = ctv;
		adp.clear();
		for (int i = 0; i < aryList.length; i++)
			adp.add(aryList[i]);
		adp.notifyDataSetChanged();
		return;
	}

	/**
	 * AsyncView reports here because getView sets this fragment as its delegate; the redraw lets
	 * rows show what has loaded.
	 */
	@Override
	public void AsyncDownFinished(boolean positive, String msg) {
		if (debuggable)
			Log.d(TAG, "AsyncDownFinished");
		if (this.adp != null)
			this.adp.notifyDataSetChanged();
		else {
			if (debuggable)
				Log.d(TAG + "/AsyncDownFinish", "adp is null");
		}

		return;
	}

	/**
	 * Asks before deleting. Rows with no "id" or a negative "id" are ignored. pendingDeleteRow
	 * holds the row until one of the dialog buttons runs.
	 */
	protected void deleteFavrite(ContentValues s) {
		if (s == null)
			return;
		if (!s.containsKey("id"))
			return;
		long id = s.getAsLong("id");
		if (id < 0)
			return;
		this.pendingDeleteRow = s;
		AlertDialog.Builder bdr = new AlertDialog.Builder(getActivity());
		bdr.setTitle(this.getResources().getString(R.string.delete));
		bdr.setMessage(this.getResources().getString(R.string.msg6deleteBM));
		bdr.setIcon(R.drawable.error);
		// YES is registered as the negative button and runs deleteFav; NO, the positive one, only
		// clears the pending row.
		bdr.setNegativeButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FavView.this.deleteFav();
			}

		});
		bdr.setPositiveButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FavView.this.pendingDeleteRow = null;
			}
		});
		bdr.create().show();
	}

	/**
	 * Checks pos against aryList and needs both id and title before opening the tag editor in the
	 * activity with this fragment as the caller.
	 */
	protected void displayAddTag(int pos) {
		if (pos < 0)
			return;
		if (this.aryList.length <= pos)
			return;
		ContentValues s = this.aryList[pos];
		if (!s.containsKey("id"))
			return;
		if (!s.containsKey("title"))
			return;

		String scnname;
		// The analytics screen name is "BM_Recipe detail" for this class and "News" when a
		// subclass fills the list.
		if (!this.hasSubClass)
			scnname = "BM" + "_Recipe detail";
		else
			scnname = "News";
		if (this.ganWrap != null) {
			if (!this.ganWrap.isTracking())
				this.ganWrap.start();
			this.ganWrap.sendScreenName(scnname, this.main);
		}
		main.displayAddTag(s.getAsInteger("id"), s.getAsString("title"), this);
	}

	/**
	 * A row without a comment key is ignored, even though the activity is given only the id.
	 */
	protected void displayMemo(int pos) {
		if (pos < 0)
			return;
		if (this.aryList.length <= pos)
			return;
		ContentValues s = this.aryList[pos];
		if (!s.containsKey("id"))
			return;
		if (!s.containsKey("title"))
			return;
		if (!s.containsKey("comment"))
			return;
		main.displayMemo(s.getAsInteger("id"), this);
	}

	/**
	 * The last row can't move down: with 5 rows, pos 4 fails 4 <= 4 and returns, while pos 3 swaps
	 * with 4.
	 */
	protected void makeTagDown(int pos) {
		if (pos < 0)
			return;
		if (this.aryList.length - 1 <= pos)
			return;
		swapRows(pos, pos + 1);
	}

	/**
	 * Row 0 can't move up; pos must be at least 1 and inside aryList.
	 */
	protected void makeTagUp(int pos) {
		if (pos < 1)
			return;
		if (this.aryList.length <= pos)
			return;
		swapRows(pos, pos - 1);
	}

	/**
	 * Dispatches the toolbar buttons by id; btnTableView is the edit button and btnListView the
	 * release button. Every case except btnBack first takes focus off the activity's search bar,
	 * and ids with no case, such as labelTags, are ignored.
	 */
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick!" + v.getId());
		switch (v.getId()) {
		case R.id.btnFilter:
			main.OffFocusFromSa_chi_bar();
			onBtnFilterClick(v);
			break;
		case R.id.btnFavView:
			main.OffFocusFromSa_chi_bar();
			onBtnFavViewClick(v);
			break;
		case R.id.btnPavView:
			main.OffFocusFromSa_chi_bar();
			onBtnPavViewClick(v);
			break;
		case R.id.btnTableView:
			main.OffFocusFromSa_chi_bar();
			onBtnEditClick(v);
			break;
		case R.id.btnListView:
			main.OffFocusFromSa_chi_bar();
			onBtnReleaseClick(v);
			break;
		case R.id.btnBack:
			this.main.openOptionsMenu2(v);
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language, debug flag, activity cast and analytics wrapper are read once here and
		// used by every later step.
		this.ja = MiscClass.isPrefLangJapanese();
		setHasOptionsMenu(false);
		main = (RecipeSearchPhoneActivity) getActivity();
		debuggable = MiscClass.isDebuggable(main);
		if (ganWrap == null) {
			ganWrap = GANWrapper.getSingleton(getActivity(),
					"Recipe Search for Android Phones");
			if (!ganWrap.isTracking()) {
				ganWrap.start();
			}
		}
		// Both buffers must exist before onStart, because addSearchHeader and each Favori query
		// read them.
		strKeyWord = new StringBuffer("");
		strURL = new StringBuffer("");
		if (this.hasSubClass)
			this.initADEXPVIEW();
		if (this.hasSubClass && debuggable)
			Log.d(TAG, "init Called");
		return;
	}

	/**
	 * Only inflates the layout; its widgets are looked up in onStart through the activity, after
	 * the view is attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.gc();
		sa_chi_box = null;	// a new view (back from a screen over this one) gets its keyword header again
		View view = inflater.inflate(R.layout.listview, container, false);
		return view;
	}

	@Override
	public void onPause() {
		// Clears the image cache on every pause, so resumed rows look their images up again.
		ImgCache.clearCache();
		t = null;
		// Saves the first visible position and its child's top offset; with no child on screen the
		// offset becomes 1.
		FirstVisiblePosition = listvw.getFirstVisiblePosition();
		if (listvw.getChildAt(0) != null)
			FirstVisiblePositionTop = listvw.getChildAt(0).getTop();
		else
			FirstVisiblePositionTop = 1;
		super.onPause();
		System.gc();
	}

	@Override
	public void onResume() {
		if (debuggable)
			Log.d(TAG, "onResume");
		super.onResume();
		Libs.setCrashUI(TAG + "/onResume");
		// Restores the position saved in onPause, so listvw must have been set by an earlier
		// onStart.
		listvw.setSelectionFromTop(FirstVisiblePosition, FirstVisiblePositionTop);
		main.OffFocusFromSa_chi_bar();
		main.offFocus2();
		// Subclasses send their own analytics; only this class sends the start event and the
		// "BM_Recipe" screen name here.
		if (!this.hasSubClass) {
			if (ganWrap != null) {
				if (!ganWrap.isTracking()) {
					ganWrap.start();
				}
				ganWrap.sendTrackEvent("start", " ", " ", 0, TAG);
				ganWrap.sendScreenName("BM" + "_Recipe", this.main);
			}
		}
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	@Override
	public void onStart() {
		super.onStart();
		Libs.setCrashUI2(TAG + "/onStart");
		// Widgets belong to the activity layout, so each is found through getActivity() on every
		// start.
		searchCond = (TextView) getActivity().findViewById(R.id.searchCond);
		searchCond.setVisibility(TextView.GONE);
		textView1 = (TextView) getActivity().findViewById(R.id.textView1);
		labelTags = (TextView) getActivity().findViewById(R.id.labelTags);
		labelTags.setVisibility(TextView.GONE);
		labelTags.setClickable(true);
		labelTags.setOnClickListener(this);
		textView1.setVisibility(TextView.VISIBLE);
		textView1.setText("");
		labelTags.setText("");
		// A subclass keeps the label visible without a click handler; otherwise the label shows
		// the tag name when tag_id resolves to one.
		if (this.hasSubClass) {
			labelTags.setVisibility(TextView.VISIBLE);
			labelTags.setOnClickListener(null);
		} else if (this.tag_id >= 0) {
			t = new Tagging(getActivity());
			String name = t.getTagNameWithID(this.tag_id);
			if (null == name)
				name = "";
			if (!name.equals("")) {
				labelTags.setVisibility(TextView.VISIBLE);
				String head;
				head = (ja) ? "検索タグ:" : "TAG:";
				labelTags.setText(head + name);
			} else {
				labelTags.setVisibility(TextView.GONE);
				labelTags.setText("");
			}
		}
		// listvw must be found before addSearchHeader, which adds the header to it.
		listvw = (ListView) getActivity().findViewById(R.id.listView1);
		listvw.setDividerHeight(2);
		LinearLayout llr = (LinearLayout) getActivity().findViewById(
				R.id.listviewRootView);
		if (llr != null)
			llr.setBackgroundColor(Color.WHITE);
		if (!this.hasSubClass) {
			addSearchHeader();
			// The array from Favori is copied into an ArrayList because Arrays.asList is
			// fixed-size, and the adapter's add, remove and clear need a list that can grow and
			// shrink.
			fv = new Favori(getActivity());
			fv.setTagID(tag_id);
			fv.setAppName("Recipe Search for Android Phones");
			fv.setKW(strKeyWord.toString());
			fv.setURL(strURL.toString());
			aryList = fv.getFavorites();
			fv = null;
			System.gc();
			if (listvw != null) {
				arys = new ArrayList<ContentValues>();
				arys.addAll(Arrays.asList(aryList));
				adp = new listingAdaptor(getActivity(), R.layout.row_bookmark,
						arys);
				// _parent lets the adapter's listeners call back into this fragment.
				adp._parent = this;
				listvw.setAdapter(adp);
			}

		}

		ImageButton bk = (ImageButton) getActivity().findViewById(
				R.id.btnFav);
		btnBack = (ImageButton) getActivity().findViewById(R.id.btnBack);
		bk.setVisibility(Button.GONE);
		btnRelease = (Button) getActivity().findViewById(R.id.btnListView);
		// If these lookups throw, the message is logged and the activity's fin is called.
		try {
			btnEdit = (Button) getActivity().findViewById(R.id.btnTableView);
			btnPavView = (ImageButton) getActivity().findViewById(
					R.id.btnPavView);
		} catch (Exception e) {
			final String tag = "FavViewx";
			Log.d(tag, e.getMessage());
			this.main.fin();
		}
		btnFavView = (ImageButton) getActivity().findViewById(R.id.btnFavView);
		btnRelease.setVisibility(Button.VISIBLE);
		btnFavView.setVisibility(Button.VISIBLE);
		btnPavView.setVisibility(Button.VISIBLE);
		btnBack.setOnClickListener(this);
		LinearLayout l1 = (LinearLayout) getActivity().findViewById(
				R.id.hyakki);
		l1.setClickable(true);
		l1.setOnClickListener(null);
		LinearLayout ad2 = (LinearLayout) l1.findViewById(R.id.adViewn);
		ad2.setClickable(true);
		ad2.setOnClickListener(null);
		ad2.setVisibility(LinearLayout.GONE);
		ad2.setBackgroundColor(Color.GREEN);

		// Release and edit get the same 15 px left and 8 px right margins.
		LinearLayout.LayoutParams lyprms = (LinearLayout.LayoutParams) btnRelease
				.getLayoutParams();
		lyprms.leftMargin = 15;
		lyprms.rightMargin = 8;
		btnRelease.setLayoutParams(lyprms);
		lyprms = (LinearLayout.LayoutParams) btnEdit.getLayoutParams();
		lyprms.leftMargin = 15;
		lyprms.rightMargin = 8;
		btnEdit.setLayoutParams(lyprms);
		if (showUnderlyingAdv) {
			LinearLayout l2 = (LinearLayout) getActivity().findViewById(
					R.id.adViewx);
			if (l2 != null) {
				l2.setVisibility(LinearLayout.VISIBLE);
				// The ad height is taken in dp from the activity's adsz and multiplied by the
				// display density: 50 at density 3.0 gives 150 px.
				int hi = 0;
				if (this.main != null) {
					hi = this.main.adsz.getHeight();
					LayoutParams pr = l2.getLayoutParams();
					MarginLayoutParams mlp = (MarginLayoutParams) pr;
					Display display = this.main.getWindowManager()
							.getDefaultDisplay();
					DisplayMetrics dm = new DisplayMetrics();
					display.getMetrics(dm);
					mlp.height = (int) (hi * dm.density);
					l2.setLayoutParams(mlp);
				}
			}
		}

		// With no Parola entries the PavView button is disabled and has no listener.
		Parola pr = new Parola(getActivity());
		int parola_num = pr.getNumberOfParola();
		if (parola_num < 1) {
			btnPavView.setOnClickListener(null);
			btnPavView.setEnabled(false);
		} else
			btnPavView.setOnClickListener(this);

		labelTags.setClickable(false);

		this.main.getScreenWidthCategory();
		btnFavView.setOnClickListener(null);
		btnPavView.setImageDrawable(getResources().getDrawable(
				R.color.icon_s));
		btnFavView.setImageDrawable(getResources().getDrawable(
				R.drawable.btn__on));
		btnEdit.setVisibility(Button.VISIBLE);
		btnEdit.setOnClickListener(this);
		btnEdit.setText(this.getResources().getString(R.string.edit));
		btnEdit.setBackgroundDrawable(getResources()
				.getDrawable(R.color.btnblack));
		btnEdit.setTextColor(Color.WHITE);

		btnRelease.setText(R.string.textReleaseAll);
		btnRelease.setTextColor(Color.WHITE);
		// Release reuses the edit button's background and starts hidden; setTagName below decides
		// whether it shows.
		btnRelease.setBackgroundDrawable(btnEdit.getBackground());
		btnRelease.setOnClickListener(this);
		btnRelease.setVisibility(Button.GONE);

		btnFilter = (ImageButton) getActivity().findViewById(R.id.btnFilter);
		btnFilter.setVisibility(Button.VISIBLE);

		this.setTagName();
		searchCond.setVisibility(TextView.GONE);

		// Runs after the steps above, setting the list height and hiding both ad containers.
		this.expandListPart();
	}

	/**
	 * Re-queries Favori with the current tag, keyword and URL and refills the adapter, skipping
	 * null entries. It needs adp, which only onStart creates in this class.
	 */
	public void renewList() {
		if (this.fv == null)
			this.fv = new Favori(getActivity());
		this.fv.setTagID(this.tag_id);
		this.fv.setAppName("Recipe Search for Android Phones");
		this.fv.setKW(this.strKeyWord.toString());
		this.fv.setURL(this.strURL.toString());
		this.aryList = this.fv.getFavorites();
		this.adp.clear();
		for (int ii = 0; ii < this.aryList.length; ii++) {
			if (this.aryList[ii] == null)
				continue;
			this.adp.add(this.aryList[ii]);
		}
		this.adp.notifyDataSetChanged();
		this.adp.notifyDataSetInvalidated();
		this.setTagName();

		return;
	}

	/**
	 * Updates the tag label and the filter, release and edit buttons from the number of favourite
	 * tags and the current tag_id.
	 */
	protected void setTagName() {
		if (this.hasSubClass)
			return;
		if (this.t == null)
			this.t = new Tagging(this.getActivity());
		int num = t.GetNumberOfFavTag();
		String s1 = "";
		if (this.tag_id >= 0)
			s1 = t.getTagNameWithID(tag_id);
		if (s1 == null)
			s1 = "";
		if (s1.equals("")) {
			labelTags.setVisibility(TextView.GONE);
			labelTags.setText("");
		} else {
			labelTags.setVisibility(TextView.VISIBLE);
			String head;
			head = (ja) ? "検索タグ:" : "TAG:";
			labelTags.setText(head + s1);
		}

		// INVISIBLE rather than GONE keeps the filter button's space when there are no tags.
		btnFilter
				.setVisibility((num > 0) ? ImageButton.VISIBLE
						: ImageButton.INVISIBLE);
		if (num > 0) {
			btnFilter.setEnabled(true);
			btnFilter.setOnClickListener(this);

			// With no filter, release is hidden and edit is shown; with a filter, release shows
			// and edit is hidden, so edit mode can't be entered while a tag filter is set.
			if (this.tag_id < 0) {
				btnRelease.setEnabled(false);
				btnRelease.setVisibility(Button.GONE);
				btnRelease.setOnClickListener(null);
				btnEdit.setVisibility(Button.VISIBLE);
			} else {
				btnRelease.setEnabled(true);
				btnRelease.setVisibility(Button.VISIBLE);
				btnRelease.setOnClickListener(this);
				btnEdit.setVisibility(Button.GONE);
			}
		} else {
			btnFilter.setEnabled(false);
			btnFilter.setOnClickListener(null);
			btnRelease.setEnabled(false);
			btnRelease.setVisibility(Button.GONE);
			btnRelease.setOnClickListener(null);
			btnEdit.setVisibility(Button.VISIBLE);
		}

	}

	/**
	 * Needs url and title; a url whose trimmed, lower-cased form contains "youtube.com/" opens in
	 * the browser, any other opens in the activity's overlay.
	 */
	protected void showDetail(int position) {
		Log.d(TAG + "/showdetail", "=" + position + ","
				+ this.aryList.length);
		if (position < 0)
			return;
		if (this.aryList.length <= position)
			return;
		ContentValues s = this.aryList[position];
		if (!s.containsKey("url"))
			return;
		if (!s.containsKey("title"))
			return;
		if (!s.getAsString("url").trim().toLowerCase().contains("youtube.com/")) {
			String kw = (s.containsKey("kw")) ? s.getAsString("kw") : "";
			// The overlay gets the row's kw and id, with "" and -1 when they are missing.
			int cat = (s.containsKey("id")) ? s.getAsInteger("id") : -1;
			main.dispOverLay(s.getAsString("url"), s.getAsString("title"),
					"FavView", false, false, kw, cat);
		} else {
			MiscClass.CallBrowser(this.getActivity(), s.getAsString("url"));
		}

	}

	private void initADEXPVIEW() {
		if (debuggable)
			Log.d(TAG, "initADEXPVIEW");
		return;
	}

	private void onBtnFilterClick(View view) {
		main.displayFilterView("", this);
	}

	protected void dispADEXPVIEW() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The add-tag button calls this instead of displayAddTag when hasSubClass is true; here it
	 * only logs.
	 */
	protected void setFav(int position) {
		if (debuggable)
			Log.d(TAG, "setFav");
		return;
	}

	/**
	 * The new id takes effect at the next onStart or renewList.
	 */
	public void setTagID(int tag_id) {
		this.tag_id = tag_id;
	}

	/**
	 * Builds one row per ContentValues entry and sends taps to _parent by adapter position.
	 */
	protected class listingAdaptor extends ArrayAdapter<ContentValues>
			implements OnClickListener {
		public FavView _parent;
		/**
		 * Replaced in setAryList by the list given to the constructor.
		 */
		private ArrayList<ContentValues> _aryList = new ArrayList<ContentValues>();
		private Resources res;
		private int lastPosition = -1;
		private Context __context;
		private LayoutInflater inflator;
		/**
		 * Raw offset in milliseconds, without daylight saving, added to each RegDate before it is
		 * shown: with +9 h, a stored 03:00 shows as 12:00.
		 */
		private int tzOffset = 0;
		private TagHandling t = null;
		/**
		 * Maps a host name to a display alias; Japanese uses CodeConvert's table, other languages
		 * Sitten's.
		 */
		private HashMap<String, String> urler;

		public listingAdaptor(Context context, int textViewResourceId,
				ArrayList<ContentValues> objects) {
			super(context, textViewResourceId, objects);
			this.__context = context;
			this.res = context.getResources();	// the given context, which a list filled after detach (the food news) still has
			this.inflator = (LayoutInflater) this.__context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.setAryList(objects);
			TimeZone tz = TimeZone.getDefault();
			this.tzOffset = tz.getRawOffset();
			t = new TagHandling();
			urler = new HashMap<String, String>();
			if (FavView.this.ja) {
				CodeConvert cc = new CodeConvert(context);
				urler = cc.getSiteAliases();
			} else
				urler = Sitten.getSiteAliases(context);
		}

		// Turns a row into the recommendation row: only the row box stays visible
		private View getADVIEW(View vw, rowAdViewHolder ln) {
			String tag6 = "FavView";
			View v2 = vw;
			LinearLayout rr1 = (LinearLayout) v2.findViewById(R.id.rowrow);
			if (rr1 != null) {
				if (debuggable)
					Log.d(tag6, "rowrow");
				int j = -1;
				rr1.getChildCount();
				if (debuggable)
					Log.d(tag6, "j=" + j);
				rr1.setVisibility(LinearLayout.VISIBLE);
				// The recommendation holder is stored under tag4, apart from the normal holder
				// under tag0.
				ln.rowrow = rr1;
				v2.setTag(R.string.tag4, ln);
			}
			// The beige background and hidden thumbnail, button and text boxes set recommendation
			// rows apart.
			v2.setBackgroundColor(ContextCompat.getColor(this.__context, R.color.beige2));
			v2.bringToFront();
			v2.setVisibility(View.VISIBLE);
			View iv = v2.findViewById(R.id.thumbnail);
			if (iv != null)
				iv.setVisibility(View.GONE);
			View l1 = v2.findViewById(R.id.ButtonLayout);
			if (l1 != null)
				l1.setVisibility(View.GONE);
			l1 = v2.findViewById(R.id.textboxxxx);
			if (l1 != null)
				l1.setVisibility(View.GONE);

			v2.invalidate();

			return v2;
		}

		/**
		 * Positions inside the list get a bound row; the position equal to the size gets a hidden
		 * view, or row_none when the list is empty; any later position is hidden. Views come from
		 * a fresh inflate, a recycled view with its holder, or a new inflate that ignores the
		 * recycled view.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View returnedView = v;
			String TAG2 = "FavView";
			// Manage view holders
			rowViewHolder holder = new rowViewHolder();
			rowAdViewHolder lnHolder = new rowAdViewHolder();
			if (position < this._aryList.size()) {
				ContentValues s = this._aryList.get(position);
				int iAtari = 0;
				if (FavView.this.hasSubClass) {
					// A row whose title carries this marker is shown as a recommendation row
					if (s.containsKey("title")) {
						String s7 = s.getAsString("title");
						// iAtari 1 marks a recommendation row; each path below returns it from
						// getADVIEW before any text or image binding.
						if (s7.contains("[[[レシピサーチおすすめ]]]")) {
							if (debuggable) {
								String fmt = "null=%s,%s";
								String z = (v != null) ? "Y" : "N";
								String y = "atari";
								fmt = String.format(fmt, z, y);
								Log.d(TAG2, fmt + " w/ ad");
							}

							iAtari = 1;
						}
					}
				}
				ContentValues cv = s;
				LinearLayout ln1 = null, ln2 = null, ln2m = null;
				LinearLayout memomemo = null, memoyarou = null, rrr = null;
				TextView btnM2 = null;
				ImageButton ib1 = null, ibUp = null, ibDown = null;
				ImageButton btnLeft = null, btnRight = null;
				ImageView tmpImgVw = null;
				TextView tmpTitleVw = null, tmpTxtVw = null;
				// No view to recycle: inflate by listingType and cache the child lookups in a
				// holder under tag0.
				if (v == null) {
					try {
						int lout = 0;
						if (listingType == 0)
							lout = R.layout.row_text;
						else if (listingType == 1)
							lout = R.layout.row_listing;
						else
							lout = R.layout.row_bookmark;

						v = this.inflator.inflate(lout, null);
						if (debuggable)
							Log.d(TAG2, String.format("%d<>%d", lout,
									R.layout.row_adv));
					} catch (Exception e) {
						e.getLocalizedMessage();
						_parent.main.fin();
					}

					ln2 = (LinearLayout) v.findViewById(R.id.textboxxxx);
					ln1 = (LinearLayout) v.findViewById(R.id.BETWEEN);
					ib1 = (ImageButton) v.findViewById(R.id.btnButton);
					btnLeft = (ImageButton) v
							.findViewById((listingType == 2) ? R.id.btnAddTag
									: R.id.btnBookMarking);
					btnRight = (ImageButton) v
							.findViewById(R.id.btnMemo);
					ibUp = (ImageButton) v.findViewById(R.id.btnUp);
					ibDown = (ImageButton) v.findViewById(R.id.btnDown);
					tmpImgVw = (ImageView) v.findViewById(R.id.thumbnail);
					tmpTitleVw = (TextView) v.findViewById(R.id.labelTitle);
					tmpTxtVw = (TextView) v
							.findViewById(R.id.labelContent);

					LinearLayout ln2x = (LinearLayout) v.findViewById(R.id.textboxxxx);
					ln2m = (LinearLayout) v.findViewById(R.id.ButtonLayout);
					memomemo = (LinearLayout) v.findViewById(R.id.memomemo);
					memoyarou = (LinearLayout) v.findViewById(R.id.memoyarou);

					btnM2 = (TextView) v.findViewById(R.id.btnMemo2);

					if (btnM2 != null) {
						btnM2.setTextColor(Color.BLACK);
					}

					rrr = (LinearLayout) v
							.findViewById((listingType == 2) ? R.id.rowbookmark
									: R.id.rowrow);

					holder.textbox = ln2;
					holder.BETWEEN = ln1;
					holder.btnButton = ib1;
					holder.btnAddTag = btnLeft;
					holder.btnMemo = btnRight;
					holder.btnUp = ibUp;
					holder.btnDown = ibDown;
					holder.tmpImgVw = tmpImgVw;
					holder.tmpTitleVw = tmpTitleVw;
					holder.tmpTxtVw = tmpTxtVw;
					// The first inflated content text gives the pixel size reused for every row.
					if (FavView.this.fontSize < 0.0f && tmpTxtVw != null)
						FavView.this.fontSize = tmpTxtVw.getTextSize();
					holder.ln2 = ln2x;
					holder.ln3 = ln2m;

					holder.memomemo = memomemo;
					holder.memoyarou = memoyarou;
					holder.btnMemo2 = btnM2;
					holder.rowbookmark = rrr;
					v.setTag(R.string.tag0, holder);
					if (iAtari != 0) {
						v = getADVIEW(v, lnHolder);
						if (debuggable)
							Log.d(TAG2, "getADVIEW0");
						return v;
					}
				} else {
					// A recycled view is reused only when its id equals one of the three row
					// layout ids; then its tag0 holder supplies the widgets.
					if (v.getId() == R.layout.row_bookmark
							|| v.getId() == R.layout.row_text
							|| v.getId() == R.layout.row_listing) {
						v.setVisibility(ListView.VISIBLE);
						if (iAtari != 0) {
							v = getADVIEW(v, lnHolder);
							if (debuggable)
								Log.d(TAG2, "getADVIEW1");
							return v;
						}
						holder = (rowViewHolder) v.getTag(R.string.tag0);
						ln2 = holder.textbox;
						ib1 = holder.btnButton;
						btnLeft = holder.btnAddTag;
						btnRight = holder.btnMemo;
						tmpImgVw = holder.tmpImgVw;
						tmpTitleVw = holder.tmpTitleVw;
						tmpTxtVw = holder.tmpTxtVw;
						memomemo = holder.memomemo;
						btnM2 = holder.btnMemo2;
						rrr = holder.rowbookmark;
					} else {
						v = this.inflator.inflate(
								(listingType == 0) ? R.layout.row_text
										: (listingType == 1) ? R.layout.row_listing
												: R.layout.row_bookmark, null);
						ln2 = (LinearLayout) v.findViewById(R.id.textboxxxx);
						ib1 = (ImageButton) v.findViewById(R.id.btnButton);
						btnLeft = (ImageButton) v
								.findViewById((listingType == 2) ? R.id.btnAddTag
										: R.id.btnBookMarking);
						btnRight = (ImageButton) v
								.findViewById(R.id.btnMemo);
						tmpImgVw = (ImageView) v
								.findViewById(R.id.thumbnail);
						tmpTitleVw = (TextView) v
								.findViewById(R.id.labelTitle);
						tmpTxtVw = (TextView) v
								.findViewById(R.id.labelContent);

						LinearLayout ln2x = (LinearLayout) v.findViewById(R.id.textboxxxx);
						ln1 = (LinearLayout) v.findViewById(R.id.ButtonLayout);
						memomemo = (LinearLayout) v.findViewById(R.id.memomemo);
						memoyarou = (LinearLayout) v.findViewById(R.id.memoyarou);
						btnM2 = (TextView) v.findViewById(R.id.btnMemo2);
						if (btnM2 != null) {
							btnM2.setTextColor(Color.BLACK);
						}

						rrr = (LinearLayout) v
								.findViewById((listingType == 2) ? R.id.rowbookmark
										: R.id.rowrow);
						holder.textbox = ln2;
						holder.btnButton = ib1;
						holder.btnAddTag = btnLeft;
						holder.btnMemo = btnRight;
						holder.tmpImgVw = tmpImgVw;
						holder.tmpTitleVw = tmpTitleVw;
						holder.tmpTxtVw = tmpTxtVw;
						if (FavView.this.fontSize < 0.0f && tmpTxtVw != null)
							FavView.this.fontSize = tmpTxtVw.getTextSize();
						holder.ln2 = ln2x;
						holder.ln3 = ln1;

						holder.memomemo = memomemo;
						holder.memoyarou = memoyarou;
						holder.btnMemo2 = btnM2;
						holder.rowbookmark = rrr;
						v.setTag(R.string.tag0, holder);
						if (iAtari != 0) {
							v = getADVIEW(v, lnHolder);
							if (debuggable)
								Log.d(TAG2, "getADVIEW2");
							return v;
						}
					}
				}

				ImageView imageV = null;

				// A title key is decoded through DecodeURLEscapes; a row with no title key keeps
				// the text the view already had.
				if (tmpTitleVw != null) {
					if (cv != null) {
						if (cv.containsKey("title"))
							tmpTitleVw.setText(t.DecodeURLEscapes(cv
									.getAsString("title")));
					} else {
						tmpTitleVw.setText(t.DecodeURLEscapes("???"));
					}
				}

				// The content text is 【site】, then the description with tags removed and escapes
				// decoded, then an optional registration line.
				if (tmpTxtVw != null) {
					StringBuffer sb = new StringBuffer("");
					String url = "";
					if (cv != null && cv.containsKey("url"))
						url = cv.getAsString("url");
					String url2 = "";
					String temp = "";
					if (!url.equals("")) {
						url2 = url.toLowerCase();
						url2 = url2.replace("https://", "");
						url2 = url2.replace("http://", "");
						int osi = url2.indexOf("/");
						if (osi > -1)
							url2 = url2.substring(0, osi);
						temp = urler.get(url2);
						// Without an alias for the host, try its parent domains
						String url3 = url2;
						int dot = url3.indexOf(".");
						// Without an alias, the leftmost label is cut each pass: "example.com",
						// then "com", stopping at a hit, when no dot is left or after 10 passes.
						for (int ii = 0; temp == null && ii < 10 && dot > -1
								&& !url3.equals(""); ii++) {
							url3 = url3.substring(dot + 1);
							temp = urler.get(url3);
							dot = url3.indexOf(".");
						}
					}
					String sb0;
					// With no alias found the bare host name is shown.
					sb0 = (temp != null && !temp.equals("")) ? temp : url2;
					sb.append("\u3010" + sb0 + "\u3011");
					String desc = "";
					if (cv != null && cv.containsKey("desc")) {
						desc = t.RemoveTags(cv.getAsString("desc"));
						desc = t.DecodeURLEscapes(desc);
					}
					sb.append(desc);
					if (cv != null && cv.containsKey("RegDate")) {
						// phase counts the steps that finished, so the log shows where it failed:
						// 2 means parsing RegDate threw.
						int phase = 1;
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									("yyyy-MM-dd HH:mm"));
							phase++;
							// Slashes become dashes, so RegDate with either separator parses with
							// yyyy-MM-dd HH:mm.
							Date date = sdf.parse(cv.getAsString("RegDate")
									.replace("/", "-"));
							phase++;
							Date date2 = new Date(date.getTime() + this.tzOffset);
							phase++;
							String ts = sdf.format(date2);
							phase++;
							sb.append(((ja == true) ? "\n登録日時:" : "\nReg:") + ts);
						} catch (Exception e) {
							Log.e(TAG2, String.format("Phase=%d,%s", phase,
									cv.getAsString("RegDate")));
						}
					}
					tmpTxtVw.setText(sb.toString());
					tmpTxtVw.setLines(5);
					// In debug builds a row whose builtin value is "0" is drawn in red, any other
					// in black.
					if (debuggable) {
						int color = Color.BLACK;
						if (cv.containsKey("builtin"))
							if (cv.getAsString("builtin") != null)
								if (cv.getAsString("builtin").equals("0"))
									color = Color.RED;
						tmpTxtVw.setTextColor(color);
					}

					// fontSize is in pixels, so COMPLEX_UNIT_PX keeps it unscaled; recommendation
					// rows get 3 px more.
					float fs = FavView.this.fontSize;
					if (fs > 0) {
						if (iAtari != 0)
							fs += 3;
						tmpTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
					}
				}

				// The row_text layout (listingType 0) shows no image.
				if (listingType != 0) {
					imageV = tmpImgVw;
				}
				String uri = "";
				if (cv != null) {
					if (imageV != null && cv.containsKey("image")) {
						uri = cv.getAsString("image");
						uri = uri.trim();
						boolean hit = false;
						// A cached bitmap is shown at once with CENTER_CROP and no download
						// starts.
						if (ImgCache.hasImgCache(uri)) {
							if (FavView.this.debuggable)
								Log.d(TAG2 + "/image", "hit cache!");
							Bitmap bm = ImgCache.getImage(uri);
							imageV.setImageBitmap(bm);
							imageV.setTag(uri);
							imageV.setScaleType(ScaleType.CENTER_CROP);
							hit = true;
						}
						if (!hit) {
							// Only http, https and base64 data-image URIs are downloaded; other
							// values get the no-photo image, or the ad icon on recommendation
							// rows.
							if (uri.toLowerCase().startsWith("http://")
									|| uri.toLowerCase().startsWith("https://")
									|| MiscClass
											.getFindString(
													"^data:image\\/(.+?);base64,",
													uri, 1) != null) {
								try {
									imageV.setTag(uri);
									AsyncView aView = new AsyncView(imageV,
											this.__context);
									aView.setNGPhotoIDS(FavView.this.nophotoid,
											R.drawable.nophoto100);
									aView.setDelegate(this._parent);
									aView.execute(new String[] { uri });
								} catch (Exception e) {
									imageV.setImageDrawable(Libs.getdr(
											this.res, R.drawable.ngphoto2));
									imageV.setScaleType(ScaleType.FIT_CENTER);
								}
							} else {
								if (iAtari == 0)
									imageV.setImageDrawable(Libs.getdr(
											this.res, FavView.this.nophotoid));
								else
									imageV.setImageDrawable(Libs.getdr(
											this.res, R.drawable.ad_icon));
								imageV.setScaleType(ScaleType.FIT_CENTER);
							}
						}
					}
				}

				// Normal mode: the delete button is hidden, and the tag and memo buttons show on
				// every row except recommendation rows, each tagged with its adapter position.
				if (!FavView.this.EditMode) {
					if (ib1 != null)
						ib1.setVisibility(ImageButton.GONE);
					if (btnLeft != null)
						btnLeft.setVisibility((iAtari == 0) ? ImageButton.VISIBLE
								: ImageButton.GONE);
					if (btnLeft != null)
						btnLeft.setOnClickListener((iAtari == 0) ? this : null);
					int checkedCount = -1;
					if (cv != null) {
						if (cv.containsKey("checked"))
							checkedCount = cv.getAsInteger("checked");
					}
					if (null != btnLeft)
						btnLeft.setTag(position);
					// A checked count above 0 selects the tag-on image; a row without "checked"
					// counts as -1 and shows tag-off.
					if (btnLeft != null && listingType == 2)
						btnLeft.setImageDrawable(ResourcesCompat.getDrawable(
								this.res,
								(checkedCount > 0) ? R.color.btn_tag_on
										: R.color.btn_tag_off, null));

					if (null != btnLeft) {
						btnLeft.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The position comes from the view tag set above, so recycled
								// views always act on the row they now show.
								int pos = (Integer) v.getTag();
								boolean hsc = outerFavView().hasSubClass;
								FavView fv = _parent;
								if (hsc)
									fv.setFav(pos);
								else
									fv.displayAddTag(pos);
							}
						});
					}

					if (btnRight != null)
						btnRight.setVisibility((iAtari == 0) ? ImageButton.VISIBLE
								: ImageButton.GONE);
					if (btnRight != null) {
						btnRight.setTag(position);
						// A memo counts as present only when its comment isn't blank after
						// trimming.
						boolean hasMemo = cv != null && cv.containsKey("comment")
								&& !cv.getAsString("comment").trim().equals("");
						btnRight.setImageDrawable(ResourcesCompat.getDrawable(
								this.res,
								hasMemo ? R.color.btn_memo_on
										: R.color.btn_memo_off, null));
					}
					if (btnRight != null) {
						btnRight.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos = (Integer) v.getTag();
								if (_parent != null)
									_parent.displayMemo(pos);
							}
						});
					}

					// The memo preview shows only for non-recommendation rows with a non-blank
					// comment, with newlines turned into dots to keep it on one line.
					boolean y1 = false;
					if (iAtari == 0)
						if (cv != null && cv.containsKey("comment"))
							y1 = (!cv.getAsString("comment").trim().equals("")) ? true
									: false;
					if (btnM2 != null)
						btnM2.setVisibility((y1) ? ImageButton.VISIBLE
								: ImageButton.GONE);
					if (btnM2 != null)
						btnM2.setTag(position);

					if (btnM2 != null) {
						String buff = "";
						if (y1) {
							buff = cv.getAsString("comment").trim()
									.replace("\n", ".");
						}
						btnM2.setText(buff);
					}

					if (btnM2 != null) {
						btnM2.setClickable(y1);
						btnM2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos = (Integer) v.getTag();
								if (_parent != null)
									_parent.displayMemo(pos);
							}
						});
					}

					if (memomemo != null)
						memomemo.setVisibility((y1) ? LinearLayout.VISIBLE
								: LinearLayout.GONE);

				} else {
					// Edit mode: the delete button's tag is the row object itself, not its
					// position, so deleteFavrite and then adp.remove get the exact entry.
					if (ib1 != null) {
						ib1.setVisibility(ImageButton.VISIBLE);
						int resid;
						resid = (FavView.this.ja) ? R.drawable.bm_delete
								: R.drawable.bm_delete_e;
						ib1.setImageDrawable(ResourcesCompat.getDrawable(this.res,
								resid, null));
						ib1.setTag(this._aryList.get(position));
						ib1.setOnClickListener(this);
					}
					if (btnLeft != null) {
						btnLeft.setVisibility(ImageButton.GONE);
						btnLeft.setOnClickListener(null);
					}
					if (btnRight != null) {
						btnRight.setVisibility(ImageButton.GONE);
						btnRight.setOnClickListener(null);
					}

					if (btnM2 != null) {
						btnM2.setVisibility(ImageButton.GONE);
						btnM2.setOnClickListener(null);
					}

					if (memomemo != null) {
						memomemo.setVisibility(ImageButton.GONE);
					}
				}

				// Row taps open the detail except on recommendation rows; a long press, set on
				// every row, opens a menu whose items 0 to 3 are open, edit tag, memo and cancel.
				if (!FavView.this.EditMode) {
					if (rrr != null) {
						rrr.setTag(R.string.tag1, position);
						rrr.setClickable(true);
						if (iAtari == 0) {
							rrr.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									int position = (Integer) v.getTag(R.string.tag1);
									_parent.showDetail(position);
								}
							});
						}
						rrr.setLongClickable(true);
						rrr.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								final int position = (Integer) v.getTag(R.string.tag1);

								FavView parent = outerFavView();
								if (parent.debuggable)
									_parent.main.toast("position=" + position,
											Boolean.valueOf(false));

								String[] menu = {
										outerFavView().getResources().getString(R.string.menu_open),
										outerFavView().getResources().getString(R.string.editTag),
										outerFavView().getResources().getString(R.string.memo),
										outerFavView().getResources().getString(R.string.cancelText) };
								AlertDialog.Builder bdr = new AlertDialog.Builder(
										outerFavView().getActivity());

								// The dialog title comes from the adapter's list at the stored
								// position, with "menu" when the row has no title.
								ContentValues ctv0 = listingAdaptor.this._aryList
										.get(position);
								if (ctv0.containsKey("title"))
									bdr.setTitle(ctv0.getAsString("title"));
								else
									bdr.setTitle("menu");
								bdr.setCancelable(true);
								bdr.setItems(menu,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													_parent.showDetail(position);
													break;
												case 1:
													FavView.this
															.displayAddTag(position);
													break;
												case 2:
													FavView.this
															.displayMemo(position);
													break;
												case 3:
													break;
												}
											}
										});
								bdr.show();

								return true;
							}
						});
					}

				} else {
					// In edit mode row taps are turned off so only the delete button reacts.
					if (rrr != null) {
						rrr.setLongClickable(false);
					}
					if (rrr != null) {
						rrr.setClickable(false);
					}
					if (rrr != null) {
						rrr.setOnClickListener(null);
					}
				}
				returnedView = v;

			} else {
				// Beyond the data, a non-empty list hides the given view; an empty list at
				// position 0 inflates row_none instead.
				if (position == this._aryList.size()) {
					if (position > 0) {
						v.setOnClickListener(null);
						v.setVisibility(View.GONE);
						returnedView = v;
					} else {
						v = this.inflator.inflate(R.layout.row_none, null);
						v.setOnClickListener(null);
						returnedView = v;
					}

				} else {
					v.setVisibility(View.GONE);
					v.setOnClickListener(null);
					returnedView = v;
				}
			}
			v = returnedView;
			// This log runs on every call, not only in debug builds.
			Log.d(TAG2, String.format("vw is %s(%d)click=%s", (v == null) ? "null"
					: "not null", position, (v == null) ? "NULL"
					: (v.isClickable()) ? "Y" : "N"));
			return v;
		}

		/**
		 * Only the delete button is handled here, and only when this class fills the list itself.
		 */
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnButton:
				if (!FavView.this.hasSubClass) {
					ContentValues s = (ContentValues) v.getTag();
					_parent.deleteFavrite(s);
				}
				break;
			}
		}

		/**
		 * _aryList ends up as the same list passed to the superclass constructor, so getView
		 * positions index the entries that the adapter's add, remove and clear change; the clear
		 * empties the previous list before the swap.
		 */
		public void setAryList(ArrayList<ContentValues> aryList) {
			this._aryList.clear();
			this._aryList = aryList;
			this.lastPosition = aryList.size();
		}

		/**
		 * Gives the anonymous listeners inside getView a direct reference to the enclosing
		 * fragment.
		 */
		final FavView outerFavView() {
			return FavView.this;
		}

	}

	/**
	 * Stored under tag4 on recommendation rows, separate from rowViewHolder under tag0.
	 */
	private static class rowAdViewHolder {
		LinearLayout rowrow;
	}

	/**
	 * Caches each row's child views under tag0 so a recycled row is bound without repeating
	 * findViewById.
	 */
	private static class rowViewHolder {
		LinearLayout textbox, BETWEEN, ln2, ln3;

		LinearLayout memomemo, memoyarou, rowbookmark;
		ImageButton btnButton, btnAddTag, btnMemo, btnUp, btnDown;
		TextView btnMemo2;
		ImageView tmpImgVw;
		TextView tmpTitleVw, tmpTxtVw;
	}

}
