/*
 * Runs the main search screen: it creates the library's tables, wires the search box and buttons,
 * and shows every other screen as a fragment that replaces the one in R.id.screens and goes on the
 * back stack. A search raises the waiting cover, runs Searchings, and comes back through
 * onSearchingDone. That method fills aryList and either refreshes the live listView for a later
 * page or puts a new one at the bottom of the stack. Rows are shared by position: showDetail,
 * setFav and setReminder read aryList at the index they are given. Scanned codes go out through
 * QRLog and return through QRLogAction, which opens a page or starts a search.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.co.quadevel.RecipeSearchLib.CodeConvert;
import jp.co.quadevel.RecipeSearchLib.Favori;
import jp.co.quadevel.RecipeSearchLib.GetFavInfo;
import jp.co.quadevel.RecipeSearchLib.GetRank;
import jp.co.quadevel.RecipeSearchLib.GetRankCallBack;
import jp.co.quadevel.RecipeSearchLib.Gruppe;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.Parola;
import jp.co.quadevel.RecipeSearchLib.ParseQR;
import jp.co.quadevel.RecipeSearchLib.QRLog;
import jp.co.quadevel.RecipeSearchLib.QRLogCallBack;
import jp.co.quadevel.RecipeSearchLib.Recent;
import jp.co.quadevel.RecipeSearchLib.RecipeReminder;
import jp.co.quadevel.RecipeSearchLib.SearchingCallBack;
import jp.co.quadevel.RecipeSearchLib.Searchings;
import jp.co.quadevel.RecipeSearchLib.ShowPageHolder;
import jp.co.quadevel.RecipeSearchLib.Sitten;
import jp.co.quadevel.RecipeSearchLib.TagHandling;
import jp.co.quadevel.RecipeSearchLib.Tagging;

/**
 * Main screen: search box, recipe/video switch, search options, and the screens as an overlay
 * stack in R.id.screens (the result list at the bottom, the others on the back stack). The
 * waiting cover sits in its own container, outside the stack.
 */
public class RecipeSearchPhoneActivity extends Activity implements SearchingCallBack, QRLogCallBack {

	public Context __context;
	public EditText sa_chi_bar;
	/**
	 * True for recipe search, false for video; only SwitchRY sets it, and it is read each time a
	 * search starts.
	 */
	public Boolean SearchRecipeFlag = true;
	public View btnRecipe, btnYouTube;
	public com.google.android.gms.ads.AdSize adsz = com.google.android.gms.ads.AdSize.BANNER;
	/**
	 * Every row loaded for the current query across pages; page 0 clears it, later pages append,
	 * and other screens address rows by their index here.
	 */
	public ArrayList<ContentValues> aryList = new ArrayList<ContentValues>();
	/**
	 * The last page's end flag from Searchings; clearResult resets it to true.
	 */
	public boolean EOF_Flag = true;
	public MenuItem mnuSahari;

