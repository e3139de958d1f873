/*
 * Collects app-wide constants: key and action strings, the SQLite file name, table names and
 * version, the SharedPreferences file name, the command byte frames sent to the device, and the
 * hex strings that identify its replies. The reply strings all begin with 8600, then a command
 * byte and a status byte, so BACK_PHONE_NUMBER, "8600F901", carries the 0xf9 that opens
 * SEND_PHONE_NUMBER. Frames and reply strings are matched by these bytes, not by their names.
 */
package com.zalrinix.util;

/**
 * 各种常数类
 * 
 * @title Constants
 */
public class Constants {


	public final static String URL = "http://bracelet-server.example:8090/WebService";
	
	/**
	 * Each value is its constant's name in lower case, except NOTIFITUCATION_IN, whose value is
	 * "notification_in"; keep this in mind when searching for where a string is used.
	 */
	public final static String GET_DATA_BEGIN = "get_data_begin";
	public final static String GET_DATA_CLOSE = "get_data_close";
	public final static String CONNECT_MAC = "connect_mac";
	public final static String IS_FIRST_OPEN = "is_first_open";
	public final static String PHONE_ACCEPT = "phone_accept";
	public final static String PHONE_IDLE = "phone_idle";
	public final static String PHONE_IN = "phone_in";
	/**
	 * Action of the intent NotificationService broadcasts with the extras "address" and "body".
	 */
	public final static String NOTIFITUCATION_IN = "notification_in";
	public final static String MESSAGE_IN = "message_in";
	// 上传结果
	public final static String INTERNET_FAILED = "internet_failed";
	public final static String INTERNET_SUCCESS = "internet_success";
	// 数据库相关信息
	public final static String DATABASE_NAME = "Bracelet.db";
	public final static String USER_TABLE = "user_table";
	public final static String DEVICE_TABLE = "device_table";
	public final static String SPORT_TABLE = "sport_table";
	public final static String SLEEP_TABLE = "sleep_table";
	public final static int DB_VERSION = 2;
	

	// 要存储的SharedPerference名字
	public final static String SHARE_FILE_NAME = "share_bracelet";

	
	/**
	 * Twenty bytes: 0xf3, 0x01 and eighteen zeros; it opens with the same two bytes as
	 * SEND_GET_TIMEDATA_BEGIN, so the two frames differ only in length.
	 */
	public static final byte[] SEND_USERINFO = { (byte) 0xf3, (byte) 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0 };

	//发送指令
	public final static byte[] SEND_GET_TIMEDATA_BEGIN = new byte[]{(byte) 0xf3, 0x01,0};

	/**
	 * Like the other short frames here, three bytes: a command byte, 0x01 and a zero; only the
	 * first byte tells them apart.
	 */
	public final static byte[] SEND_GET_TIMEDATA_CLOSE = new byte[]{(byte) 0xf4, 0x01,0};

	public final static byte[] SEND_GET_STEP_LENGTH = new byte[]{(byte) 0xf6, 0x01,0};

	public final static byte[] SEND_GET_STEP_DATA = new byte[]{(byte) 0xf7, 0x01,0};
	
	public final static byte[] SEND_PHONE_NOTIFY = new byte[]{(byte) 0xf8, 0x01,0};
	
	public final static byte[] SEND_PHONE_NUMBER = new byte[]{(byte) 0xf9, 0x01,0};
		
	public final static byte[] SEND_MESSAGE_NOTIFY = new byte[]{(byte) 0xe3, 0x01,0};
		
	public final static byte[] SEND_MESSAGE_CONTENT = new byte[]{(byte) 0xe4, 0x01,0};
		
	/**
	 * The only frame whose second byte is 0x05 and whose last byte is non-zero; it is four bytes
	 * long.
	 */
	public final static byte[] SEND_UPDATE = new byte[]{(byte) 0xcd, 0x05,0,(byte) 0xdd};
	
	public final static byte[] SEND_SET_SIT_NOTIFY = new byte[]{(byte) 0xfd, 0x01,0,0,0,0,0,0,0,0};
	
	public final static byte[] SEND_SET_SLEEP_TIME = new byte[]{(byte) 0xfc, 0x01,0,0,0,0,0,0};
	
	/**
	 * Sixteen bytes: 0xfa, 0x01 and fourteen zeros, against ten for SEND_SET_SIT_NOTIFY and eight
	 * for SEND_SET_SLEEP_TIME.
	 */
	public final static byte[] SEND_SET_ALARM = new byte[]{(byte) 0xfa, 0x01,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

	
	
	//返回指令
	public final static String BACK_SET_USERINFO = "8600F101";

	/**
	 * Written as upper-case hex text, so any text compared with it must use the same case; F3 here
	 * is the 0xf3 of SEND_GET_TIMEDATA_BEGIN.
	 */
	public final static String BACK_GET_TIMEDATA_BEGIN = "8600F301";
	
	public final static String BACK_GET_TIMEDATA_CLOSE = "8600F401";

	public final static String BACK_GET_STEP_LENGTH = "8600F601";
	
	/**
	 * Shares the F7 command byte with BACK_GET_STEP_DATA but ends in 06 rather than 01, so the two
	 * are told apart only by the last two characters.
	 */
	public final static String BACK_GET_STEP_DATA_NULL = "8600F706";
	
	public final static String BACK_GET_STEP_DATA = "8600F701";
	
	public final static String BACK_PHONE_NOTIFY = "8600F801";
	
	public final static String BACK_PHONE_NUMBER = "8600F901";
	
	public final static String BACK_SET_ALARM = "8600FA01";
	
	public final static String BACK_SET_SLEEP_TIME= "8600FC01";
	
	public final static String BACK_SET_SIT_NOTIFY = "8600FD01";
	
	/**
	 * E4 is the first byte of SEND_MESSAGE_CONTENT.
	 */
	public final static String BACK_MESSAGE_NUMBER = "8600E401";
	
	public final static String BACK_MESSAGE_NOTIFY = "8600E301";
	
	
	public final static String KEY_USER_WEIGHT = "key_user_weight";
	public final static String KEY_USER_FOOT = "key_user_foot";
	public final static String KEY_AIM_STEP = "key_aim_step";
	public final static String KEY_SLEEP_START = "key_sleep_start";
	public final static String KEY_SLEEP_END = "key_sleep_end";
	public final static String KEY_SIT_TIME = "key_sit_time";
	public final static String KEY_ALARM1 = "key_alarm1";
	public final static String KEY_ALARM2 = "key_alarm2";
	public final static String KEY_ALARM3 = "key_alarm3";
	public final static String KEY_ALARM4 = "key_alarm4";
	public final static String KEY_SWITCH_PHONE = "key_switch_phone";
	public final static String KEY_SWITCH_MESSAGE = "key_switch_message";
	public final static String KEY_SWITCH_NOTIFY = "key_switch_notify";
	public final static String KEY_SWITCH_SIT = "key_switch_sit";

}
