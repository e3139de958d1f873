package com.zalrinix.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrinix.activity.UploadActivity;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.service.UartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

	@Test
	public void theBundledPackageIsCopiedAndHandedToTheUpdateServiceForTheNextAddress() throws Exception {
		BaseApplication.getInstance().preferences.edit().putString("mac", "AA:BB:CC:DD:EE:FF").commit();
		Robolectric.setupService(UartService.class);
		DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class).setup().get();
		dfu.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		File copied = new File(Environment.getExternalStorageDirectory(), "uploadSmartWatch/NS10_v2.0.4.zip");
		assertEquals(dfu.getAssets().open("NS10_v2.0.4.zip").available(), copied.length());
		Intent service = shadowOf(dfu).getNextStartedService();
		assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
		assertEquals("AA:BB:CC:DD:EF:00", service.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
		assertEquals(copied.getPath(), service.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));
	}

	private static void broadcast(UploadActivity upload, String action, int data, int part, int parts) {
		LocalBroadcastManager.getInstance(upload).sendBroadcast(new Intent("no.nordicsemi.android.dfu.broadcast." + action)
				.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", data)
				.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", part)
				.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", parts));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theUpdateScreenShowsTheServicesProgressAndCompletion() {
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
		TextView percentage = (TextView) upload.findViewById(R.id.textviewProgress);
		TextView uploading = (TextView) upload.findViewById(R.id.textviewUploading);
		broadcast(upload, "BROADCAST_PROGRESS", 42, 1, 2);
		assertEquals("42%", percentage.getText().toString());
		assertEquals(upload.getString(R.string.dfu_status_uploading_part, 1, 2), uploading.getText().toString());

		broadcast(upload, "BROADCAST_PROGRESS", -6, 1, 1);
		assertEquals(upload.getString(R.string.dfu_status_completed), percentage.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(upload.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		assertTrue(upload.isFinishing());
	}
}
