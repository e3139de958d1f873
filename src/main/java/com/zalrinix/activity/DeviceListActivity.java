/*
 * Lists the Bluetooth LE devices seen by a scan that starts when the screen opens and stops when
 * it is destroyed, and returns the tapped device's address to the caller. The scan callback
 * arrives off the main thread and posts each sighting to it, where the device list, the
 * signal-strength map and the adapter are all read and changed. Cancel finishes without setting a
 * result, so the caller gets RESULT_CANCELED.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scans for bands and returns the chosen address in BluetoothDevice.EXTRA_DEVICE: RESULT_OK for
 * a new band, 1 for the band already bound.
 */
public class DeviceListActivity extends Activity {
	private BluetoothAdapter mBtAdapter;
	/**
	 * Devices in the order first seen; the list index is also the adapter position used by the
	 * click handler.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	/**
	 * Newest signal strength per address, overwritten on each advertisement so the rows show
	 * current values.
	 */
	private final HashMap<String, Integer> rssis = new HashMap<String, Integer>();

	private final BaseAdapter deviceAdapter = new BaseAdapter() {
		public int getCount() {
			return devices.size();
		}

		public Object getItem(int position) {
			return devices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.device_element, parent, false);
			BluetoothDevice device = devices.get(position);
			((TextView) view.findViewById(R.id.name)).setText(device.getName() == null
					? getString(R.string.dfu_unknown_name) : device.getName());
			((TextView) view.findViewById(R.id.address)).setText(device.getAddress());
			((TextView) view.findViewById(R.id.rssi)).setText("RSSI " + rssis.get(device.getAddress()));
			return view;
		}
	};

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Each advertisement repeats the device, so it is added once (BluetoothDevice
					// compares by address) while its RSSI is still refreshed below.
					if (!devices.contains(device)) {
						devices.add(device);
					}
					rssis.put(device.getAddress(), rssi);
					deviceAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);
		ListView list = (ListView) findViewById(R.id.new_devices);
		list.setAdapter(deviceAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String address = devices.get(position).getAddress();
				// Compares with the address stored under "mac"; with none stored the default ""
				// never matches a real address, so the result is RESULT_OK.
				boolean bound = address.equals(BaseApplication.getInstance().preferences.getString("mac", ""));
				Intent data = new Intent();
				data.putExtra(BluetoothDevice.EXTRA_DEVICE, address);
				// RESULT_OK is -1, so the two codes stay distinct.
				setResult(bound ? 1 : RESULT_OK, data);
				finish();
			}
		});
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Scanning runs for as long as the screen is alive; onDestroy stops it with the same
		// callback object, which must be the one passed here.
		mBtAdapter.startLeScan(scanCallback);
	}

	@Override
	protected void onDestroy() {
		mBtAdapter.stopLeScan(scanCallback);
		super.onDestroy();
	}
}
