/*
 * Robolectric tests cover the profile screens: the step-goal scale, the number pickers in imperial
 * units, the upload when the profile is left and the date picker for the home screen. setUp stores
 * ann as the current user and inserts her row with a 10000-step goal, 170 height and 75 foot
 * length. Later tests read that row back or change it through the screens. touch, text and pick
 * wrap the usual raw touch, label and picker steps.
 */
package com.zalrinix.activity;

import static com.zalrinix.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalrinix.TestSupport;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.standin.WebServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		BaseApplication.getInstance().preferences.edit().putString("username", "ann").commit();
		HashMap<String, String> user = new HashMap<String, String>();
		for (String[] field : new String[][] { { "name", "ann" }, { "nickname", "Ann" }, { "sex", "0" },
				{ "birthday", "1990-05-06" }, { "height", "170" }, { "weight", "65" }, { "footLength", "75" },
				{ "aim", "10000" } }) {
			user.put(field[0], field[1]);
		}
		new DatabaseHelper(BaseApplication.getInstance(), null, null, 2).insert("user_table", user);
	}

	/**
	 * Sends one raw touch event, letting a test build a drag from down, move and up.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the aim of the first row with that name; it expects such a row to exist.
	 */
	private static int aim(String name) {
		Cursor cursor = new DatabaseHelper(BaseApplication.getInstance(), null, null, 2).select("user_table", new String[] { "aim" },
				"name = ?", new String[] { name }, null, null, null, null);
		cursor.moveToFirst();
		int aim = cursor.getInt(0);
		cursor.close();
		return aim;
	}

	@Test
	public void theStepGoalIsPickedOnTheScaleSavedAndShown() {
		// Bob's row checks that saving a goal changes only the current user's row.
		HashMap<String, String> other = new HashMap<String, String>();
		other.put("name", "bob");
		other.put("aim", "8000");
		new DatabaseHelper(BaseApplication.getInstance(), null, null, 2).insert("user_table", other);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.layout_user_aim).performClick();
		ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		AimActivity aim = Robolectric.buildActivity(AimActivity.class, request.intent).setup().get();
		assertEquals("10000", text(aim, R.id.tv_step_count));

		View scale = aim.findViewById(R.id.rule_aim);
		// Dragging the scale 100 pixels to the left raises the goal from 10000 to 11000, and
		// distance and calories follow it.
		touch(scale, MotionEvent.ACTION_DOWN, 200, 10);
		touch(scale, MotionEvent.ACTION_MOVE, 100, 10);
		touch(scale, MotionEvent.ACTION_UP, 100, 10);
		assertEquals("11000", text(aim, R.id.tv_step_count));
		assertEquals("8.3", text(aim, R.id.tv_distance_count));
		assertEquals("446.0", text(aim, R.id.tv_calorie_count));

		aim.findViewById(R.id.btn_aim_save).performClick();
		assertEquals(11000, aim("ann"));
		assertEquals(8000, aim("bob"));
		// Passes the goal screen's result back to the profile, which then shows 11000.
		shadowOf(info).receiveResult(request.intent, shadowOf(aim).getResultCode(), shadowOf(aim).getResultIntent());
		assertEquals("11000", text(info, R.id.tv_user_aim));
	}

	/** Opens the number picker behind a row, sets it to value where given, confirms and returns what it showed first. */
	private static int pick(UserInfoActivity info, int row, Integer value) {
		info.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The picker dialog's content view is the NumberPicker itself.
		NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
		int shown = picker.getValue();
		if (value != null) {
			picker.setValue(value);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(info.getMainLooper()).idle();
		return shown;
	}

	@Test
	public void imperialUnitsKeepTheirFiguresInThePickersAndTheGoalsDistanceIsInMiles() {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// Unit value 1 switches to imperial. The expected figures are 68 for the stored 170 height
		// and 30 for the 75 foot length, both on the label and in the pickers.
		pick(info, R.id.layout_user_unit, 1);
		assertEquals("68", text(info, R.id.tv_user_height));
		assertEquals(68, pick(info, R.id.layout_user_height, null));
		assertEquals(30, pick(info, R.id.layout_user_footLength, null));
		assertEquals("30", text(info, R.id.tv_user_foot));

		info.findViewById(R.id.layout_user_aim).performClick();
		AimActivity aim = Robolectric.buildActivity(AimActivity.class, shadowOf(info).getNextStartedActivityForResult().intent)
				.setup().get();
		// In imperial units the goal screen labels distance in miles and shows 4.7 for the
		// 10000-step goal.
		assertEquals("mile", text(aim, R.id.tv_unit_length));
		assertEquals("4.7", text(aim, R.id.tv_distance_count));
	}

	@Test
	public void leavingTheProfileUploadsIt() throws Exception {
		WebServiceStandIn server = TestSupport.startServer();
		try {
			TestSupport.addUser(server, "ann", "secret");
			ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
			UserInfoActivity info = controller.get();
			// Sets height 181 and picks woman, then leaves with the back icon. That returns result
			// code 1 with the nickname, and the upload is awaited after the screen is destroyed.
			pick(info, R.id.layout_user_height, 181);
			info.findViewById(R.id.iv_woman).performClick();
			info.findViewById(R.id.return_back_icon).performClick();
			assertEquals(1, shadowOf(info).getResultCode());
			assertEquals("Ann", shadowOf(info).getResultIntent().getStringExtra("nickname"));
			controller.pause().stop().destroy();
			await(() -> "181".equals(server.users.get("ann").get("height")));
			assertEquals("1", server.users.get("ann").get("sex"));
			// The server's name field gets the nickname "Ann".
			assertEquals("Ann", server.users.get("ann").get("name"));
			assertEquals("1990-05-06", server.users.get("ann").get("birthday"));
		} finally {
			server.stop();
		}
	}

	/** Taps the cell of day in the calendar's grid. */
	private static void tapDay(View calendar, Calendar month, int day) {
		// Cells are counted from the first grid cell in a 7 × 6 grid, so the first of the month
		// sits at its weekday minus 1. For January 2015 that weekday is Thursday (5), so day 20 is
		// cell 4 + 19 = 23, column 2, row 3.
		Calendar first = (Calendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		// x and y point at the middle of that cell.
		float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = (cell / 7 + 0.5f) * calendar.getHeight() / 6;
		touch(calendar, MotionEvent.ACTION_DOWN, x, y);
		touch(calendar, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void aPastDayIsPickedForTheHomeScreenAndAFutureDayRefused() {
		MainActivity main = HomeTest.home();
		main.findViewById(R.id.tv_main_date).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		CalendarActivity picker = Robolectric.buildActivity(CalendarActivity.class, request.intent).setup().get();
		Calendar january = Calendar.getInstance();
		// Only the date matters here; the time of day kept from getInstance does not affect the
		// tap.
		january.set(2015, Calendar.JANUARY, 1);
		tapDay(picker.findViewById(R.id.calendar), january, 20);
		// A picked day returns result code 201, and the home screen then shows it as "2015-01-20".
		assertEquals(201, shadowOf(picker).getResultCode());
		shadowOf(main).receiveResult(request.intent, 201, shadowOf(picker).getResultIntent());
		assertEquals("2015-01-20", text(main, R.id.tv_main_date));

		main.findViewById(R.id.tv_main_date).performClick();
		request = shadowOf(main).getNextStartedActivityForResult();
		picker = Robolectric.buildActivity(CalendarActivity.class, request.intent).setup().get();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		// The calendar header shows the month without a leading zero, so next month is matched as
		// year, dash and month number.
		String target = next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1);
		while (!text(picker, R.id.calendarCenter).equals(target)) {
			picker.findViewById(R.id.calendarRight).performClick();
		}
		// The first of next month lies in the future; passing it back gives the date_not_arrive
		// toast and leaves the shown date unchanged.
		tapDay(picker.findViewById(R.id.calendar), next, 1);
		shadowOf(main).receiveResult(request.intent, 201, shadowOf(picker).getResultIntent());
		assertEquals(main.getString(R.string.date_not_arrive), ShadowToast.getTextOfLatestToast());
		assertEquals("2015-01-20", text(main, R.id.tv_main_date));
	}
}
