/*
 * Shows one day's sleep records as a stacked bar chart of light and deep bars, and fills text
 * views with the total, deep and light durations and the start and end times. Each onResume reads
 * the date shown in Fragment1.tv_date and loads that day's SleepBean rows from BaseApplication. It
 * turns the rows into an index-to-height map (3 for light, 5 for deep) and a timeMap of HH:mm
 * labels. The first resume of a view creates the chart and calls getTendencyView to install the
 * two series renderers, then update rebuilds the series and x labels on every resume. Both chart
 * methods read timeMap and the start and end text views, so onResume must fill those first.
 */
package com.zalrinix.main.fragment;

import android.app.Fragment;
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
import com.zalrinix.bean.SleepBean;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.util.DateTime;
import com.zalrinix.xcslidemenu.view.PopupView;
import com.zalrinix.xcslidemenu.view.TasksCompletedView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

public class SleepFragment extends Fragment {
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    /**
     * Built with two scales; deepSeries is bound to scale 1 and lightSeries to scale 0, and
     * renderSettings gives both scales their own y range.
     */
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
    private XYSeries lightSeries = new XYSeries(BaseApplication.getInstance().getString(R.string.sleep_light));
    private XYSeries deepSeries = new XYSeries(BaseApplication.getInstance().getString(R.string.sleep_deep), 1);
    private XYSeries lowBaseline = new XYSeries("");
    private XYSeries highBaseline = new XYSeries("");
    private GraphicalView mChartView;
    private FrameLayout layoutTendency;
    private FrameLayout layoutCursor;
    private FrameLayout layoutBg;
    private TextView tv_deep;
    private TextView tv_light;
    private TextView tv_total;
    private TextView tv_end;
    private TextView tv_start;

