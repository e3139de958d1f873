/*
 * Robolectric tests of the firmware update: the update button of DfuActivity, UploadActivity's
 * progress, success and failure, and where a tap on the update notification leads. setUp enables
 * the Bluetooth adapter, stores BAND under the "mac" preference and gathers each DFU progress
 * broadcast into progress. runUpdate then feeds DfuService every start intent queued for it until
 * a test's condition holds. A bootloader object registered at the given address keeps the image
 * bytes, which the tests compare afterwards.
 */
package com.zalrinix.dfu;

import static com.zalrinix.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrinix.activity.UploadActivity;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.service.UartService;
import com.zalrinix.standin.BootloaderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.error.GattError;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
	private static final String BAND = "AA:BB:CC:DD:EE:FF";
	/** The update file that Fragment3 downloads, an Intel HEX image above the 4 kB the library skips. */
	private static final String UPDATE_HEX = ":1010000055706461746520706C616365686F6C64B1\n"
			+ ":1010100065722C206E6F206669726D776172652E25\n:00000001FF\n";
	/**
	 * Filled in arrival order by the receiver registered in setUp; a broadcast without EXTRA_DATA
	 * adds 0.
	 */
	private final List<Integer> progress = new ArrayList<Integer>();

	@Before
	public void setUp() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Committed synchronously, so the address is stored before any activity or service reads
		// it.
		BaseApplication.getInstance().preferences.edit().putString("mac", BAND).commit();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.add(intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0));
			}
		}, new IntentFilter(DfuBaseService.BROADCAST_PROGRESS));
	}

	/** Runs DfuService with each intent that the app or the library starts it with, as the system would. */
	private static void runUpdate(BooleanSupplier done) {
		// Created once; every later intent goes to this same instance, always with start id 1.
		ServiceController<DfuService> service = Robolectric.buildService(DfuService.class).create();
		await(() -> {
			// getNextStartedService removes the intent it returns, so each start is handled once,
			// and starts aimed at other components are dropped without being run.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (next != null && next.getComponent().getClassName().equals(DfuService.class.getName())) {
				service.withIntent(next).startCommand(0, 1);
			}
			return done.getAsBoolean();
		});
	}

	private static UploadActivity startUploadAfterDownload() throws Exception {
		// Written before setup() runs the activity's create and resume steps, so the file already
		// exists when they do.
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "update.hex"));
		out.write(UPDATE_HEX.getBytes(StandardCharsets.US_ASCII));
		out.close();
		return Robolectric.buildActivity(UploadActivity.class).setup().get();
	}

	@Test
	public void theFirmwareButtonSendsTheBundledImageToTheBootloaderAtTheNextAddress() throws Exception {
		// This is BAND plus one: FF + 1 gives 00 and carries, so EE becomes EF.
		BootloaderStandIn bootloader = new BootloaderStandIn("AA:BB:CC:DD:EF:00");
		Robolectric.setupService(UartService.class);
		DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class).setup().get();
		dfu.findViewById(R.id.button1).performClick();
		// Runs the work the click posted over two seconds of looper time before the service is
		// driven.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		NotificationManager notifications = (NotificationManager) dfu.getSystemService(Context.NOTIFICATION_SERVICE);
		String completed = dfu.getString(R.string.dfu_status_completed);
		runUpdate(() -> {
			Notification shown = shadowOf(notifications).getNotification(DfuBaseService.NOTIFICATION_ID);
			return shown != null && completed.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
		});
		// LocalBroadcastManager delivers on the main looper, so queued progress broadcasts reach
		// the receiver only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(progress.contains(DfuBaseService.PROGRESS_COMPLETED));

		// The received bytes must equal the zip's first entry, application.bin, and readZipByte
		// must give the asset's full length in bytes.
		ZipInputStream bundled = new ZipInputStream(dfu.getAssets().open("NS10_v2.0.4.zip"));
		assertEquals("application.bin", bundled.getNextEntry().getName());
		assertArrayEquals(bundled.readAllBytes(), bootloader.image.toByteArray());
		assertEquals(dfu.getAssets().open("NS10_v2.0.4.zip").readAllBytes().length, DfuActivity.readZipByte(dfu, "NS10_v2.0.4.zip"));
	}

	@Test
	public void theUpdateScreenShowsTheServicesProgressThenItsCompletionAndCloses() throws Exception {
		// This time the bootloader sits at BAND itself.
		BootloaderStandIn bootloader = new BootloaderStandIn(BAND);
		UploadActivity upload = startUploadAfterDownload();
		TextView percentage = (TextView) upload.findViewById(R.id.textviewProgress);
		String completed = upload.getString(R.string.dfu_status_completed);
		runUpdate(() -> completed.equals(percentage.getText().toString()));

		assertEquals("Update placeholder, no firmware.", bootloader.image.toString("US-ASCII"));
		assertEquals(upload.getString(R.string.dfu_status_uploading),
				((TextView) upload.findViewById(R.id.textviewUploading)).getText().toString());
		// The toast and the finishing are checked only after 200 ms more of looper time, so they
		// come from delayed work rather than at the moment of completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(upload.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		assertTrue(upload.isFinishing());
	}

	@Test
	public void withNoBootloaderAnsweringTheUpdateScreenShowsTheLibrarysError() throws Exception {
		// What the Bluetooth stack answers once a connection that nothing takes has timed out.
		ShadowBluetoothDevice band = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BAND));
		// Every connection to BAND reports status 133 with new state 0, disconnected, to the
		// callback registered for that connection; no bootloader is set up in this test.
		band.setGattConnectionInterceptor(gatt -> ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback()
				.onConnectionStateChange(gatt, 133, 0));
		startUploadAfterDownload();
		String failed = "Upload failed: " + GattError.parse(133) + " (133)";
		// Finishes only once the latest toast is the library's text for 133 followed by the raw
		// code in brackets.
		runUpdate(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static NotificationDfuActivity openNotification(boolean appRunning) {
		ActivityController<NotificationDfuActivity> controller = Robolectric.buildActivity(NotificationDfuActivity.class);
		// Set before create() so creation already sees it; not being the task root is how the app
		// being open is modelled.
		shadowOf(controller.get()).setIsTaskRoot(!appRunning);
		return controller.create().get();
	}

	@Test
	public void theNotificationOpensTheFirmwareScreenOnlyWhenTheAppIsNotRunning() {
		NotificationDfuActivity running = openNotification(true);
		assertTrue(running.isFinishing());
		assertNull(shadowOf(running).getNextStartedActivity());
		assertNull(shadowOf(running).getNextStartedService());

		NotificationDfuActivity notRunning = openNotification(false);
		assertTrue(notRunning.isFinishing());
		// Only when the app is not open does it start DfuActivity; in both cases it finishes.
		assertEquals(DfuActivity.class.getName(), shadowOf(notRunning).getNextStartedActivity().getComponent().getClassName());
	}
}
