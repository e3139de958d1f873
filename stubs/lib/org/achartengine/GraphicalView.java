// Stand-in for AChartEngine's GraphicalView (see ChartFactory): draws the dataset's series as
// lines or as bars over the renderer's axis range, selects the point nearest a tap and reports
// horizontal drags to its pan listeners.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final boolean bars;
	private final List<PanListener> panListeners = new ArrayList<PanListener>();
	private final Paint paint = new Paint();
	private float downX = -1, downY = -1;
	private RectF plot = new RectF();
	private double xMin, xMax;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			boolean bars) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.bars = bars;
	}

	public void repaint() {
		postInvalidate();
	}

	public void addPanListener(PanListener listener) {
		panListeners.add(listener);
	}

	/**
	 * Here the x range is always fitted to the data, widened by half a step for bars or for a
	 * single x value, whereas AChartEngine uses the x range set on the renderer when there is one.
	 */
	private void measureRange() {
		int[] m = renderer.getMargins();
		float label = renderer.getLabelsTextSize();
		plot.set(m[1] + label * 3, m[0] + label, getWidth() - m[3], getHeight() - m[2] - label * 3);
		xMin = Double.MAX_VALUE;
		xMax = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				xMin = Math.min(xMin, series.getX(i));
				xMax = Math.max(xMax, series.getX(i));
			}
		}
		if (xMin > xMax) {
			xMin = 0;
			xMax = 1;
		}
		double pad = bars || xMin == xMax ? 0.5 : 0;
		xMin -= pad;
		xMax += pad;
	}

	private float toScreenX(double x) {
		return (float) (plot.left + (x - xMin) / (xMax - xMin) * plot.width());
	}

	private float toScreenY(double y, int scale) {
		double min = renderer.getYAxisMin(scale), max = renderer.getYAxisMax(scale);
		if (max <= min) {
			max = min + 1;
		}
		double clamped = Math.max(min, Math.min(max, y));
		return (float) (plot.bottom - (clamped - min) / (max - min) * plot.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		measureRange();
		paint.setAntiAlias(renderer.isAntialiasing());
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getMarginsColor());
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(plot, paint);
		}
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setColor(renderer.getXLabelsColor());
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			if (label.getKey() < xMin || label.getKey() > xMax) {
				continue;
			}
			float y = plot.bottom + renderer.getLabelsTextSize();
			for (String line : label.getValue().split("\n")) {
				canvas.drawText(line, toScreenX(label.getKey()) - paint.measureText(line) / 2, y, paint);
				y += renderer.getLabelsTextSize();
			}
		}
		paint.setColor(renderer.getYLabelsColor(0));
		// Only the top of the y range gets a label here, whereas AChartEngine spaces several y
		// labels along the axis.
		canvas.drawText(String.valueOf((long) renderer.getYAxisMax(0)), 0, plot.top + renderer.getLabelsTextSize(), paint);
		float barWidth = (float) (plot.width() / (xMax - xMin) * (1 - renderer.getBarSpacing()));
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			int scale = series.getScaleNumber();
			paint.setColor(s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s).getColor() : Color.BLACK);
			float lastX = 0, lastY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = toScreenX(series.getX(i)), y = toScreenY(series.getY(i), scale);
				if (bars) {
					canvas.drawRect(x - barWidth / 2, y, x + barWidth / 2, toScreenY(renderer.getYAxisMin(scale), scale), paint);
				} else {
					if (i > 0) {
						canvas.drawLine(lastX, lastY, x, y, paint);
					}
					canvas.drawCircle(x, y, renderer.getPointSize() / 2, paint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (renderer.isPanXEnabled() && Math.abs(event.getX() - downX) > renderer.getSelectableBuffer()) {
				for (PanListener listener : panListeners) {
					listener.panApplied();
				}
				invalidate();
			}
			break;
		}
		return true;
	}

	/**
	 * The point nearest the last touch: the nearest x first, then the nearest y among the series
	 * there. Null before any touch or with no points.
	 */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (downX < 0) {
			return null;
		}
		measureRange();
		// A point at any distance from the touch can be chosen, so a tap far from every point
		// still selects one, whereas AChartEngine returns null outside the selectable buffer and
		// also reports the point index and x value.
		SeriesSelection best = null;
		float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float dx = Math.abs(toScreenX(series.getX(i)) - downX);
				float dy = Math.abs(toScreenY(series.getY(i), series.getScaleNumber()) - downY);
				if (dx < bestDx - 0.5f || (Math.abs(dx - bestDx) <= 0.5f && dy < bestDy)) {
					bestDx = dx;
					bestDy = dy;
					best = new SeriesSelection(s, series.getY(i));
				}
			}
		}
		return best;
	}
}
