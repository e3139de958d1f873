package com.zalrinix.dfu;

import android.os.Environment;

import java.io.File;

public class SDardset {
	/**
	 * Makes the folder path (starting with "/") under external storage, with its parents.
	 */
	public static void createSDCardDir(String path) {
		File dir = new File(Environment.getExternalStorageDirectory() + path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
