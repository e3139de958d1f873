// Stand-in for AChartEngine's XYSeries (see ChartFactory): a titled list of points on one of the
// renderer's y scales.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private String title;
	private final int scaleNumber;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this(title, 0);
	}

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	/**
	 * Points stay in the order they were added and may repeat an x value, whereas AChartEngine
	 * keeps a series sorted by x.
	 */
	public synchronized void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public synchronized void clear() {
		points.clear();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getScaleNumber() {
		return scaleNumber;
	}

	public synchronized int getItemCount() {
		return points.size();
	}

	public synchronized double getX(int index) {
		return points.get(index)[0];
	}

	public synchronized double getY(int index) {
		return points.get(index)[1];
	}
}
