/*
 * Draws heart readings as a line chart over 25 hourly slots. It also sends three-byte commands
 * through UartService when the progress view is tapped or the fragment pauses. onCreateView
 * inflates the layout and clears mChartView. The first onResume of each view creates the chart,
 * calls getTendencyView to install the green point renderer and adds touch popups; later resumes
 * call update instead. setValue parses one reading from a hex string, appends it to the static
 * list and redraws through update. The static MAX holds the y-axis ceiling, and every instance
 * shares it.
 */
package com.zalrinix.main.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrinix.activity.Fragment1;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.service.UartService;
import com.zalrinix.xcslidemenu.view.PopupView;
import com.zalrinix.xcslidemenu.view.TasksCompletedView;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

public class HeartFootFragment extends Fragment {

    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
    private XYSeries heartSeries = new XYSeries(BaseApplication.getInstance().getString(R.string.heart));
    private XYSeries rightAxisSeries = new XYSeries("Heart", 1);
    private GraphicalView mChartView;
    private FrameLayout layoutTendency;
    private FrameLayout layoutCursor;
    private FrameLayout layoutBg;
    private TextView tv_current;
    /**
     * Shared by every instance. setValue appends to it and keeps at most 13 entries, and update
     * and getTendencyView read indexes 0 to 24 from it.
     */
    public static ArrayList<Integer> list = new ArrayList<Integer>();

    private View root;
    private ImageView iv_share;
    private TasksCompletedView tasksCompletedView;
    private int i;
    /**
     * Static y-axis ceiling. update and getTendencyView step it to 100, 500, 2000 or 5000 from the
     * largest value, so it carries over between instances.
     */
    private static int MAX = 5000;
    public static HeartFootFragment heartFootFragment;

