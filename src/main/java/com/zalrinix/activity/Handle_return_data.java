/*
 * Each construction handles one value read from a device and first copies the heart rate into
 * static fields. Type 1 appends "心率数据" plus the value to a heart-rate log under external storage.
 * Type 2 stores the value as birthdayString. Other types only update the heart rate. writeSD is a
 * separate static helper that appends raw text to GD/HRdata.txt, but only if that file already
 * exists. Write errors are caught rather than thrown to the caller.
 */
package com.zalrinix.activity;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class Handle_return_data {
	File file_name, file_name_hr;
	/**
	 * Static, so the latest value from any instance is visible everywhere; hrValueString mirrors
	 * it as text.
	 */
	public static int hrValue = 0;
	public static String hrValueString = "0";
	public static String filename = "HRdata.txt";
	/**
	 * Holds "30" until a type-2 value replaces it.
	 */
	public static String birthdayString = "30";
	String t3AckString = "";

	public Handle_return_data(String ReadValue, int uuidType, int hr) {

		hrValue = hr;
		hrValueString = String.valueOf(hrValue);

		// Fixed paths under the external storage root: Scorpion/ for the general log and GD/ for
		// the heart-rate log.
		file_name = new File(Environment.getExternalStorageDirectory()
				.toString() + File.separator + "Scorpion" + File.separator
				+ "打印信息.txt");

		file_name_hr = new File(Environment.getExternalStorageDirectory()
				.toString() + File.separator + "GD" + File.separator
				+ "心率打印信息.txt");

		switch (uuidType) {

		case 1:
			WriteHRLog("心率数据" + ReadValue);
			break;
		case 2:
			birthdayString = ReadValue;
			break;
		}
	}

	private void WriteLog(String info) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// mkdir creates only the last directory level, so this relies on the storage root
			// existing.
			if (!file_name.getParentFile().exists()) {
				file_name.getParentFile().mkdir();
			}
			PrintStream out = null;
			try {
				// Append mode, so each call adds one line to the existing log.
				out = new PrintStream(new FileOutputStream(file_name, true));
				out.println(info);
				Log.i("TAG", "OutPrintln");
			} catch (Exception e) {
				// write errors are ignored
			} finally {

				if (out != null) {
					out.close();
				}

			}

		} else {
			Log.e("提示:", "SD卡不存在");
		}
	}

	private void WriteHRLog(String info) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			if (!file_name_hr.getParentFile().exists()) {
				file_name_hr.getParentFile().mkdir();
			}
			PrintStream out = null;
			try {
				out = new PrintStream(new FileOutputStream(file_name_hr, true));
				out.println(info);
				Log.i("TAG", "OutPrintln");
			} catch (Exception e) {
				// write errors are ignored
			} finally {

				if (out != null) {
					out.close();
				}

			}

		} else {
			Log.e("提示:", "SD卡不存在");
		}
	}

	public static void writeSD(String info) {
		FileOutputStream fos = null;
		File dir = null;
		File file = null;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				dir = Environment.getExternalStorageDirectory();
				// The leading slash still resolves as a child of dir; mkdirs then creates GD along
				// with any missing parents.
				dir = new File(dir, "/GD");

				if (!dir.exists()) {
					dir.mkdirs();
				}

				file = new File(dir, filename);

				// only appends to an already existing file
				if (file.exists()) {
					// Uses the platform default charset and adds no newline, so successive calls
					// run together unless info ends with one.
					byte[] buf = info.getBytes();
					fos = new FileOutputStream(file, true);
					fos.write(buf);
					fos.flush();
				}

			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			// Runs whether or not the write succeeded; a close failure is only printed.
			try {
				if (fos != null) {
					fos.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
