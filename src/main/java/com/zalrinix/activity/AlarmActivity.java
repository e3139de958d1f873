/*
 * Edits four alarms, each with an on/off switch, an "HH:mm" time and a seven-character week
 * pattern. Index 0 of the pattern is Monday and index 6 is Sunday, and '1' marks an active day.
 * All values live in the "share_bracelet" preferences under keys built from "key_alarmN" plus
 * "state", "time" or "date". Tapping an alarm's time or day label opens a dialog with a time
 * picker and seven day toggles, which share one working pattern field. Confirming stores the time
 * and pattern and refreshes both labels. UartService's setAlarm is called when the screen is
 * destroyed.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrinix.saiband.R;
import com.zalrinix.service.UartService;
import com.zalrinix.xcslidemenu.view.SwitchView;
import com.zalrinix.xcslidemenu.view.SwitchView.OnStateChangedListener;

public class AlarmActivity extends Activity implements OnClickListener {

	private SwitchView switch1, switch2, switch3, switch4;
	private TextView tv_alarm1, tv_alarm2, tv_alarm3, tv_alarm4;
	private TextView tv_date1, tv_date2, tv_date3, tv_date4;
	private SharedPreferences preferences;
	/**
	 * Working copy of the pattern for the open dialog. createTimeAlertDialog reloads it from
	 * preferences, day taps rewrite it, and only the confirm button stores it, so a cancelled edit
	 * is dropped on the next open.
	 */
	private String weekPattern;
	private LinearLayout iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm);
		init();
		initListener();
	}

	private void init() {
		iv_back = (LinearLayout) findViewById(R.id.return_back_icon);
		switch1 = (SwitchView)findViewById(R.id.switch_alarm1);
		switch2 = (SwitchView)findViewById(R.id.switch_alarm2);
		switch3 = (SwitchView)findViewById(R.id.switch_alarm3);
		switch4 = (SwitchView)findViewById(R.id.switch_alarm4);
		tv_alarm1 = (TextView)findViewById(R.id.tv_alarm1);
		tv_alarm2 = (TextView)findViewById(R.id.tv_alarm2);
		tv_alarm3 = (TextView)findViewById(R.id.tv_alarm3);
		tv_alarm4 = (TextView)findViewById(R.id.tv_alarm4);
		tv_date1 = (TextView)findViewById(R.id.tv_alarm1_date);
		tv_date2 = (TextView)findViewById(R.id.tv_alarm2_date);
		tv_date3 = (TextView)findViewById(R.id.tv_alarm3_date);
		tv_date4 = (TextView)findViewById(R.id.tv_alarm4_date);
		// This is the same preferences file the dialog reads its pattern from, so the labels and
		// the dialog start from the same stored values.
		preferences = getSharedPreferences("share_bracelet", MODE_PRIVATE);
		switch1.setState(preferences.getBoolean("key_alarm1state", false));
		switch2.setState(preferences.getBoolean("key_alarm2state", false));
		switch3.setState(preferences.getBoolean("key_alarm3state", false));
		switch4.setState(preferences.getBoolean("key_alarm4state", false));
		// Each alarm has its own default pattern, and its dialog falls back to the same one.
		setText(preferences.getString("key_alarm1date", "1111111"), tv_date1);
		setText(preferences.getString("key_alarm2date", "1111100"), tv_date2);
		setText(preferences.getString("key_alarm3date", "0000011"), tv_date3);
		setText(preferences.getString("key_alarm4date", "1111111"), tv_date4);
		// Times are stored as "HH:mm". The dialog parses the label text back into hour and minute,
		// so these labels must keep that form.
		tv_alarm1.setText(preferences.getString("key_alarm1time", "07:00"));
		tv_alarm2.setText(preferences.getString("key_alarm2time", "08:00"));
		tv_alarm3.setText(preferences.getString("key_alarm3time", "09:00"));
		tv_alarm4.setText(preferences.getString("key_alarm4time", "22:00"));
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		tv_alarm1.setOnClickListener(this);
		tv_date1.setOnClickListener(this);
		tv_alarm2.setOnClickListener(this);
		tv_date2.setOnClickListener(this);
		tv_alarm3.setOnClickListener(this);
		tv_date3.setOnClickListener(this);
		tv_alarm4.setOnClickListener(this);
		tv_date4.setOnClickListener(this);
		// Each switch stores its state at once with a synchronous commit, independently of the
		// time dialog and its confirm button. The four listeners differ only in the switch and key
		// they use.
		switch1.setOnStateChangedListener(new OnStateChangedListener() {
			
			@Override
			public void toggleToOn() {
				switch1.setState(true);
				preferences.edit().putBoolean("key_alarm1state", true).commit();

			}
			
			@Override
			public void toggleToOff() {
				switch1.setState(false);
				preferences.edit().putBoolean("key_alarm1state", false).commit();

			}
		});
		switch2.setOnStateChangedListener(new OnStateChangedListener() {
			
			@Override
			public void toggleToOn() {
				switch2.setState(true);
				preferences.edit().putBoolean("key_alarm2state", true).commit();

			}
			
			@Override
			public void toggleToOff() {
				switch2.setState(false);
				preferences.edit().putBoolean("key_alarm2state", false).commit();

			}
		});
		switch3.setOnStateChangedListener(new OnStateChangedListener() {
			
			@Override
			public void toggleToOn() {
				switch3.setState(true);
				preferences.edit().putBoolean("key_alarm3state", true).commit();

			}
			
			@Override
			public void toggleToOff() {
				switch3.setState(false);
				preferences.edit().putBoolean("key_alarm3state", false).commit();

			}
		});
		switch4.setOnStateChangedListener(new OnStateChangedListener() {
			
			@Override
			public void toggleToOn() {
				switch4.setState(true);
				preferences.edit().putBoolean("key_alarm4state", true).commit();

			}
			
			@Override
			public void toggleToOff() {
				switch4.setState(false);
				preferences.edit().putBoolean("key_alarm4state", false).commit();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every exit from the screen, whether or not any alarm changed.
		UartService.getinstance().setAlarm();
	}

	@Override
	public void onClick(View v) {
		// An alarm's time label and its day label open the same dialog. The "key_alarmN" prefix
		// passed in has "date" or "time" appended to it to form the preference keys.
		switch (v.getId()) {
		case R.id.return_back_icon:
			finish();
			break;
		case R.id.tv_alarm1:
		case R.id.tv_alarm1_date:
			createTimeAlertDialog("key_alarm1", tv_alarm1, tv_date1).show();
			break;
		case R.id.tv_alarm2:
		case R.id.tv_alarm2_date:
			createTimeAlertDialog("key_alarm2", tv_alarm2, tv_date2).show();
			break;
		case R.id.tv_alarm3:
		case R.id.tv_alarm3_date:
			createTimeAlertDialog("key_alarm3", tv_alarm3, tv_date3).show();
			break;
		case R.id.tv_alarm4:
		case R.id.tv_alarm4_date:
			createTimeAlertDialog("key_alarm4", tv_alarm4, tv_date4).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the dialog for one alarm without showing it; the caller calls show(). The tv label
	 * supplies the starting time and receives the new time, and tv_date receives the rendered
	 * days.
	 */
	private AlertDialog createTimeAlertDialog(final String alarm, final TextView tv, final TextView tv_date) {
		// The nested conditional maps key_alarm2 to "1111100", key_alarm3 to "0000011" and every
		// other key to "1111111".
		weekPattern = getSharedPreferences("share_bracelet", MODE_PRIVATE).getString(alarm+"date",
				alarm.equals("key_alarm2") ? "1111100" : alarm.equals("key_alarm3") ? "0000011" : "1111111");
		View view = LayoutInflater.from(this).inflate(R.layout.layout_selectdate, null);
		final TimePicker picker = (TimePicker) view.findViewById(R.id.timepick);
		// The starting time comes from the label text. "07:00" gives hour 7 and minute 0, and a
		// label without a ':' or without digits would make parseInt or the index throw.
		String[] strings = tv.getText().toString().split(":");
		picker.setIs24HourView(true);
		picker.setCurrentHour(Integer.parseInt(strings[0]));
		picker.setCurrentMinute(Integer.parseInt(strings[1]));
		final TextView monday = (TextView) view.findViewById(R.id.ctv_monday);
		final TextView tuesday = (TextView) view.findViewById(R.id.ctv_tuesday);
		final TextView wednesday = (TextView) view.findViewById(R.id.ctv_wednesday);
		final TextView thursday = (TextView) view.findViewById(R.id.ctv_thursday);
		final TextView friday = (TextView) view.findViewById(R.id.ctv_friday);
		final TextView saturday = (TextView) view.findViewById(R.id.ctv_saturday);
		final TextView sunday = (TextView) view.findViewById(R.id.ctv_sunday);
		// Paints each day from the pattern: '1' gives white text on the blue round shape and
		// anything else gives gray on gray. The loop runs only over the pattern's length, so a
		// shorter pattern leaves the later day views as the layout drew them.
		for (int i=0; i<weekPattern.length(); i++) {
			switch (i) {
			case 0:
				if(weekPattern.charAt(0) == '1'){
					monday.setTextColor(Color.WHITE);
					monday.setBackgroundResource(R.drawable.shape_round_blue);
				}else{
					monday.setTextColor(Color.GRAY);
					monday.setBackgroundResource(R.drawable.shape_round_gray);
				}
				break;
			case 1:
				if(weekPattern.charAt(1) == '1'){
					tuesday.setTextColor(Color.WHITE);
					tuesday.setBackgroundResource(R.drawable.shape_round_blue);
				}else{
					tuesday.setTextColor(Color.GRAY);
					tuesday.setBackgroundResource(R.drawable.shape_round_gray);
				}
				break;
			case 2:
				if(weekPattern.charAt(2) == '1'){
					wednesday.setTextColor(Color.WHITE);
					wednesday.setBackgroundResource(R.drawable.shape_round_blue);
				}else{
					wednesday.setTextColor(Color.GRAY);
					wednesday.setBackgroundResource(R.drawable.shape_round_gray);
				}
				break;
			case 3:
				if(weekPattern.charAt(3) == '1'){
					thursday.setTextColor(Color.WHITE);
					thursday.setBackgroundResource(R.drawable.shape_round_blue);
				}else{
					thursday.setTextColor(Color.GRAY);
					thursday.setBackgroundResource(R.drawable.shape_round_gray);
				}
				break;
			case 4:
				if(weekPattern.charAt(4) == '1'){
					friday.setTextColor(Color.WHITE);
					friday.setBackgroundResource(R.drawable.shape_round_blue);
				}else{
					friday.setTextColor(Color.GRAY);
					friday.setBackgroundResource(R.drawable.shape_round_gray);
				}
				break;
			case 5:
				if(weekPattern.charAt(5) == '1'){
					saturday.setTextColor(Color.WHITE);
					saturday.setBackgroundResource(R.drawable.shape_round_blue);
				}else{
					saturday.setTextColor(Color.GRAY);
					saturday.setBackgroundResource(R.drawable.shape_round_gray);
				}
				break;
			case 6:
				if(weekPattern.charAt(6) == '1'){
					sunday.setTextColor(Color.WHITE);
					sunday.setBackgroundResource(R.drawable.shape_round_blue);
				}else{
					sunday.setTextColor(Color.GRAY);
					sunday.setBackgroundResource(R.drawable.shape_round_gray);
				}
				break;

			default:
				break;
			}
		}
		// Each day listener flips the character at its own index by joining substrings around it.
		// The substring bounds reach index 7, so they need a pattern of exactly seven characters.
		// For "1111100", tapping Saturday (index 5) gives "11111" + "1" + "0" = "1111110".
		monday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				if(weekPattern.charAt(0) == '1'){
					weekPattern = "0"+weekPattern.substring(1, 7);
					textView.setTextColor(Color.GRAY);
					textView.setBackgroundResource(R.drawable.shape_round_gray);
				}else{
					weekPattern = "1"+weekPattern.substring(1, 7);
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.shape_round_blue);
				}
			}
		});
		tuesday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				if(weekPattern.charAt(1) == '1'){
					weekPattern = weekPattern.substring(0, 1)+"0"+weekPattern.substring(2, 7);
					textView.setTextColor(Color.GRAY);
					textView.setBackgroundResource(R.drawable.shape_round_gray);
				}else{
					weekPattern = weekPattern.substring(0, 1)+"1"+weekPattern.substring(2, 7);
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.shape_round_blue);
				}
			}
		});
		wednesday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				if(weekPattern.charAt(2) == '1'){
					weekPattern = weekPattern.substring(0, 2)+"0"+weekPattern.substring(3, 7);
					textView.setTextColor(Color.GRAY);
					textView.setBackgroundResource(R.drawable.shape_round_gray);
				}else{
					weekPattern = weekPattern.substring(0, 2)+"1"+weekPattern.substring(3, 7);
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.shape_round_blue);
				}
			}
		});
		thursday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				if(weekPattern.charAt(3) == '1'){
					weekPattern = weekPattern.substring(0, 3)+"0"+weekPattern.substring(4, 7);
					textView.setTextColor(Color.GRAY);
					textView.setBackgroundResource(R.drawable.shape_round_gray);
				}else{
					weekPattern = weekPattern.substring(0, 3)+"1"+weekPattern.substring(4, 7);
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.shape_round_blue);
				}
			}
		});
		friday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				if(weekPattern.charAt(4) == '1'){
					weekPattern = weekPattern.substring(0, 4)+"0"+weekPattern.substring(5, 7);
					textView.setTextColor(Color.GRAY);
					textView.setBackgroundResource(R.drawable.shape_round_gray);
				}else{
					weekPattern = weekPattern.substring(0, 4)+"1"+weekPattern.substring(5, 7);
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.shape_round_blue);
				}
			}
		});
		saturday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				if(weekPattern.charAt(5) == '1'){
					weekPattern = weekPattern.substring(0, 5)+"0"+weekPattern.substring(6, 7);
					textView.setTextColor(Color.GRAY);
					textView.setBackgroundResource(R.drawable.shape_round_gray);
				}else{
					weekPattern = weekPattern.substring(0, 5)+"1"+weekPattern.substring(6, 7);
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.shape_round_blue);
				}
			}
		});
		sunday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				if(weekPattern.charAt(6) == '1'){
					weekPattern = weekPattern.substring(0, 6)+"0";
					textView.setTextColor(Color.GRAY);
					textView.setBackgroundResource(R.drawable.shape_round_gray);
				}else{
					weekPattern = weekPattern.substring(0, 6)+"1";
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.shape_round_blue);
				}
			}
		});
		// Back and outside taps do not close the dialog. Cancel has no listener, so it only
		// dismisses and stores nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)  
		.setTitle("")
		.setView(view)
		.setNegativeButton(getString(R.string.cancel), null)
		.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String hour = "";
						String minute = "";
						// Pads single digits so that the stored and shown time keeps the "HH:mm"
						// form the dialog parses later. Hour 7 and minute 5 give "07:05".
						if(picker.getCurrentHour() < 10){
							hour = "0"+picker.getCurrentHour();
						}else{
							hour = ""+picker.getCurrentHour();
						}
						if(picker.getCurrentMinute() < 10){
							minute = "0"+picker.getCurrentMinute();
						}else{
							minute = ""+picker.getCurrentMinute();
						}
						tv.setText(hour+":"+minute);
						String date = "";
						// The pattern and the time are written in two separate commits.
						preferences.edit().putString(alarm+"date", weekPattern).commit();
						preferences.edit().putString(alarm+"time", hour+":"+minute).commit();
						// Renders the label by the same rules as setText. "0000000" clears it,
						// "1111111" shows the everyday string, and any other pattern lists the
						// active day names in Monday-first order, each followed by a space. For
						// example, "0000011" gives the Saturday and Sunday names.
						if(weekPattern.equals("0000000")){
							tv_date.setText("");
						}else if(weekPattern.equals("1111111")){
							tv_date.setText(getString(R.string.everyday));
						}else{
							for (int i=0; i<weekPattern.length(); i++) {
								if(weekPattern.charAt(i) == '1'){
									switch (i) {
									case 0:
										date += getString(R.string.Monday)+" ";
										break;
									case 1:
										date += getString(R.string.Tuesday)+" ";
										break;
									case 2:
										date += getString(R.string.Wednesday)+" ";
										break;
									case 3:
										date += getString(R.string.Thursday)+" ";
										break;
									case 4:
										date += getString(R.string.Friday)+" ";
										break;
									case 5:
										date += getString(R.string.Saturday)+" ";
										break;
									case 6:
										date += getString(R.string.Sunday)+" ";
										break;

									default:
										break;
									}
								}
							}
							tv_date.setText(date);
						}
					}
				});
		
		AlertDialog alertDialog = builder.create();
		return alertDialog;
	}
	
	/**
	 * Turns a stored pattern into day-label text when the screen opens. An all-zero pattern gives
	 * an empty label, an all-one pattern the everyday string, and otherwise the names of the '1'
	 * positions in index order, each with a trailing space.
	 */
	private void setText(String weekPattern, TextView tv){
		String date = "";
		if(weekPattern.equals("0000000")){
			tv.setText("");
		}else if(weekPattern.equals("1111111")){
			tv.setText(getString(R.string.everyday));
		}else{
			for (int i=0; i<weekPattern.length(); i++) {
				if(weekPattern.charAt(i) == '1'){
					switch (i) {
					case 0:
						date += getString(R.string.Monday)+" ";
						break;
					case 1:
						date += getString(R.string.Tuesday)+" ";
						break;
					case 2:
						date += getString(R.string.Wednesday)+" ";
						break;
					case 3:
						date += getString(R.string.Thursday)+" ";
						break;
					case 4:
						date += getString(R.string.Friday)+" ";
						break;
					case 5:
						date += getString(R.string.Saturday)+" ";
						break;
					case 6:
						date += getString(R.string.Sunday)+" ";
						break;

					default:
						break;
					}
				}
			}
			tv.setText(date);
		}
	}
	
}