	/**
	 * The result list being shown, or null before the first result; it is reused when a later page
	 * arrives.
	 */
	private listView lv = null;
	/**
	 * The waiting cover while it is up, null otherwise; CoverScreen checks it so that only one
	 * cover is ever added.
	 */
	private CoverageScreen coverage = null;
	private TextView lblSearchOpt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context, not the activity, is what the push setup below receives.
		__context = getApplicationContext();
		// the site and site-group tables, which nothing else creates, and the tables that the
		// settings' counts and the database export read before their screens have run
		new Sitten(this, false);
		new Gruppe(this, false).initBuiltInGroup();
		new Favori(this);
		new Tagging(this);
		new Recent(this);
		new Parola(this);
		setContentView(R.layout.main);
		sa_chi_bar = (EditText) findViewById(R.id.sa_chi_bar);
		btnRecipe = findViewById(R.id.btnRecipe);
		btnYouTube = findViewById(R.id.btnYouTube);
		lblSearchOpt = (TextView) findViewById(R.id.lblSearchOpt);
		sa_chi_bar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs only for the IME search action or a hardware Enter key-down; anything else
				// returns false and is handled as usual. Enter gives ACTION_DOWN then ACTION_UP:
				// the down starts one search and the up is passed on.
				if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null
						|| event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN)) {
					return false;
				}
				// Parola's temporary values decide the banner in onSearchingDone, so clearing them
				// here keeps a typed search from showing the previous link search's banner.
				new CodeConvert(RecipeSearchPhoneActivity.this).clearTmps();
				new Parola(RecipeSearchPhoneActivity.this).ClearParolaTMP();
				OffFocusFromSa_chi_bar();
				Querying(sa_chi_bar.getText().toString(), false);
				return true;
			}
		});
		// One listener serves both switch buttons; SwitchRY tells them apart by identity.
		View.OnClickListener ry = new View.OnClickListener() {
			public void onClick(View v) {
				SwitchRY(v);
			}
		};
		btnRecipe.setOnClickListener(ry);
		btnYouTube.setOnClickListener(ry);
		findViewById(R.id.btnSites).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayPrefMini(R.id.btnGroup); // GruppeView: the groups in Japanese, else the sites (tbl_site_n) that the search reads
			}
		});
		findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu2(v);
			}
		});
		// The saved search type picks the starting button, which sets SearchRecipeFlag before any
		// search can run.
		SwitchRY(MiscClass.isSearchTypeRecipe(this) ? btnRecipe : btnYouTube);
		setSearchOptionsText();
		// Push setup runs only when GCMIntentService.checkGCM allows it, with debug mode taken
		// from the app's debuggable state.
		if (GCMIntentService.checkGCM(this)) {
			GCMIntentService.setDebuggable(MiscClass.isDebuggable(this));
			GCMIntentService.setChannels(__context);
			new GCMIntentService().startGCm(this);
			GCMIntentService.registerGCM2(__context, false);
		}
		// the QR log's start event, and the promotion file (the local one for the local origin)
		QRLog qrLog = QRLog.getSingleton(this, this);
		qrLog.LogStartEvent();
		// flush sends the queued start event now; with PrefCls.__QR_DRYRUN__ set, the queued URLs
		// are only logged.
		qrLog.flush();
		QRLog.setPromotionTerm(this, Libs.isOriginLocal(this) ? QRLog.__QR_LOCAL_CTL_FIELD__ : "");
		// A launch through the URL scheme is handled the same way as a later link arriving in
		// onNewIntent.
		openLink(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this link rather than the one that first
		// started the activity.
		setIntent(intent);
		openLink(intent);
	}

	@Override
	protected void onDestroy() {
		// Push cleanup runs before the superclass tears the activity down.
		GCMIntentService.onDestroying(this);
		super.onDestroy();
	}

	/** recipeSearch:q=<kw> runs a search, recipeSearch:info=y opens the info screen. */
	private void openLink(Intent intent) {
		if (intent == null || intent.getData() == null) return;
		String url = intent.getData().toString();
		// The info link first closes every stacked screen, so the info screen sits directly above
		// the result list.
		if (url.endsWith("info=y")) {
			unloadAll();
			load(new infoView());
			return;
		}
		// An empty keyword means the URL carried no search, and nothing happens.
		String kw = MiscClass.getKWFromURLScheme(url, Libs.__URLSCHEME__, true, this);
		if (!kw.equals("")) {
			sa_chi_bar.setText(kw);
			// A link search follows the saved no-search-option setting, while a typed search
			// always passes false.
			Querying(kw, MiscClass.isNoSearchOptionFlag(this));
		}
	}

	// ---- the overlay stack ----

	private void load(Fragment f) {
		// Adding to the back stack lets unloadTop bring the replaced screen back.
		// commitAllowingStateLoss lets a screen load even after state is saved, but that change
		// can be lost on a restore.
		getFragmentManager().beginTransaction().replace(R.id.screens, f)
				.addToBackStack(null).commitAllowingStateLoss();
		// Opening any screen also removes the waiting cover, so a cover left up by a search never
		// hides it.
		UncoverScreen();
	}

	public void unloadTop() {
		// With an empty stack this does nothing. popBackStack is asynchronous, so the pop happens
		// after this returns.
		if (getFragmentManager().getBackStackEntryCount() > 0) getFragmentManager().popBackStack();
	}

	public void unloadTopOnly() {
		unloadTop();
	}

	public void unloadAll() {
		// Pops every entry, leaving only what was added outside the back stack, which is the
		// result list from onSearchingDone.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void CoverScreen() {
		// A second call while the cover is up does nothing, so overlapping searches add a single
		// cover that one UncoverScreen removes.
		if (coverage != null) return;
		coverage = new CoverageScreen();
		getFragmentManager().beginTransaction().add(R.id.cover, coverage).commitAllowingStateLoss();
	}

	public void UncoverScreen() {
		if (coverage == null) return;
		getFragmentManager().beginTransaction().remove(coverage).commitAllowingStateLoss();
		coverage = null;
	}

	public void openOptionsMenu2(View anchor) {
		PopupMenu pm = new PopupMenu(this, anchor);
		// Each item's id, order and title all come from its string resource, and onMenuItem
		// dispatches on that id.
		final int[] labels = { R.string.menu_search, R.string.menu_bookmark, R.string.shocknews,
				R.string.menu_qr, R.string.lblInfo, R.string.menu_settings };
		for (int i = 0; i < labels.length; i++) pm.getMenu().add(0, labels[i], i, labels[i]);
		pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				return onMenuItem(item.getItemId());
			}
		});
		pm.show();
	}

	/** The menu's items, by their label's string id. */
	private boolean onMenuItem(int id) {
		// The scanner needs the camera. Without the permission it is requested and nothing loads;
		// if it is granted, onRequestPermissionsResult re-enters here with request code 2.
		if (id == R.string.menu_qr && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 2);
			return true;
		}
		// All stacked screens close first, so each item's screen sits directly on the result list;
		// R.string.menu_search matches no branch and so only clears the stack.
		unloadAll();
		if (id == R.string.menu_bookmark) load(new FavView());
		else if (id == R.string.shocknews) load(new ShockNewsView());
		else if (id == R.string.menu_qr) load(new QR1242());
		else if (id == R.string.lblInfo) load(new infoView());
		else if (id == R.string.menu_settings) load(new SettingView());
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to a top WeberView, which decides what to do, and is consumed either way.
			// Otherwise it pops one screen, and with none stacked the activity's default back
			// applies.
			Fragment top = getFragmentManager().findFragmentById(R.id.screens);
			if (top instanceof WeberView) {
				((WeberView) top).onKeyDown(keyCode, event);
				return true;
			}
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				unloadTop();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// the camera, asked for by the menu's QR item: allowed, the scanner opens as the item would
		if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			onMenuItem(R.string.menu_qr);
			return;
		}
		// Other requests, and a refused camera, go to the top screen if it takes permission
		// results; otherwise nothing happens.
		Fragment top = getFragmentManager().findFragmentById(R.id.screens);
		if (top instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
			((ActivityCompat.OnRequestPermissionsResultCallback) top).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// ---- the screens ----

	public void onBtnBookMarkClick(View btn) {
		unloadAll();
		// R.id.btnPavView opens PavView; any other button opens FavView.
		load(btn.getId() == R.id.btnPavView ? new PavView() : new FavView());
	}

	public void displayAddTag(int favId, String title, FavView parent) {
		AddTag a = new AddTag();
		a.setFavID(favId);
		a.setTitle(title);
		a.setFavView(parent);
		load(a);
	}

	public void displayMemo(int favId, FavView parent) {
		memoview m = new memoview();
		m.setFavID(favId);
		m.setFavView(parent);
		m.setParent(this);
		load(m);
	}

	public void displayFilterView(String s, FavView parent) {
		FilterView f = new FilterView();
		f.setFavView(parent);
		load(f);
	}

	public void displayGrpGrp(int grpId, int pos, int top) {
		GrpGruppeView g = new GrpGruppeView();
		g.group_id = grpId;
		g.FirstPosition = pos;
		g.FirstPositionTop = top;
		unloadTop(); // in GruppeView's place: its Close opens GruppeView again
		load(g);
	}

	public void displayGruppe(int pos, int top) {
		GruppeView g = new GruppeView();
		g.FirstVisiblePosition = pos;
		g.FirstVisiblePositionTop = top;
		load(g);
	}

	/** R.id.btnSite opens the site list, R.id.btnGroup the site groups. */
	public void displayPrefMini(int viewId) {
		// Any id other than R.id.btnGroup, not only R.id.btnSite, opens PrefMini.
		if (viewId == R.id.btnGroup) displayGruppe(-1, -1);
		else load(new PrefMini());
	}

	public void displayTubeWorld() {
		load(new TubeWorld());
	}

	public void displayEditTag() {
		load(new TagEditView());
	}

	/** The promo splash is an ad; the ad SDK here is a stand-in, so there is none to show. */
	public void displayAppromoSplash() {
	}

	public void dispOverLay(String url, String title, int origin, boolean b1, boolean b2) {
		// The numeric origin passes through unchanged, with an empty keyword and index -1.
		dispOverLay(url, title, origin, "", -1);
	}

	/** The caller's name gives the browser's origin: a favourite, or else the mini browser. */
	public void dispOverLay(String url, String title, String caller, boolean b1, boolean b2) {
		// Origin 2 marks a favourite and -2 the mini browser; showDetail passes 0 for a result
		// row, and QR answers pass their own origin.
		dispOverLay(url, title, caller.equals("FavView") ? 2 : -2, "", -1);
	}

	public void dispOverLay(String url, String title, String caller, boolean b1, boolean b2, String kw, int idx) {
		dispOverLay(url, title, caller.equals("FavView") ? 2 : -2, kw, idx);
	}

	/**
	 * A null title becomes "", so the web view always gets a string.
	 */
	private void dispOverLay(String url, String title, int origin, String kw, int idx) {
		WeberView w = new WeberView();
		w.setURL(url);
		w.setTitle(title == null ? "" : title);
		w.setOriginFlag(origin);
		w.setIdx(idx);
		w.setKW(kw);
		w.setMain(this);
		load(w);
	}

	public void showDetail(int idx) {
		ContentValues r = aryList.get(idx);
		// Opens the row's url and title with origin 0, the current keywords, and idx as the row's
		// position in aryList.
		dispOverLay(r.getAsString("url"), r.getAsString("title"), 0, new CodeConvert(this).getKeyWords(), idx);
	}

	// ---- search and results ----

	public boolean Querying(String kw, boolean b) {
		// The cover goes up before the search starts. It comes down here only if Searchings
		// refused to start; otherwise onSearchingDone removes it.
		CoverScreen();
		boolean started = search(kw, 0, b);
		if (!started) UncoverScreen();
		return started;
	}

	public void doSearch(String kw, int start) {
		// A later page raises no cover of its own; if its search fails to start, any cover still
		// up is removed.
		if (!search(kw, start, MiscClass.isNoSearchOptionFlag(this))) UncoverScreen();
	}

	private boolean search(String kw, int start, boolean ns) {
		// A new Searchings is made for each call, with this activity as its callback. The recipe
		// flag is read at that moment, so switching types mid-query affects only the pages asked
		// for afterwards.
		Searchings s = new Searchings(this, this);
		s.setRecipeFlag(SearchRecipeFlag);
		return s.Searching(kw, start, ns);
	}

	@Override
	public void onSearchingDone(ArrayList<ContentValues> rows, Boolean eof, int start, boolean kwTooMuch, boolean wrongKW) {
		// Start 0 means a new query, so earlier rows are dropped; a later start appends. With 20
		// rows shown, a page at start 20 bringing 20 more leaves 40.
		if (start == 0) aryList.clear();
		aryList.addAll(rows);
		EOF_Flag = eof;
		UncoverScreen();
		// A later page refreshes the list already shown; the first page, or a later one when no
		// list exists, builds a fresh listView.
		if (start > 0 && lv != null) {
			lv.setAryList(aryList);
			lv.resetADP();
			return;
		}
		// Stacked screens close and the new list replaces the container's content without a back
		// stack entry, so Back never returns to an older list.
		unloadAll();
		lv = new listView();
		lv.listingType = new CodeConvert(this).GetListingType();
		lv.setAryList(aryList);
		lv.setIstart(0);
		// A banner appears only when Parola's temporary origin is positive; otherwise the banner
		// URL is empty.
		lv.setBannerURL(Parola.getParolaTMPOrigin(this) > 0 ? Parola.getParolaTMPimg(this) : "");
		getFragmentManager().beginTransaction().replace(R.id.screens, lv).commitAllowingStateLoss();
	}

	public void listing(int type) {
		// With no result list yet, the new type is not applied anywhere.
		if (lv == null) return;
		lv.listingType = type;
		lv.resetADP();
	}

	public void setLv(listView l) {
		lv = l;
	}

	public void clearResult() {
		aryList.clear();
		// Only the data and the end flag reset; the list on screen is left as it is.
		EOF_Flag = true;
	}

	public void setFav(int idx) {
		// Only the row's URL is passed, together with the app name and three status texts, so
		// GetFavInfo gets no title or description from the list.
		new GetFavInfo(this, MiscClass.isPrefLangJapanese()).execute(new String[] {
			aryList.get(idx).getAsString("url"),
			getString(R.string.app_name),
			getString(R.string.RegisteredOK),
			getString(R.string.RegisteredNG),
			getString(R.string.INPROGRESS)
		});
	}

	public void setReminder(int idx) {
		ContentValues r = aryList.get(idx);
		setReminder(r.getAsString("title"), r.getAsString("url"), r.getAsString("description"));
	}

	public void setReminderFav(int favIdx) {
		// Favourites keep the description under "desc" and result rows under "description"; both
		// reach the same reminder UI.
		ContentValues f = new Favori(this).getFavoriWithIndex(favIdx);
		setReminder(f.getAsString("title"), f.getAsString("url"), f.getAsString("desc"));
	}

	public void setReminder(String title, String url, String desc) {
		new RecipeReminder(this).showUI(title, url, desc);
	}

	public void GetRanking(final GetRanksCallBack cb) {
		new GetRank(this, new GetRankCallBack() {
			// Success is passed on straight from GetRank's calling thread; only failure is moved
			// to the UI thread here.
			public void onGetRankDone(String[] results) {
				cb.onGetRanksDone(results);
			}
			// GetRank calls this from its worker thread; the screen is touched on the UI thread.
			public void onGetRankFailure(final String[] results) {
				runOnUiThread(new Runnable() {
					public void run() {
						cb.onGetRanksFailure(results);
					}
				});
			}
		}).GetRanks();
	}

	/** Logs the scanned code; the log site's answer (QRLogAction) then opens the page or searches. */
	public void QR1242Decoded(String text) {
		// the read log's record takes digits only: any other code is no campaign's
		if (!text.matches("[0-9]+")) {
			// A non-numeric code is reported at once as failure 101, with the code as params and
			// an empty reason.
			QRLogActionFailure(101, "ERROR:101", text, "");
			return;
		}
		QRLog qrLog = QRLog.getSingleton(this, this);
		qrLog.setLogSite("");
		// The last argument is true when the digits are not a valid JAN code.
		qrLog.LogQRRead(text, "", "", false, !MiscClass.isValidJANCode(text));
		// flush sends the read now; the answer arrives later through QRLogAction or
		// QRLogActionFailure.
		qrLog.flush();
	}

	@Override
	public void QRLogAction(int id, String msg, String params) {
		// ParseQR turns the log reply into what to open. When it returns null nothing opens, but
		// the cover still comes down.
		ShowPageHolder holder = ParseQR.ParseQRR(id, msg, params, this);
		UncoverScreen();
		if (holder == null) return;
		// A search answer uses holder.URL as the keyword; any other answer opens it in the web
		// view with the answer's origin.
		if (holder.Searching) {
			Querying(holder.URL, MiscClass.isNoSearchOptionFlag(this));
		} else {
			dispOverLay(holder.URL, holder.title, holder.Origin, false, false);
		}
	}

	@Override
	public void QRLogActionFailure(int id, String msg, String params, String reason) {
		// ParseQR gets the failure too; nothing opens from it here.
		ParseQR.ParseQRR(id, msg, params, this);
		UncoverScreen();
	}

	public void SwitchRY(View btn) {
		// Any view other than btnRecipe, null included, selects video search.
		SearchRecipeFlag = (btn == btnRecipe);
		btnRecipe.setBackgroundResource(SearchRecipeFlag ? R.drawable.button_on : R.drawable.button_off);
		btnYouTube.setBackgroundResource(SearchRecipeFlag ? R.drawable.button_off : R.drawable.button_on);
	}

	public void cleanupSiteOptions() {
		new CodeConvert(this).clearTmps();
	}

	/** Shows calories, cooking time and sites as the library formats a saved search. */
	public void setSearchOptionsText() {
		CodeConvert cc = new CodeConvert(this);
		boolean ja = MiscClass.isPrefLangJapanese();
		ContentValues v = new ContentValues();
		v.put("calory", cc.GetCalory());
		v.put("cookingtime", cc.GetCookingTime());
		// Japanese reads the site setting from CodeConvert, other languages read it from Sitten.
		v.put("site", ja ? cc.GetSite2(false) : Sitten.GetSite2(this));
		// Lang is "0" for Japanese and "1" otherwise.
		v.put("Lang", ja ? "0" : "1");
		lblSearchOpt.setText(MiscClass.getSearchOpt(this, v, 1, true, false, new TagHandling()).trim());
	}

	public void setSearchOptionsText2(String prefKey) {
		// Any key refreshes the whole label.
		setSearchOptionsText();
	}

	public String getScreenWidthCategory() {
		// Only the size bits count: small and normal map by name, and anything else, xlarge and
		// undefined included, reads as "large".
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL ? "small"
				: size == Configuration.SCREENLAYOUT_SIZE_NORMAL ? "normal" : "large";
	}

	// ---- focus, messages, lifecycle ----

	public void OffFocusFromSa_chi_bar() {
		sa_chi_bar.clearFocus();
		MiscClass.disappearKB(sa_chi_bar, this);
	}

	public void offFocus() {
		View f = getCurrentFocus();
		// With nothing focused there is no keyboard to hide, and nothing happens.
		if (f != null) MiscClass.disappearKB(f, this);
	}

	public void offFocus2() {
		// This sets the window's soft input mode, which also holds for later focus changes, unlike
		// offFocus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void enableSa_chi_ba(Boolean enabled) {
		sa_chi_bar.setEnabled(enabled);
	}

	public void msgbox(String msg) {
		msgbox(getString(R.string.app_name), msg, "OK");
	}

	public void msgbox(int resId) {
		msgbox(getString(resId));
	}

	public void msgbox(String title, String msg, String button) {
		MiscClass.msgbox(title, msg, button, this);
	}

	public void toast(String msg, boolean longToast) {
		MiscClass.toast(msg, longToast, this);
	}

	public void toast(int resId, boolean longToast) {
		toast(getString(resId), longToast);
	}

	public void fin() {
		finish();
	}

	public boolean isDisplayLocked() {
		return MiscClass.isDisplayLocked(this);
	}
}
