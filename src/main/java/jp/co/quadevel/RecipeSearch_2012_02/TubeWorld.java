/*
 * Edits the two keywords stored through CodeConvert, shown under a YouTube heading. onStart looks
 * up the views in the activity, wires the back and save buttons, and fills both fields from
 * GetKWY. Pressing save runs inputCheck on the trimmed fields. Only an empty result stores them
 * with setKWY and closes the screen through unloadTop; any other result is shown to the user as
 * the message.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.quadevel.RecipeSearchLib.CodeConvert;
import jp.co.quadevel.RecipeSearchLib.MiscClass;

public class TubeWorld extends Fragment implements View.OnClickListener {
	final String TAG = "TubeWorld";
	private RecipeSearchPhoneActivity _main;
	private Context _context;
	private EditText KW1;
	private EditText KW2;
	private ImageButton btnBack;
	private Button btnBack2;
	private Button btnSave;
	private LinearLayout underCoverT;

	private Boolean ja = true;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle mySavedState) {
    	super.onCreateView(inflater, container, mySavedState);
    	// Inflated without attaching, since the fragment manager adds the returned view to
    	// container itself.
    	View oView = inflater.inflate(R.layout.tubeworld, container,false);
    	return oView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(false);
		_main = (RecipeSearchPhoneActivity) this.getActivity();
		_context = this.getActivity();
		ja = MiscClass.isPrefLangJapanese();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		cv = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
    	// Only the back and save buttons are handled; btnBack2 is hidden and gets no listener.
    	switch (v.getId()) {
    		case R.id.btnBackT:
    			_main.unloadTop();
    			break;
    		case R.id.btnSave:
    	    	_main.OffFocusFromSa_chi_bar();
    			onBtnSaveClick(v);
    			break;
    	}


	}
	
    /**
     * Returns an empty string when the pair is valid and a message otherwise. Checks run in this
     * order: null or both blank; any half- or full-width space in either field; then either field
     * over 40 characters. For example, "beef stew" gets the one-keyword message, a 41-character
     * word gets the length message, and "" with "curry" passes.
     */
    private String inputCheck(String kw1,String kw2) {
            String msg = "Please input one keyword at least.";
            // 0) 両方nullまたは""の場合：キーワード入力を促すメッセージを返す
            if (kw1==null) return msg; // 一応セーフティ
            if (kw2==null) return msg; // 一応セーフティ
            kw1 = kw1.trim();
            kw2 = kw2.trim();
            if (kw1.equals("") && kw2.equals("")) return msg;
            // 1) 半角スペースまたは全角スペースが含まれる場合：キーワードとしては１つずつしかないようにすること
            if ( (kw1.contains(" ") || kw2.contains(" ")) 
            		|| (kw1.contains("　") || kw2.contains("　"))) {
                    msg = "Please only one keyword in each textbox.";
            } else {
                    // 2) 両方とも40文字以下であること
                if ( (kw1.length()>40 ) || (kw2.length()>40 )
                        ) {
                    msg = "please specify the keyword less than 40 characters.";
                } else {
                    msg = "";
                }
            }
            return msg;
    }

    
    /**
     * Created when needed, and set to null after reading in onStart and again in onDestroy.
     */
    private CodeConvert cv = null;
	private void onBtnSaveClick(View v) {
		String msg = inputCheck(KW1.getText().toString().trim(),
                        KW2.getText().toString().trim()
                        );
		if (!msg.equals("")) {
			_main.msgbox(msg);
		} else {
			if (cv==null)
				cv = new CodeConvert(_context);
			// The stored values are the trimmed text, the same text that was checked.
			cv.setKWY(KW1.getText().toString().trim(),
					KW2.getText().toString().trim());
			_main.unloadTop();
		}
	}

	@Override
    public void onResume() {
        super.onResume();
		Libs.setCrashUI("TubeWorld/onResume");
    	_main.OffFocusFromSa_chi_bar();
    	_main.offFocus2();
    }
    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onStop() {
    	super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
		Libs.setCrashUI2(TAG+"/onStart");
        // Views are found through the activity rather than the fragment's own view, so they must
        // be in the activity's view hierarchy by onStart.
        KW1 = (EditText) this.getActivity().findViewById(R.id.kw1);
        KW2 = (EditText) this.getActivity().findViewById(R.id.kw2);
        btnBack = (ImageButton) this.getActivity().findViewById(R.id.btnBackT);
        btnBack2 = (Button) this.getActivity().findViewById(R.id.btnBack2T);
        btnSave = (Button) this.getActivity().findViewById(R.id.btnSave);
        underCoverT = (LinearLayout) this.getActivity().findViewById(R.id.underCoverT);
        final LinearLayout header_stripe = (LinearLayout) this.getActivity().findViewById(R.id.header_stripe);
        // Clickable with no action, so touches on these areas are consumed there instead of
        // reaching views beneath.
        header_stripe.setClickable(true);
        header_stripe.setOnClickListener(null);
        underCoverT.setClickable(true);
        underCoverT.setOnClickListener(null);

        btnBack2.setVisibility(View.GONE);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        ((TextView) getActivity().findViewById(R.id.textView1T)).setText("Edit Keywords for YouTube");
        if (cv==null)
            cv = new CodeConvert(_context);
        // The returned array is read at index 0 and index 1 for the two fields.
        String[] kws = cv.GetKWY();
        cv = null;
        KW1.setText(kws[0]);
        KW2.setText(kws[1]);
    }
}
