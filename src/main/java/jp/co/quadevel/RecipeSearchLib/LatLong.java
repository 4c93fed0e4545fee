/*
 * Returns a two-element array of hard-coded values, choosing one pair when the app is debuggable
 * and the other pair otherwise. The other methods request nothing and always report FALSE.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;

public class LatLong {
	
	private static final String TAG = "latlong";
	
	public static double[] getLatLong(Context context){
		double geoinfo[]={0,0};

		// debug builds use a fixed dummy location
		Boolean bUseDummy = MiscClass.isDebuggable(context);

		geoinfo[0] = bUseDummy?35.677345541 : 
							   35.6892495945;

		geoinfo[1] = bUseDummy?139.6690730686 : 
				   			   139.7019910907;

		

		return geoinfo;
	}
	
	
    public static void requestLocationUpdate(Context context){
           MiscClass.isDebuggable(context);
     }
    
    public static Boolean isLocSearviceAvailable(){
           
    		return Boolean.FALSE;
    }
    
    public static Boolean isUserProhibitedLocationSearvice(){
    	return Boolean.FALSE;
    }

}
