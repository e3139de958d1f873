/*
 * Shows the band's step or sleep history as a chart that pans back in time, eight periods per
 * load. onCreate binds the views and listeners, and onResume styles the shared renderer and builds
 * the chart view once, after which getTendencyView loads the newest eight periods. Each pan calls
 * update, which keeps walking the calendar c backward and the x position i downward, appending
 * older periods to the same series. Switching between steps (type 0, line chart) and sleep (type
 * 1, stacked bars), or between day, week and month, resets c, i and max and reloads from the
 * current date. Both Y axes always get the same ceiling, picked from the largest value loaded
 * since the last reset.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.util.DateTime;
import com.zalrinix.xcslidemenu.view.PopupView;

import java.util.Calendar;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

/**
 * 历史页的一些操作
 */
public class HistoryActivity extends Activity {
	/**
	 * Ceiling for both Y axes. It is static, so every instance of the activity shares it; it keeps
	 * the last value picked by update or getTendencyView, and renderSettings reapplies it on each
	 * resume.
	 */
	private static int MAX = 5000;
	private LinearLayout iv_back;
	private ImageView iv_foot, iv_sleep;
	private View view_foot, view_sleep;
	private RadioButton btn_day, btn_week, btn_month;
	private TextView tv_foot, tv_sleep;
	private RadioGroup group;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2); // 两个Y轴刻度
	private XYSeries totalSeries = new XYSeries(BaseApplication.getInstance().getString(R.string.step_count));
	/**
	 * Scale index 1 plots deep sleep against the second, right-hand Y axis that renderSettings
	 * configures.
	 */
	private XYSeries deepSeries = new XYSeries(BaseApplication.getInstance().getString(R.string.sleep_time), 1);
	private XYSeries lowBaseline = new XYSeries("");
	private XYSeries highBaseline = new XYSeries("");
	private GraphicalView mChartView;
	private FrameLayout layoutTendency, layoutCursor, layoutBg;
	private LinearLayout layout_foot, layout_sleeep;
	/**
	 * X position of the next period to load. It starts at 10000 and drops by one per period, so
	 * older periods land further left; fresh and the tab switches put it back to 10000.
	 */
	private int i = 10000;
	private int max = 0;// 用于记录这段时期的数据中最大值，作为y轴的最大值显示
	/**
	 * Date of the next period to load. Each loaded period moves it back by one day, by the rest of
	 * a week, or by one month; fresh and the tab switches reset it to now.
	 */
	private Calendar c = Calendar.getInstance();
	// 点击的是活动还是睡眠 0表示活动 1表示睡眠
	private int type = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history);
		init();
		initListener();

	}

	// 在onResume中创建图表
	protected void onResume() {
		super.onResume();
		// 数据显示，第一次加载，默认为步数
		renderSettings();
		// The chart is built only once; later resumes keep the existing view and only reapply the
		// renderer settings above.
		if (mChartView == null) {
			mChartView = ChartFactory.getLineChartView(this, mDataset, mRenderer);
			layoutTendency.addView(mChartView);
			// getTendencyView ends with mChartView.repaint(), so the view has to exist before this
			// call.
			getTendencyView();
			mChartView.addPanListener(new PanListener() {

				@Override
				public void panApplied() {
					// Each pan loads eight older periods, continuing from where c and i stopped.
					update(type);

				}
			});
			mChartView.setOnTouchListener(onTouchListener);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		iv_back = (LinearLayout) findViewById(R.id.return_back_icon);
		iv_foot = (ImageView) findViewById(R.id.iv_foot);
		iv_sleep = (ImageView) findViewById(R.id.iv_sleep);
		view_foot = findViewById(R.id.view_foot);
		view_sleep = findViewById(R.id.view_sleep);
		btn_day = (RadioButton) findViewById(R.id.rb_day);
		btn_week = (RadioButton) findViewById(R.id.rb_week);
		btn_month = (RadioButton) findViewById(R.id.rb_month);
		tv_foot = (TextView) findViewById(R.id.tv_foot_history);
		tv_sleep = (TextView) findViewById(R.id.tv_sleep_history);
		group = (RadioGroup) findViewById(R.id.radiogroup);
		layoutTendency = (FrameLayout) findViewById(R.id.layout_tendency_chart);
		layoutCursor = (FrameLayout) findViewById(R.id.layout_tendency_cursor);
		layoutBg = (FrameLayout) findViewById(R.id.layout_tendency_bg);
		layout_foot = (LinearLayout) findViewById(R.id.foot_layout);
		layout_sleeep = (LinearLayout) findViewById(R.id.sleep_layout);

	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// All three period buttons trigger the same reload; update reads the checked
				// button itself to choose day, week or month.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb_day:
					fresh();
					break;
				case R.id.rb_week:
					fresh();
					break;
				case R.id.rb_month:
					fresh();
					break;
				}

			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		layout_foot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs only when switching from sleep to steps; tapping the tab that is already
				// selected does nothing.
				if (type != 0) {
					tv_foot.setTextColor(getResources().getColor(R.color.text_blue));
					iv_foot.setBackground(getResources().getDrawable(R.drawable.menu_exercise_on));
					tv_sleep.setTextColor(Color.BLACK);
					iv_sleep.setBackground(getResources().getDrawable(R.drawable.menu_sleep));
					view_foot.setVisibility(View.VISIBLE);
					view_sleep.setVisibility(View.GONE);
					type = 0;
					mChartView = null;
					mRenderer.setXLabels(0);
					// Steps are drawn as a line chart, so a new view is built over the same
					// dataset and renderer.
					mChartView = ChartFactory.getLineChartView(HistoryActivity.this, mDataset, mRenderer);
					c = Calendar.getInstance();
					i = 10000;
					max = 0;
					// Called only after the new view exists, because it repaints it; it also
					// rebuilds the series renderers for a single series.
					getTendencyView();
					mChartView.setOnTouchListener(onTouchListener);
					mChartView.addPanListener(new PanListener() {

						@Override
						public void panApplied() {
							update(type);

						}
					});
					// Takes the old chart out of the container before the new one is added, so
					// only one chart is shown.
					layoutTendency.removeAllViews();
					layoutTendency.addView(mChartView);
					// fresh clears the series again and reloads the newest eight periods through
					// update, so the points shown come from this call.
					fresh();
				}
			}
		});
		layout_sleeep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the steps branch, but builds a stacked bar chart so the deep part is
				// drawn inside each total bar.
				if (type != 1) {
					tv_sleep.setTextColor(getResources().getColor(R.color.text_blue));
					iv_sleep.setBackground(getResources().getDrawable(R.drawable.menu_sleep_on));
					tv_foot.setTextColor(Color.BLACK);
					iv_foot.setBackground(getResources().getDrawable(R.drawable.menu_exercise));
					view_foot.setVisibility(View.GONE);
					view_sleep.setVisibility(View.VISIBLE);
					type = 1;
					mChartView = null;
					mRenderer.setXLabels(0);
					mChartView = ChartFactory.getBarChartView(HistoryActivity.this, mDataset, mRenderer, BarChart.Type.STACKED);
					c = Calendar.getInstance();
					i = 10000;
					max = 0;
					getTendencyView();
					mChartView.setOnTouchListener(onTouchListener);
					mChartView.addPanListener(new PanListener() {

						@Override
						public void panApplied() {
							update(type);

						}
					});
					layoutTendency.removeAllViews();
					layoutTendency.addView(mChartView);
					fresh();
				}

			}
		});
	}

	/**
	 * 刷新页面
	 */
	private void fresh() {
		// Rewinds to today: x back to 10000, the maximum back to 0 and the series emptied, so
		// update starts again from the newest period.
		i = 10000;
		max = 0;
		totalSeries.clear();
		deepSeries.clear();
		mDataset.clear();
		c = Calendar.getInstance();
		update(type);

	}

	/** 点击屏幕会出来的光标 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch removes any popup left over from the previous tap.
				layoutCursor.removeAllViews();
				break;
			case MotionEvent.ACTION_UP:
				// Gives the series and point under the last touch, or null when the touch hit no
				// point.
				SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
				if (seriesSelection != null && seriesSelection.getSeriesIndex() != 2) {
					PopupView pv = new PopupView(HistoryActivity.this);
					pv.setStartX(event.getX());
					pv.setStartY(event.getY());

					if (type == 0) {
						pv.setValue(seriesSelection.getValue() + "");
					} else {
						// Sleep values are divided by 12 and shown with one decimal, e.g. 90
						// becomes 7.5 followed by the hour text.
						pv.setValue(String.format("%.1f", seriesSelection.getValue() / 12.0) + getString(R.string.hour));
					}
					layoutCursor.addView(pv);
				}
				break;
			}
			// Returning false lets the chart view still handle the event itself, so panning keeps
			// working.
			return false;
		}
	};

	/**
	 * 设置渲染器所要渲染的视图
	 */
	public void renderSettings() {
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.WHITE);
		mRenderer.setMarginsColor(Color.parseColor("#ffffff")); // 边缘颜色
		mRenderer.setAxesColor(Color.parseColor("#000000"));
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		// The sleep view has no left axis title; the steps view shows the step label.
		mRenderer.setYTitle(type == 1 ? "" : getString(R.string.step_count));
		mRenderer.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer.setLabelsColor(Color.BLACK);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setAxisTitleTextSize(16);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(15);
		mRenderer.setLegendTextSize(15);
		mRenderer.setMargins(new int[] { 20, 20, 20, 20 });
		mRenderer.setPointSize(8f);// 曲线节点的大小
		mRenderer.setShowCustomTextGrid(true);

		mRenderer.setPanEnabled(true, false); // 可以左右滑动
		mRenderer.setAntialiasing(true); // 消除边缘锯齿
		mRenderer.setFitLegend(true);
		mRenderer.setSelectableBuffer(20);
		mRenderer.setZoomEnabled(false, false);
		// 设置X轴的坐标值
		mRenderer.setXLabels(0);
		// Starts from the shared MAX; update and getTendencyView later move it to fit the loaded
		// data.
		mRenderer.setYAxisMax(MAX);
		mRenderer.setYAxisMin(0);

		// 右边Y轴设置
		mRenderer.setYLabelsColor(1, Color.TRANSPARENT); // 取消Y轴颜色，透明
		mRenderer.setYTitle("", 1);
		// The right axis, used by the deep sleep series, runs up to the same MAX as the left axis.
		mRenderer.setYAxisMin(1, 1);
		mRenderer.setYAxisMax(MAX, 1);
		mRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
		mRenderer.setYLabelsPadding(-5f);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT, 1);
	}

	/**
	 * 获得星期几
	 * 
	 * @param i Calendar.DAY_OF_WEEK 的值
	 * @return 星期几的名称，无效值返回空字符串
	 * */
	private String getDayOfWeek(int i) {
		String sDay = "";
		// Calendar numbers the days from Sunday as 1 to Saturday as 7, which is what these cases
		// follow.
		switch (i) {
		case 1:
			sDay = getString(R.string.Sunday);
			break;
		case 2:
			sDay = getString(R.string.Monday);
			break;
		case 3:
			sDay = getString(R.string.Tuesday);
			break;
		case 4:
			sDay = getString(R.string.Wednesday);
			break;
		case 5:
			sDay = getString(R.string.Thursday);
			break;
		case 6:
			sDay = getString(R.string.Friday);
			break;
		case 7:
			sDay = getString(R.string.Saturday);
			break;
		}
		return sDay;
	}

	/**
	 * 向前加载下一段时期的数据（按日、周或月），并更新Y轴最大值后刷新图表
	 */
	public void update(int type) {
		// Only the dataset is cleared here; the series keep their earlier points, so each call
		// appends eight older periods and a pan can move back over all of them.
		mDataset.clear();
		if (type == 0) {
			// j runs from 0 to 7 inclusive, so each call adds eight periods.
			for (int j = 0; j <= 7; j++) {
				int steps = 0;
				if (group.getCheckedRadioButtonId() == R.id.rb_day) {
					// Day mode fetches one day's steps with a yyyyMMdd key and labels the point
					// with the day of the month over the weekday name.
					steps = BaseApplication.getInstance().SelectSportDay(DateTime.format(c, "yyyyMMdd"));
					mRenderer.addXTextLabel(i, DateTime.format(c, "dd") + "\n" + getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
					c.add(Calendar.DATE, -1);
				} else if (group.getCheckedRadioButtonId() == R.id.rb_week) {
					// Week mode labels the point with the week of the year over the month, then
					// sums the days of that week.
					mRenderer.addXTextLabel(i, c.get(Calendar.WEEK_OF_YEAR) + "" + "\n" + (c.get(Calendar.MONTH) + 1) + getString(R.string.month));
					// Because DAY_OF_WEEK counts from Sunday as 1, x steps back reach that week's
					// Sunday; e.g. on a Wednesday (4) it sums Wed, Tue, Mon and Sun and leaves c
					// on the previous Saturday, so the next week sums all 7 days.
					int x = c.get(Calendar.DAY_OF_WEEK);
					for (int k = 0; k < x; k++) {
						steps += BaseApplication.getInstance().SelectSportDay(DateTime.format(c, "yyyyMMdd"));
						c.add(Calendar.DATE, -1);
					}
				} else {
					// Month mode queries with a yyyyMM key; January (month 0) also gets the year
					// in its label, so the year changes where the labels wrap.
					steps = BaseApplication.getInstance().SelectSportDay(DateTime.format(c, "yyyyMM"));
					if (c.get(Calendar.MONTH) == 0) {
						mRenderer.addXTextLabel(i, (c.get(Calendar.MONTH) + 1) + "\n" + c.get(Calendar.YEAR));
					} else {
						mRenderer.addXTextLabel(i, (c.get(Calendar.MONTH) + 1) + "");
					}
					c.add(Calendar.MONTH, -1);
				}
				// max keeps the largest value seen since the last reset, so the ceiling can only
				// rise while panning back.
				max = max > steps ? max : steps;
				totalSeries.add(i, steps);
				i--;
			}
			mDataset.addSeries(0, totalSeries);
		} else {
			for (int j = 0; j <= 7; j++) {
				int lightSleep = 0;
				int deepSleep = 0;
				if (group.getCheckedRadioButtonId() == R.id.rb_day) {
					HashMap<Integer, Integer> hashMap = BaseApplication.getInstance().selectSleepTableByDay(
							DateTime.format(c, "yyyyMMdd"));
					// In the returned map, key 0 holds light sleep and key 1 deep sleep.
					lightSleep = (hashMap.get(0));
					deepSleep = (hashMap.get(1));
					mRenderer.addXTextLabel(i, DateTime.format(c, "dd") + "\n" + getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
					c.add(Calendar.DATE, -1);
				} else if (group.getCheckedRadioButtonId() == R.id.rb_week) {
					// Same week walk as for steps: x days back through Sunday, summing both sleep
					// parts day by day.
					mRenderer.addXTextLabel(i, c.get(Calendar.WEEK_OF_YEAR) + "" + "\n" + (c.get(Calendar.MONTH) + 1) + getString(R.string.month));
					int x = c.get(Calendar.DAY_OF_WEEK);
					for (int k = 0; k < x; k++) {
						HashMap<Integer, Integer> hashMap = BaseApplication.getInstance().selectSleepTableByDay(
								DateTime.format(c, "yyyyMMdd"));
						lightSleep += (hashMap.get(0));
						deepSleep += (hashMap.get(1));
						c.add(Calendar.DATE, -1);
					}
				} else {
					HashMap<Integer, Integer> hashMap = BaseApplication.getInstance().selectSleepTableByDay(DateTime.format(c, "yyyyMM"));
					lightSleep = (hashMap.get(0));
					deepSleep = (hashMap.get(1));
					if (c.get(Calendar.MONTH) == 0) {
						mRenderer.addXTextLabel(i, (c.get(Calendar.MONTH) + 1) + "\n" + c.get(Calendar.YEAR));
					} else {
						mRenderer.addXTextLabel(i, (c.get(Calendar.MONTH) + 1) + "");
					}

					c.add(Calendar.MONTH, -1);
				}
				// The first series carries the total of both parts and the second carries only
				// deepSleep, so in the stacked bar the second is drawn as a part of the first.
				totalSeries.add(i, lightSleep + deepSleep);
				deepSeries.add(i, deepSleep);
				// The ceiling follows the total bar height, since the deep part is stacked inside
				// it.
				max = max > (lightSleep + deepSleep) ? max : (lightSleep + deepSleep);
				i--;
			}
			mDataset.addSeries(0, totalSeries);
			mDataset.addSeries(1, deepSeries);
		}
		// 根据最大值设置两个Y轴的最大限
		if (max < 10)
			MAX = 10;
		else if (max < 100)
			MAX = 100;
		else if (max < 500)
			MAX = 500;
		else if (max < 2000)
			MAX = 2000;
		else if (max < 5000)
			MAX = 5000;
		else if (max < 20000)
			MAX = 20000;
		else if (max < 50000)
			MAX = 50000;
		else if (max < 200000)
			MAX = 200000;
		else if (max < 500000)
			MAX = 500000;
		else if (max < 1000000)
			MAX = 1000000;
		else
			MAX = 2000000;
		// The ceiling is the first step above max, e.g. max 7321 gives 20000 and max 50000 gives
		// 200000; both axes get the same value so the series stay on one scale.
		mRenderer.setYAxisMax(MAX);
		mRenderer.setYAxisMax(MAX, 1);

		// 刷新图表
		mChartView.repaint();
	}

	/**
	 * 获取图表
	 */
	public void getTendencyView() {
		// Unlike update, this also empties the series and drops every series renderer, so the
		// renderers added at the end match the one or two series of the current type.
		mDataset.clear();
		mRenderer.removeAllRenderers();
		totalSeries.clear();
		deepSeries.clear();
		if (type == 0) {
			for (int j = 0; j <= 7; j++) {
				int steps = 0;
				if (group.getCheckedRadioButtonId() == R.id.rb_day) {
					steps = BaseApplication.getInstance().SelectSportDay(DateTime.format(c, "yyyyMMdd"));
					mRenderer.addXTextLabel(i, DateTime.format(c, "dd") + "\n" + getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
					c.add(Calendar.DATE, -1);
				} else if (group.getCheckedRadioButtonId() == R.id.rb_week) {
					// Same week walk as in update: x days back through Sunday.
					int x = c.get(Calendar.DAY_OF_WEEK);
					int y = c.get(Calendar.WEEK_OF_YEAR);
					mRenderer.addXTextLabel(i, y + "" + "\n" + (c.get(Calendar.MONTH) + 1) + getString(R.string.month));
					for (int k = 0; k < x; k++) {
						steps += BaseApplication.getInstance().SelectSportDay(DateTime.format(c, "yyyyMMdd"));
						c.add(Calendar.DATE, -1);
					}
				} else {
					steps = BaseApplication.getInstance().SelectSportDay(DateTime.format(c, "yyyyMM"));
					if (c.get(Calendar.MONTH) == 0) {
						mRenderer.addXTextLabel(i, (c.get(Calendar.MONTH) + 1) + "\n" + c.get(Calendar.YEAR));
					} else {
						mRenderer.addXTextLabel(i, (c.get(Calendar.MONTH) + 1) + "");
					}
					c.add(Calendar.MONTH, -1);
				}
				max = max > steps ? max : steps;
				totalSeries.add(i, steps);
				i--;
			}
		} else {
			for (int j = 0; j <= 7; j++) {
				int lightSleep = 0;
				int deepSleep = 0;
				if (group.getCheckedRadioButtonId() == R.id.rb_day) {
					HashMap<Integer, Integer> hashMap = BaseApplication.getInstance().selectSleepTableByDay(
							DateTime.format(c, "yyyyMMdd"));
					lightSleep = (hashMap.get(0));
					deepSleep = (hashMap.get(1));
					mRenderer.addXTextLabel(i, DateTime.format(c, "dd") + "\n" + getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
					c.add(Calendar.DATE, -1);
				} else if (group.getCheckedRadioButtonId() == R.id.rb_week) {
					mRenderer.addXTextLabel(i, c.get(Calendar.WEEK_OF_YEAR) + "" + "\n" + (c.get(Calendar.MONTH) + 1) + getString(R.string.month));
					int x = c.get(Calendar.DAY_OF_WEEK);
					for (int k = 0; k < x; k++) {
						HashMap<Integer, Integer> hashMap = BaseApplication.getInstance().selectSleepTableByDay(
								DateTime.format(c, "yyyyMMdd"));
						lightSleep += (hashMap.get(0));
						deepSleep += (hashMap.get(1));
						c.add(Calendar.DATE, -1);
					}
				} else {
					// Month mode for sleep uses the same selectSleepTableByDay call, but with a
					// yyyyMM key.
					HashMap<Integer, Integer> hashMap = BaseApplication.getInstance().selectSleepTableByDay(DateTime.format(c, "yyyyMM"));
					lightSleep = (hashMap.get(0));
					deepSleep = (hashMap.get(1));
					if (c.get(Calendar.MONTH) == 0) {
						mRenderer.addXTextLabel(i, (c.get(Calendar.MONTH) + 1) + "\n" + c.get(Calendar.YEAR));
					} else {
						mRenderer.addXTextLabel(i, (c.get(Calendar.MONTH) + 1) + "");
					}

					c.add(Calendar.MONTH, -1);
				}
				totalSeries.add(i, lightSleep + deepSleep);
				deepSeries.add(i, deepSleep);
				max = max > (lightSleep + deepSleep) ? max : (lightSleep + deepSleep);
				i--;
			}
		}
		// Same ceiling steps as in update, using the max gathered by this load.
		if (max < 10)
			MAX = 10;
		else if (max < 100)
			MAX = 100;
		else if (max < 500)
			MAX = 500;
		else if (max < 2000)
			MAX = 2000;
		else if (max < 5000)
			MAX = 5000;
		else if (max < 20000)
			MAX = 20000;
		else if (max < 50000)
			MAX = 50000;
		else if (max < 200000)
			MAX = 200000;
		else if (max < 500000)
			MAX = 500000;
		else if (max < 1000000)
			MAX = 1000000;
		else
			MAX = 2000000;
		mRenderer.setYAxisMax(MAX);
		mRenderer.setYAxisMax(MAX, 1);
		// Series 0 always holds the total; deep sleep is added as series 1 only for the sleep
		// view.
		mDataset.addSeries(0, totalSeries);
		if (type == 1) {
			mDataset.addSeries(1, deepSeries);
		}
		// Renderers are matched to series by their order, so this green one draws series 0.
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		mRenderer.addSeriesRenderer(renderer);
		renderer.setPointStyle(PointStyle.CIRCLE); // 将点样式设置为圆点
		renderer.setFillPoints(true);
		renderer.setColor(Color.GREEN);
		// Title for steps; the sleep branch below replaces it.
		totalSeries.setTitle(getString(R.string.step_count));
		if (type == 1) {
			totalSeries.setTitle(getString(R.string.sleep_total));
			deepSeries.setTitle(getString(R.string.sleep_deep));
			// Second renderer, in blue, for the deep sleep series 1.
			XYSeriesRenderer deepRenderer = new XYSeriesRenderer();
			mRenderer.addSeriesRenderer(deepRenderer);
			deepRenderer.setPointStyle(PointStyle.CIRCLE);
			deepRenderer.setFillPoints(true);
			deepRenderer.setColor(Color.BLUE);
			// Bar spacing only matters for the stacked bar chart used for sleep.
			mRenderer.setBarSpacing(0.2);
			mRenderer.setYTitle("");
		}
		// Relies on mChartView already being set by the caller.
		mChartView.repaint();
	}
}
