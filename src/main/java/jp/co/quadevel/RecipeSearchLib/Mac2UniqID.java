/*
 * Derives a device identifier by MD5-hashing the Wi-Fi MAC address joined with a fixed salt, and
 * can reshape the hex digest into a 40-digit decimal string. getUniqID10FromMac calls
 * getUniqIDFromMac, which calls getMac, so each call recomputes the value from the current Wi-Fi
 * info and nothing is cached.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Scanner;

public class Mac2UniqID {

	static public final String TAG = "Mac2UniqID";
	static public final String __SALT__ = "SALT_PLACEHOLDER";
	
	// builds a 40-digit decimal ID from four overlapping 8-hex-digit windows of the hashed ID
	public static String getUniqID10FromMac(Context context){
		
		StringBuffer result = new StringBuffer("");
		String UniqIDStr = getUniqIDFromMac(context);
		
		for(int i = 0 ; i < 4 ; i++){
			// The windows start at hex offsets 0, 4, 8 and 12 and each spans 8 characters, so only
			// the first 20 characters are read; a window 0000001f parses to 31.
			Scanner s = new Scanner(UniqIDStr.substring(i*4,i*4+8));
			long lv = s.nextLong(16);
			// An 8-hex-digit value is at most 4294967295, so the 10-digit zero padding always
			// fits; 31 becomes 0000000031.
			result.append(String.format("%010d",lv));
		}
		
		return result.toString();
	}
	
    private static String getMac(Context context){
    	String result = "";
    	
		WifiManager wifiManeger = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo DeviceInfo = wifiManeger == null ? null : wifiManeger.getConnectionInfo();

		result = DeviceInfo == null ? null : DeviceInfo.getMacAddress();
		// A missing MAC, or a device without Wi-Fi, becomes twelve zeros, so the hash input is
		// never null.
		if(result == null || result.equals("")){
			result = "000000000000";
		}
		
		if(MiscClass.isDebuggable(context)){
			Log.d(TAG,"mac=" + result);
		}
		return result;
    }
    
    public static String getUniqIDFromMac(Context context){
    	
    	// step counter reported in the failure string
    	int iCtr = 0;
    	String result;
    	
    	try{
    		MessageDigest md = MessageDigest.getInstance("MD5");
    		iCtr = 1;

    		String data = getMac(context) + Mac2UniqID.__SALT__;
    		iCtr = 2;
    		byte[] bytes = data.getBytes();
    		iCtr = 3;
    		md.update(bytes);
    		iCtr = 4;

    		byte[] digest = md.digest();
    		iCtr = 5;
    		StringBuilder sb = new StringBuilder();
    		for (int i = 0; i < digest.length; ++i) {
    			// Masking with 0xFF keeps the byte non-negative, and no leading zero is added, so
    			// 0x0a contributes a and 0xff contributes ff.
    			sb.append(Integer.toHexString(digest[i] & 0xFF));
    		}
    		iCtr = 6;
    		result = sb.toString();

    	}catch (Exception e) {
    		// For example, failured0 means the MD5 digest could not be obtained.
    		result = "failured" + String.format("%d", iCtr);
    	}
    	
    	return result;    	
    }
}
