/*
 * Shows a month calendar that starts at January 2015 and returns the tapped day to the caller. The
 * header is filled from the calendar's "-"-separated year-month string when the screen opens. It
 * is refilled from the string each arrow button gets back from the calendar. With multi-select
 * off, a tap puts the day, formatted yyyy-MM-dd, under the "date" extra, sets result code 201 and
 * finishes. With multi-select on, a tap only toasts the selected range and keeps the screen open.
 */
package com.zalrinix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrinix.saiband.R;
import com.zalrinix.xcslidemenu.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * calendar activity
 * 
 */
public class CalendarActivity extends Activity {

	private CalendarView calendar;
	private ImageButton calendarLeft, calendarRight;
	private TextView calendarCenter;
	private SimpleDateFormat format;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_view);
		// One pattern serves both to parse the start date and to format tapped dates, so the
		// caller receives strings such as "2015-01-07".
		format = new SimpleDateFormat("yyyy-MM-dd");

		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false); // 是否支持双击选择
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		try {
			Date date = format.parse("2015-01-01");
			// If parsing fails, the stack trace is printed and the calendar keeps whatever date it
			// already had.
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Only the first two "-"-separated parts (year and month) are shown, so the returned
		// string must contain at least one "-".
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "-" + ya[1]);

		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String leftYearAndmonth = calendar.clickLeftMonth();
				String[] ya = leftYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "-" + ya[1]);
			}
		});

		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String rightYearAndmonth = calendar.clickRightMonth();
				String[] ya = rightYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "-" + ya[1]);
			}
		});

		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				// Multi-select only reports the range in a toast; single-select returns the tapped
				// day to the caller.
				if (calendar.isSelectMore()) {
					Toast.makeText(
							getApplicationContext(),
							format.format(selectedStartDate) + "到"
									+ format.format(selectedEndDate),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("date", format.format(downDate));
					// The caller's onActivityResult tests for this result code, 201, rather than
					// the request code.
					setResult(201, intent);
					finish();
				}
			}
		});
	}
}
