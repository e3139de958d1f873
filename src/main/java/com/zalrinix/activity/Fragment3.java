/*
 * Settings list screen for a Bluetooth band: it builds an eight-row menu and maps each row
 * position to an action such as opening a sub-screen, connecting or binding a device, syncing step
 * and sleep records with a web service, checking app and firmware versions, or logging out. The
 * sync is a chain driven by the handler field: sport upload, sleep upload, sport download and
 * sleep download each set count, fire asynchronous HTTP posts, and their callbacks post a message
 * whose handler case starts the next stage once j equals count. The fields j, count, calendar and
 * the static dialog are shared by these stages and their callbacks. Row 2 is disabled when the
 * chain starts and re-enabled when message 3 completes it or message 4 reports a failure. Firmware
 * update runs as version check, download to external storage, a UART command, and then a delayed
 * launch of UploadActivity.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zalrinix.bean.SleepBean;
import com.zalrinix.bean.Sportbean;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.provider.BusProvider;
import com.zalrinix.provider.SettingsRefreshEvent;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.service.DownloadService;
import com.zalrinix.service.UartService;
import com.zalrinix.util.Constants;
import com.zalrinix.util.DateTime;
import com.zalrinix.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ListFragment, so the rows come from the SimpleAdapter set in onActivityCreated and taps
 * arrive in onListItemClick as adapter positions.
 */
