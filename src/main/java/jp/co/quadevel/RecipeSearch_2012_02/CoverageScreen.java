/*
 * Shows a waiting cover sheet over the main screen. The fragment inflates the waiting layout. Once
 * that view is in the activity, onStart looks up the cover sheet and the progress bar and
 * registers this fragment as their click listener. The sheet is always registered, so taps on it
 * are consumed; the progress bar is registered only in debuggable builds. The hosting activity
 * must be a RecipeSearchPhoneActivity, because onCreate casts to it.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jp.co.quadevel.RecipeSearchLib.MiscClass;

//**********************************************************
//	待機画面（カバーシート）
//**********************************************************
public class CoverageScreen extends Fragment implements View.OnClickListener{
	static final String TAG = "ScreenCover";
	private Context _context = null;
	private RecipeSearchPhoneActivity _main = null;
	private LinearLayout cs			= null;	// カバーシート
	private ProgressBar	actIndicator= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		// Under any other activity this cast throws ClassCastException.
		_main = (RecipeSearchPhoneActivity) getActivity();		// そのレンダリング時のメイン画面のアクティビティ
		_context = _main;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 待機画面のレイアウトを返す
		View root = inflater.inflate(R.layout.waiting, container, false);
		return root;
	}
	@Override
	public void onStart(){
		// **********************************************************************
		// フラグメントが開始されようとしている
		// **********************************************************************
		super.onStart();
		
		cs = (LinearLayout) getActivity().findViewById(R.id.coversheet);
		actIndicator = (ProgressBar) getActivity().findViewById(R.id.progressBar);
		actIndicator.setEnabled(true);

		cs.setOnClickListener(this);
		if(MiscClass.isDebuggable(_context)){							// デバッグ中だけインジケータにリスナ登録
			actIndicator.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Only a view with this ID unloads the top screen; taps on the cover sheet fall to the
		// default branch and do nothing.
		case R.id.actIndicator:
			// デバッグ中だけクリックされたらメイン画面へ戻る
			_main.unloadTop();
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		actIndicator.setEnabled(true);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
