/*
 * Lets the signed-in user view and edit a profile: nickname, birthday, sex, height, weight,
 * stride, step goal, display unit and a round-cornered head image. init loads the user_table row
 * whose name matches the stored username into the views and fields. Clicks then open number
 * pickers, a date dialog, the goal screen or the gallery/camera-then-crop chain, and each of these
 * writes only to views or fields. Nothing is saved until onDestroy, which reads the views back
 * into the local table and sends a Userbean to the server on a worker thread, while finish returns
 * the edited nickname to the caller with result code 1.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrinix.bean.Userbean;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.http.HttpRequest;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.util.Constants;
import com.zalrinix.util.DataUtil;
import com.zalrinix.util.DateTime;
import com.zalrinix.util.ImageRoundCorner;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 属性设置界面，可以设置头像、姓名、身高、体重、步幅、运动目标、性别等信息。
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {
	private RelativeLayout layout_birthday, layout_height, layout_weight,
			layout_foot, layout_aim, layout_unit;
	private TextView tv_height, tv_weight, tv_birthday, tv_aim, tv_unit,
			tv_unit_height, tv_unit_weight, tv_unit_foot, tv_unit_aim,
			tv_foot;
	private ImageView iv_man, iv_women;
	/**
	 * Returned by finish as the caller's result; it starts empty.
	 */
	private Intent intent = new Intent();
	/**
	 * Head image bytes: filled from the headimage blob in init, replaced after a crop, and written
	 * back by insertToDB whether or not they changed.
	 */
	private byte[] bs;
	private Bitmap bitmap;
	/**
	 * Request codes that onActivityResult routes on; both photo paths feed into the
	 * PHOTO_REQUEST_CUT crop step, and AIM_STEP marks the goal screen.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final int AIM_STEP = 4;// 目标步数
	/**
	 * The camera is told to write this file name and the camera result branch reads the same name
	 * back, so the two paths must agree.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	private LinearLayout iv_return;
	private EditText et_name;
	/**
	 * Columns for the local update; sex only gets a key once the user taps a sex icon.
	 */
	private HashMap<String, String> hashMap;
	/**
	 * msex mirrors the selected icon (0 man, 1 woman) and goes into the server copy; height,
	 * weight, foot and aim hold the numbers read in init.
	 */
	private int height, weight, foot, aim, userid, msex;
	private ImageView mFace;// 头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfo);
		// init must run before initListener because it assigns the views that the listeners attach
		// to.
		init();
		initListener();
	}

	/**
	 * 初始化
	 */
	private void init() {
		hashMap = new HashMap<String, String>();
		mFace = (ImageView) findViewById(R.id.user_head);
		tv_birthday = (TextView) findViewById(R.id.tv_user_birthday);
		et_name = (EditText) findViewById(R.id.user_name);
		tv_height = (TextView) findViewById(R.id.tv_user_height);
		tv_weight = (TextView) findViewById(R.id.tv_user_weight);
		tv_foot = (TextView) findViewById(R.id.tv_user_foot);
		tv_aim = (TextView) findViewById(R.id.tv_user_aim);
		tv_unit = (TextView) findViewById(R.id.tv_unit_name);
		tv_unit_aim = (TextView) findViewById(R.id.tv_unit_step);
		tv_unit_height = (TextView) findViewById(R.id.tv_unit_height);
		tv_unit_weight = (TextView) findViewById(R.id.tv_unit_weight);
		tv_unit_foot = (TextView) findViewById(R.id.tv_unit_foot);
		iv_man = (ImageView) findViewById(R.id.iv_man);
		iv_women = (ImageView) findViewById(R.id.iv_woman);
		iv_return = (LinearLayout) findViewById(R.id.return_back_icon);
		layout_birthday = (RelativeLayout) findViewById(R.id.layout_user_birthday);
		layout_height = (RelativeLayout) findViewById(R.id.layout_user_height);
		layout_weight = (RelativeLayout) findViewById(R.id.layout_user_weight);
		layout_foot = (RelativeLayout) findViewById(R.id.layout_user_footLength);
		layout_aim = (RelativeLayout) findViewById(R.id.layout_user_aim);
		layout_unit = (RelativeLayout) findViewById(R.id.layout_user_unit);

		DatabaseHelper db = new DatabaseHelper(UserInfoActivity.this, null,
				null, Constants.DB_VERSION);
		// Looks up the user row by the username kept in preferences.
		Cursor cursor = db.select("user_table", null, " name = ? ",
				new String[] { BaseApplication.getInstance().preferences
						.getString("username", "") }, null, null, null, null);

		// With several matching rows the last one's values remain; with none, the views keep their
		// layout text and the int fields stay 0.
		while (cursor.moveToNext()) {
			userid = cursor.getInt(cursor.getColumnIndex("id"));
			et_name.setText(cursor.getString(cursor.getColumnIndex("nickname")));
			tv_birthday.setText(cursor.getString(cursor
					.getColumnIndex("birthday")));
			height = cursor.getInt(cursor.getColumnIndex("height"));
			weight = cursor.getInt(cursor.getColumnIndex("weight"));
			foot = cursor.getInt(cursor.getColumnIndex("footLength"));
			aim = cursor.getInt(cursor.getColumnIndex("aim"));
			tv_aim.setText(aim + "");
			tv_height.setText(height + "");
			tv_weight.setText(weight + "");
			tv_foot.setText(foot + "");
			bs = cursor.getBlob(cursor.getColumnIndex("headimage"));
			// A null or empty blob leaves the layout's default head image; otherwise the bytes are
			// decoded to a bitmap and passed through toRoundCorner with 150.
			if (bs != null && bs.length != 0) {
				mFace.setImageBitmap(ImageRoundCorner.toRoundCorner(
						DataUtil.Bytes2Bimap(bs), 150));
			}
			int sex = cursor.getInt(cursor.getColumnIndex("sex"));
			// Only 0 selects man; every other stored value is shown and kept as woman, msex 1.
			if (sex == 0) {
				msex = 0;
				iv_man.setBackgroundResource(R.drawable.man_on);
				iv_women.setBackgroundResource(R.drawable.woman);
			} else {
				msex=1;
				iv_man.setBackgroundResource(R.drawable.man);
				iv_women.setBackgroundResource(R.drawable.woman_on);
			}
		}
		cursor.close();
		db.close();

		// Unit preference 0 is metric, anything else imperial. Only the labels change here: the
		// numbers are shown as stored, and insertToDB saves them in whatever unit was displayed.
		if (BaseApplication.getInstance().preferences.getInt("unit", 0) == 0) {
			// 米制
			tv_unit_foot.setText("cm");
			tv_unit_weight.setText("kg");
			tv_unit_height.setText("cm");
			tv_unit.setText(getString(R.string.unit_metric));
		} else {
			// 英制
			tv_unit_foot.setText("In");
			tv_unit_weight.setText("Ib");
			tv_unit_height.setText("In");
			tv_unit.setText(getString(R.string.unit_Imperial));
		}

	}

	/**
	 * 设置监听
	 */
	private void initListener() {
		mFace.setOnClickListener(this);
		layout_birthday.setOnClickListener(this);
		et_name.setOnClickListener(this);
		layout_height.setOnClickListener(this);
		layout_weight.setOnClickListener(this);
		layout_foot.setOnClickListener(this);
		layout_aim.setOnClickListener(this);
		iv_man.setOnClickListener(this);
		iv_women.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		layout_unit.setOnClickListener(this);
	}

	/**
	 * 刷新界面 更换单位后数据变化
	 */
	private void refreash() {
		// Runs after the unit preference has already been switched, so a metric value means
		// converting shown imperial numbers up and imperial means converting down. Each cast
		// truncates: 170 cm gives 68 In and back 170, while 70 kg gives 155 and back 69.
		if (BaseApplication.getInstance().preferences.getInt("unit", 0) == 0) {
			tv_height.setText(""
					+ (int) (Integer.parseInt(tv_height.getText().toString()) * 2.5));
			tv_weight.setText(""
					+ (int) (Integer.parseInt(tv_weight.getText().toString()) * 0.45));
			tv_foot.setText(""
					+ (int) (Integer.parseInt(tv_foot.getText().toString()) * 2.5));
			tv_unit_foot.setText("cm");
			tv_unit_weight.setText("kg");
			tv_unit_height.setText("cm");
		} else {
			tv_height.setText(""
					+ (int) (Integer.parseInt(tv_height.getText().toString()) / 2.5));
			tv_weight.setText(""
					+ (int) (Integer.parseInt(tv_weight.getText().toString()) / 0.45));
			tv_foot.setText(""
					+ (int) (Integer.parseInt(tv_foot.getText().toString()) / 2.5));
			tv_unit_foot.setText("In");
			tv_unit_weight.setText("Ib");
			tv_unit_height.setText("In");
		}
	}

	/**
	 * The View argument is not read, so the photo dialog passes null; the picked image's Uri comes
	 * back under PHOTO_REQUEST_GALLERY.
	 */
	public void gallery(View view) {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera(View view) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}

		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == PHOTO_REQUEST_GALLERY) {

			// A null data intent skips cropping; resultCode is not checked in this branch.
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (hasSdcard()) {

				// Rebuilds the same path the camera was told to write and hands it to the crop
				// step.
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(UserInfoActivity.this,
						"未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {

			try {

				// crop asked for return-data, so the cropped bitmap arrives as the "data" extra; a
				// null data intent throws inside the try and is only printed, leaving the old face
				// and bytes.
				bitmap = data.getParcelableExtra("data");
				mFace.setImageBitmap(ImageRoundCorner.toRoundCorner(bitmap,
						150));
				// From here on, the result sent back on finish is this crop result with
				// "nickname" added, not the empty intent made at field setup.
				intent = data;
				// tempFile is only set in the camera branch, so a gallery crop reaches here with
				// it null unless a camera shot came earlier.
				if (tempFile != null)
					tempFile.delete();
				// Keeps the cropped bitmap's bytes so insertToDB saves the new head image.
				bs = DataUtil.Bitmap2Bytes(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == AIM_STEP) {
			try {
				// A missing extra falls back to 10000, the float is truncated to int for display,
				// and any exception, such as from a null data intent, is ignored so the old goal
				// stays.
				float mSumStep = data.getFloatExtra("key_aim_step", 10000);
				tv_aim.setText((int) mSumStep + "");
			} catch (Exception e) {
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void crop(Uri uri) {

		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks the system crop activity for a 1:1 region scaled to 250x250 and, through
		// return-data, for the bitmap itself in the result.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	private boolean hasSdcard() {
		// Only the fully mounted state counts; read-only mounted storage returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void onDestroy() {

		// 更改本地数据库
		insertToDB();
		super.onDestroy();
	}

	/** The result must be set before finishing: the caller gets it then. */
	@Override
	public void finish() {
		intent.putExtra("nickname", et_name.getText().toString());
		// Result code 1 is used rather than RESULT_OK.
		setResult(1, intent);
		super.finish();
	}

	/**
	 * 保存数据到数据库中
	 */
	private void insertToDB() {
		DatabaseHelper db = new DatabaseHelper(UserInfoActivity.this, null,
				null, Constants.DB_VERSION);

		// Values are read from the views as text, so numbers are saved in the unit currently
		// shown.
		hashMap.put("nickname", et_name.getText().toString());
		hashMap.put("birthday", tv_birthday.getText().toString());
		hashMap.put("height", tv_height.getText().toString());
		hashMap.put("weight", tv_weight.getText().toString());
		hashMap.put("footLength", tv_foot.getText().toString());
		hashMap.put("aim", tv_aim.getText().toString());

		final Userbean userbean = new Userbean();
		userbean.setBirthday(tv_birthday.getText().toString());
		// Numeric views are parsed back to ints; within this class they are only set from ints,
		// picker values or the truncated goal.
		userbean.setFoot(Integer.parseInt(tv_foot.getText().toString()));
		userbean.setNickname(et_name.getText().toString());
		userbean.setHeight(Integer.parseInt(tv_height.getText().toString()));
		userbean.setWeight(Integer.parseInt(tv_weight.getText().toString()));
		userbean.setHeadimage(bs);
		userbean.setName(BaseApplication.getInstance().preferences.getString(
				"username", ""));
		userbean.setSex(msex);

		// The server update runs on a worker thread while the local update below continues on the
		// calling thread, so the two are not ordered relative to each other.
		new Thread() {
			public void run() {
				HttpRequest.UpdateUser(userbean, UserInfoActivity.this);
			};
		}.start();

		db.update("user_table", "name", userbean.getName(), hashMap);
		// The head image goes in a separate update from the text columns, using bs as it stands.
		db.updateImage("user_table", "name", userbean.getName(), bs);
		db.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_back_icon:
			finish();
			break;
		case R.id.user_head:// 头像设置
			// Offers gallery or camera, and both routes end in the crop request.
			creatAlertDialog().show();
			break;
		case R.id.iv_woman:// 选择性别
			iv_man.setBackgroundResource(R.drawable.man);
			iv_women.setBackgroundResource(R.drawable.woman_on);
			msex=1;
			hashMap.put("sex", "1");
			break;
		case R.id.iv_man:
			iv_man.setBackgroundResource(R.drawable.man_on);
			iv_women.setBackgroundResource(R.drawable.woman);
			msex=0;
			hashMap.put("sex", "0");
			break;
		case R.id.layout_user_birthday:// 出生日期的设置
			// Parses the shown birthday, in the yyyy-MM-dd form updateDate writes, with a midnight
			// time appended before parsing; the result seeds the date dialog.
			Calendar c = DateTime.pars2Calender(tv_birthday.getText()
					.toString() + " 00:00:00");
			DatePickerDialog dpd = new DatePickerDialog(UserInfoActivity.this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// 更新界面上的时间显示
							updateDate(year, monthOfYear, dayOfMonth);

						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

			dpd.setTitle(getString(R.string.set_birthday));
			dpd.show();
			break;
		// Range is 80..250 cm, or 32..100 In in imperial (80 / 2.5 = 32); the current text is the
		// start value.
		case R.id.layout_user_height:
			// 身高
			creatNumPickDialog(getString(R.string.set_height), inUnit(250, 2.5), inUnit(80, 2.5),
					Integer.parseInt(tv_height.getText().toString()),
					tv_height).show();
			break;
		// Range is 30..250 kg; in imperial 30 / 0.45 = 66.6 and 250 / 0.45 = 555.5 truncate to
		// 66..555.
		case R.id.layout_user_weight:
			// 体重
			creatNumPickDialog(getString(R.string.set_weight), inUnit(250, 0.45), inUnit(30, 0.45),
					Integer.parseInt(tv_weight.getText().toString()),
					tv_weight).show();
			break;
		// Stride range is 50..75 cm, or 20..30 In in imperial.
		case R.id.layout_user_footLength:
			// 步幅
			creatNumPickDialog(getString(R.string.set_footlength), inUnit(75, 2.5), inUnit(50, 2.5),
					Integer.parseInt(tv_foot.getText().toString()), tv_foot)
					.show();
			break;
		case R.id.layout_user_aim:
			// This local intent shadows the result field, which stays untouched; the current goal,
			// weight and stride go to AimActivity as ints.
			Intent intent = new Intent(UserInfoActivity.this, AimActivity.class);
			intent.putExtra("key_aim_step",
					Integer.parseInt(tv_aim.getText().toString()));
			intent.putExtra("key_user_weight",
					Integer.parseInt(tv_weight.getText().toString()));
			intent.putExtra("key_user_foot",
					Integer.parseInt(tv_foot.getText().toString()));
			startActivityForResult(intent, AIM_STEP);
			break;
		case R.id.layout_user_unit:

			// Picker values 0 and 1 index the displayed labels, matching the preference's 0 metric
			// and 1 imperial.
			creatUnitDialog(
					getString(R.string.unit_system),
					1,
					0,
					BaseApplication.getInstance().preferences.getInt("unit", 0),
					tv_unit).show();

			break;
		default:
			break;
		}

	}

	/**
	 * 日期更新
	 * 
	 * @param year
	 * @param monthofyear
	 * @param dayofmonth
	 */
	private void updateDate(int year, int monthofyear, int dayofmonth) {

		String s = "";
		s += year + "-";
		// DatePicker months are zero-based, hence the +1; month and day are zero-padded, so (1990,
		// 2, 5) gives 1990-03-05.
		if (monthofyear + 1 < 10)
			s += "0" + (monthofyear + 1) + "-";
		else
			s += (monthofyear + 1) + "-";
		if (dayofmonth < 10)
			s += "0" + dayofmonth;
		else
			s += dayofmonth;
		tv_birthday.setText(s);

	}

	/**
	 * A metric picker bound in the chosen unit: imperial divides it by refreash's factor, so
	 * 250 cm becomes 100 In.
	 */
	private int inUnit(int metric, double factor) {
		return BaseApplication.getInstance().preferences.getInt("unit", 0) == 0 ? metric : (int) (metric / factor);
	}

	/**
	 * 弹出NumberPickDialog
	 * 
	 * @param title
	 * @param max
	 * @param min
	 * @param value
	 * @return
	 */
	private AlertDialog creatNumPickDialog(String title, int max, int min,
			int value, final TextView tv) {
		// Nothing is saved here: confirm only writes the picked number into tv, cancel dismisses
		// with no change, and setCancelable(false) keeps the back key from closing it.
		final NumberPicker numberPicker = new NumberPicker(this);
		numberPicker.setMaxValue(max);
		numberPicker.setMinValue(min);
		numberPicker.setValue(value);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
				.setTitle(title)
				.setView(numberPicker)
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								tv.setText(""+ numberPicker.getValue());
							}
						});
		AlertDialog dlg = builder.create();
		return dlg;
	}

	/**
	 * 单位设置对话框
	 * 
	 * @param title
	 * @param max
	 * @param min
	 * @param value
	 * @param tv
	 * @return
	 */
	private AlertDialog creatUnitDialog(String title, int max, int min,
			int value, final TextView tv) {
		final NumberPicker numberPicker = new NumberPicker(this);
		numberPicker.setMaxValue(max);
		numberPicker.setMinValue(min);
		numberPicker.setValue(value);
		numberPicker.setDisplayedValues(new String[] {
				getString(R.string.unit_metric),
				getString(R.string.unit_Imperial) });

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
				.setTitle(title)
				.setView(numberPicker)
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The label is the displayed value at the picked index, 0 or 1.
								tv.setText(""
										+ numberPicker
												.getDisplayedValues()[numberPicker
												.getValue()]);
								// The preference is committed before refreash because refreash
								// reads it to choose the conversion direction; picking the current
								// unit again converts nothing.
								if (BaseApplication.getInstance().preferences
										.getInt("unit", 0) != numberPicker
										.getValue()) {
									BaseApplication.getInstance().preferences
											.edit()
											.putInt("unit",
													numberPicker.getValue())
											.commit();
									refreash();
								}
							}
						});
		AlertDialog dlg = builder.create();
		return dlg;
	}

	/**
	 * 开启获取图片方式
	 * 
	 * @return
	 */
	private AlertDialog creatAlertDialog() {
		CharSequence[] items = new CharSequence[] {
				getString(R.string.open_local),
				getString(R.string.take_photo), };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item order decides the route, 0 for gallery and 1 for camera; null is
						// passed because neither method reads its View.
						switch (which) {
						case 0:
							gallery(null);
							break;
						case 1:
							camera(null);
							break;

						default:
							break;
						}
					}
				});
		AlertDialog dlg = builder.create();
		return dlg;
	}
}
