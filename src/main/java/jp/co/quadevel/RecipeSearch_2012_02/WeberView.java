/*
 * Shows a web page in an embedded WebView inside a Fragment, with a top toolbar whose buttons
 * depend on where the page was opened from (originFlag). The host activity calls the setters
 * (setURL, setTitle, setOriginFlag, setIdx, setKW, setMain) before onCreateView runs; onCreateView
 * then either loads the start URL or restores saved state. The inner webEvents client hides
 * buttons when a page starts loading and shows them again by origin when it finishes. onClick
 * routes each toolbar button to a handler that acts on the current page: favorite, reminder,
 * sharing, reload or the action dialog. The lifecycle methods store originFlag in preferences,
 * pause and resume the WebView through reflection, and tell the host activity to release focus and
 * re-enable its search bar.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.quadevel.RecipeSearchLib.GANWrapper;
import jp.co.quadevel.RecipeSearchLib.GetFavInfo;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.Parola;
import jp.co.quadevel.RecipeSearchLib.PrefCls;
import jp.co.quadevel.RecipeSearchLib.RecipeReminder;
import jp.co.quadevel.RecipeSearchLib.setParm2Pref;

/**
 * Listens for clicks on every toolbar button wired in onCreateView. Most handlers dereference
 * _main, so setMain must run before any user interaction; onClick alone guards against a null
 * _main.
 */
public class WeberView extends Fragment implements OnClickListener, OnMenuItemClickListener {

	private ProgressBar actIndicator;
	private WebView wv;							// Browser
	private ImageButton btnPrev;				// 戻るボタン(左下)
	private ImageButton btnNext;				// 進むボタン
	private ImageButton btnSahari;				// ブラウザボタン
	private ImageButton btnFav;					// お気に入りボタン
	private ImageButton btnMic;					// 音声入力ボタン
	private ImageButton btnBack;				// 戻るボタン
	private ImageButton btnReload;				// リロードボタン
	private ImageView lblExplain;				// メッセージ
	private LinearLayout bar_bottom;			// ボタンバー
	private LinearLayout bar_top;				// ボタンバー

	private GetFavInfo gfv = null;											// お気に入りクラス
	private GANWrapper ganWrap = null;										// Google Analyticsクラス
	/**
	 * Start page. setURL replaces it only with a non-blank value. The current page is also
	 * compared with it, case-insensitively, to decide whether that page is the list entry
	 * identified by nombre.
	 */
	private String _url = "http://www.medc.jp/recipe-search/";				// マニュアルURL
	private String _title = "";												// マニュアルTitle
	private ImageButton btnReminder = null;									// Reminderボタン
	/** f投稿ボタン */
	private ImageButton btnF = null;
	private ImageButton btnT = null;
	private Button btnPR = null;									// おすすめ
	/** 戻るフラグ(-1 なし、0からリスト番号) */
	private int nombre = -1;
	private final static String TAG = "WebberView";		// Logging Tag
	private final static boolean noBottomBar = true;	// 常にtrue ボタンバーを使わないとき
	private TextView textview1;							// title領域
	private RecipeSearchPhoneActivity _main = null;		// Main
	
	/**
	 * setOriginFlag coerces values outside -2..3 to 0, but onRestoreInstanceState takes whatever
	 * int was saved.
	 */
	private int originFlag = 0;							// 呼び出し元(0:search, 1:Bookmark, 2:favorite, 3:Recent, -1:Tempparola, -2:dummy)
	/**
	 * Normalized start URL. onPageFinished compares the finished page URL with it to decide
	 * whether the share buttons are shown; it is also saved and restored with instance state.
	 */
	private String strURL = "";							// フォーカス時のURL
	/**
	 * Non-null only when onCreate received saved state; onCreateView then restores from it instead
	 * of loading strURL.
	 */
	private Bundle bndl;									// 保存された状態(onCreate,onCreateView間で共有)
	private final Boolean noVoice = true;				// 音声検索なし
	private boolean debuggable = false;					// デバッグモード ON:true OFF:false
	/**
	 * Computed once in onCreateView. It adds a reminder entry to the action dialog and decides
	 * whether the reminder button is wired.
	 */
	private boolean reminderflag = false;				// レミンダーフラグ
	/**
	 * Keyword already reformatted by setKW; it is appended URL-encoded to the recommendation
	 * request.
	 */
	private String kw = "";
	
	
	public WeberView() {
		// Default Constructor
	}
	
	/* クリップボードに登録
	 */
	private void copy2() {
		// クリップボードにアドレスコピー
		Libs.copyToClipBoard(wv.getUrl(), getActivity());
		// Toast
		msgbox(R.string.copyDoneText); 
	}
	/* f投稿
	 */
	private void onBtnFClick(View view) {
		// The fixed post text, the title and the start URL strURL (not the current page URL) build
		// the posting URL, which then loads in this same WebView.
		final String dumy = " Post from RecipeSearch";
		final String myurl = MiscClass.getURL4F(_title, dumy, strURL, getActivity());
		wv.loadUrl(myurl);
		wv.requestFocus(View.FOCUS_DOWN);
	}

