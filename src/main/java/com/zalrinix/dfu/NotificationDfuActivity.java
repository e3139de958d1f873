package com.zalrinix.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrinix.activity.UploadActivity;

/**
 * Where the firmware update's notification leads: brings the update screen back to the front and
 * closes itself.
 */
public class NotificationDfuActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, UploadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
