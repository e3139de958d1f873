/*
 * Robolectric tests drive the home screen, the UART service and a simulated band together. They
 * check that binding, history sync, live steps, alarm and sleep-time settings and reminders
 * produce the expected stored rows, screen text and command bytes at the band. setUp turns the
 * shadow Bluetooth adapter on, builds the home activity and starts the service that activity asked
 * for. It also counts GET_DATA_CLOSE broadcasts in syncs, and tests wait on that counter to know a
 * sync has finished. Assertions usually read the newest entries of the band's received list, so
 * they must run right after the action that sends them.
 */
package com.zalrinix.activity;

import static com.zalrinix.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinix.TestSupport;
import com.zalrinix.bean.SleepBean;
import com.zalrinix.bean.Sportbean;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.service.NotificationService;
import com.zalrinix.service.PhoneReceiver;
import com.zalrinix.service.UartService;
import com.zalrinix.standin.BandStandIn;
import com.zalrinix.standin.WebServiceStandIn;
import com.zalrinix.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BandTest {
	private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
	private BandStandIn band;
	private MainActivity main;
	/**
	 * Counts sync-finished broadcasts since setUp; connect and the binding test wait for it to
	 * reach 1.
	 */
	private int syncs;

	@Before
	public void setUp() {
		// The adapter is switched on before the home screen and the service are built, so both
		// find Bluetooth on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		band = new BandStandIn(ADDRESS);
		main = HomeTest.home();
		// Takes the service intent the home screen queued and runs that UartService through create
		// and startCommand, so band traffic flows during the test.
		Robolectric.buildService(UartService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		// Registered on the home activity and never removed; each GET_DATA_CLOSE broadcast bumps
		// syncs.
		main.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				syncs++;
			}
		}, new IntentFilter(Constants.GET_DATA_CLOSE));
	}

	/**
	 * The "connect" preference reads false when it was never written.
	 */
	private static boolean connected() {
		return BaseApplication.getInstance().preferences.getBoolean("connect", false);
	}

	/** Connects the bound band from the home screen's bind icon and waits for the first sync. */
	private void connect() {
		// commit writes synchronously, so the bind icon's click already sees the band address as
		// the bound device.
		BaseApplication.getInstance().preferences.edit().putString("mac", ADDRESS).commit();
		main.findViewById(R.id.tv_user_info).performClick();
		// Waiting for exactly one finished sync means the band's history has been read before any
		// assertion runs.
		await(() -> syncs == 1);
		assertTrue(connected());
	}

	/**
	 * Sends a touch down and up at (5, 5) through dispatchTouchEvent, so the view's own touch
	 * handling runs rather than only a click listener.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * Returns the newest command the band received; it throws when nothing has been received yet.
	 */
	private byte[] lastCommand() {
		return band.received.get(band.received.size() - 1);
	}

	@Test
	public void aFoundBandIsBoundAtTheServerAndConnected() throws Exception {
		// The server is stopped in finally, so a failed assertion does not leave it running for
		// later tests.
		WebServiceStandIn server = TestSupport.startServer();
		try {
			TestSupport.addUser(server, "ann", "secret");
			Fragment3 settings = HomeTest.settings(main);
			// Settings item 1 opens DeviceListActivity for a result; the request is kept so the
			// result can be routed back to it.
			HomeTest.clickItem(settings, 1);
			ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());

			DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
			// After the band advertises, idling the list's looper lets the scan result reach the
			// new_devices list before it is read.
			band.advertise();
			shadowOf(list.getMainLooper()).idle();
			ListView devices = (ListView) list.findViewById(R.id.new_devices);
			// Clicking the first found device ends the list with RESULT_OK and the band address in
			// EXTRA_DEVICE.
			devices.performItemClick(devices.getChildAt(0), 0, 0);
			assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
			assertEquals(ADDRESS, shadowOf(list).getResultIntent().getStringExtra(BluetoothDevice.EXTRA_DEVICE));

			// Hands the list's result back to the home screen as the framework would; that starts
			// binding at the server and then the connection.
			shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
			// Once the first sync ends, the server record, the stored mac, the connect flag and
			// the version string read from the band must all be set, and the static settings
			// dialog must be closed.
			await(() -> syncs == 1);
			assertEquals(ADDRESS, server.users.get("ann").get("deviceid"));
			assertEquals(ADDRESS, BaseApplication.getInstance().preferences.getString("mac", ""));
			assertTrue(connected());
			assertEquals("V1.05-160621", BaseApplication.getInstance().preferences.getString("version", ""));
			assertFalse(Fragment3.dialog.isShowing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theBandsHistoryIsStoredAndShownAtHome() {
		// History starts today at 08:00; the assertions expect each record to take five minutes in
		// order, so the second sport record spans 08:05 to 08:10 and the first sleep record starts
		// at 08:15, after the three sport records.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 8);
		start.set(Calendar.MINUTE, 0);
		band.historyStart = start;
		band.addSport(100, 5, 70);
		band.addSport(200, 9, 140);
		band.addSport(300, 12, 210);
		band.addSleep(1, 2, 3);
		band.addSleep(10, 10, 10);
		connect();

		String day = com.zalrinix.util.DateTime.format(start, "yyyyMMdd");
		// The three sport records and two sleep records must all be stored under today's yyyyMMdd
		// day.
		List<Sportbean> sport = BaseApplication.getInstance().selectTable("sport_table", day);
		assertEquals(3, sport.size());
		assertEquals(day + "0805", sport.get(1).getStartTime());
		assertEquals(day + "0810", sport.get(1).getEndTime());
		assertEquals(200, sport.get(1).getStep());
		assertEquals(9, sport.get(1).getCalorie());
		List<SleepBean> sleep = BaseApplication.getInstance().selectSleepTable(day);
		assertEquals(2, sleep.size());
		assertEquals(day + "0815", sleep.get(0).getStartTime());
		assertEquals(1, sleep.get(0).getType());
		assertEquals(0, sleep.get(1).getType());
		// The day's step total is 100 + 200 + 300 = 600.
		assertEquals(600, BaseApplication.getInstance().SelectSportDay(day));

		// Idling lets the home screen refresh after the sync; with rows present the no-data label
		// is hidden.
		shadowOf(main.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.tv_nodata).getVisibility());
		// The sleep tab's total is compared with the hour and minute strings as the layout shows
		// them.
		main.findViewById(R.id.sleep).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals("0" + main.getString(R.string.hour) + "10" + main.getString(R.string.minute),
				((TextView) main.findViewById(R.id.tv_total_time)).getText().toString());
	}

	@Test
	public void aBandWithNothingStoredAddsNothing() {
		connect();
		assertTrue(BaseApplication.getInstance().selectTable("sport_table").isEmpty());
		assertTrue(BaseApplication.getInstance().selectSleepTable().isEmpty());
		// Even with nothing stored, the band must have been asked for step data.
		assertTrue(band.received.stream().anyMatch(command -> Arrays.equals(Constants.SEND_GET_STEP_DATA, command)));
	}

	@Test
	public void realtimeStepsShowOnTheHomeScreen() {
		connect();
		band.steps = 1234;
		band.calories = 56;
		band.distance = 789;
		main.findViewById(R.id.tasks_view).performClick();
		await(() -> "1234".equals(((TextView) main.findViewById(R.id.exercise_time)).getText().toString()));
		// A distance of 789 is shown as "7.89", that is 789 / 100, and calories 56 as "56.0".
		assertEquals("7.89", ((TextView) main.findViewById(R.id.tv_distance_count)).getText().toString());
		assertEquals("56.0", ((TextView) main.findViewById(R.id.tv_calorie_count)).getText().toString());
	}

	@Test
	public void alarmsAndSleepTimeReachTheBand() {
		connect();
		ActivityController<AlarmActivity> alarms = Robolectric.buildActivity(AlarmActivity.class).setup();
		// Tapping the first alarm switch turns it on and saves key_alarm1state.
		tap(alarms.get().findViewById(R.id.switch_alarm1));
		assertTrue(BaseApplication.getInstance().preferences.getBoolean("key_alarm1state", false));
		TextView weekdays = (TextView) alarms.get().findViewById(R.id.tv_alarm2_date);
		String shown = weekdays.getText().toString();
		// Opening the second alarm's weekday dialog and confirming it unchanged stores "1111100"
		// and leaves the label text as it was.
		weekdays.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals("1111100", BaseApplication.getInstance().preferences.getString("key_alarm2date", ""));
		assertEquals(shown, weekdays.getText().toString());
		// The alarm command is only compared after the alarm screen is torn down and the looper
		// idles, so it is the newest one at the band.
		alarms.pause().stop().destroy();
		shadowOf(main.getMainLooper()).idle();
		assertArrayEquals(new byte[] { (byte) 0xfa, 1, (byte) 0xff, 7, 0, 0x1f, 8, 0, 0x60, 9, 0, 0x7f, 22, 0, 0, 0 },
				lastCommand());

		// The picked start time 23:05 is saved as "23:05", and the newest command carries 23 and 5
		// as its third and fourth bytes.
		SleepActivity sleepTime = Robolectric.buildActivity(SleepActivity.class).setup().get();
		sleepTime.findViewById(R.id.layout_sleep_start).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(23, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals("23:05", BaseApplication.getInstance().preferences.getString(Constants.KEY_SLEEP_START, ""));
		assertArrayEquals(new byte[] { (byte) 0xfc, 1, 23, 5, 8, 0, 0, 0 }, lastCommand());
	}

	/**
	 * Posts a notification with only a ticker text through NotificationService, then idles so any
	 * resulting command reaches the band.
	 */
	private void notification(String ticker) {
		Notification notification = new Notification();
		notification.tickerText = ticker;
		Robolectric.setupService(NotificationService.class).onNotificationPosted(new StatusBarNotification(
				main.getPackageName(), main.getPackageName(), 1, null, Process.myUid(), 0, notification,
				Process.myUserHandle(), null, 0));
		shadowOf(main.getMainLooper()).idle();
	}

	@Test
	public void remindersReachTheBandOnlyWhileTheirSwitchIsOn() {
		connect();
		// With the reminder switch still off, a notification must add no command.
		int before = band.received.size();
		notification("Ann: see 10:30");
		assertEquals(before, band.received.size());

		ActivityController<NotifyActivity> notify = Robolectric.buildActivity(NotifyActivity.class).setup();
		// Both switches are tapped on; the screen is then destroyed, and the test expects
		// KEY_SWITCH_NOTIFY saved once that has run.
		tap(notify.get().findViewById(R.id.switch_notifity));
		tap(notify.get().findViewById(R.id.switch_phone));
		notify.pause().stop().destroy();
		assertTrue(BaseApplication.getInstance().preferences.getBoolean(Constants.KEY_SWITCH_NOTIFY, false));
		notification("Ann: see 10:30");
		// A reminder arrives as two commands: a fixed header, then content whose third byte is the
		// text length and whose rest is the text. The expected text has the space after "Ann:"
		// removed.
		assertArrayEquals(new byte[] { (byte) 0xe3, 1, 2 }, band.received.get(band.received.size() - 2));
		byte[] text = "Ann:see 10:30".getBytes();
		byte[] content = lastCommand();
		assertEquals(text.length, content[2]);
		assertArrayEquals(text, Arrays.copyOfRange(content, 3, content.length));

		// A ringing call with a number also sends two commands; in the second, 7 is the length of
		// "5551234", followed by its digits.
		new PhoneReceiver().onReceive(main, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
		shadowOf(main.getMainLooper()).idle();
		assertArrayEquals(new byte[] { (byte) 0xf8, 1, 1 }, band.received.get(band.received.size() - 2));
		assertArrayEquals(new byte[] { (byte) 0xf9, 1, 7, '5', '5', '5', '1', '2', '3', '4' }, lastCommand());
		// The sender, the text and the number reach this app's receivers only.
		assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> Constants.NOTIFITUCATION_IN.equals(intent.getAction()) || Constants.PHONE_IN.equals(intent.getAction()))
				.allMatch(intent -> main.getPackageName().equals(intent.getPackage())));
	}
}
