package com.zalrinix.saiband.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.zalrinix.bean.SleepBean;
import com.zalrinix.bean.Sportbean;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.util.Constants;
import com.zalrinix.util.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The application: its shared preferences and the record queries the screens share.
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;
	public static String username = "";
	public SharedPreferences preferences;
	private DatabaseHelper db;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = getSharedPreferences(Constants.SHARE_FILE_NAME, MODE_PRIVATE);
		username = preferences.getString("username", "");
		db = new DatabaseHelper(this, null, null, 2);
	}

	private Cursor query(String table, String selection, String[] args) {
		return db.select(table, null, selection, args, null, null, "startTime", null);
	}

	private List<Sportbean> sports(Cursor cursor) {
		List<Sportbean> list = new ArrayList<Sportbean>();
		while (cursor.moveToNext()) {
			Sportbean bean = new Sportbean();
			bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
			bean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
			bean.setStep(cursor.getInt(cursor.getColumnIndex("stepCount")));
			bean.setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	private List<SleepBean> sleeps(Cursor cursor) {
		List<SleepBean> list = new ArrayList<SleepBean>();
		while (cursor.moveToNext()) {
			SleepBean bean = new SleepBean();
			bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
			bean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
			bean.setType(cursor.getInt(cursor.getColumnIndex("sleepType")));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/** Sport rows not yet uploaded. */
	public List<Sportbean> selectTable(String table) {
		return sports(query(table, "isupload = ?", new String[] { "0" }));
	}

	/** The sport rows of one day, given as yyyyMMdd, in time order. */
	public List<Sportbean> selectTable(String table, String day) {
		return sports(query(table, "startTime LIKE ?", new String[] { day + "%" }));
	}

	/** Sleep rows not yet uploaded. */
	public List<SleepBean> selectSleepTable() {
		return sleeps(query(Constants.SLEEP_TABLE, "isupload = ?", new String[] { "0" }));
	}

	/** The sleep rows of one day, given as yyyyMMdd, in time order. */
	public List<SleepBean> selectSleepTable(String day) {
		return sleeps(query(Constants.SLEEP_TABLE, "startTime LIKE ?", new String[] { day + "%" }));
	}

	private void markUploaded(String table) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("isupload", "1");
		db.update(table, "isupload", "0", map);
	}

	public void updateSportUpload() {
		markUploaded(Constants.SPORT_TABLE);
	}

	public void updateSleepUpload() {
		markUploaded(Constants.SLEEP_TABLE);
	}

	/**
	 * The earliest start stored in table as "yyyy-MM-dd HH:mm:ss", or now when there is none.
	 */
	private String firstTime(String table) {
		Cursor cursor = db.select(table,
				new String[] { "MIN(startTime)" }, null, null, null, null, null, null);
		Calendar calendar = Calendar.getInstance();
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(cursor.getString(0)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return DateTime.format(calendar, "yyyy-MM-dd HH:mm:ss");
	}

	public String getSportFirstTime() {
		return firstTime(Constants.SPORT_TABLE);
	}

	public String getSleepFirstTime() {
		return firstTime(Constants.SLEEP_TABLE);
	}

	/** The steps summed over a yyyyMMdd day or a yyyyMM month. */
	public int SelectSportDay(String prefix) {
		Cursor cursor = db.select(Constants.SPORT_TABLE,
				new String[] { "SUM(stepCount)" }, "startTime LIKE ?", new String[] { prefix + "%" },
				null, null, null, null);
		int sum = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return sum;
	}

	/**
	 * The count of light (key 0) and deep (key 1) sleep records over a yyyyMMdd day or a yyyyMM
	 * month; both keys are always present.
	 */
	public HashMap<Integer, Integer> selectSleepTableByDay(String prefix) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		map.put(0, 0);
		map.put(1, 0);
		for (SleepBean bean : selectSleepTable(prefix)) {
			int key = bean.getType() == 0 ? 0 : 1;
			map.put(key, map.get(key) + 1);
		}
		return map;
	}
}
