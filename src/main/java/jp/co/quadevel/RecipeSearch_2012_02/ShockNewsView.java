/*
 * Shows a news list inside the FavView list screen, with the favorite-only buttons hidden. Each
 * onStart starts a GetShockNews fetch with this fragment as its callback. onGetShockNewsDone
 * replaces aryList with the non-null rows, sets the header and update time, and binds a new
 * adapter. onGetShockNewsFailure shows a toast and calls main.unloadAll(). setFav reads aryList by
 * row position to save one item as a favorite, so it works on the rows from the last successful
 * fetch.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.quadevel.RecipeSearchLib.Favori;
import jp.co.quadevel.RecipeSearchLib.GetShockNews;
import jp.co.quadevel.RecipeSearchLib.GetShockNewsCallback;
import jp.co.quadevel.RecipeSearchLib.MiscClass;

public class ShockNewsView extends FavView implements GetShockNewsCallback {
	static private String TAG = "ShockNewsView";
	/**
	 * 「速報」ニュース画面
	 */
	private Context __context = null;
	private  boolean inAdFlag = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already true while the base's onCreate runs;
		// onStart sets it again before its own super call.
		hasSubClass = true;
		super.onCreate(savedInstanceState);
		if (debuggable) Log.d(TAG, "onCreate");
		showUnderlyingAdv = false;
		// Kept so that the adapter built in onGetShockNewsDone still has a context if the callback
		// arrives while getActivity() returns null.
		__context = getActivity();
	}

	@Override
	public void onDestroy() {
		if (debuggable) Log.d(TAG, "onDestroy");
		super.onDestroy();
		inAdFlag = false;
	}

	@Override
	public void onGetShockNewsDone(ContentValues[] result, String strLastUpdated) {
		if (debuggable) Log.d(TAG,"onGetShockNewsDone");
		if (debuggable && result.length>0) {
			final ContentValues l = result[0];
			Log.d(TAG+"/GeShockNewsDone","result="+l.toString());
		}
		// Drops the rows from the previous fetch before the new ones are taken.
		if (aryList != null) {
			for (int i=0;i<aryList.length;i++) {
				aryList[i] = null;
			}
			aryList = null;
		}
		// The new array copies the row references, leaving out the null rows of blank feed lines,
		// so later changes to the caller's array do not change the length or order of aryList.
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		for (ContentValues row : result) if (row != null) rows.add(row);
		aryList = rows.toArray(new ContentValues[0]);
		// The header, update time and adapter are replaced only when the list view exists. aryList
		// is updated either way, so setFav works on the new rows even when the screen was not
		// bound.
		if (hasSubClass && (listvw != null)) {
			nophotoid = R.drawable.foodnews;
			// getResources() needs the fragment to be attached, so when it is not, the title falls
			// back to a literal chosen by ja.
			textView1.setText(isAdded() ?  getResources().getString(R.string.shocknews) : (ja ? "食ニュース":"Food NEWS"));
			labelTags.setText(MiscClass.getDateTimeFromUTC(strLastUpdated));
			textView1.setGravity(Gravity.CENTER);
			arys = new ArrayList<ContentValues>();
			arys.addAll(Arrays.asList(aryList));
			// The adapter reads arys, a list separate from aryList, and gets this fragment as
			// _parent.
			FavView.listingAdaptor adapter = new FavView.listingAdaptor((getActivity()==null ? __context : getActivity()), R.layout.row_bookmark, arys);
			adp = adapter;
			adapter._parent = this;
			listvw.setAdapter(adapter);
		}
	}

	@Override
	public void onGetShockNewsFailure(ContentValues[] result, String strLastUpdated) {
		if (debuggable) Log.d(TAG,"onGetShockNewsＦａｉｌｕｒｅ");

		// Without main, nothing is shown or unloaded; with it, the failure shows the fetchFailure
		// toast and then calls unloadAll().
		if (main!=null) {
			Toast.makeText(main.__context, R.string.fetchFailure, Toast.LENGTH_LONG).show();

			main.unloadAll();
		}
	}

	@Override
	public void onPause() {
		if (debuggable) Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (debuggable) Log.d(TAG, "onResume");
		// Analytics calls are made only when the wrapper exists; tracking is restarted if it has
		// stopped, before the event and screen name are sent.
		if (ganWrap!=null) {
			if (!ganWrap.isTracking()) {
				ganWrap.start();
			}
			ganWrap.sendTrackEvent("start", " "," ",0,"ShokuNews");
			ganWrap.sendScreenName("News_Detail", main);
		}
	}

	@Override
	public void onStart() {
		hasSubClass = true;
		listingType = 1; // 1:速報
		super.onStart();
		Libs.setCrashUI2(TAG+"/onStart");
		if (debuggable) Log.d(TAG, "onStart");
		// Favorite用ボタンの無効化・非表示
		btnFilter.setVisibility(View.GONE);
		btnFilter.setEnabled(false);
		btnFilter.setOnClickListener(null);

		btnFavView.setVisibility(View.GONE);
		btnFavView.setEnabled(false);
		btnFavView.setOnClickListener(null);

		btnPavView.setVisibility(View.GONE);
		btnPavView.setEnabled(false);
		btnPavView.setOnClickListener(null);

		btnEdit.setVisibility(View.GONE);
		btnEdit.setEnabled(false);
		btnEdit.setOnClickListener(null);

		// A new fetch starts on every onStart, so returning to the screen reloads the list;
		// results come back through the two callbacks above.
		new GetShockNews(main, this).GetShocks();
		inAdFlag = false;
	}

	@Override
	public void onStop() {
		if (debuggable) Log.d(TAG, "onStop");
		super.onStop();
	}
	
	@Override
    protected void setFav(int position) {
		int i = R.string.RegisteredNG;
        // A position outside aryList, for example 3 when there are three rows, shows the failure
        // toast and saves nothing.
        if (position<0 || position>=aryList.length) {
        	if (main!=null) MiscClass.toast(main.getResources().getString(i),true,main);
        	return;
        }
        if (debuggable) Log.d(TAG,"setFav");
        Favori fav = new Favori(main);
        ContentValues row = aryList[position];
        
        // Missing keys become empty strings, and the last argument is always empty.
        int rx = fav.SetFavoriteMisc(
        		row.containsKey("title") ? row.getAsString("title") : "",
        	    row.containsKey("url") ? row.getAsString("url") : "",
        	    row.containsKey("image") ? row.getAsString("image") : "",
        	    row.containsKey("desc") ? row.getAsString("desc") : "",
        	    ""
    	);
        // Any negative result means failure; zero or more shows the success message.
        if (main!=null) MiscClass.toast(main.getResources().getString(rx<0 ? i : R.string.RegisteredOK),true,main);
    }
	
}
