package com.zalrinix.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where the firmware update's notification leads: when the app is not running it opens the
 * firmware screen; otherwise it just closes, back to the screen that is already open.
 */
public class NotificationDfuActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTaskRoot()) {
			startActivity(new Intent(this, DfuActivity.class));
		}
		finish();
	}
}
