/*
 * Edits the sleep window shown as "H:MM" in two text views, with defaults 22:00 and 8:00. Tapping
 * either opens a 24-hour time picker seeded from its text; a new time is written to the view and
 * its preference, then both times are sent to the band in one command. The text views are the
 * single source send reads, so a view must be updated before send runs.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.service.UartService;
import com.zalrinix.util.Constants;

import java.util.Arrays;

/**
 * Picks the sleep start and end times, keeps them in the preferences SleepFragment reads and
 * sends them to the band: start hour and minute, then end hour and minute.
 */
public class SleepActivity extends Activity implements View.OnClickListener {
	private TextView tv_start, tv_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sleeptime);
		tv_start = (TextView) findViewById(R.id.tv_sleep_start);
		tv_end = (TextView) findViewById(R.id.tv_sleep_end);
		tv_start.setText(BaseApplication.getInstance().preferences.getString(Constants.KEY_SLEEP_START, "22:00"));
		tv_end.setText(BaseApplication.getInstance().preferences.getString(Constants.KEY_SLEEP_END, "8:00"));
		findViewById(R.id.layout_sleep_start).setOnClickListener(this);
		findViewById(R.id.layout_sleep_end).setOnClickListener(this);
		findViewById(R.id.return_back_icon).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_sleep_start:
			pick(Constants.KEY_SLEEP_START, tv_start);
			break;
		case R.id.layout_sleep_end:
			pick(Constants.KEY_SLEEP_END, tv_end);
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * Splits "H:MM" into hour and minute, e.g. "22:05" gives {22, 5}; text without a colon or
	 * digits makes parseInt or the index throw.
	 */
	private static int[] hourAndMinute(TextView tv) {
		String[] parts = tv.getText().toString().split(":");
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
	}

	private void pick(final String key, final TextView tv) {
		int[] time = hourAndMinute(tv);
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The minute is padded and the hour is not: 7:05 becomes "7:05", which
				// hourAndMinute parses back to {7, 5}.
				String text = hourOfDay + ":" + (minute < 10 ? "0" + minute : "" + minute);
				tv.setText(text);
				// commit writes the preference synchronously before the command is sent.
				BaseApplication.getInstance().preferences.edit().putString(key, text).commit();
				// Sends after tv has its new text, since send reads both times from the views.
				send();
			}
		}, time[0], time[1], true).show();
	}

	/**
	 * Copies the template so the shared constant is never changed; bytes 2 to 5 take start hour,
	 * start minute, end hour, end minute, e.g. 22:00 to 8:00 gives 22, 0, 8, 0. The template must
	 * be at least six bytes long.
	 */
	private void send() {
		int[] start = hourAndMinute(tv_start), end = hourAndMinute(tv_end);
		byte[] command = Arrays.copyOf(Constants.SEND_SET_SLEEP_TIME, Constants.SEND_SET_SLEEP_TIME.length);
		command[2] = (byte) start[0];
		command[3] = (byte) start[1];
		command[4] = (byte) end[0];
		command[5] = (byte) end[1];
		// Nothing is sent when no band is connected; the preference still keeps the new time.
		UartService.getinstance().writeRXCharacteristic(command);
	}
}
