/*
 * Shows one of seven fixed meal suggestions, each made of three food names with pictures and a
 * calorie figure scaled by a portion picker. The field index selects the same row in the parallel
 * tables ids, foods and calories. The "change" control advances index through 0..6 and wraps back
 * to 0. The picker holds raw values 5–20 but displays them as 0.5–2.0. Whenever the meal or the
 * portion changes, changeView rebuilds every name, image and the calorie total from index and the
 * picker value. The back control only finishes the screen.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrinix.saiband.R;

public class FoodActivity extends Activity {
	private ImageView iv_food1, iv_food2, iv_food3;
	private TextView tv_change, tv_calorie;
	private RadioGroup group;
	private RadioButton morning, noon, night;
	private LinearLayout iv_back;
	private TextView tv_food1, tv_food2, tv_food3;
	/**
	 * Row into ids, foods and calories, kept within 0..6 by the wrap in the change listener, so
	 * all three tables need seven rows.
	 */
	private int index = 0;
	/**
	 * Drawables for the three food slots of each meal; row i pairs with row i of foods and
	 * calories.
	 */
	private int[][] ids = {
			{ R.drawable.kele, R.drawable.hanbao, R.drawable.shutiao },
			{ R.drawable.rice, R.drawable.fanqie, R.drawable.chaorou },
			{ R.drawable.egg, R.drawable.noodle, R.drawable.apple },
			{ R.drawable.chaofan, R.drawable.liangcai, R.drawable.banana },
			{ R.drawable.zhou, R.drawable.jichi, R.drawable.sala },
			{ R.drawable.rice, R.drawable.huanggua, R.drawable.chaorou },
			{ R.drawable.chaofan, R.drawable.tang, R.drawable.apple } };

	private int[][] foods = { { R.string.food_kele, R.string.food_hanbao,
			R.string.food_shutiao },
			{ R.string.food_rice, R.string.food_chaodan,
					R.string.food_chaorou },
			{ R.string.food_egg, R.string.food_noodle, R.string.food_apple },
			{ R.string.food_chaofan, R.string.food_liangcai,
					R.string.food_banana },
			{ R.string.food_zhou, R.string.food_jici, R.string.food_sala },
			{ R.string.food_rice, R.string.food_huanggua,
					R.string.food_chaorou },
			{ R.string.food_chaofan, R.string.food_tang, R.string.food_apple } };

	/**
	 * Calories of a whole meal at one portion (picker value 10), one entry per row.
	 */
	private int[] calories = { 1250, 636, 464, 1055, 784, 548, 910 };

	private NumberPicker numberPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_food);
		init();
		initListener();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		iv_back = (LinearLayout) findViewById(R.id.return_back_icon);
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_calorie = (TextView) findViewById(R.id.tv_food_calorie);
		tv_food1 = (TextView) findViewById(R.id.tv_food1);
		tv_food2 = (TextView) findViewById(R.id.tv_food2);
		tv_food3 = (TextView) findViewById(R.id.tv_food3);
		iv_food1 = (ImageView) findViewById(R.id.iv_food1);
		iv_food2 = (ImageView) findViewById(R.id.iv_food2);
		iv_food3 = (ImageView) findViewById(R.id.iv_food3);
		morning = (RadioButton) findViewById(R.id.ctv_morning);
		noon = (RadioButton) findViewById(R.id.ctv_noon);
		night = (RadioButton) findViewById(R.id.ctv_night);
		group = (RadioGroup) findViewById(R.id.radio_group);
		numberPicker = (NumberPicker) findViewById(R.id.food_number_pick);
		numberPicker.setMaxValue(20);
		numberPicker.setMinValue(5);

		// Sixteen labels, one for each raw value 5..20: label i is (i+5)/10 to one decimal, so i=0
		// gives "0.5", i=5 gives "1.0" and i=15 gives "2.0". The count must equal max − min + 1.
		String[] number = new String[16];
		for (int i = 0; i <= 15; i++) {
			// String.format uses the default locale, so some locales show a comma as the decimal
			// separator.
			number[i] = String.format("%.1f", (double) (i + 5) / 10);
		}
		numberPicker.setDisplayedValues(number);
		// Starts at raw 10, displayed as "1.0", meaning one portion.
		numberPicker.setValue(10);
		// Fills in the first meal before any listener is attached.
		changeView();
	}

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		tv_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				index++;
				// After the seventh meal (index 6) the cycle returns to the first.
				if (index > 6) {
					index = 0;
				}
				changeView();
			}
		});

		numberPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker arg0, int arg1,
							int arg2) {
						// Only the portion changed, but changeView redraws the whole meal and
						// recomputes the calorie total from the new value.
						changeView();
					}

				});
	}

	private void changeView() {
		tv_food1.setText(getString(foods[index][0]));
		tv_food2.setText(getString(foods[index][1]));
		tv_food3.setText(getString(foods[index][2]));
		iv_food1.setBackgroundResource(ids[index][0]);
		iv_food2.setBackgroundResource(ids[index][1]);
		iv_food3.setBackgroundResource(ids[index][2]);
		// Integer arithmetic truncates the result. For example, raw 15 (shown as 1.5) with 1250
		// gives 18750/10 = 1875, and raw 7 with 636 gives 4452/10 = 445.
		tv_calorie.setText(numberPicker.getValue() * calories[index] / 10 + "");
	}
}
