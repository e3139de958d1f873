/*
 * Lets the user pick a daily step goal on a ruler view, shows a distance and calorie estimate for
 * the chosen count while it moves, and saves the goal. The starting goal, foot length and weight
 * come from the launching intent. A saved "unit" preference of 1 switches the distance label and
 * divisor to miles. Saving writes the goal into the database row of the current username and also
 * hands it back to the caller as the "key_aim_step" result extra.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.util.Constants;
import com.zalrinix.xcslidemenu.view.RippleView;
import com.zalrinix.xcslidemenu.view.RuleView;
import com.zalrinix.xcslidemenu.view.RuleView.OnValueChangeListener;

import java.util.HashMap;

public class AimActivity extends Activity {

	private RuleView ruleView;
	private TextView tv_calorie, tv_step, tv_distance, tv_unit_length;
	private RippleView btn_save;
	private int step, foot, weight;
	/** Foot length units in one shown distance unit: 100000 cm in a km, 63360 In in a mile. */
	private float unitsPerDistance = 100000;
	private LinearLayout iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aim);
		init();
		initListener();
	}

	private void init() {
		ruleView = (RuleView)findViewById(R.id.rule_aim);
		tv_calorie = (TextView)findViewById(R.id.tv_calorie_count);
		tv_step = (TextView)findViewById(R.id.tv_step_count);
		tv_distance = (TextView)findViewById(R.id.tv_distance_count);
		tv_unit_length = (TextView)findViewById(R.id.tv_unit_length);
		btn_save = (RippleView)findViewById(R.id.btn_aim_save);
		// Defaults apply when the caller sends no extra: 10000 steps, foot 75, weight 65.
		step = getIntent().getIntExtra("key_aim_step", 10000);
		foot = getIntent().getIntExtra("key_user_foot", 75);
		weight = getIntent().getIntExtra("key_user_weight", 65);
		iv_back = (LinearLayout) findViewById(R.id.return_back_icon);
		if(BaseApplication.getInstance().preferences.getInt("unit", 0) == 1) {
			tv_unit_length.setText("mile");
			// Compound assignment on an int truncates the product, so a weight of 150 becomes 67
			// rather than 67.5.
			weight *= 0.45;
			unitsPerDistance = 63360;
		}
		
	}

	private void initListener() {
		btn_save.setOnClickListener(saveListener);
		ruleView.setValueChangeListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(float value) {
				tv_step.setText(""+(int)value);
				// Example: foot 75, value 10000 gives 75*10000/100000 = 7.5 km; in miles foot 30
				// gives 30*10000/63360 = 4.7.
				tv_distance.setText(""+String.format("%.1f", foot*value/unitsPerDistance));
				// Weight 60 and 10000 steps give (60*10000*6.93/10 - 4.5*10000)/1000 = (415800 -
				// 45000)/1000 = 370.8.
				tv_calorie.setText(""+String.format("%.1f", (weight*value*6.93/10.0 - 4.5*value)/1000));
			}
		});
		// Moves the ruler to the intent's starting goal once the change listener is in place.
		ruleView.setValue(step);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private OnClickListener saveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// The same key that brought the starting goal in carries the chosen goal back out.
			data.putExtra("key_aim_step", ruleView.getValue());
			DatabaseHelper dbHelper = new DatabaseHelper(AimActivity.this, null, null, Constants.DB_VERSION);
			HashMap<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("aim", ""+ruleView.getValue());// 将要保存的信息加到map中
			// Only the logged-in user's row: other accounts keep their own goals.
			dbHelper.update("user_table", "name", BaseApplication.getInstance().preferences.getString("username", ""), valueMap);//数据库更新
			dbHelper.close();// 关闭数据库释放资源
			// The result is set before finish() so that the caller receives RESULT_OK with the new
			// goal.
			setResult(RESULT_OK, data);
			finish();
		}
	};
}
