/*
 * Turns the system's incoming SMS and phone-state broadcasts into the app's own actions for
 * UartService. An SMS may arrive as several PDUs; each becomes its own MESSAGE_IN with sender and
 * body. A ringing phone becomes PHONE_IN with the number, picking up becomes PHONE_ACCEPT and
 * hanging up PHONE_IDLE; these last two carry no extras.
 */
package com.zalrinix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.zalrinix.util.Constants;

/**
 * Turns the system's call and SMS broadcasts into the app's PHONE_* and MESSAGE_IN actions, which
 * UartService relays to the band. Numbers and texts go to this app's receivers only.
 */
public class PhoneReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
			// A null "pdus" extra sends nothing.
			for (int i = 0; pdus != null && i < pdus.length; i++) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
				context.sendBroadcast(new Intent(Constants.MESSAGE_IN).setPackage(context.getPackageName())
						.putExtra("address", sms.getOriginatingAddress()).putExtra("body", sms.getMessageBody()));
			}
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				context.sendBroadcast(new Intent(Constants.PHONE_IN).setPackage(context.getPackageName())
						.putExtra("number", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)));
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				// Off-hook and idle broadcasts are not limited to this package; they carry no
				// number.
				context.sendBroadcast(new Intent(Constants.PHONE_ACCEPT));
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				context.sendBroadcast(new Intent(Constants.PHONE_IDLE));
			}
		}
	}
}