public class Fragment3 extends ListFragment {
    public static final String TAG = "nRFUART";
    private static final int STATE_OFF = 10;
    private static final int UART_PROFILE_CONNECTED = 20;
    private static final int UART_PROFILE_DISCONNECTED = 21;
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private String deviceAddress;
    private static final int DELAY = 2000;
    /**
     * Number of completions expected in the current sync stage: 300-record chunks for the uploads,
     * one request per month for the downloads; message 4 resets it to 0.
     */
    private int count;
    /**
     * Completions counted so far in the current stage, compared with count in handler cases 3, 5,
     * 6 and 7 to decide when a stage ends; the upload callbacks increment it themselves, while for
     * downloads the handler increments it.
     */
    private int j = 0;
    /**
     * App download URL, taken from element 1 of the version response and handed to DownloadService
     * in the url extra.
     */
    private String address;
    /**
     * Cursor for the download stages: set to the first stored record time, then moved back one
     * month per request by the download threads.
     */
    private Calendar calendar;
    /**
     * Progress dialog shared by the sync chain and the connecting step; being static it is one
     * field for all Fragment3 objects, and each new flow replaces the previous instance.
     */
    public static ProgressDialog dialog;
    /**
     * Server app version, overwritten from element 0 of the version response and compared in
     * handler case 9.
     */
    String newVerCode = "1.0";
    /**
     * Firmware version compared with the stored version preference; the initial literal is
     * replaced by element 2 of a version response.
     */
    String GVersion = "V1.05-160621";
    /**
     * Firmware download URL from element 3 of the version response, passed to downFile.
     */
    String Gaddress = "";
    /**
     * Name of the file that downFile writes in the external storage root.
     */
    String UPDATE_FIRMWARE_FILE = "update.hex";
    /**
     * Firmware download dialog; null until the confirm button in doNewGVersionUpdate creates it,
     * then used by downFile and handler cases 0 and 8.
     */
    ProgressDialog pd = null;
    private ImageView iv_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout parameters are not resolved against
        // container; the back icon is wired before the view is returned.
        View view = inflater.inflate(R.layout.list, null);
        iv_back = (ImageView) view.findViewById(R.id.return_back_icon);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The back icon only posts a SettingsRefreshEvent on the shared bus; the
                // subscriber decides what happens, this fragment does not close itself.
                BusProvider.getInstance().post(new SettingsRefreshEvent());
            }
        });
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Prints the visible child at the same index; getChildAt counts visible rows only, so
        // after scrolling this can be null or a different row.
        System.out.println(l.getChildAt(position));
        // Positions follow the insertion order in onActivityCreated: 0 deviceSet, 1 deviceSync, 2
        // deviceService, 3 alarm_setting, 4 deviceSleeptime, 5 deviceUpdateBin, 6 deviceUpdateApp,
        // 7 zhuxiao.
        switch (position) {
            case 0:
                Intent in2 = new Intent(getActivity(), NotifyActivity.class);
                startActivity(in2);
                break;

            case 1:
                // With Bluetooth off it asks the system to enable it; that result comes back with
                // REQUEST_ENABLE_BT, which onActivityResult only logs as a wrong request code, so
                // the user must tap the row again.
                if (!MainActivity.mBtAdapter.isEnabled()) {
                    Log.i(TAG, "onClick - BT not enabled yet");
                    if (!MainActivity.mBtAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent,
                                REQUEST_ENABLE_BT);
                    }
                } else {
                    // When the connect preference is true it triggers menu1's click handler twice
                    // and then sends message 1 to MainActivity.mHandler; otherwise
                    // DeviceListActivity picks a device and onActivityResult handles the choice.
                    if (BaseApplication.getInstance().preferences.getBoolean("connect", false)) {
                        getActivity().findViewById(R.id.menu1).callOnClick();
                        getActivity().findViewById(R.id.menu1).callOnClick();
                        MainActivity.mHandler.sendEmptyMessage(1);
                    } else {
                        Intent newIntent = new Intent(getActivity(), DeviceListActivity.class);
                        startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
                    }
                }
                break;
            case 2:
                // Starts the sync chain; the row view stays disabled until handler case 3 or 4
                // enables visible child 2 again.
                v.setEnabled(false);
                dialog = new ProgressDialog(getActivity());
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMessage(getString(R.string.updating));
                // The initial max of 4 is replaced right after uploadSport, which sets count
                // synchronously before its thread starts, e.g. 650 sport rows give count 3.
                dialog.setMax(4);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // j must start at 0 because every stage compares it with count.
                j = 0;
                uploadSport();
                // If the sport table was empty, message 5 is already queued with j equal to count
                // and will move the chain on to the sleep upload once this click returns.
                dialog.setMessage(getString(R.string.upload_sport));
                dialog.setMax(count);
                dialog.setProgress(j);
                break;
            case 3:
                Intent in4 = new Intent(getActivity(), AlarmActivity.class);
                startActivity(in4);
                break;
            case 4:
                Intent in5 = new Intent(getActivity(), SleepActivity.class);
                startActivity(in5);
                break;
            case 5:
                // This row only shows the latest_version toast and sends no request.
                Toast.makeText(getActivity(), getString(R.string.latest_version), Toast.LENGTH_SHORT).show();
                break;
            case 6:
                // The version answer arrives later as handler message 9, or 10 on any error.
                getServerVer();
                break;
            case 7:
                // Logout asks for confirmation; the negative button has no listener, so cancel
                // just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(getString(R.string.warning))
                        .setMessage(
                                getString(R.string.notify_exit))
                        .setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface arg0,
                                            int arg1) {
                                        // Clears the in-memory username and the stored username
                                        // and mac, each with its own synchronous commit.
                                        BaseApplication.username = "";
                                        BaseApplication.getInstance().preferences.edit()
                                                .putString("username", "")
                                                .commit();
                                        BaseApplication.getInstance().preferences.edit()
                                                .putString("mac", "")
                                                .commit();
                                        // Disconnects the UART only when the connect flag says a
                                        // link is up, then clears that flag.
                                        if (BaseApplication.getInstance().preferences.getBoolean("connect", false)) {
                                            UartService.getinstance().disconnect();
                                            BaseApplication.getInstance().preferences.edit()
                                                    .putBoolean("connect", false)
                                                    .commit();
                                        }
                                        // Also clears the stored firmware version and the
                                        // isupdating flag, so none of this account's firmware
                                        // state is kept.
                                        BaseApplication.getInstance().preferences.edit()
                                                .putString("version", "")
                                                .commit();
                                        BaseApplication.getInstance().preferences.edit()
                                                .putBoolean("isupdating", false)
                                                .commit();
                                        // LoginActivity is started and the host activity finished,
                                        // so back does not return to this screen.
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }).setNegativeButton(getString(R.string.cancel), null)
                        .create()
                        .show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "--------onActivityCreated");
        // Each row map holds a title string and a drawable id under the keys that from and to bind
        // to the textlist layout.
        Map<String, Object> listem1 = new HashMap<String, Object>();
        listem1.put("list_title", getString(R.string.deviceSet));
        listem1.put("list_image", R.drawable.set_icon);

        // 第二行的信息
        Map<String, Object> listem2 = new HashMap<String, Object>();
        listem2.put("list_title", getString(R.string.deviceSync));
        listem2.put("list_image", R.drawable.sync_icon);

        Map<String, Object> listem4 = new HashMap<String, Object>();
        listem4.put("list_title", getString(R.string.alarm_setting));
        listem4.put("list_image", R.drawable.clock);

        Map<String, Object> listem5 = new HashMap<String, Object>();
        listem5.put("list_title", getString(R.string.deviceSleeptime));
        listem5.put("list_image", R.drawable.sleeptime_icon);

        Map<String, Object> listem7 = new HashMap<String, Object>();
        listem7.put("list_title", getString(R.string.deviceUpdateBin));
        listem7.put("list_image", R.drawable.updatebin_icon);

        Map<String, Object> listem8 = new HashMap<String, Object>();
        listem8.put("list_title", getString(R.string.deviceUpdateApp));
        listem8.put("list_image", R.drawable.updateapp_icon);

        Map<String, Object> listem9 = new HashMap<String, Object>();
        listem9.put("list_title", getString(R.string.deviceService));
        listem9.put("list_image", R.drawable.sync_icon);

        Map<String, Object> listem10 = new HashMap<String, Object>();
        listem10.put("list_title", getString(R.string.zhuxiao));
        listem10.put("list_image", R.drawable.zhuxiao);

        // Insertion order fixes the positions used in onListItemClick; listem9 sits at position 2
        // and listem4 at 3, so reordering here changes which action each row triggers.
        List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
        listems.add(listem1);
        listems.add(listem2);
        listems.add(listem9);
        listems.add(listem4);
        listems.add(listem5);
        listems.add(listem7);
        listems.add(listem8);
        listems.add(listem10);
        String[] from = new String[]{"list_title",
                "list_image"};

        int[] to = new int[]{R.id.list_contect,
                R.id.list_image};

        // SimpleAdapter sets the text of list_contect and, since the image value is an Integer,
        // sets list_image from that resource id.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), listems,
                R.layout.textlist, from, to);
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "----------onAttach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only device selection is handled; any other request code is logged.
        switch (requestCode) {
            case REQUEST_SELECT_DEVICE:
                // RESULT_OK binds the chosen address to the logged-in user on a worker thread;
                // BundDevice then posts message 1 to connect whether or not the server accepted
                // the bind.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    deviceAddress = data
                            .getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                    new Thread() {
                        public void run() {
                            BundDevice(
                                    BaseApplication.getInstance().preferences.getString("username", ""),
                                    deviceAddress, getActivity());
                        }

                        ;
                    }.start();
                } else if (resultCode == 1 && data != null) {
                    deviceAddress = data
                            .getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                    handler.sendEmptyMessage(1);
                }
                break;
            default:
                Log.e(TAG, "wrong request code");
                break;
        }
    }

    /**
     * Created when the fragment is constructed, so it runs on that thread's looper; every stage
     * transition, progress update and toast in this class goes through these what codes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 0: firmware file fully written; closes the download dialog and starts the device
                // update.
                case 0:
                    pd.cancel();
                    update();
                    break;
                // 1: starts the UART connection to deviceAddress and shows a connecting dialog,
                // replacing the shared dialog field.
                case 1:
                    UartService.getinstance().connect(deviceAddress);
                    dialog = new ProgressDialog(getActivity());
                    dialog.setMessage(getString(R.string.connecting));
                    dialog.show();
                    break;
                case 2:
                    Toast.makeText(getActivity(), getString(R.string.error_bund), Toast.LENGTH_SHORT).show();
                    break;
                // 3: one month of sleep data stored, the last stage of the sync; when j reaches
                // count the dialog closes, j resets, visible child 2 is enabled again and a
                // success toast appears.
                case 3:
                    j++;
                    dialog.setMax(count);
                    dialog.setProgress(j);
                    if (j == count) {
                        if (dialog.isShowing()) {
                            dialog.setProgress(j);
                            dialog.dismiss();
                            j = 0;
                            getListView().getChildAt(2).setEnabled(true);
                            Toast.makeText(getActivity(), getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // 4: any sync failure; the isShowing check means parallel failing requests produce
                // one toast and one re-enable, after which j and count reset and http.keepAlive is
                // set to false for later connections.
                case 4:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                        getListView().getChildAt(2).setEnabled(true);
                    }
                    j = 0;
                    count = 0;
                    System.setProperty("http.keepAlive", "false");
                    break;
                // 5: after each accepted sport chunk (the callback already incremented j). E.g.
                // with count 3, j=1 and j=2 only move the bar, and j=3 resets j, starts
                // uploadSleep, which sets its own count, and marks sport rows uploaded.
                case 5:
                    dialog.setMessage(getString(R.string.upload_sport));
                    dialog.setMax(count);
                    dialog.setProgress(j);
                    if (j == count) {
                        j = 0;
                        uploadSleep();
                        dialog.setMessage(getString(R.string.upload_sleep));
                        dialog.setMax(count);
                        dialog.setProgress(j);
                        BaseApplication.getInstance().updateSportUpload();
                    }
                    break;
                // 6: same pattern for sleep chunks; when all are done it resets j, starts
                // downloadSport and marks sleep rows uploaded.
                case 6:
                    dialog.setMessage(getString(R.string.upload_sleep));
                    dialog.setMax(count);
                    dialog.setProgress(j);
                    if (j == count) {
                        j = 0;
                        downloadSport();
                        dialog.setMessage(getString(R.string.download_data));
                        dialog.setMax(count);
                        dialog.setProgress(j);
                        BaseApplication.getInstance().updateSleepUpload();
                    }
                    break;
                // 7: one month of sport download handled; here the handler increments j, and when
                // it reaches count downloadSleep starts with a fresh month count.
                case 7:
                    j++;
                    dialog.setMax(count);
                    dialog.setProgress(j);
                    if (j == count) {
                        j = 0;
                        dialog.setMax(count);
                        downloadSleep();
                    }
                    break;
                // 8: download progress percentage carried in arg1 by sendMessage.
                case 8:
                    pd.setProgress(msg.arg1);
                    break;
                // 9: the local versionName is parsed, reduced by 0.02 and turned back into a
                // string; if the server value does not end with it, the update dialog opens. E.g.
                // local 2.0 gives 1.98f, printed as 1.98; server 1.98 shows latest_version, 1.99
                // offers an update. A non-numeric versionName makes parseFloat throw
                // NumberFormatException.
                case 9:
                    String verCode = getVerCode(getActivity());
                    float i = (float) (Float.parseFloat(verCode) - 0.02);
                    if (!newVerCode.endsWith(String.valueOf(i))) {
                        doNewVersionUpdate();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.latest_version), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 10: network or parse error from a version check or the firmware download.
                case 10:
                    Toast.makeText(getActivity(), getString(R.string.internet_failed), Toast.LENGTH_SHORT).show();
                    break;
                // 11: shows the stored firmware version, then offers an update only when it
                // differs from GVersion; an empty stored value differs from any non-empty
                // GVersion.
                case 11:
                    Toast.makeText(getActivity(), BaseApplication.getInstance().preferences.getString("version", ""), Toast.LENGTH_LONG).show();
                    if (!BaseApplication.getInstance().preferences.getString("version", "").equals(GVersion)) {
                        doNewGVersionUpdate();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_need_update), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Posts username and mac to the bind endpoint asynchronously and returns an empty string at
     * once; the outcome is seen only through message 1 or the internet_failed broadcast.
     */
    public String BundDevice(final String username, final String mac, final Context context) {
        final String url = "http://band-server.example:8090/WebService/RM_Interface.asmx/BandMac";
        try {
            HttpUtils http = new HttpUtils();
            // Up to 5 retries, with 100000 ms connect and socket timeouts.
            http.configRequestRetryCount(5);
            http.configSoTimeout(100000);
            http.configTimeout(100000);
            RequestParams params = new RequestParams();
            params.addBodyParameter("username", username);
            params.addBodyParameter("mac", mac);
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(
                                HttpException exception, String string) {
                            // Failure only broadcasts internet_failed; no handler message is sent,
                            // so no connect attempt follows.
                            context.sendBroadcast(new Intent("internet_failed"));
                        }

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            String str = com.zalrinix.http.HttpRequest.subresult(result);
                            // A reply of 1 also saves the mac in the share_bracelet preferences;
                            // both branches post message 1, so every reply leads to a connect
                            // attempt.
                            if (str.equals("1")) {
                                handler.sendEmptyMessage(1);
                                getActivity().getSharedPreferences("share_bracelet", Context.MODE_PRIVATE).edit().putString("mac", mac).commit();
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
        } catch (Exception e) {
            // Errors while building or sending the request are only logged, so nothing follows in
            // that case.
            Log.e("test", e.toString());
        }
        return "";
    }

    /**
     * Reads every sport_table row and sizes the upload in chunks of 300. An empty table sets j and
     * count to 1 and posts 5 directly, so case 5 sees j equal to count and moves on without a
     * request. Otherwise count is the chunk count rounded up, e.g. 600 rows give 2 and 601 give 3,
     * and the posts start on a new thread.
     */
    private void uploadSport() {
        final List<Sportbean> list = BaseApplication.getInstance().selectTable("sport_table");
        if (list.size() == 0) {
            j = 1;
            count = 1;
            handler.sendEmptyMessage(5);
        } else {
            if (list.size() % 300 != 0) {
                count = list.size() / 300 + 1;
            } else {
                count = list.size() / 300;
            }
            new Thread() {
                public void run() {
                    UploadSportDate(
                            BaseApplication.getInstance().preferences.getString("username", ""), list,
                            getActivity());
                }
            }.start();
        }
    }

    /**
     * Sleep counterpart of uploadSport with message 6 for an empty table; sizing is the same, e.g.
     * 299 rows give count 1 and 300 rows also give 1.
     */
    private void uploadSleep() {
        final List<SleepBean> list = BaseApplication.getInstance().selectSleepTable();
        if (list.size() == 0) {
            j = 1;
            count = 1;
            handler.sendEmptyMessage(6);
        } else {
            if (list.size() % 300 != 0) {
                count = list.size() / 300 + 1;
            } else {
                count = list.size() / 300;
            }
            new Thread() {
                public void run() {
                    UploadSleepDate(
                            BaseApplication.getInstance().preferences.getString("username", ""), list,
                            getActivity());
                }
            }.start();
        }
    }

    /**
     * Derives the number of monthly requests from the first sport time as (year - 2015) * 12 +
     * month; with year 2016 and getMonth returning 3 that is 15 requests. The thread starts at
     * that time and walks back one month per request.
     */
    private void downloadSport() {
        int year = DateTime.getYear(DateTime.pars2Calender(BaseApplication.getInstance().getSportFirstTime()));
        int month = DateTime.getMonth(DateTime.pars2Calender(BaseApplication.getInstance().getSportFirstTime()));
        calendar = DateTime.pars2Calender(BaseApplication.getInstance().getSportFirstTime());
        count = (year - 2015) * 12 + month;
        new Thread() {
            public void run() {
                try {
                    // Requests are only started here; replies arrive asynchronously and each posts
                    // message 7, so j counts replies, not loop turns.
                    for (int i = 0; i < count; i++) {
                        // Each window runs from one month before the cursor to the cursor, and the
                        // cursor is left at the window start for the next turn.
                        String endTime = DateTime.format(calendar, "yyyy-MM-dd HH:mm:ss");
                        calendar.add(Calendar.MONTH, -1);
                        String StartTime = DateTime.format(calendar, "yyyy-MM-dd HH:mm:ss");
                        getSportDate(BaseApplication.getInstance().preferences.getString("username", ""), StartTime, endTime, getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same month count as downloadSport but from the first sleep time; its replies post message 3.
     */
    private void downloadSleep() {
        int year = DateTime.getYear(DateTime.pars2Calender(BaseApplication.getInstance().getSleepFirstTime()));
        int month = DateTime.getMonth(DateTime.pars2Calender(BaseApplication.getInstance().getSleepFirstTime()));
        calendar = DateTime.pars2Calender(BaseApplication.getInstance().getSleepFirstTime());
        count = (year - 2015) * 12 + month;
        new Thread() {
            public void run() {
                try {
                    // Waits one second before issuing requests; only InterruptedException is
                    // caught here, so any other exception propagates out of run.
                    sleep(1000);
                    for (int i = 0; i < count; i++) {
                        String endTime = DateTime.format(calendar, "yyyy-MM-dd HH:mm:ss");
                        calendar.add(Calendar.MONTH, -1);
                        String StartTime = DateTime.format(calendar, "yyyy-MM-dd HH:mm:ss");
                        getSleepDate(BaseApplication.getInstance().preferences.getString("username", ""), StartTime, endTime, getActivity());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fetches sleep records between startTime and endTime and inserts each into sleep_table; the
     * returned SleepBean is a fresh empty object, the data only ends up in the database.
     */
    public SleepBean getSleepDate(final String username,
                                  final String startTime, final String endTime, final Context context) {
        final String url = "http://band-server.example:8090/WebService/RM_Interface.asmx/GetSleepDataByUsername";
        final SleepBean sleepBean = new SleepBean();
        try {
            HttpUtils http = new HttpUtils();
            // Up to 5 retries with 300000 ms timeouts, since a month of records can be a large
            // reply.
            http.configRequestRetryCount(5);
            http.configSoTimeout(300000);
            http.configTimeout(300000);
            RequestParams params = new RequestParams();
            params.addBodyParameter("username", username);
            params.addBodyParameter("starttime", startTime);
            params.addBodyParameter("endtime", endTime);
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(
                                HttpException exception, String string) {
                            context.sendBroadcast(new Intent("internet_failed"));
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                // A reply body of 0 means no data for this window; anything else
                                // is parsed as an object holding a data array.
                                if (!com.zalrinix.http.HttpRequest.subresult(result).equals("0")) {
                                    JSONArray array = new JSONObject(com.zalrinix.http.HttpRequest.subresult(result)).getJSONArray("data");
                                    // One helper is opened per reply and closed after the loop; a
                                    // JSONException inside the loop skips the close and posts
                                    // message 4.
                                    DatabaseHelper databaseHelper = new DatabaseHelper(context, null, null, Constants.DB_VERSION);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        HashMap<String, String> sleepmap = new HashMap<>();
                                        String time = com.zalrinix.http.HttpRequest.ChangeTimeToString(jsonObject.getString("starttime"));
                                        // If the time string fails to parse, the calendar keeps
                                        // the current time, so the row is stored with the present
                                        // moment.
                                        Calendar calendar = new GregorianCalendar();
                                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            Date daystart = df.parse(time);
                                            calendar.setTime(daystart);
                                        } catch (ParseException e) {
                                            LogUtil.e("http", e.toString());
                                        }
                                        sleepmap.put("startTime", DateTime.format(calendar,
                                                "yyyyMMddHHmm"));
                                        LogUtil.e("http", DateTime.format(calendar,
                                                "yyyyMMddHHmm"));
                                        // End time is the start passed through DateTime.after with
                                        // 1000 * 60 * 5 = 300000.
                                        sleepmap.put(
                                                "endTime",
                                                DateTime.format(
                                                        DateTime.after(calendar,
                                                                1000 * 60 * 5),
                                                        "yyyyMMddHHmm"));
                                        sleepmap.put("sleepType",
                                                jsonObject.getString("sleeptype"));
                                        sleepmap.put("userid",
                                                jsonObject.getString("username"));
                                        sleepmap.put("isupload", "1");
                                        long i1 = databaseHelper.insert(
                                                "sleep_table", sleepmap);
                                        LogUtil.e("test", "index" + i1);
                                    }
                                    databaseHelper.close();
                                    handler.sendEmptyMessage(3);
                                    LogUtil.e("http", "睡眠下载成功" + j + "/" + count);
                                } else {
                                    // Empty window: j is set to count - 1 so the following message
                                    // 3 raises it to count and ends the whole sync, e.g. count 15
                                    // and j 4 become 14, then 15.
                                    j = count - 1;
                                    handler.sendEmptyMessage(3);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(4);
                            }
                        }

                    });
        } catch (Exception e) {
            // Setup errors post 4 just like a failed request.
            Log.e("test", e.toString());
            handler.sendEmptyMessage(4);
        }
        return sleepBean;
    }

    /**
     * Same request shape as getSleepDate for sport records, inserting start and end time, step,
     * calorie and user into sport_table; the returned Sportbean is a fresh empty object.
     */
    public Sportbean getSportDate(final String username, final String startTime,
                                  final String endTime, final Context context) {
        final String url = "http://band-server.example:8090/WebService/RM_Interface.asmx/GetSportDataByUsername";
        Sportbean sportbean;
        sportbean = new Sportbean();
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("username", username);
            params.addBodyParameter("starttime", startTime);
            params.addBodyParameter("endtime", endTime);
            HttpUtils http = new HttpUtils();
            http.configRequestRetryCount(5);
            http.configSoTimeout(300000);
            http.configTimeout(300000);
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(
                                HttpException exception, String string) {
                            context.sendBroadcast(new Intent("internet_failed"));
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                if (!com.zalrinix.http.HttpRequest.subresult(result).equals("0")) {
                                    JSONObject json = new JSONObject(com.zalrinix.http.HttpRequest.subresult(result));
                                    JSONArray array = json.getJSONArray("data");
                                    DatabaseHelper databaseHelper = new DatabaseHelper(context,
                                            null, null, Constants.DB_VERSION);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array
                                                .getJSONObject(i);
                                        HashMap<String, String> sportmap = new HashMap<String, String>();
                                        String time = com.zalrinix.http.HttpRequest
                                                .ChangeTimeToString(jsonObject.getString("starttime"));
                                        Calendar calendar = new GregorianCalendar();
                                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            Date daystart = df.parse(time);
                                            calendar.setTime(daystart);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        sportmap.put("startTime",DateTime.format(calendar,"yyyyMMddHHmm"));
                                        sportmap.put("endTime", DateTime.format(DateTime.after(calendar, 1000 * 60 * 5),"yyyyMMddHHmm"));
                                        sportmap.put("stepCount", jsonObject.getString("step"));
                                        sportmap.put("calorie", jsonObject.getString("calorie"));
                                        sportmap.put("userid", jsonObject.getString("username"));
                                        sportmap.put("isupload", "1");
                                        databaseHelper.insert("sport_table", sportmap);
                                    }
                                    databaseHelper.close();
                                    LogUtil.e("http", "计步下载成功" + j + "/" + count);
                                    // Each reply with data counts as one completed month through
                                    // message 7.
                                    handler.sendEmptyMessage(7);
                                } else {
                                    // An empty window also posts 7, so it counts as exactly one
                                    // reply rather than ending the stage early as in the sleep
                                    // download.
                                    handler.sendEmptyMessage(7);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(4);
                            }
                        }

                    });
        } catch (Exception e) {
            Log.e("test", e.toString());
            handler.sendEmptyMessage(4);
        }
        return sportbean;
    }

    /**
     * Splits list into count windows of 300 and posts each as one JSON array in the json body
     * field. All requests go out without waiting for earlier replies; each reply of 1 increments j
     * and posts 5, any other reply or failure posts 4.
     */
    public String UploadSportDate(final String username,
                                  final List<Sportbean> list, final Context context) {
        try {
            final String url = "http://band-server.example:8090/WebService/RM_Interface.asmx/UpSprotDataByUsername";
            // 向服务器上传json数组
            for (int i = 0; i < count; i++) {
                JSONArray array = new JSONArray();
                // Window i covers i*300 up to min((i+1)*300, size); e.g. 650 rows with count 3
                // give 0-300, 300-600 and 600-650.
                int last = (i + 1) * 300;
                if (last > list.size()) {
                    last = list.size();
                }
                for (Sportbean sportbean : list.subList(i * 300, last)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("username", username);
                    // The start time is converted with ChangeToTimeString before sending; step and
                    // calorie go as the bean returns them.
                    jsonObject.put("starttime", com.zalrinix.http.HttpRequest.ChangeToTimeString(sportbean.getStartTime()));
                    jsonObject.put("step", sportbean.getStep());
                    jsonObject.put("calorie", sportbean.getCalorie());
                    array.put(jsonObject);
                }
                HttpUtils http = new HttpUtils();
                http.configRequestRetryCount(5);
                http.configSoTimeout(300000);
                http.configTimeout(300000);
                RequestParams params = new RequestParams();
                params.addBodyParameter("json", array.toString());
                Log.e("test", "上传" + array.toString());
                http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String string) {
                        // Failure both broadcasts internet_failed and posts 4, which stops the
                        // chain.
                        context.sendBroadcast(new Intent("internet_failed"));
                        LogUtil.e("http", "sportexception" + exception.toString()
                                + "----string==" + string);
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (com.zalrinix.http.HttpRequest.subresult(result).equals("1")) {
                            LogUtil.e("http", "计步上传成功" + j + "/" + count);
                            j++;
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("test", e.toString());
            handler.sendEmptyMessage(4);
        }
        return "";
    }

    /**
     * Sleep counterpart of UploadSportDate: sends sleeptype instead of step and calorie, uses
     * 100000 ms timeouts, and posts message 6 for each accepted chunk.
     */
    public String UploadSleepDate(final String username,
                                  final List<SleepBean> list, final Context context) {
        try {
            final String url = "http://band-server.example:8090/WebService/RM_Interface.asmx/UpSleepDataByUsername";

            // 向服务器上传json数组
            for (int i = 0; i < count; i++) {
                JSONArray array = new JSONArray();
                int last = (i + 1) * 300;
                if (last > list.size()) {
                    last = list.size();
                }
                for (SleepBean sleepbean : list.subList(i * 300, last)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("username", username);
                    jsonObject.put("starttime", com.zalrinix.http.HttpRequest.ChangeToTimeString(sleepbean.getStartTime()));
                    jsonObject.put("sleeptype", sleepbean.getType());
                    array.put(jsonObject);
                }
                HttpUtils http = new HttpUtils();
                http.configRequestRetryCount(5);
                http.configSoTimeout(100000);
                http.configTimeout(100000);
                RequestParams params = new RequestParams();
                params.addBodyParameter("json", array.toString());
                Log.e("test", "上传" + array.toString());
                http.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(
                                    HttpException exception, String string) {
                                LogUtil.e("http", "exception" + exception.toString()
                                        + "----string==" + string);
                                handler.sendEmptyMessage(4);
                                context.sendBroadcast(new Intent("internet_failed"));
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                if (com.zalrinix.http.HttpRequest.subresult(result).equals("1")) {
                                    LogUtil.e("http", "睡眠上传成功" + j + "/" + count);
                                    j++;
                                    handler.sendEmptyMessage(6);
                                } else {
                                    handler.sendEmptyMessage(4);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Log.e("test", e.toString());
            handler.sendEmptyMessage(4);
        }
        return "";

    }

    /**
     * 得到本地版本号
     */
    public String getVerCode(Context context) {
        // Returns the versionName of package com.zalrinix.saiband, falling back to 1.0 when that
        // package name is not found.
        String verCode = "1.0";
        try {
            verCode = context.getPackageManager().getPackageInfo("com.zalrinix.saiband", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本号获取异常", e.getMessage());
        }
        return verCode;
    }

    /**
     * Posts a fixed json value to the version endpoint and reads the data array by index: 0 app
     * version, 1 app URL, 2 firmware version, 3 firmware URL; extra elements are ignored and
     * missing ones keep earlier values. Success posts 9, any error 10.
     */
    public void getServerVer() {

        String url = "http://band-server.example:8090/WebService/RM_Interface.asmx/GetVersion";
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("json", "aa");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                JSONObject json = new JSONObject(com.zalrinix.http.HttpRequest.subresult(
                                        result));
                                JSONArray array = json.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array
                                            .getJSONObject(i);
                                    if (i == 0) {
                                        newVerCode = jsonObject.getString("svalue");
                                    } else if (i == 1) {
                                        address = jsonObject.getString("svalue");
                                    } else if (i == 2) {
                                        GVersion = jsonObject.getString("svalue");
                                    } else if (i == 3) {
                                        Gaddress = jsonObject.getString("svalue");
                                    }
                                }
                                handler.sendEmptyMessage(9);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(10);
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception,
                                              String string) {
                            LogUtil.e("http", exception.toString());
                            handler.sendEmptyMessage(10);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(10);
            LogUtil.e("http", "error" + e.toString());
        }
    }

    /**
     * Same request and parsing as getServerVer, but success posts 11, so the firmware version is
     * checked instead of the app version.
     */
    public void getGujianVer() {

        String url = "http://band-server.example:8090/WebService/RM_Interface.asmx/GetVersion";
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("json", "aa");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                JSONObject json = new JSONObject(com.zalrinix.http.HttpRequest.subresult(
                                        result));
                                JSONArray array = json.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array
                                            .getJSONObject(i);
                                    if (i == 0) {
                                        newVerCode = jsonObject.getString("svalue");
                                    } else if (i == 1) {
                                        address = jsonObject.getString("svalue");
                                    } else if (i == 2) {
                                        GVersion = jsonObject.getString("svalue");
                                    } else if (i == 3) {
                                        Gaddress = jsonObject.getString("svalue");
                                    }
                                }
                                handler.sendEmptyMessage(11);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(10);
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception,
                                              String string) {
                            LogUtil.e("http", exception.toString());
                            handler.sendEmptyMessage(10);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(10);
            LogUtil.e("http", "error" + e.toString());
        }
    }

    /**
     * Builds the message from the local and server app versions and, on confirm, starts
     * DownloadService with the app URL from the version response in the url extra; the negative
     * listener does nothing.
     */
    public void doNewVersionUpdate() {
        String verCode = this.getVerCode(getActivity());
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.App_version));
        sb.append(" Version:");
        sb.append(verCode);
        sb.append("," + getString(R.string.find_version));
        sb.append("\nVersion:");
        sb.append(newVerCode);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getString(R.string.update))// 设置对话框标题
                .setMessage(sb.toString())// 设置显示的内容
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {// 添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.putExtra("url", address);
                        getActivity().startService(intent);
                    }

                }).setNegativeButton(getString(R.string.not_update), new DialogInterface.OnClickListener() {// 添加返回按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).create();// 创建
        // 显示对话框
        dialog.show();
    }

    /**
     * Firmware counterpart of doNewVersionUpdate: shows the stored version and GVersion, and on
     * confirm creates pd before calling downFile, which needs it.
     */
    public void doNewGVersionUpdate() {
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.Bin_version));
        sb.append(" Version:");
        sb.append(BaseApplication.getInstance().preferences.getString("version", ""));
        sb.append("," + getString(R.string.find_version));
        sb.append("\nVersion:");
        sb.append(GVersion);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getString(R.string.update))// 设置对话框标题
                .setMessage(sb.toString())// 设置显示的内容
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pd = new ProgressDialog(getActivity());
                        pd.setTitle("downloading...");
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        LogUtil.e("test", "address" + Gaddress);
                        downFile(Gaddress);
                    }

                }).setNegativeButton(getString(R.string.not_update), new DialogInterface.OnClickListener() {// 添加返回按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).create();// 创建
        // 显示对话框
        dialog.show();
    }

    /**
     * Streams a GET of url into the external storage file on a new thread, posting percentage
     * messages, then calls down to continue on the handler; on any exception it dismisses pd and
     * posts 10.
     */
    public void downFile(final String url) {
        // pd must already exist; it is shown on the calling thread before the worker starts.
        pd.show();
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The content length is the denominator of the progress percentage.
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                UPDATE_FIRMWARE_FILE);
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // Posts progress when the integer percentage is a multiple of 5;
                            // several reads can land on the same value, so repeats are possible,
                            // e.g. length 200000 and 10240 bytes read give 5, which is sent.
                            if (count * 100 / length % 5 == 0) {
                                sendMessage(8, (int) (count * 100 / length));
                            }
                        }
                        is.close();
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Reached only after the stream is fully written and closed.
                    down();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("test", e.toString());
                    pd.dismiss();
                    handler.sendEmptyMessage(10);
                }
            }
        }.start();
    }

    /**
     * Wraps a what code and one int in a Message for the handler; used here for download progress.
     */
    public void sendMessage(int id, int progress) {
        Message msg = new Message();
        msg.what = id;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    /**
     * Posts message 0 from a short-lived thread; the handler still runs case 0 on its own looper.
     */
    public void down() {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }

        }.start();
    }

    /**
     * Marks isupdating in preferences, sends SEND_UPDATE over the UART, and 20000 ms later opens
     * UploadActivity and closes the waiting dialog; called from handler case 0 after the firmware
     * file is written.
     */
    public void update() {
        BaseApplication.getInstance().preferences.edit().putBoolean("isupdating", true).commit();
        UartService.getinstance().writeRXCharacteristic(Constants.SEND_UPDATE);
        final ProgressDialog tdialog = new ProgressDialog(getActivity());
        tdialog.setTitle(getString(R.string.updating));
        tdialog.show();
        // This Handler is built on the thread running update, the fragment handler's thread, so
        // the delayed start runs there as well.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getActivity(), UploadActivity.class);
                startActivity(i);
                tdialog.cancel();
            }
        }, 20000);
    }
}
