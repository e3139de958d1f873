/*
 * Shows one day's band activity: step, distance and calorie totals in text views and a progress
 * ring, plus an AChartEngine line chart of cumulative steps per hour. onCreateView finds the views
 * and stores the instance in a static field, so other code can push live readings through
 * setValue. setValue parses a hex string, updates the views and caches the values with today's
 * date in the "share_bracelet" preferences. onResume reads the user's goal from the database,
 * restores cached totals only if they are dated today, then loads the sport rows for the date
 * shown in Fragment1.tv_date. The first resume of a view builds the chart and its series renderers
 * through getTendencyView; every resume then refills the points through update. onPause and a tap
 * on the ring write fixed byte commands to UartService when the "connect" flag is set.
 */
package com.zalrinix.main.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrinix.activity.Fragment1;
import com.zalrinix.bean.Sportbean;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.util.Constants;
import com.zalrinix.service.UartService;
import com.zalrinix.util.DataUtil;
import com.zalrinix.util.DateTime;
import com.zalrinix.xcslidemenu.view.PopupView;
import com.zalrinix.xcslidemenu.view.TasksCompletedView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

/**
 * mDataset, mRenderer and the series fields are created once per fragment instance and shared by
 * getTendencyView, update and the chart view, so each rebuild clears and refills them instead of
 * creating new ones.
 */
public class FootFragment extends Fragment {
	private static final String TAG = CustomFragment.class.getSimpleName();
	private View root;
	private TextView tv_calorie, tv_distance, tv_time, tv_step, tv_current, tv_nodata;
	private FrameLayout layoutTendency, layoutCursor, layoutBg;
	private TasksCompletedView tasksCompletedView;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
	/**
	 * Static, so the y-axis ceiling last chosen by update or getTendencyView carries over to
	 * renderSettings on later resumes and in other instances; it starts at 5000.
	 */
	private static int MAX = 5000;
	private XYSeries stepSeries = new XYSeries(BaseApplication.getInstance().getString(R.string.step_count));
	private XYSeries rightAxisSeries = new XYSeries("FEV1", 1);
	private XYSeries lowBaseline = new XYSeries("");
	private XYSeries highBaseline = new XYSeries("");
	private GraphicalView mChartView;
	private int i,foot,weight,aim;
	private Random rand = new Random();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Calendar c = Calendar.getInstance();
	public static FootFragment footFragment;
	private SharedPreferences preferences;

	/**
	 * Returns the most recently created view's fragment, as stored in onCreateView; it is null
	 * until onCreateView has run once.
	 */
	public static FootFragment getinstance() {
		return footFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.foot, null);
		// A new view needs a chart of its own; the old one stays in the old layout.
		mChartView = null;
		footFragment = this;
		layoutTendency = (FrameLayout) root
				.findViewById(R.id.layout_tendency_chart);
		layoutCursor = (FrameLayout) root
				.findViewById(R.id.layout_tendency_cursor);
		layoutBg = (FrameLayout) root.findViewById(R.id.layout_tendency_bg);
		tv_calorie = (TextView) root.findViewById(R.id.tv_calorie_count);
		tv_step = (TextView) root.findViewById(R.id.exercise_per_toal);
		tv_distance = (TextView) root.findViewById(R.id.tv_distance_count);
		tv_time = (TextView) root.findViewById(R.id.tv_time_count);
		tv_current = (TextView) root.findViewById(R.id.exercise_time);
		tv_nodata = (TextView) root.findViewById(R.id.tv_nodata);
		tasksCompletedView = (TasksCompletedView) root
				.findViewById(R.id.tasks_view);
		tasksCompletedView.setProgress(0);
		tasksCompletedView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The command is written only when the connect flag is true and Fragment1's date
				// label reads the localized today string; any exception from the service call is
				// swallowed, so nothing is shown when it fails.
				if(getActivity().getSharedPreferences("share_bracelet",
						Context.MODE_PRIVATE).getBoolean("connect", false))
					if(Fragment1.tv_date.getText().toString().equals(BaseApplication.getInstance().getString(R.string.today)))
					try{
		    			UartService.getinstance().writeRXCharacteristic(new byte[] {(byte) 0xf3, 0x01, 0x00});
		    		}catch(Exception e){}
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Renderer settings are reapplied on every resume; the y-axis max comes from the static
		// MAX and is replaced later by update.
		renderSettings();
		preferences= getActivity().getSharedPreferences("share_bracelet",
				Context.MODE_PRIVATE);
		DatabaseHelper databaseHelper = new DatabaseHelper(
				getActivity().getApplicationContext(), null, null, Constants.DB_VERSION);
		// Looks up the user row by the saved username, or by an empty string if none is saved.
		Cursor cursor = databaseHelper.select("user_table", new String[] {
				"weight", "footLength", "aim" },
				"name = ?", new String[] {preferences.getString("username", "") }, null, null, null, null);

