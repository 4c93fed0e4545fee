/*
 * Declares four callbacks, each given the application Context, for registration, unregistration, a
 * received Intent and an error identifier.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.content.Intent;

public interface GCMIntentCallBack {
	void GCMRecievedRegistered(Context appContext, String registrationId);
	void GCMRecievedUnRegistered(Context appContext, String registrationId);
	void GCMRecievedMessage(Context appContext, Intent intent);
	void GCMRecievedError(Context appContext, String errorId);
}
