/*
 * Draws one month as a 7-column, 6-row grid and turns taps into dates. The field month is the
 * shared anchor, held at midnight on the month's first day. Both onDraw and dayAt place day d at
 * cell (first-weekday offset + d - 1), so drawing and hit-testing agree. onTouchEvent updates
 * selectedStartDate and selectedEndDate, then reports them to the listener. onDraw shades every
 * day between the two.
 */
package com.zalrinix.xcslidemenu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * A month grid, Sunday first, six weeks high. A tap on a day hands that day back; in
 * select-more mode a second tap closes the range from the first.
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The first day of the month shown. */
	private final Calendar month = Calendar.getInstance();
	private boolean selectMore;
	private Date selectedStartDate, selectedEndDate;
	private OnItemClickListener listener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCalendarData(new Date());
		paint.setTextSize(28);
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	/** Shows the month of date. */
	public void setCalendarData(Date date) {
		month.setTime(date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		invalidate();
	}

	/** The month shown as year and month joined by "-", such as "2015-1". */
	public String getYearAndmonth() {
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** The day in the grid cell at x, y, or null for a cell outside the month. */
	private Date dayAt(float x, float y) {
		int column = (int) (x / (getWidth() / 7f)), row = (int) (y / (getHeight() / 6f));
		// The offset is DAY_OF_WEEK of the first day minus 1, so it is 0 for Sunday. For a month
		// starting on Wednesday the offset is 3, so row 0, column 3 gives 0*7 + 3 - 3 + 1 = day 1.
		int day = row * 7 + column - (month.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		// A tap at exactly the right edge gives column 7, which this test catches.
		if (column > 6 || day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Date down = dayAt(event.getX(), event.getY());
			// Taps on empty cells, or taps with no listener set, are consumed but change nothing.
			if (down == null || listener == null) {
				return true;
			}
			if (!selectMore) {
				// In single mode, start and end are the same day.
				selectedStartDate = selectedEndDate = down;
			} else if (selectedStartDate == null || selectedEndDate != null) {
				// In select-more mode, a first tap, or a tap after a closed range, starts a new
				// range. The listener is not told until the second tap closes it.
				selectedStartDate = down;
				selectedEndDate = null;
				invalidate();
				return true;
			} else if (down.before(selectedStartDate)) {
				// A second tap before the start swaps the two, so start never comes after end.
				selectedEndDate = selectedStartDate;
				selectedStartDate = down;
			} else {
				selectedEndDate = down;
			}
			invalidate();
			listener.OnItemClick(selectedStartDate, selectedEndDate, down);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f, cellH = getHeight() / 6f;
		int offset = month.get(Calendar.DAY_OF_WEEK) - 1;
		Calendar c = (Calendar) month.clone();
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			c.set(Calendar.DAY_OF_MONTH, day);
			int cell = offset + day - 1;
			float x = cell % 7 * cellW, y = cell / 7 * cellH;
			// A day is shaded when it lies from start to end inclusive. While end is null, only
			// the start day is shaded.
			boolean selected = selectedStartDate != null && !c.getTime().before(selectedStartDate)
					&& !c.getTime().after(selectedEndDate == null ? selectedStartDate : selectedEndDate);
			if (selected) {
				paint.setColor(Color.rgb(0, 160, 202));
				canvas.drawRect(x, y, x + cellW, y + cellH, paint);
			}
			paint.setColor(selected ? Color.WHITE : Color.BLACK);
			String text = String.valueOf(day);
			// The text is centred across the cell, with its baseline 10 pixels below the cell's
			// middle.
			canvas.drawText(text, x + (cellW - paint.measureText(text)) / 2, y + cellH / 2 + 10, paint);
		}
	}
}
