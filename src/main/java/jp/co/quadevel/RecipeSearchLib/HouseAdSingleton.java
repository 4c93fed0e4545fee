/*
 * Lazily creates one shared, disabled ImageButton of 728×90 pixels with no click listener. It is
 * built from the application context of the first Activity passed to getInstance, and later calls
 * ignore their argument and return the same instance.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class HouseAdSingleton {
    //シングルトン
    private static HouseAdSingleton instance = null;
    private static ImageButton banners = null;
    public static final int width = 728;
    private final int height = 90;
    private HouseAdSingleton(Activity act)
    {
        initialize(act);
    }
    public static HouseAdSingleton getInstance(Activity act)
    {
        if(instance == null)
        {
            instance = new HouseAdSingleton(act);
        }
        return instance;

    }
    private void initialize(Activity act)
    {
        // Uses the application context rather than the Activity, so the static button holds no
        // reference to that Activity.
        banners = new ImageButton(act.getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        banners.setLayoutParams(params);
        banners.setOnClickListener(null);
        banners.setEnabled(false);
    }

    public ImageButton getView()
    {
        return banners;
    }
}
