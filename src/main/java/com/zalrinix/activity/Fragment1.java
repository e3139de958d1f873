/*
 * Main page with a date header, a bind/connect control, a settings-refresh button and two tabs
 * that swap a FootFragment or a SleepFragment into li_content. Tapping the date opens
 * CalendarActivity for a result. A result with code 201 is parsed as yyyy-MM-dd: a future day is
 * refused with a toast, the current day shows as "today", and any other day shows as the raw
 * string. The bind control branches on the stored "connect" flag and "mac" value: it sends a
 * device command, reports that nothing is bound, asks to enable Bluetooth, or broadcasts
 * "connect_mac". onResume chooses the bind icon from the same flag.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrinix.main.fragment.FootFragment;
import com.zalrinix.main.fragment.SleepFragment;
import com.zalrinix.provider.BusProvider;
import com.zalrinix.provider.SettingsRefreshEvent;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.service.UartService;
import com.zalrinix.util.Constants;

import java.util.Calendar;

/**
 * fragment1
 * 主页面,显示做表的数据，用Fragment做主界面的切换
 *
 */
public class Fragment1 extends Fragment implements View.OnClickListener {
	/**
	 * Static, so other code can reach the date and bind views; they refer to the most recently
	 * created view.
	 */
	public static TextView tv_date, tv_bind;
	private ImageView imgMenuexerscie, imgMenusleep;
	private TextView tvfoot, tvsleep;
	private FragmentManager mFM = null;
	private View root;

	private RelativeLayout sleep, foot;
	private View vfoot, vsleep;

	private LinearLayout content;