		// If several rows match, the last one's values win; if none match, weight, foot and aim
		// keep their earlier values, 0 on a fresh instance, so the goal shows as 0.
		while (cursor.moveToNext()) {
			weight = cursor.getInt(0);
			foot = cursor.getInt(1);
			aim = cursor.getInt(2);
		}
		cursor.close();
		databaseHelper.close();
		tv_step.setText(BaseApplication.getInstance().getString(R.string.aim_step , aim));
		tasksCompletedView.setAllProgress(aim);
		// Totals cached by setValue are shown only when their saved yyyyMMdd date is today; a
		// cache from an earlier day is ignored and the views keep their current text.
		if(preferences.getString("date", "").equals(DateTime.format(Calendar.getInstance(), "yyyyMMdd"))){
			tv_calorie.setText(""+preferences.getFloat("calories", 0));
			tv_current.setText(""+preferences.getInt("current",0));
			tv_distance.setText(""+preferences.getFloat("distance", 0));
			tasksCompletedView.setProgress(preferences.getInt("current", 0));
		}
	     // The chart and its series renderers are built once per view. update() below then runs on
	     // every resume, including the first.
	     if (mChartView == null) {
				mChartView = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
				layoutTendency.addView(mChartView);
			    List<Sportbean> list = null;
	 		    // The label holds either the today string or a date with dashes, which becomes the
	 		    // compact yyyyMMdd key once the dashes are removed.
	 		    if(Fragment1.tv_date.getText().toString().equals(getString(R.string.today)))
	 		    	list = BaseApplication.getInstance().selectTable("sport_table",  DateTime.format(Calendar.getInstance(), "yyyyMMdd"));
	 		   	else
	 		   	    list = BaseApplication.getInstance().selectTable("sport_table",  Fragment1.tv_date.getText().toString().replace("-", ""));
	 		    if(list!=null&&list.size()!=0)tv_nodata.setVisibility(View.GONE);
	 		   	else tv_nodata.setVisibility(View.VISIBLE);
	 		   	// getTendencyView has to run before update, because only it adds the three series
	 		   	// renderers that match the three series update adds.
	 		   	getTendencyView(DataUtil.SportTostep(list));
			    mChartView.addPanListener(new PanListener() {
					@Override
					public void panApplied() {
	
					}
				});
				mChartView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// ACTION_DOWN clears earlier popups, so at most one value bubble is
							// over the chart after each tap.
							layoutCursor.removeAllViews();
							break;
						case MotionEvent.ACTION_UP:
							SeriesSelection seriesSelection = mChartView
									.getCurrentSeriesAndPoint();
							if (seriesSelection != null) {
								// Series are added as steps, highBaseline, lowBaseline, so index 2
								// is lowBaseline and taps on it show no popup.
								if (seriesSelection.getSeriesIndex() != 2) {
									PopupView pv = new PopupView(getActivity());
									pv.setStartX(event.getX());
									pv.setStartY(event.getY());
									pv.setValue(String.valueOf(seriesSelection.getValue()));
									layoutCursor.addView(pv);
								}
							}
							break;
						}
						Log.w(TAG, "X坐标：" + event.getX()+ "  Y坐标：" + event.getY());
						// Returning false leaves the event unconsumed, so the chart view's own
						// touch handling still runs.
						return false;
					}
				});
		}
	     // Runs on every resume, so coming back to this fragment reloads rows for whatever date
	     // the label shows into the existing chart.
	     List<Sportbean> list = null;
	      if(Fragment1.tv_date.getText().toString().equals(getString(R.string.today)))
 		    	list = BaseApplication.getInstance().selectTable("sport_table",  DateTime.format(Calendar.getInstance(), "yyyyMMdd"));
 		      else
 		      	list = BaseApplication.getInstance().selectTable("sport_table",  Fragment1.tv_date.getText().toString().replace("-", ""));
 		   if(list!=null&&list.size()!=0)tv_nodata.setVisibility(View.GONE);
 		   else tv_nodata.setVisibility(View.VISIBLE);
			update(DataUtil.SportTostep(list));
	}

