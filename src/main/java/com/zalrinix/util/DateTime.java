package com.zalrinix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTime {

	public static String format(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss"; text that does not parse gives the current time.
	 */
	public static Calendar pars2Calender(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time));
		} catch (ParseException e) {
			LogUtil.e("DateTime", e.toString());
		}
		return calendar;
	}

	/**
	 * A new Calendar millis later than the one given, which stays unchanged.
	 */
	public static Calendar after(Calendar calendar, long millis) {
		Calendar later = (Calendar) calendar.clone();
		later.setTimeInMillis(calendar.getTimeInMillis() + millis);
		return later;
	}

	public static int getYear(Calendar calendar) {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * The month from 1 (January) to 12.
	 */
	public static int getMonth(Calendar calendar) {
		return calendar.get(Calendar.MONTH) + 1;
	}
}
