/*
 * Downloads the file at the "url" extra on a background thread into the external storage root,
 * named after the URL's last path segment, e.g. ".../files/app.apk" is saved as app.apk. On
 * success the main-thread handler shows a toast and opens the package installer on the file; on
 * any exception it logs and broadcasts INTERNET_FAILED, which the application shows as a toast.
 * Each start stops only itself with its own startId, so concurrent downloads do not end each
 * other.
 */
package com.zalrinix.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.zalrinix.saiband.R;
import com.zalrinix.util.Constants;
import com.zalrinix.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app update named by the "url" extra to external storage, off the main thread,
 * and hands the file to the system's package installer.
 */
public class DownloadService extends Service {
	/**
	 * Toasts and startActivity are run through this main-looper handler, not from the download
	 * thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		// A start with no intent or no URL stops at once.
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		Toast.makeText(this, R.string.download_notify, Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				try {
					final File file = new File(Environment.getExternalStorageDirectory(),
							Uri.parse(url).getLastPathSegment());
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					connection.disconnect();
					main.post(new Runnable() {
						public void run() {
							Toast.makeText(DownloadService.this, R.string.download_success, Toast.LENGTH_SHORT).show();
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// Needed to start an activity from a service, which has no task of its
							// own.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
							stopSelf(startId);
						}
					});
				} catch (Exception e) {
					LogUtil.e("DownloadService", e.toString());
					sendBroadcast(new Intent(Constants.INTERNET_FAILED));
					stopSelf(startId);
				}
			}
		}.start();
		return START_NOT_STICKY;
	}
}