	/* お気に入りボタン
	 */
	private void onBtnFavClick(View view) {
		// Saving is allowed only for a page opened from search with a valid list index, or for one
		// opened from favorites.
		if ((originFlag == 0 && nombre >= 0) 
				|| originFlag == 2) {
			boolean saved = false;
			String url = wv.getUrl();													// URL
			String lowerUrl = (url == null ? "" : url.toLowerCase(Locale.getDefault()));	// URL(SmallCase)
			Locale loc = Locale.getDefault();									// 地域
			// Only http(s) pages are handed to the background fetcher; for any other URL only the
			// original start page can still be marked as a favorite.
			if(url != null && (lowerUrl.startsWith("https://") || lowerUrl.startsWith("http://"))) {
				actIndicator.setVisibility(View.VISIBLE);
				actIndicator.setEnabled(true);
				// saveFavInfo returns false only when the fetcher reports that a fetch is still
				// running.
				saved = saveFavInfo(url);
				actIndicator.setEnabled(false);
				actIndicator.setVisibility(View.INVISIBLE);
				if (!saved) {
					// When no fetch was started, a search-origin page equal to the start URL falls
					// back to marking list entry nombre as a favorite; every other case reports
					// failure.
					if (!(originFlag == 0 && lowerUrl.equals(_url.toLowerCase(loc)))) {
						_main.msgbox(R.string.RegisteredNG);
					} else {
						_main.setFav(nombre);
					}
				}
			} else {
				// A null or non-http URL yields lowerUrl "", so this branch can match only when
				// _url itself is empty.
				if (originFlag == 0 && lowerUrl.equals(_url.toLowerCase(loc))) {
					_main.setFav(nombre);
				} else {
					if(debuggable) Log.d(TAG, "not saved");
				}
			}
		} else {// 該当せず
			if(debuggable) Log.d(TAG, nombre + "never saved" + originFlag);
		}
	}
	
	/* 進む
	 */
	private void onBtnNextClick(View view) {
		if (wv.canGoForward()) {
			wv.goForward();
		}
	}
	
	/* おすすめ
	 */
	private void onBtnPRClick(View view) {
		final String URLBASE_JP = "http://hjksdf733dlog.medc.jp/recommend/jp.asp?kw=";
		final String URLBASE_EN = "http://hjksdf733dlog.medc.jp/recommend/en.asp?kw=";
		// The language preference picks the base URL. The keyword is reformatted and then
		// URL-encoded in UTF-8, so a space in the reformatted keyword becomes '+'.
		boolean japanese = MiscClass.isPrefLangJapanese();
		String myURL = "";
		try {
			myURL = (japanese ? URLBASE_JP : URLBASE_EN) + URLEncoder.encode(MiscClass.reformatKW(kw == null ? "" : kw), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			myURL = (japanese ? URLBASE_JP : URLBASE_EN);
		}
		if(debuggable) Log.d(TAG, myURL);
		wv.loadUrl(myURL);
		wv.requestFocus(View.FOCUS_DOWN);
	}
	
	/* 前に戻る
	 */
	private void onBtnPrevClick(View view) {
		// At the start of history, back closes the fragment instead of doing nothing.
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			unloadActivity();
		}
	}
	
	/* QRコード読込でブックマークに登録
	 */
	private void onBtnQRBookMark(View view) {
		// Registers only when the temporary item's origin index is positive; zero or a negative
		// index does nothing.
		int idx = Parola.getParolaTMPOrigin(getActivity());
		if (idx > 0) {
			Parola pr = new Parola(getActivity());
			pr.registTMP2BookMark();
			MiscClass.msgbox(_main.getResources().getString(R.string.menu_bookmark), _main.getResources().getString(R.string.RegisteredOK), "OK", getActivity());
		}
	}
	
	// Googleカレンダーに登録
	private void onBtnReminderClick(View view) {
		// Requires a count above 0 of installed calendar apps and a non-negative calendar
		// availability result; otherwise it falls through to the localized toast below.
		if(RecipeReminder.isGOOGLECALENDARInstalled(getActivity()) > 0 
				&& RecipeReminder.isCalenderAvailable(getActivity()) >= 0) {
			if(debuggable) Log.d(TAG, "onBtnReminderClick");
			if ((originFlag == 0 && nombre >= 0) 
					|| (originFlag == 2 && nombre >= 0)
					) {
				String url = wv.getUrl();
				String lowerUrl = (url == null ? "" : url.toLowerCase(Locale.getDefault()));	// URL(SmallCase)
				Locale loc = Locale.getDefault();								// 地域
				// On the start page the reminder refers to list entry nombre, using the search or
				// the favorites variant by origin. Any other http(s) page gets a generic reminder
				// built from its title and URL.
				if (lowerUrl.equals(_url.toLowerCase(loc))) {
					if (originFlag == 0) {
						_main.setReminder(nombre);
						if(debuggable) Log.d(TAG, "setReminder:" + nombre);
					} else {
						_main.setReminderFav(nombre);
					}
				} else {
					if(url != null && (lowerUrl.startsWith("https://") || lowerUrl.startsWith("http://"))) {
						if(debuggable) Log.d(TAG, "general");
						_main.setReminder(wv.getTitle(), wv.getUrl(), "");
					} else {					// 何もわからないので反応せず。
						if(debuggable) Log.d(TAG, "not saved");
					}
				}
			} else {
				if(debuggable) Log.d(TAG, nombre + "never saved" + originFlag);
			}
			// Returning here keeps the permission toast from appearing after a handled attempt.
			return;
		}
		String msg = MiscClass.isPrefLangJapanese() ? "カレンダーにアクセスする許可がありません。" : "can't access calendar";
		MiscClass.toast(msg, true, getActivity());
	}		
	
