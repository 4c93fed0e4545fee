// Stand-in for Google Play services base (GoogleApiAvailability): asks the device whether the
// Google Play services package is installed. It has no Play Store to mend a missing one, so no
// error counts as user-resolvable and no dialog is shown.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
	private static final int SUCCESS = 0, SERVICE_MISSING = 1;

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		try {
			// Only the package's presence counts; the real check also reports disabled or outdated
			// services.
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return SERVICE_MISSING;
		}
	}

	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
		return false;
	}
}
