// Stand-in for Firebase Messaging (RemoteMessage): a push message, made from a Bundle whose keys
// "from", "collapse_key", "sent_time" (ms), "ttl" (s), "title" and "body" fill its fields; the
// other string entries are its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public String getCollapseKey() {
		return bundle.getString("collapse_key");
	}

	public long getSentTime() {
		return bundle.getLong("sent_time");
	}

	public int getTtl() {
		return bundle.getInt("ttl");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<String, String>();
		for (String k : bundle.keySet())
			if (bundle.get(k) instanceof String && !k.equals("from") && !k.equals("collapse_key")
					&& !k.equals("title") && !k.equals("body"))
				data.put(k, bundle.getString(k));
		return data;
	}

	public Notification getNotification() {
		return bundle.containsKey("title") || bundle.containsKey("body") ? new Notification() : null;
	}

	public class Notification {
		public String getTitle() {
			return bundle.getString("title");
		}

		public String getBody() {
			return bundle.getString("body");
		}
	}
}
