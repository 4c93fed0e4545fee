/*
 * Shows the saved bookmarks kept by Parola in a ListView, lets the user delete them in an edit
 * mode, and reruns a bookmark's search or opens its page when a row is tapped. onStart reads every
 * bookmark into aryList, copies it into arys for the inner adapter, and sets up the header buttons
 * and list height. The adapter's rows call back into this fragment through _parent: coverScreen
 * and showDetail open an entry, and deleteParola removes one. showDetail indexes aryList by row
 * position, so that array and the adapter's list must stay in the same order. onPause saves the
 * scroll position and onResume restores it.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;

import jp.co.quadevel.RecipeSearchLib.CodeConvert;
import jp.co.quadevel.RecipeSearchLib.Favori;
import jp.co.quadevel.RecipeSearchLib.GANWrapper;
import jp.co.quadevel.RecipeSearchLib.ImgCache;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.Parola;
import jp.co.quadevel.RecipeSearchLib.ParseQR;
import jp.co.quadevel.RecipeSearchLib.QRLog;
import jp.co.quadevel.RecipeSearchLib.QRLogCallBack;
import jp.co.quadevel.RecipeSearchLib.ShowPageHolder;
import jp.co.quadevel.RecipeSearchLib.Sitten;
import jp.co.quadevel.RecipeSearchLib.TagHandling;

public class PavView extends Fragment implements OnClickListener, QRLogCallBack {
	/**
	 * Keeps the child views of an inflated row under the R.string.tag0 tag, so a recycled row
	 * skips its findViewById lookups.
	 */
	protected static class rowViewHolder {
		ImageButton btnAddTag;
		ImageButton btnButton, btnMemo;
		LinearLayout ln2, ln3, rowbookmark, textbox;
		ImageView tmpImgVw;
		TextView tmpTitleVw, tmpTxtVw;
	}

	private static final String TAG = "PavView";
	protected RecipeSearchPhoneActivity main;
	private listingAdaptor adp;
	private Boolean isJapanese = true;
	/**
	 * Picks the row layout in getView: 0 selects row_text and hides thumbnails, and any other
	 * value selects row_bookmark.
	 */
	public int listingType = 2;

	private ListView listvw;
	/**
	 * Bookmarks as last read from Parola, which showDetail indexes by row position; deleteParola
	 * reloads it after each delete.
	 */
	private ContentValues[] aryList;
	private Button btnListView, btnEdit;
	private ImageButton btnBack, btnFilter, btnPavView, btnFavView;
	private TextView textView1, searchCond;
	private Parola parolaHelper;
	/**
	 * Decides whether getView draws each row with a delete button (true) or with an open arrow
	 * plus click handlers (false).
	 */
	private Boolean EditMode = false;

	private boolean debuggable = false;
	private boolean hasSubClass = false;
	private View moreView = null;
	/**
	 * The list the adapter shows; the adapter removes rows from this same list in edit mode.
	 */
	private ArrayList<ContentValues> arys;
	/**
	 * Scroll state saved by onPause and passed to setSelectionFromTop in onResume.
	 */
	public int FirstVisiblePosition = 0;
	public int FirstVisiblePositionTop = 0;
	private GANWrapper ganWrap = null;

	/**
	 * Resizes the list part of the hyakki layout to the raw display height minus hu pixels and
	 * hides both ad containers. It runs last in onStart, so it overrides the visibility just given
	 * to adViewx. Example: a 1280 pixel high display gives the list 1240 pixels.
	 */
	private void expandListPart() {
		LinearLayout hyakkiLayout = (LinearLayout) getActivity().findViewById(R.id.hyakki);
		LinearLayout adxW = (LinearLayout) getActivity().findViewById(R.id.adViewx);
		LinearLayout adnW = (LinearLayout) getActivity().findViewById(R.id.adViewn);
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int h = display.getHeight() ;
		LinearLayout listPart =  (LinearLayout) hyakkiLayout.findViewById(R.id.listPart);
		LinearLayout hl = (LinearLayout) hyakkiLayout.findViewById(R.id.HeaderLayout);
		int hh = hyakkiLayout.getHeight();
		int hu = 40;
		if (debuggable) {
			Log.d(TAG, "hh=" + hh + "h=" + h + "," + hu + "," + LayoutParams.FILL_PARENT);
		}
		// the list takes the whole screen height minus the header
		listPart.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,h-hu));
		adxW.setVisibility(View.GONE);
		adnW.setVisibility(View.GONE);
	}

	/**
	 * The button's label doubles as the mode flag. While it reads the edit string, a click enters
	 * edit mode and shows the finished string; otherwise it leaves edit mode. notifyDataSetChanged
	 * makes getView redraw every row with the buttons of the new mode.
	 */
	private void onBtnEditClick(View v) {
		if (v == null)
			return;
		if (btnEdit.getText().equals(getResources().getString(R.string.edit))) {
			EditMode = true;
			btnEdit.setText(getResources().getString(R.string.finished));
			adp.notifyDataSetChanged();
			return;
		} else {
			EditMode = false;
			btnEdit.setText(getResources().getString(R.string.edit));
			adp.notifyDataSetChanged();
			return;
		}
	}

	private void onBtnFavViewClick(View v) {
		main.CoverScreen();
		main.onBtnBookMarkClick(btnFavView);
	}

	private void onBtnPavViewClick(View v) {
		main.CoverScreen();
		main.onBtnBookMarkClick(btnPavView);
	}

	/**
	 * Deletes by database id rather than row position, then reloads aryList so later positions
	 * match the adapter's shrunken list. With rows left, it removes the footer only if one is set
	 * and clears moreView; with no rows left, it hides the edit button.
	 */
	protected void deleteParola(int id) {
		if (id < 0) {
			return;
		}
		Parola parola = new Parola(getActivity());
		parola.deleteParolaWithIndex(id);
		aryList = parola.getParola();
		if (aryList.length > 0) {
			if (moreView != null) {
				btnEdit.setVisibility(View.INVISIBLE);
				listvw.removeFooterView(moreView);
			}
			moreView = null;
		} else {
			btnEdit.setVisibility(View.INVISIBLE);
		}
		adp.notifyDataSetChanged();
		listvw.invalidateViews();
	}

	/**
	 * Routes header clicks by view id. btnEdit was looked up as btnTableView, so that case toggles
	 * edit mode.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			main.openOptionsMenu2(v);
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
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isJapanese = MiscClass.isPrefLangJapanese();
		setHasOptionsMenu(false);

		debuggable = MiscClass.isDebuggable(getActivity());
		main = (RecipeSearchPhoneActivity) getActivity();

		if (ganWrap == null) {
			ganWrap = GANWrapper.getSingleton(getActivity(), "Recipe Search for Android Phones");
			if (ganWrap.isTracking() != true) {
				ganWrap.start();
			}
		}
	}

	@Override
	public void onPause() {
		ImgCache.clearCache();
		FirstVisiblePosition = listvw.getFirstVisiblePosition();
		if (listvw.getChildAt(0) != null) {
			FirstVisiblePositionTop = listvw.getChildAt(0).getTop();
		} else {
			FirstVisiblePositionTop = 1;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Libs.setCrashUI("PavView/onResume");

		listvw.setSelectionFromTop(FirstVisiblePosition,
				FirstVisiblePositionTop);
		main.OffFocusFromSa_chi_bar();
		main.offFocus2();
		if (ganWrap != null) {
		    ganWrap.sendTrackEvent("start", " ", " ", 0, "PavView");
			ganWrap.sendScreenName("BM_List", main);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Libs.setCrashUI2("PavView/onStart");

		searchCond = (TextView) getActivity().findViewById(R.id.searchCond);
		searchCond.setVisibility(View.GONE);
		listvw = (ListView) getActivity().findViewById(R.id.listView1);
		listvw.setDividerHeight(2);
		parolaHelper = new Parola(getActivity());
		aryList = parolaHelper.getParola();
		parolaHelper = null;
		System.gc();
		// hasSubClass stays false in this code, so the adapter is always built here.
		if (!hasSubClass) {
			if (listvw != null) {
				if (debuggable) {
					Log.d(TAG, "parola is not null");
				}
				arys = new ArrayList<ContentValues>();
				arys.addAll(Arrays.asList(aryList));
				adp = new listingAdaptor(getActivity(), R.layout.row_bookmark,
						arys);

				// Gives the adapter's row listeners their route back to coverScreen, showDetail
				// and deleteParola.
				adp._parent = this;
				listvw.setAdapter(adp);
			}
		}
		ImageButton btnFav = (ImageButton) getActivity().findViewById(R.id.btnFav);
		btnBack = (ImageButton) getActivity().findViewById(R.id.btnBack);
		btnListView = (Button) getActivity().findViewById(R.id.btnListView);
		btnEdit = (Button) getActivity().findViewById(R.id.btnTableView);
		btnPavView = (ImageButton) getActivity().findViewById(R.id.btnPavView);
		btnFavView = (ImageButton) getActivity().findViewById(R.id.btnFavView);
		btnFilter = (ImageButton) getActivity().findViewById(R.id.btnFilter);
		textView1 = (TextView) getActivity().findViewById(R.id.textView1);
		textView1.setText("");
		textView1.setVisibility(View.VISIBLE);
		btnListView.setText(R.string.textReleaseAll);
		LayoutParams l = (LayoutParams) (btnListView.getLayoutParams());
		l.rightMargin = 15;
		btnListView.setVisibility(View.GONE);
		btnFav.setVisibility(View.GONE);
		btnFilter.setVisibility(View.INVISIBLE);
		btnFavView.setVisibility(View.VISIBLE);
		btnPavView.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		LinearLayout hyakkiLayout = (LinearLayout) getActivity().findViewById(R.id.hyakki);
		hyakkiLayout.setClickable(true);
		hyakkiLayout.setOnClickListener(null);
		LinearLayout adVW = (LinearLayout) getActivity().findViewById(R.id.adViewn);
		adVW.setClickable(true);
		adVW.setOnClickListener(null);
		adVW.setVisibility(View.GONE);
		Favori favHelper = new Favori(getActivity());
		favHelper.setAppName("Recipe Search for Android Phones");
		int cnt = favHelper.getNumberOfFavorites();
		// With no favorites saved, the favorites button is disabled and given no listener.
		if (cnt < 1) {
			btnFavView.setOnClickListener(null);
			btnFavView.setEnabled(false);
		} else {
			btnFavView.setOnClickListener(this);
		}
		LinearLayout ln = (LinearLayout) getActivity().findViewById(R.id.adViewx);
		if (ln != null) {
			ln.setVisibility(View.VISIBLE);
			if (main != null) {
				// ad height is given in dp; scale it by the display density
				int adHeightDp = main.adsz.getHeight();
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ln
						.getLayoutParams();
				Display dp = main.getWindowManager().getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				dp.getMetrics(metrics);
				// Example: an ad height of 50 on a density 2.0 screen sets 100 pixels.
				lp.height = (int) (adHeightDp * metrics.density);
				ln.setLayoutParams(lp);
			}
		}
		LayoutParams param = (LayoutParams) (btnEdit.getLayoutParams());
		param.leftMargin = 15;
		param.rightMargin = 8;
		btnEdit.setLayoutParams(param);
		LayoutParams favViewParam = (LayoutParams) (btnFavView.getLayoutParams());
		favViewParam.leftMargin = 5;
		btnFavView.setLayoutParams(favViewParam);
		String screenwidth = main.getScreenWidthCategory();
		// This screen is already the bookmark view, so its own button gets the on drawable and no
		// listener.
		btnPavView.setOnClickListener(null);
		btnPavView.setImageDrawable(getResources().getDrawable(R.drawable.btns_on));
		btnFavView.setImageDrawable(getResources().getDrawable(R.color.icon__));
		screenwidth.equals("small");
		btnEdit.setVisibility(View.VISIBLE);
		btnEdit.setOnClickListener(this);
		btnEdit.setText(getResources().getString(R.string.edit));
		btnEdit.setBackgroundResource(R.color.btnblack);
		btnEdit.setTextColor(Color.WHITE);
		searchCond.setVisibility(View.GONE);
		expandListPart();
	}

	/**
	 * Callers cover the screen first, so every early exit here uncovers it again. Rows missing kw,
	 * site, calory or cookingtime are ignored. A missing or unparsable Origin becomes -1 and is
	 * handled like a typed keyword search.
	 */
	protected void showDetail(int position) {
		if ((position < 0) || (aryList.length <= position)) {
			unCoverScreen();
			return;
		}
		ContentValues ary = aryList[position];
		if (!ary.containsKey("kw") || !ary.containsKey("site")
				|| !ary.containsKey("calory")
				|| !ary.containsKey("cookingtime")) {
			unCoverScreen();
			return;
		}
		int origin = -1;
		try {
			if (ary.containsKey("Origin")) {
				origin = Integer.parseInt(ary.getAsString("Origin"));
			} else {
				origin = -1;
			}
		} catch (Exception e) {
			origin = -1;
		}
		Parola parola = new Parola(getActivity());
		ShowPageHolder holder = null;
		// Origin 1 or 2 marks a code-scanned bookmark. Its id is stored as the temporary entry,
		// its stored code is parsed again, and the read is logged, with the last flag set when the
		// code is not a valid JAN code. Other origins clear the temporary entry.
		if (origin == 1 || origin == 2) {
			parola.setParolaTMP(Integer.parseInt(ary.getAsString("id")));
			holder = ParseQR.ParseQRR(0, "ReRead",
					ary.getAsString("QR_Code"), getActivity());
			QRLog qrLog = QRLog.getSingleton(getActivity(), this);
			qrLog.setLogSite("");
			qrLog.LogQRRead(ary.getAsString("QR_Code"), "", "",
					true, !MiscClass.isValidJANCode(ary
							.getAsString("QR_Code")));
			qrLog.flush();
		} else {
			parola.ClearParolaTMP();
		}
		// A search runs unless Origin is 2, or the parsed code returned a holder whose Searching
		// flag is false. Those cases go to the overlay branch at the end instead.
		if (origin != 2 && (holder == null || holder.Searching)) {
			Boolean searchSiteFlag = true;
			// A missing or zero search_site means a recipe search with keyword, calory, site and
			// cooking time filters. Any other value clears those filters and searches videos.
			if (!ary.containsKey("search_site")
					|| ary.getAsInteger("search_site") == 0) {
				searchSiteFlag = true;
			} else {
				searchSiteFlag = false;
			}
			CodeConvert convertor = new CodeConvert(getActivity());
			if (searchSiteFlag) {
				convertor.setTmpKeyWords(ary.getAsString("kw"));
				convertor.SetTmpCaloryCategory(ary
						.getAsInteger("calory"));
				// A bookmark without Lang gets the app's current language: "0" for Japanese and
				// "1" otherwise.
				String lang = "";
				if (ary.containsKey("Lang")) {
					lang = ary.getAsString("Lang");
				} else {
					if (isJapanese) {
						lang = "0";
					} else {
						lang = "1";
					}
				}
				if (debuggable) {
					Log.d(TAG, "lang=" + lang +  "site=" + ary.getAsString("site"));
				}
				// The stored site is reused only when the bookmark and the app are in the same
				// language. Japanese uses CodeConvert and turns "0", "68" or blank into an empty
				// site. Non-Japanese uses Sitten. A mismatch, such as Lang "1" in a Japanese app,
				// sets an empty site.
				if (lang.equals("0") && isJapanese) {
					if (ary.getAsString("site").trim().equals("0")
							|| ary.getAsString("site").trim().equals("68")
							|| ary.getAsString("site").trim().equals("")) {
						convertor.SetTmpSite("");
					} else {
						convertor.SetTmpSite(ary.getAsString("site"));
					}
				} else if (!lang.equals("0")
						&& !isJapanese) {
					Sitten.SetTmpSite(ary.getAsString("site"),
							getActivity());
				} else if (isJapanese) {
					convertor.SetTmpSite("");
				} else {
					Log.d(TAG,"else!");
					convertor.SetTmpSite("");
				}
				convertor.SetTmpCookingTimeCategory(ary
						.getAsInteger("cookingtime"));
			} else {
				convertor.clearTmps();
			}
			main.SearchRecipeFlag = searchSiteFlag;
			main.SwitchRY(searchSiteFlag ? main.btnRecipe : main.btnYouTube);
			// Saves the search bar text and the SearchKeyWords preference before Querying, so
			// code-scanned bookmarks can put them back afterwards.
			String kw_org = main.sa_chi_bar.getText().toString();
			String skw_org = MiscClass.GetXXX("SearchKeyWords", "", getActivity());
			if (origin != 1 || origin != 2) {
				main.sa_chi_bar.setText(ary.getAsString("kw"));
			}
			main.Querying(ary.getAsString("kw"), false);
			// code-scanned bookmarks restore the previous search bar state
			if (origin == 1 || origin == 2) {
				main.sa_chi_bar.setText(kw_org);
				MiscClass.SetXXX(skw_org, "SearchKeyWords", getActivity());
			}
		} else {
			// Opens the scanned code's page from the holder's URL, title and Origin instead of
			// searching.
			main.dispOverLay(holder.URL, holder.title, holder.Origin, false, false);
			unCoverScreen();
			return;
		}
	}

	protected void coverScreen() {
		main.CoverScreen();
	}

	protected void unCoverScreen() {
		main.UncoverScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, container, false);
	}

	private class listingAdaptor extends ArrayAdapter<ContentValues> implements
			OnClickListener {
		/**
		 * setAryList replaces this with the same list given to super, so ArrayAdapter.remove also
		 * shrinks it.
		 */
		private ArrayList<ContentValues> _aryList = new ArrayList<ContentValues>();
		private Context __context;
		private LayoutInflater inflator;
		private TagHandling tagHandler;
		private int tzOffset;
		/**
		 * Filled with each site's url mapped to its name when the adapter is built.
		 */
		private HashMap<String, String> urler;
		public PavView _parent;
		private Resources res = getResources();

		protected listingAdaptor(Context context, int rowId,
				ArrayList<ContentValues> dt) {
			// Builds the site url-to-name map from every site entry CodeConvert returns, and
			// records the time zone's raw offset.
			super(context, rowId, dt);
			__context = context;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setAryList(dt);
			tzOffset = TimeZone.getDefault().getRawOffset();
			tagHandler = new TagHandling();
			CodeConvert cc = new CodeConvert(context);
			urler = new HashMap<String, String>();
			ContentValues[] vals = cc.GetAllEntryOfSites();
			for (int ii = 0; ii < vals.length; ii++) {
				ContentValues aryx = vals[ii];
				urler.put(aryx.getAsString("url"),
						aryx.getAsString("name"));
			}
		}

		@SuppressLint("UseCompatLoadingForDrawables")
		public View getView(int position, View view, ViewGroup parent) {
			View vv = view;
			rowViewHolder holder = new rowViewHolder();
			if (position < _aryList.size()) {
				final ContentValues dt = _aryList.get(position);
				LinearLayout textbox;
				ImageButton btnButton;
				ImageButton btnAddTag;
				ImageButton btnMemo;
				ImageView imgVw;
				TextView titleVw, txtVw;

				LinearLayout ln2;
				LinearLayout ln3, rowbookmark;
				// A missing or unreadable Origin is treated as 0 here, a typed keyword bookmark,
				// while showDetail uses -1.
				int origin = 0;
				try {
					if (dt.containsKey("Origin")) {
						origin = dt.getAsInteger("Origin");
					} else {
						origin = 0;
					}
				} catch (Exception e) {
					origin = 0;
				}

				if (view == null) {
					vv = inflator.inflate(listingType == 0
							? R.layout.row_text
							: R.layout.row_bookmark, null);
					textbox = (LinearLayout) vv.findViewById(R.id.textboxxxx);
					btnButton = (ImageButton) vv.findViewById(R.id.btnButton);
					btnAddTag = (ImageButton) vv.findViewById(R.id.btnAddTag);
					btnMemo = (ImageButton) vv.findViewById(R.id.btnMemo);
					imgVw = (ImageView) vv.findViewById(R.id.thumbnail);
					titleVw = (TextView) vv.findViewById(R.id.labelTitle);
					txtVw = (TextView) vv.findViewById(R.id.labelContent);
					ln2 = (LinearLayout) vv.findViewById(R.id.textboxxxx);
					ln3 = (LinearLayout) vv.findViewById(R.id.ButtonLayout);
					rowbookmark = (LinearLayout) vv.findViewById(R.id.rowbookmark);
					holder.textbox = textbox;
					holder.btnButton = btnButton;
					holder.btnAddTag = btnAddTag;
					holder.btnMemo = btnMemo;
					holder.tmpImgVw = imgVw;
					holder.tmpTitleVw = titleVw;
					holder.tmpTxtVw = txtVw;
					holder.ln2 = ln2;
					holder.ln3 = ln3;
					holder.rowbookmark = rowbookmark;
					vv.setTag(R.string.tag0, holder);
				} else {
					vv.setVisibility(View.VISIBLE);
					rowViewHolder hl = (rowViewHolder) vv
							.getTag(R.string.tag0);
					textbox = hl.textbox;
					btnButton = hl.btnButton;
					btnAddTag = hl.btnAddTag;
					btnMemo = hl.btnMemo;
					imgVw = hl.tmpImgVw;
					titleVw = hl.tmpTitleVw;
					txtVw = hl.tmpTxtVw;
					rowbookmark = hl.rowbookmark;
				}
				btnMemo.setVisibility(View.GONE);
				if (titleVw != null) {
					String titleStr = "";
					String kwStr = "";
					// Keyword bookmarks show kw. Other bookmarks show their title with tags
					// removed and URL escapes decoded, and fall back to kw when that comes out
					// blank. The result goes between the two fixed characters.
					if (origin == 0) {
						if (dt.containsKey("kw")) {
							kwStr = dt.getAsString("kw");
							titleStr = kwStr;
						}
					} else {
						if (dt.containsKey("title")) {
							if (dt.getAsString("title") != null && !dt.getAsString("title").trim().equals("")) {
								titleStr = tagHandler.DecodeURLEscapes(tagHandler
												.RemoveTags(dt.getAsString("title").trim()));
							} else {
								titleStr = "";
							}
							if (titleStr.equals("")) {
								if (dt.containsKey("kw")) {
									titleStr = dt.getAsString("kw");
									kwStr = titleStr;
								} else {
									kwStr = "";
									titleStr = "";
								}
							}
						}
					}
					titleVw.setText("\u3010" + titleStr + "\u3011");
				}
				Boolean tmpSearchRecipesFlag;
				// Only a search_site of 1 counts as a video search here, while showDetail treats
				// any nonzero value that way.
				if (dt.containsKey("search_site")
						&& dt.getAsInteger("search_site") == 1) {
					tmpSearchRecipesFlag = false;
				} else {
					tmpSearchRecipesFlag = true;
				}
				if (txtVw != null) {
					txtVw.setText(MiscClass.getSearchOpt(__context, dt,
							origin, tmpSearchRecipesFlag, false, tagHandler));
					txtVw.setLines(5);
				}
				if (listingType != 0) {
					if (imgVw != null) {
						// Thumbnail choice: keyword recipe searches use bm_list, keyword video
						// searches use bm_youtube, and scanned entries use the barcode image for
						// valid JAN codes and the QR image otherwise. Only in debuggable Japanese
						// runs, a keyword containing one of two fixed strings selects another
						// drawable.
						int resId = R.drawable.bm_list;
						if (origin == 0) {
							if (tmpSearchRecipesFlag) {
								if (debuggable && isJapanese) {
									String kw = "";
									if (dt.containsKey("kw")) {
										if (dt.getAsString("kw") != null) {
											kw = dt.getAsString("kw");
											if (kw.contains("\u30af\u30ea\u30b9\u30de\u30b9")) {
												resId = R.drawable.bm_xmas100;
											} else if (kw.contains("\u5fa1\u7bc0\u6599\u7406")) {
												resId = R.drawable.bm_ny100;
											}
										}
									}
								}
							} else {
								resId = R.drawable.bm_youtube;
							}
						} else {
							if (!MiscClass.isValidJANCode(dt.getAsString("QR_Code"))) {
								resId = R.drawable.bm_qr_dummy;
							} else {
								resId = R.drawable.bm_bc_dummy;
							}
						}
						imgVw.setImageDrawable(res.getDrawable(resId));
						imgVw.setScaleType(ScaleType.FIT_CENTER);
					}
				}
				// In normal mode the arrow is tagged with the row position and opens the entry. In
				// edit mode it shows the delete image for the current language, is tagged with the
				// row's ContentValues and sends clicks to this adapter's onClick.
				if (!EditMode) {
					btnButton.setTag(position);
					btnButton.setImageDrawable(getResources().getDrawable(
							R.drawable.arrow2));
					btnButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = (Integer) v.getTag();
							_parent.coverScreen();
							_parent.showDetail(id);
						}
					});
				} else {
					btnButton.setImageDrawable(getResources().getDrawable(
							isJapanese ? R.drawable.bm_delete
									: R.drawable.bm_delete_e));
					btnButton.setTag(_aryList.get(position));
					btnButton.setOnClickListener(this);
				}
				btnAddTag.setVisibility(View.GONE);
				btnMemo.setVisibility(View.GONE);
				btnButton.setVisibility(View.VISIBLE);
				// Outside edit mode, a tap on the row opens the entry. A long press shows a dialog
				// whose first item opens the entry and whose second closes it. Edit mode strips
				// these listeners so only the delete button reacts.
				if (!EditMode) {
					rowbookmark.setTag(R.string.tag1, position);
					rowbookmark.setClickable(true);
					rowbookmark	.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = (Integer)v.getTag(R.string.tag1);
							_parent.coverScreen();
							_parent.showDetail(id);
						}
					});
					final int tempOrigin = origin;
					rowbookmark	.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							final int id = (Integer)v.getTag(R.string.tag1);
							final String[] m = new String[] {getResources().getString(R.string.menu_search),getResources().getString(R.string.cancelText)};
							int view_type = -1;
							// The dialog title shows kw only when Origin is stored as "0";
							// otherwise it shows the stored title.
							if (dt.containsKey("Origin") && dt.getAsString("Origin").equals("0")) {
								view_type = 0;
							} else {
								view_type = 1;
							}
							AlertDialog.Builder b;
							b = new AlertDialog.Builder (getActivity());
							ContentValues ds = _aryList.get(id);
							if (ds.containsKey("kw")) {
								View va = inflator.inflate(R.layout.dialog_title, null);
								TextView textTitle = (TextView)va.findViewById(R.id.textTitle);
								TextView textDesc = (TextView)va.findViewById(R.id.textDesc);
								if (view_type != 0) {
									textTitle.setText("[" + ds.getAsString("title") + "]");
								} else {
									textTitle.setText("[" + ds.getAsString("kw") + "]");
								}
								TagHandling th = new TagHandling();
								textDesc.setText(MiscClass.getSearchOpt(__context, ds, tempOrigin, tmpSearchRecipesFlag, true,th).trim());
								b.setCustomTitle(va);
							} else {
								b.setTitle("menu");
							}
							b.setCancelable(true);
							b.setItems(m, new DialogInterface.OnClickListener() {
								@Override
								public void onClick (DialogInterface d, int n){
									switch (n) {
										case 0:
											_parent.coverScreen();
											_parent.showDetail(id);
											break;
										case 1:
											break;
										default:
											break;
									}
								}
							});

							b.show ();
							return true;
						}
					});
				} else {
					rowbookmark.setClickable(false);
					rowbookmark.setOnClickListener(null);
					rowbookmark.setOnLongClickListener(null);
					textbox.setClickable(false);
					textbox.setOnClickListener(null);
				}
			} else {
				// For positions past the data: the position right after the last row is hidden
				// when rows exist, or replaced by the row_none layout when the list is empty.
				// Farther positions are hidden.
				if (position == _aryList.size()) {
					if (position > 0) {
						view.setOnClickListener(null);
						view.setVisibility(View.GONE);
					} else {
						vv = inflator.inflate(R.layout.row_none, null);
						vv.setOnClickListener(null);
					}
				} else {
					view.setVisibility(View.GONE);
					view.setOnClickListener(null);
				}
			}
			return vv;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnGo:
				break;
			case R.id.btnButton:
				final ContentValues ary = (ContentValues) v.getTag();
				if (ary.containsKey("id")) {
					int idd = ary.getAsInteger("id");
					// Removing from the adapter shrinks the same list getView reads. deleteParola
					// then deletes by database id and reloads aryList, keeping showDetail's
					// positions in step with the visible rows.
					remove(ary);
					_parent.deleteParola(idd);
				}
				break;
			}
		}

		/**
		 * Takes the caller's list itself rather than a copy, which keeps it shared with the
		 * ArrayAdapter storage.
		 */
		public void setAryList(ArrayList<ContentValues> ary) {
			_aryList.clear();
			_aryList = ary;
		}
	}

	/**
	 * Both QRLog callbacks do nothing, so the outcome of the read that showDetail logs has no
	 * effect on this screen.
	 */
	@Override
	public void QRLogAction(int id, String msg, String params) {
	}

	@Override
	public void QRLogActionFailure(int id, String msg, String params,
			String reason) {
	}
}
