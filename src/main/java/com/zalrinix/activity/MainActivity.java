/*
 * Hosts the home fragments in R.id.content and a slide menu that opens other screens, and keeps
 * the band link in step with them. It starts UartService, then listens for its connect and
 * disconnect broadcasts: on connect it marks the bind icon, closes Fragment3's dialog and, through
 * the static handler, asks the service for the band's history. When that sync ends with
 * GET_DATA_CLOSE, a Fragment1 on screen is replaced by a fresh one so it reloads its figures. The
 * receiver and the event-bus registration made in onCreate are both undone in onDestroy.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.zalrinix.provider.BusProvider;
import com.zalrinix.provider.SettingsRefreshEvent;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.service.UartService;
import com.zalrinix.util.Constants;

/**
 * The main screen: the home fragment in its content area and the slide menu that leads to every
 * other screen. It keeps the band's link in step with the home screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so other classes can reach them; each onCreate replaces them.
	 */
	public static BluetoothAdapter mBtAdapter;
	public static Handler mHandler;
	private View menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Message 1 runs UartService.syncData on the main thread, the thread answers from the band
		// are also handled on.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UartService.getinstance().syncData();
				}
			}
		};
		// Starting the service (not binding) keeps it running after this screen closes.
		startService(new Intent(this, UartService.class));
		menu = findViewById(R.id.slideMenu);
		// The head image and the name share the default branch of onClick, which opens the user
		// profile.
		for (int id : new int[] { R.id.menu0, R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.iv_manu_head,
				R.id.tv_menu_name }) {
			findViewById(id).setOnClickListener(this);
		}
		((TextView) findViewById(R.id.tv_menu_name)).setText(BaseApplication.getInstance().preferences
				.getString("username", ""));
		IntentFilter filter = new IntentFilter(Constants.CONNECT_MAC);
		filter.addAction(UartService.ACTION_GATT_CONNECTED);
		filter.addAction(UartService.ACTION_GATT_DISCONNECTED);
		filter.addAction(Constants.GET_DATA_CLOSE);
		registerReceiver(receiver, filter);
		BusProvider.getInstance().register(this);
		show(new Fragment1());
	}

	@Override
	protected void onDestroy() {
		BusProvider.getInstance().unregister(this);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void show(Fragment fragment) {
		// State loss is allowed because show is also called from the broadcast receiver, which can
		// run after the activity has saved its state.
		getFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
		// Every fragment switch closes the menu.
		menu.setVisibility(View.GONE);
	}

	/** Back opens the slide menu when it is closed. */
	@Override
	public void onBackPressed() {
		if (menu.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		} else {
			menu.setVisibility(View.VISIBLE);
		}
	}

	/** Opens or closes the slide menu. */
	@Subscribe
	public void onSettingsRefresh(SettingsRefreshEvent event) {
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu0:
			startActivity(new Intent(this, HistoryActivity.class));
			break;
		case R.id.menu1:
			show(new Fragment1());
			break;
		case R.id.menu2:
			startActivity(new Intent(this, FoodActivity.class));
			break;
		case R.id.menu3:
			show(new Fragment3());
			break;
		case R.id.menu4:
			show(new Fragment4());
			break;
		default:
			// The default branch covers both R.id.iv_manu_head and R.id.tv_menu_name.
			startActivity(new Intent(this, UserInfoActivity.class));
			break;
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Connects to the band address stored under "mac"; with none stored, "" fails
			// UartService.connect's address check and nothing happens.
			if (Constants.CONNECT_MAC.equals(action)) {
				UartService.getinstance().connect(BaseApplication.getInstance().preferences.getString("mac", ""));
			} else if (UartService.ACTION_GATT_CONNECTED.equals(action)) {
				// The fragments' views are static and null when the fragment has not built them,
				// hence the checks.
				if (Fragment1.tv_bind != null) {
					Fragment1.tv_bind.setBackgroundResource(R.drawable.bind_icon_on);
				}
				if (Fragment3.dialog != null && Fragment3.dialog.isShowing()) {
					Fragment3.dialog.dismiss();
				}
				mHandler.sendEmptyMessage(1);
			} else if (UartService.ACTION_GATT_DISCONNECTED.equals(action)) {
				if (Fragment1.tv_bind != null) {
					Fragment1.tv_bind.setBackgroundResource(R.drawable.bind_icon);
				}
			} else if (Constants.GET_DATA_CLOSE.equals(action)
					&& getFragmentManager().findFragmentById(R.id.content) instanceof Fragment1) {
				show(new Fragment1());
			}
		}
	};
}
