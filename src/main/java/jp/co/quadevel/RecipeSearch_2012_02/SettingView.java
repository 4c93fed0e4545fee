/*
 * Settings screen fragment: it inflates its layout, then in onStart looks up buttons, radio pairs
 * and labels through the host activity and wires them to this fragment. The host must be a
 * RecipeSearchPhoneActivity. Every click arrives at onClick and is dispatched by view id. Some
 * handlers confirm with an AlertDialog before clearing bookmarks or results; others ask for
 * storage permission and then export or import the database through InOutDB, reporting the outcome
 * via the activity's msgbox. Notification and origin choices are kept as radio pairs whose checked
 * side is made unclickable. The debuggable flag gates the debug rows, the icon and long-press
 * toasts, and the date/count check in DialogDoneOK; onCreate must run before onStart, which relies
 * on _main and _context.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import jp.co.quadevel.RecipeSearchLib.DialogCallBack;
import jp.co.quadevel.RecipeSearchLib.Favori;
import jp.co.quadevel.RecipeSearchLib.GANWrapper;
import jp.co.quadevel.RecipeSearchLib.InOutDB;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.Parola;
import jp.co.quadevel.RecipeSearchLib.PushNot;

/**
 * Setting View (MiSC)
 */
public class SettingView extends Fragment implements
																					 View.OnClickListener, DialogCallBack, View.OnLongClickListener
	,ActivityCompat.OnRequestPermissionsResultCallback
{

	final String TAG="SettingView";
	/**
	 * Dialog type codes accepted by DialogDoneOK; both take the same date/count parsing path, and
	 * any other type is only logged.
	 */
	private static final int DIALOG_1=1;
	private static final int DIALOG_2=2;
	
	/**
	 * Host activity cast in onCreate; used for messages, overlays, navigation, focus clearing and
	 * the search result list.
	 */
	private RecipeSearchPhoneActivity _main;
	private Context _context;
	private Button btnClearFav;
	private Button btnClearResult;
	private Button btnSupportSite;
	private Button btnGoPantry;
	private Button btnEditTag;
	private Button btnSelectSites;
	private Button btnTubeWord;
	private ImageButton btnBack;
	private Button btnExportDB;
	private Button btnImportDB;
	private Button btnSET;
	private ScrollView scroller;
	private LinearLayout tube_peign;
	private LinearLayout adCrevice;
	private LinearLayout textbox;
	private LinearLayout underCoverS;
	private ImageView appIcon;
	private LinearLayout lineSET;
	private LinearLayout labelSET;
	private LinearLayout lineTube;
	/**
	 * Set in onCreate from the preferred-language setting; when true and not in debug mode, the
	 * btnTubeWord row is hidden and the button greyed and disabled in onStart.
	 */
	private Boolean ja=true;
	private Button btnNotify;
	private RadioButton rOn;
	private RadioButton rOff;
	private RadioButton sOn;
	private RadioButton sOff;
	private TextView labelStat;
	private TextView labelVer;
	private GANWrapper ganWrap=null;
	/**
	 * Recomputed in onCreate and again in onStart; gates the debug-only rows, logging, the origin
	 * radios and several click and dialog handlers.
	 */
	private Boolean debuggable=false;
	/**
	 * Parent rows already shrunk by resetHeight. Weak keys let discarded views be collected, while
	 * the set still stops a second shrink of the same live parent when onStart runs again.
	 */
	private final Set<View> resizedParents = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
	
	/**
	 * Builds a Thread but calls run() directly, so the body executes synchronously on the calling
	 * thread and its only effect is a debug log line.
	 */
	private void SetpushNot(boolean oFlag) {
		Thread th = new Thread(new Runnable() {
			public void run() {
				if(debuggable)Log.d(TAG, "done");
			}
		});
		th.run();
	}
	
	
	/**
	 * DB書き出し
	 */
	private void exportingDB() {
		// The worker thread only posts a task to the main looper, so iodb.exportDB() itself runs
		// on the UI thread. An exception is logged and leaves iodb_result false, so the failure
		// string is shown.
		final InOutDB iodb=new InOutDB(_context);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						boolean iodb_result=false;
						try {
							iodb_result=iodb.exportDB();
							}
						catch (Exception e) {
							e.printStackTrace();
							Log.d(TAG,String.valueOf(e.getMessage()));
							}
						
						_main.msgbox((iodb_result)?R.string.SuccessInExport:R.string.FailureInExport);
						}
					});
				}
			}).start();
		}
		
	/**
	 * InportingDB
	 */
	private void importingDB() {
		// Same main-looper posting as exportingDB; the archive name is fixed, and the status label
		// is refreshed afterwards whether or not the import succeeded.
		final InOutDB iodb = new InOutDB(_context);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						String fn="RecipeSearchDB.zip";
						boolean iodb_result = false;
						try {
							// try each format version from 6 down to -7 until one succeeds
							do {
								// The do/while(false) wrapper exists only so each break skips the
								// remaining versions. If every earlier version fails, the -7
								// attempt decides the result. An exception from any attempt ends
								// the sequence with iodb_result still false.
								iodb_result=iodb.importDB(fn,6);
								if (debuggable)Log.d(TAG,"iodb:"+((iodb_result)?"Y":"N"));
								if (iodb_result)
									break;

								iodb_result=iodb.importDB(fn,5);
								if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
								if (iodb_result)
									break;
									
									iodb_result=iodb.importDB(fn,4);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,3);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,2);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,1);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,0);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,-1);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,-2);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,-3);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,-4);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,-5);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,-6);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
									if (iodb_result)
										break;

									iodb_result=iodb.importDB(fn,-7);
									if (debuggable)Log.d(TAG, "iodb:" + ((iodb_result)?"Y":"N"));
								}
								while (false);
						}
						catch (Exception e) {
							e.printStackTrace();
							Log.d(TAG, String.valueOf(e.getMessage()));
						}
						String s;
						Resources res = getResources();
						// On failure the toast text is the failure string, a newline, then
						// InOutDB's own message from getMsg().
						s = (iodb_result) ? res
							.getString(R.string.SuccessInImport) 
							: String.format("%s\n%s",res.getString(R.string.FailureInImport),iodb.getMsg());

						_main.msgbox(s);
						labelStat.setText(MiscClass.getFavStat(getActivity()
							,R.string.statBookMark
							,R.string.statSearchOpt
							,R.string.statTag)
						);
					}
				});
			}
		}).start();
	}

		
	/**
	 * Runs on each return to the screen: it clears focus in the activity, refreshes the bookmark,
	 * search-option and tag status label, restarts tracking if it stopped and sends a screen
	 * event, then scrolls back to the top.
	 */
	@Override
	public void onResume() {
		super.onResume();
		 Libs.setCrashUI("SettingView/onResume");
		_main.OffFocusFromSa_chi_bar();
		_main.offFocus2();
		labelStat.setText(MiscClass.getFavStat(getActivity(), R.string.statBookMark,
		R.string.statSearchOpt, R.string.statTag));
		if (ganWrap != null) {
			if (!ganWrap.isTracking())
				ganWrap.start();
			ganWrap.sendTrackEvent("start", " ", " ", 0,"Settings");
			ganWrap.sendScreenName("Setting",_main);
		}
		
		if (scroller != null) {
			scroller.setSmoothScrollingEnabled(true);
			scroller.fullScroll(ScrollView.FOCUS_UP);
			scroller.smoothScrollTo(0,0);
			}
		}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		}

	@Override
	public void onStop() {
		super.onStop();
		}

	@Override
	public void onPause() {
		super.onPause();
		}

	/**
	 * Request code 1 is used by both the export and the import permission requests. An empty or
	 * denied result shows an alert whose OK does nothing. A grant does nothing here, so the user
	 * taps the button again to reach the confirmation dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
		java.lang.String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				// しかし、拒否された時の対応
				DialogInterface.OnClickListener f = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						}
					};
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle("RecipeSearch");
				alert.setMessage("許可されていないのでブックマーク書き出しが出来ません。");
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setPositiveButton("OK", f);
				alert.create().show();
				}
			}
		}

	/**
	 * The activity cast requires the host to be a RecipeSearchPhoneActivity and throws otherwise.
	 * The tracker singleton is started here, and onResume starts it again if it has stopped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Libs.setCrashUI2("SettingView/onCreate");
		setHasOptionsMenu(false);
		_main = (RecipeSearchPhoneActivity) getActivity();
		_context = _main;
		ja=MiscClass.isPrefLangJapanese();
		debuggable = MiscClass.isDebuggable(getActivity());
		ganWrap = GANWrapper.getSingleton(getActivity(),
		"Recipe Search for Android Phones");
		if (!ganWrap.isTracking())
			ganWrap.start();
		}
		
	  /**
	   * Only inflates the layout, without attaching it; every view lookup happens later in onStart
	   * through the activity.
	   */
	  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    super.onCreateView(inflater,container,savedInstanceState);
		 Libs.setCrashUI2("SettingView/onCreateView");
    return  inflater.inflate(R.layout.settingview, container, false);
  }

	/**
	 * Uses getActivity().findViewById for every widget, so the inflated layout must already be
	 * attached to the activity's window. Listeners and enabled states are rebound on every start,
	 * not just the first.
	 */
	@Override
	public void onStart() {
		super.onStart();
		 Libs.setCrashUI2("SettingView/onStart");
		debuggable=MiscClass.isDebuggable(_context);
		btnClearFav = (Button) getActivity().findViewById(R.id.btnClearFav);
		btnClearResult = (Button) getActivity().findViewById(R.id.btnClearResult);
		btnSupportSite = (Button) getActivity().findViewById(R.id.btnSupportSite);
		btnEditTag = (Button) getActivity().findViewById(R.id.btnEditTag);
		btnTubeWord = (Button) getActivity().findViewById(R.id.btnTubeWord);
		btnSelectSites = (Button) getActivity().findViewById(R.id.btnSelectSites);
		appIcon = (ImageView) getActivity().findViewById(R.id.settingAppIcon);

		btnBack = (ImageButton) getActivity().findViewById(R.id.btnBack);
		adCrevice = (LinearLayout) getActivity().findViewById(R.id.adCrevice);
		lineSET = (LinearLayout) getActivity().findViewById(R.id.lineSET);
		labelSET = (LinearLayout) getActivity().findViewById(R.id.labelSET);
		lineSET.setVisibility((debuggable)?View.VISIBLE:View.GONE);
		labelSET.setVisibility((debuggable)?View.VISIBLE:View.GONE);
		// The ad space is sized from the activity's ad height in dp times the screen density; for
		// example, 50 dp at density 3.0 gives 150 px. It is then hidden along with the textbox.
		if (_main != null && adCrevice != null) {
			int adHeightDp = _main.adsz.getHeight();
			ViewGroup.MarginLayoutParams adLayParm = ((ViewGroup.MarginLayoutParams) adCrevice
			.getLayoutParams());
			Display display = _main.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			adLayParm.height = (int) (adHeightDp * metrics.density);
			adCrevice.setLayoutParams(adLayParm);
			adCrevice.setVisibility(View.GONE);
			// textbox
			textbox = (LinearLayout) getActivity().findViewById(R.id.textboxxxxxxxxxx);
			if(textbox!=null)
				textbox.setVisibility(View.GONE);
			}
		lineTube=(LinearLayout) getActivity().findViewById(R.id.lineTube);
		tube_peign=(LinearLayout) getActivity().findViewById(R.id.tube_peign);
		
		underCoverS = (LinearLayout) getActivity().findViewById(R.id.underCoverS);
		underCoverS.setClickable(true);
		btnExportDB = (Button) getActivity().findViewById(R.id.btnExportDB);
		btnImportDB = (Button) getActivity().findViewById(R.id.btnImportDB);
		btnGoPantry = (Button) getActivity().findViewById(R.id.btnGoPantry);
		scroller=(ScrollView) getActivity().findViewById(R.id.scrolls);
		underCoverS.setOnClickListener(null);

		// resize heights
		String scrden=Libs.getScreenDensity(this);
		
		// Each listed view's parent row is shrunk once on xxxhdpi screens; null entries are
		// skipped inside resetHeight.
		View[] vs={btnEditTag,btnClearFav,btnExportDB,btnImportDB,btnSelectSites,btnSupportSite,btnGoPantry,rOn,btnClearResult};
		for(int i=0;i<vs.length;i+=1)
			resetHeight(vs[i],scrden);

		// Debug mode always enables the tube-word button. Otherwise a Japanese preference hides
		// its rows and greys it out, while any other language enables it.
		if(debuggable){
			btnTubeWord.setOnClickListener(this);
			btnTubeWord.setTextColor(0xff000000);
			btnTubeWord.setEnabled(true);
		}else if(ja){
			lineTube.setVisibility(View.GONE);
			tube_peign.setVisibility(View.GONE);
			btnTubeWord.setOnClickListener(null);
			btnTubeWord.setTextColor(0xff888888);
			btnTubeWord.setEnabled(false);
		}else{
			btnTubeWord.setOnClickListener(this);
			btnTubeWord.setTextColor(0xff000000);
			btnTubeWord.setEnabled(true);
		}
		btnClearFav.setOnClickListener(this);
		btnClearResult.setOnClickListener(this);
		btnSupportSite.setOnClickListener(this);
		btnEditTag.setOnClickListener(this);
		btnTubeWord.setOnClickListener(this);
		btnSelectSites.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		Button btnBack2=(Button) getActivity().findViewById(R.id.btnBack2);
		if(btnBack2!=null)
			btnBack2.setVisibility(View.GONE);
		
		TextView textView1logo=(TextView) getActivity().findViewById(R.id.textView1);
		textView1logo.setText(getResources().getString(R.string.menu_settings));
		if(debuggable){
		appIcon.setClickable(true);
		appIcon.setOnClickListener(this);
		}
		// Select-sites is left greyed and disabled here regardless of the listener assigned above.
		btnSelectSites.setOnClickListener(null);
		btnSelectSites.setTextColor(0xff888888);
		btnSelectSites.setEnabled(false);

		if (btnExportDB != null) {
			btnExportDB.setOnClickListener(this);
			btnExportDB.setClickable(true);
			}
		if (btnImportDB != null) {
			btnImportDB.setOnClickListener(this);
			btnImportDB.setClickable(true);
			}

		// Clear-result is enabled only when the activity's result list has at least one entry.
		// Clear-bookmark is enabled when either favorites or Parola entries exist, so 0 favorites
		// and 2 Parola entries still enables it.
		btnClearResult.setEnabled((_main.aryList.size() >= 1) ? true: false);
		btnClearResult.setTextColor((_main.aryList.size() >= 1) ? 0xff000000: 0xff888888);
		Favori fav = new Favori(getActivity());
		fav.setAppName("Recipe Search for Android Phones");
		Parola parola = new Parola(getActivity());

		btnClearFav.setEnabled( (fav.getNumberOfFavorites() < 1 && parola.getNumberOfParola() < 1) ? false: true);
		btnClearFav.setTextColor((fav.getNumberOfFavorites() < 1 && parola.getNumberOfParola() < 1) ? 0xff888888: 0xff000000);
		
		labelVer=(TextView) getActivity().findViewById(R.id.labelVer);
		// The version label is the app name, " Ver.", the version, "Beta" in debug mode, then the
		// density string in parentheses. A long press on it shows the density as a toast in debug
		// mode.
		String verStr=getText(R.string.app_name)+" Ver."+MiscClass.getAppVer(getActivity());
		verStr+=(debuggable)?"Beta":"";
		verStr+="("+Libs.getScreenDensity(this)+")";
		labelVer.setText(verStr);
		labelVer.setLongClickable(true);
		labelVer.setOnLongClickListener(this);
		labelVer.setTextColor(Color.rgb(12, 0, 23));

		btnNotify = (Button) getActivity().findViewById(R.id.btnTest);
		rOn=(RadioButton) getActivity().findViewById(R.id.rOn);
		rOff=(RadioButton) getActivity().findViewById(R.id.rOff);
		rOn.setOnClickListener(this);
		rOff.setOnClickListener(this);
		// The radio state mirrors the stored notification setting read through PushNot.
		switchNotify(PushNot.isNotifyAllowed(getActivity()));
		btnNotify.setClickable(true);
		btnNotify.setOnClickListener(null);
		labelStat=(TextView) getActivity().findViewById(R.id.labelStat);
		labelStat.setText("");

		if(debuggable)Log.d(TAG, "labelver="+labelVer.getText());
		
		if(scroller!=null){
			scroller.setSmoothScrollingEnabled(true);
			scroller.fullScroll(ScrollView.FOCUS_UP);
			scroller.smoothScrollTo(0,0);
			}

		// The origin radios are bound only in debug mode; otherwise sOn and sOff stay null, and
		// their onClick cases check debuggable before touching them.
		if(debuggable){
			sOn=(RadioButton) getActivity().findViewById(R.id.sOn);
			sOff=(RadioButton) getActivity().findViewById(R.id.sOff);
			sOn.setOnClickListener(this);
			sOff.setOnClickListener(this);
			switchSET(Libs.isOriginLocal(_context));
			
			btnSET=(Button) getActivity().findViewById(R.id.btnSET);
			btnSET.setClickable(true);
			btnSET.setOnClickListener(null);
		}
			
	}
	

	/**
	 * Checks one radio and unchecks the other. The checked one is made unclickable, so a tap can
	 * only come from the opposite option and the same state is not saved twice.
	 */
	private void switchNotify(boolean f) {
		rOn.setChecked(f);
		rOff.setChecked(!f);
		rOn.setClickable((f) ? false : true);
		rOff.setClickable((f) ? true : false);
		}

	/**
	 * Debug-only test toast, shown when the app icon is clicked.
	 */
	private void onAppIconClick(View pv) {
	  if(!debuggable)
	    return;
      MiscClass.toast("test message", true, _context);
	}

	/**
	 * Yes clears both favorites and Parola entries, disables the button, refreshes the status
	 * label and then toasts; No only closes the dialog.
	 */
	private void onBtnClearFavClick(View v) {
		// メッセージ
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getResources().getString(
		R.string.title3clearBookMark));
		alert.setMessage(getResources().getString(
		R.string.msg3ClearBM));
		alert.setIcon(R.drawable.error);
		alert.setPositiveButton("Yes",
		new DialogInterface.OnClickListener() {public void onClick(DialogInterface di, int i) {
			Favori fav = new Favori(getActivity());
			fav.setAppName("Recipe Search for Android Phones");
			fav.clearFavorites();
			new Parola(_context).clearParola();
			btnClearFav.setEnabled(false);
			btnClearFav.setTextColor(0xff888888);
			labelStat.setText(MiscClass.getFavStat(getActivity()
			, R.string.statBookMark, R.string.statSearchOpt, R.string.statTag));
			msgbox(R.string.FavCleared);
		}
		});
		alert.setNegativeButton("No",
		new DialogInterface.OnClickListener() {public void onClick(DialogInterface di, int i) {}
		});
		alert.create().show();
	}
	
	/**
	 * Yes clears the activity's results and greys the button; it stays disabled until onStart
	 * recomputes its state from the list size.
	 */
	private void onBtnClearResultClick(View v) {
		// メッセージ
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getResources().getString(R.string.title4clearResult));
		alert.setMessage(getResources().getString(R.string.msg4ClearSR));
		alert.setIcon(R.drawable.error);
		alert.setPositiveButton("Yes",
		new DialogInterface.OnClickListener() {public void onClick(DialogInterface di, int i) {
			_main.clearResult();
			btnClearResult.setEnabled(false);
			btnClearResult.setTextColor(0xff888888);
			msgbox(R.string.ResultCleared);
			}
		});
		alert.setNegativeButton("No",
			new DialogInterface.OnClickListener() {public void onClick(DialogInterface di, int i) {}
			});
		alert.create().show();
		}

	/**
	 * Without write-storage permission this only requests it with code 1 and returns. The
	 * confirmation dialog appears on a later tap, once the permission is granted, and Yes starts
	 * exportingDB.
	 */
	private void onBtnExportClick(View v) {
		if (ContextCompat.checkSelfPermission(_main, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED ) {
			// 許可されて無い時の処理
			// パーミッションの許可を求めるダイアログを出す
			ActivityCompat.requestPermissions(_main, new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE}
			,1);
			return;
			}
		
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(getResources().getString(R.string.labelExportDB));
			alert.setMessage(getResources().getString(R.string.msgExportDB));
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int i) {
						exportingDB();
						}
					});
			alert.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int i) {}
					});
			alert.create().show();
		}
		
		/**
		 * Same flow as export, but checks read-storage permission and leads to importingDB on Yes.
		 */
		private void onBtnImportClick(View v) {
			if (ContextCompat.checkSelfPermission(_main, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED ) {
				// 許可されて無い時の処理
				// パーミッションの許可を求めるダイアログを出す
				ActivityCompat.requestPermissions(_main, new String[]{
								 Manifest.permission.READ_EXTERNAL_STORAGE}
					,1);
				return;
				}

			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(getResources().getString(R.string.labelImportDB));
			alert.setMessage(getResources().getString(R.string.msgImportDB));
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int i) {
						importingDB();
						}
					});
			alert.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int i) {}
					});
			alert.create().show();
		}
		
	
	/**
	 * Stops with a message when the network is unreachable; otherwise the support URL opens in the
	 * activity's overlay, tagged with this screen's name.
	 */
	private void onBtnSupportSiteClick(View v) {
		if(!MiscClass.networkReachable(_context)){
			_main.msgbox(getResources().getString(R.string.NetWorkUnreachable));
			return;
			}
		_main.dispOverLay(MiscClass.getSupportURL(getActivity())
			,"support site","SettingView",false,false);
	}

	/**
	 * Acts only when the density string contains "xxxhdpi": the view's parent row loses 11 px of
	 * height, e.g. 120 becomes 109. resizedParents.add returns false for a parent already shrunk,
	 * so repeated onStart calls, or two views sharing a parent, shrink it only once. A null view,
	 * density or parent ends the method.
	 */
	private void resetHeight(View v,String sc){
		if(v==null)
			return;
		if(sc==null)
			return;
		if(sc.contains("xxxhdpi")){
				ViewParent vp;
				vp=v.getParent();
				if(vp==null)
					return;
				View pv = (View)vp;
				ViewGroup.MarginLayoutParams prm = 
				(ViewGroup.MarginLayoutParams) pv.getLayoutParams();
				if(!resizedParents.add(pv))
					return;
				prm.height+=-10-1;
				pv.setLayoutParams(prm);
		}
	}

	/**
	 * Single click entry point for all buttons and radios registered in onStart, dispatched on
	 * view id. Most navigation and dialog buttons first call the activity's OffFocusFromSa_chi_bar
	 * before acting.
	 */
	@Override
	@SuppressLint("NonConstantResourceId")
	public void onClick(View v) {
		int vid=v.getId();

		switch (vid) {
			case R.id.btnClearFav:	_main.OffFocusFromSa_chi_bar();
				onBtnClearFavClick(v);
				break;
			case R.id.btnClearResult:	_main.OffFocusFromSa_chi_bar();
				onBtnClearResultClick(v);
				break;
			case R.id.btnTubeWord:	_main.OffFocusFromSa_chi_bar();
				_main.displayTubeWorld();
				break;

			case R.id.btnExportDB:	onBtnExportClick(v);
				break;
			case R.id.btnImportDB:	onBtnImportClick(v);
				break;

			case R.id.btnEditTag:		_main.OffFocusFromSa_chi_bar();
				onBtnEditTagClick(v);
				break;

			case R.id.btnSupportSite: _main.OffFocusFromSa_chi_bar();
				onBtnSupportSiteClick(v);
				break;
			case R.id.btnSelectSites: _main.msgbox("btnSelectSite");
				break;

			case R.id.btnGoPantry:
				_main.toast("GO PANTRY!",Boolean.FALSE);
				break;
			// Updates the radios first, then persists the choice through PushNot so the next
			// onStart reads it back.
			case R.id.rOn:
				switchNotify(true);
				// on時の処理
				SetpushNot(true);
				PushNot.setNotificationAllowed(true, _context);
				break;
			case R.id.rOff:
				switchNotify(false);
				SetpushNot(false);
				PushNot.setNotificationAllowed(false, _context);
				break;

			// The origin switch acts only in debug mode, storing the choice via
			// Libs.setOriginLocal.
			case R.id.sOn:
				if(debuggable){
				switchSET(true);
				Libs.setOriginLocal(true, _context);
					}
				break;
			case R.id.sOff:
				if(debuggable){
				switchSET(false);
				Libs.setOriginLocal(false, _context);
				}
				break;
			case R.id.settingAppIcon:
				if(debuggable)
				onAppIconClick(v);
				break;
			case R.id.btnBack:	_main.openOptionsMenu2(v);
				break;
			}// switch
	}// onclk

	/**
	 * Returns false in every case, so the long press is never reported as consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(!debuggable)
			return false;
		String buf=Libs.getScreenDensity(this);
		msgbox2(buf);
		return false;
	}

	protected void alerting(String msg){
	}

	private void onBtnEditTagClick(View v) {
		_main.displayEditTag();
	}

	  /**
	   * Same exclusive-radio pattern as switchNotify, applied to the origin pair; sOn and sOff
	   * must already be bound, which happens only in debug mode.
	   */
	  private void switchSET(boolean f){
    	sOn.setChecked(f);
    	sOff.setChecked(!f);
    	sOn.setClickable((f)?false:true);
    	sOff.setClickable((f)?true:false);
    	
    }
    
    /**
     * Short toast. The msgbox overloads show long toasts, and the int one takes a string resource
     * id.
     */
    private void msgbox2(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	private void msgbox(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	private void msgbox(int sid){
		Toast.makeText(getActivity(), sid, Toast.LENGTH_LONG).show();
	}

	/**
	 * Cancellation only writes a log line, and only in debug mode.
	 */
	public void DialogDoneCancel(final String flag, int dialogType) {
		if (debuggable)
			Log.d(TAG, "cancelled");
	}

	/**
	 * Debug only. For DIALOG_1 and DIALOG_2, flag must hold a date written as 20yy-mm-dd (month
	 * starting 0 or 1, day starting 0 to 3) and a 1–3 digit count, separated by a comma, in either
	 * order. For example, "12 , 20yy-mm-dd" yields count 12 from group 1 and the date from group
	 * 2.
	 */
	public void DialogDoneOK(String flag, int dialogType) {
		if (!debuggable)
			return;
		switch (dialogType) {
			case DIALOG_1:
			case DIALOG_2:
				// 完了
				// accepts "date,count" or "count,date"
				String date1 = MiscClass.getFindString("\\s*(20\\d\\d-[01]\\d-[0123]\\d)\\s*,\\s*(\\d{1,3})\\s*", flag.trim(), 1);
				String count = "";
				// A null from the date-first pattern is taken as no match, so the count-first
				// pattern is tried next with its group numbers swapped.
				if (date1 != null) {
					count = MiscClass.getFindString("\\s*(20\\d\\d-[01]\\d-[0123]\\d)\\s*,\\s*(\\d{1,3})\\s*", flag.trim(), 2);
					}
				else {
					date1 = MiscClass.getFindString("\\s*(\\d{1,3})\\s*,\\s*(20\\d\\d-[01]\\d-[0123]\\d)\\s*", flag.trim(), 2);
					if (date1 != null) {
						count = MiscClass.getFindString("\\s*(\\d{1,3})\\s*,\\s*(20\\d\\d-[01]\\d-[0123]\\d)\\s*", flag.trim(), 1);
						}
					}
				// チェック
				if (date1 == null || date1.equals("") || count == null  || count.equals("")) {
					// A missing or empty date or count ends the method with an error toast.
					msgbox("エラー");
					return;
					}
				 {
						// Hyphens become slashes, and the text is parsed with the default-locale
						// date format; a parse failure toasts the offending date and stops.
						DateFormat df=DateFormat.getDateInstance();
						try {
							df.parse(date1.replace("-","/").trim());
							}
						catch (Exception e) {
								msgbox("date format Error="+date1);
							return;
							}
					}
				break;
      default:
				Log.d(TAG, flag + "=" + dialogType);
				break;
			}
		}
}
