// Stand-in for AChartEngine's XYMultipleSeriesRenderer (see ChartFactory): the chart's settings.
// The plain chart draws the colours, margins, label size, y range of each scale, bar spacing,
// point size, x text labels and pan switch; the other settings are kept.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final double[] yMin, yMax;
	private final int[] yLabelsColor;
	private final String[] yTitle;
	private final Align[] yAxisAlign, yLabelsAlign;
	private boolean applyBackgroundColor, antialiasing = true, panX = true, panY = true, zoomX = true,
			zoomY = true, showCustomTextGrid, fitLegend;
	private int backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT, axesColor = Color.LTGRAY,
			xLabelsColor = Color.LTGRAY, labelsColor = Color.LTGRAY, selectableBuffer = 15, xLabels = 5;
	private float chartTitleTextSize = 15, axisTitleTextSize = 12, labelsTextSize = 10, legendTextSize = 12,
			pointSize = 5, yLabelsPadding;
	private int[] margins = { 20, 30, 10, 20 };
	private double barSpacing;

	/**
	 * Each y scale starts at the fixed range 0 to 1, and values outside it are clamped when drawn,
	 * whereas AChartEngine leaves the range unset and fits it to the data.
	 */
	public XYMultipleSeriesRenderer(int scaleNumber) {
		yMin = new double[scaleNumber];
		yMax = new double[scaleNumber];
		yLabelsColor = new int[scaleNumber];
		yTitle = new String[scaleNumber];
		yAxisAlign = new Align[scaleNumber];
		yLabelsAlign = new Align[scaleNumber];
		for (int i = 0; i < scaleNumber; i++) {
			yMax[i] = 1;
			yLabelsColor[i] = Color.LTGRAY;
		}
	}

	public synchronized void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public synchronized void removeAllRenderers() {
		renderers.clear();
	}

	public synchronized int getSeriesRendererCount() {
		return renderers.size();
	}

	public synchronized SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public synchronized void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public synchronized void clearXTextLabels() {
		xTextLabels.clear();
	}

	public synchronized Map<Double, String> getXTextLabels() {
		return new TreeMap<Double, String>(xTextLabels);
	}

	public void setYAxisMin(double min) {
		setYAxisMin(min, 0);
	}

	public void setYAxisMin(double min, int scale) {
		yMin[scale] = min;
	}

	public double getYAxisMin(int scale) {
		return yMin[scale];
	}

	public void setYAxisMax(double max) {
		setYAxisMax(max, 0);
	}

	public void setYAxisMax(double max, int scale) {
		yMax[scale] = max;
	}

	public double getYAxisMax(int scale) {
		return yMax[scale];
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor[scale] = color;
	}

	public int getYLabelsColor(int scale) {
		return yLabelsColor[scale];
	}

	public void setYTitle(String title) {
		setYTitle(title, 0);
	}

	public void setYTitle(String title, int scale) {
		yTitle[scale] = title;
	}

	public void setYAxisAlign(Align align, int scale) {
		yAxisAlign[scale] = align;
	}

	public void setYLabelsAlign(Align align) {
		setYLabelsAlign(align, 0);
	}

	public void setYLabelsAlign(Align align, int scale) {
		yLabelsAlign[scale] = align;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	/** Top, left, bottom and right margins. */
	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setShowCustomTextGrid(boolean show) {
		showCustomTextGrid = show;
	}

	public boolean isPanXEnabled() {
		return panX;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}

	public int getSelectableBuffer() {
		return selectableBuffer;
	}

	public void setSelectableBuffer(int buffer) {
		selectableBuffer = buffer;
	}

	public void setZoomEnabled(boolean enabled) {
		setZoomEnabled(enabled, enabled);
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomX = x;
		zoomY = y;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}
}
