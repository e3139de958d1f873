package com.zalrinix.saiband.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.Toast;

import com.zalrinix.bean.SleepBean;
import com.zalrinix.bean.Sportbean;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.saiband.R;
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
		db = new DatabaseHelper(this, null, null, Constants.DB_VERSION);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Toast.makeText(context, R.string.internet_failed, Toast.LENGTH_SHORT).show();
			}
		}, new IntentFilter(Constants.INTERNET_FAILED));
	}

	/** The logged-in user's rows of table that match selection, in time order. */
	private Cursor query(String table, String selection, String arg) {
		return select(table, null, " AND " + selection, "startTime", arg);
	}

	/** DatabaseHelper.select over the logged-in user's rows: selection follows "userid = ?". */
	private Cursor select(String table, String[] columns, String selection, String orderBy, String... args) {
		String[] all = new String[args.length + 1];
		all[0] = preferences.getString("username", "");
		System.arraycopy(args, 0, all, 1, args.length);
		return db.select(table, columns, "userid = ?" + selection, all, null, null, orderBy, null);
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
		return sports(query(table, "isupload = ?", "0"));
	}

	/** The sport rows of one day, given as yyyyMMdd, in time order. */
	public List<Sportbean> selectTable(String table, String day) {
		return sports(query(table, "startTime LIKE ?", day + "%"));
	}

	/** Sleep rows not yet uploaded. */
	public List<SleepBean> selectSleepTable() {
		return sleeps(query(Constants.SLEEP_TABLE, "isupload = ?", "0"));
	}

	/** The sleep rows of one day, given as yyyyMMdd, in time order. */
	public List<SleepBean> selectSleepTable(String day) {
		return sleeps(query(Constants.SLEEP_TABLE, "startTime LIKE ?", day + "%"));
	}

	private void markUploaded(String table) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("isupload", "1");
		db.update(table, "userid", preferences.getString("username", ""), map);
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
		Cursor cursor = select(table, new String[] { "MIN(startTime)" }, "", null);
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
		Cursor cursor = select(Constants.SPORT_TABLE, new String[] { "SUM(stepCount)" }, " AND startTime LIKE ?", null,
				prefix + "%");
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
