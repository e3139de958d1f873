/*
 * Robolectric test writes sport and sleep rows for user ann straight into the database, then opens
 * the history screen. It taps the right end of the chart to read today's popup in the day, month
 * and sleep views.
 */
package com.zalrinix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.util.DateTime;
import com.zalrinix.xcslidemenu.view.PopupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Start and end are the same time; only the named column carries a value, and the row belongs
	 * to ann.
	 */
	private static void insert(String table, String start, String column, String value) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("startTime", start);
		row.put("endTime", start);
		row.put(column, value);
		row.put("userid", "ann");
		new DatabaseHelper(BaseApplication.getInstance(), null, null, 2).insert(table, row);
	}

	/** Taps the chart at its right end, today's point, near the top, and reads the popup. */
	private static String tapToday(HistoryActivity history) {
		// Idling first lets the chart be built and laid out, so getWidth is real.
		shadowOf(history.getMainLooper()).idle();
		View chart = ((FrameLayout) history.findViewById(R.id.layout_tendency_chart)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// Twenty pixels in from the right edge lands on today's point.
		float x = chart.getWidth() - 20, y = 40;
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		FrameLayout cursor = (FrameLayout) history.findViewById(R.id.layout_tendency_cursor);
		// The newest popup is the last child added to the cursor layer.
		return ((PopupView) cursor.getChildAt(cursor.getChildCount() - 1)).getValue();
	}

	@Test
	public void aTapOnTheChartShowsTheStoredDayMonthAndSleep() {
		String today = DateTime.format(Calendar.getInstance(), "yyyyMMdd");
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.DATE, -40);
		// Today's steps are 500 + 700 = 1200. The row 40 days back must not change today's point
		// in either the day or the month view.
		insert("sport_table", today + "0800", "stepCount", "500");
		insert("sport_table", today + "0805", "stepCount", "700");
		insert("sport_table", DateTime.format(earlier, "yyyyMMdd") + "0800", "stepCount", "300");
		// Five sleep rows for today: three of type 0 and two of type 1.
		for (String type : new String[] { "0", "0", "0", "1", "1" }) {
			insert("sleep_table", today + "0100", "sleepType", type);
		}

		BaseApplication.getInstance().preferences.edit().putString("username", "ann").commit();
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals("1200.0", tapToday(history));
		((RadioGroup) history.findViewById(R.id.radiogroup)).check(R.id.rb_month);
		assertEquals("1200.0", tapToday(history));

		((RadioGroup) history.findViewById(R.id.radiogroup)).check(R.id.rb_day);
		history.findViewById(R.id.sleep_layout).performClick();
		// The sleep view gives today's point in hours, with the hour string appended.
		assertEquals("0.4" + history.getString(R.string.hour), tapToday(history));
	}
}
