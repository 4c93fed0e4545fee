/*
 * Keeps a Firebase Cloud Messaging token in step with the device ID stored through PushNot, and
 * manages topic subscriptions and the app's notification channel. startGCm is the main entry: it
 * stores the Activity and debug flag in static fields, creates the channel on Android O and later,
 * subscribes or unsubscribes topics by the notify-allowed setting, and then fetches the token
 * asynchronously. That static state (gcm, activity, debuggable) is shared by the static helpers
 * and by the service instance that Firebase creates, so onNewToken and getDIDFromInstance use
 * whatever Activity startGCm stored last, and onDestroying clears it. The token is written from
 * onNewToken, getDIDFromInstance and registerInBackground, and each replaces the stored ID when
 * the new token differs from it.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.quadevel.RecipeSearchLib.GCMIntentCallBack;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.PushNot;

public class GCMIntentService extends FirebaseMessagingService {
    @SuppressLint("StaticFieldLeak")
	private static FirebaseMessaging gcm;
	private static final String TAG = GCMIntentService.class.getSimpleName();

    private static final String PROPERTY_APP_VERSION = "appVersion";
    
    /**
     * Topic names used by startGCm; they are not final, so other code in the package can reassign
     * them before startGCm runs.
     */
    static String TOPIC_RECIPESEARCH = "NoticeFromRecipeSearch";
	static String TOPIC_JP = "Japanese";
	static String TOPIC_EN = "English";
    static String TOPIC_DEBUG = "debug";
    static String TOPIC_NONDEBUG = "nondebug";
    static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

    @SuppressLint("StaticFieldLeak")
	private static Activity activity = null;
    private static GCMIntentCallBack parent = null;
    /**
     * Gates debug logging; startGCm, setDebuggable and the instance method Debuggable all write
     * this one static flag.
     */
    static Boolean debuggable=false;

    public static final String SENDER_ID_PHONE="YOUR_SENDER_ID";
    public static final String SENDER_ID_TAB="YOUR_SENDER_ID";

    public GCMIntentService(){
        super();
        Log.d(TAG,"construct w/o args");
    }
	
    /**
     * 端末がサポートされているかGooglePlayサービスが動作しているかを調べる
     */
    public static Boolean checkGCM(final Activity activity) {
    	// result starts true and only a non-zero status turns it false; gss starts at -1 so the
    	// debug log shows whether the status was read.
    	Boolean result=true; int gss=-1;
    	// The do/while(false) body runs exactly once.
    	do {
        	// Check device for Play Services APK.
			Context context=activity.getApplicationContext();
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        	gss = googleAPI.isGooglePlayServicesAvailable(context);
			// Zero means Play services are available. A user-resolvable status shows Google's
			// error dialog; any other status is mapped to a text and only logged. For example,
			// status 2 when not resolvable logs the "has been disabled" text. Both branches return
			// false.
			if (gss!=0) {
                if(googleAPI.isUserResolvableError(gss)){
                    googleAPI.showErrorDialogFragment(activity, gss, 10001);
				} else {
	    	    		String code="";
	    	    		if(1==gss){code="google Play services is missing on this device";}
	    	    		else if(18==gss){code="Google Play service is currently being updated on this device";}
	    	    		else if(3==gss){code="The installed version of Google Play services is out of date.";}
	    	    		else if(2==gss){code="The installed version of Google Play services has been disabled on this device.";}
	    	    		else if(9==gss){code="The version of the Google Play services installed on this device is not authentic.";}
	    	    		else code="unknown";
                        Log.d(TAG, "This device is not supported for GooglePlayServices:(" + code + ")");
    	    		}
                result=false;
            }
		} while (false);
		if(debuggable){Log.d(TAG,"gcmcheck result="+(result?"y":"n")+","+gss);}
		return result;
	}

    /**
     * Reads the String result of the task from FirebaseMessaging.getInstance().getToken() and
     * keeps the stored ID in step with it. A null or blank result leaves the stored ID untouched.
     */
    private void getDIDFromInstance() {
        // The complete listener does the work; the failure listener and the success listener only
        // log, the latter showing the stored ID.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // A failed task is logged with its exception, and the stored ID is not
                    // touched.
                    if (!task.isSuccessful()) {
                        Log.d(TAG+"/getDID", "not complete", task.getException());
                        return;
                    }
                    try {
                        String result = task.getResult();
                        if (debuggable) {
                            Log.d(TAG + "/getDID", "token=" + result + "," + result);
                        }
                        if (result == null || result.trim().equals("")) ;
                        else {
                            String storedToken = PushNot.getDID(activity);
                            if (debuggable) {
                                Log.d(TAG + "/getDID", "oldToken=" + storedToken);                            }
                            if (debuggable) {
                                Log.d(TAG + "/getDID", "newToken=" + result);
                            }
                            // An empty stored ID is always overwritten; otherwise the ID is
                            // written only on change. For example, stored "abc" and a new "abc"
                            // write nothing, while a new "xyz" replaces it.
                            if(storedToken.trim().equals("")) PushNot.setDID(result, activity);
							else {
								if(!result.equals(storedToken)) PushNot.setDID(result, activity);
							}
                        }
					}catch(Exception w) {
                        Log.d(TAG + "/getDID", "onCompleteError:" + w.getMessage(),w);
					}
            }
        }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG + "/getDID", "onFailureListener:" + e.getMessage(),e);
                }
            }
        ).addOnSuccessListener(new OnSuccessListener<String>() {
			@Override
			public void onSuccess(String o) {
				String regid = PushNot.getDID(activity);
				if(debuggable) {
					Log.d(TAG+"/getDID", "OnSuccessListener:"+regid+","+regid);
				}
			}
		});
    }

	/**
     * アプリ終了時に呼び出す
     */
    public static void onDestroying(Context context) {
        if(MiscClass.isDebuggable(context)) Log.d(TAG, "onDestroying");
        // Dropping both static references keeps the Activity from being held after the app closes.
        gcm = null;
    	activity = null;
    }
    /**
     * Registers the application with GCM servers asynchronously.
     * 
     * @param context appContext
     */
    public static Boolean registerGCM2(Context context,Boolean isTablet) {
        // An empty stored ID means not registered yet. The method returns true when a background
        // registration was started and false when an ID already existed. registerInBackground only
        // starts an AsyncTask, so the ID read right after it is whatever is stored at that moment.
        String regId = PushNot.getDID(context);
        if (regId.equals("")) {
        	// Generate new registration ID and store it.
            registerInBackground(context, getSENDER_ID(isTablet));
            regId = PushNot.getDID(context);
            if(MiscClass.isDebuggable(context))Log.w(TAG,"new id="+regId);
            return true;
        } 
        if(debuggable) {Log.v(TAG,"Already registered:"+regId);}
        return false;
    }
    /**
     * Registers the application with GCM servers asynchronously.
     */
    private static void registerInBackground(final Context context,final String SENDER_ID) {
        // Tasks.await blocks and throws if called on the main thread, so the token is fetched in
        // doInBackground.
        new AsyncTask<Object,Object,String>() {
        	@Override
			protected String doInBackground(Object... params) {
                // msg stays null when the token is unchanged, and onPostExecute then logs nothing.
                String msg = null;
                try {
                	if (gcm == null) {
                		gcm = FirebaseMessaging.getInstance();
                	}
	                {
	                	String regid=Tasks.await(gcm.getToken());
	            	    String regid2=PushNot.getDID(context);
	            	    // The ID is stored only when the fetched token differs from the stored
	            	    // one; the message records both the new and the old value.
	            	    if (!regid2.equals(regid)) {
	            	    	if (regid2.equals("")&&debuggable) {Log.d(TAG,"not deleted due to null");}
	                        PushNot.setDID(regid, context);
	    	            	if (debuggable) {Log.d(TAG,"50");}
	            	    	PushNot.isNotifyAllowed(context);
	            	    	msg = "Device registered, registration ID=" + regid+"\n old="+regid2;
	            	    } else if(debuggable) Log.d(TAG,"DID not Changed="+regid);
	                }
	            } catch (Exception e) {
                    // Any exception, including a failed await, becomes an "Error :" message
                    // instead of ending the task.
                    msg = "Error :" + e.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                if (debuggable && msg != null) {
                    Log.d(TAG, msg);
                }
            }
        }.execute(null,null,null);
    }

	/**
	 * Creates the same channel as startGCm, with the channel ID from resources and a Japanese or
	 * English label chosen by language. Creating it again with an existing ID updates that
	 * channel's label instead of adding a second one.
	 */
	public static void setChannels(Context appContext) {
		Boolean debugFlag= MiscClass.isDebuggable(appContext);
		if(debugFlag) Log.d(TAG, "setChannels" +Build.VERSION.SDK_INT);

		int sdk = Build.VERSION.SDK_INT;
		// The manager is fetched and logged before the SDK check, but it is used only on O and
		// later.
		NotificationManager not=appContext.getSystemService(NotificationManager.class);
		if(debugFlag) Log.d(TAG, "not:" + not.toString());
        if (sdk >= Build.VERSION_CODES.O) {
			if(debugFlag) Log.d(TAG, "setChannels go");
			boolean japanese=MiscClass.isPrefLangJapanese();
			String channelID = appContext.getResources().getString(R.string.default_notification_channel_id);
			final String label_JA="レシピサーチからのお知らせ";
			final String label_EN="Notice From RecipeSearch";
			String label= japanese ? label_JA:label_EN;
			NotificationChannel channel = new NotificationChannel(channelID, label, NotificationManager.IMPORTANCE_LOW);
			not.createNotificationChannel(channel);
        }else{
			if(debugFlag) Log.d(TAG, "setChannels nogo");
		}
	}

    @Override
    public void onNewToken(String s) {
    	if (debuggable) Log.d(TAG+"/FIREBASE", "new Token = "+ s);

		String regid= PushNot.getDID(activity);
		String newToken=s;
		try {
			try {
				if(!PushNot.isNotifyAllowed(activity)) {
					if(debuggable) Log.d(TAG+"/FIREBASE", "new Token not allowed");
					return ;	// save IDしない
				}

				if (regid.equals("")) { PushNot.setDID(newToken, activity); }
				else {
					if (!regid.equals(newToken)) { PushNot.setDID(newToken, activity); }
				}
			}finally{}
		}catch(Exception e){ Log.e(TAG + "/onNewToken", "err:" + e.getMessage() + ","); e.printStackTrace(); }
	}

	public void startGCm(Activity activity) {
		// Assigns the static field, so the Activity is shared by every instance and by the static
		// methods.
		this.activity=activity;
		gcm = FirebaseMessaging.getInstance();
		final boolean japanese=MiscClass.isPrefLangJapanese();
		debuggable=MiscClass.isDebuggable(activity);

		final int sdk = Build.VERSION.SDK_INT;
		// Notification channels exist only from Android O, so earlier versions skip channel
		// creation.
		if (sdk >= Build.VERSION_CODES.O) {
			if (debuggable) Log.d(TAG, "setChannels go");

			String channelID = activity.getResources().getString(R.string.default_notification_channel_id);
			final String label_JA = "レシピサーチからのお知らせ";
			final String label_EN = "Notice From RecipeSearch";
			final String label = japanese ? label_JA : label_EN;
			NotificationChannel channel = new NotificationChannel(channelID, label, NotificationManager.IMPORTANCE_LOW);
			NotificationManager in = activity.getSystemService(NotificationManager.class);
			in.createNotificationChannel(channel);
		}
		if(PushNot.isNotifyAllowed(this.activity)) {
			gcm.subscribeToTopic(TOPIC_RECIPESEARCH);
			gcm.subscribeToTopic(japanese ? TOPIC_JP:TOPIC_EN);
			// When notifications are allowed, each language pair and each debug pair is split: the
			// selected name is subscribed and the other unsubscribed. For example, Japanese in a
			// non-debug build subscribes RecipeSearch, Japanese and nondebug, and unsubscribes
			// English and debug.
			gcm.unsubscribeFromTopic(!japanese ? TOPIC_JP:TOPIC_EN);

			gcm.subscribeToTopic(debuggable?TOPIC_DEBUG:TOPIC_NONDEBUG);
			gcm.unsubscribeFromTopic(!debuggable?TOPIC_DEBUG:TOPIC_NONDEBUG);
		}else{
			// When notifications are not allowed, all five topics are unsubscribed.
			gcm.unsubscribeFromTopic(TOPIC_RECIPESEARCH);
			gcm.unsubscribeFromTopic(TOPIC_EN);
			gcm.unsubscribeFromTopic(TOPIC_JP);
			gcm.unsubscribeFromTopic(TOPIC_DEBUG);
			gcm.unsubscribeFromTopic(TOPIC_NONDEBUG);
		}
		// The token fetch is started last, after the topic calls, and completes later on its
		// listeners.
		getDIDFromInstance();
	}

	public void unregister(Context context) {
        // A null context returns at once. Only the locally stored ID is cleared, and only when one
        // exists; topics and the Firebase token are left as they are.
        if (context == null) return;
        String regid = PushNot.getDID(context);
        if (regid != null && !regid.equals("")) {
        	PushNot.clearDID(context);
        }
    }
    private static SharedPreferences getGCMPreferences(Context context) {
        // Private preferences file named after this class's simple name.
        return context.getSharedPreferences(GCMIntentService.class.getSimpleName(), Context.MODE_PRIVATE);
    }

	protected static String getSENDER_ID(Boolean isTablet) {
		// Chooses the tablet sender ID when isTablet is true and the phone one otherwise.
		return isTablet ? SENDER_ID_TAB:SENDER_ID_PHONE;
	}

	public static void setDebuggable(boolean debuggable) {
		GCMIntentService.debuggable = debuggable;
	}

	public static void setParent(GCMIntentCallBack parent) {
		GCMIntentService.parent = parent;
	}

	public void Debuggable(boolean debuggable) {
		this.debuggable = debuggable;
	}


	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Only the sender from getFrom is logged; no notification is built here.
		Log.d(TAG,"intent="+remoteMessage.getFrom());
	}
}
