/*
 * Copies a firmware hex file from the root of external storage into log/log.hex, then starts
 * DfuService with that copy's path and the bracelet address stored in preferences. Progress and
 * error broadcasts from the service arrive through a local receiver, which passes them to
 * updateProgressBar to drive the bar and the labels. The file ff is shared by the copy step, the
 * service intent and the completion step, which deletes it. On completion the "isupdating" flag is
 * cleared, a toast is shown, the service notification is cancelled and the screen closes.
 * onDestroy clears the flag and unregisters the receiver.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrinix.dfu.DfuService;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.error.GattError;

public class UploadActivity extends Activity {
    private String deviceAddress;
    private String deviceName;
    private ProgressBar mProcessBar;
    private TextView tv_percentage, tv_upload;
    /**
     * The copy target, built once per instance. Its path is handed to the service, and the file is
     * deleted when the upload completes.
     */
    File ff = new File(Environment.getExternalStorageDirectory() + File.separator + "log", "log.hex");
    private FileOutputStream fileOutputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upload);

        mProcessBar = (ProgressBar) findViewById(R.id.progressbar_file);
        tv_percentage = (TextView) findViewById(R.id.textviewProgress);
        tv_upload = (TextView) findViewById(R.id.textviewUploading);

        // The receiver is registered here, before showProgressBar starts the service, so it is
        // already listening when the first progress broadcast is sent.
        LocalBroadcastManager.getInstance(this).registerReceiver(dfuStatusReceiver, makeDfuStatusIntentFilter());
        SharedPreferences sharedPreferences = getSharedPreferences("share_bracelet", MODE_PRIVATE);
        // Falls back to an empty string when no "mac" entry exists, and that value is passed to
        // the service unchanged.
        deviceAddress = sharedPreferences.getString("mac", "");
        showProgressBar();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(dfuStatusReceiver);
        // Clears the flag however the screen closes, including after an abort or an error, which
        // never reset it themselves.
        getSharedPreferences("share_bracelet", MODE_PRIVATE).edit().putBoolean("isupdating", false).commit();
    }

    /**
     * BroadcastReceiver for receiving status updates from the DfuService
     */
    public final BroadcastReceiver dfuStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            LogUtil.e("test", "收到进度条更新");
            if (DfuBaseService.BROADCAST_PROGRESS.equals(action)) {
                final int progress = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
                // A missing part count defaults to 1 of 1, so updateProgressBar shows the
                // single-part uploading text.
                final int currentPart = intent.getIntExtra(DfuBaseService.EXTRA_PART_CURRENT, 1);
                final int totalParts = intent.getIntExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1);
                updateProgressBar(progress, currentPart, totalParts, false);
            } else if (DfuBaseService.BROADCAST_ERROR.equals(action)) {
                // get status code
                final int status = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
                // The status code goes in the progress slot with error set to true, so the default
                // case reports it as a failure toast.
                updateProgressBar(status, 0, 0, true);
                // LocalBroadcastManager delivers on the main thread, so this Handler posts there.
                // After 200 ms it removes the service's notification.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        NotificationManager nm = (NotificationManager)
                                BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(DfuBaseService.NOTIFICATION_ID);

                    }
                }, 200L);
            }
        }

    };

    /**
     * Only these two actions are matched, and they are the two branches that onReceive handles.
     */
    private static IntentFilter makeDfuStatusIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DfuBaseService.BROADCAST_PROGRESS);
        intentFilter.addAction(DfuBaseService.BROADCAST_ERROR);
        return intentFilter;
    }

    private void showProgressBar() {
        mProcessBar.setVisibility(View.VISIBLE);
        tv_percentage.setVisibility(View.VISIBLE);
        tv_percentage.setText(null);
        tv_upload.setText(R.string.progress_update);
        tv_upload.setVisibility(View.VISIBLE);
        // The copy runs synchronously on the main thread and must finish before the intent below
        // carries ff's path.
        copyFile();
        final Intent service = new Intent(this, DfuService.class);
        service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, deviceAddress);
        service.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, deviceName);
        service.putExtra(DfuBaseService.EXTRA_FILE_MIME_TYPE, 1);
        service.putExtra(DfuBaseService.EXTRA_FILE_TYPE, DfuBaseService.TYPE_AUTO);
        service.putExtra(DfuBaseService.EXTRA_FILE_PATH, ff.getPath());

        startService(service);
    }

    private void copyFile() {
        try {
            // Creates the log directory and an empty target file when they are absent.
            // FileOutputStream later overwrites the file's contents.
            if (!ff.getParentFile().exists()) {
                ff.getParentFile().mkdirs();
            }
            if (!ff.exists()) {
                ff.createNewFile();
            }
            File originFile = new File(Environment.getExternalStorageDirectory() + File.separator + "update.hex");
            InputStream is = new FileInputStream(originFile);
            // The whole source is read into a buffer sized by available() and written to ff. If
            // update.hex is absent, for example on a second run after a successful copy,
            // FileNotFoundException is caught and only printed, and ff keeps whatever it held
            // before.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer, 0, size);
            is.close();
            fileOutputStream = new FileOutputStream(ff);
            fileOutputStream.write(buffer);
            fileOutputStream.close();
            // The source is deleted only after the write succeeds, because any exception skips
            // this line.
            originFile.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * progress carries a percentage, one of the named DFU states, or an error status when error is
     * true. currentPart and totalParts matter only for the percentage display.
     */
    public void updateProgressBar(final int progress, final int currentPart, final int totalParts, final boolean error) {
        switch (progress) {
            case DfuBaseService.PROGRESS_CONNECTING:
                mProcessBar.setIndeterminate(true);
                tv_percentage.setText(R.string.dfu_status_connecting);
                break;
            case DfuBaseService.PROGRESS_STARTING:
                mProcessBar.setIndeterminate(true);
                tv_percentage.setText(R.string.dfu_status_starting);
                break;
            case DfuBaseService.PROGRESS_VALIDATING:
                mProcessBar.setIndeterminate(true);
                tv_percentage.setText(R.string.dfu_status_validating);
                break;
            case DfuBaseService.PROGRESS_DISCONNECTING:
                mProcessBar.setIndeterminate(true);
                tv_percentage.setText(R.string.dfu_status_disconnecting);
                break;
            case DfuBaseService.PROGRESS_COMPLETED:
                // Removes the temporary copy once the firmware has been accepted.
                if (ff.exists()) {
                    ff.delete();
                }
                tv_percentage.setText(R.string.dfu_status_completed);
                getSharedPreferences("share_bracelet", MODE_PRIVATE).edit().putBoolean("isupdating", false).commit();
                // After 200 ms this shows the success toast, cancels the notification and closes
                // the screen, which triggers onDestroy.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showToast(R.string.upload_success);
                        NotificationManager nm = (NotificationManager)
                                BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(DfuBaseService.NOTIFICATION_ID);
                        finish();

                        // if this activity is still open and upload process was completed, cancel the notification
                    }
                }, 200L);

                break;
            // Unlike completion, an abort neither closes the screen nor deletes ff.
            case DfuBaseService.PROGRESS_ABORTED:
                tv_percentage.setText(R.string.dfu_status_aborted);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showToast(R.string.upload_cancel);
                        NotificationManager nm = (NotificationManager)
                                BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(DfuBaseService.NOTIFICATION_ID);
                    }
                }, 200L);

                break;
            default:
                mProcessBar.setIndeterminate(false);
                if (error) {
                    // Clears bits 12 and 13, so a status of 0x3005 is shown as 5, alongside
                    // GattError's text for the full value.
                    final int error_type = progress & ~0x3000;
                    showToast("Upload failed: " + GattError.parse(progress) + " (" + error_type + ")");
                } else {
                    // Plain percentage path, used for example at 42 with one part.
                    mProcessBar.setProgress(progress);
                    tv_percentage.setText(getString(R.string.progress_percentage, progress));
                    // With several parts, the label shows for example part 2 of 2; otherwise it
                    // shows the generic uploading text.
                    if (totalParts > 1) {
                        tv_upload.setText(getString(R.string.dfu_status_uploading_part, currentPart, totalParts));
                    } else {
                        tv_upload.setText(R.string.dfu_status_uploading);
                    }
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes the screen unless the request code is 1 and data came back. resultCode is not
        // checked.
        if (requestCode != 1 || data == null) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Toast from a string resource id; the overload below takes literal text such as the built
     * failure message.
     */
    private void showToast(final int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }

    private void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
