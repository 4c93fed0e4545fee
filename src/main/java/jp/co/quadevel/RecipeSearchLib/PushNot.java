/*
 * Keeps push settings as preference strings through MiscClass. The allowed flag is stored as "1"
 * or "0" and reads as allowed when never set; the device id reads as "" when absent.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;

/**
 * Push notification settings kept in the preferences: whether the user allows them, and the
 * device id the push service gave.
 */
public class PushNot {
	private static final String DEF_NOTIFY_ALLOWED = "PushNotifyAllowed";
	private static final String DEF_DID = "PushDID";

	public static boolean isNotifyAllowed(Context context) {
		// Any stored value other than "1" reads as not allowed.
		return MiscClass.GetXXX(DEF_NOTIFY_ALLOWED, "1", context).equals("1");
	}

	public static void setNotificationAllowed(boolean allowed, Context context) {
		MiscClass.SetXXX(allowed ? "1" : "0", DEF_NOTIFY_ALLOWED, context);
	}

	public static String getDID(Context context) {
		return MiscClass.GetXXX(DEF_DID, "", context);
	}

	public static void setDID(String did, Context context) {
		MiscClass.SetXXX(did, DEF_DID, context);
	}

	public static void clearDID(Context context) {
		MiscClass.ClearXXX(DEF_DID, context);
	}
}
