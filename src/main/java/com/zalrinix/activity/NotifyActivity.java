/*
 * Shows switches for SMS, incoming-call and app-notification reminders and saves each switch in
 * the share_bracelet preferences under key_switch_message, key_switch_phone and key_switch_notify.
 * init loads the saved states into the switches before initListener attaches handlers, and each
 * handler updates its switch and commits the new boolean. Turning the notification switch on also
 * opens the system notification-access settings and starts a service. Closing the screen calls
 * UartService's setNotity, and creatNumPickDialog builds a minute picker that saves key_sit_time.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalrinix.saiband.R;
import com.zalrinix.service.UartService;
import com.zalrinix.xcslidemenu.view.SwitchView;

/**
 * 
 * 消息提醒设置Activity，短信，来电，通知提醒 key_sit_time 返回实际的久坐设置时间（分钟）
 */

public class NotifyActivity extends Activity {

	private LinearLayout iv_back;
	private SwitchView switch_message, switch_phone, switch_notify;
	/**
	 * Loaded in init and used by the picker dialog; the switch listeners reopen the same file by
	 * name, so both routes read and write the same values.
	 */
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notifity);

		init();
		initListener();

	}

	private void init() {
		preferences = getSharedPreferences("share_bracelet",
				Context.MODE_PRIVATE);
		switch_message = (SwitchView) findViewById(R.id.switch_message);
		// A missing key defaults to false, so on first use all three switches appear off.
		switch_message.setState(preferences.getBoolean("key_switch_message",
				false));

		switch_phone = (SwitchView) findViewById(R.id.switch_phone);
		switch_phone.setState(preferences
				.getBoolean("key_switch_phone", false));

		switch_notify = (SwitchView) findViewById(R.id.switch_notifity);
		switch_notify.setState(preferences.getBoolean("key_switch_notify",
				false));
		iv_back = (LinearLayout) findViewById(R.id.return_back_icon);
	}

	private void initListener() {

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		switch_message.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn() {
				// The view state is set explicitly and the key is committed right after, so screen
				// and storage change together.
				switch_message.setState(true);
				getSharedPreferences("share_bracelet", MODE_PRIVATE).edit()
						.putBoolean("key_switch_message", true).commit();
			}

			@Override
			public void toggleToOff() {
				switch_message.setState(false);
				getSharedPreferences("share_bracelet", MODE_PRIVATE).edit()
						.putBoolean("key_switch_message", false).commit();
			}
		});

		switch_phone.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn() {
				switch_phone.setState(true);
				getSharedPreferences("share_bracelet", MODE_PRIVATE).edit()
						.putBoolean("key_switch_phone", true).commit();
			}

			@Override
			public void toggleToOff() {
				switch_phone.setState(false);
				getSharedPreferences("share_bracelet", MODE_PRIVATE).edit()
						.putBoolean("key_switch_phone", false).commit();
			}
		});

		switch_notify.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn() {
				// Opening the notification-access settings lets the user grant listener permission
				// there; the service start and the commit follow whether or not access is granted.
				switch_notify.setState(true);
				// 打开通知使用权设置页面并启动通知监听服务
				Intent intent = new Intent(
						"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				startActivity(intent);
				Intent intent1 = new Intent(getApplicationContext(),
						NotificationListenerService.class);
				startService(intent1);

				getSharedPreferences("share_bracelet", MODE_PRIVATE).edit()
						.putBoolean("key_switch_notify", true).commit();
			}

			@Override
			public void toggleToOff() {
				switch_notify.setState(false);
				getSharedPreferences("share_bracelet", MODE_PRIVATE).edit()
						.putBoolean("key_switch_notify", false).commit();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs each time the screen closes, whether or not any switch changed.
		UartService.getinstance().setNotity();
	}

	/**
	 * The picker is bounded by min and max and starts at value. Cancel does nothing, while Confirm
	 * commits key_sit_time and shows the choice in tv; for example, 30 becomes "(30" + minute +
	 * ")". setCancelable(false) leaves the two buttons as the only way to close the dialog.
	 */
	private android.app.AlertDialog creatNumPickDialog(String title, int max,
			int min, int value, final TextView tv) {
		final NumberPicker numberPicker = new NumberPicker(this);
		numberPicker.setMaxValue(max);
		numberPicker.setMinValue(min);
		numberPicker.setValue(value);

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setCancelable(false)
				.setTitle(title)
				.setView(numberPicker)
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								preferences
										.edit()
										.putInt("key_sit_time",
												numberPicker.getValue())
										.commit();
								tv.setText("("
										+ numberPicker.getValue()
										+ getString(R.string.minute)
										+ ")");

							}
						});
		android.app.AlertDialog alertDialog = builder.create();
		return alertDialog;
	}
}
