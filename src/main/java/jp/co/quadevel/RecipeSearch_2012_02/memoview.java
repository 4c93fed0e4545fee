/*
 * Fragment that edits the comment attached to one saved favorite, identified by fav_id. The host
 * supplies the parent activity, the favorite id and optionally a FavView through setParent,
 * setFavID and setFavView before the fragment starts. onStart binds the views, loads the
 * favorite's title, description and comment through Favori, and fills the form. The edit button
 * writes the memo back with setFavComment and records the result in UpdateFlag, and onDestroy uses
 * that flag to refresh the FavView list.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.quadevel.RecipeSearchLib.Favori;
import jp.co.quadevel.RecipeSearchLib.MiscClass;

public class memoview extends Fragment implements View.OnClickListener, MenuItem.OnMenuItemClickListener {
	/** TAG */
    private static final String TAG = "memoview"; //$NON-NLS-1$
    //コントロール
    private Button btnBack,btnEdit;
    private TextView lblTitle,lblDesc;
    private EditText memo = null;
	// パラメータ
	   public  int  fav_id = -1;
	    private boolean debuggable = false;
	    private boolean ja = false;
	    private Bundle bndl = null;
		private RecipeSearchPhoneActivity _parent = null;

	    public FavView favview = null;

	    
		/**
		 * メールで送信
		 */
		private void sendMail() {
			Intent myIntent = new Intent();
			ContentValues	x = this.x;
			String subject = "";
			if ( x == null) return;
				subject += (x.containsKey("title")? x.getAsString("title"):"");
				String text = (x.containsKey("title")? x.getAsString("title"):"") + "\n";
				text += (x.containsKey("desc")? x.getAsString("desc"):"") + "\n";
				text += x.getAsString("url");
			myIntent.setAction(Intent.ACTION_SENDTO);
			myIntent.setData(Uri.parse("mailto: "));
			myIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
			myIntent.putExtra(Intent.EXTRA_TEXT,text +"\n-------------------------------------"+ (x.containsKey("comment")? x.getAsString("comment"):""));
			startActivity(myIntent);
			
		}

		/**
		 * Only the two buttons are handled; other views routed here, such as the title and
		 * description labels, fall through with no action.
		 */
		public void onClick(View v) {
	    	switch(v.getId()){
	    	case R.id.btnBacks:
	    		onBtnBackClick(v);
	    		break;
	    	case R.id.btnEdits:
	    		onBtnEditClick(v);
	    		break;
	    	}
		}

		/**
		 * メモを保存して帰る
		 */
		private void onBtnEditClick(View v) {
			// The soft keyboard is hidden both through the window input mode and directly from the
			// focused view, when there is one.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			View focused = getActivity().getCurrentFocus();
			if (focused != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
			// The fragment closes whether or not the save happened.
			if (memo != null){
				//書き込む
				if (fav_id >= 0){
					// setFavComment's boolean result is kept for onDestroy, which refreshes the
					// list only when it is true.
					UpdateFlag = (new Favori(getActivity())).setFavComment(memo.getText().toString(), fav_id);
				}
				else {
					_parent.msgbox("保存できません");
				}
			}
			else{
				_parent.msgbox("保存できません");
			}
			//off
	        _parent.unloadTop();
		}
		
		/**
		 * 戻る
		 */
		private void onBtnBackClick(View v) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			View focused = getActivity().getCurrentFocus();
			if (focused != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
	        _parent.unloadTop();

		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        // Saved InstanceのRestore
	        bndl = savedInstanceState;
	
			this.ja = MiscClass.isPrefLangJapanese();
			setHasOptionsMenu(true);
		    this.debuggable = MiscClass.isDebuggable(getActivity()); 
		    if (debuggable) Log.d(TAG,"onCreate");
		}
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

	        return inflater.inflate(R.layout.memoview, container, false);
		}
	    @Override
		public void onDestroy() {
			super.onDestroy();
	        if (debuggable)Log.d(TAG,"onDestroy");
			// The list refreshes only when a FavView was supplied and the save succeeded.
			if (favview != null && this.UpdateFlag) favview.renewList();
			System.gc();
		}
		
		boolean UpdateFlag = false; 

	    @Override
		public void onPause() {
			super.onPause();
		}


		@Override
		public void onResume() {
			super.onResume();
			Libs.setCrashUI("memoview/onResume");
			// _parent must already be set here, since both lifecycle methods call through it.
			_parent.OffFocusFromSa_chi_bar();
			_parent.offFocus2();
			
		 }

		@Override
		public void onStart() {
			super.onStart();
			Libs.setCrashUI2("memoview/onStart");
			btnBack = (Button) getActivity().findViewById(R.id.btnBacks);
			btnEdit = (Button) getActivity().findViewById(R.id.btnEdits);
			btnBack.setClickable(true);
			btnEdit.setClickable(true);
			btnBack.setOnClickListener(this);
			btnEdit.setOnClickListener(this);
						
			lblTitle = (TextView) getActivity().findViewById(R.id.lblTitle);
			lblDesc = (TextView) getActivity().findViewById(R.id.lblNotice);
			memo =  (EditText) getActivity().findViewById(R.id.memo);
			
			// Fields are cleared first, so nothing stale remains when no favorite is found and x
			// is null.
			lblTitle.setText("");
			lblDesc.setText("");
			lblDesc.setBackgroundColor(Color.WHITE);
			lblTitle.setBackgroundColor(Color.WHITE);
			memo.setText("");
			memo.setTextColor(Color.BLACK);
			lblTitle.setClickable(true);
			lblDesc.setClickable(true);
			lblTitle.setOnClickListener(this);
			lblDesc.setOnClickListener(this);
			//編集
			x = (new Favori(_parent)).getFavoriWithIndex(fav_id);
        	//取得してセット
			if (x != null){
        		if (x.containsKey("title")) lblTitle.setText(x.getAsString("title"));
        		if (x.containsKey("desc")) lblDesc.setText(x.getAsString("desc"));
        		if (x.containsKey("comment")) memo.setText(x.getAsString("comment"));
			}
			
		}

		void setFavID(int fav_id) {
			this.fav_id = fav_id;
			
		}

		public void setFavView(FavView favview) {
			// A null argument is ignored, keeping any view set earlier.
			if (favview != null) this.favview = favview;
		}
		
		private ContentValues x = null;

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Returning false leaves menu item clicks unhandled here.
			return false;
		}

		void setParent(RecipeSearchPhoneActivity parent) {
			// A null argument is ignored; this must run before onStart, which builds Favori from
			// _parent.
			if (parent != null) _parent = parent;
		}

}