	private TextView btnSwitch;
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout params on the XML root are not resolved against the
		// container.
		root = inflater.inflate(R.layout.fragment1, null);
		BusProvider.getInstance().register(this);
		initView();
		// The foot tab is the default, highlighted and loaded each time the view is created.
		foot();
		return root;

	}

	
	/**
	 * init control
	 */
	public void initView() {
		mFM = getFragmentManager();
		tv_date = (TextView) root.findViewById(R.id.tv_main_date);
		// 选择日期，跳转，并返回时间
		tv_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CalendarActivity.class);
				// Request code 201; onActivityResult tests only the result code and the presence
				// of data.
				startActivityForResult(intent, 201);
			}
		});

		tv_bind = (TextView) root.findViewById(R.id.tv_user_info);
		tv_bind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The "connect" preference is the shared flag for an active link and also drives
				// the icon in onResume.
				if (BaseApplication.getInstance().preferences.getBoolean("connect", false)) {

					Toast.makeText(getActivity(), getString(R.string.connect), Toast.LENGTH_SHORT).show();
					// When already connected, the control shows a toast and sends the fixed
					// command constant through UartService.
					UartService.getinstance().writeRXCharacteristic(Constants.SEND_GET_TIMEDATA_BEGIN);
				} else {
					// An empty stored mac means no device has been bound yet.
					if (BaseApplication.getInstance().preferences.getString("mac", "").equals("")) {
						Toast.makeText(getActivity(), getString(R.string.unbund), Toast.LENGTH_SHORT).show();
					} else {
						if (!MainActivity.mBtAdapter.isEnabled()) {
							if (!MainActivity.mBtAdapter.isEnabled()) {
								// Asks the system to switch Bluetooth on; this result never
								// carries code 201, so onActivityResult passes it straight to
								// super.
								Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableBtIntent, 2);
							}
						} else {
							Toast.makeText(getActivity(), getString(R.string.to_connect), Toast.LENGTH_SHORT).show();
							// Bluetooth is on and a mac is stored; the connection is left to
							// whatever receives the "connect_mac" broadcast.
							getActivity().sendBroadcast(new Intent("connect_mac"));

						}

					}

				}
			}
		});

		tvfoot = (TextView) root.findViewById(R.id.tv_foot);
		tvsleep = (TextView) root.findViewById(R.id.tv_sleep);
		vfoot = root.findViewById(R.id.v_foot);
		vsleep = root.findViewById(R.id.v_sleep);
		imgMenuexerscie = (ImageView) root.findViewById(R.id.img_menuexerscie);
		imgMenusleep = (ImageView) root.findViewById(R.id.img_menusleep);
		content = (LinearLayout) root.findViewById(R.id.li_content);
		foot = (RelativeLayout) root.findViewById(R.id.foot);
		sleep = (RelativeLayout) root.findViewById(R.id.sleep);
		foot.setOnClickListener(this);
		sleep.setOnClickListener(this);

		btnSwitch = (TextView) root.findViewById(R.id.btnSwitch);
		btnSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event carries no data; its subscribers decide what to refresh.
				BusProvider.getInstance().post(new SettingsRefreshEvent());
			}
		});
	}

	/**
	 * Rechecks the flag each time the page returns, since the link state may have changed while it
	 * was hidden.
	 */
	public void onResume() {
		super.onResume();
		if (BaseApplication.getInstance().preferences.getBoolean("connect", false)) {

			tv_bind.setBackgroundResource(R.drawable.bind_icon_on);
		} else {
			tv_bind.setBackgroundResource(R.drawable.bind_icon);
		}

	}

	/**
	 * foot sleep change fragment
	 */
	@Override
	public void onClick(View v) {
		// Only the foot and sleep containers are registered with this listener.
		switch (v.getId()) {
		case R.id.foot:
			foot();
			break;
		case R.id.sleep:
			sleep();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			if (resultCode == 201) {
				data.getStringExtra("date");

				// Expects CalendarActivity's format, so "2015-01-07" splits into ["2015", "01",
				// "07"].
				String[] dates = data.getStringExtra("date").split("-");

				Calendar caTodat = Calendar.getInstance();
				Calendar caDay = Calendar.getInstance();
				// caDay starts as the current time, and only year, month, day and hour are
				// replaced; minutes, seconds and milliseconds keep their current values. A past
				// day therefore compares as earlier than now.
				caDay.set(Calendar.DAY_OF_MONTH,
						Integer.parseInt(dates[2]));
				caDay.set(Calendar.MONTH,
						Integer.parseInt(dates[1]) - 1);
				caDay.set(Calendar.YEAR, Integer.parseInt(dates[0]));
				caDay.set(Calendar.HOUR_OF_DAY, 0);
				// Any later day is refused with a toast, and the header keeps its previous text.
				if (caDay.getTimeInMillis() > caTodat.getTimeInMillis()) {
					Toast.makeText(getActivity(),
							getString(R.string.date_not_arrive), 1000).show();
					return;
				} else {
					// The same year and day-of-year means the chosen day is today, shown with the
					// localized "today" string.
					if (caDay.get(Calendar.YEAR) == caTodat.get(Calendar.YEAR)
							&& caDay.get(Calendar.DAY_OF_YEAR) == caTodat.get(Calendar.DAY_OF_YEAR)) {
						tv_date.setText(getString(R.string.today));
						return;
					} else {
						// Earlier days show the date exactly as returned, such as "2015-01-07".
						tv_date.setText(data.getStringExtra("date"));
					}
				}

			}

		}
		// Reached for other requests and for past days; the future and today branches return
		// before it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * show the foot fragment
	 */
	private void foot() {
		// foot and sleep mirror each other: the chosen tab gets the #00A0CA accent and its "_on"
		// icon, and the other tab turns grey #c9c9c9.
		vfoot.setBackgroundColor(Color.parseColor("#00A0CA"));
		imgMenuexerscie.setBackgroundResource(R.drawable.menu_exercise_on);
		imgMenusleep.setBackgroundResource(R.drawable.menu_sleep);

		tvfoot.setTextColor(Color.parseColor("#00A0CA"));
		tvsleep.setTextColor(Color.parseColor("#c9c9c9"));
		vsleep.setBackgroundColor(Color.parseColor("#c9c9c9"));
		// A new instance on every switch, so the page is rebuilt rather than reused.
		Fragment f = new FootFragment();
		// Guards against foot() being called before initView has set mFM.
		if (mFM == null) {
			mFM = getFragmentManager();
		}
		FragmentTransaction ft = mFM.beginTransaction();
		// replace removes the fragment li_content already held, so only one of the two pages
		// exists at a time.
		ft.replace(R.id.li_content, f);
		ft.commit();
	}
	
	
	/**
	 * show the sleep fragment
	 */
	private void sleep() {
		vfoot.setBackgroundColor(Color.parseColor("#c9c9c9"));
		imgMenuexerscie.setBackgroundResource(R.drawable.menu_exercise);
		imgMenusleep.setBackgroundResource(R.drawable.menu_sleep_on);

		tvfoot.setTextColor(Color.parseColor("#c9c9c9"));
		tvsleep.setTextColor(Color.parseColor("#00A0CA"));
		vsleep.setBackgroundColor(Color.parseColor("#00A0CA"));
		Fragment f = new SleepFragment();
		if (mFM == null) {
			mFM = getFragmentManager();
		}
		FragmentTransaction ft = mFM.beginTransaction();
		ft.replace(R.id.li_content, f);
		ft.commit();
	}

}
