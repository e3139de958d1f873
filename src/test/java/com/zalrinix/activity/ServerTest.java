package com.zalrinix.activity;

import static com.zalrinix.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.zalrinix.TestSupport;
import com.zalrinix.bean.Sportbean;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.http.HttpRequest;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.service.DownloadService;
import com.zalrinix.standin.WebServiceStandIn;
import com.zalrinix.util.DateTime;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private WebServiceStandIn server;

	@Before
	public void setUp() throws Exception {
		// A fresh server with ann is started before each test and stopped after it.
		server = TestSupport.startServer();
		TestSupport.addUser(server, "ann", "secret");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Stores one local sport row for ann with equal start and end, calorie 3 and isupload "0".
	 */
	private static void insertSport(String start, int steps) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("startTime", start);
		row.put("endTime", start);
		row.put("stepCount", "" + steps);
		row.put("calorie", "3");
		row.put("userid", "ann");
		row.put("isupload", "0");
		new DatabaseHelper(BaseApplication.getInstance(), null, null, 2).insert("sport_table", row);
	}

	@Test
	public void syncUploadsLocalRowsAndDownloadsOlderServerRows() throws Exception {
		String today = DateTime.format(Calendar.getInstance(), "yyyyMMdd");
		insertSport(today + "0900", 120);
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.MONTH, -2);
		earlier.set(Calendar.HOUR_OF_DAY, 7);
		earlier.set(Calendar.MINUTE, 30);
		String serverTime = DateTime.format(earlier, "yyyy-MM-dd HH:mm:00");
		// This server row lies two months back at 07:30, so only a download can bring it to the
		// local table.
		server.sport.put("ann|" + serverTime, new JSONObject().put("username", "ann").put("starttime", serverTime)
				.put("step", 77).put("calorie", 4));

		MainActivity main = HomeTest.home();
		// Settings item 2 starts a sync.
		HomeTest.clickItem(HomeTest.settings(main), 2);
		String earlierDay = DateTime.format(earlier, "yyyyMMdd");
		// Waits for the downloaded row, then for the success toast, then for pending requests, so
		// every later check sees finished work.
		await(() -> !BaseApplication.getInstance().selectTable("sport_table", earlierDay).isEmpty());
		String done = main.getString(R.string.update_success);
		await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.awaitRequestsAnswered();

		// The local row must reach the server under the time string HttpRequest builds from it.
		JSONObject uploaded = server.sport.get("ann|" + HttpRequest.ChangeToTimeString(today + "0900"));
		assertEquals(120, uploaded.getInt("step"));
		// After sync the local row no longer shows in the one-argument query.
		assertTrue(BaseApplication.getInstance().selectTable("sport_table").isEmpty());
		Sportbean downloaded = BaseApplication.getInstance().selectTable("sport_table", earlierDay).get(0);
		// The downloaded row is stored as yyyyMMddHHmm and ends five minutes later, 07:30 to
		// 07:35.
		assertEquals(earlierDay + "0730", downloaded.getStartTime());
		assertEquals(earlierDay + "0735", downloaded.getEndTime());
		assertEquals(77, downloaded.getStep());
	}

	@Test
	public void aSecondSyncOnTheSameScreenUploadsTheNewRowAndFinishes() throws Exception {
		MainActivity main = HomeTest.home();
		Fragment3 settings = HomeTest.settings(main);
		String done = main.getString(R.string.update_success);
		HomeTest.clickItem(settings, 2);
		await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.awaitRequestsAnswered();

		String today = DateTime.format(Calendar.getInstance(), "yyyyMMdd");
		insertSport(today + "1000", 55);
		// Resetting toasts makes the second wait need a new success toast.
		ShadowToast.reset();
		HomeTest.clickItem(settings, 2);
		await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.awaitRequestsAnswered();
		assertEquals(55, server.sport.get("ann|" + HttpRequest.ChangeToTimeString(today + "1000")).getInt("step"));
		assertTrue(settings.getListView().getChildAt(2).isEnabled());
	}

	@Test
	public void aDownloadIntoAnEmptyDatabaseStoresEveryRowOnceAtItsOwnTime() throws Exception {
		List<String> expected = new ArrayList<String>();
		Calendar time = Calendar.getInstance();
		// Builds eight server rows, each a month further back, on day 2 + m at (5 + m):(5·m). For
		// m = 1 that is the 3rd at 06:05, expected to end at 06:10.
		for (int month = 1; month <= 8; month++) {
			time.add(Calendar.MONTH, -1);
			time.set(Calendar.DAY_OF_MONTH, 2 + month);
			time.set(Calendar.HOUR_OF_DAY, 5 + month);
			time.set(Calendar.MINUTE, 5 * month);
			String at = DateTime.format(time, "yyyy-MM-dd HH:mm:00");
			server.sport.put("ann|" + at, new JSONObject().put("username", "ann").put("starttime", at)
					.put("step", month).put("calorie", 1));
			expected.add(DateTime.format(time, "yyyyMMddHHmm") + "-" + DateTime.format(DateTime.after(time, 5 * 60 * 1000), "yyyyMMddHHmm"));
		}
		// Sorted because the query orders by startTime.
		Collections.sort(expected);

		MainActivity main = HomeTest.home();
		HomeTest.clickItem(HomeTest.settings(main), 2);
		String done = main.getString(R.string.update_success);
		await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.awaitRequestsAnswered();

		List<String> stored = new ArrayList<String>();
		Cursor cursor = new DatabaseHelper(main, null, null, 2).select("sport_table", new String[] { "startTime", "endTime" },
				null, null, null, null, "startTime", null);
		while (cursor.moveToNext()) {
			stored.add(cursor.getString(0) + "-" + cursor.getString(1));
		}
		cursor.close();
		// Exact equality means each server row is stored once, at its own start and end time.
		assertEquals(expected, stored);
	}

	@Test
	public void httpRequestStoresDownloadedRowsByDayOfMonth() throws Exception {
		// A direct download for February 2016 must store the 3 February row under day 20160203,
		// starting at 201602030805.
		server.sport.put("ann|2016-02-03 08:05:00", new JSONObject().put("username", "ann")
				.put("starttime", "2016-02-03 08:05:00").put("step", 10).put("calorie", 1));
		BaseApplication.getInstance().preferences.edit().putString("username", "ann").commit();
		HttpRequest.getSportDate("ann", "2016-02-01 00:00:00", "2016-03-01 00:00:00", BaseApplication.getInstance());
		await(() -> !BaseApplication.getInstance().selectTable("sport_table", "20160203").isEmpty());
		List<Sportbean> rows = BaseApplication.getInstance().selectTable("sport_table", "20160203");
		assertEquals("201602030805", rows.get(0).getStartTime());
	}

	@Test
	public void theVersionCheckOffersANewerAppAndDownloadsIt() {
		server.appVersion = "1.0";
		MainActivity main = HomeTest.home();
		// Takes the UartService start off the queue, so the next started service is the download.
		shadowOf(main).getNextStartedService();
		Fragment3 settings = HomeTest.settings(main);
		// Settings item 6 checks the app version; with 1.0 on the server the latest-version toast
		// shows.
		HomeTest.clickItem(settings, 6);
		String latest = main.getString(R.string.latest_version);
		await(() -> latest.equals(ShadowToast.getTextOfLatestToast()));

		server.appVersion = "1.1";
		// With 1.1 on the server a dialog offers the update; confirming it starts DownloadService
		// with the server's apk url.
		HomeTest.clickItem(settings, 6);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		Intent download = shadowOf(main).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(WebServiceStandIn.DOWNLOAD + "saiband.apk", download.getStringExtra("url"));

		DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
		// Runs the download, then waits for an activity start on the application: a VIEW intent
		// for the downloaded saiband.apk on external storage, which must not be empty.
		service.onStartCommand(download, 0, 1);
		await(() -> shadowOf(BaseApplication.getInstance()).peekNextStartedActivity() != null);
		Intent install = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
		File file = new File(Environment.getExternalStorageDirectory(), "saiband.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(file.getPath(), install.getData().getPath());
		assertTrue(file.length() > 0);
	}
}