	/* Safari(ブラウザ)で起動
	 */
	private void onBtnSafariClick(View view) {
		// The dialog is built only when the network is reachable; otherwise the button does
		// nothing.
		if(MiscClass.networkReachable(getActivity())) {
			// 項目作成
			int itemMax = 5 + (reminderflag ? 1 : 0);
			String[] items = new String[itemMax + 1];
			items[0] = getResources().getString(R.string.openWithBrowser);
			items[1] = getResources().getString(R.string.sendViaEmail);
			items[2] = getResources().getString(R.string.openWithInstapaper);
			int idx = 3;
			items[idx++] = getResources().getString(R.string.copyText);
			if (reminderflag) {
				items[idx++] = getResources().getString(R.string.add2Sch);
			}
			items[idx++] = getResources().getString(R.string.TweetThis);
			items[itemMax] = getResources().getString(R.string.cancelText);
	
			// Alertダイアログ
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	// ダイアログビルダー作成
			builder.setTitle(R.string.selectText);									// ダイアログタイトル
			builder.setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cases 4 and 5 shift with reminderflag so they match the array built
							// above. Cancel lands on case 5 without a reminder, where nothing
							// happens, or on the default case with one.
							switch(which) {
							case 0:
								WeberView.this.CallBrowser();
								break;
							case 1:
								WeberView.this.sendMail();
								break;
							case 2:
								WeberView.this.reOpenWithInstapaper();
								break;
							case 3:
								WeberView.this.copy2();
								break;
							case 4:
								if (reminderflag) {
									WeberView.this.onBtnReminderClick(null);
								} else {
									WeberView.this.onBtnTClick(null);
								}
								break;
							case 5:
								if (reminderflag) {
									WeberView.this.onBtnTClick(null);
								}
								break;
							default:
								break;
							}
						}
					}
					);
			// ---Alertダイアログ
			builder.show();
		}
	}
	
	/* つぶやくボタン
	 */
	private void onBtnTClick(View view) {
		// Builds the posting URL from the title and the start URL and loads it in this WebView, so
		// back returns to the recipe page.
		final String myurl = MiscClass.getURL4T(_title, strURL);
		wv.loadUrl(myurl);
		wv.requestFocus(View.FOCUS_DOWN);
	}
	
	/* Instapaperで開き直す
	 */
	private void reOpenWithInstapaper() {
		// Prefixes the current page URL with the mobilizer address and loads the result in this
		// WebView.
		String url = "http://mobilizer.instapaper.com/m?u=" + wv.getUrl();
		wv.loadUrl(url);
		wv.requestFocus(View.FOCUS_DOWN);
	}
	
	/* お気に入りへの登録
	 */
	private boolean saveFavInfo(String urlx) {
		// The fetcher is created lazily with the language flag. It is passed the URL plus the app
		// name and three status strings for its messages.
		if (gfv == null) {
			gfv = new GetFavInfo(getActivity(), MiscClass.isPrefLangJapanese());
		}
		if (gfv.isInProgress()) {
			return false;
		}
		gfv.execute(new String[] {
			urlx,
			getString(R.string.app_name),
			getString(R.string.RegisteredOK),
			getString(R.string.RegisteredNG),
			getString(R.string.INPROGRESS)
		});
		// Clearing the reference makes the next save construct a new fetcher instead of running
		// this one again.
		gfv = null;
		return true;
	}
	
	/* メールで送信
	 */
	private void sendMail() {
		// メール本文作成
		Intent intent = new Intent();
		String subject = getResources().getString(R.string.mailSubject);
		// The mail body is the title, a blank line, and then the current page URL.
		String body = _title + "\n\n" + wv.getUrl();
		intent.setAction(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with a mailto URI limits the handlers to mail apps; startActivity throws
		// ActivityNotFoundException if none is installed.
		intent.setData(Uri.parse("mailto: "));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(intent);
	}
	
	/* Activityをクローズする
	 */
	private void unloadActivity() {
		// Loading always stops, even when _main is null. Every known origin except search removes
		// the top view with unloadTop, search uses unloadTopOnly, and unknown values do nothing
		// further.
		wv.stopLoading();
		if(_main != null) {
			_main.offFocus();
			switch(originFlag) {
			case -2:				// 自分自身
			case -1:				// TMPからの場合
			case 2:					// Favoriteからの場合
			case 1:					// Bookmarkからの場合
			case 3:
				_main.unloadTop();
				break;
			case 0:					//　Searchからの場合
				_main.unloadTopOnly();
				break;
			default:
				break;
			}
		}
	}
	
	/* メッセージ表示
	 */
	protected void msgbox(int message) {
		// Takes a string resource id; the String overload below is used for built text.
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}
	
	/* ボタンのクリック時の処理
	 */
	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		// Clicks are ignored until setMain has supplied the host. Every case first releases focus
		// from the host's search bar before running its handler.
		if (_main == null) {
			return;
		}
		switch(v.getId()) {
		case R.id.btnPrev:
			_main.OffFocusFromSa_chi_bar();
			onBtnPrevClick(v);
			break;
		case R.id.btnNext:
			_main.OffFocusFromSa_chi_bar();
			onBtnNextClick(v);
			break;
		case R.id.btnBack:
			_main.OffFocusFromSa_chi_bar();
			onBtnBackClick(v);
			break;
		case R.id.btnSafari:
			_main.OffFocusFromSa_chi_bar();
			onBtnSafariClick(v);
			break;
		case R.id.btnReload:
			_main.OffFocusFromSa_chi_bar();
			onBtnReloadClick(v);
			break;
		case R.id.btnFav:
			_main.OffFocusFromSa_chi_bar();
			// For a temporary item (origin -1), the favorite button registers the item as a
			// bookmark instead of fetching favorite info.
			if(originFlag != -1) {
				onBtnFavClick(v);							// 常時処理可
			} else {
				onBtnQRBookMark(v);
			}
			break;
		case R.id.btnReminder:
			_main.OffFocusFromSa_chi_bar();
			onBtnReminderClick(v);						// 常時処理可
			break;
		case R.id.btnPR:
			_main.OffFocusFromSa_chi_bar();
			onBtnPRClick(v);
			break;
		case R.id.btnt:
			_main.OffFocusFromSa_chi_bar();
			onBtnTClick(v);
			break;
		case R.id.btnf:
			_main.OffFocusFromSa_chi_bar();
			onBtnFClick(v);
			break;
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state is kept in bndl for onCreateView. Preferences get -1 as originFlag until
		// onPause writes the real value.
		Libs.crash_log(TAG, "savedInstanceState start");
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			Libs.crash_log(TAG, "savedInstanceState not null");
			bndl = savedInstanceState;
		} else {
			bndl = null;
		}
		setHasOptionsMenu(true);
		final Context cntx = getActivity();											// Context
		debuggable = MiscClass.isDebuggable(cntx);									// デバッグモード ON:true OFF:false
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);	// 設定
		Editor edit = prefs.edit();
		edit.putInt("originFlag", -1);					// 呼び出しもとを一時保存
		edit.commit();
		Libs.crash_log(TAG, "savedInstanceState done");
	}

	/* メニュー初期化(ブラウザメニューを表示)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Needs _main already set; it shows and enables the host's browser menu item.
		if(debuggable) Log.v(TAG, "option init");
		_main.mnuSahari.setVisible(true);
		_main.mnuSahari.setEnabled(true);
		return true;
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// originFlag, _title and _url must be set before this runs: they decide reminderflag, the
		// title text, the start page and the initial button visibility.
		View viewx = inflater.inflate(R.layout.webberview, container, false);
		/**
	     * ---Setup Browser------------------------------------------------------------------*
	     */
		wv = (WebView)viewx.findViewById(R.id.webberView);						// WebView
	    // Clearing history ensures back from the first page closes the fragment through
	    // onBtnPrevClick.
	    wv.clearHistory();																			// 履歴削除
		// webEvents keeps the toolbar in step with page loads; its shouldOverrideUrlLoading
		// returns false, so links open inside this WebView.
		wv.setWebViewClient(new webEvents());
		Log.d(TAG, "UA=" + wv.getSettings().getUserAgentString());						// User Agent 表示
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
		// Overview mode together with the wide viewport fits pages to the screen width.
		// JavaScript, plugins and file access are switched on for the loaded pages.
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setPluginState(WebSettings.PluginState.ON);
		wv.getSettings().setAllowFileAccess(true);
	    wv.setWebChromeClient(new WebChromeClient());
		actIndicator = (ProgressBar) viewx.findViewById(R.id.actIndicator);	// 実行中レイヤー
        actIndicator.setVisibility(View.INVISIBLE);
        final int oFlag = originFlag;
		// The reminder is offered only for search and favorites origins, and only when a calendar
		// app is installed and the calendar is accessible.
		reminderflag = (oFlag == 2 || oFlag == 0 || oFlag == 6) 
				&& (RecipeReminder.isGOOGLECALENDARInstalled(getActivity()) > 0) 
				&& (RecipeReminder.isCalenderAvailable(getActivity()) >= 0);
			// Reminder:	直接Search又はFavoriteからの呼び出し時に表示する。
	    btnPrev = (ImageButton) viewx.findViewById(R.id.btnPrev);			// btnPrev
		btnNext = (ImageButton) viewx.findViewById(R.id.btnNext);			// btnNext
		btnSahari = (ImageButton) viewx.findViewById(R.id.btnSafari);		// btnSafari
		btnBack = (ImageButton)viewx.findViewById(R.id.btnBack);			// btnBack
		btnReload = (ImageButton)viewx.findViewById(R.id.btnReload);		// btnReload
		btnFav = (ImageButton)viewx.findViewById(R.id.btnFav);				// btnFav
		btnMic = (ImageButton)viewx.findViewById(R.id.btnMic);				// btnMic
		btnPR = (Button) viewx.findViewById(R.id.btnPR);					// btnPR
		btnReminder = (ImageButton) viewx.findViewById(R.id.btnReminder);	// btnReminder
		lblExplain = (ImageView)viewx.findViewById(R.id.labelExp);			// Message 入力時に表示
		textview1 = (TextView) viewx.findViewById(R.id.textView1);			// Title
		bar_bottom = (LinearLayout)viewx.findViewById(R.id.bar_bottom);		// Bottomバー 通常は消す
		bar_top = (LinearLayout)viewx.findViewById(R.id.top_bar);			// Topバー
		// The bottom bar is always hidden (see noBottomBar). The top bar is made clickable with no
		// listener, so touches on it are consumed instead of reaching views beneath.
		bar_bottom.setVisibility(View.GONE);
	    bar_top.setClickable(true);
		bar_top.setOnClickListener(null);
		// The hardware back key on the WebView behaves like btnPrev: go back in history, or close
		// at its start.
		wv.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View viewx, int keyCode, KeyEvent event) {
				if(event.getAction()==KeyEvent.ACTION_DOWN){
					 if(keyCode==KeyEvent.KEYCODE_BACK){
						 onBtnPrevClick(btnPrev);
						 return true;
					 }
				}
				return false;
			}
		});

		// The reminder button receives clicks only when reminderflag is set; otherwise it is
		// disabled and removed from the layout.
		if(btnReminder != null) {
			if(reminderflag) {
			    btnReminder.setEnabled(true);
				btnReminder.setOnClickListener(this);
				btnReminder.setVisibility(View.VISIBLE);
			} else {
			    btnReminder.setEnabled(false);
				btnReminder.setOnClickListener(null);
				btnReminder.setVisibility(View.GONE);
			}
		}
		if(debuggable) Log.d(TAG, "reminder=" + (reminderflag ? "Y" : "N"));
		textview1.setText(_title);
		// Listenerの登録
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnSahari.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnReload.setOnClickListener(this);
		btnFav.setOnClickListener(this);
		btnPR.setOnClickListener(this);
		btnPR.setClickable(true);
		// btnF and btnT are looked up only for origins 0 and 2 and stay null otherwise, which is
		// why onPageFinished null-checks them for other origins.
		if( oFlag == 0 || oFlag == 2) {
			btnF = (ImageButton)viewx.findViewById(R.id.btnf);				// f投稿ボタン
			btnT = (ImageButton)viewx.findViewById(R.id.btnt);				// つぶやくボタン
			btnF.setOnClickListener(this);
			btnT.setOnClickListener(this);
		}
		wv.setBackgroundColor(Color.WHITE);
		// noVoice is a constant true, so the mic button and its hint are always hidden.
		if(noVoice) {
			lblExplain.setVisibility(View.GONE);
			btnMic.setVisibility(View.GONE);
		}
		// 指定URLをフォーカスさせる
		if(bndl == null) {
			strURL = _url;																		// StrURLを保持
			// A value without an http(s) scheme is treated as search text; for example, _url
			// "curry" becomes a search URL carrying the encoded word "curry".
			if (!strURL.toLowerCase(Locale.getDefault()).startsWith("http://")
					&& !strURL.toLowerCase(Locale.getDefault()).startsWith("https://")
			) {
				try {
					strURL = "http://www.google.com/search&q=" + URLEncoder.encode(strURL, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					strURL = "http://www.google.com/";
					e.printStackTrace();
				}
			}
			// Collapses HTML-escaped ampersands, so "a=1&amp;b=2" becomes "a=1&b=2". An encoded
			// search query has no literal & left to match.
			strURL = strURL.replaceAll("&[Aa][Mm][Pp];", "&");
			// When tracing is on, search and favorites pages load with a Referer header from
			// MiscClass; all other cases load plainly.
			if(PrefCls.__TRACE_ON_VIEW__) {
				if(originFlag == 0 || originFlag == 2) {
					Map<String, String> extraHeaders = new HashMap<String, String>();					// From Dummy
					extraHeaders.put("Referer", MiscClass.getDummyRefer(getActivity()));
					wv.loadUrl(strURL, extraHeaders);									// ヘッダ付きでフォーカス
				} else {
					wv.loadUrl(strURL);									// ふつー
				}
			} else {
				wv.loadUrl(strURL);									// ふつー
			}
			wv.requestFocus(View.FOCUS_DOWN);
			/**
			 * -------Setup Browser------------------------------------------------------------------*
			 */
		} else {
			// wv is already assigned at this point, which onRestoreInstanceState requires because
			// it restores WebView history into it.
			onRestoreInstanceState(bndl);
		}
		// Buttons stay hidden until the first page finishes, when onPageFinished calls setVisible.
		setInVisible();
		return viewx;
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Releases the WebView. Unless the display is locked, it returns focus to the host and
		// re-enables its search bar. It also cancels a fetcher still running and may show the
		// host's splash for the help page.
		if(debuggable) Log.d(TAG, "onDestroy");
		super.onDestroy();
		wv.stopLoading();
		wv.freeMemory();
		if (!MiscClass.isDisplayLocked(getActivity())) {
			if (_main != null) {
				_main.OffFocusFromSa_chi_bar();
				_main.offFocus();
				_main.offFocus2();
				_main.OffFocusFromSa_chi_bar();
				_main.enableSa_chi_ba(Boolean.TRUE);
			}
		}
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// ソフトキーボード閉じる
		wv.setKeepScreenOn(false);											// スクリーンオフロック
		if(gfv != null) {
			if(gfv.isInProgress()) {
				gfv.cancel(true);
			}
			gfv = null;
		}
		// The splash appears only when the start URL is the help URL and the stored ad probability
		// check passes.
		if (_main != null 
				&& strURL != null 
				&& strURL.equals(MiscClass.getHelpURL(getActivity()))
				&& setParm2Pref.getAdProbability("DEF_ADPROB", getActivity())
				) {
			_main.displayAppromoSplash();
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		if(debuggable) Log.d(TAG, "onDetach");
		super.onDetach();
		// When the display is not locked, the host uncovers its screen and drops search-bar focus
		// on detach.
		if (!MiscClass.isDisplayLocked(getActivity())) {
			if (_main != null) {
				_main.OffFocusFromSa_chi_bar();
				_main.UncoverScreen();
			}
		}
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// ソフトキーボード閉じる
	}
	
	/* Activity内のキーイベントのハンドリング
	 */
	protected void onKeyDown(int keyCode, KeyEvent event) {
		// Fragment has no key callback of its own, so this runs only when the host forwards
		// events. Unlike onBtnPrevClick, it always calls unloadTop regardless of origin.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			 if(keyCode==KeyEvent.KEYCODE_BACK){
				 if (wv.canGoBack()) {
					 wv.goBack();
				 } else {
					 _main.unloadTop();
				 }
			 }
		}
	}	

	/* (非 Javadoc)
	 * @see android.view.MenuItem.OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
	 */
	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if(debuggable) Log.v(TAG, "option selected");
		boolean result;
		// The browser menu item is reported as not consumed; every other item goes to the
		// superclass handler.
		switch (menuItem.getItemId()) {
		case R.id.menu_safari:
			Log.v(TAG, "menu safari");
			result = false;
			break;
		default:
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}
	
	/* (非 Javadoc)
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		final Context cntx = getActivity();									// Context
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);	// 設定
		Editor edit = prefs.edit();
		// The real origin is saved here, replacing the -1 written in onCreate.
		edit.putInt("originFlag", originFlag);
		edit.commit();
	    try {
	    	// WebView.onPause is looked up and invoked by reflection at runtime; any failure makes
	    	// the host call fin().
	    	Method mehod = WebView.class.getMethod("onPause");
	    	mehod.invoke(wv);
	    } catch (Exception ex) {
	    	String erms = "Class:" + ex.getClass().toString();
	    	erms = erms + "Message:" + ex.getMessage().toString();
	    	_main.fin();
	    }
		// Unless the display is locked, the host drops focus from its second field and its search
		// bar, then the keyboard is hidden and screen keep-on released.
		if (!MiscClass.isDisplayLocked(getActivity())) {
			if (_main != null) {
				_main.offFocus2();
				_main.OffFocusFromSa_chi_bar();
			}
		}
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// ソフトキーボード閉じる
		wv.setKeepScreenOn(false);											// スクリーンオフロック
		if(debuggable) Log.d(TAG, "onPause");
		// メモリクリーン
		System.gc();
	}

	/* 保存された状態の復元
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the keys written by onSaveInstanceState; WebView history comes from the nested
		// "webberviewState" bundle. A missing originFlag defaults to 0, and missing strURL or
		// title keep their current values.
		MiscClass.crash_log(TAG, "onRestoreInstanceState:" + savedInstanceState.size());
		Bundle bun = savedInstanceState.getBundle("webberviewState");
		wv.restoreState(bun);
		if(savedInstanceState.containsKey("strURL")) {
			strURL = savedInstanceState.getString("strURL");
		}
		if(savedInstanceState.containsKey("title")) {
			_title = savedInstanceState.getString("title");
		}
		if(savedInstanceState.containsKey("originFlag")) {
			originFlag = savedInstanceState.getInt("originFlag");
		} else {
			originFlag = 0;
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		if(debuggable) Log.d(TAG, "onResume");
		super.onResume();
		Libs.setCrashUI("WebberView/onResume");
	    try {
	    	// Mirrors onPause: WebView.onResume is invoked by reflection, and a failure is logged,
	    	// recorded as the last error and ends the host.
	    	Method mehod = WebView.class.getMethod("onResume");
	    	mehod.invoke(wv);
	    } catch (Exception ex) {
	    	String erms = "Class:" + ex.getClass().toString();
	    	erms = erms + "\nMessge:" + ex.getMessage().toString();
	    	Log.e("WebberView/onResume", erms);
	    	MiscClass.setLastError("WebberView/onResume " + erms, getActivity());
	    	_main.fin();
	    }
		// The screen stays on while the page is visible; onPause and onDestroy turn this off
		// again.
		wv.setKeepScreenOn(true);											// スクリーンオフロック
		if (!MiscClass.isDisplayLocked(getActivity())) {
			if(_main != null) {
				_main.enableSa_chi_ba(Boolean.FALSE);
			}
		}
		// The analytics tracker is fetched once per fragment instance and started only if it is
		// not already tracking.
		if (ganWrap == null) {
			ganWrap = GANWrapper.getSingleton(getActivity(), "Recipe Search for Android Phones");
			if (!ganWrap.isTracking()) {
				ganWrap.start();
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Null title and strURL are saved as "", so a restore never reads back null for them.
		super.onSaveInstanceState(outState);
		MiscClass.crash_log(TAG, "onSaveInstanceState:" + outState.size());
		outState.putString("url", wv.getUrl());
		outState.putString("title", _title == null ? "" : _title);
		outState.putString("strURL", strURL != null ? strURL : "");
		outState.putInt("originFlag", originFlag);
		Bundle bun = new Bundle();
	    wv.saveState(bun);
		outState.putBundle("webberviewState", bun);
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		if(debuggable) Log.d(TAG, "onStop");
		super.onStop();
		if (!MiscClass.isDisplayLocked(getActivity())) {
			if ( _main != null) {
				_main.offFocus2();
				_main.OffFocusFromSa_chi_bar();
			}
		}
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// ソフトキーボード閉じる
	}

	/* 操作項目を不活性にする
	 */
	protected void setInVisible() {
		// 表示するもの
		btnPrev.setVisibility(View.INVISIBLE);
		switch(originFlag) {
		case -1:										// 対象外
			break;
		case -2:										// mini　ブラウザ
			btnFav.setEnabled(false);
			btnFav.setVisibility(View.GONE);
			btnReminder.setVisibility(View.GONE);
			btnSahari.setVisibility(View.GONE);
			break;
		case 0:
			btnSahari.setVisibility(View.INVISIBLE);
			btnFav.setVisibility(View.INVISIBLE);
			break;
		case 1:											// Bookmark
			btnSahari.setVisibility(View.GONE);
			btnFav.setVisibility(View.GONE);
			btnReminder.setVisibility(View.GONE);
			break;
		case 2:
			btnFav.setVisibility(View.INVISIBLE);
			break;
		case 3:
			btnSahari.setVisibility(View.GONE);
			btnFav.setVisibility(View.GONE);
			btnReminder.setVisibility(View.GONE);
			break;
		}
	}
	
	/* 検索ワードをセットします。
	 */
	public void setKW(String keyword) {
		// Stores the reformatted keyword; the guard tests the current field, which starts as ""
		// and is never set to null here.
		if(kw != null) kw = MiscClass.reformatKW(keyword);
	}
	
	/* フラグをセット
	 */
	public void setOriginFlag(int flag) {
		// Example: setOriginFlag(5) stores 0, while setOriginFlag(-2) keeps -2.
		if(flag >= -2 && flag <= 3) {
			originFlag = flag;
		} else {
			originFlag = 0;
		}
	}
	
	/* タイトルを指定
	 */
	public void setTitle(String title) {
		// Stores the trimmed title and ignores blank input; a null title throws
		// NullPointerException from trim().
		if(!title.trim().equals("")) {
			_title = title.trim();
		}
	}
	
	/** URLを指定します。<br>
	 * 空白の場合は動作しません。
	 */
	public void setURL(String url) {
		// Blank input is ignored, but a non-blank URL is stored untrimmed, unlike the title.
		if (!url.trim().equals("")) {
			_url = url;
		}
	}
	
	/* ボタンの表示
	 */
	protected void setVisible() {
		// Counterpart of setInVisible, run when a page finishes. Reminder buttons appear only when
		// reminderflag is set, and origin -1 changes nothing.
		switch(originFlag) {
		case -1:										// 通常有り得ない
			break;
		case -2:										// mini　ブラウザ
			btnFav.setEnabled(false);
			btnFav.setVisibility(View.GONE);
			btnSahari.setVisibility(View.GONE);
			btnReminder.setVisibility(View.GONE);
			break;
		case 0:
			btnSahari.setVisibility(View.VISIBLE);
			btnFav.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.VISIBLE);
			if(reminderflag) {
				btnReminder.setVisibility(View.VISIBLE);
			}
			break;
		case 1:											// Bookmark
			btnSahari.setVisibility(View.GONE);
			btnFav.setVisibility(View.GONE);
			btnReminder.setVisibility(View.GONE);
			break;
		case 2:											// Favorite
			btnFav.setEnabled(true);
			btnFav.setVisibility(View.VISIBLE);
			if(reminderflag) {
				btnReminder.setVisibility(View.VISIBLE);
			}
			break;
		case 3:											// Recent
			btnSahari.setVisibility(View.GONE);
			btnFav.setVisibility(View.GONE);
			btnReminder.setVisibility(View.GONE);
			break;
		}
	}
	
	/* 文字列のメッセージ表示
	 */
	protected void msgbox(String msg) {
		if(getActivity() != null && msg != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/* Safar（ブラウザ)を起動します。
	 */
	private void CallBrowser() {
		// Opens the current page URL in an external browser through MiscClass.
		MiscClass.CallBrowser(getActivity(), wv.getUrl());
	}
	
	/* メニューを開く
	 */
	private void onBtnBackClick(View view) {
		// Shows the host's options menu anchored to the pressed button.
		this._main.openOptionsMenu2(view);
	}
	
	/* リロード
	 */
	private void onBtnReloadClick(View view) {
		wv.reload();
	}
	
	/** リスト番号を指定します。
	 */
	public void setIdx(int idxp) {
		nombre = idxp;
	}
	
	/** 親のリセット
	 */
	public void setMain(RecipeSearchPhoneActivity act) {
		// A null activity is ignored, so the previous host stays in place.
		if(act != null) {
			_main = act;
		}
	}

	/** Webイベント時のたまり
	 */
	private class webEvents extends WebViewClient {
		/* (非 Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// setVisible restores origin-based visibility first; the lines below then adjust back,
			// forward, favorite and share buttons for the specific page.
			setVisible();
			// Button enabled制御
			btnSahari.setEnabled(true);
			actIndicator.setVisibility(View.INVISIBLE);
			actIndicator.setEnabled(false);
			btnPrev.setEnabled(true);
			btnPrev.setVisibility(View.VISIBLE);
			if (view.canGoForward()) {
				btnNext.setVisibility(View.VISIBLE);
				btnNext.setEnabled(true);
			} else {
				btnNext.setVisibility(View.INVISIBLE);
				btnNext.setEnabled(false);
			}
			// Favorite button: a null URL disables it, and the start page with origin 0 or 2
			// enables it. For other pages it is enabled only for origins 0 or 2; when disabled, an
			// INVISIBLE state is kept, otherwise it becomes GONE.
			String surl = (view.getUrl() == null ? "" : view.getUrl().toLowerCase(Locale.getDefault()));
			if(debuggable) Log.d(TAG, "nullnull");
			if(view.getUrl() == null) {
				if(debuggable) Log.d(TAG, "null");
				btnFav.setEnabled(false);
				btnFav.setVisibility(btnFav.getVisibility() == View.INVISIBLE ? View.INVISIBLE : View.GONE);
			} else if ((originFlag == 0 || originFlag == 2) && surl.equals(_url.toLowerCase(Locale.getDefault()))) {
				if(debuggable) Log.d(TAG, "null2");
				btnFav.setEnabled(true);
				btnFav.setVisibility(View.VISIBLE);
			} else {
				boolean flg = (originFlag == 0 || originFlag == 2) ? true : false;
				btnFav.setEnabled(flg);
				if(debuggable) Log.d(TAG, "null5");
				btnFav.setVisibility(flg ? View.VISIBLE : btnFav.getVisibility() == View.INVISIBLE ? View.INVISIBLE : View.GONE);
			}
			// f投稿
			if(originFlag == 0 || originFlag == 2) {
				// Share buttons show when the finished URL equals strURL exactly, or when either
				// title contains the other. Example: _title "Curry" and page title "Easy Curry
				// Recipe" give ttl "easy curry recipe", which contains "curry". A missing page
				// title gives ttl "", which any _title contains.
				if(strURL.equals(url)) {	// 開始URLと同一
					btnF.setVisibility(View.VISIBLE);
					btnT.setVisibility(View.VISIBLE);
				} else {// TitleからURLの妥当性チェック
					final String ttl = (wv.getTitle() == null ? "" : wv.getTitle().trim().toLowerCase(Locale.getDefault())); 
					if(ttl.contains(_title.toLowerCase(Locale.getDefault())) || _title.contains(ttl)) {
						btnF.setVisibility(View.VISIBLE);
						btnT.setVisibility(View.VISIBLE);
					} else {
						btnF.setVisibility(View.GONE);
						btnT.setVisibility(View.GONE);
					}
				}
			} else {
				if(btnF != null) btnF.setVisibility(View.GONE);
				if(btnT != null) btnT.setVisibility(View.GONE);
			}
		}

		/* (非 Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress indicator shows while loading, and setInVisible hides the action
			// buttons until onPageFinished.
			actIndicator.setVisibility(View.VISIBLE);
			actIndicator.setEnabled(true);
			setInVisible();
		}

		/* (非 Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The toast lists the error code, description and failing URL, with nulls printed as
			// "". Back is re-enabled so the user can leave a failed page.
			StringBuilder message = new StringBuilder();
			message.append("Error in Loading\n");
			message.append("code:").append(errorCode).append("\n");  
			message.append(description == null ? "" : description).append("\n");
			message.append("URL:").append(failingUrl == null ? "" : failingUrl);
			msgbox(message.toString());
			btnPrev.setEnabled(true);
			btnPrev.setVisibility(View.VISIBLE);
		}

		/* (非 Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlx) {
			super.shouldOverrideUrlLoading(view, urlx);
			// Returning false lets the WebView load the URL itself instead of handing it to
			// another app.
			return false;
		}
	}

}
