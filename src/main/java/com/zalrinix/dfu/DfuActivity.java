/*
 * Screen that starts a band firmware update: a button tap copies the zip named by ModelHelper from
 * the app's assets to external storage and hands its path to DfuUploadUtil, which starts the
 * update service. onCreate inflates the layout and binds the views; onStart wires the back image
 * and the button and registers a receiver that onDestroy unregisters. juageButton decides from the
 * stored band name and two version strings whether the button may be used.
 */
package com.zalrinix.dfu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrinix.saiband.R;

import java.io.IOException;
import java.io.InputStream;

public class DfuActivity extends Activity {
	private Button button;
	private ModelHelper modelHelper;
	private static String path = Environment.getExternalStorageDirectory()
			.toString();
	private TextView name, size, textView1, version, textView4, textView03,
			textView04, textView05, textView06,textView08;
	public String devicename = "";
	public String versionc = "";
	public String versionsize = "";
	public String versionname = "";

	/**
	 * 手环电量的广播
	 */
	private final BroadcastReceiver bleversionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("I want to send deviceButtery")) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dfuactivityxml);
		// The click handler asks this for the zip name, for example "NS10_v2.0.4.zip" while
		// ModelHelper.filename is "NS10_v2.0.4".
		modelHelper = new ModelHelper();
		// initView must run here, before onStart, because onStart sets a click listener on button.
		initView();
	}

	public void initView() {
		button = (Button) findViewById(R.id.button1);
		name = (TextView) findViewById(R.id.textView02);
		size = (TextView) findViewById(R.id.textView03);
		textView1 = (TextView) findViewById(R.id.textView1);

		version = (TextView) findViewById(R.id.textView2);
		textView4 = (TextView) findViewById(R.id.textView4);

		textView03 = (TextView) findViewById(R.id.textView5);
		textView04 = (TextView) findViewById(R.id.textView6);
		textView05 = (TextView) findViewById(R.id.textView7);
		textView06 = (TextView) findViewById(R.id.textView8);
		
		textView08 = (TextView) findViewById(R.id.textView06);
	}

	protected void onStart() {
		super.onStart();
		registerReceiver(bleversionReceiver, bleVersionIntentFilter());
		ImageView imageview = (ImageView) findViewById(R.id.imageView01);
		imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The work runs 2000 ms after the tap, on this activity's main thread. The button
				// is disabled once the update has started; a failed copy leaves it enabled for
				// another try.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							// 要创建的文件夹名称
							SDardset.createSDCardDir("/uploadSmartWatch");
							// Copies the asset to <storage root>/uploadSmartWatch/NS10_v2.0.4.zip
							// when filename is "NS10_v2.0.4"; an IOException here skips the
							// service start below.
							DfuUploadUtil
									.copyBigDataToSD(DfuActivity.this, path
											+ "/uploadSmartWatch/"
											+ modelHelper.getModel(), modelHelper
											.getModel());
							Intent intent = getIntent();
							// Only the relative path is passed because intentDfuService prefixes
							// the storage root itself, so both point at the file just copied; the
							// activity's own intent goes along so its keep-bond and init-file
							// extras can reach the service.
							DfuUploadUtil.intentDfuService(intent,
									DfuActivity.this, "/uploadSmartWatch/"
											+ modelHelper.getModel());
							button.setEnabled(false);
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}, 2000);

			}
		});
	}

	/**
	 * Enables the button only when ModelHelper.filename contains the stored band name and
	 * orversion does not contain upversion: for filename "NS10_v2.0.4", band name "NS10",
	 * orversion "2.0.3" and upversion "2.0.4" it is enabled, with orversion "2.0.4" it is
	 * disabled. SharepreferceHepler.read_Shared_Data must have run first, since contains throws
	 * NullPointerException while blesnames is still null.
	 */
	public void juageButton(Button button, String orversion, String upversion) {
		if (ModelHelper.filename.contains(SharepreferceHepler.blesnames)) {
			if (orversion.contains(upversion)) {
				button.setEnabled(false);
			} else {
				button.setEnabled(true);
			}
		} else {
			button.setEnabled(false);
		}
	}

	/**
	 * 读取Assets下的文件
	 * 
	 * @param context
	 * @param filename
	 * @return
	 * @throws IOException
	 */
	public static long readZipByte(Context context, String filename)
			throws IOException {
		// The result is the asset's length in bytes, as available() gives it.
		InputStream in = context.getResources().getAssets().open(filename);
		// 获取文件的字节数
		int lenght = in.available();
		// 创建byte数组
		byte[] buffer = new byte[lenght];
		// 将文件中的数据读到byte数组中
		in.read(buffer);
		in.close();
		long ziplength = buffer.length;
		System.out.println("--------" + ziplength);
		return ziplength;
	}

	/**
	 * Holds only the single action string that onReceive compares against.
	 */
	private static IntentFilter bleVersionIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("I want to send deviceButtery");
		return intentFilter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bleversionReceiver);
	}

}
