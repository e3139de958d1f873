/*
 * Prepares and starts a firmware update: copyBigDataToSD puts the zip from assets on storage, and
 * intentDfuService then starts DfuService on that file, so the copy must come first.
 * intentDfuService takes the band's MAC from the "share_bracelet" preferences, adds one to it,
 * asks UartService to connect to that address and passes it, a fixed device name and the zip path
 * as extras. mFilePath is static and holds the path of the latest call.
 */
package com.zalrinix.dfu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.zalrinix.service.UartService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuUploadUtil {
	private static String mFilePath = "";
	private static String path = Environment.getExternalStorageDirectory()
			.toString();

	/**
	 * 将文件更新到蓝牙设备中
	 * 
	 * @param intent
	 * @param context
	 * @param FilePath
	 * @throws IOException
	 */
	public static void intentDfuService(Intent intent, Context context,
			String FilePath) throws IOException {
		String mDeviceAddress,mDeviceName;
		// With FilePath "/uploadSmartWatch/NS10_v2.0.4.zip" this gives the storage root followed
		// by that relative path.
		mFilePath = path + FilePath;
		SharedPreferences share_bracelet = context.getSharedPreferences(
				"share_bracelet", Context.MODE_PRIVATE);
		mDeviceAddress = share_bracelet.getString("mac", "");
		Log.e("macaddressuuu111", mDeviceAddress);
		// "AA:BB:CC:DD:EE:FF" becomes "AA:BB:CC:DD:EF:00"; with no saved "mac" the empty string
		// becomes "00:00:00:00:00:01".
		mDeviceAddress = MacAdressToChange.macAdressAdd(mDeviceAddress);
		Log.e("macaddressuuu222", mDeviceAddress);
		mDeviceName = "DfuTarg";
		UartService.getinstance().connect(mDeviceAddress);

		final boolean keepBond = intent.getBooleanExtra(
				DfuBaseService.EXTRA_KEEP_BOND, false);

		final Intent service = new Intent(context, DfuService.class);
		service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		service.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, mDeviceName);
		service.putExtra(DfuBaseService.EXTRA_FILE_MIME_TYPE, DfuBaseService.MIME_TYPE_ZIP);
		service.putExtra(DfuBaseService.EXTRA_FILE_TYPE, DfuBaseService.TYPE_AUTO);
		service.putExtra(DfuBaseService.EXTRA_FILE_PATH, mFilePath);
		// Keep-bond is forwarded only together with an init-file path, and that path is set to the
		// same zip file.
		if (intent.hasExtra(DfuBaseService.EXTRA_INIT_FILE_PATH)) {
			service.putExtra(DfuBaseService.EXTRA_INIT_FILE_PATH, mFilePath);
			service.putExtra(DfuBaseService.EXTRA_KEEP_BOND, keepBond);
		}
		context.startService(service);
	}

	/**
	 * 复制固件到SD卡
	 * 
	 * @param context
	 * @param strOutFileName
	 * @param filename
	 * @throws IOException
	 */
	public static void copyBigDataToSD(Context context, String strOutFileName,
			String filename) throws IOException {
		// Copies in 1024-byte chunks until read returns 0 or -1. Any existing file at the target
		// is overwritten. Both streams are closed, also when the copy fails.
		try (OutputStream myOutput = new FileOutputStream(strOutFileName);
				InputStream myInput = context.getAssets().open(filename)) {
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}
			myOutput.flush();
		}
	}
}
