// Stand-in for the band in its bootloader, a device that is not rebuilt: on Robolectric's Bluetooth
// shadows it offers the legacy DFU service (control point and packet, no version characteristic)
// that the DFU library looks for, answers the library's requests the way such a bootloader does and
// keeps the image bytes it receives. Like a phone's Bluetooth stack, it calls the app back on a
// thread of its own, one connection interval after the call that caused it.
package com.zalrinix.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BootloaderStandIn {
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	private static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	private static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	private static final int START = 1, RECEIVE = 3, VALIDATE = 4, ACTIVATE = 5;

	private static final long CONNECTION_INTERVAL_MS = 10;
	private final ScheduledExecutorService stack = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "bootloader");
		thread.setDaemon(true);
		return thread;
	});
	/** The image bytes received so far. */
	public final ByteArrayOutputStream image = new ByteArrayOutputStream();
	private int imageSize;
	/** The last control point request, which tells what the packet characteristic carries. */
	private int request;

	public BootloaderStandIn(String address) {
		ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
		device.setName("DfuTarg");
		device.setGattConnectionInterceptor(this::attach);
	}

	private void attach(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final BluetoothGattCharacteristic controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		controlPoint.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		dfu.addCharacteristic(controlPoint);
		dfu.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadow.addDiscoverableService(dfu);
		shadow.allowCharacteristicNotification(controlPoint);
		final BluetoothGattCallback app = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				later(() -> app.onConnectionStateChange(g, status, newState));
			}

			public void onServicesDiscovered(BluetoothGatt g, int status) {
				later(() -> app.onServicesDiscovered(g, status));
			}

			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				later(() -> app.onDescriptorWrite(g, d, status));
			}

			/** Takes the written bytes at once; the app hears of the write, then of the answer. */
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				byte[] value = c.getValue().clone();
				byte[] answer = c == controlPoint ? control(value) : packet(value);
				later(() -> {
					app.onCharacteristicWrite(g, c, status);
					if (answer != null) {
						controlPoint.setValue(answer);
						app.onCharacteristicChanged(g, controlPoint);
					}
					if (c == controlPoint && value[0] == ACTIVATE) {
						g.disconnect();
					}
				});
			}
		});
		later(gatt::connect);
	}

	private void later(Runnable callback) {
		stack.schedule(callback, CONNECTION_INTERVAL_MS, TimeUnit.MILLISECONDS);
	}

	private static byte[] success(int request) {
		return new byte[] { 0x10, (byte) request, 1 };
	}

	/** The answer to a control point request, or null where the bootloader waits for packets. */
	private byte[] control(byte[] value) {
		request = value[0];
		return request == VALIDATE ? success(request) : null;
	}

	/** Takes a packet: the image sizes after START, image bytes after RECEIVE. */
	private byte[] packet(byte[] value) {
		if (request == START) {
			ByteBuffer sizes = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
			imageSize = sizes.getInt(0) + sizes.getInt(4) + sizes.getInt(8);
			return success(START);
		}
		if (request == RECEIVE) {
			image.write(value, 0, value.length);
			return image.size() == imageSize ? success(RECEIVE) : null;
		}
		return null;
	}
}
