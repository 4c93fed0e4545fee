/*
 * Turns each Firebase Cloud Messaging message into a status bar notification. onMessageReceived
 * passes every non-null message to generateNotification. That method returns early if PushNot says
 * notifications are off or if the message has outlived its TTL. Otherwise it takes the text from
 * the notification payload or the data field "message", picks a click command from the data keys
 * kw, in, qr and bc, and builds a recipeSearch: URI for kw and in only. The notification opens
 * RecipeSearchPhoneActivity, and it carries that URI as a VIEW action when one was built.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.PushNot;

public class GCMBroadCastReceiver extends FirebaseMessagingService {
	static String TAG =	 "GCMBroadCastReceiver";
	private void generateNotification(Context context, RemoteMessage _msg) {
		// **********************************************************************
		// ステータスバーに表示するプッシュ通知を生成し表示
		// **********************************************************************
		Log.d(TAG, "generateNotification");
		int icon		= R.drawable.warn4;			// ステータスバーに表示される小さいアイコン
		long when		= System.currentTimeMillis();
		boolean debuggable = MiscClass.isDebuggable(context);
		if(!PushNot.isNotifyAllowed(context)){
			if(debuggable) { Log.d(TAG,"PUSH NOT Allowed");}
			return;							// 許可されておらず
		}
		String clickurl = null;
		Notification notification = new Notification();
		Intent notificationIntent = new Intent(this, RecipeSearchPhoneActivity.class);

		String cmd = "";				// 便宜上のコマンド(クリックされた場合の)
		String arg = "";				// 便宜上のクリックされた場合の引数
		String kw=null,cm=null;
		String smalltitle = "";			// インテントに埋め込むステータスバーへのタイトル
		String bigtitle = null;			// サブタイトル
		boolean clearPrivNotifys = false;	// セットされていたら以前に起動されていた通知を消すべき
		// With a null message every value keeps its default: empty text, no command and the
		// default title.
		if(_msg!=null){
			if(_msg.getNotification()!=null) {
				RemoteMessage.Notification n = _msg.getNotification();
				if(n.getBody()!=null) {
					smalltitle = n.getBody().trim();			// ステータスバーに表示されるヘッダ
				}
				if(n.getTitle()!=null) {	
					bigtitle = n.getTitle().trim();
				}
			}
			String strKey = _msg.getCollapseKey();				// 収納名
			long timestamp = _msg.getSentTime();
			int ttl=_msg.getTtl();								// 秒単位
			Date now = new Date();
			// The TTL is in seconds and the sent time is in milliseconds; a message sent at T with
			// a TTL of 60 is dropped once the clock passes T+60000. The long multiplier keeps the
			// product from overflowing int.
			if(now.getTime()>(timestamp+ttl*1000L)){					// 期限切れだった
				if(debuggable) { Log.d(TAG,"ttl over abandoned:from:"+smalltitle+",ttl:"+ttl+",time:"+timestamp);}
				return;
			}
			if(debuggable && _msg.getNotification()!=null) { Log.d(TAG, _msg.getNotification().toString()); }
			if(debuggable) { Log.d(TAG,"from:"+smalltitle+",key:"+strKey+",time:"+timestamp); }

			Map maps = _msg.getData();
			if(debuggable){
				if(maps!=null){
					Log.d(TAG,"MAPS:" + maps.toString());
				}
			}
			// A "message" data value replaces the notification body as both the ticker and the
			// content text.
			if(maps!=null && maps.containsKey("message")){
				Object targetObj = maps.get("message");
				smalltitle = ((String)targetObj).trim();
			}
			if(maps!=null && maps.containsKey("kw")){
				Object targetObj = maps.get("kw");
				kw = (String)targetObj;
			}
			if(debuggable) { Log.d(TAG+"/cmd1=",(kw!=null?kw:"(null)"));}
			// Precedence is kw, then in, then qr, then bc: the first key found sets cmd, and a
			// message with none of them leaves cmd empty.
			if(kw!=null){
				cm = MiscClass.reformatKW(kw);
				cmd = "kw";										// 検索キーワード
			}else{
				if(maps.containsKey("in")){
					Object targetObj = maps.get("in");
					cm = (String)targetObj;
				}
				if(debuggable) { Log.d(TAG+"/cmd2=",(cm!=null?cm:"(null)"));}
			}
			if(cmd.equals("")){
				if(cm!=null){
					cmd = "in";								// インフォ表示
				}else{
					if(maps.containsKey("qr")){
						Object targetObj = maps.get("qr");
						cm = (String)targetObj;
					}
					if(debuggable) { Log.d(TAG+"/cmd3=",(cm!=null?cm:"(null)"));}
				}
			}
			if(cmd.equals("")){
				if(cm==null){
					if(maps.containsKey("bc")){
						Object targetObj = maps.get("bc");
						cm = (String)targetObj;
					}
					if(debuggable) { Log.d(TAG+"/cmd4=",(cm!=null?cm:"(null)"));}
					if(cm!=null){
						cmd = "bc";									// バーコードリーダー
					}
				}else{
					cmd = "qr";										// QRコード
				}
			}
			// arg is the reformatted keyword for kw and the raw value for in, qr and bc; cm is
			// then reused for the "ca" flag.
			arg = cm;
			if(debuggable){ Log.d(TAG,"GCM="+smalltitle+",cmd="+cmd+",arg="+arg);}
			if(maps.containsKey("ca")){
				cm = (String)maps.get("ca");
			}else{
				cm = null;
			}
			// Only the exact string "1" under "ca" clears earlier notifications before this one is
			// posted.
			clearPrivNotifys=cm!=null&&cm.equals("1");				// 以前の通知を全てクリアする
		}

		// For kw the URI is recipeSearch:q= followed by the reformatted keyword, and an empty
		// keyword gives no URI; for in it is always recipeSearch:info=y. The qr and bc commands
		// build no URI, so their notification just opens the activity.
		if(!cmd.equals("")){
			// クリック時のインテントURL
			if(cmd.equals("kw")){
				
				if(!arg.equals("")){
					String es = "recipeSearch";
					clickurl = es+":"+"q="+arg;
				}
			}else if(cmd.equals("in")){
				String es = "recipeSearch";
				clickurl = es+":"+"info=y";
			}
		}

		NotificationManager notiMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		if(clearPrivNotifys){
			notiMgr.cancelAll();							// 以前の通知を全て消す
		}
		
		notification.icon = icon;
		notification.when = when;
		notification.tickerText = smalltitle;
		if(bigtitle==null || bigtitle.equals("")){		
			bigtitle = context.getString(R.string.NoticeFromRecipeSearch);
		}

		notificationIntent = new Intent(context, RecipeSearchPhoneActivity.class);	
		// With CLEAR_TOP and SINGLE_TOP, an already running RecipeSearchPhoneActivity is brought
		// forward and receives the intent instead of a new instance being stacked.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);	// フラグ重要
		String type = "android.intent.action.VIEW";
		if(clickurl!=null && !clickurl.trim().equals("")){
			notificationIntent.setAction(type);
			notificationIntent.setData(Uri.parse(clickurl));
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		Notification.Builder builder = null;
		// From API 26 a notification must name a channel; here the channel ID is read from a
		// string resource.
		if(Build.VERSION.SDK_INT >= 26) {
			builder = new Notification.Builder(context,context.getResources().getString(R.string.default_notification_channel_id));
			builder.setBadgeIconType( Notification.BADGE_ICON_SMALL )	;						// バッジアイコン(小)
		}else {
			builder = new Notification.Builder(context);
		}
		builder.setContentIntent(contentIntent);
		builder.setTicker(smalltitle);
		builder.setContentTitle(bigtitle);
		builder.setContentText(smalltitle);
		builder.setSmallIcon(R.drawable.warn4);
		builder.setWhen(when);
		builder.setDefaults(17);
		builder.setPriority(Notification.PRIORITY_DEFAULT);
		builder.setAutoCancel(true);
		builder.setColor(ContextCompat.getColor(context, R.color.accent_alpha26));

		// Math.random()*100 truncated to int gives an ID from 0 to 99.
		int notifyID = (int)(Math.random()*100);	// 通知ごとに別のIDにする
		notification = builder.build();
		notiMgr.notify(notifyID, notification);
	}
	@Override
	public void onMessageReceived(RemoteMessage msg) {
		// *******************************************************************
		// プッシュメッセージを受信したら通知を生成する
		// *******************************************************************
		boolean debuggable = MiscClass.isDebuggable(this);
		Log.d(TAG, "debuggable="+(debuggable?"Y":"N"));
		if(debuggable && (msg!=null)) Log.d(TAG, "intent="+msg.toString());
		if(msg!=null){
			generateNotification(this,msg);
		}
		super.onMessageReceived(msg);
	}
}