// Values arrive as little-endian hex: steps at 2..10, calories at 10..18, distance at 18..26
public   synchronized void setValue(String value){
	SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences("share_bracelet",  Context.MODE_PRIVATE);
	// Each 4-byte field is reversed pair by pair before hex parsing, e.g. step chars "10270000"
	// become "00002710" = 10000. The string needs at least 26 characters or substring throws, and
	// a field above 7fffffff makes parseInt throw NumberFormatException.
	tv_current.setText(""+Integer.parseInt(value.substring(8,10)+value.substring(6,8)+value.substring(4,6)+value.substring(2,4), 16));
	// Distance arrives in hundredths, so a raw 1234 shows as 12.34; calories are divided by 1f
	// only so they display as a float.
	tv_distance.setText(""+Integer.parseInt(value.substring(24,26)+value.substring(22,24)+value.substring(20,22)+value.substring(18,20), 16)/100f);
	tv_calorie.setText(""+Integer.parseInt(value.substring(16,18)+value.substring(14,16)+value.substring(12,14)+value.substring(10,12), 16)/1f);
	// Progress is read back from the text just set, so it equals the parsed step count.
	tasksCompletedView.setProgress(Integer.parseInt(tv_current.getText().toString()));
	// Each value is parsed again and committed on its own; the date written last tags the cache
	// that onResume checks.
	preferences.edit().putInt("current",Integer.parseInt(value.substring(8,10)+value.substring(6,8)+value.substring(4,6)+value.substring(2,4), 16)).commit();
    preferences.edit().putFloat("distance",Integer.parseInt(value.substring(24,26)+value.substring(22,24)+value.substring(20,22)+value.substring(18,20), 16)/100f).commit();
	preferences.edit().putFloat("calories",Integer.parseInt(value.substring(16,18)+value.substring(14,16)+value.substring(12,14)+value.substring(10,12), 16)/1f).commit();
	preferences.edit().putString("date",DateTime.format(Calendar.getInstance(), "yyyyMMdd")).commit();
	Log.e("current", ""+preferences.getInt("current",0));
}
	@Override
	public void onPause() {
		super.onPause();
		// Same guard as the ring click: the command is sent only when connected, and a failing
		// service call is swallowed.
		if(getActivity().getSharedPreferences("share_bracelet",
				Context.MODE_PRIVATE).getBoolean("connect", false))
		try{
			UartService.getinstance().writeRXCharacteristic(new byte[] {(byte) 0xf4, 0x01, 0x00});
		}catch(Exception e){}
	}
	
	public void renderSettings() {
		mRenderer.setApplyBackgroundColor(true);	
		mRenderer.setBackgroundColor(Color.WHITE);
		mRenderer.setMarginsColor(Color.parseColor("#f0f3f6"));
		mRenderer.setAxesColor(Color.parseColor("#000000"));
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0,Color.BLACK);
		mRenderer.setYTitle(getString(R.string.step_count));
		mRenderer.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer.setLabelsColor(Color.BLACK);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setAxisTitleTextSize(16);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(15f);
		mRenderer.setLegendTextSize(15f);
		// AChartEngine takes margins as top, left, bottom, right.
		mRenderer.setMargins(new int[] { 20, 20, 0, 20 });
		mRenderer.setPointSize(8);
		mRenderer.setShowCustomTextGrid(true);
		// Pan and zoom are disabled on both axes, so the chart cannot be dragged or scaled.
		mRenderer.setPanEnabled(false, false);
		mRenderer.setAntialiasing(true);
		mRenderer.setFitLegend(true);
		mRenderer.setSelectableBuffer(20);
		mRenderer.setZoomEnabled(false,false);
		// Zero numeric x labels, so only the text labels added in update and getTendencyView
		// appear.
		mRenderer.setXLabels(0);
		mRenderer.setYAxisMax(MAX);
		mRenderer.setYAxisMin(0);
	}

	/**
	 * Refills the step series as a running total over hours 0 through 24 (25 points) and picks a
	 * y-axis ceiling; the renderers stay as getTendencyView set them. A null map or a missing hour
	 * adds nothing, e.g. {8:300, 9:200} gives 0 up to hour 7, 300 at hour 8 and 500 from hour 9 to
	 * 24.
	 */
	public void update(HashMap<Integer, Integer> hourlySteps) {
		// The dataset is cleared and the series are re-added in the same order, which keeps each
		// series at the index its renderer and the touch check expect.
		mDataset.clear();
		stepSeries.clear();
		int index = 0;
		int k = 0;
		for (int i=0;i<=24;i++) {
			if(hourlySteps != null && hourlySteps.get(i) != null){
				k = hourlySteps.get(i);
				index+=k;
			}
			stepSeries.add(i,index);
			// Hours 0, 4, 8, 12, 16, 20 and 24 get a time label; every other hour gets a blank.
			if(i%4==0)mRenderer.addXTextLabel(i,i+":00");
			else mRenderer.addXTextLabel(i," ");
			this.i++;
		}
		// MAX is the first ceiling strictly above the day's total: 500 is not below 500, so it
		// gets 2000; 4999 gets 5000; 2000000 or more gets 2000000.
		if(index<100)MAX = 100;
		else if(index<500)MAX = 500;
		else if(index<2000)MAX = 2000;
		else if(index<5000)MAX = 5000;
		else if(index<20000)MAX = 20000;
		else if(index<50000)MAX = 50000;
		else if(index<200000)MAX = 200000;
		else if(index<500000)MAX = 500000;
		else if(index<1000000)MAX = 1000000;
		else MAX = 2000000;
		mRenderer.setYAxisMax(MAX);
		mDataset.addSeries(stepSeries);
		mDataset.addSeries(highBaseline);
		mDataset.addSeries(lowBaseline);
		mChartView.repaint();
	}
	
	/**
	 * Does the same work as update and also replaces every series renderer, so it is meant for a
	 * newly created chart view.
	 */
	public void getTendencyView(HashMap<Integer, Integer> hourlySteps){
	mDataset.clear();
	// The old renderers are removed before three new ones are added, so repeated calls do not pile
	// up renderers.
	mRenderer.removeAllRenderers();
	stepSeries.clear();
	rightAxisSeries.clear();
	int index = 0;
	int k = 0;
	for (int i=0;i<=24;i++) {
		if(hourlySteps != null && hourlySteps.get(i) != null){
			k = hourlySteps.get(i);
			index+=k;
		}
		stepSeries.add(i,index);
		if(i%4==0)mRenderer.addXTextLabel(i,i+":00");
		else mRenderer.addXTextLabel(i," ");
		this.i++;
	}
	if(index<100)MAX = 100;
	else if(index<500)MAX = 500;
	else if(index<2000)MAX = 2000;
	else if(index<5000)MAX = 5000;
	else if(index<20000)MAX = 20000;
	else if(index<50000)MAX = 50000;
	else if(index<200000)MAX = 200000;
	else if(index<500000)MAX = 500000;
	else if(index<1000000)MAX = 1000000;
	else MAX = 2000000;
	mRenderer.setYAxisMax(MAX);
	mDataset.addSeries(stepSeries);
	mDataset.addSeries(highBaseline);
	mDataset.addSeries(lowBaseline);
	// Renderers pair with series by position: green filled circles for the steps at index 0,
	// dashed translucent blue for index 1 and dashed translucent red for index 2.
	XYSeriesRenderer r  = new XYSeriesRenderer();
	mRenderer.addSeriesRenderer(r);
	r.setPointStyle(PointStyle.CIRCLE);
	r.setFillPoints(true);
	r.setColor(Color.GREEN);
	r  = new XYSeriesRenderer();
	mRenderer.addSeriesRenderer(r);
	r.setPointStyle(PointStyle.POINT);
	r.setPointStrokeWidth(10);
	r.setStroke(BasicStroke.DASHED);
	r.setColor(Color.argb(80, 0, 100, 200));
    r  = new XYSeriesRenderer();
	mRenderer.addSeriesRenderer(r);
	r.setPointStyle(PointStyle.POINT);
	r.setPointStrokeWidth(10);
	r.setStroke(BasicStroke.DASHED);
	r.setColor(Color.argb(50, 200, 0, 0));
	mChartView.repaint();
	}
}
