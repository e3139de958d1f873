/*
 * Static cache of app settings shared by the whole process, backed by three preference files:
 * "data" for connection and band values, "time" for notification time spans and "ToggleState" for
 * notification switches. Each read method loads its fields from one file, with a default for every
 * missing key; each write method only opens an editor on one file and stores it in a static field
 * for callers to fill and commit. Fields keep their values until a read method runs again, and
 * string fields without an initializer are null until then.
 */
package com.zalrinix.dfu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharepreferceHepler {
	// //----全局变量----//
	public static String mac_address = "";
	public static String appCount = "";
	/**
	 * devicename and blesnames are null until read_Shared_Data runs, and "Device" if their keys
	 * are missing; DfuActivity.juageButton tests ModelHelper.filename against blesnames.
	 */
	public static String devicename;
	public static int conect;
	public static String blesnames;
	public static String fragment = "";
	public static int dataLock;
	public static boolean dataTag = false;// 数据隐私
	public static int hours;
	public static int minutes;

	// //---推送的全局变量
	public static boolean call_state_value;// 电话的保存
	public static boolean sms_state_value;// 短信的保存
	public static boolean application_state_value;// app的保存
	public static boolean findphone_state_value;
	public static boolean led_state_value;
	public static boolean vibrate_state_value;
	public static boolean buzzer_state_value;
	public static boolean hour_formate_value;// 小时制
	public static boolean dayformate_value;// 时间制
	public static String start_hour_minute = "";
	public static String end_hour_minute = "";
	public static String sleep_hour_minute = "";
	public static String wake_hour_minute = "";
	public static String devicebuttery;
	public static String callstate;
	public static String smsstate;
	public static String applicationnof;
	public static String findphone;
	public static String ledflash;
	public static String vibrate;
	public static String buzzer;
	public static String dayFormate;
	public static String hourFormate;
	public static boolean value;
	public static boolean valuem;
	public static String strTime;
	public static String camera_path;
	public static int date_format;
	public static String timeclocks;
	public static int stepgoals;
	public static String uriname;
	public static int button;// 告诉固件是否已经更新过，0为没更新，1为已更新
	public static String version;
	public static String model;
	public static String ble_name = "";//设备包数据内的name，用来识别固件包	
	public static String devicemodel;
	public static String allstate;
	public static String sos_number;

	public static SharedPreferences.Editor editor_data;//存储数据的，包括蓝牙连接，手环等
	public static SharedPreferences.Editor editor_time;//存储数据的，主要是放在推送界面中的时间段的数据
	public static SharedPreferences.Editor editor_State;//存储推送的状态
	// //---------------
	// //-----定义临时变量/存储变量----//
	public static SharedPreferences.Editor editor_notification;
	/**
	 * Each call replaces editor_data with a fresh editor on "data"; edits left in the previous
	 * editor without a commit are not saved.
	 */
	public static void write_Shared_Data(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"data", Activity.MODE_PRIVATE);
		editor_data = mySharedPreferences.edit();
	}
	public static void write_Shared_Time(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"time", Activity.MODE_PRIVATE);
		editor_time = mySharedPreferences.edit();
	}
	public static void write_Preferce_State(Context context) {
		SharedPreferences sharedPreferencesish = context
				.getSharedPreferences("ToggleState", Activity.MODE_PRIVATE);
		editor_State = sharedPreferencesish.edit();
	}	
	public static void read_Shared_Data(Context context) {
		SharedPreferences share_bracelet = context.getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		devicename = share_bracelet.getString("devicename", "Device");
		// The band name comes from key "conectnamed", and ble_name below from "blenames" with
		// default "NS02".
		blesnames = share_bracelet.getString("conectnamed", "Device");
		conect = share_bracelet.getInt("conected", 1);
		uriname = share_bracelet.getString("uripath", "");
		fragment = share_bracelet.getString("dis", "disconnect");
		button = share_bracelet.getInt("button", 0);
		dataTag = share_bracelet.getBoolean("dataTag", false);
		dataLock = share_bracelet.getInt("dataLock", 0);
		ble_name = share_bracelet.getString("blenames", "NS02");
		stepgoals = share_bracelet.getInt("walk", 10000);
		timeclocks = share_bracelet.getString("timeclock", "7:30");
		// The minute key is spelled "mintue" here, and a writer must use the same spelling for the
		// value to be found.
		hours = share_bracelet.getInt("hour", 7);
		minutes = share_bracelet.getInt("mintue", 30);
		// model is read from key "devicemodel" and version from "versionc"; the devicemodel field
		// is not set here.
		model = share_bracelet.getString("devicemodel", "01");
		version = share_bracelet.getString("versionc", "");
		sos_number = share_bracelet.getString("sosnumber", "110");
	}

	/**
	 * Defaults differ in form: the start and end spans are four digits without a colon ("1500",
	 * "0800"), while the sleep and wake times have one ("21:00", "8:00").
	 */
	public static void read_Sharedpreferce_time(Context context) {
		SharedPreferences sharedPreferencesish = context
				.getSharedPreferences("time", Activity.MODE_PRIVATE);
		start_hour_minute = sharedPreferencesish.getString(
				"start_hour_minute", "1500");
		end_hour_minute = sharedPreferencesish.getString(
				"end_hour_minute", "0800");
		sleep_hour_minute = sharedPreferencesish.getString(
				"sleep_hour_minute", "21:00");
		wake_hour_minute = sharedPreferencesish.getString(
				"wake_hour_minute", "8:00");
	}

	public static void read_preferce_State(Context context) {
		SharedPreferences sharedPreferencesish = context
				.getSharedPreferences("ToggleState",
						Activity.MODE_PRIVATE);
		callstate = sharedPreferencesish.getString("callstate", "00");
		smsstate = sharedPreferencesish.getString("smsstate", "00");
		applicationnof = sharedPreferencesish.getString(
				"applicationnof", "00");
		findphone = sharedPreferencesish.getString("findphone", "00");
		ledflash = sharedPreferencesish.getString("ledflash", "00");
		vibrate = sharedPreferencesish.getString("vibrate", "00");
		buzzer = sharedPreferencesish.getString("buzzer", "00");
		hourFormate = sharedPreferencesish.getString("hourFormate", "00");
		dayFormate = sharedPreferencesish.getString("dayFormate", "00");
		// Joins the nine states in the order call, sms, app, find phone, LED, vibrate, buzzer,
		// hour format, day format; with every key missing each is "00" and the result is eighteen
		// zeros.
		allstate = callstate + smsstate + applicationnof + findphone
				+ ledflash + vibrate + buzzer + hourFormate
				+ dayFormate;
		// The boolean switches default to true, while the string states above default to "00".
		call_state_value = sharedPreferencesish.getBoolean(
				"call_state_value", true);
		sms_state_value = sharedPreferencesish.getBoolean("sms_state_value",
				true);
		application_state_value = sharedPreferencesish.getBoolean(
				"application_state_value", true);
		findphone_state_value = sharedPreferencesish.getBoolean(
				"findphone_state_value", true);
		// Keys differ from field names here ("ledflash_state_value" for led_state_value, and below
		// "hourFormate_value" for hour_formate_value), so writers must use these keys.
		led_state_value = sharedPreferencesish.getBoolean(
				"ledflash_state_value", true);
		vibrate_state_value = sharedPreferencesish.getBoolean(
				"vibrate_state_value", true);
		buzzer_state_value = sharedPreferencesish.getBoolean(
				"buzzer_state_value", true);
		hour_formate_value = sharedPreferencesish.getBoolean(
				"hourFormate_value", true);
		dayformate_value = sharedPreferencesish.getBoolean(
				"dayformate_value", true);
	}
}