    /**
     * Returns the fragment whose view was created most recently, or null before any onCreateView
     * has run.
     */
    public static HeartFootFragment getinstance() {

        return heartFootFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.heart, null);
        // A new view needs a chart of its own; the old one stays in the old layout.
        mChartView = null;
        heartFootFragment = this;
        layoutTendency = (FrameLayout) root.findViewById(R.id.layout_tendency_chart);
        layoutCursor = (FrameLayout) root.findViewById(R.id.layout_tendency_cursor);
        layoutBg = (FrameLayout) root.findViewById(R.id.layout_tendency_bg);
        tv_current = (TextView) root.findViewById(R.id.exercise_time);
        iv_share = (ImageView) root.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        tasksCompletedView = (TasksCompletedView) root.findViewById(R.id.tasks_view);
        //设置初始进度
        tasksCompletedView.setProgress(0);
        tasksCompletedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends only when the saved connect flag is true and the shared date label reads
                // the today string; otherwise a tap does nothing.
                if (getActivity().getSharedPreferences("share_bracelet", Context.MODE_PRIVATE)
                        .getBoolean("connect", false)) {
                    if (Fragment1.tv_date.getText().toString().equals(BaseApplication.getInstance().getString(R.string.today))) {
                        try {
                            // Any exception from getting the service or writing is swallowed, so a
                            // failed send leaves the view unchanged.
                            UartService.getinstance().writeRXCharacteristic(new byte[]{(byte) 0xF3, (byte) 0x01, (byte) 0x00});
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume because it resets the y-axis to MAX and 0 before the data is
        // redrawn.
        renderSettings();
        // The chart view is built once per view. getTendencyView must run first because only it
        // installs the series renderer. Later resumes call update, which keeps that renderer.
        if (mChartView == null) {
            mChartView = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
            layoutTendency.addView(mChartView);
            getTendencyView(list);
            mChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {
                }
            });
            // ACTION_DOWN clears any earlier popup. ACTION_UP places a PopupView at the touch
            // point showing the value of the nearest point, found within the selectable buffer set
            // in renderSettings.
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
                    // Returning false leaves the event unconsumed, so the chart view still handles
                    // the touch itself.
                    return false;
                }
            });
        } else {
            update(list);

        }
    }

    /**
     * Sets up the shared renderer's colours, text sizes and margins, turns off pan and zoom, and
     * sets the y range to 0 to MAX. It does not touch series renderers or data.
     */
    public void renderSettings() {
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.WHITE);
        mRenderer.setMarginsColor(Color.parseColor("#f0f3f6"));
        mRenderer.setAxesColor(Color.parseColor("#000000"));
        mRenderer.setXLabelsColor(Color.BLACK);
        mRenderer.setYLabelsColor(0, Color.BLACK);
        mRenderer.setYTitle("心率");
        mRenderer.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer.setLabelsColor(Color.BLACK);
        mRenderer.setChartTitleTextSize(20);
        mRenderer.setAxisTitleTextSize(16);
        mRenderer.setChartTitleTextSize(20);
        mRenderer.setLabelsTextSize(15);
        mRenderer.setLegendTextSize(15);
        mRenderer.setMargins(new int[]{20, 20, 0, 20});
        mRenderer.setPointSize(8);
        mRenderer.setShowCustomTextGrid(true);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setAntialiasing(true);
        mRenderer.setFitLegend(true);
        mRenderer.setSelectableBuffer(20);
        mRenderer.setZoomEnabled(false);
        mRenderer.setXLabels(0); // remove X numbers
        mRenderer.setYAxisMax(MAX);
        mRenderer.setYAxisMin(0);
    }

    /**
     * Rebuilds the single series from list without removing the series renderer, so
     * getTendencyView must have run once on this chart. It calls mChartView.repaint, so it needs
     * onResume to have created the chart first.
     */
    public void update(ArrayList<Integer> list) {

        mDataset.clear();
        heartSeries.clear();

        int max = 0;

        for (int i = 0; i <= 24; i++) {
            int value = 0;
            // A missing index or a null entry becomes 0. With 13 readings, slots 13 to 24 are
            // drawn at 0.
            if (list != null && list.size() > i && list.get(i) != null) {
                value = list.get(i);
                if (max <= value) {
                    max = value;
                }
            }
            heartSeries.add(i, value);

            // Only every fourth slot gets a visible label, giving 0:00, 4:00 and so on through
            // 24:00; the others get a blank so no number shows.
            if (i % 4 == 0) {
                mRenderer.addXTextLabel(i, i + ":00");
            } else {
                mRenderer.addXTextLabel(i, " ");
            }
            this.i++;
        }
        // Picks the smallest step above the peak. A peak of 120 gives 500 and a peak of 99 gives
        // 100; a peak of 5000 or more leaves MAX at its previous value.
        if (max < 100) {
            MAX = 100;
        } else if (max < 500) {
            MAX = 500;
        } else if (max < 2000) {
            MAX = 2000;
        } else if (max < 5000) {
            MAX = 5000;
        }
        mRenderer.setYAxisMax(MAX);
        mDataset.addSeries(heartSeries);
        mChartView.repaint();
    }

    /**
     * Does the same data and scaling work as update, but first drops every series renderer and
     * then installs one green filled-circle renderer for heartSeries. It adds no x text labels, so
     * the labels appear only after update runs.
     */
    public void getTendencyView(ArrayList<Integer> list) {
        mDataset.clear();

        mRenderer.removeAllRenderers();
        heartSeries.clear();
        rightAxisSeries.clear();

        int max = 0;

        for (int i = 0; i <= 24; i++) {
            int value = 0;
            if (list != null && list.size() > i && list.get(i) != null) {
                value = list.get(i);
                if (max <= value) {
                    max = value;
                }
            }
            heartSeries.add(i, value);

            this.i++;
        }
        if (max < 100) {
            MAX = 100;
        } else if (max < 500) {
            MAX = 500;
        } else if (max < 2000) {
            MAX = 2000;
        } else if (max < 5000) {
            MAX = 5000;
        }
        mRenderer.setYAxisMax(MAX);
        mDataset.addSeries(heartSeries);


        // The renderer is added before its style is set, so the chart draws with the style because
        // it keeps a reference to this object.
        XYSeriesRenderer r = new XYSeriesRenderer();
        mRenderer.addSeriesRenderer(r);
        r.setPointStyle(PointStyle.CIRCLE);
        r.setFillPoints(true);
        r.setColor(Color.GREEN);

        mChartView.repaint();

    }

    /**
     * Reads the two characters at positions 28 and 29 as a hex byte; for example "4B" gives 75.
     * The string must be at least 30 characters long or substring throws.
     */
    public void setValue(String data) {
        tv_current.setText(Integer.parseInt(data.substring(28, 30), 16) + "");
        list.add(Integer.parseInt(data.substring(28, 30), 16));
        // Keeps a sliding window of the 13 newest readings by dropping the oldest once a 14th
        // arrives.
        if (list.size() > 13) {
            list.remove(0);
        }
        update(list);
    }

    @Override
    public void onPause() {
        super.onPause();


        // Sends a different three-byte command when the saved connect flag is true; any failure is
        // ignored so pausing always completes.
        if (getActivity().getSharedPreferences("share_bracelet", Context.MODE_PRIVATE)
                .getBoolean("connect", false)) {
            try {
                UartService.getinstance().writeRXCharacteristic(new byte[]{(byte) 0xF4, (byte) 0x01, (byte) 0x00});
            } catch (Exception e) {
            }
        }

    }
}
