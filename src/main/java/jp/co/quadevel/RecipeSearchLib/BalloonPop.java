/*
 * Shows one drawable centered on a translucent dark layer that fills the screen and is built in
 * code. Tapping either the layer or the image pops the activity's fragment back stack. setImage
 * may be called before the view exists: the id is stored and applied in onCreateView. Debug
 * logging follows the app's debuggable flag, which is read in onCreate.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BalloonPop extends Fragment implements View.OnClickListener {
	private Boolean	 debuggable  =true;
	private final String TAG = "BalloonPop";
	private Context _context =null;
	private LinearLayout rootLayout =null;
	private int imageResId = 0;
	private ImageView img =null;
	/**
	 * ARGB black with alpha 0x66, about 40% opaque.
	 */
	private final int back= 0x66000000;



	@Override public void onClick(View v)
	{
		unload();
	}

	/**
	 * Returns false when the package info lookup fails, which turns logging off.
	 */
	private boolean isDebuggable(Context context)	{
		   int flag = 0;
		   try {
		       flag = context
		               .getPackageManager()
		               .getApplicationInfo(context.getPackageName(), 0).flags;
		   } catch (Exception e) {
			   if (e.getMessage()!=null){
		        Log.e(TAG, "debuggable error=" + e.getMessage().toString());
			   } else {
				   Log.e(TAG, "Debuggble error!!");
			   }
		      return false;
		   }
		   return (0 != (flag & ApplicationInfo.FLAG_DEBUGGABLE));
		}


    private void  unload(){
    	if (debuggable) Log.d(TAG, "unload");
    	// Pops the top back-stack entry, so it removes this fragment only if its transaction was
    	// added to the back stack and is on top.
    	getActivity().getFragmentManager().popBackStackImmediate();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
		// onCreateView builds its views with this context, which the fragment lifecycle sets here
		// first.
		_context = getActivity();
		debuggable = isDebuggable(_context);
		if (debuggable)Log.d(TAG, "onCreate");
	}
	 @Override
	 public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	    {
		 if (debuggable)Log.d(TAG, "onCreateView");
         // FILL_PARENT behaves the same as MATCH_PARENT.
         int w = LinearLayout.LayoutParams.FILL_PARENT;
         int h = LinearLayout.LayoutParams.FILL_PARENT;

         //　コードでビューを生成
         rootLayout = new LinearLayout(_context);
         rootLayout.setLayoutParams(new ViewGroup.LayoutParams(w, h));
         rootLayout.setOrientation(LinearLayout.VERTICAL);
         rootLayout.setBackgroundColor(back);
         rootLayout.setVisibility(View.VISIBLE);
         LinearLayout.LayoutParams laytout= new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.MATCH_PARENT,
                 LinearLayout.LayoutParams.MATCH_PARENT);
         laytout.gravity=Gravity.CENTER|Gravity.CENTER_HORIZONTAL;
         img = new ImageView(_context);
         img.setImageResource(imageResId);
         img.setLayoutParams(laytout);
         img.setVisibility(View.VISIBLE);
         // CENTER draws the image at its own size without scaling, cropping it if it is larger
         // than the view.
         img.setScaleType(ImageView.ScaleType.CENTER);
         // A clickable root consumes every tap on the overlay, so views underneath receive none.
         rootLayout.setClickable(true);
         img.setClickable(true);
         rootLayout.setOnClickListener(this);
         img.setOnClickListener(this);
         rootLayout.addView(img);
         return rootLayout;
	    }
	@Override
	public void onDestroy()
	    {
		 if (debuggable)Log.d(TAG, "onDestroy");
	        super.onDestroy();
	     }
	@Override
	public void onPause() {
		 if (debuggable)Log.d(TAG, "onPause");
         // Only a hint to the runtime; collection is not guaranteed.
         System.gc();
        super.onPause();
    }
	@Override
	public void onResume() {
		 if (debuggable)Log.d(TAG, "onResume");
		super.onResume();
	}
	@Override
	public void onStart() {
		super.onStart();
		 if (debuggable)Log.d(TAG, "onStart");
	}
	 public void setImage(int imgID)
	    {
		 if (debuggable)Log.d(TAG, "imgID=" + imgID);
		 imageResId = imgID;
		 // Updates the view right away once onCreateView has built it.
		 if (img!=null)img.setImageResource(imgID);
	    }
}