    private View root;
    private TasksCompletedView tasksCompletedView;
    private int i;
    /**
     * Maps bar index to an HH:mm label taken from a record's end time. Indexes that are absent get
     * a blank label in update and getTendencyView.
     */
    private HashMap<Integer, String> timeMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.sleep, null);
        // A new view needs a chart of its own; the old one stays in the old layout.
        mChartView = null;
        tasksCompletedView = (TasksCompletedView) root.findViewById(R.id.tasks_view_sleep);
        tv_start = (TextView) root.findViewById(R.id.tv_start_sleep_time);
        tv_end = (TextView) root.findViewById(R.id.tv_end_sleep_time);
        tv_deep = (TextView) root.findViewById(R.id.tv_deep_sleep_time);
        tv_light = (TextView) root.findViewById(R.id.tv_light_sleep_time);
        tv_total = (TextView) root.findViewById(R.id.tv_total_time);
        layoutTendency = (FrameLayout) root.findViewById(R.id.layout_tendency_chart);
        layoutCursor = (FrameLayout) root.findViewById(R.id.layout_tendency_cursor);
        layoutBg = (FrameLayout) root.findViewById(R.id.layout_tendency_bg);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        renderSettings();


        // Without the shared date label nothing is loaded and the chart is not built on this
        // resume.
        if (Fragment1.tv_date != null) {
            String todoDate = Fragment1.tv_date.getText().toString();
            // The today string is replaced by the current date as yyyyMMdd; any other label is
            // taken as a dashed date and its dashes are stripped, so 2024-03-05 becomes 20240305.
            if (todoDate.equals(getString(R.string.today))) {
                todoDate = DateTime.format(Calendar.getInstance(), "yyyyMMdd");
            } else {
                todoDate = Fragment1.tv_date.getText().toString().replace("-", "");
            }
            final List<SleepBean> sleeps = BaseApplication.getInstance().selectSleepTable(todoDate);
            // Each record counts as five minutes. For example, 100 records give 500 minutes, shown
            // as 8 hours and 20 minutes.
            tv_total.setText(sleeps.size() * 5 / 60 + getString(R.string.hour) + sleeps.size() * 5 % 60 + getString(R.string.minute));
            int deepCount = 0;
            int lightCount = 0;
            // When there are records, the start and end come from preferences, with defaults 22:00
            // and 8:00. With none, "0" is shown, which has no colon, so the chart skips those end
            // labels.
            if (sleeps.size() >= 1) {
                tv_start.setText(BaseApplication.getInstance().preferences.getString("key_sleep_start", "22:00"));
                tv_end.setText(BaseApplication.getInstance().preferences.getString("key_sleep_end", "8:00"));
            } else {
                tv_start.setText("0");
                tv_end.setText("0");
            }
            // Bar height per record index: 3 marks light sleep (type 0) and 5 marks any other
            // type. update and getTendencyView route each bar to a series by these values.
            HashMap<Integer, Integer> list = new HashMap<Integer, Integer>();
            timeMap = new HashMap<Integer, String>();
            // The first and last records always get their end time as a label. A middle record
            // gets a label only where it does not start at the previous record's end, and then
            // both sides of the gap are labelled.
            for (int i = 0; i < sleeps.size(); i++) {
                if (i == 0) {
                    // Characters 8 to 11 of the end-time string are read as hour and minute, so
                    // the string must hold at least 12 characters.
                    timeMap.put(0, sleeps.get(i).getEndTime().substring(8, 10) + ":" + sleeps.get(i).getEndTime().substring(10, 12));
                } else if (i == sleeps.size() - 1) {
                    timeMap.put(i, sleeps.get(i).getEndTime().substring(8, 10) + ":" + sleeps.get(i).getEndTime().substring(10, 12));
                } else if (!sleeps.get(i - 1).getEndTime().equals(sleeps.get(i).getStartTime())) {
                    Log.e("test", sleeps.get(i - 1).getEndTime() + "不等" + sleeps.get(i).getStartTime());
                    timeMap.put(i - 1, sleeps.get(i - 1).getEndTime().substring(8, 10) + ":" + sleeps.get(i - 1).getEndTime().substring(10, 12));
                    timeMap.put(i, sleeps.get(i).getEndTime().substring(8, 10) + ":" + sleeps.get(i).getEndTime().substring(10, 12));
                }
                if (sleeps.get(i).getType() == 0) {
                    lightCount++;
                    list.put(i, 3);
                } else {
                    deepCount++;
                    list.put(i, 5);
                }
            }
            // Uses the same five-minute rule as the total; 30 deep records give 2 hours and 30
            // minutes.
            tv_deep.setText(deepCount * 5 / 60 + getString(R.string.hour) + deepCount * 5 % 60 + getString(R.string.minute));
            tv_light.setText(lightCount * 5 / 60 + getString(R.string.hour) + lightCount * 5 % 60 + getString(R.string.minute));

            // Built once per view. getTendencyView installs the two series renderers, and
            // update then rebuilds the data and labels on every resume.
            if (mChartView == null) {
                mChartView = ChartFactory.getBarChartView(getActivity(), mDataset, mRenderer, BarChart.Type.STACKED);
                layoutTendency.addView(mChartView);
                getTendencyView(list);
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
                                layoutCursor.removeAllViews();
                                break;
                            case MotionEvent.ACTION_UP:
                                SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                                if (seriesSelection != null) { // check if clicked on an Series
                                    if (seriesSelection.getSeriesIndex() != 2) {
                                        PopupView pv = new PopupView(getActivity());
                                        pv.setStartX(event.getX());
                                        pv.setStartY(event.getY());
                                        pv.setValue(String.valueOf(seriesSelection.getValue()));
                                        layoutCursor.addView(pv);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
            // Runs after getTendencyView on the first resume as well, so the labels and data are
            // always rebuilt from this resume's list and timeMap.
            update(list);
        }


    }


    /**
     * Configures both y scales from 0 or 1 up to 10 with transparent labels and blank titles, so
     * only bar heights and x text labels are visible. Scale 1 is aligned to the right.
     */
    public void renderSettings() {
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.WHITE);
        mRenderer.setMarginsColor(Color.parseColor("#f0f3f6"));
        mRenderer.setAxesColor(Color.parseColor("#000000"));
        mRenderer.setXLabelsColor(Color.BLACK);
        mRenderer.setYLabelsColor(0, Color.TRANSPARENT);
        mRenderer.setYTitle("");
        mRenderer.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer.setLabelsColor(Color.BLACK);
        mRenderer.setChartTitleTextSize(20);
        mRenderer.setAxisTitleTextSize(16);
        mRenderer.setChartTitleTextSize(20);
        mRenderer.setLabelsTextSize(15);
        mRenderer.setLegendTextSize(15);
        mRenderer.setMargins(new int[]{20, 20, 0, 20});
        mRenderer.setShowCustomTextGrid(true);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setAntialiasing(true);
        mRenderer.setFitLegend(true);
        mRenderer.setBarSpacing(0.2);
        mRenderer.setSelectableBuffer(20);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setXLabels(0); // remove X numbers
        mRenderer.setYAxisMax(10);
        mRenderer.setYAxisMin(0);

        mRenderer.setYLabelsColor(1, Color.TRANSPARENT);
        mRenderer.setYTitle("", 1);
        mRenderer.setYAxisMin(1, 1);
        mRenderer.setYAxisMax(10, 1);
        mRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
        mRenderer.setYLabelsPadding(-5);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT, 1);
    }

    /**
     * Clears the data, both series and all x text labels, then refills them from list and timeMap
     * without changing the series renderers. It calls mChartView.repaint, so the chart must
     * already exist.
     */
    public void update(HashMap<Integer, Integer> list) {

        mDataset.clear();
        lightSeries.clear();
        deepSeries.clear();
        mRenderer.clearXTextLabels();

        int max = 0;

        // Runs from 0 through list.size() inclusive. The last pass finds no entry, so its height
        // is 0 and it goes to deepSeries.
        for (int i = 0; i <= list.size(); i++) {
            int height = 0;
            if (list != null && list.get(i) != null) {
                height = list.get(i);
                if (max <= height) {
                    max = height;
                }
            }
            // A height of 3 goes to lightSeries and any other height to deepSeries. The other
            // series gets -1 at that x, below the y minimum.
            if (height == 3) {
                lightSeries.add(i, height);
                deepSeries.add(i, -1d);
            } else {
                lightSeries.add(i, -1d);
                deepSeries.add(i, height);
            }
            // When the start text has a colon, the first bar is labelled with the earlier of the
            // setting hour and the recorded hour. With 22:00 set and 21:30 recorded the label is
            // 21:30; with 23:05 recorded it is 22:00. A recorded hour of 0 always uses the
            // setting.
            if (i == 0) {
                if (tv_start.getText().toString().contains(":")) {
                    String stat = tv_start.getText().toString();
                    int settingHour = Integer.parseInt(stat.substring(0, stat.indexOf(":")));
                    // Reads timeMap at index 0, which onResume fills whenever there is at least
                    // one record.
                    int recordHour = Integer.parseInt(timeMap.get(i).substring(0, timeMap.get(i).indexOf(":")));
                    if (recordHour != 0) {
                        if (settingHour > recordHour) {
                            mRenderer.addXTextLabel(i, timeMap.get(i));
                        } else {
                            mRenderer.addXTextLabel(i, tv_start.getText().toString());
                        }
                    } else {
                        mRenderer.addXTextLabel(i, tv_start.getText().toString());
                    }
                }
            } else if (i == list.size() - 1) {
                // For the last record the later hour wins. With 8:00 set, a recorded 9:10 gives
                // 9:10 and a recorded 7:40 gives 8:00. A recorded hour of 0 uses the record here,
                // unlike the start label.
                String stat = tv_end.getText().toString();
                if (tv_end.getText().toString().contains(":")) {
                    int settingHour = Integer.parseInt(stat.substring(0, stat.indexOf(":")));
                    int recordHour = Integer.parseInt(timeMap.get(i).substring(0, timeMap.get(i).indexOf(":")));
                    if (recordHour != 0) {
                        if (settingHour < recordHour) {
                            mRenderer.addXTextLabel(i, timeMap.get(i));
                        } else {
                            mRenderer.addXTextLabel(i, tv_end.getText().toString());
                        }
                    } else {
                        mRenderer.addXTextLabel(i, timeMap.get(i));
                    }
                }

            } else {
                // Middle bars show a time only at the ends of a gap found in onResume, and a blank
                // otherwise.
                if (timeMap.containsKey(i)) {
                    mRenderer.addXTextLabel(i, timeMap.get(i));
                } else {
                    mRenderer.addXTextLabel(i, " ");

                }
            }
            this.i++;
        }
        // Series are added in this order so that index 0 is light and index 1 is deep, matching
        // the renderer order installed by getTendencyView.
        mDataset.addSeries(lightSeries);
        mDataset.addSeries(deepSeries);
        mChartView.repaint();
    }

    /**
     * Fills the same data and labels as update, but first removes all series renderers and then
     * adds a green one and a blue filled-circle one. Unlike update it does not clear earlier x
     * text labels.
     */
    public void getTendencyView(HashMap<Integer, Integer> list) {
        mDataset.clear();

        // Renderers are re-added in dataset order: the first (green) draws lightSeries and the
        // second (blue) draws deepSeries.
        mRenderer.removeAllRenderers();
        lightSeries.clear();
        deepSeries.clear();

        int max = 0;

        // Uses the same loop bounds and routing as update, so both methods produce the same bars
        // for one list.
        for (int i = 0; i <= list.size(); i++) {
            int height = 0;
            if (list != null && list.get(i) != null) {
                height = list.get(i);
                if (max <= height) {
                    max = height;
                }
            }
            if (height == 3) {
                lightSeries.add(i, height);
                deepSeries.add(i, -1d);
            } else {
                deepSeries.add(i, height);
                lightSeries.add(i, -1d);
            }

            if (i == 0) {
                if (tv_start.getText().toString().contains(":")) {
                    String stat = tv_start.getText().toString();
                    int settingHour = Integer.parseInt(stat.substring(0, stat.indexOf(":")));
                    int recordHour = Integer.parseInt(timeMap.get(i).substring(0, timeMap.get(i).indexOf(":")));
                    if (recordHour != 0) {
                        if (settingHour > recordHour) {
                            mRenderer.addXTextLabel(i, timeMap.get(i));
                        } else {
                            mRenderer.addXTextLabel(i, tv_start.getText().toString());
                        }
                    } else {
                        mRenderer.addXTextLabel(i, tv_start.getText().toString());
                    }
                }
            } else if (i == list.size() - 1) {
                String stat = tv_end.getText().toString();
                if (tv_end.getText().toString().contains(":")) {
                    int settingHour = Integer.parseInt(stat.substring(0, stat.indexOf(":")));
                    int recordHour = Integer.parseInt(timeMap.get(i).substring(0, timeMap.get(i).indexOf(":")));
                    if (recordHour != 0) {
                        if (settingHour < recordHour) {
                            mRenderer.addXTextLabel(i, timeMap.get(i));
                        } else {
                            mRenderer.addXTextLabel(i, tv_end.getText().toString());
                        }
                    } else {
                        mRenderer.addXTextLabel(i, timeMap.get(i));
                    }
                }

            } else {
                if (timeMap.containsKey(i)) {
                    mRenderer.addXTextLabel(i, timeMap.get(i));
                } else {
                    mRenderer.addXTextLabel(i, " ");

                }
            }
            this.i++;
        }
        mDataset.addSeries(lightSeries);
        mDataset.addSeries(deepSeries);

        // The first renderer colours series index 0 (lightSeries) green.
        SimpleSeriesRenderer r = new XYSeriesRenderer();
        mRenderer.addSeriesRenderer(r);
        r.setColor(Color.GREEN);

        // The second renderer colours series index 1 (deepSeries) blue; the point style and fill
        // settings are applied to it as well.
        XYSeriesRenderer deepRenderer = new XYSeriesRenderer();
        mRenderer.addSeriesRenderer(deepRenderer);
        deepRenderer.setPointStyle(PointStyle.CIRCLE);
        deepRenderer.setFillPoints(true);
        deepRenderer.setColor(Color.BLUE);
        // Needs mChartView set, which onResume does just before calling this method.
        mChartView.repaint();

    }

}
