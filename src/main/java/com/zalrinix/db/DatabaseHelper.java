/*
 * Creates and opens the app's SQLite database with four tables (users, sport slots, sleep slots,
 * devices) and wraps insert, update and query in calls that take string maps. Callers pass column
 * names to values as a Map, so every value goes in as text; SQLite's INTEGER affinity turns
 * numeric text such as "12" into the integer 12 in INTEGER columns. Cursors returned by select
 * belong to the caller, who must close them.
 */
package com.zalrinix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrinix.util.Constants;

import java.util.Map;

/**
 * The app's database, always the file Constants.DATABASE_NAME at Constants.DB_VERSION. Times are
 * kept as yyyyMMddHHmm text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The name and version arguments are not used; the file and version always come from
	 * Constants.
	 */
	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, Constants.DATABASE_NAME, factory, Constants.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Constants.USER_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT, nickname TEXT, sex INTEGER, birthday TEXT, height INTEGER, weight INTEGER, "
				+ "footLength INTEGER, aim INTEGER, type TEXT, deviceID TEXT, headimage BLOB)");
		db.execSQL("CREATE TABLE " + Constants.SPORT_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "startTime TEXT, endTime TEXT, stepCount INTEGER, calorie INTEGER, userid TEXT, "
				+ "isupload INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + Constants.SLEEP_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "startTime TEXT, endTime TEXT, sleepType INTEGER, userid TEXT, isupload INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + Constants.DEVICE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT, mac TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops all four tables and recreates them, so every stored user, record
		// and device is lost.
		for (String table : new String[] { Constants.USER_TABLE, Constants.SPORT_TABLE,
				Constants.SLEEP_TABLE, Constants.DEVICE_TABLE }) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

	/**
	 * Copies each entry as a string value; an empty map gives empty ContentValues.
	 */
	private static ContentValues values(Map<String, String> map) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			values.put(entry.getKey(), entry.getValue());
		}
		return values;
	}

	/**
	 * @return the new row's id, or -1 when the insert failed
	 */
	public long insert(String table, Map<String, String> map) {
		return getWritableDatabase().insert(table, null, values(map));
	}

	/**
	 * Updates the rows whose column equals value; a null column updates every row.
	 * 
	 * @return the number of rows changed
	 */
	public int update(String table, String column, String value, Map<String, String> map) {
		if (column == null) {
			return getWritableDatabase().update(table, values(map), null, null);
		}
		// The value is bound as an argument; the column name is joined into the SQL as given.
		return getWritableDatabase().update(table, values(map), column + " = ?", new String[] { value });
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having,
				orderBy, limit);
	}

	/**
	 * Writes only the headimage column, so it fits the user table; the result is the count of rows
	 * changed.
	 */
	public int updateImage(String table, String column, String value, byte[] image) {
		ContentValues values = new ContentValues();
		values.put("headimage", image);
		return getWritableDatabase().update(table, values, column + " = ?", new String[] { value });
	}
}
