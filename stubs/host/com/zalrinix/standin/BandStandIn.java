// Stand-in for the band, a device that is not rebuilt: on Robolectric's Bluetooth shadows it
// advertises, offers BraceletUUID's services, answers each command the app writes the way the
// app's parsing expects, hands over the history records it holds and sends realtime packets.
package com.zalrinix.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.zalrinix.util.BraceletUUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class BandStandIn {
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final BluetoothDevice device;
	public String version = "V1.05-160621";
	/** Where the first history record starts; the others follow five minutes apart. */
	public Calendar historyStart = Calendar.getInstance();
	/** Every command the app wrote, in order. */
	public final List<byte[]> received = new ArrayList<byte[]>();
	public int steps, calories, distance, heartRate;
	private final List<int[]> records = new ArrayList<int[]>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic upload, data;

	public BandStandIn(String address) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		ShadowBluetoothDevice shadow = Shadow.extract(device);
		shadow.setName("SaiBand");
		shadow.setGattConnectionInterceptor(this::attach);
	}

	/** A five-minute slot of steps, calories and length to hand over. */
	public void addSport(int steps, int calories, int length) {
		records.add(new int[] { steps, calories, length });
	}

	/** A five-minute slot of sleep with its three movement readings. */
	public void addSleep(int x, int y, int z) {
		records.add(new int[] { 0x8000 | x, y, z });
	}

	/** Shows the band to every running scan. */
	public void advertise() {
		ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
			// The scan record is always empty and the signal strength fixed at -60 in this stub,
			// whereas a real LE scan passes each callback the bytes the device advertised and the
			// strength it measured.
			callback.onLeScan(device, -60, new byte[0]);
		}
	}

	private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int property) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property, BluetoothGattCharacteristic.PERMISSION_READ
				| BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(c);
		return c;
	}

	private void attach(BluetoothGatt newGatt) {
		gatt = newGatt;
		ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		BluetoothGattService custom = new BluetoothGattService(BraceletUUID.CUSTOMER_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic(custom, BraceletUUID.INSTRUCTION_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
		upload = characteristic(custom, BraceletUUID.UPLOAD_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		data = characteristic(custom, BraceletUUID.DATA_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		BluetoothGattService information = new BluetoothGattService(BraceletUUID.INFORMATION_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic(information, BraceletUUID.REVISION_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_READ)
				.setValue(version.getBytes(StandardCharsets.UTF_8));
		shadow.addDiscoverableService(custom);
		shadow.addDiscoverableService(information);
		shadow.allowCharacteristicNotification(upload);
		shadow.allowCharacteristicNotification(data);
		app = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
				app.onCharacteristicRead(g, c, value, status);
			}

			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				final byte[] command = c.getValue().clone();
				received.add(command);
				app.onCharacteristicWrite(g, c, status);
				// Each answer is posted to the main looper, so the app hears of it on its main
				// thread after the write callback returns; on a phone, BluetoothGattCallback
				// methods are called on a Bluetooth binder thread instead.
				main.post(() -> answer(command));
			}
		});
		main.post(gatt::connect);
	}

	private void send(BluetoothGattCharacteristic c, byte[] value) {
		c.setValue(value);
		app.onCharacteristicChanged(gatt, c);
	}

	private void answer(byte[] command) {
		int code = command[0] & 0xff;
		if (code == 0xF6) {
			int packets = records.isEmpty() ? 0 : packets().size();
			send(upload, new byte[] { (byte) 0x86, 0, (byte) 0xF6, 1, (byte) packets, (byte) (packets >> 8) });
		} else if (code == 0xF7) {
			if (records.isEmpty()) {
				send(upload, new byte[] { (byte) 0x86, 0, (byte) 0xF7, 6 });
				return;
			}
			send(upload, new byte[] { (byte) 0x86, 0, (byte) 0xF7, 1 });
			for (byte[] packet : packets()) {
				send(data, packet);
			}
			records.clear();
		} else {
			send(upload, new byte[] { (byte) 0x86, 0, command[0], 1 });
			if (code == 0xF3) {
				byte[] packet = new byte[20];
				little(packet, 1, steps, 4);
				little(packet, 5, calories, 4);
				little(packet, 9, distance, 4);
				packet[14] = (byte) heartRate;
				send(data, packet);
			}
		}
	}

	private static void little(byte[] into, int at, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			into[at + i] = (byte) (value >> (8 * i));
		}
	}

	/**
	 * The history as 20-byte packets, each led by its index: a twelve-byte header (start year,
	 * month, day, hour, minute, record count) and then six bytes a record, zero-filled at the end.
	 */
	private List<byte[]> packets() {
		byte[] stream = new byte[12 + 6 * records.size()];
		little(stream, 0, historyStart.get(Calendar.YEAR), 2);
		stream[2] = (byte) (historyStart.get(Calendar.MONTH) + 1);
		stream[3] = (byte) historyStart.get(Calendar.DAY_OF_MONTH);
		stream[4] = (byte) historyStart.get(Calendar.HOUR_OF_DAY);
		stream[5] = (byte) historyStart.get(Calendar.MINUTE);
		little(stream, 6, records.size(), 2);
		for (int r = 0; r < records.size(); r++) {
			for (int w = 0; w < 3; w++) {
				little(stream, 12 + 6 * r + 2 * w, records.get(r)[w], 2);
			}
		}
		List<byte[]> packets = new ArrayList<byte[]>();
		for (int at = 0, i = 0; at < stream.length; at += 19, i++) {
			byte[] packet = new byte[20];
			packet[0] = (byte) (i == 0 ? 0 : (i - 1) % 127 + 1);
			System.arraycopy(Arrays.copyOfRange(stream, at, Math.min(stream.length, at + 19)), 0, packet, 1,
					Math.min(19, stream.length - at));
			packets.add(packet);
		}
		return packets;
	}
}
