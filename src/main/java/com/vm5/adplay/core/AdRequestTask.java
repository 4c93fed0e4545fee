/*
 * Requests an ad for the controller's current placement and turns the server's answer into
 * controller state or an error. run reads the app id, key, placement, device id, mock flag and
 * session id from the controller, so that field must be set first. On success the parsed response
 * is stored on the controller and onAdReceived continues preparation. On either failure path the
 * listener gets an error code and the controller is reset to state 0.
 */
package com.vm5.adplay.core;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.vm5.adplay.AdplayErrorCode;
import com.vm5.network.AdplayRequestClient;
import com.vm5.utils.AdLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class AdRequestTask implements Runnable {
	/**
	 * Must be assigned before run, since every step reads its fields and analytics.
	 */
	AdplayCentralController controller;

	@Override
	public void run() {
		controller.mAnalytics.reportState(controller
				.context, "ad_request");
		AdplayRequestClient.reportAdEvent(controller.mMockMode, controller.context,
				controller.mAppId, controller.mAppKey, controller.mPlacement, controller.mDeviceId,
				controller.mAnalytics.getSessionId(),
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String fmessage, Throwable ex) {

						// This failure carries no JSON body, so no server message is available:
						// the reason is always "null-response" and the code is always
						// ERR_SERVER_ERROR.
						AdLog.logErrorTagged(
								"AdplayCentralController",
								"AdplayRequestClient request failed: "
										+ statusCode);
						
						controller.mAnalytics.sendStateReason(controller.context,
								"prepare_server_error", "null-response");
						controller.notifyError(controller.mPlacement, AdplayErrorCode.ERR_SERVER_ERROR);
						controller.resetInitState();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable ex, JSONObject msg) {
						AdLog.logErrorTagged("AdplayCentralController",
								"AdplayRequestClient request failed: "
										+ statusCode + ": " + msg);
						
						// Stays "null-response" when msg is null or has no readable "message", and
						// such a reason falls to ERR_SERVER_ERROR below.
						String reason = "null-response";
						
						if (msg == null) {
							controller.mAnalytics.sendStateReason(controller.context,
									"prepare_server_error",
									"null-response");
						} else {
							try {
								reason = msg.getString("message");
							} catch (JSONException e) {
							}
							controller.mAnalytics.sendStateReason(controller.context,
									"prepare_server_error",
									reason);
						}
						
						
						// Only exact message text is matched: "fail to request vm" gives
						// ERR_NO_VM, the four refusal texts give ERR_BAD_REQUEST, and anything
						// else gives ERR_SERVER_ERROR.
						if (reason.equals("fail to request vm")) {
							controller.notifyError(controller.mPlacement, AdplayErrorCode.ERR_NO_VM);
						} else if (reason.equals("this ad is expired") || 
								reason.equals("Sig-v1 auth failed: invalid signature. refuse to generate trial") ||
								reason.equals("Sig-v1 auth failed: invalid user id. refuse to generate trial") ||
								reason.equals("you do not have this ad")) {
							controller.notifyError(controller.mPlacement, AdplayErrorCode.ERR_BAD_REQUEST);
						} else {
							controller.notifyError(controller.mPlacement, AdplayErrorCode.ERR_SERVER_ERROR);
						}
						controller.resetInitState();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						AdLog.logDebugTagged("AdplayCentralController",
								"AdplayRequestClient request success: "
										+ response.toString());
						// The response is not validated here; onAdReceived rejects one that lacks
						// required fields.
						controller.mResponse = new AdplayResponse(response);
						controller.onAdReceived();
					}

				});
	}

}
