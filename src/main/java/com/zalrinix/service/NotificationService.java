/*
 * Receives each notification posted to this listener, splits its ticker text at the first colon
 * into a sender and a message, and broadcasts them as the extras "address" and "body" on a
 * Constants.NOTIFITUCATION_IN intent. Notifications with no ticker text or no colon send nothing.
 */
package com.zalrinix.service;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.zalrinix.util.Constants;

public class NotificationService extends NotificationListenerService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Notification mNotification = sbn.getNotification();
		if (mNotification != null) {
			Intent intent = new Intent(Constants.NOTIFITUCATION_IN);
			String body = "";
			if (mNotification.tickerText != null) {
				body = mNotification.tickerText.toString();
			}

			// ticker text is "sender:message"
			if (body.contains(":")) {
				// The limit of 2 keeps later colons in the message: "Shop:open 9:30" gives address
				// "Shop" and body "open 9:30".
				String[] parts = body.split(":", 2);
				String address = parts[0];
				body = parts[1];
				intent.putExtra("address", address);
				intent.putExtra("body", body.trim());
				// Only this app's receivers (UartService) get the sender and the text.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}

		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("test", "关掉了");
		return START_REDELIVER_INTENT;
	}

}
