// Stand-in for AChartEngine's BasicStroke (see ChartFactory): the line styles named by the app.
package org.achartengine.renderer;

public class BasicStroke {
	public static final BasicStroke SOLID = new BasicStroke();
	public static final BasicStroke DASHED = new BasicStroke();
}
