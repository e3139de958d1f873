/*
 * Tests BaseApplication's sport and sleep queries against rows written directly into sport_table
 * and sleep_table through DatabaseHelper. The "username" preference picks the account whose rows
 * count, and logIn sets it to ann before each test. The insert helpers give each row a single time
 * in yyyyMMddHHmm form as both its start and its end, plus its isupload flag.
 */
package com.zalrinix.saiband.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.util.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
	private final BaseApplication app = BaseApplication.getInstance();

	@Before
	public void logIn() {
		app.preferences.edit().putString("username", "ann").commit();
	}

	private void insert(String table, String start, String column, String value, String uploaded) {
		insert(table, start, column, value, uploaded, "ann");
	}

	private void insert(String table, String start, String column, String value, String uploaded, String user) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("userid", user);
		row.put("startTime", start);
		row.put("endTime", start);
		row.put(column, value);
		row.put("isupload", uploaded);
		new DatabaseHelper(app, null, null, 2).insert(table, row);
	}

	@Test
	public void stepsAreSummedOverADayOrAMonth() {
		insert("sport_table", "202603010800", "stepCount", "100", "0");
		insert("sport_table", "202603010900", "stepCount", "50", "0");
		insert("sport_table", "202603152300", "stepCount", "25", "0");
		insert("sport_table", "202604010000", "stepCount", "1000", "0");
		// The query string selects by date prefix: 20260301 sums 100 + 50 = 150, 202603 adds the
		// 25 of the 15th for 175, and April's 1000 is never counted.
		assertEquals(150, app.SelectSportDay("20260301"));
		assertEquals(175, app.SelectSportDay("202603"));
		assertEquals(0, app.SelectSportDay("20260302"));
	}

	@Test
	public void sleepCountsHoldLightAndDeepEvenWithNoneStored() {
		HashMap<Integer, Integer> none = app.selectSleepTableByDay("20260301");
		assertEquals(0, (int) none.get(0));
		assertEquals(0, (int) none.get(1));
		insert("sleep_table", "202603010100", "sleepType", "0", "0");
		insert("sleep_table", "202603010105", "sleepType", "1", "0");
		insert("sleep_table", "202603010110", "sleepType", "2", "0");
		// Type 0 counts under key 0, while types 1 and 2 both count under key 1, giving 1 and 2.
		HashMap<Integer, Integer> counts = app.selectSleepTableByDay("202603");
		assertEquals(1, (int) counts.get(0));
		assertEquals(2, (int) counts.get(1));
	}

	@Test
	public void rowsNotUploadedAreListedUntilMarked() {
		insert("sport_table", "202603010800", "stepCount", "1", "0");
		insert("sport_table", "202603010805", "stepCount", "2", "1");
		insert("sleep_table", "202603010100", "sleepType", "0", "0");
		// Only rows whose isupload is "0" are listed, here one of the two sport rows.
		assertEquals(1, app.selectTable("sport_table").size());
		assertEquals(1, app.selectSleepTable().size());
		app.updateSportUpload();
		assertTrue(app.selectTable("sport_table").isEmpty());
		assertEquals(1, app.selectSleepTable().size());
		app.updateSleepUpload();
		assertTrue(app.selectSleepTable().isEmpty());
		// Listing by date ignores the upload flag, so both of that day's rows come back after
		// marking.
		assertEquals(2, app.selectTable("sport_table", "20260301").size());
	}

	@Test
	public void theFirstTimeIsTheEarliestStartOrNow() {
		String now = DateTime.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm");
		// Compared only up to the hour, so a minute passing between the two calls does not matter;
		// with no rows the time returned is now.
		assertTrue(app.getSportFirstTime().startsWith(now.substring(0, 13)));
		insert("sport_table", "202603010800", "stepCount", "1", "1");
		insert("sport_table", "202502280730", "stepCount", "1", "1");
		// Rows inserted out of order and already uploaded still count: the earliest start,
		// 202502280730, comes back as 2025-02-28 07:30:00.
		assertEquals("2025-02-28 07:30:00", app.getSportFirstTime());
		assertTrue(app.getSleepFirstTime().startsWith(now.substring(0, 13)));
	}

	@Test
	public void anotherAccountsRowsAreNeitherShownNorUploaded() {
		insert("sport_table", "202503010800", "stepCount", "500", "0", "bob");
		insert("sleep_table", "202503010100", "sleepType", "1", "0", "bob");
		insert("sport_table", "202603010800", "stepCount", "7", "0");
		assertEquals(7, app.SelectSportDay("2026"));
		assertEquals(0, app.SelectSportDay("20250301"));
		assertTrue(app.selectTable("sport_table", "20250301").isEmpty());
		assertEquals(1, app.selectTable("sport_table").size());
		assertTrue(app.selectSleepTable().isEmpty());
		// Bob's 2025 row is earlier but belongs to another account, so ann's row is the first.
		assertEquals("2026-03-01 08:00:00", app.getSportFirstTime());
		app.updateSportUpload();

		app.preferences.edit().putString("username", "bob").commit();
		// Marking as ann left bob's pending row untouched.
		assertEquals(1, app.selectTable("sport_table").size());
		assertEquals(500, app.SelectSportDay("20250301"));
		assertEquals(1, (int) app.selectSleepTableByDay("20250301").get(1));
	}
}
