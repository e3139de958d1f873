/*
 * Connects to the band over GATT, queues commands, reads the band's history into the database and
 * relays calls and messages. Connecting runs a fixed chain of callbacks: discover services, enable
 * UPLOAD_CHAR notifications, then DATA_CHAR ones, then read the revision; only after that does
 * linkUp set ready and broadcast ACTION_GATT_CONNECTED. Commands queue in writeRXCharacteristic
 * and go out one per onCharacteristicWrite. Notifications are handled on the main thread: answers
 * drive the history sync (length, then data request, then packets), and DATA_CHAR packets outside
 * a sync go to the live step and heart fragments. Link loss clears the queue and ends any sync.
 */
package com.zalrinix.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalrinix.bean.SleepBean;
import com.zalrinix.bean.Sportbean;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.main.fragment.FootFragment;
import com.zalrinix.main.fragment.HeartFootFragment;
import com.zalrinix.util.BraceletUUID;
import com.zalrinix.util.Constants;
import com.zalrinix.util.DataUtil;
import com.zalrinix.util.DateTime;
import com.zalrinix.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth LE link to the band. Commands go to INSTRUCTION_CHAR one at a time; the band
 * answers commands on UPLOAD_CHAR and sends its history and realtime data on DATA_CHAR.
 *
 * History: BACK_GET_STEP_LENGTH carries the number of packets to come as a little-endian word
 * after the answer code. Packet 0 carries a header of twelve bytes after its index: the start of
 * the first record (year as a little-endian word, month, day, hour, minute) and the number of
 * records (a little-endian word). Records follow in five-minute slots.
 */
public class UartService extends Service {
	public static final String ACTION_GATT_CONNECTED = "com.zalrinix.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.zalrinix.ACTION_GATT_DISCONNECTED";
	private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static UartService instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Commands waiting for the band; the head goes out when the previous write completes. Cleared
	 * on link loss.
	 */
	private final LinkedList<byte[]> commands = new LinkedList<byte[]>();
	private BluetoothGatt gatt;
	/**
	 * ready is true only between linkUp and linkDown; writing is true while a write is in flight,
	 * so new commands wait in the queue.
	 */
	private boolean ready, writing;
	private boolean phoneOn, messageOn, notifyOn;
	/**
	 * Packets the current sync expects, from the BACK_GET_STEP_LENGTH answer.
	 */
	private int packetCount;
	/** The history packets gathered so far, null while no history is coming. */
	private List<String> packets;

