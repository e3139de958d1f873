// Stand-in for AChartEngine's BasicStroke (see ChartFactory): the line styles named by the app.
package org.achartengine.renderer;

public class BasicStroke {
	public static final BasicStroke SOLID = new BasicStroke(null);
	public static final BasicStroke DASHED = new BasicStroke(new float[] { 10, 10 });

	private final float[] intervals;

	private BasicStroke(float[] intervals) {
		this.intervals = intervals;
	}

	public float[] getIntervals() {
		return intervals;
	}
}