	public static UartService getinstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here and cleared in onDestroy, so getinstance returns null whenever the service is
		// not running.
		instance = this;
		// Loads the reminder switches once; later changes apply only after setNotity is called
		// again.
		setNotity();
		IntentFilter filter = new IntentFilter(Constants.NOTIFITUCATION_IN);
		filter.addAction(Constants.MESSAGE_IN);
		filter.addAction(Constants.PHONE_IN);
		filter.addAction(Constants.PHONE_ACCEPT);
		filter.addAction(Constants.PHONE_IDLE);
		registerReceiver(reminderReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(reminderReceiver);
		disconnect();
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private SharedPreferences preferences() {
		return getSharedPreferences(Constants.SHARE_FILE_NAME, MODE_PRIVATE);
	}

	public boolean connect(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// An empty or malformed address, such as the "" default for no stored band, fails the
		// check and returns false.
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			LogUtil.e("UartService", "cannot connect to " + address);
			return false;
		}
		// Closes any previous connection first, so only one GATT client is open at a time.
		if (gatt != null) {
			gatt.close();
		}
		gatt = adapter.getRemoteDevice(address).connectGatt(this, false, callback);
		return gatt != null;
	}

	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
			// Called here because a closed GATT delivers no more callbacks, so no disconnect event
			// would run linkDown.
			linkDown();
		}
	}

	private synchronized void linkUp() {
		ready = true;
		preferences().edit().putBoolean("connect", true).commit();
		sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
	}

	/**
	 * Ends everything tied to the link: the queue, a write in flight and any history sync, then
	 * stores "connect" false and broadcasts the loss.
	 */
	private synchronized void linkDown() {
		ready = false;
		writing = false;
		commands.clear();
		packets = null;
		preferences().edit().putBoolean("connect", false).commit();
		sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
	}

	/**
	 * Queues a command for the band; nothing is sent while no band is connected.
	 */
	public synchronized void writeRXCharacteristic(byte[] value) {
		if (!ready) {
			LogUtil.e("UartService", "no band connected");
			return;
		}
		commands.add(value);
		// Starts the chain only when idle; otherwise onCharacteristicWrite will reach this command
		// in turn.
		if (!writing) {
			writeNext();
		}
	}

	private synchronized void writeNext() {
		byte[] value = commands.poll();
		// writing stays true while a command is out; an empty queue makes it false so the next
		// queued command starts the chain again.
		writing = value != null;
		if (value == null || gatt == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = characteristic(BraceletUUID.CUSTOMER_SERVICE_UUID,
				BraceletUUID.INSTRUCTION_CHAR_UUID);
		// No instruction characteristic means the band's service is absent, so queued commands are
		// dropped.
		if (characteristic == null) {
			commands.clear();
			writing = false;
			return;
		}
		characteristic.setValue(value);
		// A write the stack refuses is dropped and the next command is tried at once, since no
		// write callback will follow.
		if (!gatt.writeCharacteristic(characteristic)) {
			writeNext();
		}
	}

	private BluetoothGattCharacteristic characteristic(UUID service, UUID uuid) {
		BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
		return gattService == null ? null : gattService.getCharacteristic(uuid);
	}

	/**
	 * Turns on notifications locally, then writes the standard Client Characteristic Configuration
	 * descriptor; onDescriptorWrite continues the setup chain.
	 */
	private boolean enableNotification(UUID uuid) {
		BluetoothGattCharacteristic characteristic = characteristic(BraceletUUID.CUSTOMER_SERVICE_UUID, uuid);
		if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
			return false;
		}
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_UUID);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		return gatt.writeDescriptor(descriptor);
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				linkDown();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			// UPLOAD_CHAR is enabled first; its descriptor write leads to DATA_CHAR.
			if (!enableNotification(BraceletUUID.UPLOAD_CHAR_UUID)) {
				LogUtil.e("UartService", "not a band: no notifications");
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			// One descriptor write at a time is allowed, so DATA_CHAR is enabled only after
			// UPLOAD_CHAR's write completes.
			if (descriptor.getCharacteristic().getUuid().equals(BraceletUUID.UPLOAD_CHAR_UUID)) {
				enableNotification(BraceletUUID.DATA_CHAR_UUID);
				return;
			}
			BluetoothGattCharacteristic revision = characteristic(BraceletUUID.INFORMATION_SERVICE_UUID,
					BraceletUUID.REVISION_CHAR_UUID);
			// A band without the revision characteristic, or a refused read, is marked up at once;
			// otherwise the read callback does it.
			if (revision == null || !gatt.readCharacteristic(revision)) {
				linkUp();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			if (characteristic.getUuid().equals(BraceletUUID.REVISION_CHAR_UUID)) {
				// Keeps the revision string at offset 0 under "version" before the link counts as
				// up.
				preferences().edit().putString("version", characteristic.getStringValue(0)).commit();
				linkUp();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			// Sends the next queued command whatever the status, so a failed write does not stall
			// the queue.
			writeNext();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			final UUID uuid = characteristic.getUuid();
			// The value is read here, before posting, because the characteristic object is reused
			// by the next notification.
			final String hex = hex(characteristic.getValue());
			main.post(new Runnable() {
				public void run() {
					if (uuid.equals(BraceletUUID.UPLOAD_CHAR_UUID)) {
						answer(hex);
					} else if (uuid.equals(BraceletUUID.DATA_CHAR_UUID)) {
						data(hex);
					}
				}
			});
		}
	};

	/**
	 * Two uppercase digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF"; all offsets below
	 * count hex digits, two per byte.
	 */
	private static String hex(byte[] value) {
		StringBuilder hex = new StringBuilder();
		for (byte b : value) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	/** The little-endian 16-bit word at hex[at, at + 4). */
	private static int word(String hex, int at) {
		// Swaps the two bytes, e.g. "3412" gives 0x1234 = 4660.
		return Integer.parseInt(hex.substring(at + 2, at + 4) + hex.substring(at, at + 2), 16);
	}

	/** Asks the band for the history it holds. */
	public void syncData() {
		writeRXCharacteristic(Constants.SEND_GET_STEP_LENGTH);
	}

	private void answer(String hex) {
		if (hex.startsWith(Constants.BACK_GET_STEP_LENGTH)) {
			// Digits 8 to 11, bytes 4 and 5, hold the packet count; the data request follows
			// straight away.
			packetCount = word(hex, 8);
			writeRXCharacteristic(Constants.SEND_GET_STEP_DATA);
		} else if (hex.startsWith(Constants.BACK_GET_STEP_DATA_NULL)) {
			finishSync();
		} else if (hex.startsWith(Constants.BACK_GET_STEP_DATA)) {
			// An empty list marks a sync in progress, so DATA_CHAR packets are collected instead
			// of shown live. With a count of 0 the sync ends at once.
			packets = new ArrayList<String>();
			if (packetCount == 0) {
				finishSync();
			}
		}
	}

	private void data(String hex) {
		// Outside a sync, DATA_CHAR packets are live readings for whichever fragments exist.
		if (packets == null) {
			if (FootFragment.getinstance() != null) {
				FootFragment.getinstance().setValue(hex);
			}
			if (HeartFootFragment.getinstance() != null) {
				HeartFootFragment.getinstance().setValue(hex);
			}
			return;
		}
		packets.add(hex);
		// Stores once the expected count has arrived, e.g. a count of 3 stores on the third
		// packet.
		if (packets.size() >= packetCount) {
			storeHistory();
			finishSync();
		}
	}

	private void finishSync() {
		// GET_DATA_CLOSE lets MainActivity reload the home fragment.
		packets = null;
		sendBroadcast(new Intent(Constants.GET_DATA_CLOSE));
	}

	private void storeHistory() {
		String header = packets.get(0);
		Calendar time = Calendar.getInstance();
		// Year from digits 2 to 5, then one byte each for month, day, hour and minute; the month
		// is lowered by one because Calendar counts from 0. E.g. "E007" gives 2016 and month byte
		// 03 gives March.
		time.set(word(header, 2), Integer.parseInt(header.substring(6, 8), 16) - 1,
				Integer.parseInt(header.substring(8, 10), 16), Integer.parseInt(header.substring(10, 12), 16),
				Integer.parseInt(header.substring(12, 14), 16), 0);
		// Digits 14 to 17 hold the record count.
		int count = word(header, 14);
		List<String> records = DataUtil.spliteList(packets);
		String user = preferences().getString("username", "");
		DatabaseHelper db = new DatabaseHelper(this, null, null, Constants.DB_VERSION);
		// Stops at the smaller of the header count and the records found, so neither a short last
		// packet nor spare records cause harm.
		for (int i = 0; i < Math.min(count, records.size()); i++) {
			String record = records.get(i);
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("startTime", DateTime.format(time, "yyyyMMddHHmm"));
			// Each slot ends five minutes (300,000 ms) after it starts.
			row.put("endTime", DateTime.format(DateTime.after(time, 5 * 60 * 1000), "yyyyMMddHHmm"));
			row.put("userid", user);
			row.put("isupload", "0");
			// Bit 15 of the record's first 16 bits, as DataUtil.changeString gives them, marks a
			// sleep slot; a clear bit means a sport slot.
			if ((Integer.parseInt(DataUtil.changeString(record).substring(0, 4), 16) & 0x8000) != 0) {
				SleepBean sleep = DataUtil.StringToSleep(record);
				// Deep sleep is a slot whose three movement readings add up to less than 10; any
				// other slot is light sleep.
				int movement = sleep.getSleepx() + sleep.getSleepy() + sleep.getSleepz();
				row.put("sleepType", movement < 10 ? "1" : "0");
				db.insert(Constants.SLEEP_TABLE, row);
			} else {
				Sportbean sport = DataUtil.StringToSport(record);
				row.put("stepCount", String.valueOf(sport.getStep()));
				row.put("calorie", String.valueOf(sport.getCalorie()));
				db.insert(Constants.SPORT_TABLE, row);
			}
			// Slots are consecutive, so each record starts five minutes after the previous one.
			time.add(Calendar.MINUTE, 5);
		}
		db.close();
	}

	/** Takes the reminder switches that NotifyActivity stored. */
	public void setNotity() {
		SharedPreferences preferences = preferences();
		phoneOn = preferences.getBoolean(Constants.KEY_SWITCH_PHONE, false);
		messageOn = preferences.getBoolean(Constants.KEY_SWITCH_MESSAGE, false);
		notifyOn = preferences.getBoolean(Constants.KEY_SWITCH_NOTIFY, false);
	}

	/**
	 * Sends the four alarms AlarmActivity stores: for each, a byte of its weekdays (bit 0 Monday
	 * to bit 6 Sunday, bit 7 set when it is on), then its hour and minute.
	 */
	public void setAlarm() {
		String[] dates = { "1111111", "1111100", "0000011", "1111111" };
		String[] times = { "07:00", "08:00", "09:00", "22:00" };
		SharedPreferences preferences = preferences();
		byte[] command = Arrays.copyOf(Constants.SEND_SET_ALARM, Constants.SEND_SET_ALARM.length);
		for (int n = 0; n < 4; n++) {
			String key = "key_alarm" + (n + 1);
			String date = preferences.getString(key + "date", dates[n]);
			String[] time = preferences.getString(key + "time", times[n]).split(":");
			// Bit 7 is the on flag; bits 0 to 6 come from the weekday string. E.g. "1111100"
			// switched on gives 0x1F | 0x80 = 0x9F.
			int days = preferences.getBoolean(key + "state", false) ? 0x80 : 0;
			for (int d = 0; d < 7; d++) {
				if (date.charAt(d) == '1') {
					days |= 1 << d;
				}
			}
			// Alarm n takes bytes 2 + 3n to 4 + 3n, so four alarms fill bytes 2 to 13; the
			// template must be at least fourteen bytes long.
			command[2 + 3 * n] = (byte) days;
			command[3 + 3 * n] = (byte) Integer.parseInt(time[0]);
			command[4 + 3 * n] = (byte) Integer.parseInt(time[1]);
		}
		writeRXCharacteristic(command);
	}

	/** A copy of command with the length of text, then text itself, up to 17 bytes. */
	private static byte[] withText(byte[] command, String text) {
		byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
		int length = Math.min(bytes.length, 17);
		// Copying to 3 + length sizes the command to the text, e.g. a 6-byte text gives a 9-byte
		// command with byte 2 = 6. A null text sends length 0.
		byte[] filled = Arrays.copyOf(command, 3 + length);
		filled[2] = (byte) length;
		System.arraycopy(bytes, 0, filled, 3, length);
		return filled;
	}

	private static byte[] flag(byte[] command, int value) {
		byte[] filled = Arrays.copyOf(command, command.length);
		filled[2] = (byte) value;
		return filled;
	}

	/**
	 * Relays calls, SMS (type 1) and other notifications (type 2) to the band while their switch
	 * is on.
	 */
	private final BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean message = Constants.MESSAGE_IN.equals(action);
			// A message sends its type flag first, then its "sender:body" text, queued in that
			// order so the band gets them in order.
			if ((message && messageOn) || (Constants.NOTIFITUCATION_IN.equals(action) && notifyOn)) {
				writeRXCharacteristic(flag(Constants.SEND_MESSAGE_NOTIFY, message ? 1 : 2));
				writeRXCharacteristic(withText(Constants.SEND_MESSAGE_CONTENT,
						intent.getStringExtra("address") + ":" + intent.getStringExtra("body")));
			} else if (Constants.PHONE_IN.equals(action) && phoneOn) {
				writeRXCharacteristic(flag(Constants.SEND_PHONE_NOTIFY, 1));
				writeRXCharacteristic(withText(Constants.SEND_PHONE_NUMBER, intent.getStringExtra("number")));
			} else if ((Constants.PHONE_ACCEPT.equals(action) || Constants.PHONE_IDLE.equals(action)) && phoneOn) {
				writeRXCharacteristic(flag(Constants.SEND_PHONE_NOTIFY, 0));
			}
		}
	};
}
